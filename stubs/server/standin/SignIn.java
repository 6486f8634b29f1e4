/*
 * Stand-in for the Payism server (which cannot be had): the sign-in, start-up and home-screen
 * calls, with replies computed from the in-memory State in the formats SplashScreenActivity,
 * SignUpActivity, ChooseLanguageActivity, TermsAndConditionActivity and the main screens parse.
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SignIn {

    /** The app's AppManager.versionNo: older versions are told to update. */
    private static final int CURRENT_VERSION = 23;

    static void register(StandInServer server) {
        State state = server.state();

        // "1" KYC done, "2" KYC pending, "-1" old app version, "0" wrong user ID or password.
        server.handle("LoginCheckVersion", p -> {
            if (!isCurrentVersion(p.get("VersionNo"))) {
                return "-1";
            }
            State.Account a = state.login(p.get("UserID"), p.get("Password"));
            if (a == null) {
                return "0";
            }
            return a.kyc ? "1" : "2";
        });

        // UserKey_SEP_role_SEP_KYC_SEP_BankitUserID, and the OTP goes out by SMS; "-1" on a wrong password.
        server.handle("LoginWithAppHashString", p -> {
            State.Account a = state.login(p.get("UserID"), p.get("Password"));
            if (a == null) {
                return "-1";
            }
            // SignUpActivity takes the first 5 characters after the first ":" (SMS Retriever format, app hash last).
            String otp = state.newOtp(a);
            state.sms(a.mobile, "<#> Your Payism OTP is:" + otp + ". Do not share it with anyone. "
                    + p.getOrDefault("HashString", ""));
            return a.userKey + "_SEP_" + a.role + "_SEP_" + (a.kyc ? "1" : "0") + "_SEP_" + a.bankitUserId;
        });

        server.handle("CheckOTP", p ->
                state.checkOtp(p.get("UserKey"), p.get("OTP"), p.get("NewTPin")) ? "true" : "false");

        server.handle("GetAllProducts", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            return new Gson().toJson(state.products());
        });

        server.handle("CheckPrivacyPolicy", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            return a.termsAccepted ? "1" : "0";
        });

        server.handle("AcceptPrivacyPolicy", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            state.acceptTerms(a);
            return "1";
        });

        server.handle("DistributorBuyKitCheck", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            return a.canBuyKits ? "1" : "0";
        });

        // Takes no TPin: the plain balance, "-1" for an unknown UserKey.
        server.handle("GetBalance", p -> {
            State.Account a = state.account(p.get("UserKey"));
            return a == null ? "-1" : state.balance(a);
        });

        // <Name>_SEPERATOR_<accuracy>_SEPERATOR_<product>_SEP_<amount>_BIG_..., over the transactions
        // of the account and the accounts below it: accuracy is the percentage that succeeded, the
        // breakup the successful amount per product.
        server.handle("GetDashboard", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<State.Transaction> transactions = state.transactionsUnder(a);
            int succeeded = 0;
            Map<String, BigDecimal> byProduct = new LinkedHashMap<>();
            for (State.Transaction t : transactions) {
                if ("Success".equalsIgnoreCase(t.status)) {
                    succeeded++;
                    byProduct.merge(t.prodName, t.amount, BigDecimal::add);
                }
            }
            String accuracy = transactions.isEmpty() ? "0"
                    : String.format(Locale.ROOT, "%.2f", succeeded * 100.0 / transactions.size());
            StringBuilder breakup = new StringBuilder();
            for (Map.Entry<String, BigDecimal> e : byProduct.entrySet()) {
                breakup.append(e.getKey()).append("_SEP_").append(State.money(e.getValue())).append("_BIG_");
            }
            if (breakup.length() == 0) {
                breakup.append("None_SEP_0_BIG_");
            }
            return a.name + "_SEPERATOR_" + accuracy + "_SEPERATOR_" + breakup;
        });

        // The KYC form: Aadhaar or PAN is required, an Aadhaar number has 12 digits; marks the KYC updated.
        server.handle("AddRetailerDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String aadhaar = p.getOrDefault("AadharNumber", "");
            if (aadhaar.isEmpty() && p.getOrDefault("PanNumber", "").isEmpty() || !aadhaar.isEmpty() && !aadhaar.matches("\\d{12}")) {
                return "Invalid Input";
            }
            a.kyc = true;
            return "100KYC details updated successfully.";
        });
    }

    private static boolean isCurrentVersion(String versionNo) {
        try {
            return Integer.parseInt(versionNo.trim()) >= CURRENT_VERSION;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
