/*
 * Runs a two-step mobile recharge screen. Once ten characters are typed, the number goes to a
 * product-key lookup, the screen moves to step two, and the key is matched against the cached
 * product JSON to fill in the operator and the prepaid/postpaid choice. Browsing plans fetches
 * plans for the chosen circle and product key, parses them into a static list, and opens the plans
 * screen. Transacting validates the fields and shows a confirmation dialog, whose callback sends
 * the recharge, logs it locally and shows a status dialog. The fields prodKey and operatorName are
 * shared, written by async callbacks and by a receiver that takes operator or amount extras from
 * broadcasts on this screen's action.
 */
package com.bramerel.payism.retailer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the confirmation dialog's callback to run the transaction, and finishes the screen
 * when a dialog reports dismissal to it.
 */
public class MobileRechargeActivity extends AppCompatActivity implements OperatorConfirmDialog.MakeTransListener, DialogInterface.OnDismissListener {

    private String TAG = "MobileRechargeActivity ";
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private Sql sql;
    private EditText mobile,mobile1,amount,operator;
    private Spinner recharge_circle;
    private TextView browsePlans;
    private RadioGroup rechargeType,simType;
    private RadioButton prepaid,special;
    private LinearLayout step1,step2;
    private LinearLayout mainLayout;
    /**
     * Product key sent with both the recharge and the plans request. It is set from the lookup
     * result, which is "0" when the lookup fails, or from a received broadcast.
     */
    private String prodKey;
    /**
     * Operator name from the matched product or from a broadcast. The prepaid branch of the
     * SIM-type listener writes it back into the operator field.
     */
    private String operatorName;
    /**
     * prodKey and circle whose plans were last parsed into AppManager.planTypesList; browsePlans
     * reuses that list while both are unchanged.
     */
    private String previousProdKey="";
   /**
    * Action string the receiver is registered for. Registration is not exported, so only
    * broadcasts from this app reach it.
    */
   public static String BroadCastAction = "com.bramerel.payism.retailer.MobileRechargeActivity";

    /**
     * Supplies the prepaid/postpaid and topup/special strings that are written only to the local
     * transaction log.
     */
    ApiUtils apiUtils;

    /**
     * Builds the views, listeners and receiver. The receiver registered here is unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
                /*Initializing Toolbar and setting it as the actionbar*/
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);

        //Display the back button in the toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Gives the network check, user key and TPin that every web call below uses.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql=new Sql(getApplicationContext());
        apiUtils=new ApiUtils();
        mainLayout = (LinearLayout) findViewById(R.id.activity_mobile_recharge);
        step1=(LinearLayout)findViewById(R.id.layout_step1);
        step2=(LinearLayout)findViewById(R.id.layout_step2);
        mobile=(EditText)findViewById(R.id.mobile);
        mobile1=(EditText)findViewById(R.id.mobile1);
        amount=(EditText)findViewById(R.id.amount);
        operator=(EditText)findViewById(R.id.operator);
        browsePlans=(TextView) findViewById(R.id.browsePlans);
        recharge_circle=(Spinner)findViewById(R.id.recharge_circle);
        simType=(RadioGroup)findViewById(R.id.simType);
        rechargeType=(RadioGroup)findViewById(R.id.rechargeType);
        prepaid=(RadioButton)findViewById(R.id.prepaid);
        special=(RadioButton)findViewById(R.id.special);
        Button transactNow =(Button)findViewById(R.id.button_mobileRecharge);
        // One loading dialog is shared by MakeTransaction and GetPlans, shown in onPreExecute and
        // dismissed in onPostExecute.
        loadingDialog = new LoadingDialog(MobileRechargeActivity.this,R.style.ThemeDialogCustom);


        // Step-one number field. Copying the number into mobile1 also fires mobile1's watcher,
        // which starts its own lookup for the same number and moves focus to amount.
        this.mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change but acts only while the text is exactly ten characters
                // long. Reaching the tenth character triggers it once; shorter text does nothing.
                if(mobile.length()==10)
                {
                    // Get the product key for the recharge mobile number
                    GetProdKeyByNumber(mobile.getText().toString());
                    mobile1.setText(mobile.getText());// Display the same mobile number in the edit text
                    ShowEditScreen(); // Show edit scren
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Step-two number field. Each time an edit brings it back to ten characters, the operator
        // is looked up again, so changing the number re-resolves the operator and the SIM type.
        this.mobile1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if(mobile1.length()==10)
                {
                    // Get the product key for the recharge mobile number
                    GetProdKeyByNumber(mobile1.getText().toString());
                    amount.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Switching between top-up and special clears the operator, because the operator screen is
        // opened with a "Paid" value that depends on this choice. Clearing also fires the operator
        // watcher, which resets the logo.
        rechargeType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
            operator.getText().clear();
        });

        // Compares the checked button's text with the postpaid string resource. Postpaid hides
        // recharge type, plans and circle and clears the operator. Any other choice shows them
        // again, resets to top-up and restores operatorName.
        simType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
            String radioButtonText = checkedRadioButton.getText().toString().trim();

            if (radioButtonText.equals(getResources().getString(R.string.postpaid))) {

                rechargeType.setVisibility(View.GONE);
                operator.getText().clear();
                browsePlans.setVisibility(View.GONE);
                recharge_circle.setVisibility(View.GONE);
            }
            else
            {
                browsePlans.setVisibility(View.VISIBLE);
                recharge_circle.setVisibility(View.VISIBLE);
                rechargeType.setVisibility(View.VISIBLE);

                // Check the top-up button only
                for (int i = 0; i < rechargeType.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) rechargeType.getChildAt(i);
                    if(btn.getId()==R.id.topUp)
                    {
                        btn.setChecked(true);
                    }
                    else
                    {
                        btn.setChecked(false);
                    }

                }
                operator.setText(operatorName);

            }

        });

        // After every change, the left drawable is replaced with the image for the current
        // operator text.
        this.operator.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged( Editable s) {
                // Show the operator's logo as the left drawable
                Drawable[] drawables = operator.getCompoundDrawables();
                OperatorImageSwitcher opImages=new OperatorImageSwitcher(getApplicationContext());
                operator.setCompoundDrawablesWithIntrinsicBounds(opImages.GetOperatorImage(operator.getText().toString()),drawables[1], drawables[2], drawables[3]);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Opens the operator picker with "Paid" built from both radio groups: prepaid plus special
        // gives "Prepaid-Special", prepaid otherwise gives "Prepaid-Topup", and anything else
        // gives "Postpaid".
        operator.setOnClickListener(v -> {
            Intent i = new Intent(MobileRechargeActivity.this, OperatorActivity.class);
            i.putExtra("Activity", "Mobile");
            if(prepaid.isChecked())
            {
                if(special.isChecked())
                {
                    i.putExtra("Paid","Prepaid-Special");
                }
                else
                {
                    i.putExtra("Paid","Prepaid-Topup");
                }
            }
            else
            {
                i.putExtra("Paid","Postpaid");
            }
            startActivity(i);
        });

        this.browsePlans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The operator is checked before the circle. Circle position 0 counts as no
                // choice.
                if(operator.getText().toString().equals(""))
                {
                    ShowSnackBar("Please select operator");
                }
                else if(recharge_circle.getSelectedItemPosition()==0)
                {
                    ShowSnackBar("Please choose operator circle");
                }
                else
                {
                    // Reuse is keyed on prodKey and the selected circle.
                    if (previousProdKey.equals(prodKey + recharge_circle.getSelectedItem()))
                    {
                        // Example: prodKey "K1" with circle "Kerala" gives "K1Kerala". This
                        // matches previousProdKey only after plans for that pair were parsed
                        // successfully, so the stored list is shown without a request.
                        startPlansActivity();
                    }
                    else
                    {
                        // The network is checked only before a fresh fetch, so the reuse path
                        // above works without a connection.
                        if(!appManager.isNetworkAvailable())
                        {
                            ShowSnackBar("No any internet connection found!");
                        }
                        else
                        {
                            GetPlans(recharge_circle.getSelectedItem().toString(),prodKey);
                        }
                    }
                }

            }
        });

        // The button only validates and opens the confirmation dialog. The network call waits for
        // the user to confirm.
        transactNow.setOnClickListener(v -> MakeRecharge());

        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(
                BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /*To set the toolbar button's functionality*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before finishing so it does not stay on screen over the previous
        // activity.
        switch (item.getItemId()) {
            //When home is clicked
            case android.R.id.home:
                hideSoftKeyBoard();
                MobileRechargeActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //When it comes from  OperatorConfirmDialog
    @Override
    public void OnMakeTransListener(String temp) {
        // Get the active radio button from the radio group
        RadioButton radioButton = (RadioButton) findViewById(simType.getCheckedRadioButtonId());
        // Radio state is read at confirm time, not when the dialog opened. The temp argument is
        // not used.
        RadioButton radioButton1 = (RadioButton) findViewById(rechargeType.getCheckedRadioButtonId());

        // Prepaid maps to apiUtils.prepaid, otherwise postpaid; top-up maps to apiUtils.topup,
        // otherwise special. These two values and the operator text go only into the local log,
        // while the server call uses the number, the amount and the prodKey field.
        MakeTransaction(mobile1.getText().toString(),amount.getText().toString(),(radioButton.getId()==R.id.prepaid? apiUtils.prepaid :apiUtils.postpaid), (radioButton1.getId()==R.id.topUp? apiUtils.topup :apiUtils.special),operator.getText().toString());
    }

    /**
     * Any dialog that delivers its dismissal to this activity closes the whole screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        MobileRechargeActivity.this.finish();
    }

    // Get the product key for the recharge mobile number
    private void GetProdKeyByNumber(final String number) {

        new AsyncTask<String, Integer, String>() {
            String result = "Error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {
                // Get the Product key for the mobile number from api
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.GetProdKeyByNumber(number, appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                // The result travels through the field, not the return value, so onPostExecute's
                // parameter is always null.
                return null;
            }

            @Override
            protected void onPostExecute(String file_url) {
                Log.e(TAG, "Result from GetProdKeyByNumber : " + result);
                if (result.startsWith("Error")) {
                    result = "0";
                }
                if (result.equals("-1")) {
                    result = "0";
                }
                if (result.startsWith("COMMERROR")) {
                    result = "0";
                }

                if (result.equals("Invalid TPin")) {
                    result = "0";
                }

                prodKey = result;
                GetOperatorsFromJSON(result);

                Log.i(TAG," prodKey by number enter : "+prodKey );

                super.onPostExecute(file_url);
            }

        }.execute();

    }

    /**
     * Parses the whole cached product array on each call and stops at the first entry whose
     * ProdKey equals key. getString throws when a field is missing, so one incomplete entry before
     * the match aborts the scan into the catch, and nothing is updated.
     */
    private void GetOperatorsFromJSON( String key) {
        try
        {
            // The static product string being empty means nothing has been loaded yet; the lookup
            // then only logs.
            if(AppManager.Products.equals("")){
                Log.e(TAG, " AppManager - Products is empty");
            } else
            {
                Products products;
                JSONArray ar = new JSONArray(AppManager.Products);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject r = ar.getJSONObject(i);
                    products = new Products();
                    products.setProdKey(r.getString("ProdKey"));
                    products.setOurProdCode(r.getString("OurProdCode"));
                    products.setProdName(r.getString("ProdName"));
                    products.setProdSource(r.getString("ProdSource"));
                    products.setAddedOn(r.getString("AddedOn"));
                    products.setIsActive(r.getString("IsActive"));
                    products.setProdType(r.getString("ProdType"));
                    products.setProdCategory(r.getString("ProdCategory"));
                    products.setProductMajor(r.getString("ProductMajor"));


                    if(products.getProdKey().equals(key))
                    {
                        operatorName=products.getProdName();
                        Log.i(TAG,"Operator "+operatorName);

                        // The delayed set runs after the radio change below. For postpaid, that
                        // change's listener clears the operator, so the name still ends up shown.
                        // The no-argument Handler posts to the main thread, which runs
                        // onPostExecute.
                        new Handler().postDelayed(() -> operator.setText(operatorName),500);

                        // Postpaid is chosen only when all four fields match exactly ("1", "bill",
                        // "MobilePostpaid", "Recharge"). Any other active or inactive product
                        // falls to prepaid.
                        if (products.getIsActive().equals("1")&& products.getProdType().equals("bill") && products.getProdCategory().equals("MobilePostpaid") && products.getProductMajor().equals("Recharge"))
                        {
                            // Check the postpaid button only
                            for (int j = 0; j < simType.getChildCount(); j++) {
                                RadioButton btn = (RadioButton) simType.getChildAt(j);
                                if(btn.getId()==R.id.postpaid)
                                {
                                    btn.setChecked(true);
                                }
                                else
                                {
                                    btn.setChecked(false);
                                }

                            }

                        }
                        else
                        {
                            // Check the prepaid button only
                            for (int j = 0; j < simType.getChildCount(); j++) {
                                RadioButton btn = (RadioButton) simType.getChildAt(j);
                                if(btn.getId()==R.id.prepaid)
                                {
                                    btn.setChecked(true);
                                }
                                else
                                {
                                    btn.setChecked(false);
                                }

                            }
                        }


                        // Stops at the first matching key, so a later duplicate ProdKey is
                        // ignored.
                        break;
                    }


                }


            }

        } catch (Exception e) {
            Log.e(TAG, "Error when GetOperatorsFromJSON " + e.toString());
        }
    }

    /**
     * Checks run in order and stop at the first failure: number not blank, operator not blank,
     * network up. The amount goes into the dialog as typed.
     */
    private void MakeRecharge()
    {
        if(mobile1.getText().toString().trim().length()<1)
        {
            ShowSnackBar(getString(R.string.hint_mobile_number));
            return;
        }
        if(operator.getText().toString().trim().length()<1)
        {
            ShowSnackBar(getString(R.string.hint_operator));
            return;
        }
        if(mobile1.getText().toString().trim().length()<1)
        {
            ShowSnackBar(getString(R.string.hint_mobile_number));
            return;
        }
        if (!appManager.isNetworkAvailable())
        {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }


        Bundle bundle = new Bundle();
        bundle.putString("operatorName", operator.getText().toString());
        bundle.putString("operatorNumber", mobile1.getText().toString());
        bundle.putString("title", "Mobile");
        bundle.putString("amount",amount.getText().toString());

        OperatorConfirmDialog alertDialog = new OperatorConfirmDialog();
        alertDialog.setArguments(bundle);
        // Confirming in this dialog reaches OnMakeTransListener, which starts MakeTransaction.
        alertDialog.show(getSupportFragmentManager(), "ConfirmDialog");

    }


    /**
     * The server receives the prodKey field, not the operator argument. The results "Error…",
     * "Invalid TPin", "Invalid Input" and "COMMERROR…" only show a message and are not logged. Any
     * other result is stored with the current time and shown in a status dialog, which counts as
     * success only when the result starts with "100". For example, "100…" is a success and
     * refreshes the main screen, while "200…" is logged as a failure.
     */
    private void MakeTransaction(final String customerMobNo, final String amount, final String prePost, final String topSpecial,final String operator) {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Send the recharge transaction to the server
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.MakeTransaction(appManager.getUserKey(), appManager.getTPin(), customerMobNo, amount,prodKey);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url) {
               loadingDialog.dismiss();

                Log.e(TAG, "Result from MakeTransaction : " + result);

                if (result.startsWith("Error")) {
                   ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                }
                else if(result.equals("Invalid TPin"))
                {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }

                else if(result.equals("Invalid Input"))
                {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }

                else if(result.startsWith("COMMERROR"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }

                else
                {
                    // Log the in app transaction locally
                    sql.InsertInAppLog(customerMobNo,prePost,operator,topSpecial,amount,result, AppManager.getCurrentMilli());

                    String rechargeStatus;
                    if (result.startsWith("100"))
                    {
                        // Tells the main screen to refresh its balance only on success.
                        broadcastMainActivity();
                        rechargeStatus="success";
                    }
                    else
                    {
                        rechargeStatus="failure";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("rechargeStatus", rechargeStatus);
                    bundle.putString("responseResult", result);
                    bundle.putString("operatorNumber", customerMobNo);
                    bundle.putString("title", "Mobile");
                    bundle.putString("amount",amount);

                    OperatorRechargeStatus alertDialog = new OperatorRechargeStatus();
                    alertDialog.setCancelable(false);
                    alertDialog.setArguments(bundle);
                    // The status dialog cannot be cancelled, so the user must close it from its
                    // own controls. commitAllowingStateLoss lets it be added even if the
                    // activity's state was saved while the call ran, where a plain commit would
                    // throw.
                    getSupportFragmentManager().beginTransaction().add(alertDialog, "transactnow").commitAllowingStateLoss();

                }

                super.onPostExecute(file_url);
            }

        }.execute();
    }


    /**
     * Hides the keyboard and swaps step one for step two. Nothing here switches back.
     */
    private void  ShowEditScreen()
    {
        hideSoftKeyBoard();
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);
    }

    private void ShowSnackBar(String message)
    {
        // Anchored on the root layout. The message text is found through the Material
        // snackbar_text id and recoloured to the primary colour.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    // hide inputMethodView
    private void hideSoftKeyBoard() {

        View view = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Get the plans
    private void GetPlans(String selectedCircle,String ProdKey)
    {
        // The circle label is converted on the main thread, before the task starts. An unknown
        // label is sent as "0".
        String circlecode=getCircleCode(selectedCircle);

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Get the prepaid plans for the circle and operator
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.GetPrepaidPlans(appManager.getUserKey(), appManager.getTPin(),circlecode,ProdKey);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetPlans : " + result);

                // Same normalisation as the product-key lookup, plus "Invalid Input". Every mapped
                // value ends up as "0" and falls to the error message below.
                if (result.startsWith("Error"))
                {
                    result="0";
                }
                if(result.equals("-1"))
                {
                    result="0";
                }
                if(result.startsWith("COMMERROR"))
                {
                    result="0";
                }

                if(result.equals("Invalid TPin"))
                {
                    result="0";
                }
                if(result.equals("Invalid Input"))
                {
                    result="0";
                }

                // Only responses starting with "100" are parsed, with those three characters
                // stripped, e.g. "100{...}" becomes "{...}". Every other result, including the
                // ones mapped to "0" above, shows a message to the user.
                if(result.startsWith("100"))
                {
                    result=result.substring(3);
                    GetPlansFromJSON(result);
                }
                else
                {
                    ShowSnackBar("Unable to get plans, please try again");
                }

                super.onPostExecute(file_url);
            }

        }.execute();
    }


    /**
     * Maps the exact spinner label, with matching case and spacing, to a code string from "1" to
     * "23". Any other label, including a prompt entry, returns "0". For example, "Kerala" gives
     * "11".
     */
    private String getCircleCode(String selectedCircle)
    {
        String circleCode;
        switch (selectedCircle) {
            case "Andhra Pradesh Telangana":
                circleCode = "1";
                break;
            case "Assam":
                circleCode = "2";
                break;
            case "Bihar Jharkhand":
                circleCode = "3";
                break;
            case "Chennai":
                circleCode = "4";
                break;
            case "Delhi NCR":
                circleCode = "5";
                break;
            case "Gujarat":
                circleCode = "6";
                break;
            case "Haryana":
                circleCode = "7";
                break;
            case "Himachal Pradesh":
                circleCode = "8";
                break;
            case "Jammu Kashmir":
                circleCode = "9";
                break;
            case "Karnataka":
                circleCode = "10";
                break;
            case "Kerala":
                circleCode = "11";
                break;
            case "Kolkata":
                circleCode = "12";
                break;
            case "Maharashtra Goa":
                circleCode = "13";
                break;
            case "Madhya Pradesh Chhattisgarh":
                circleCode = "14";
                break;
            case "Mumbai":
                circleCode = "15";
                break;
            case "North East":
                circleCode = "16";
                break;
            case "Orissa":
                circleCode = "17";
                break;
            case "Punjab":
                circleCode = "18";
                break;
            case "Rajasthan":
                circleCode = "19";
                break;
            case "Tamil Nadu":
                circleCode = "20";
                break;
            case "UP East":
                circleCode = "21";
                break;
            case "UP West":
                circleCode = "22";
                break;
            case "West Bengal":
                circleCode = "23";
                break;
            default:
                //unknown
                circleCode = "0";
                break;
        }

        return circleCode;
    }
    /**
     * Expects an object whose "OFFERDETAILS" object holds a "plans" array, with eight string
     * fields per plan. A missing key or bad JSON only logs, leaving the stored list and the cache
     * key unchanged, so the next click fetches again.
     */
    private void GetPlansFromJSON( String result1) {
        try
        {
            ArrayList<PlanType> planTypes = new ArrayList<>();
            JSONObject result = new JSONObject(result1);

            PlanType planType;

            result = result.getJSONObject("OFFERDETAILS");
            JSONArray  ar = result.getJSONArray("plans");

            for (int i = 0; i < ar.length(); i++) {
                planType = new PlanType();
                JSONObject r = ar.getJSONObject(i);
                planType.setAmount(r.getString("amount"));
                planType.setPlanDescription(r.getString("planDescription"));
                planType.setPlanType(r.getString("planType"));
                planType.setSpecial(r.getString("special"));
                planType.setPlanName(r.getString("planName"));
                planType.setPlanCode(r.getString("planCode"));
                planType.setValidityInDays(r.getString("validityInDays"));
                planType.setStringTalktime(r.getString("stringTalktime"));
                //Add it to planypeList
                planTypes.add(planType);
            }

            // The list is passed to the plans screen through a static field, which replaces any
            // earlier list.
            AppManager.planTypesList = planTypes;
            startPlansActivity();
            // The cache key is recorded only after a full parse, using the circle selected at this
            // moment.
            previousProdKey=prodKey + recharge_circle.getSelectedItem();

        } catch (Exception e) {
            Log.e(TAG, "Error while GetPlansFromJSON : " + e.toString());
        }
    }

    // Start Plans activity
    private void startPlansActivity()
    {
        // Only the operator name goes in the intent; the plans themselves are read from
        // AppManager.planTypesList.
        Intent planIntent = new Intent(MobileRechargeActivity.this, PlansActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("Operator", operator.getText().toString());
        planIntent.putExtras(bundle);
        startActivity(planIntent);
    }

    private void broadcastMainActivity()
    {
        // Uses the main screen's action with the flag "refreshBalanceAndCharts".
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    /**
     * Handles two independent extras, which may arrive in the same intent. "addAmount" fills the
     * amount field; "operatorName" sets the operator, the prodKey (null when that extra is absent)
     * and the focus.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null && action.equals(BroadCastAction))
            {
                if (intent.getStringExtra("addAmount") != null)
                {
                    String addAmount = intent.getStringExtra("addAmount");
                    intent.getStringExtra("special");
                    amount.setText(addAmount);

                }
                if (intent.getStringExtra("operatorName") != null)
                {
                    operatorName = intent.getStringExtra("operatorName");
                    prodKey = intent.getStringExtra("prodKey");
                    // The 500 ms delay matches the one used after a product-key match.
                    new Handler().postDelayed(() -> operator.setText(operatorName),500);
                    // Focus goes to the first field still needed: the number if it is empty,
                    // otherwise the amount.
                    if(mobile1.getText().toString().length()==0)
                    {
                        mobile1.requestFocus();
                    }
                    else
                    {
                        amount.requestFocus();
                    }
                    Log.i(TAG," broadcast operatorName : "+operatorName);
                    Log.i(TAG," broadcast prodKey : "+prodKey);

                }

            }

        }

    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
