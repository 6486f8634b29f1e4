/*
 * Shows a distributor's per-product margins in a list, fetched from a web service when the device
 * has network and otherwise read from the last response cached through Sql. On create,
 * showTransactionLog either loads the cached JSON and shows an offline snackbar with a retry
 * action, or posts Mymargins on the handler one second later. Mymargins runs the web call off the
 * main thread; on success it strips a three-character "100" prefix, hands the JSON array to
 * GetDataFromJSON and caches it with the current time. GetDataFromJSON fills
 * marginDetailsArrayList, which MarginAdpater reads directly. onDestroy removes pending posts,
 * cancels the task and dismisses the dialog.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistProductMarginActivity extends AppCompatActivity
{
    private String TAG=getClass().getSimpleName();
    private Toolbar myToolbar;
    private ListView logListView;
    private AppManager appManager;
    /**
     * The type is written fully qualified because the field shares the simple name Sql; in
     * expressions such as Sql.getLastMarginLog() the name resolves to this instance, while new
     * Sql(...) still names the class.
     */
    private com.bramerel.payism.Sql Sql;
    /**
     * Shared with MarginAdpater, which reads this field on every call, so it is cleared and
     * refilled in place and each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<MarginDetails> marginDetailsArrayList;
    private MarginAdpater adpater;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    /**
     * Created during construction on the main thread, so posted runnables run there; it is only
     * used for the delayed fetch, which lets onDestroy drop it.
     */
    private final Handler handler=new Handler();
    /**
     * Replaced on each Mymargins call and kept so onDestroy can cancel the one in flight.
     */
    private AsyncTask<String, Integer, String> marginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_product_margin);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager=new AppManager(getApplicationContext());
        Sql=new Sql(getApplicationContext());

        logListView=(ListView)findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        mainLayout=(LinearLayout)findViewById(R.id.activity_margin);
        adpater=new MarginAdpater(getApplicationContext());
        // Must be assigned before setAdapter on the next line, because setting the adapter makes
        // the ListView call getCount, which reads this field.
        marginDetailsArrayList=new ArrayList<>();
        logListView.setAdapter(adpater);

        showTransactionLog();
    }

    @Override
    protected void onDestroy()
    {
        // Removing a still-pending post stops Mymargins from starting after the activity is gone;
        // cancelling the task means AsyncTask calls onCancelled instead of onPostExecute, so no
        // snackbar is shown on a destroyed view.
        handler.removeCallbacksAndMessages(null);
        if(marginTask!=null)
        {
            marginTask.cancel(true);
        }
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item is the up arrow enabled above; any other item goes to the default
        // handling.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showTransactionLog ()
    {
        // Offline path: the cached JSON is shown first; if that cache is an empty string,
        // GetDataFromJSON shows its no-transaction snackbar instead of rows.
        if(!appManager.isNetworkAvailable())
        {
            GetDataFromJSON(Sql.getLastMarginLog());
            showNoInternet();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Mymargins();
            }
        },1000);
    }

    private void Mymargins() {
        try
        {
            marginTask=new AsyncTask<String, Integer, String>()
            {

                // Written by doInBackground and read by onPostExecute; the branches below act on
                // this field, not on the parameter passed to onPostExecute.
                String result="";
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {
                    try
                    {
                        WebServices webServices=new WebServices(DistProductMarginActivity.this);
                        result=webServices.DistributorShowProductMargin(appManager.getUserKey(), appManager.getTPin());
                    }
                    catch (Exception e)
                    {
                        // The exception text becomes the result, so unless it starts with one of
                        // the checked prefixes it reaches the final branch and is shown as the
                        // snackbar text.
                        result=e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String aVoid)
                {
                    // Dismissed before branching so every outcome closes the dialog.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Mymargins : " + result);
                    // Checks run in order and the first match wins; exact texts and the "Error"
                    // and "COMMERROR" prefixes come before the "100" success prefix, and any other
                    // text, for example a server message, is shown verbatim.
                    if(result.startsWith("Error"))
                    {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }
                    else if (result.equals("Invalid TPin"))
                    {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }
                    else if (result.equals("Invalid Input"))
                    {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }
                    else if (result.startsWith("COMMERROR"))
                    {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }
                    else if (result.startsWith("100"))
                    {
                        // Drops the three-character success code, so "100[{...}]" becomes
                        // "[{...}]", the JSON array that both the list and the cache use.
                        result=result.substring(3);
                        GetDataFromJSON(result);
                        // Stores the stripped JSON with the current time; showNoInternet later
                        // reads that time through getLastMarginLogDate.
                        Sql.InsertInMarginLog(result, AppManager.getCurrentMilli());
                        super.onPostExecute(aVoid);
                    }
                    else
                    {
                        ShowSnackBar(result);
                    }
                }
            }.execute();
        }
        catch (Exception e)
        {
            Log.e(TAG, "error from Mymargins : "+e.toString());
        }
    }

    private void ShowSnackBar(String message)
    {
        snackbar=Snackbar.make(mainLayout,message,Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // snackbar_text is the material library's id for the message TextView inside the snackbar
        // view.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Replaces the rows of marginDetailsArrayList, so a retry does not list them twice. If parsing
     * fails partway, the rows parsed so far stay in the list, the fixed entries are skipped, and the
     * list is refreshed.
     */
    private void GetDataFromJSON(String result)
    {
        try
        {
            // An empty result only shows the snackbar; the list is left as it was.
            if(result.equals(""))
            {
                ShowSnackBar(getString(R.string.No_any_transaction_available));
            }
            else
            {
                // Parsing happens before clear, so if the text is not a JSON array the constructor
                // throws and the current rows stay untouched.
                JSONArray jsonArray=new JSONArray(result);
                marginDetailsArrayList.clear();
                for(int i=0;i<jsonArray.length();i++)
                {
                    MarginDetails marginDetails=new MarginDetails();
                    JSONObject jsonObject=jsonArray.getJSONObject(i);

                    marginDetails.setProdMargin(jsonObject.getString("ProdMargin"));
                    marginDetails.setProdMarginDistributor(jsonObject.getString("ProdMarginDistributor"));
                    marginDetails.setProdMarginCnF(jsonObject.getString("ProdMarginCnF"));
                    marginDetails.setProdName(jsonObject.getString("ProdName"));
                    marginDetails.setOurProdCode(jsonObject.getString("OurProdCode"));
                    marginDetails.setProdCategory(jsonObject.getString("ProdCategory"));

                    marginDetailsArrayList.add(marginDetails);
                }

                // Fixed entries appended after the server's list
                MarginDetails moneyTransfer=new MarginDetails();
                // ProdMargin and OurProdCode carry display text here; the adapter shows them on
                // the margin and code lines and appends " %" to the margin, and ProdName also
                // selects the row image.
                moneyTransfer.setProdMargin("Above 1500 ->0.60");
                moneyTransfer.setProdMarginDistributor("0");
                moneyTransfer.setProdMarginCnF("0");
                moneyTransfer.setProdName("Money Transfer");
                moneyTransfer.setOurProdCode("Upto 1500 -> Rs. 10/-");
                moneyTransfer.setProdCategory("0");
                marginDetailsArrayList.add(moneyTransfer);

                MarginDetails electricity=new MarginDetails();
                electricity.setProdMargin("Above 4000 -> 0.30");
                electricity.setProdMarginDistributor("0");
                electricity.setProdMarginCnF("0");
                electricity.setProdName("Electricity Bill");
                electricity.setOurProdCode("Upto 4000 -> Rs. 5/-");
                electricity.setProdCategory("0");
                marginDetailsArrayList.add(electricity);
                adpater.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
            // Refreshing here makes the ListView show whatever the list now holds after a partial
            // parse.
            adpater.notifyDataSetChanged();
        }
    }

    /**
     * Reads marginDetailsArrayList by position and fills recycled row views; getCount follows the
     * list size, so rows appear only after notifyDataSetChanged.
     */
    private class MarginAdpater extends BaseAdapter
    {
        LayoutInflater inflater;
        TextView prodName;
        TextView prodCode;
        TextView margin;
        ImageView prodImage;

        public MarginAdpater(Context applicationContext)
        {
            inflater= (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return marginDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return marginDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
           try
           {
               MarginDetails marginDetails=marginDetailsArrayList.get(position);

               // A recycled row is reused as is and only its texts and image are overwritten, so
               // every field must be set on each call.
               if(convertView==null)
               {
                   convertView=inflater.inflate(R.layout.margin_layout,null);
               }
               prodName=(TextView) convertView.findViewById(R.id.margin_product);
               prodCode=(TextView) convertView.findViewById(R.id.margin_product_code);
               margin=(TextView) convertView.findViewById(R.id.margin_margin);
               prodImage=(ImageView)convertView.findViewById(R.id.margin_operator_image);

               prodName.setText(marginDetails.getProdName());
               prodCode.setText(marginDetails.getOurProdCode());
               margin.setText(marginDetails.getProdMargin() + " %");

               // A new OperatorImageSwitcher is built for each row, and the image is chosen from
               // the product name, which includes the fixed "Money Transfer" and "Electricity
               // Bill" rows.
               prodImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(marginDetails.getProdName()));
               return  convertView;
           }
           catch (Exception e)
           {
               Log.e(TAG, " Error while MarginAdpater (getView) : " + e.toString());
           }

            return null;
        }
    }

    /**
     * Holds one row as strings exactly as received; the adapter displays only name, code and
     * margin, while category and the distributor and CnF margins are stored but not shown.
     */
    private class MarginDetails
    {
        String ProdName;
        String OurProdCode;
        String ProdCategory;
        String ProdMargin;
        String ProdMarginDistributor;
        String ProdMarginCnF;

        public void setProdName(String prodName) {
            ProdName = prodName;
        }
        public void setOurProdCode(String ourProdCode) {
            OurProdCode = ourProdCode;
        }
        public void setProdCategory(String prodCategory) {
            ProdCategory = prodCategory;
        }
        public void setProdMargin(String prodMargin) {
            ProdMargin = prodMargin;
        }
        public void setProdMarginCnF(String prodMarginCnF) {
            ProdMarginCnF = prodMarginCnF;
        }
        public void setProdMarginDistributor(String prodMarginDistributor) {
            ProdMarginDistributor = prodMarginDistributor;
        }

        public String getProdName() {
            return ProdName;
        }
        public String getOurProdCode() {
            return OurProdCode;
        }
        public String getProdCategory() {
            return ProdCategory;
        }
        public String getProdMargin() {
            return ProdMargin;
        }
        public String getProdMarginCnF() {
            return ProdMarginCnF;
        }
        public String getProdMarginDistributor() {
            return ProdMarginDistributor;
        }
    }

    private void showNoInternet()
    {
        // With no cached sync date, as an empty string, nothing is shown, so being offline with no
        // cache leaves only what GetDataFromJSON displayed.
        if(Sql.getLastMarginLogDate().equals(""))
        {
            return;
        }
        snackbar = Snackbar.make(mainLayout, "No internet connection! Last Synced : " + AppManager.getDateTime(Sql.getLastMarginLogDate()), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry rechecks the network: if it is back, showTransactionLog schedules a
                // fresh fetch; otherwise this snackbar is rebuilt and shown again.
                if(appManager.isNetworkAvailable())
                {
                    snackbar.dismiss();
                    showTransactionLog();
                }
                else
                {
                    showNoInternet();
                }

            }
        }).setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
