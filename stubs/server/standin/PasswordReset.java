/*
 * Stand-in for the Payism server (which cannot be had): the forgot-password calls of
 * ForgotPasswordActivity. The OTP goes out as a printed SMS (see State.sms) that contains the
 * words "forgot password", which is how SmsReceiver routes it to that screen.
 */
package standin;

class PasswordReset {

    static void register(StandInServer server) {
        State state = server.state();

        // "1" and the OTP goes out by SMS; "-1" for an unknown user ID.
        server.handle("ForgotPasswordGenerateOTP", p -> {
            State.Account a = state.accountById(p.get("UserID"));
            if (a == null) {
                return "-1";
            }
            // SmsReceiver takes the first standalone 5-digit number of the message.
            String otp = state.newOtp(a);
            state.sms(a.mobile, "<#> Your Payism forgot password OTP is:" + otp + ". Do not share it with anyone.");
            return "1";
        });

        // "1" and the new password set; "0" for a wrong OTP; "-1" for an unknown user ID.
        server.handle("ForgotPasswordReset", p -> {
            State.Account a = state.accountById(p.get("UserID"));
            if (a == null) {
                return "-1";
            }
            // checkOtp uses the OTP up; it also sets the TPin, so it is handed the current one.
            synchronized (state) {
                if (!state.checkOtp(a.userKey, p.get("OTP"), a.tpin)) {
                    return "0";
                }
                a.password = p.get("NewPassword");
            }
            return "1";
        });
    }
}
