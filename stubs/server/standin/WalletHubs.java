/*
 * Stand-in for the Payism server (which cannot be had), part of it: the beneficiary-list calls of
 * the Ultima and Prime (PW) money-transfer hubs (UltimaMoneyTransferActivity,
 * PwWalletMoneyTransferActivity), answered from the beneficiaries kept in WalletBeneficiaries below.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class WalletHubs {

    /**
     * The Ultima and Prime beneficiaries of one server State, by provider and sender mobile. The
     * handlers of the add-beneficiary calls store here (WalletBeneficiaries.of(server.state()).add(...))
     * and mark a beneficiary verified once its OTP is confirmed (verify(...)); the list calls read here:
     * ULTIMA - UltimaAddNewBeneficiary (code = the id before "_SEP_1"), verified by UltimaValidateBenef,
     * removed by UltimaDeleteBeneficiary;
     * PRIME - PWAddBeneficiary, verified by PWBeneficiaryVerifyOTP.
     * Only verified Prime beneficiaries are listed; Ultima lists all, marking the unverified ones.
     */
    public static final class WalletBeneficiaries {
        public static final String ULTIMA = "ULTIMA";
        public static final String PRIME = "PRIME";

        public static final class Beneficiary {
            /** Given by add(): the BeneficiaryCode the app sends back with a transfer. */
            public String code;
            public String name;
            public String account;
            public String ifsc;
            public String bankName;
            /** Current or Savings (Prime). */
            public String accountType;
            public boolean verified;
        }

        private static final Map<State, WalletBeneficiaries> BY_STATE = new WeakHashMap<>();

        private final Map<String, List<Beneficiary>> byProviderAndSender = new HashMap<>();
        private int lastCode = 2000;

        /** The beneficiaries kept for this server state. */
        public static WalletBeneficiaries of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new WalletBeneficiaries());
            }
        }

        /** Stores an unverified beneficiary of this sender with this provider and returns it with its new code. */
        public synchronized Beneficiary add(String provider, String senderMobile, String name, String account,
                                            String ifsc, String bankName, String accountType) {
            Beneficiary b = new Beneficiary();
            b.code = String.valueOf(++lastCode);
            b.name = name;
            b.account = account;
            b.ifsc = ifsc;
            b.bankName = bankName;
            b.accountType = accountType;
            byProviderAndSender.computeIfAbsent(provider + "|" + senderMobile, k -> new ArrayList<>()).add(b);
            return b;
        }

        /** Marks the beneficiary with this code verified; false if this sender has none such. */
        public synchronized boolean verify(String provider, String senderMobile, String code) {
            for (Beneficiary b : byProviderAndSender.getOrDefault(provider + "|" + senderMobile, new ArrayList<>())) {
                if (b.code.equals(code)) {
                    b.verified = true;
                    return true;
                }
            }
            return false;
        }

        /** Removes the beneficiary with this code; false if this sender has none such. */
        public synchronized boolean remove(String provider, String senderMobile, String code) {
            List<Beneficiary> found = byProviderAndSender.get(provider + "|" + senderMobile);
            return found != null && found.removeIf(b -> b.code.equals(code));
        }

        /** The beneficiaries of this sender with this provider, oldest first. */
        public synchronized List<Beneficiary> list(String provider, String senderMobile) {
            List<Beneficiary> found = byProviderAndSender.get(provider + "|" + senderMobile);
            return found == null ? new ArrayList<>() : new ArrayList<>(found);
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        WalletBeneficiaries beneficiaries = WalletBeneficiaries.of(state);

        // "100" + [{BeneficiaryCode, BenefName, BankName, AccountNumber, IfscCode, IsVerified "True"/"False"}].
        server.handle("UltimaGetBeneficiaryList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            if (sender == null || sender.isEmpty()) {
                return "Invalid Input";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (WalletBeneficiaries.Beneficiary b : beneficiaries.list(WalletBeneficiaries.ULTIMA, sender)) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("BeneficiaryCode", text(b.code));
                r.put("BenefName", text(b.name));
                r.put("BankName", text(b.bankName));
                r.put("AccountNumber", text(b.account));
                r.put("IfscCode", text(b.ifsc));
                r.put("IsVerified", b.verified ? "True" : "False");
                rows.add(r);
            }
            return "100" + new Gson().toJson(rows);
        });

        // "100" + [{BeneficiaryCode, BeneficiaryName, BeneficiaryType, AccountNumber, AccountType, IFSC}].
        server.handle("PWGetBeneficiaryList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            if (sender == null || sender.isEmpty()) {
                return "Invalid Input";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (WalletBeneficiaries.Beneficiary b : beneficiaries.list(WalletBeneficiaries.PRIME, sender)) {
                if (!b.verified) {
                    continue;
                }
                Map<String, String> r = new LinkedHashMap<>();
                r.put("BeneficiaryCode", text(b.code));
                r.put("BeneficiaryName", text(b.name));
                r.put("BeneficiaryType", "Bank Account");
                r.put("AccountNumber", text(b.account));
                r.put("AccountType", text(b.accountType));
                r.put("IFSC", text(b.ifsc));
                rows.add(r);
            }
            return "100" + new Gson().toJson(rows);
        });
    }

    /** Gson leaves out null values, and the app reads every key with getString. */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
