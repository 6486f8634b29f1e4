/*
 * Drives the sign-in screens against the in-process server, using the ScreenTest helpers.
 * typeLogin and typeOtpAndTPin fill in and submit the forms. The server's state supplies the OTP
 * it issued and shows what the app changed there. Robolectric only records an activity start, so
 * each test reads the next started intent and launches that screen itself, step by step. signIn
 * stores a session beforehand, so a test can start at the splash screen's routing.
 */
package com.bramerel.payism;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.AddRetailerDetailsActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;

import org.junit.Test;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the sign-in flow: splash, sign-in with OTP and TPin, language, terms, routing. */
public class SignInTest extends ScreenTest {

    /**
     * Each call launches a fresh SignUpActivity, so every attempt in signInChecks starts from an
     * empty screen. Because click settles, the server's reply has already been handled by the time
     * this returns.
     */
    private SignUpActivity typeLogin(String userId, String password) {
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.signup_userID, userId);
        type(signUp, R.id.signup_password, password);
        click(signUp, R.id.button_login);
        return signUp;
    }

    /**
     * The OTP, the new TPin and its confirmation are submitted together. Passing a confirm value
     * that differs from tPin exercises the mismatch check.
     */
    private void typeOtpAndTPin(SignUpActivity signUp, String otp, String tPin, String confirm) {
        click(signUp, R.id.manualOtp);
        type(signUp, R.id.tPin_otp, otp);
        type(signUp, R.id.tPin_newTpin, tPin);
        type(signUp, R.id.tPin_confirmTpin, confirm);
        click(signUp, R.id.button_createTPin);
    }

    @Test
    public void distributorSignsInFromTheLauncherChoosesLanguageAcceptsTermsAndLandsHome() {
        // Resolving the LAUNCHER intent through the package manager starts the test from whichever
        // activity the manifest declares, using the first match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String splash = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        launch(SplashScreenActivity.class, launcher.setClassName(app, splash));
        assertEquals(SignUpActivity.class.getName(), nextStartedName());

        SignUpActivity signUp = typeLogin("DT10001", "Dist@123");
        State.Account account = server.state().accountById("DT10001");
        // The OTP is read from the server's record for the account's userKey, since no SMS arrives
        // in the test.
        typeOtpAndTPin(signUp, server.state().lastOtp(account.userKey), "4321", "4321");
        assertEquals("4321", new AppManager(app).getTPin());
        assertEquals(ChooseLanguageActivity.class.getName(), nextStartedName());

        // Only the class name of the started intent was checked, so the screen is launched with a
        // plain intent.
        ChooseLanguageActivity language = launch(ChooseLanguageActivity.class);
        click(language, R.id.ViewDetails);
        assertEquals(TermsAndConditionActivity.class.getName(), nextStartedName());

        TermsAndConditionActivity terms = launch(TermsAndConditionActivity.class);
        click(terms, R.id.agreeButton);
        // account is the server's live record, so this shows that the agree click reached the
        // server. Unlike the other tests, this one never called signIn, which would have set the
        // flag itself.
        assertTrue(account.termsAccepted);
        // The full intent is kept so that the home screen is launched with whatever extras the
        // terms screen gave it.
        Intent home = nextStarted();
        assertEquals(DistMainActivity.class.getName(), home.getComponent().getClassName());
        TextView hi = launch(DistMainActivity.class, home).findViewById(R.id.userName);
        assertEquals("Hi " + account.name + "!", hi.getText().toString());
    }

    @Test
    public void storedTPinGoesStraightToTheRolesHome() {
        // The stored TPin lets the splash screen skip sign-in and route by role. For this
        // distributor the splash also stores "1" as the kit flag.
        signIn("DT10001");
        launch(SplashScreenActivity.class);
        assertEquals(DistMainActivity.class.getName(), nextStartedName());
        assertEquals("1", new AppManager(app).getDrCanBuyKits());

        // This second signIn overwrites the stored session in the same app, so the splash screen
        // now routes by the super distributor's role.
        signIn("SD10001");
        launch(SplashScreenActivity.class);
        assertEquals(SuperDistMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void signInChecks() {
        // An empty user ID, then an empty password, then a wrong password. snackbar lets each
        // message time out, so the next one is not queued behind it.
        SignUpActivity signUp = typeLogin("", "x");
        assertEquals("Please enter User Name or User ID", snackbar(signUp));
        signUp = typeLogin("RT10001", "");
        assertEquals("Please enter User password", snackbar(signUp));
        signUp = typeLogin("RT10001", "wrong");
        assertEquals(signUp.getString(R.string.Username_or_password_is_incorrect), snackbar(signUp));

        signUp = typeLogin("RT10001", "Retail@123");
        // OTPs have five digits starting at 10000, so 00000 is never valid. The first try fails on
        // the TPin mismatch before any server call. The second matches and is rejected by the
        // server, so no TPin is stored and no screen starts.
        typeOtpAndTPin(signUp, "00000", "4321", "1234");
        assertEquals(signUp.getString(R.string.Confirm_TPin_not_matching), snackbar(signUp));
        typeOtpAndTPin(signUp, "00000", "4321", "4321");
        assertEquals(signUp.getString(R.string.Unable_to_create_your_TPin), snackbar(signUp));
        assertEquals("", new AppManager(app).getTPin());
        assertNull(nextStarted());
    }

    @Test
    public void oldVersionIsToldToUpdate() {
        signIn("RT10001");
        // The server is new for each test, so this override of the version check's reply applies
        // to this test only.
        server.handle("LoginCheckVersion", p -> "-1");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        assertEquals("Please update your app to latest version", snackbar(splash));
        assertNull(nextStarted());
    }

    @Test
    public void forgotPasswordResetsWithTheSmsOtp() {
        State.Account account = server.state().accountById("RT10001");
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_userID, "RT10001");
        click(forgot, R.id.button_sendOtp);
        type(forgot, R.id.forgot_otp, server.state().lastOtp(account.userKey));
        type(forgot, R.id.forgot_newPassword, "New@1234");
        type(forgot, R.id.forgot_confirmPassword, "New@1234");
        click(forgot, R.id.button_resetPassword);
        // Logging in with the new password returns the same account record, which proves the
        // server changed the password.
        assertTrue(forgot.isFinishing());
        assertEquals(account, server.state().login("RT10001", "New@1234"));
    }

    @Test
    public void chosenLanguageIsUsedByTheNextScreen() {
        signIn("DT10001");
        // The flag is cleared so that the check further down shows the language screen's continue
        // step sets it again.
        new AppManager(app).setDrCanBuyKits("");
        ChooseLanguageActivity choose = launch(ChooseLanguageActivity.class);
        ((Spinner) choose.findViewById(R.id.language)).setSelection(2);
        // Settling lets the selection listener run; the toast shows that position 2 is Hindi.
        settle();
        assertEquals("You have selected Hindi", toast());
        click(choose, R.id.ViewDetails);
        assertEquals(DistMainActivity.class.getName(), nextStartedName());
        assertEquals("1", new AppManager(app).getDrCanBuyKits());
        DistMainActivity home = launch(DistMainActivity.class);
        // The screen opened next must carry the chosen locale in its resources.
        assertEquals("hi", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void accountWithoutKycFillsTheFormThenLandsHome() {
        // This account's stored KYC state sends the splash screen to the KYC form. GPS is enabled
        // with a simulated position so the form can read a location. The location permissions are
        // granted in ScreenTest.
        State.Account account = signIn("RT10002");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        launch(SplashScreenActivity.class);
        assertEquals(AddRetailerDetailsActivity.class.getName(), nextStartedName());

        AddRetailerDetailsActivity kyc = launch(AddRetailerDetailsActivity.class);
        // Submitting the empty form must first ask for the Aadhaar number.
        click(kyc, R.id.confirm);
        assertEquals(kyc.getString(R.string.Please_enter_aadhar_number), snackbar(kyc));
        type(kyc, R.id.aadhaarCard, "123412341234");
        type(kyc, R.id.panCard, "ABCDE1234F");
        type(kyc, R.id.pin_code, "110001");
        click(kyc, R.id.confirm);
        // The server record now has KYC set, so the form's submit reached the server.
        assertTrue(account.kyc);
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void offlineStartShowsNoInternetAndReloadOpensHome() {
        signIn("SD10001");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash screen treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(SplashScreenActivity.class);
        assertEquals(NoInternetActivity.class.getName(), nextStartedName());
        click(launch(NoInternetActivity.class), R.id.button_noInternet);
        assertEquals(SuperDistMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void aboutAndSupportPagesLoadTheirUrls() {
        ApiUtils urls = new ApiUtils();
        // The goTo extra set to about picks which page the screen loads.
        AboutPayismActivity about = launch(AboutPayismActivity.class, new Intent().putExtra("goTo", "about"));
        assertEquals(urls.PAYISM_GLOBAL_URL, shadowOf((WebView) about.findViewById(R.id.payism_web_view)).getLastLoadedUrl());
        SupportPayismActivity support = launch(SupportPayismActivity.class);
        assertEquals(urls.PAYISM_SUPPORT_URL, shadowOf((WebView) support.findViewById(R.id.payism_web_view)).getLastLoadedUrl());
    }
}
