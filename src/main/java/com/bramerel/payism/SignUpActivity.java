/*
 * Runs a three-step sign-up screen. Step1 takes a user ID and password, and a background login
 * call stores the returned key, role, KYC flag and ID, then switches to step2. Step2 shows a
 * 60-second countdown while waiting for a code by SMS. Step3 takes that code and a new TPin; a
 * second background call checks them before ChooseLanguageActivity opens. SMS retrieval starts in
 * onCreate, and onOTPReceived fills the code field and jumps straight to step3. countDownTimer is
 * shared between showWaitingOtp and showReceivedOtp, and the SMS receiver is unregistered in
 * onDestroy.
 */
package com.bramerel.payism;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.smsutil.AppSignatureHelper;
import com.bramerel.payism.smsutil.MySMSBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SignUpActivity extends AppCompatActivity implements MySMSBroadcastReceiver.OTPReceiveListener{
    private String TAG="SignUpActivity ";
    /**
     * Action string that SmsReceiver puts on its broadcast of a sign-up code, sent only to this
     * app's package.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.SignUpActivity";
    private EditText userId,userPassword;
    private EditText otp,newTpin,confirmTpin;
    TextView forgotPassword,timer;
    private Snackbar snackbar;
    boolean permissionStatus;
    TextView aboutPayism;
    private AppManager appManager;
    /**
     * Panels for the three steps; showWaitingOtp and showReceivedOtp switch visibility between
     * them.
     */
    private LinearLayout step1,step2,step3;
    private ScrollView mainLayout;
    private LoadingDialog loadingDialog;
    ProgressBar progressBar;
    /**
     * Non-null only while the step2 countdown runs; showReceivedOtp cancels it and clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds, so 60 gives 60000 ms in showWaitingOtp.
     */
    private int waitTime=60;

    /**
     * Registered in startSmsUserConsent and unregistered in onDestroy, only when non-null.
     */
    private MySMSBroadcastReceiver smsReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is fixed to "en" whatever the device setting is, and it is applied before any
        // resources load.
        String language = "en";
        super.attachBaseContext(LocaleHelper.onAttach(base, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        appManager=new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        mainLayout = (ScrollView)findViewById(R.id.activity_sign_up);
        step1 = (LinearLayout)findViewById(R.id.step1);
        step2 = (LinearLayout)findViewById(R.id.step2);
        step3 = (LinearLayout)findViewById(R.id.step3);
        userId=(EditText)findViewById(R.id.signup_userID);
        userPassword=(EditText)findViewById(R.id.signup_password);
        Button login=(Button)findViewById(R.id.button_login);
        progressBar = (ProgressBar)findViewById(R.id.otp_progress);
        timer = (TextView)findViewById(R.id.otp_timer);
        TextView manualOTP = (TextView)findViewById(R.id.manualOtp);

        otp=(EditText)findViewById(R.id.tPin_otp);
        newTpin=(EditText)findViewById(R.id.tPin_newTpin);
        confirmTpin=(EditText)findViewById(R.id.tPin_confirmTpin);
        Button createTPin=(Button)findViewById(R.id.button_createTPin);
        forgotPassword=(TextView)findViewById(R.id.forgot_password);
        aboutPayism=(TextView)findViewById(R.id.about_payism);

        loadingDialog=new LoadingDialog(SignUpActivity.this,R.style.ThemeDialogCustom);
        permissionStatus=appManager.getAppPermission();

        login.setOnClickListener(v -> validateLogin());

        aboutPayism.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPassword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        aboutPayism.setOnClickListener(view -> {
            Intent intent=new Intent(SignUpActivity.this,AboutPayismActivity.class);
            intent.putExtra("goTo","about");
            startActivity(intent);
        });

        forgotPassword.setOnClickListener(view -> startActivity(new Intent(SignUpActivity.this,ForgotPasswordActivity.class)));
        createTPin.setOnClickListener(v -> validateTPin());
        // Lets the user skip the wait: the timer is cancelled and step3 opens at once, with focus
        // on the code field.
        manualOTP.setOnClickListener(view -> {
            showReceivedOtp();
            otp.requestFocus();
        });

        userId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus to the password field automatically. A 7-character ID with a letter
                // in its first or second place advances, and so does any 10-character entry. For
                // example, "AB12345" advances at 7 characters, while "1234567" advances only when
                // it reaches 10. The substring is safe because the length is already 7.
                if (userId.getText().toString().length() == 7) {
                    String code = userId.getText().toString().substring(0, 2);
                    if (Character.isLetter(code.charAt(0)) || Character.isLetter(code.charAt(1))) {
                        userPassword.requestFocus();
                    }
                }
                if (userId.getText().toString().length() == 10) {
                    userPassword.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A TPin is treated as complete at 4 characters, so focus moves on to the confirm
                // field.
                if (newTpin.getText().toString().length()==4){
                    confirmTpin.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hides the keyboard once the confirmation reaches 4 characters.
                if (confirmTpin.getText().toString().length()==4){
                    appManager.hideSoftKeyBoard(SignUpActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        userId.requestFocus();
        appManager.showKeyBoard(SignUpActivity.this);
        // Started here so the hash string is stored before login sends it, and the receiver is
        // registered before any code arrives.
        startSmsUserConsent();




    }

    private void validateLogin() {

        // Only empty fields are rejected here; the format of the ID and password is not checked.
        if (userId.getText().toString().length()<1){
            showSnackBar("Please enter User Name or User ID");
            return;
        }

        if (userPassword.getText().toString().length()<1){
            showSnackBar("Please enter User password");
            return;
        }

        appManager.hideSoftKeyBoard(this);

        // A new task object is created on each tap, because an AsyncTask instance can execute only
        // once.
        new login().execute();

    }

    /**
     * Shows a message for 8 seconds with an OK action that dismisses it. setDuration overrides the
     * LENGTH_INDEFINITE passed to make.
     */
    private void ShowMessage(String message){

        snackbar = Snackbar
                .make(mainLayout, message, Snackbar.LENGTH_INDEFINITE);

        // Changing message text color
        TextView textView= (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.setAction("OK", view -> snackbar.dismiss());
        snackbar.setDuration(8000);
        // Changing action button text color
        snackbar.setActionTextColor(getResources().getColor(R.color.dark_green));
        snackbar.show();
    }

    private void showWaitingOtp(){
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);

        // Runs for 60000 ms in total, calling onTick every 1000 ms.
        countDownTimer=new CountDownTimer(waitTime*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Formats the time left as mm:ss. For example, 45000 ms gives minutes 0 and
                // seconds 45 - 0, so the text is "00:45 ".
                timer.setText(""+String.format("%02d:%02d ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                );
                // Integer division runs before the cast, so progress moves in whole seconds. For
                // example, 60000 - 45300 = 14700 ms gives 14 s, 14/60*100 = 23.3, and the bar is
                // set to 100 - 23 = 77, so it empties as time passes.
                double progressValue=(double) ((waitTime*1000-millisUntilFinished)/1000);
                double max= (double) (waitTime);
                Double aDouble = (progressValue / max)*100;
                progressBar.setProgress(100-aDouble.intValue());
            }

            @Override
            public void onFinish() {
                // When the time runs out, the code is entered by hand on step3.
                showReceivedOtp();
                otp.requestFocus();
            }

        }.start();

    }

    private void showReceivedOtp(){
        // Cancelling and nulling the timer stops a later onFinish from running, so the manual
        // link, an SMS and a timeout can each call this without harm.
        if (countDownTimer!=null)
            countDownTimer.cancel();
        countDownTimer=null;
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.VISIBLE);
        appManager.showKeyBoard(SignUpActivity.this);
    }

    private void validateTPin() {

        if (otp.getText().toString().length()<1){
            showSnackBar(getString(R.string.enter_otp));
            return;
        }

        if (newTpin.getText().toString().length()<1){
            showSnackBar(getString(R.string.Please_enter_your_TPin_number));
            return;
        }

        // Blank fields were rejected above, so this only checks that the two values match; the
        // TPin length is not enforced here.
        if (!confirmTpin.getText().toString().equals(newTpin.getText().toString())){
            showSnackBar(getString(R.string.Confirm_TPin_not_matching));
            return;
        }

        // Gets a Firebase token when none is stored, so CheckOTP is sent a device token.
        if (appManager.getGCM()==null || appManager.getGCM().isEmpty()){
            String token= FirebaseInstanceId.getInstance().getToken();
            appManager.setGCM(token);
        }

        new validateOtp().execute();

    }

    /**
     * Reads the fields on the UI thread, calls the server in the background, and reads the result
     * string back on the UI thread.
     */
    private class login extends AsyncTask<String,Integer,String>{

        /**
         * result starts as "Error" so it counts as a failure unless doInBackground replaces it.
         */
        String UserID,Password,result="Error";

        @Override
        protected void onPreExecute() {
            UserID = userId.getText().toString();
            Password = userPassword.getText().toString();
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                result = new WebServices(getApplicationContext()).LoginWithAppHashString(UserID,Password,appManager.versionNo,appManager.getHashString());
            } catch (Exception e) {
                // The exception text, such as "java.lang.Exception: ...", does not start with
                // "Error". It usually fails the separator check instead and shows "Unable to
                // Signup".
                result=e.toString();
            }

            // The return value is unused; onPostExecute reads the result field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            loadingDialog.dismiss();
            Log.i(TAG, "Result from login received");
            try {

                // The checks run in order: an "Error" prefix, then "-1" for wrong credentials,
                // then a "COMMERROR" prefix, then the separator format.
                if (result.startsWith("Error")) {
                    ShowMessage("Unable to Signup");
                    return;
                }

                if (result.equals("-1")) {
                    ShowMessage(getString(R.string.Username_or_password_is_incorrect));
                    return;
                }

                if (result.startsWith("COMMERROR")) {
                    ShowMessage(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }

                if (!result.contains("_SEP_")) {
                    ShowMessage("Unable to Signup");
                    Log.e(TAG, "login : Result mai _SEP_ nahi hai");
                    return;
                } else {

                    // Expects key_SEP_role_SEP_kycflag_SEP_id. For example,
                    // "K1_SEP_R_SEP_1_SEP_B9" stores key K1, role R, KYC true and ID B9. Fewer
                    // than four parts is rejected, and extra parts are ignored.
                    String str[] = result.split("_SEP_");
                    if (str.length < 4) {
                        ShowMessage("Unable to Signup");
                        return;
                    }
                    appManager.setUserKey(str[0]);
                    appManager.setUserRole(str[1]);
                    appManager.setUserID(UserID);
                    appManager.setUserPassword(Password);
                    if (str[2] != null)
                        appManager.setIsUpdatedKYC(str[2].equals("1"));
                    appManager.setBankitUserID(str[3]);

                    // Step2 opens only after every value has been stored.
                    showWaitingOtp();
                }
            }catch (Exception e){
                // Any exception here is only printed, and the screen stays on step1.
                e.printStackTrace();
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Sends the code and the new TPin with the key stored by login, so it depends on a successful
     * login run.
     */
    private class validateOtp extends AsyncTask<String,Integer,String>{

        String OTP,NewTpin;
        String result;
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            OTP=otp.getText().toString();
            NewTpin=newTpin.getText().toString();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Sends the stored GCM token, which validateTPin fills in first when it is
                // missing.
                result=new WebServices(getApplicationContext()).CheckOTP(appManager.getUserKey(),OTP,NewTpin,appManager.getGCM());
            } catch (Exception e) {
                result=e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingDialog.dismiss();
            Log.i(TAG, "Result from validate Otp "+result);
            // An "Error" prefix and "false" both mean the TPin was not created, while "COMMERROR"
            // means the server could not be reached.
            if (result.startsWith("Error")){
                showSnackBar(getString(R.string.Unable_to_create_your_TPin));
                return;
            }
            if (result.equals("false")){
                showSnackBar(getString(R.string.Unable_to_create_your_TPin));
                return;
            }

            if (result.startsWith("COMMERROR")){
                showSnackBar(getString(R.string.Unable_to_communicate_with_server));
                return;
            }

            // Only "true", in any case, counts as success; any other value shows the failure
            // message.
            if (result.equalsIgnoreCase("true")){
                // The TPin is stored locally, then finish removes this screen from the back stack.
                appManager.setTPin(NewTpin);
                startActivity(new Intent(SignUpActivity.this,ChooseLanguageActivity.class));
                finish();
            }else {
                showSnackBar(getString(R.string.Unable_to_create_your_TPin));
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Short message with the primary color, used for input errors and TPin results.
     */
    private void showSnackBar(String message){
        snackbar = Snackbar
                .make(mainLayout, message, Snackbar.LENGTH_SHORT);

        // Changing message text color
        TextView textView= (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void startSmsUserConsent() {

        // The app signature hash is computed only while the stored value is "-1", and the first
        // signature is saved for later runs.
        if (appManager.getHashString().equals("-1")){
            List<String> appSignature = new AppSignatureHelper(SignUpActivity.this).getAppSignatures();
            String hashString = appSignature.get(0);
            appManager.setHashString(hashString);
            Log.d(TAG, "onCreate() returned: " + hashString);
        }
        smsReceiver = new MySMSBroadcastReceiver();
        smsReceiver.setOTPListener(SignUpActivity.this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The receiver is registered before the retriever starts, so a retrieved SMS has a
        // listener to reach.
        registerReceiver(smsReceiver, intentFilter);
        com.google.android.gms.tasks.Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        // Whether the retriever starts or fails is only logged; neither outcome changes the
        // screen.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e(TAG, "onSuccess: TASK SUCCESS");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: TASK FAILED");
            }
        });
    }

    @Override
    public void onOTPReceived(String otp2) {
        Log.i(TAG, "onOTPReceived");

        try {
            // The OTP is the first five characters after the colon in the message
            String[] split = otp2.split(":");
            // For example, "Your code: 12345 is valid" splits into " 12345 is valid", which gives
            // "12345". A message with no colon, or fewer than five characters after it, throws;
            // the error is swallowed and the field is left as it was.
            String otp1=split[1].trim().substring(0,5);
            otp.setText(otp1);
            // Locks the field so the received code cannot be edited.
            disableEditText(otp);
            newTpin.requestFocus();
        }catch (Exception e){

        }
        // Runs whether or not parsing succeeded, so step3 always appears.
        showReceivedOtp();

    }

    /**
     * Turning off focus and enabled state, hiding the cursor and removing the key listener
     * together stop any typing.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
    }

    @Override
    public void onOTPReceivedError(String error) {

    }

    @Override
    public void onOTPTimeOut() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsReceiver!=null)
            unregisterReceiver(smsReceiver);
    }
}
