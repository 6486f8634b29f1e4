/*
 * Stand-in for the Payism server (which cannot be had), part of it: the Maxima money-transfer
 * calls (pipe "MAXIMA", Eko-style): remitter registration with OTP (MaximaCheckRemitterActivity),
 * bank rules and beneficiaries (MaxAddBeneficiaryActivity, MaxMoneyTransferActivity), quote and
 * transfer (MaxTransferMoneyActivity), and the refund of a failed transfer with the customer's OTP
 * (MaxRefundProcessActivity). Banks come from maxbanks.txt, beneficiaries are kept in
 * BankItHubs.Beneficiaries under EKO, remitters in Remitters below.
 */
package standin;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.BankItHubs.Beneficiaries;

class MaxTransfer {

    /**
     * The Maxima remitters of one server State, by mobile: pending while their registration OTP is
     * out (GenerateOTPCustomer), registered once it is confirmed (VerifyOTPCustomer). The pipe's
     * CheckRemitterNumber answers "0" for a registered remitter, "-1" for a pending one, else "1".
     */
    public static final class Remitters {
        private static final Map<State, Remitters> BY_STATE = new WeakHashMap<>();

        /** Mobile to name. */
        private final Map<String, String> registered = new HashMap<>();
        /** Mobile to {name, OTP}. */
        private final Map<String, String[]> pending = new HashMap<>();

        public static Remitters of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Remitters());
            }
        }

        public synchronized boolean isRegistered(String mobile) {
            return registered.containsKey(mobile);
        }

        public synchronized boolean isPending(String mobile) {
            return pending.containsKey(mobile);
        }
    }

    private static class Bank {
        String code, name, ifscRule, verification, masterIfsc;
        boolean down;
    }

    /** A transfer's details the transaction record does not hold. */
    private static class Transfer {
        State.Transaction t;
        String userKey, mobile, channel, charge, reply, operatorId, refundOtp;
    }

    private static final String IFSC = "[A-Z]{4}0[A-Z0-9]{6}";

    static void register(StandInServer server) {
        State state = server.state();
        Remitters remitters = Remitters.of(state);
        Beneficiaries beneficiaries = Beneficiaries.of(state);
        Map<String, Bank> banks = banks();
        Set<String> verified = Collections.synchronizedSet(new HashSet<>());
        Map<String, Transfer> transfers = Collections.synchronizedMap(new HashMap<>());

        // "1" once the OTP is sent to the remitter; the name must have 3 characters.
        server.handle("GenerateOTPCustomer", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            String name = p.getOrDefault("Name", "").trim();
            if (!isMobile(mobile) || name.length() < 3) {
                return "Invalid Input";
            }
            if (remitters.isRegistered(mobile)) {
                return "Remitter " + mobile + " is already registered";
            }
            String otp = state.newOtp(a);
            synchronized (remitters) {
                remitters.pending.put(mobile, new String[]{name, otp});
            }
            state.sms(mobile, otp + " is your OTP to register with Maxima money transfer.");
            return "1";
        });

        // "1" and the remitter registered when the OTP is the one sent.
        server.handle("VerifyOTPCustomer", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            synchronized (remitters) {
                String[] pending = remitters.pending.get(mobile);
                if (pending == null || !pending[1].equals(p.get("OTP"))) {
                    return "Invalid OTP";
                }
                remitters.pending.remove(mobile);
                remitters.registered.put(mobile, pending[0]);
            }
            return "1";
        });

        server.handle("ResendOTPCustomer", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            synchronized (remitters) {
                String[] pending = remitters.pending.get(mobile);
                if (pending == null) {
                    return "No registration is waiting for an OTP";
                }
                pending[1] = state.newOtp(a);
                state.sms(mobile, pending[1] + " is your OTP to register with Maxima money transfer.");
            }
            return "1";
        });

        // "<IFSC rule>_SEP_<Yes|No>": rule 4 asks for the IFSC, "Yes" offers account verification.
        server.handle("GetBank", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Bank bank = banks.get(p.getOrDefault("BankCode", ""));
            return bank == null ? "4_SEP_No" : bank.ifscRule + "_SEP_" + bank.verification;
        });

        server.handle("AddRecepient", p -> addRecipient(state, banks, beneficiaries, verified, p, false));
        server.handle("EkoAddRecepientWithVerification", p -> addRecipient(state, banks, beneficiaries, verified, p, true));

        // {message, ..., data: {recipient_list: [...]}}, or "-1" when the sender has none.
        server.handle("GetRecepients", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.EKO, p.get("SenderMobile"))) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("is_verified", verified.contains(b.code) ? "1" : "0");
                r.put("is_otp_required", "0");
                r.put("recipient_id", b.code);
                r.put("recipient_mobile", text(b.mobile));
                r.put("recipient_name", text(b.name));
                r.put("allowed_channel", "0");
                r.put("is_self_account", "0");
                r.put("is_rblbc_recipient", "0");
                r.put("account", text(b.account));
                r.put("ifsc_status", "1");
                r.put("bank", text(b.bankName));
                r.put("channel", "0");
                r.put("available_channel", "0");
                r.put("ifsc", text(b.ifsc));
                r.put("account_type", "1");
                rows.add(r);
            }
            if (rows.isEmpty()) {
                return "-1";
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("message", "Success");
            reply.put("response_type_id", "23");
            reply.put("response_status_id", "0");
            reply.put("status", "0");
            reply.put("data", Collections.singletonMap("recipient_list", rows));
            return new Gson().toJson(reply);
        });

        // [{status "1", message, the quote}] or [{status "0", message}].
        server.handle("ShowConfirmation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Beneficiaries.Beneficiary b = find(beneficiaries, p.get("CustomerMobile"), p.get("RecipientId"));
            BigDecimal amount = amount(p.get("Amount"));
            String channel = channel(p.get("Channel"));
            boolean enough;
            synchronized (state) {
                enough = amount != null && a.balance.compareTo(amount.add(charge(amount))) >= 0;
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put("status", "0");
            if (b == null) {
                r.put("message", "Beneficiary not found");
            } else if (amount == null || channel == null) {
                r.put("message", "Invalid amount or channel");
            } else if (!enough) {
                r.put("message", "Insufficient balance");
            } else {
                r.put("status", "1");
                r.put("message", "Success");
                r.put("BeneficiaryName", text(b.name));
                r.put("BeneficiaryMobile", text(b.mobile));
                r.put("BankName", text(b.bankName));
                r.put("AccountNumber", text(b.account));
                r.put("Amount", State.money(amount));
                r.put("ServiceCharge", State.money(charge(amount)));
                r.put("Deduction", State.money(amount.add(charge(amount))));
                r.put("Channel", channel);
                r.put("ChannelMessage", channel.equals("NEFT") ? "Credited in the next NEFT batch" : "Credited at once");
            }
            return new Gson().toJson(Collections.singletonList(r));
        });

        // "100..." when sent; a transfer to a bank that is down fails, keeps the money for a refund
        // with the OTP sent to the customer, and answers with a failure text.
        server.handle("TransferMoney", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("CustomerMobile");
            Beneficiaries.Beneficiary b = find(beneficiaries, mobile, p.get("RecipientId"));
            BigDecimal amount = amount(p.get("Amount"));
            String channel = channel(p.get("Channel"));
            if (b == null || amount == null || channel == null) {
                return "Invalid Input";
            }
            Bank bank = banks.get(b.bankCode);
            Transfer x = new Transfer();
            synchronized (state) {
                BigDecimal deduction = amount.add(charge(amount));
                if (a.balance.compareTo(deduction) < 0) {
                    return "Insufficient balance";
                }
                State.Transaction t = new State.Transaction();
                t.userId = a.userId;
                t.type = "MoneyTransfer";
                t.number = mobile;
                t.prodKey = "MAXIMA";
                t.prodName = channel;
                t.amount = amount;
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(deduction);
                t.balanceAfter = a.balance;
                t.status = bank != null && bank.down ? "Failure" : "Success";
                state.addTransaction(t);
                x.t = t;
                x.userKey = a.userKey;
                x.mobile = mobile;
                x.channel = channel;
                x.charge = State.money(charge(amount));
                if (t.status.equals("Success")) {
                    x.operatorId = "MX" + t.id;
                    x.reply = "100Transaction Successful. Txn ID " + t.id + ", bank ref " + x.operatorId + ", Rs "
                            + State.money(amount) + " to A/c " + b.account;
                } else {
                    x.operatorId = "";
                    x.reply = "Transaction failed: " + b.bankName + " is not responding. Refund Txn ID " + t.id
                            + " with the OTP sent to the customer.";
                    x.refundOtp = state.newOtp(a);
                    state.sms(mobile, x.refundOtp + " is your OTP to refund Maxima transfer " + t.id + ".");
                }
                transfers.put(t.id, x);
            }
            return x.reply;
        });

        // [{27 keys}] of one of the retailer's Maxima transfers, or "NOTRANSACTION".
        server.handle("GetEkoTransactionByTransactionID", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Transfer x = transfers.get(p.get("TransactionID"));
            if (x == null || !x.userKey.equals(a.userKey)) {
                return "NOTRANSACTION";
            }
            Map<String, String> r = new LinkedHashMap<>();
            synchronized (state) {
                State.Transaction t = x.t;
                String status = t.status.equals("Failure") ? "Failed" : t.status;
                r.put("SNo", "1");
                r.put("TransID", t.id);
                r.put("TransCode", t.id);
                r.put("CustomerNumber", t.number);
                r.put("RechargeAmount", State.money(t.amount));
                r.put("MarginKey", "0");
                r.put("MarginPercent", "0");
                r.put("MarginAmount", x.charge);
                r.put("AmountDeducted", State.money(t.balanceBefore.subtract(t.balanceAfter)));
                r.put("UserKey", a.userKey);
                r.put("UserMob", a.mobile);
                r.put("UserID", a.userId);
                r.put("UserBalBefore", State.money(t.balanceBefore));
                r.put("UserBalAfter", State.money(t.balanceAfter));
                r.put("ProdKey", t.prodKey);
                r.put("OurProdCode", x.channel);
                r.put("RechargeSource", "Android");
                r.put("ProdCodeSend", x.channel);
                r.put("APIResponse", x.reply);
                r.put("OurResponse", x.reply);
                r.put("TimeStamp", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(t.time)));
                r.put("Status", status);
                r.put("ComingFrom", "Android");
                r.put("SMSKey", "0");
                r.put("ProdName", t.prodName);
                r.put("OperatorID", x.operatorId);
                r.put("NewStatus", status);
            }
            return new Gson().toJson(Collections.singletonList(r));
        });

        // A failed transfer's money goes back to the retailer once, with the OTP the customer got.
        server.handle("EkoRefundNow", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Transfer x = transfers.get(p.get("TransactionID"));
            if (x == null || !x.userKey.equals(a.userKey)) {
                return "Transaction not found";
            }
            synchronized (state) {
                if (!x.t.status.equals("Failure")) {
                    return "Transaction " + x.t.id + " cannot be refunded: it is " + x.t.status;
                }
                if (!x.refundOtp.equals(p.get("OTP"))) {
                    return "Invalid OTP";
                }
                State.Transaction r = new State.Transaction();
                r.userId = a.userId;
                r.type = "Refund";
                r.number = x.mobile;
                r.prodKey = "MAXIMA";
                r.prodName = x.channel;
                r.amount = x.t.balanceBefore.subtract(x.t.balanceAfter);
                r.status = "Success";
                r.balanceBefore = a.balance;
                a.balance = a.balance.add(r.amount);
                r.balanceAfter = a.balance;
                state.addTransaction(r);
                x.t.status = "Refunded";
                return "Refund successful: Rs " + State.money(r.amount) + " of Txn ID " + x.t.id + " credited back";
            }
        });

        server.handle("EkoResendRefundOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Transfer x = transfers.get(p.get("TransactionID"));
            if (x == null || !x.userKey.equals(a.userKey) || !x.t.status.equals("Failure")) {
                return "Transaction not found";
            }
            x.refundOtp = state.newOtp(a);
            state.sms(x.mobile, x.refundOtp + " is your OTP to refund Maxima transfer " + x.t.id + ".");
            return "1";
        });
    }

    /** AddRecepient and EkoAddRecepientWithVerification: "1" once stored for the sender. */
    private static String addRecipient(State state, Map<String, Bank> banks, Beneficiaries beneficiaries,
                                       Set<String> verified, Map<String, String> p, boolean verify) {
        if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
            return "Invalid TPin";
        }
        String sender = p.get("SenderMobile");
        String name = p.getOrDefault("Name", "").trim();
        String account = p.getOrDefault("Account", "").trim();
        String code = p.getOrDefault("BankCode", "");
        String ifsc = p.getOrDefault("IFSC", "").trim().toUpperCase(Locale.ENGLISH);
        if (!isMobile(sender) || !isMobile(p.get("BenefMobile")) || name.length() < 3
                || !account.matches("[0-9]{6,18}") || code.isEmpty()) {
            return "Invalid Input";
        }
        Bank bank = banks.get(code);
        if (!ifsc.matches(IFSC)) {
            // Banks with a master IFSC need none typed (the app hides the field for them).
            if (bank == null || bank.masterIfsc == null) {
                return "Invalid IFSC code";
            }
            ifsc = bank.masterIfsc;
        }
        if (verify && (bank == null || !bank.verification.equals("Yes"))) {
            return "Account verification is not available for this bank";
        }
        for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.EKO, sender)) {
            if (account.equals(b.account) && ifsc.equals(b.ifsc)) {
                return "Beneficiary already exists";
            }
        }
        Beneficiaries.Beneficiary b = beneficiaries.add(Beneficiaries.EKO, sender, name, p.get("BenefMobile"),
                account, ifsc, bank == null ? code : bank.name, code);
        if (verify) {
            verified.add(b.code);
        }
        return "1";
    }

    private static Beneficiaries.Beneficiary find(Beneficiaries beneficiaries, String sender, String code) {
        for (Beneficiaries.Beneficiary b : beneficiaries.list(Beneficiaries.EKO, sender)) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    /** 1% of the amount, at least Rs 10. */
    private static BigDecimal charge(BigDecimal amount) {
        return amount.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).max(new BigDecimal(10));
    }

    /** A positive amount, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** IMPS (also when none is given) or NEFT; null for any other channel. */
    private static String channel(String channel) {
        if (channel == null || channel.isEmpty()) {
            return "IMPS";
        }
        return channel.equals("IMPS") || channel.equals("NEFT") ? channel : null;
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("[6-9][0-9]{9}");
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Map<String, Bank> banks() {
        Map<String, Bank> banks = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MaxTransfer.class.getResourceAsStream("maxbanks.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                Bank b = new Bank();
                b.code = f[0];
                b.name = f[1];
                b.ifscRule = f[2];
                b.verification = f[3];
                b.masterIfsc = f[4].equals("-") ? null : f[4];
                b.down = f[5].equals("down");
                banks.put(b.code, b);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/maxbanks.txt is not readable", e);
        }
        return banks;
    }
}
