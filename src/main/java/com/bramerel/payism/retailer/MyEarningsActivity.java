/*
 * Lets the user pick a start and end date, fetches earnings for that range from the web service,
 * and lists them by product. Each date picker writes the chosen day into a display string and into
 * year, month and day fields that open the same picker on that day next time. The search button
 * does nothing until both strings have left their "0" value. A search empties the shared earnings
 * list, and ShowEarnings then runs the request off the main thread. On a reply starting with
 * "100", GetDataFromJSON fills the list and notifies TransLogAdpater, which reads the list field
 * on every call.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEarningsActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private AppManager appManager;
    private TextView startDate, endDate;
    /**
     * Last chosen day for each picker, seeded to today in onCreate. Months are zero-based as
     * Calendar gives them, so makeDate adds one when it formats them.
     */
    int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * "0" means no date has been chosen yet, and the search button checks for exactly that value.
     * Once set, these hold the dd/MM/yyyy text that is sent to the web service.
     */
    private String startDateString = "0", endDateString = "0";
    private LinearLayout searchButton, noLog;
    private String TAG = "MyEarningsActivity ";
    private TransLogAdpater adpater;
    private com.bramerel.payism.LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private ListView logListView;
    private Sql sql;
    private ArrayList<EarningDetails> earningDetailsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earnings);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(MyEarningsActivity.this);
        sql = new Sql(getApplicationContext());
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);
        loadingDialog = new LoadingDialog(MyEarningsActivity.this, R.style.ThemeDialogCustom);
        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_my_earnings);
        adpater = new TransLogAdpater(getApplicationContext());
        earningDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);
        // Both ranges start at today, so each picker first opens on the current date.
        Calendar c = Calendar.getInstance();
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);

        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = c.get(Calendar.DAY_OF_MONTH);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    DatePickerFragmentDialog datePicker = DatePickerFragmentDialog.newInstance(
                            new DatePickerFragmentDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based here. makeDate converts it for the
                                    // text, while the raw value is kept so the picker reopens on
                                    // the same day.
                                    startDateString = makeDate(dayOfMonth, monthOfYear, year);
                                    startYear = year;
                                    startMonth = monthOfYear;
                                    startDay = dayOfMonth;
                                    startDate.setText(startDateString);
                                }
                            }, startYear, startMonth, startDay);
                    // Days after today cannot be chosen in either picker.
                    datePicker.setMaxDate(Calendar.getInstance());
                    datePicker.autoDismiss(true);
                    datePicker.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DatePickerFragmentDialog datePicker = DatePickerFragmentDialog.newInstance(
                            new DatePickerFragmentDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    endDateString = makeDate(dayOfMonth, monthOfYear, year);
                                    endYear = year;
                                    endMonth = monthOfYear;
                                    endDay = dayOfMonth;
                                    endDate.setText(endDateString);
                                }
                            }, endYear, endMonth, endDay);
                    datePicker.setMaxDate(Calendar.getInstance());
                    datePicker.autoDismiss(true);
                    datePicker.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                // The start date is checked before the end date, so when neither is chosen only
                // the start-date message shows.
                if (startDateString.equals("0")) {
                    ShowSnackBar(getString(R.string.please_choose_start_date));
                } else if (endDateString.equals("0")) {
                    ShowSnackBar(getString(R.string.please_choose_end_date));
                } else {
                    // A new list replaces the old one and the adapter is told at once, so earlier
                    // results disappear while the request runs. The adapter reads this field on
                    // each call, so it picks up the new list.
                    earningDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a network only a snackbar shows, and the emptied list stays empty.
     */
    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            ShowEarnings();
        } else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
    }

    private void ShowEarnings() {
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Runs on a background thread, and any exception is turned into its text
                        // so onPostExecute still has a string to branch on. The task's own return
                        // value stays null, and the reply travels in result.
                        result = new WebServices(MyEarningsActivity.this).ShowEarnings(appManager.getUserKey(), appManager.getTPin(), startDateString, endDateString);
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from ShowEarnings : " + result);
                    // Checks run from top to bottom and the first match wins. "NODATA" swaps the
                    // list for the empty view. Any other reply that does not start with "100",
                    // such as exception text, is shown as it is in the snackbar.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("NODATA")) {
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    } else {
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        // Strips the three-character status code, so "100[{...}]" leaves "[{...}]"
                        // for parsing. A bare "100" leaves "", which GetDataFromJSON reports as no
                        // transactions.
                        if (result.startsWith("100")) {
                            result = result.substring(3);
                            GetDataFromJSON(result);
                            super.onPostExecute(s);
                        } else
                            ShowSnackBar(result);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }

    }

    /**
     * Appends one EarningDetails per array element to the shared list. A missing key or bad JSON
     * throws and is caught, and the rows added before the failure stay; the adapter is still
     * notified so those rows show.
     */
    private void GetDataFromJSON(String input) {
        try {
            if (input.equals(""))
                ShowSnackBar(getString(R.string.No_Transaction_available));
            else {
                JSONArray jsonArray = new JSONArray(input);
                for (int i = 0; i < jsonArray.length(); i++) {
                    EarningDetails earningDetails = new EarningDetails();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    earningDetails.setProdName(jsonObject.getString("ProdName"));
                    earningDetails.setVolume(jsonObject.getString("Volume"));
                    earningDetails.setEarning(jsonObject.getString("Earning"));
                    earningDetailsArrayList.add(earningDetails);
                }
                adpater.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
            adpater.notifyDataSetChanged();
            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
        }
    }

    /**
     * Holds no copy of its own and reads earningDetailsArrayList on every call, so replacing that
     * field takes effect at the next notifyDataSetChanged. Every item id is 0.
     */
    private class TransLogAdpater extends BaseAdapter {

        TextView recharge, product, earning;
        LayoutInflater inflater;
        ImageView operatorImage;

        public TransLogAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return earningDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return earningDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                EarningDetails earningDetails = earningDetailsArrayList.get(i);
                // Reuses the recycled row when one is given. The child views are looked up again
                // each time because the fields are shared across all rows.
                if (view == null) {
                    view = inflater.inflate(R.layout.earnings_layout, null);
                }
                earning = view.findViewById(R.id.earning_earning);
                recharge = view.findViewById(R.id.earning_recharge);
                product = view.findViewById(R.id.earning_product);
                operatorImage = view.findViewById(R.id.earning_operator_image);
                recharge.setText(getString(R.string.rs) + " " + earningDetails.getVolume());
                product.setText(earningDetails.getProdName());
                // A leading minus marks a loss: the amount shows in red with every '-' removed, so
                // "-12.5" shows as 12.5 after the currency string. Any other value uses the accent
                // color.
                if (earningDetails.getEarning().startsWith("-")) {
                    earning.setTextColor(getResources().getColor(R.color.red));
                    earning.setText(getString(R.string.rs) + " " + earningDetails.getEarning().replace("-", ""));
                } else {
                    earning.setTextColor(getResources().getColor(R.color.colorAccent));
                    earning.setText(getString(R.string.rs) + " " + earningDetails.getEarning());
                }
                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                // Chooses the operator icon from the product name.
                operatorImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage(earningDetails.getProdName()));
            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                // Any exception while binding is logged, and null is returned for that row.
                return null;
            }
            return view;
        }
    }

    /**
     * Holds one parsed row as the raw strings from the reply. Nothing is parsed as a number, so
     * Volume and Earning show exactly as received.
     */
    private class EarningDetails {
        String ProdName, Volume, Earning;

        public String getEarning() {
            return Earning;
        }

        public String getProdName() {
            return ProdName;
        }

        public String getVolume() {
            return Volume;
        }

        public void setProdName(String prodName) {
            ProdName = prodName;
        }

        public void setEarning(String earning) {
            Earning = earning;
        }

        public void setVolume(String volume) {
            Volume = volume;
        }
    }


    private void hideSoftKeyBoard() {
        // Hides the keyboard only when some view has focus, because that view's window token is
        // needed.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds dd/MM/yyyy text from a zero-based month, so day 5 with month 0 begins "05/01/". The
     * year is padded to two digits only, so four-digit years pass unchanged.
     */
    private String makeDate(int day, int month, int year) {
        return String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", year);
    }

    /**
     * Shows a long snackbar on the root layout with its text in the accent color. Each call
     * replaces the stored snackbar reference.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        int color = getResources().getColor(R.color.colorAccent);
        textView.setTextColor(color);
        snackbar.show();
    }
}
