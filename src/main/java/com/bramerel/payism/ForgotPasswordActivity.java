/*
 * Runs a two-call password reset on AsyncTasks. The send button checks the user ID and the
 * network, then generateOtp saves the trimmed ID in UserID and requests an OTP; only the reply "1"
 * swaps step1 for step2. otpReceiver fills the OTP field from broadcasts on BroadCastAction; it is
 * registered in onCreate together with the static AppManager.RecieveSMS flag, and onDestroy undoes
 * both. The reset button checks the OTP and both password fields, then resetPassword sends UserID,
 * the OTP and the new password, and "1" finishes the screen.
 */
package com.bramerel.payism;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.app.LocaleHelper;
import com.google.android.material.snackbar.Snackbar;

/**
 * Opened from the sign-in screen. Step 1 asks the user ID and has an OTP sent to the registered
 * mobile; step 2 takes the OTP (filled in by SmsReceiver when the SMS arrives) and the new
 * password, and closes back to the sign-in screen once the password is changed.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    private String TAG = "ForgotPasswordActivity ";
    /**
     * Action SmsReceiver sends the OTP of a "forgot password" SMS on, in the extra "otp".
     */
    public static String BroadCastAction = "com.bramerel.payism.ForgotPasswordActivity";
    private EditText userId, otp, newPassword, confirmPassword;
    private LinearLayout step1, step2;
    private ScrollView mainLayout;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    /**
     * Written by generateOtp on the UI thread before its request and read by resetPassword, so the
     * reset names the ID of the latest OTP request even if the field was edited since; it stays
     * empty until an OTP request has started.
     */
    private String UserID = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleHelper with "en" before the activity attaches it,
        // so resource lookups on this screen go through the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        mainLayout = findViewById(R.id.activity_forgot_password);
        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        userId = findViewById(R.id.forgot_userID);
        otp = findViewById(R.id.forgot_otp);
        newPassword = findViewById(R.id.forgot_newPassword);
        confirmPassword = findViewById(R.id.forgot_confirmPassword);
        Button sendOtp = findViewById(R.id.button_sendOtp);
        Button resetPassword = findViewById(R.id.button_resetPassword);
        // Built with this activity, which is a LifecycleOwner, so LoadingDialog also dismisses
        // itself if the activity is destroyed while a request runs.
        loadingDialog = new LoadingDialog(ForgotPasswordActivity.this, R.style.ThemeDialogCustom);

        sendOtp.setOnClickListener(v -> {
            // Trimmed before the length check, so a user ID made only of spaces counts as empty.
            if (userId.getText().toString().trim().length() < 1) {
                showSnackBar("Please enter User ID");
                return;
            }
            if (!appManager.isNetworkAvailable()) {
                showSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            appManager.hideSoftKeyBoard(this);
            // A new task object per click, since an AsyncTask instance can be executed only once.
            new generateOtp().execute();
        });

        resetPassword.setOnClickListener(v -> {
            // Unlike the user ID, the OTP and passwords are not trimmed: a single space passes
            // these checks and is sent as typed.
            if (otp.getText().toString().length() < 1) {
                showSnackBar(getString(R.string.enter_otp));
                return;
            }
            if (newPassword.getText().toString().length() < 1) {
                showSnackBar("Please enter new password");
                return;
            }
            // Exact, case-sensitive comparison, so "Secret1" against "secret1", or a trailing
            // space, fails.
            if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                showSnackBar("Confirm password is not matching");
                return;
            }
            if (!appManager.isNetworkAvailable()) {
                showSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            appManager.hideSoftKeyBoard(this);
            new resetPassword().execute();
        });

        // SmsReceiver only handles messages while this flag is set.
        AppManager.RecieveSMS = true;
        // Not exported, so other apps cannot send to it; it must be unregistered, which onDestroy
        // does.
        ContextCompat.registerReceiver(this, otpReceiver, new IntentFilter(BroadCastAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "OTP received");
            // A broadcast without the "otp" extra gives null, which leaves the field empty; focus
            // then moves on so the new password can be typed next.
            otp.setText(intent.getStringExtra("otp"));
            newPassword.requestFocus();
        }
    };

    private class generateOtp extends AsyncTask<String, Integer, String> {

        /**
         * Starts as "Error" and is overwritten in doInBackground; onPostExecute reads this field,
         * not its parameter, which is always null here.
         */
        String result = "Error";

        @Override
        protected void onPreExecute() {
            // Read in onPreExecute because it runs on the UI thread, where views may be touched;
            // doInBackground runs on a worker thread.
            UserID = userId.getText().toString().trim();
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                result = new WebServices(getApplicationContext()).ForgotPasswordGenerateOTP(UserID);
            } catch (Exception e) {
                result = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingDialog.dismiss();
            Log.i(TAG, "Result from ForgotPasswordGenerateOTP : " + result);
            // Checked in order: a reply such as "Error: HTTP 500" hits the first branch; only the
            // exact strings "-1" and "1" get their own messages, and any other text is shown raw.
            if (result.startsWith("Error")) {
                showSnackBar(getString(R.string.Unable_to_generate_OTP));
            } else if (result.startsWith("COMMERROR")) {
                showSnackBar(getString(R.string.Unable_to_communicate_with_server));
            } else if (result.equals("-1")) {
                showSnackBar("User ID not found");
            } else if (result.equals("1")) {
                // Step 2 appears only on "1", so the reset button cannot be reached before an OTP
                // request has succeeded.
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
                otp.requestFocus();
                showSnackBar(getString(R.string.hint_otpsuccess));
            } else {
                showSnackBar(result);
            }
            super.onPostExecute(s);
        }
    }

    private class resetPassword extends AsyncTask<String, Integer, String> {

        String OTP, NewPassword, result = "Error";

        @Override
        protected void onPreExecute() {
            OTP = otp.getText().toString();
            NewPassword = newPassword.getText().toString();
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                result = new WebServices(getApplicationContext()).ForgotPasswordReset(UserID, OTP, NewPassword);
            } catch (Exception e) {
                result = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingDialog.dismiss();
            Log.i(TAG, "Result from ForgotPasswordReset : " + result);
            if (result.startsWith("Error")) {
                showSnackBar(getString(R.string.Unable_to_complete_your_transactions));
            } else if (result.startsWith("COMMERROR")) {
                showSnackBar(getString(R.string.Unable_to_communicate_with_server));
            } else if (result.equals("0")) {
                showSnackBar(getString(R.string.hint_invalidotp));
            } else if (result.equals("1")) {
                // The message outlives this screen, so a toast instead of a snackbar.
                Toast.makeText(getApplicationContext(), "Password changed, please sign in with the new password", Toast.LENGTH_LONG).show();
                // Finishing leads to onDestroy, which clears the SMS flag and unregisters the
                // receiver.
                finish();
            } else {
                showSnackBar(result);
            }
            super.onPostExecute(s);
        }
    }

    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static flag stops SmsReceiver from handling messages once this screen is
        // gone; the unregister pairs with the registration in onCreate.
        AppManager.RecieveSMS = false;
        unregisterReceiver(otpReceiver);
    }
}
