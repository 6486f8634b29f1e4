/*
 * Stand-in for the Payism server (which cannot be had), part of it: the Prime (PW wallet)
 * money-transfer calls: wallet registration with OTP (PWCheckWalletExistActivity), beneficiaries
 * with OTP (PwAddBeneficiaryActivity, kept in WalletHubs.WalletBeneficiaries under PRIME), quote and
 * transfer (PwTransferMoneyActivity), also on the "REINITIATE" channel of the pipe's re-initiate
 * button, which sends again without a new service charge. Wallets are kept in Wallets below.
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import standin.WalletHubs.WalletBeneficiaries;

class PrimeTransfer {

    /**
     * The Prime wallets of one server State, by remitter mobile, opened once the registration OTP
     * is confirmed (PWVerifyOTP). The pipe's PWCheckWalletExist answers "Y" for these, else "N".
     */
    public static final class Wallets {
        private static final Map<State, Wallets> BY_STATE = new WeakHashMap<>();

        /** Mobile to name. */
        private final Map<String, String> wallets = new HashMap<>();

        public static Wallets of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Wallets());
            }
        }

        public synchronized boolean exists(String mobile) {
            return wallets.containsKey(mobile);
        }
    }

    /** An OTP request: a wallet to open (name) or a beneficiary to verify (code); used up once its OTP is null. */
    private static class Request {
        String mobile, name, code, otp;
    }

    private static final String IFSC = "[A-Z]{4}0[A-Z0-9]{6}";

    static void register(StandInServer server) {
        State state = server.state();
        Wallets wallets = Wallets.of(state);
        WalletBeneficiaries beneficiaries = WalletBeneficiaries.of(state);
        Map<String, Request> requests = Collections.synchronizedMap(new HashMap<>());

        // "100<requestNo>" once the OTP is sent to the remitter.
        server.handle("PWRegisterRemitterOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Request r = new Request();
            r.mobile = p.get("SenderMobile");
            r.name = p.getOrDefault("Name", "").trim();
            if (!MaxTransfer.isMobile(r.mobile) || r.name.length() < 3) {
                return "Invalid Input";
            }
            if (wallets.exists(r.mobile)) {
                return "A Prime wallet already exists for " + r.mobile;
            }
            return "100" + send(state, a, requests, r, " is your OTP to open a Prime wallet.");
        });

        server.handle("PWVerifyOTP", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Request r = request(requests, p, false);
            if (r == null) {
                return "Invalid Input";
            }
            if (!r.otp.equals(p.get("OTP"))) {
                return "Invalid OTP";
            }
            r.otp = null;
            synchronized (wallets) {
                wallets.wallets.put(r.mobile, r.name);
            }
            return "1";
        });

        server.handle("PWResendOTP", p -> resend(state, requests, p, false));

        // "100<requestNo>" once the OTP to verify the new beneficiary is sent to the remitter.
        server.handle("PWAddBeneficiary", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            String name = p.getOrDefault("Name", "").trim();
            String account = p.getOrDefault("AccountNumber", "").trim();
            String type = p.getOrDefault("AccountType", "");
            String ifsc = p.getOrDefault("IFSC", "").trim().toUpperCase();
            if (!wallets.exists(sender)) {
                return "No Prime wallet for " + sender;
            }
            if (name.length() < 3 || !account.matches("[0-9]{6,18}") || !(type.equals("Current") || type.equals("Savings"))) {
                return "Invalid Input";
            }
            if (!ifsc.matches(IFSC)) {
                return "Invalid IFSC code";
            }
            for (WalletBeneficiaries.Beneficiary b : beneficiaries.list(WalletBeneficiaries.PRIME, sender)) {
                if (b.verified && account.equals(b.account) && ifsc.equals(b.ifsc)) {
                    return "Beneficiary already exists";
                }
            }
            Request r = new Request();
            r.mobile = sender;
            r.code = beneficiaries.add(WalletBeneficiaries.PRIME, sender, name, account, ifsc, null, type).code;
            return "100" + send(state, a, requests, r, " is your OTP to add " + name + " as a Prime beneficiary.");
        });

        server.handle("PWBeneficiaryVerifyOTP", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Request r = request(requests, p, true);
            if (r == null) {
                return "Invalid Input";
            }
            if (!r.otp.equals(p.get("OTP"))) {
                return "Invalid OTP";
            }
            r.otp = null;
            beneficiaries.verify(WalletBeneficiaries.PRIME, r.mobile, r.code);
            return "1";
        });

        server.handle("PWBeneficiaryResendOTP", p -> resend(state, requests, p, true));

        // "100" + [{BenefName, AccountNumber, Amount, ServiceCharge, Deduction, Channel, ChannelMessage}];
        // "N" for no service charge (re-initiate).
        server.handle("PWShowConfirmation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            WalletBeneficiaries.Beneficiary b = find(beneficiaries, p);
            BigDecimal amount = MaxTransfer.amount(p.get("Amount"));
            String channel = channel(p.get("Channel"));
            if (b == null) {
                return "Beneficiary not found";
            }
            if (amount == null || channel == null) {
                return "Invalid Input";
            }
            BigDecimal charge = charge(amount, channel);
            synchronized (state) {
                if (a.balance.compareTo(amount.add(charge)) < 0) {
                    return "Insufficient balance";
                }
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put("BenefName", b.name);
            r.put("AccountNumber", b.account);
            r.put("Amount", State.money(amount));
            r.put("ServiceCharge", charge.signum() == 0 ? "N" : State.money(charge));
            r.put("Deduction", State.money(amount.add(charge)));
            r.put("Channel", channel);
            r.put("ChannelMessage", channel.equals("REINITIATE") ? "Sent again by IMPS, no new charge"
                    : channel.equals("NEFT") ? "Credited in the next NEFT batch" : "Credited at once");
            return "100" + new Gson().toJson(Collections.singletonList(r));
        });

        // "100Transaction Successful..." once the amount and charge are debited.
        server.handle("PWTransferMoney", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            WalletBeneficiaries.Beneficiary b = find(beneficiaries, p);
            BigDecimal amount = MaxTransfer.amount(p.get("Amount"));
            String channel = channel(p.get("Channel"));
            if (b == null || amount == null || channel == null) {
                return "Invalid Input";
            }
            BigDecimal deduction = amount.add(charge(amount, channel));
            State.Transaction t = new State.Transaction();
            synchronized (state) {
                if (a.balance.compareTo(deduction) < 0) {
                    return "Insufficient balance";
                }
                t.userId = a.userId;
                t.type = "MoneyTransfer";
                t.number = p.get("RemitterMobile");
                t.prodKey = "PRIME";
                t.prodName = channel;
                t.amount = amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(deduction);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
            }
            return "100Transaction Successful. Txn ID " + t.id + ", Rs " + State.money(amount) + " to A/c " + b.account;
        });
    }

    /** Keeps the request under a new number, sends it its OTP and returns the number. */
    private static String send(State state, State.Account a, Map<String, Request> requests, Request r, String text) {
        r.otp = state.newOtp(a);
        String requestNo;
        synchronized (requests) {
            requestNo = "PW" + (7001 + requests.size());
            requests.put(requestNo, r);
        }
        state.sms(r.mobile, r.otp + text);
        return requestNo;
    }

    /** The pending request of this number and sender, of the kind asked (beneficiary or wallet), or null. */
    private static Request request(Map<String, Request> requests, Map<String, String> p, boolean beneficiary) {
        Request r = requests.get(p.get("RequestNo"));
        return r != null && r.otp != null && r.mobile.equals(p.get("SenderMobile")) && (r.code != null) == beneficiary ? r : null;
    }

    private static String resend(State state, Map<String, Request> requests, Map<String, String> p, boolean beneficiary) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        Request r = request(requests, p, beneficiary);
        if (r == null) {
            return "Invalid Input";
        }
        r.otp = state.newOtp(a);
        state.sms(r.mobile, r.otp + " is your new Prime OTP.");
        return "1";
    }

    /** The verified beneficiary of the remitter with this code, or null. */
    private static WalletBeneficiaries.Beneficiary find(WalletBeneficiaries beneficiaries, Map<String, String> p) {
        for (WalletBeneficiaries.Beneficiary b : beneficiaries.list(WalletBeneficiaries.PRIME, p.get("RemitterMobile"))) {
            if (b.verified && b.code.equals(p.get("BeneficiaryCode"))) {
                return b;
            }
        }
        return null;
    }

    /** 1% of the amount, at least Rs 10; none on re-initiate. */
    private static BigDecimal charge(BigDecimal amount, String channel) {
        if (channel.equals("REINITIATE")) {
            return BigDecimal.ZERO;
        }
        return amount.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).max(new BigDecimal(10));
    }

    /** IMPS (also when none is given), NEFT or REINITIATE; null for any other channel. */
    private static String channel(String channel) {
        if (channel == null || channel.isEmpty()) {
            return "IMPS";
        }
        return channel.equals("IMPS") || channel.equals("NEFT") || channel.equals("REINITIATE") ? channel : null;
    }
}
