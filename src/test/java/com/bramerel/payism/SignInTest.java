package com.bramerel.payism;

import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;

import org.junit.Test;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and the sign-in flow: splash, sign-in with OTP and TPin, language, terms, routing. */
public class SignInTest extends ScreenTest {

    private SignUpActivity typeLogin(String userId, String password) {
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.signup_userID, userId);
        type(signUp, R.id.signup_password, password);
        click(signUp, R.id.button_login);
        return signUp;
    }

    private void typeOtpAndTPin(SignUpActivity signUp, String otp, String tPin, String confirm) {
        click(signUp, R.id.manualOtp);
        type(signUp, R.id.tPin_otp, otp);
        type(signUp, R.id.tPin_newTpin, tPin);
        type(signUp, R.id.tPin_confirmTpin, confirm);
        click(signUp, R.id.button_createTPin);
    }

    @Test
    public void retailerSignsInChoosesLanguageAcceptsTermsAndLandsHome() {
        launch(SplashScreenActivity.class);
        assertEquals(SignUpActivity.class.getName(), nextStartedName());

        SignUpActivity signUp = typeLogin("RT10001", "Retail@123");
        State.Account account = server.state().accountById("RT10001");
        typeOtpAndTPin(signUp, server.state().lastOtp(account.userKey), "4321", "4321");
        assertEquals("4321", new AppManager(app).getTPin());
        assertEquals(ChooseLanguageActivity.class.getName(), nextStartedName());

        ChooseLanguageActivity language = launch(ChooseLanguageActivity.class);
        click(language, R.id.ViewDetails);
        assertEquals(TermsAndConditionActivity.class.getName(), nextStartedName());

        TermsAndConditionActivity terms = launch(TermsAndConditionActivity.class);
        click(terms, R.id.agreeButton);
        assertTrue(account.termsAccepted);
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void storedTPinGoesStraightToTheRolesHome() {
        signIn("DT10001");
        launch(SplashScreenActivity.class);
        assertEquals(DistMainActivity.class.getName(), nextStartedName());
        assertEquals("1", new AppManager(app).getDrCanBuyKits());

        signIn("SD10001");
        launch(SplashScreenActivity.class);
        assertEquals(SuperDistMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void signInChecks() {
        SignUpActivity signUp = typeLogin("", "x");
        assertEquals("Please enter User Name or User ID", snackbar(signUp));
        signUp = typeLogin("RT10001", "");
        assertEquals("Please enter User password", snackbar(signUp));
        signUp = typeLogin("RT10001", "wrong");
        assertEquals(signUp.getString(R.string.Username_or_password_is_incorrect), snackbar(signUp));

        signUp = typeLogin("RT10001", "Retail@123");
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
        server.handle("LoginCheckVersion", p -> "-1");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        assertEquals("Please update your app to latest version", snackbar(splash));
        assertNull(nextStarted());
    }
}
