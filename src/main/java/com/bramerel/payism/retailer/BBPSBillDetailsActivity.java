/*
 * Lets a retailer look up bills by a customer or account ID. The search button checks the typed ID
 * and the network, then starts a background request to the bill-details web service. The raw reply
 * string is sorted by its prefix, and a reply starting with 100 carries a JSON array that is
 * parsed into the activity's list of BillDetails records. BillDetailsAdapter reads that same list
 * field on every call, so swapping the list and then calling notifyDataSetChanged is what
 * refreshes the ListView. Error replies either hide the list and show a message panel or raise a
 * snackbar.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPSBillDetailsActivity extends AppCompatActivity
{
      private String TAG = getClass().getSimpleName();

      private LinearLayout mainLayout;

      private AppManager appManager;

      private LoadingDialog loadingDialog;

      public BillDetailsAdapter adapter;

      /**
       * Shared with the adapter, which reads this field directly rather than keeping a copy, so
       * any code that swaps in a new list must then call adapter.notifyDataSetChanged.
       */
      List<BillDetails> billDetailsList = new ArrayList<>();

      Context mContext;

      Activity activity;

      TextView no_log_message;

      private ListView billerDetailsListView;

      /**
       * searchButton is a LinearLayout, not a Button; it only acts as a button through the click
       * listener set in onCreate.
       */
      LinearLayout noLogLayout,searchButton;

      EditText editCustId;

      @Override
      protected void onCreate( Bundle savedInstanceState )
      {
            super.onCreate( savedInstanceState );

            setContentView( R.layout.bbps_view_bill_payment_details_activity );

            Toolbar toolbar = findViewById( R.id.my_toolbar );

            loadingDialog = new LoadingDialog( this, R.style.ThemeDialogCustom );

            mainLayout = findViewById( R.id.activity_bbps );

            editCustId = findViewById(R.id.edit_cust_id);

            billerDetailsListView = findViewById(R.id.logListView);

            noLogLayout = findViewById(R.id.noLog);

            no_log_message = findViewById(R.id.no_log_message);

            searchButton = findViewById(R.id.searchButton);

            setSupportActionBar( toolbar );

            getSupportActionBar().setDisplayShowHomeEnabled( true );

            getSupportActionBar().setDisplayHomeAsUpEnabled( true );

            getSupportActionBar().setDisplayShowTitleEnabled( false );

            appManager = new AppManager( getApplicationContext() );

            appManager.disableAutoFill( this );

            // The application context is used for the web-service call and the snackbar colour;
            // activity-bound work goes through this.
            mContext = getApplicationContext();

            activity = this;

            adapter = new BillDetailsAdapter(getApplicationContext());

            // Replaces the list created at the field declaration; the adapter sees whichever list
            // the field points to.
            billDetailsList = new ArrayList<>();

            billerDetailsListView.setAdapter(adapter);

            searchButton.setOnClickListener(view -> {

                  // Blank or whitespace-only input is rejected first. The length rule below counts
                  // the untrimmed text, so surrounding spaces count toward the five-character
                  // minimum.
                  if( editCustId.getText().toString().trim().equals( "" ) )
                  {
                        ShowSnackBar( getString( R.string.hint_customerId_orAccountId ) );
                  }
                  else if(editCustId.getText().toString().length() < 5)
                  {
                        ShowSnackBar( getString( R.string.hint_validcustomerId_orAccountId ) );
                  }
                  else
                  {

                        // The network is checked only after validation, so invalid input gets its
                        // own message even when offline.
                        if( appManager.isNetworkAvailable() )
                        {
                              getBillerDetails();
                        }
                        else
                        {
                              ShowSnackBar( getString( R.string.No_any_internet_connection_found ) );
                        }
                  }
            });
      }

      /**
       * Runs the lookup off the UI thread. The reply passes from doInBackground to onPostExecute
       * through the result field, not the return value, which is always null.
       */
      private void getBillerDetails()
      {
            new AsyncTask< String, Integer, String >()
            {
                  String result;

                  String accountId;

                  @Override
                  protected void onPreExecute()
                  {
                        super.onPreExecute();

                        loadingDialog.show();

                        // The ID is read here on the UI thread because doInBackground must not
                        // touch views; it is sent untrimmed.
                        accountId = editCustId.getText().toString();
                  }

                  @Override
                  protected String doInBackground( String... params )
                  {

                        try
                        {
                              result = new WebServices( mContext )
                                      .BBPSGetBillDetails(accountId, appManager.getUserKey(), appManager.getTPin());
                        }
                        catch( Exception e )
                        {
                              // The exception's toString normally starts with its fully qualified
                              // class name, so it matches none of the prefixes checked later and
                              // ends up in the final branch, shown as the panel message.
                              result = e.toString();
                        }
                        return null;
                  }

                  @Override
                  protected void onPostExecute( String aVoid )
                  {
                        // Dismissed before any parsing, so the dialog closes even if a branch
                        // below throws.
                        loadingDialog.dismiss();

                        try
                        {
                              Log.e( TAG, "Result from BBPSGetBillDetails : " + result );
                              // Replies are told apart by prefix. Error hides the list and shows a
                              // fixed server message, while COMMERROR only raises a snackbar and
                              // leaves the current views as they are.
                              if( result.startsWith( "Error" ) )
                              {
                                    billerDetailsListView.setVisibility( View.GONE );
                                    noLogLayout.setVisibility( View.VISIBLE );
                                    no_log_message.setText( getString( R.string.Unable_to_communicate_with_server ) );
                              }
                              else if( result.startsWith( "COMMERROR" ) )
                              {
                                    ShowSnackBar( getString( R.string.Unable_to_communicate_with_server ) );

                              }
                              else if( result.startsWith( "100" ) )
                              {
                                    noLogLayout.setVisibility( View.GONE );

                                    billerDetailsListView.setVisibility( View.VISIBLE );
                                    // Drops the three-character status code before parsing; for
                                    // example 100[{...}] becomes [{...}].
                                    JSONBillerDetails( result.substring( 3 ) );
                              }
                              else
                              {
                                    billerDetailsListView.setVisibility( View.GONE );

                                    noLogLayout.setVisibility( View.VISIBLE );
                                    // Any other reply text is shown as it is in the no-results
                                    // panel.
                                    no_log_message.setText(result);
                              }
                        }
                        catch( Exception e )
                        {
                              // Exceptions here, such as a null result, are only logged; the
                              // loading dialog is already closed by then.
                              e.printStackTrace();
                        }
                        super.onPostExecute( aVoid );
                  }
            }.execute();
      }

      /**
       * Parses a JSON array of bill objects into a fresh list and refreshes the adapter. A missing
       * key makes getString throw JSONException, which ends parsing; the adapter is still refreshed
       * with the records parsed so far.
       */
      private void JSONBillerDetails( String response ){

            BillDetails details;

            try
            {
                  JSONArray jsonArray = new JSONArray(response);

                  // A new list for each response means earlier results are dropped, not appended.
                  // If the array itself fails to parse, this line is never reached and the old
                  // list stays.
                  billDetailsList = new ArrayList<>();

                  for(int counter = 0; counter < jsonArray.length(); counter++){

                        details = new BillDetails();

                        JSONObject jsonObject = jsonArray.getJSONObject(counter);

                        details.setBillAmount( jsonObject.getString( "slNo" ) );
                        details.setTimeStamp( jsonObject.getString( "timeStamp" ) );
                        details.setOpId( jsonObject.getString( "opId" ) );
                        details.setCustNo( jsonObject.getString( "custNo" ) );
                        details.setBillAmount( jsonObject.getString( "billAmount" ) );
                        details.setStatus( jsonObject.getString( "Status" ) );

                        billDetailsList.add(details);
                  }

                  adapter.notifyDataSetChanged();
            }
            catch ( JSONException e )
            {
                  e.printStackTrace();
                  adapter.notifyDataSetChanged();
            }
      }

      /**
       * Declared as an inner class, so it reads the outer billDetailsList and getString directly
       * instead of holding its own data.
       */
      public class BillDetailsAdapter extends BaseAdapter
      {

            Context context;

            LayoutInflater inflater;

            /**
             * These view fields are reassigned on every getView call and only ever hold the last
             * bound row's views.
             */
            TextView transStatus, timeStamp, custNoView, opIdView, billAmount;

            BillDetailsAdapter( Context context )
            {
                  this.context = context;

                  this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            }

            @Override
            public int getCount()
            {
                  return billDetailsList.size();
            }

            @Override
            public Object getItem( int position )
            {
                  return billDetailsList.get( position );
            }

            @Override
            public long getItemId( int position )
            {
                  // Every row reports ID 0, so the ListView gets no distinct item IDs.
                  return 0;
            }

            @Override
            public View getView( int position, View subView, ViewGroup parent )
            {
                  // A recycled row view is reused as it is. All five text fields are set again
                  // below, so no text from the earlier row remains when binding succeeds.
                  if( subView == null )
                  {
                        subView = inflater.inflate( R.layout.bbps_trans_log_layout, null );
                  }

                  try
                  {
                        BillDetails billDetails = billDetailsList.get( position );

                        timeStamp = (TextView) subView.findViewById( R.id.time_stamp );
                        transStatus = (TextView) subView.findViewById( R.id.trans_status );
                        opIdView = (TextView) subView.findViewById( R.id.op_id_view );
                        custNoView = (TextView) subView.findViewById( R.id.cust_no_view );
                        billAmount = subView.findViewById( R.id.bill_amount );

                        // The amount is shown after the currency string, for example the rs
                        // resource, a space, then 250.00.
                        billAmount.setText( String.format( "%s %s", getString( R.string.rs ), billDetails.getBillAmount() ) );
                        timeStamp.setText( billDetails.getTimeStamp() );
                        transStatus.setText( billDetails.getStatus() );
                        opIdView.setText( billDetails.getOpId() );
                        custNoView.setText( billDetails.getCustNo() );

                  }
                  catch( Exception ex )
                  {
                        // On failure the row is still returned, possibly still showing text from
                        // the row it was recycled from.
                        Log.d( TAG, ex.getMessage() );
                  }

                  return subView;
            }

      }

      /**
       * Holds one parsed JSON object, with every value kept as text exactly as the service sent
       * it.
       */
      public class BillDetails
      {
            String timeStamp, opId, custNo, billAmount, status;

            public String getTimeStamp()
            {
                  return timeStamp;
            }

            public void setTimeStamp( String timeStamp )
            {
                  this.timeStamp = timeStamp;
            }

            public String getOpId()
            {
                  return opId;
            }

            void setOpId( String opId )
            {
                  this.opId = opId;
            }

            public String getCustNo()
            {
                  return custNo;
            }

            void setCustNo( String custNo )
            {
                  this.custNo = custNo;
            }

            public String getBillAmount()
            {
                  return billAmount;
            }

            void setBillAmount( String billAmount )
            {
                  this.billAmount = billAmount;
            }

            public String getStatus()
            {
                  return status;
            }

            public void setStatus( String status )
            {
                  this.status = status;
            }
      }

      @Override
      public boolean onOptionsItemSelected( MenuItem item )
      {
            int id = item.getItemId();

            // The toolbar's up arrow hides the keyboard before closing, so the keyboard does not
            // stay open over the previous screen.
            if( id == android.R.id.home )
            {
                  appManager.hideSoftKeyBoard( this );
                  finish();
                  return true;
            }

            return super.onOptionsItemSelected( item );
      }

      private void ShowSnackBar( String message )
      {
            // Anchored on the root layout. The text colour is changed by looking up the snackbar's
            // own message TextView, because the snackbar is not given a colour directly.
            Snackbar snackbar = Snackbar.make( mainLayout, message, Snackbar.LENGTH_LONG );

            TextView textView = snackbar.getView().findViewById( R.id.snackbar_text );

            textView.setTextColor( mContext.getResources().getColor( R.color.colorAccent ) );

            snackbar.show();
      }

}
