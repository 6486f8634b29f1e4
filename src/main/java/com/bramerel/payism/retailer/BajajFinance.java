/*
 * Collects a customer mobile number, an operator and a loan account number, checks them, and
 * fetches the loan bill before handing it to BajajFinanceConfirmActivity. The fetch button calls
 * validate, which stops at the first failed check with a snackbar. Only when every check passes
 * does fetchBill start an AsyncTask. The task shows the loading dialog, calls
 * WebServices.BajajFinanceFetchBill off the main thread, and branches on the returned string.
 * Meanwhile the mobile field moves focus on at ten characters, and the operator field swaps its
 * left icon as its text changes.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class BajajFinance extends AppCompatActivity {
    public static String BroadCastAction = "com.bramerel.payism.retailer.BajajFinance";
    private String TAG = "BajajFinance ";
    private Button fetch;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private EditText operator, customerMobileNumber, loanAccountNumber;
    private Sql sql;
    private LinearLayout mainLayout;
    private String prodKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bajaj_finance);

        // toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // enable toolbar item
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // initialize fields
        operator = findViewById(R.id.operator);
        customerMobileNumber = findViewById(R.id.customerMobileNumber);
        loanAccountNumber = findViewById(R.id.loanAccountNumber);
        fetch = findViewById(R.id.button_dthRecharge);
        mainLayout = findViewById(R.id.activity_bajaj_finance);

        appManager = new AppManager(getApplicationContext());
        this.appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        // This dialog stays on screen from onPreExecute until onPostExecute of the fetch task.
        loadingDialog = new LoadingDialog(BajajFinance.this, R.style.ThemeDialogCustom);

        customerMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is checked on every change, so reaching exactly 10 characters,
                // whether by typing or pasting, hides the keyboard and moves focus to the loan
                // account field.
                if (customerMobileNumber.getText().toString().length() == 10) {
                    hideSoftKeyBoard();
                    loanAccountNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // textwatcher to detect change in edit text operator field
        operator.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // update operator logo in the operator field
                Drawable[] drawable = operator.getCompoundDrawables();
                // A new switcher is built on every edit, and its GetOperatorImage result for the
                // current operator text becomes the left icon.
                OperatorImageSwitcher imageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                operator.setCompoundDrawablesWithIntrinsicBounds(
                        imageSwitcher.GetOperatorImage(operator.getText().toString()),
                        drawable[1], drawable[2], drawable[3]);
            }
        });

        // The lambda only calls validate; no network request starts unless every check in it
        // passes.
        fetch.setOnClickListener(view -> validate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            hideSoftKeyBoard();
            // The home item just finishes this screen, returning to whichever activity launched
            // it, without clearing the stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validate() {
        // If Mobile Number is not 10 digits
        if (customerMobileNumber.getText().toString().length() != 10) {
            ShowSnackBar(getString(R.string.enter_customer_number));
            return;
        }

        // check operator length
        if (operator.getText().toString().length() < 1) {
            ShowSnackBar(getString(R.string.hint_operator));
            return;
        }

        // check loan account number
        if (loanAccountNumber.getText().toString().length() < 1) {
            ShowSnackBar("Please enter Loan Account Number");
            return;
        }

        // If device has no internet connection
        if (!this.appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        // The raw field texts are passed as typed, with nothing trimmed.
        fetchBill(loanAccountNumber.getText().toString(), customerMobileNumber.getText().toString());
    }

    private void fetchBill(String loanAccountNumber, String customerMobile) {
        // The reply is kept in the task's result field rather than returned: doInBackground
        // returns null, and onPostExecute reads the field and ignores its s parameter.
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Fetch the loan bill details
                    WebServices webServices = new WebServices(getApplicationContext());
                    // User key and TPin come from AppManager's stored values, not from anything
                    // typed on this screen.
                    result = webServices.BajajFinanceFetchBill(appManager.getUserKey(), appManager.getTPin(),
                            loanAccountNumber, customerMobile);
                } catch (Exception e) {
                    // An exception's toString becomes the result. It matches none of the checks
                    // below, so it reaches the final else and is shown verbatim.
                    result = e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from fetchBill : " + result);
                // A result starting with "100" carries the bill details as JSON
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.startsWith("100")) {
                    Intent i = new Intent(BajajFinance.this, BajajFinanceConfirmActivity.class);
                    i.putExtra("JSON", result.substring(3));
                    i.putExtra("CustomerMobile", customerMobileNumber.getText().toString());
                    i.putExtra("OperatorName", operator.getText().toString());
                    startActivity(i);
                    finish();
                } else {
                    // Any other server text is shown raw in the snackbar.
                    ShowSnackBar(result);
                }
            }
        }.execute();
    }

    private void ShowSnackBar(String str) {
        // The snackbar is anchored to the root layout, and its text is recoloured with
        // colorAccent.
        Snackbar snackbar = Snackbar.make(mainLayout, str, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Hides the keyboard only when a view has focus, since the window token is taken from that
        // view.
        View view = BajajFinance.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) BajajFinance.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
