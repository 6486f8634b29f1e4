/*
 * Stand-in for the Payism server (which cannot be had), part of it: the beneficiary-list calls of
 * the BankIt money-transfer hubs (BankItMoneyTransferActivity, BankItEkoDMRActivity), answered from
 * the beneficiaries kept in Beneficiaries below.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BankItHubs {

    /**
     * The DMR beneficiaries of one server State, by provider and sender mobile. The handlers of the
     * add-beneficiary calls store here (Beneficiaries.of(server.state()).add(...)) and the list
     * calls read here:
     * BANKIT - BankIt pipe: BankItAddNewBeneficiary (both tabs of BankItAddbenefActivity);
     * BANKIT_NEW - new DMR BankIt: BankItAddNewBeneficiaryNEW;
     * EKO - Eko, which is also the Maxima pipe: AddRecepient, EkoAddRecepientWithVerification,
     * EkoAddOtherDMRBeneficiary.
     */
    public static final class Beneficiaries {
        public static final String BANKIT = "BANKIT";
        public static final String BANKIT_NEW = "BANKIT_NEW";
        public static final String EKO = "EKO";

        public static final class Beneficiary {
            /** Given by add(): the BenefCode / recipient id the app sends back with a transfer. */
            public String code;
            public String name;
            public String mobile;
            public String account;
            public String ifsc;
            public String bankName;
            public String bankCode;
        }

        private static final Map<State, Beneficiaries> BY_STATE = new WeakHashMap<>();

        private final Map<String, List<Beneficiary>> byProviderAndSender = new HashMap<>();
        private int lastCode = 1000;

        /** The beneficiaries kept for this server state. */
        public static Beneficiaries of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Beneficiaries());
            }
        }

        /** Stores a beneficiary of this sender with this provider and returns it with its new code. */
        public synchronized Beneficiary add(String provider, String senderMobile, String name, String mobile,
                                            String account, String ifsc, String bankName, String bankCode) {
            Beneficiary b = new Beneficiary();
            b.code = String.valueOf(++lastCode);
            b.name = name;
            b.mobile = mobile;
            b.account = account;
            b.ifsc = ifsc;
            b.bankName = bankName;
            b.bankCode = bankCode;
            byProviderAndSender.computeIfAbsent(provider + "|" + senderMobile, k -> new ArrayList<>()).add(b);
            return b;
        }

        /** The beneficiaries of this sender with this provider, oldest first. */
        public synchronized List<Beneficiary> list(String provider, String senderMobile) {
            List<Beneficiary> found = byProviderAndSender.get(provider + "|" + senderMobile);
            return found == null ? new ArrayList<>() : new ArrayList<>(found);
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Beneficiaries beneficiaries = Beneficiaries.of(state);

        // "100" + [{BenefCode, BenefName, BankName, AccountNumber, IFSC, BenefMobile}] (BankItMoneyTransferActivity).
        server.handle("BankItGetBeneficiaryList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            if (sender == null || sender.isEmpty()) {
                return "Invalid Input";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.BANKIT, sender)) {
                rows.add(row(b));
            }
            return "100" + new Gson().toJson(rows);
        });

        // The same rows for the new DMR BankIt and the Eko beneficiaries, each with
        // TransferRequestFrom "BANKIT" or "EKO" (BankItEkoDMRActivity).
        server.handle("NewDMRBankItGetBeneficiaryList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            if (sender == null || sender.isEmpty()) {
                return "Invalid Input";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.BANKIT_NEW, sender)) {
                Map<String, String> r = row(b);
                r.put("TransferRequestFrom", "BANKIT");
                rows.add(r);
            }
            for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.EKO, sender)) {
                Map<String, String> r = row(b);
                r.put("TransferRequestFrom", "EKO");
                rows.add(r);
            }
            return "100" + new Gson().toJson(rows);
        });
    }

    private static Map<String, String> row(Beneficiaries.Beneficiary b) {
        Map<String, String> r = new LinkedHashMap<>();
        // Gson leaves out null values, and the app reads every key with getString.
        r.put("BenefCode", text(b.code));
        r.put("BenefName", text(b.name));
        r.put("BankName", text(b.bankName));
        r.put("AccountNumber", text(b.account));
        r.put("IFSC", text(b.ifsc));
        r.put("BenefMobile", text(b.mobile));
        return r;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
