/*
 * Gathers app-wide helpers around one Context. Most methods read or write a single key in the
 * private preferences file whose name comes from ApiUtils, reopening that file on each call and
 * applying writes asynchronously. Two boolean flags instead go to the default preferences with
 * synchronous commits, so logout, which clears only the named file and deletes a local database,
 * leaves them in place. The remaining methods are stateless utilities for date text, connectivity,
 * keyboard control, input validation, locale switching, broadcasts to the role's main screen and
 * Glide image requests.
 */
package com.bramerel.payism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.CircleTransform;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.PlanType;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppManager {
    /**
     * These static fields are shared by every AppManager instance across the whole process, unlike
     * the per-instance preference helpers below.
     */
    public static String TempVariable = "", Products = "", SMS_Origin = "PAYISM", SMS_VK_RBLBNK = "VK-RBLBNK";
    public static Boolean RecieveSMS = false;
    public static ArrayList<PlanType> planTypesList;
    public String versionNo = "23";
    Context context;
    /**
     * Each preference method reassigns this before using it, so its value between calls carries no
     * meaning.
     */
    SharedPreferences sharedPreferences;
    String preferenceName;
    String TAG = "appManager";
    int firsttime;
    private ApiUtils apiUtils;

    /**
     * Needs a non-null Context; the preference file name is fixed here from ApiUtils, and every
     * later read and write uses it.
     */
    public AppManager(Context context) {
        this.context = context;
        this.apiUtils = new ApiUtils();
        preferenceName = apiUtils.prefrence_file_key;
    }

    public void setPreLang(String lang) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_pre_lang, lang);
        editor.apply();
    }

    /**
     * Returns an empty string until setPreLang has stored a value, which changeLanguage treats as
     * a mismatch with any non-empty current language.
     */
    public String getPreLang() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_pre_lang, "");
    }

    public void setUserID(String user_id) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_user_id, user_id);
        editor.apply();
    }


    /**
     * Returns an empty string when no user ID has been saved, including right after logout clears
     * the file.
     */
    public String getUserID() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_user_id, "");
    }

    public void setBankitUserID(String user_id) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_user_bankit_id, user_id);
        editor.apply();
    }

    public String getBankitUserID() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_user_bankit_id, "");
    }

    public void setUserPassword(String password) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_user_password, password);
        editor.apply();
    }

    public String getUserPssword() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_user_password, "");
    }

    public void setUserKey(String userKey) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_user_key, userKey);
        editor.apply();
    }

    public String getUserKey() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_user_key, "");
    }

    public void setUserRole(String userRole) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.preference_user_role, userRole);
        editor.apply();
    }

    /**
     * Logs the stored role on every call, so each broadcastMainActivity call also writes a log
     * line.
     */
    public String getUserRole() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        Log.e("AppManager ", " User Role " + sharedPreferences.getString(apiUtils.preference_user_role, ""));
        return sharedPreferences.getString(apiUtils.preference_user_role, "");
    }

    public void setName(String name) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_name, name);
        editor.apply();
    }

    /**
     * Unlike the other getters, this falls back to a fixed display name instead of an empty string
     * when nothing is stored.
     */
    public String getName() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_name, "Payism");
    }

    public void setTPin(String TPin) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_t_pin, TPin);
        editor.apply();
    }

    public String getTPin() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_t_pin, "");
    }

    public void setDrCanBuyKits(String response) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_distributor_buy_kit_response, response);
        editor.apply();
    }

    public String getDrCanBuyKits() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_distributor_buy_kit_response, "");
    }

    public void setImage(String image) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_user_image, image);
        editor.apply();
    }

    public String getImage() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_user_image, "");
    }

    public void setGCM(String gcm) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_gcm, gcm);
        editor.apply();
    }

    public String getGCM() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_gcm, "");
    }

    /**
     * Clears every key in the named preference file and deletes the app's local database; the KYC
     * and permission flags live in the default preferences and survive this call.
     */
    public void logout() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
        context.deleteDatabase("AcharyaShri_Payism");
    }

    /**
     * Written with commit, so the value is stored before the call returns.
     */
    public void setIsUpdatedKYC(boolean isUpdate) {
        Boolean flag = PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(apiUtils.pref_isUpdateKYC, isUpdate).commit();

    }

    /**
     * False until setIsUpdatedKYC(true) has been called on this device.
     */
    boolean getIsUpdatedKYC() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(apiUtils.pref_isUpdateKYC, false);
    }

    void setAppPermission(boolean isGivenPermission) {
        Boolean flag = PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(apiUtils.pref_appPermission, isGivenPermission).commit();

    }

    boolean getAppPermission() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(apiUtils.pref_appPermission, false);
    }

    /**
     * Parses the text as epoch milliseconds and formats it in the device time zone; text that is
     * not a whole number makes Long.valueOf throw NumberFormatException. For example, "86400000"
     * on a device set to UTC gives text beginning "02/01/1970 12:00".
     */
    public static String getDateTime(String milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.valueOf(milliSeconds));
        String date = DateFormat.format("dd/MM/yyyy h:mm A", calendar).toString();
        return date;
    }

    /**
     * Uses the same parsing and time zone as getDateTime but keeps only day, month and year, so
     * "86400000" on a UTC device gives "02/01/1970".
     */
    public static String getDate(String milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.valueOf(milliSeconds));
        String date = DateFormat.format("dd/MM/yyyy", calendar).toString();
        return date;
    }

    /**
     * Returns the current time as epoch milliseconds in text form, the input format that getDate
     * and getDateTime expect.
     */
    public static String getCurrentMilli() {
        String milliSeconds = String.valueOf(Calendar.getInstance().getTimeInMillis());
        return milliSeconds;
    }

    /**
     * True only when a ConnectivityManager exists and its active network is both present and
     * connected; a connecting or absent network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Uses the passed Context rather than the stored one; the EditText's window token identifies
     * which window's keyboard to hide.
     */
    public void hideKeyPad(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * This toggles rather than shows, so if the soft keyboard is already up, the call can hide it.
     */
    public void showKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Compares the stored preferred language with LocaleHelper's current one, ignoring case. On a
     * mismatch it relaunches the same activity class so its views inflate again, and finishes the
     * old instance so that only the relaunched one remains.
     */
    public void changeLanguage(Activity activity) {
        String language = LocaleHelper.getLanguage(activity.getApplicationContext());
        // Restart the activity when the stored language differs from the current one
        if (!getPreLang().equalsIgnoreCase(language)) {
            Intent intent = new Intent(activity, activity.getClass());
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * Accepts exactly ten digits whose first digit is 6, 7, 8 or 9: "9876543210" passes, while
     * "5876543210", "987654321" and "+919876543210" fail. A null argument makes the matcher throw.
     */
    public boolean MobileValidate(String MobileNo) {
        String MOBILE_PATTERN = "^[6789]\\d{9}$";
        Pattern pattern = Pattern.compile(MOBILE_PATTERN);
        Matcher matcher = pattern.matcher(MobileNo);
        return matcher.matches();
    }

    /**
     * With no focused view, this falls back to a new, unattached View whose window token is null;
     * the hide call runs only while the input method reports that it is accepting text.
     */
    public void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null && imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends a refresh request to the main screen for the stored role, matched after lower-casing,
     * so "Retailer" and "retailer" both pick RetailerMainActivity's action. A role matching none
     * of the three cases leaves an Intent with no action, which is still sent with the same flag.
     * Any exception is printed and swallowed.
     */
    public void broadcastMainActivity(Activity activity) {
        try {
            Intent intent = new Intent();
            switch (getUserRole().toLowerCase()) {
                case "retailer":
                    intent = new Intent(RetailerMainActivity.BroadCastAction);
                    break;
                case "distributor":
                    intent = new Intent(DistMainActivity.BroadCastAction);
                    break;
                case "superdistributor":
                    intent = new Intent(SuperDistMainActivity.BroadCastAction);
                    break;
            }
            intent.putExtra("flag", "refreshBalanceAndCharts");
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null gives false; otherwise the whole text must match the platform's email pattern.
     */
    public boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Returns an unstarted Glide request, so the caller still has to give it a target before
     * anything loads. The placeholder shows until the image arrives, and both the source and the
     * transformed result are cached on disk.
     */
    public DrawableRequestBuilder<String> loadImage(String url) {

        return Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.ic_action_payism)
                .crossFade();
    }

    /**
     * Same request as loadImage with a CircleTransform added, for circular display.
     */
    public DrawableRequestBuilder<String> loadCircleImage(String url) {

        return Glide.with(context)
                .load(url)
                .transform(new BitmapTransformation[]{new CircleTransform(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.ic_action_payism)
                .crossFade();
    }

    /**
     * Builds an HTML font fragment by plain concatenation, with no escaping: text "Paid" and color
     * "#00AA00" give <font color=#00AA00>Paid</font>.
     */
    public String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Same check as isValidEmail, but it recompiles the platform pattern on each call, and a null
     * argument throws instead of returning false.
     */
    public boolean EmailValidate(String email) {
        String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.pattern();
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * LocaleHelper returns a Context set to the language; its configuration is then pushed back
     * into its own Resources through updateConfiguration.
     */
    public void setLocale(Activity activity, String lang) {
        Context localeContext = LocaleHelper.setLocale(activity, lang);
        Resources resources = localeContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Autofill starts at API 26, so below that level this does nothing. The flag excludes the
     * decor view and every view under it from autofill.
     */
    public void disableAutoFill(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            activity.getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }


    public void setHashString(String hash) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(apiUtils.prefrence_hash_string, hash);
        editor.apply();
    }

    /**
     * Returns "-1" when no hash has been stored, which differs from the empty default the other
     * string getters use.
     */
    public String getHashString() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(apiUtils.prefrence_hash_string, "-1");
    }

    public void setAcceptTerms(Boolean isAccept) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(apiUtils.prefrence_i_sccept, isAccept);
        editor.apply();
    }

    /**
     * False until setAcceptTerms(true) is called, and false again after logout clears the file.
     */
    public Boolean getAcceptTerms() {
        sharedPreferences = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean(apiUtils.prefrence_i_sccept, false);
    }

}
