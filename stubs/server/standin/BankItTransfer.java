/*
 * Stand-in for the Payism server (which cannot be had), part of it: the remitters, pipe choice,
 * quotes, transfers and refunds of the BankIt pipe (PipeTransferActivity,
 * BankItCheckRemitterExistActivity, BankItTransferMoneyActivity) and of the new DMR BankIt + Eko
 * flow (MoneyRemittanceActivity, BankItCheckRemittanceExistActivity,
 * BankItEkoTransferMoneyActivity), both sent by BankItTransferConfirmActivity and refunded through
 * BankItRefundProcess. Seed remitters, pipes and offline banks come from bankit_remitters.txt;
 * beneficiaries live in BankItHubs.Beneficiaries. Each transfer is a State transaction (type
 * MoneyTransfer, number = the remitter's mobile) plus the details kept in Dmr below. The pipe
 * router's remitter checks of the other pipes read their stores: Remittances (Itz, Ultima),
 * MaxTransfer.Remitters and PrimeTransfer.Wallets.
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.BankItHubs.Beneficiaries;

class BankItTransfer {

    /** What a remitter may send with each provider in a calendar month. */
    static final BigDecimal MONTHLY_LIMIT = new BigDecimal("25000");
    /** The largest single transfer; a larger amount goes in parts of at most this much. */
    static final BigDecimal PART = new BigDecimal("5000");

    /**
     * The remitters, OTPs and transfers of one server State. Read and changed only while holding
     * the State.
     */
    static final class Dmr {
        static final class Transfer {
            State.Transaction t;
            String provider;
            String account;
            String benefCode;
            String channel;
            /** What the retailer paid: the amount and its service charge. */
            BigDecimal deduction;
        }

        private static final Map<State, Dmr> BY_STATE = new WeakHashMap<>();

        /** Remitter names by provider + "|" + mobile (providers as in Beneficiaries). */
        final Map<String, String> remitters = new HashMap<>();
        /** MoneyTransferPIPE's answer by the last digit of the remitter mobile. */
        final Map<String, String> pipes = new HashMap<>();
        /** IFSC prefixes of the banks whose transfers fail (and wait for a refund). */
        final Set<String> offline = new HashSet<>();
        /** OTPs by purpose + "|" + mobile or transaction id. */
        final Map<String, String> otps = new HashMap<>();
        final List<Transfer> transfers = new ArrayList<>();

        /** The remitters, OTPs and transfers of this server state, seeded on first use. */
        static Dmr of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Dmr());
            }
        }

        private Dmr() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    BankItTransfer.class.getResourceAsStream("bankit_remitters.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f[0].equals("remitter")) {
                        for (String provider : f[3].split(",")) {
                            remitters.put(provider + "|" + f[1], f[2]);
                        }
                    } else if (f[0].equals("pipe")) {
                        pipes.put(f[1], f[2]);
                    } else if (f[0].equals("offline")) {
                        offline.add(f[1]);
                    }
                }
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("standin/bankit_remitters.txt is not readable", e);
            }
        }

        /** True, and the OTP used up, when the one sent for this purpose + "|" + key is the one typed. */
        boolean takeOtp(String purposeAndKey, String typed) {
            String otp = otps.get(purposeAndKey);
            if (otp == null || !otp.equals(typed)) {
                return false;
            }
            otps.remove(purposeAndKey);
            return true;
        }

        /** What this remitter may still send with this provider this month. */
        BigDecimal remaining(String provider, String mobile) {
            String month = new SimpleDateFormat("yyyyMM").format(new Date());
            BigDecimal used = BigDecimal.ZERO;
            for (Transfer tr : transfers) {
                if (tr.provider.equals(provider) && tr.t.number.equals(mobile) && !tr.t.status.equals("Refunded")
                        && new SimpleDateFormat("yyyyMM").format(new Date(tr.t.time)).equals(month)) {
                    used = used.add(tr.t.amount);
                }
            }
            return MONTHLY_LIMIT.subtract(used);
        }

        Transfer transfer(String id) {
            for (Transfer tr : transfers) {
                if (tr.t.id.equals(id)) {
                    return tr;
                }
            }
            return null;
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Dmr dmr = Dmr.of(state);

        // The pipe for this remitter: REINITIATE for a re-initiation, else the pipe the remitter is
        // registered with (BankIt first), else by the mobile's last digit (bankit_remitters.txt);
        // "Insufficient balance" when the amount is over the balance.
        server.handle("MoneyTransferPIPE", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            if (!mobile(mobile)) {
                return "Invalid Input";
            }
            if ("REINITIATE".equals(p.get("Channel"))) {
                return "REINITIATE";
            }
            BigDecimal amount = amount(p.get("Amount"));
            if (amount == null || !channel(p.get("Channel"))) {
                return "Invalid Input";
            }
            synchronized (state) {
                if (amount.compareTo(a.balance) > 0) {
                    return "Insufficient balance";
                }
                if (dmr.remitters.get(Beneficiaries.BANKIT + "|" + mobile) != null) {
                    return "BANKIT";
                }
            }
            Remittances remittances = Remittances.of(state);
            Remittances.Remitter itz = remittances.remitter(Remittances.ITZ, mobile);
            if (itz != null && itz.active) {
                return "SELECT";
            } else if (MaxTransfer.Remitters.of(state).isRegistered(mobile)) {
                return "MAXIMA";
            } else if (PrimeTransfer.Wallets.of(state).exists(mobile)) {
                return "PRIME";
            } else if (remittances.remitter(Remittances.ULTIMA, mobile) != null) {
                return "ULTIMA";
            }
            synchronized (state) {
                return dmr.pipes.get(mobile.substring(9));
            }
        });

        // The other pipes' remitter checks: Itz "0" or the active remitter's id; Maxima "0" when
        // registered, "-1" while its OTP is out, else "1"; Prime "Y" or "N"; Ultima "0" or
        // "1_SEP_<limit left>".
        server.handle("checkMobile", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Remittances.Remitter r = Remittances.of(state).remitter(Remittances.ITZ, p.get("SenderMobile"));
            return r == null || !r.active ? "0" : r.id;
        });
        server.handle("CheckRemitterNumber", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            MaxTransfer.Remitters remitters = MaxTransfer.Remitters.of(state);
            return remitters.isRegistered(p.get("SenderMobile")) ? "0" : remitters.isPending(p.get("SenderMobile")) ? "-1" : "1";
        });
        server.handle("PWCheckWalletExist", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            return PrimeTransfer.Wallets.of(state).exists(p.get("SenderMobile")) ? "Y" : "N";
        });
        server.handle("UltimaCheckRemitter", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Remittances remittances = Remittances.of(state);
            return remittances.remitter(Remittances.ULTIMA, p.get("SenderMobile")) == null ? "0"
                    : "1_SEP_" + State.money(remittances.limitLeft(Remittances.ULTIMA, p.get("SenderMobile")));
        });

        // "0" for a new remitter, else "1_SEP_<what is left of the monthly limit>".
        server.handle("BankItCheckRemitter", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            synchronized (state) {
                if (dmr.remitters.get(Beneficiaries.BANKIT + "|" + mobile) == null) {
                    return "0";
                }
                return "1_SEP_" + State.money(dmr.remaining(Beneficiaries.BANKIT, mobile));
            }
        });

        // "0" for a new remitter, else "1_SEP_<BankIt limit left>_SEP_<Eko status>[_SEP_<Eko limit
        // left>]_SEP_<name>"; Eko status "0" (not with Eko) has no Eko limit.
        server.handle("newDMRBankItCheckRemitter", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            synchronized (state) {
                String name = dmr.remitters.get(Beneficiaries.BANKIT_NEW + "|" + mobile);
                if (name == null) {
                    return "0";
                }
                String reply = "1_SEP_" + State.money(dmr.remaining(Beneficiaries.BANKIT_NEW, mobile));
                if (dmr.remitters.get(Beneficiaries.EKO + "|" + mobile) == null) {
                    return reply + "_SEP_0_SEP_" + name;
                }
                return reply + "_SEP_1_SEP_" + State.money(dmr.remaining(Beneficiaries.EKO, mobile)) + "_SEP_" + name;
            }
        });

        // Registration: an OTP to the remitter's mobile ("1"), then the remitter with that OTP ("1").
        // The new DMR registers the remitter with BankIt and with Eko; its OTP also lets
        // NewDMRBankItAddSenderInEko register with Eko a new DMR remitter that is not with Eko yet.
        server.handle("BankItgenerateOTP", p -> registrationOtp(state, dmr, p, Beneficiaries.BANKIT));
        server.handle("NewDMRBankItGenerateOTP", p -> registrationOtp(state, dmr, p, Beneficiaries.BANKIT_NEW, Beneficiaries.EKO));
        server.handle("BankItAddNewRemitter", p -> addRemitter(state, dmr, p, Beneficiaries.BANKIT));
        server.handle("newDMRBankItAddNewRemitter", p -> addRemitter(state, dmr, p, Beneficiaries.BANKIT_NEW, Beneficiaries.EKO));

        // "1_SEP_<Eko limit left>" once the new DMR remitter is registered with Eko too.
        server.handle("NewDMRBankItAddSenderInEko", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            synchronized (state) {
                String name = dmr.remitters.get(Beneficiaries.BANKIT_NEW + "|" + mobile);
                if (name == null || dmr.remitters.get(Beneficiaries.EKO + "|" + mobile) != null) {
                    return "Remitter " + mobile + (name == null ? " is not registered" : " is already registered with Eko");
                }
                if (!dmr.takeOtp("remitter|" + mobile, p.get("OTP"))) {
                    return "Invalid OTP";
                }
                dmr.remitters.put(Beneficiaries.EKO + "|" + mobile, name);
                return "1_SEP_" + State.money(dmr.remaining(Beneficiaries.EKO, mobile));
            }
        });

        // Quotes: "100" + [{BenefName, AccountNumber, Amount, ServiceCharge, Deduction, Channel,
        // ChannelMessage, MultiPart, MultipartMessage, MultiPartAmounts}] for the remitter's
        // beneficiary with this account, or the reason it cannot be sent.
        server.handle("BankItShowConfirmation", p -> quote(state, dmr, p, p.get("CustomerMobile"), Beneficiaries.BANKIT));
        server.handle("NewDMRBankItShowConfirmation", p -> quote(state, dmr, p, p.get("RemitterMobile"),
                Beneficiaries.BANKIT_NEW, Beneficiaries.EKO));

        // The transfer to the remitter's beneficiary BenefCode, one transaction per part: each part
        // "100Transaction <id>: ..." joined by "_SEP_". A bank that is offline (bankit_remitters.txt)
        // fails the parts; the money stays debited until refunded.
        server.handle("BankItTransferMoneyNEW", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String sender = p.get("RemitterMobile");
            BigDecimal amount = amount(p.get("Amount"));
            if (amount == null || !channel(p.get("Channel"))) {
                return "Invalid Input";
            }
            Beneficiaries beneficiaries = Beneficiaries.of(state);
            for (String provider : new String[]{Beneficiaries.BANKIT, Beneficiaries.BANKIT_NEW, Beneficiaries.EKO}) {
                for (Beneficiaries.Beneficiary b : beneficiaries.list(provider, sender)) {
                    if (b.code.equals(p.get("BenefCode"))) {
                        return send(state, dmr, a, provider, sender, b, amount, p.get("Channel"));
                    }
                }
            }
            return "Beneficiary not found";
        });

        // "MAXIMA", "SELECT" or "ULTIMA": the pipe whose refund screen takes this transaction;
        // anything else is a message.
        server.handle("MTPProcessRefund", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                if (dmr.transfer(p.get("TransCode")) != null) {
                    return "Transaction " + p.get("TransCode") + " is a BankIt transfer: refund it from BankIt Refund";
                }
                for (State.Transaction t : state.transactionsUnder(a)) {
                    if (t.id.equals(p.get("TransCode")) && t.type.equals("MoneyTransfer")) {
                        if ("MAXIMA".equals(t.prodKey) || Remittances.ITZ.equals(t.prodKey) || Remittances.ULTIMA.equals(t.prodKey)) {
                            return t.prodKey;
                        }
                        return "Transaction " + t.id + " cannot be refunded here";
                    }
                }
                return "No money transfer found with number " + p.get("TransCode");
            }
        });

        // "100" + [{TimeStamp, TransID, CurrentStatus, TransCode, RechargeAmount, RemitterMobile,
        // RemittanceType, BeneficiaryCode}] for the latest transfer to this account on this day
        // (dd/MM/yyyy) of this amount, or "NOTRANSACTION". A failed one sends the remitter the
        // refund OTP.
        server.handle("BankItSearchTransaction", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            synchronized (state) {
                for (int i = dmr.transfers.size() - 1; i >= 0; i--) {
                    Dmr.Transfer tr = dmr.transfers.get(i);
                    if (tr.t.userId.equals(a.userId) && tr.account.equals(p.get("AccountNumber"))
                            && new SimpleDateFormat("dd/MM/yyyy").format(new Date(tr.t.time)).equals(p.get("Date"))
                            && amount != null && tr.t.amount.compareTo(amount) == 0) {
                        if (tr.t.status.equals("Failure")) {
                            refundOtp(state, dmr, a, tr);
                        }
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("TimeStamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(tr.t.time)));
                        row.put("TransID", "BKT" + tr.t.id);
                        row.put("CurrentStatus", tr.t.status);
                        row.put("TransCode", tr.t.id);
                        row.put("RechargeAmount", State.money(tr.t.amount));
                        row.put("RemitterMobile", tr.t.number);
                        row.put("RemittanceType", tr.channel);
                        row.put("BeneficiaryCode", tr.benefCode);
                        List<Map<String, String>> rows = new ArrayList<>();
                        rows.add(row);
                        return "100" + new Gson().toJson(rows);
                    }
                }
                return "NOTRANSACTION";
            }
        });

        // "1" once a failed transfer is refunded with the OTP sent to its remitter: what it cost
        // goes back to the retailer, once.
        server.handle("BankItProcessRefund", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Dmr.Transfer tr = dmr.transfer(p.get("TransCode"));
                if (tr == null || !tr.t.userId.equals(a.userId) || !tr.t.number.equals(p.get("SenderMobile"))) {
                    return "Invalid Input";
                }
                if (!tr.t.status.equals("Failure")) {
                    return "Transaction " + tr.t.id + " is " + tr.t.status + ": nothing to refund";
                }
                if (!dmr.takeOtp("refund|" + tr.t.id, p.get("OTP"))) {
                    return "Invalid OTP";
                }
                tr.t.status = "Refunded";
                State.Transaction t = new State.Transaction();
                t.userId = a.userId;
                t.type = "Refund";
                t.number = tr.t.number;
                t.prodKey = tr.t.prodKey;
                t.prodName = tr.t.prodName;
                t.amount = tr.deduction;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.add(tr.deduction);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                return "1";
            }
        });

        // A new refund OTP to the remitter of a failed transfer ("1").
        server.handle("BankItResendRefundOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Dmr.Transfer tr = dmr.transfer(p.get("TransCode"));
                if (tr == null || !tr.t.userId.equals(a.userId) || !tr.t.status.equals("Failure")) {
                    return "Invalid Input";
                }
                refundOtp(state, dmr, a, tr);
                return "1";
            }
        });
    }

    /** "1" and an OTP to the remitter unless it is registered with every one of the providers. */
    private static String registrationOtp(State state, Dmr dmr, Map<String, String> p, String... providers) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        String mobile = p.get("SenderMobile");
        if (!mobile(mobile)) {
            return "Invalid Input";
        }
        synchronized (state) {
            boolean registered = true;
            for (String provider : providers) {
                registered &= dmr.remitters.get(provider + "|" + mobile) != null;
            }
            if (registered) {
                return "Remitter " + mobile + " is already registered";
            }
            String otp = state.newOtp(a);
            dmr.otps.put("remitter|" + mobile, otp);
            state.sms(mobile, otp + " is the OTP to register " + mobile + " for money transfer.");
            return "1";
        }
    }

    private static String addRemitter(State state, Dmr dmr, Map<String, String> p, String... providers) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        String mobile = p.get("SenderMobile");
        String name = p.get("FirstName") == null ? "" : p.get("FirstName").trim();
        if (!mobile(mobile) || name.length() < 3) {
            return "Invalid Input";
        }
        synchronized (state) {
            if (!dmr.takeOtp("remitter|" + mobile, p.get("OTP"))) {
                return "Invalid OTP";
            }
            for (String provider : providers) {
                dmr.remitters.put(provider + "|" + mobile, name);
            }
            return "1";
        }
    }

    private static String quote(State state, Dmr dmr, Map<String, String> p, String sender, String... providers) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        BigDecimal amount = amount(p.get("Amount"));
        if (amount == null || !channel(p.get("Channel"))) {
            return "Invalid Input";
        }
        Beneficiaries beneficiaries = Beneficiaries.of(state);
        for (String provider : providers) {
            for (Beneficiaries.Beneficiary b : beneficiaries.list(provider, sender)) {
                if (!b.account.equals(p.get("Account"))) {
                    continue;
                }
                synchronized (state) {
                    String refusal = refusal(dmr, a, provider, sender, amount);
                    if (refusal != null) {
                        return refusal;
                    }
                }
                List<String> parts = new ArrayList<>();
                for (BigDecimal part : parts(amount)) {
                    parts.add(State.money(part));
                }
                Map<String, String> row = new LinkedHashMap<>();
                row.put("BenefName", b.name);
                row.put("AccountNumber", b.account);
                row.put("Amount", State.money(amount));
                row.put("ServiceCharge", State.money(deduction(amount).subtract(amount)));
                row.put("Deduction", State.money(deduction(amount)));
                row.put("Channel", p.get("Channel"));
                row.put("ChannelMessage", p.get("Channel").equals("NEFT") ? "NEFT is credited with the next NEFT batch" : "");
                row.put("MultiPart", parts.size() > 1 ? "Yes" : "No");
                row.put("MultipartMessage", parts.size() > 1 ? "Sent in " + parts.size() + " parts of at most " + State.money(PART) : "");
                row.put("MultiPartAmounts", parts.size() > 1 ? String.join(", ", parts) : "");
                List<Map<String, String>> rows = new ArrayList<>();
                rows.add(row);
                return "100" + new Gson().toJson(rows);
            }
        }
        return "Beneficiary not found";
    }

    /** Why this remitter cannot send this amount now, or null. Call holding the State. */
    private static String refusal(Dmr dmr, State.Account a, String provider, String sender, BigDecimal amount) {
        if (dmr.remitters.get(provider + "|" + sender) == null) {
            return "Remitter " + sender + " is not registered";
        }
        BigDecimal left = dmr.remaining(provider, sender);
        if (amount.compareTo(left) > 0) {
            return "Amount is over the remitter's monthly limit: " + State.money(left) + " left";
        }
        if (deduction(amount).compareTo(a.balance) > 0) {
            return "Insufficient balance";
        }
        return null;
    }

    private static String send(State state, Dmr dmr, State.Account a, String provider, String sender,
                               Beneficiaries.Beneficiary b, BigDecimal amount, String channel) {
        List<String> pieces = new ArrayList<>();
        synchronized (state) {
            String refusal = refusal(dmr, a, provider, sender, amount);
            if (refusal != null) {
                return refusal;
            }
            boolean offline = dmr.offline.contains(b.ifsc.substring(0, 4));
            for (BigDecimal part : parts(amount)) {
                Dmr.Transfer tr = new Dmr.Transfer();
                tr.provider = provider;
                tr.account = b.account;
                tr.benefCode = b.code;
                tr.channel = channel;
                tr.deduction = deduction(part);
                tr.t = new State.Transaction();
                tr.t.userId = a.userId;
                tr.t.type = "MoneyTransfer";
                tr.t.number = sender;
                tr.t.prodKey = provider;
                tr.t.prodName = provider.equals(Beneficiaries.EKO) ? "Eko" : "BankIt";
                tr.t.amount = part;
                tr.t.status = offline ? "Failure" : "Success";
                tr.t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(tr.deduction);
                tr.t.balanceAfter = a.balance;
                state.addTransaction(tr.t);
                dmr.transfers.add(tr);
                pieces.add(offline
                        ? "Transaction " + tr.t.id + " of " + State.money(part) + " failed: " + b.bankName
                        + " is not reachable. Refund it from BankIt Refund."
                        : "100Transaction " + tr.t.id + ": " + State.money(part) + " sent to account " + b.account);
            }
        }
        return String.join("_SEP_", pieces);
    }

    private static void refundOtp(State state, Dmr dmr, State.Account a, Dmr.Transfer tr) {
        String otp = state.newOtp(a);
        dmr.otps.put("refund|" + tr.t.id, otp);
        state.sms(tr.t.number, otp + " is the OTP to refund transaction " + tr.t.id + " of " + State.money(tr.t.amount) + ".");
    }

    /** The amount in parts of at most PART. */
    static List<BigDecimal> parts(BigDecimal amount) {
        List<BigDecimal> parts = new ArrayList<>();
        for (BigDecimal left = amount; left.signum() > 0; left = left.subtract(PART)) {
            parts.add(left.min(PART));
        }
        return parts;
    }

    /** The amount plus its service charge: 1% of each part, at least 10 a part. */
    static BigDecimal deduction(BigDecimal amount) {
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal part : parts(amount)) {
            total = total.add(part).add(part.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).max(BigDecimal.TEN));
        }
        return total;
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

    static boolean mobile(String text) {
        return text != null && text.matches("[6789]\\d{9}");
    }

    private static boolean channel(String text) {
        return "IMPS".equals(text) || "NEFT".equals(text);
    }
}
