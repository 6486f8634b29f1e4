/*
 * Stand-in for the Payism server (which cannot be had), part of it: the remitters, money transfers
 * and refunds of the Itz ("SELECT"), Ultima and Nano pipes, one store per server State, used by
 * ItzTransfer, UltimaTransfer and NanoTransfer. A transfer debits the retailer and records a
 * State.Transaction (type "MoneyTransfer", number = the remitter's mobile, prodKey = the pipe,
 * prodName = the channel) that searches and reports return; a refund, once per transfer and with an
 * OTP sent to the remitter, credits the deduction back and records a "Refund" transaction.
 * The pipe router's remitter checks read remitter(pipe, mobile): Itz active remitter -> its id,
 * Ultima remitter -> "1_SEP_" + limitLeft(...); MTPProcessRefund reads transfer(id).pipe.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public final class Remittances {

    /** Pipe names as MoneyTransferPIPE and MTPProcessRefund give them; also each transfer's prodKey. */
    public static final String ITZ = "SELECT";
    public static final String ULTIMA = "ULTIMA";
    public static final String NANO = "NANO";

    /** What one remitter may send per calendar month through one pipe. */
    public static final BigDecimal MONTHLY_LIMIT = new BigDecimal("25000");
    /** The most one bank transfer carries; larger amounts go in parts. */
    static final BigDecimal PART = new BigDecimal("5000");

    public static final class Remitter {
        public String pipe;
        public String mobile;
        public String id;
        public String firstName;
        public String lastName;
        public String gender;
        /** False until the remitter's OTP is confirmed (Itz, Nano); Ultima registers without one. */
        public boolean active;

        public String name() {
            return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
        }
    }

    public static final class Transfer {
        public String pipe;
        public State.Transaction transaction;
        public String senderMobile;
        public String senderName;
        public String beneficiaryCode;
        public String beneficiaryName;
        public String account;
        public String ifsc;
        public String channel;
        public BigDecimal charge;
        public BigDecimal deduction;
        public List<BigDecimal> parts;
        public boolean refunded;
    }

    /** A transfer's price: charge 1% (at least Rs 10), deduction = amount + charge; error set when refused. */
    static final class Quote {
        BigDecimal amount;
        BigDecimal charge;
        BigDecimal deduction;
        List<BigDecimal> parts = new ArrayList<>();
        String channel;
        String error;
    }

    private static final Map<State, Remittances> BY_STATE = new WeakHashMap<>();

    private final State state;
    private final Map<String, Remitter> remitters = new HashMap<>();
    private final List<Transfer> transfers = new ArrayList<>();
    /** OTP by purpose (such as "itz-register|<mobile>"), and the last one sent to each mobile. */
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> lastOtpByMobile = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 700000;

    private Remittances(State state) {
        this.state = state;
    }

    public static Remittances of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, Remittances::new);
        }
    }

    /** The remitter with this mobile in this pipe, active or not, or null. */
    public synchronized Remitter remitter(String pipe, String mobile) {
        return remitters.get(pipe + "|" + mobile);
    }

    /** Registers (or re-registers, while not yet active) a remitter and gives it a new id. */
    synchronized Remitter addRemitter(String pipe, String mobile, String firstName, String lastName, String gender) {
        Remitter r = new Remitter();
        r.pipe = pipe;
        r.mobile = mobile;
        r.id = String.valueOf(++lastId);
        r.firstName = firstName.trim();
        r.lastName = lastName == null ? "" : lastName.trim();
        r.gender = gender;
        remitters.put(pipe + "|" + mobile, r);
        return r;
    }

    synchronized void activate(Remitter r) {
        r.active = true;
    }

    /** A new id for a beneficiary, request or order. */
    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** Sends a new 6-digit OTP for this purpose to the mobile by SMS (the console) and keeps it. */
    String sendOtp(String purpose, String mobile, String what) {
        String otp;
        synchronized (this) {
            otp = String.valueOf(100000 + random.nextInt(900000));
            otps.put(purpose, otp);
            lastOtpByMobile.put(mobile, otp);
        }
        state.sms(mobile, "Your Payism OTP " + what + " is " + otp + ". Do not share it with anyone.");
        return otp;
    }

    /** True, and the OTP used up, if it is the one last sent for this purpose. */
    synchronized boolean checkOtp(String purpose, String otp) {
        if (otp == null || !otp.equals(otps.get(purpose))) {
            return false;
        }
        otps.remove(purpose);
        return true;
    }

    /** The OTP last sent to this mobile, as its SMS showed it. */
    public synchronized String lastOtp(String mobile) {
        return lastOtpByMobile.get(mobile);
    }

    /** What the remitter may still send this month through this pipe. */
    public synchronized BigDecimal limitLeft(String pipe, String mobile) {
        BigDecimal used = BigDecimal.ZERO;
        LocalDate today = LocalDate.now();
        for (Transfer t : transfers) {
            LocalDate day = day(t);
            if (t.pipe.equals(pipe) && t.senderMobile.equals(mobile) && !t.refunded
                    && day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
                used = used.add(t.transaction.amount);
            }
        }
        return MONTHLY_LIMIT.subtract(used).max(BigDecimal.ZERO);
    }

    /** Prices a transfer of the typed amount; the quote's error says why it cannot be made. */
    Quote quote(State.Account a, String pipe, String senderMobile, String amountText, String channel) {
        Quote q = new Quote();
        q.channel = channel == null || channel.trim().isEmpty() ? "IMPS" : channel.trim().toUpperCase();
        try {
            q.amount = new BigDecimal(amountText.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            q.error = "Please enter a valid amount";
            return q;
        }
        if (q.amount.compareTo(BigDecimal.TEN) < 0) {
            q.error = "The amount must be at least Rs 10";
            return q;
        }
        if (!q.channel.equals("IMPS") && !q.channel.equals("NEFT")) {
            q.error = "Unknown channel " + q.channel;
            return q;
        }
        q.charge = q.amount.multiply(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP).max(BigDecimal.TEN.setScale(2));
        q.deduction = q.amount.add(q.charge);
        for (BigDecimal left = q.amount; left.signum() > 0; left = left.subtract(left.min(PART))) {
            q.parts.add(left.min(PART));
        }
        BigDecimal limit = senderMobile == null ? null : limitLeft(pipe, senderMobile);
        if (limit != null && q.amount.compareTo(limit) > 0) {
            q.error = "Amount exceeds the remitter's monthly limit. Limit left: Rs " + State.money(limit);
        } else if (q.deduction.compareTo(a.balance) > 0) {
            q.error = "Insufficient balance";
        }
        return q;
    }

    /**
     * Debits the quote's deduction from the retailer and records the transfer, or returns null if
     * the balance no longer covers it.
     */
    Transfer send(State.Account a, String pipe, Quote q, String senderMobile, String senderName,
                  String beneficiaryCode, String beneficiaryName, String account, String ifsc) {
        State.Transaction t = new State.Transaction();
        synchronized (state) {
            if (q.deduction.compareTo(a.balance) > 0) {
                return null;
            }
            t.balanceBefore = a.balance;
            a.balance = a.balance.subtract(q.deduction);
            t.balanceAfter = a.balance;
            t.userId = a.userId;
            t.type = "MoneyTransfer";
            t.number = senderMobile;
            t.prodKey = pipe;
            t.prodName = q.channel;
            t.amount = q.amount;
            t.status = "Success";
            state.addTransaction(t);
        }
        Transfer tr = new Transfer();
        tr.pipe = pipe;
        tr.transaction = t;
        tr.senderMobile = senderMobile;
        tr.senderName = senderName;
        tr.beneficiaryCode = beneficiaryCode;
        tr.beneficiaryName = beneficiaryName;
        tr.account = account;
        tr.ifsc = ifsc;
        tr.channel = q.channel;
        tr.charge = q.charge;
        tr.deduction = q.deduction;
        tr.parts = q.parts;
        synchronized (this) {
            transfers.add(tr);
        }
        return tr;
    }

    /** The success reply of a transfer: "100" + one message per part, joined by "_SEP_". */
    static String receipt(Transfer tr) {
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < tr.parts.size(); i++) {
            if (i > 0) {
                reply.append("_SEP_");
            }
            reply.append("100Transaction Successful. Rs ").append(State.money(tr.parts.get(i)))
                    .append(" sent to ").append(tr.beneficiaryName).append(" by ").append(tr.channel)
                    .append(". Ref No: ").append(tr.transaction.id).append(tr.parts.size() > 1 ? "-" + (i + 1) : "");
        }
        return reply.toString();
    }

    /** The transfer with this transaction id, or null. */
    public synchronized Transfer transfer(String id) {
        for (Transfer t : transfers) {
            if (t.transaction.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** This retailer's transfers in the pipe on that day to that account for that amount, newest first. */
    synchronized List<Transfer> search(State.Account a, String pipe, LocalDate day, String account, String amountText) {
        List<Transfer> found = new ArrayList<>();
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (RuntimeException e) {
            return found;
        }
        for (Transfer t : transfers) {
            if (t.pipe.equals(pipe) && t.transaction.userId.equals(a.userId) && t.account.equals(account.trim())
                    && t.transaction.amount.compareTo(amount) == 0 && day(t).equals(day)) {
                found.add(0, t);
            }
        }
        return found;
    }

    /** Credits a transfer's deduction back once; the reply text for the app. */
    String refund(State.Account a, Transfer tr) {
        synchronized (this) {
            if (tr.refunded) {
                return "This transaction is already refunded";
            }
            tr.refunded = true;
        }
        synchronized (state) {
            State.Transaction t = new State.Transaction();
            t.balanceBefore = a.balance;
            a.balance = a.balance.add(tr.deduction);
            t.balanceAfter = a.balance;
            t.userId = a.userId;
            t.type = "Refund";
            t.number = tr.senderMobile;
            t.prodKey = tr.pipe;
            t.prodName = tr.channel;
            t.amount = tr.deduction;
            t.status = "Success";
            tr.transaction.status = "Refunded";
            state.addTransaction(t);
        }
        return "Refund of Rs " + State.money(tr.deduction) + " credited for transaction " + tr.transaction.id;
    }

    static LocalDate day(Transfer t) {
        return Instant.ofEpochMilli(t.transaction.time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The date in the given pattern (the app sends dd_MM_yyyy or dd/MM/yyyy), or null. */
    static LocalDate date(String text, String pattern) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Time as the transaction lists show it. */
    static String time(Transfer t) {
        return Instant.ofEpochMilli(t.transaction.time).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("[6-9]\\d{9}");
    }

    static String text(String value) {
        return value == null ? "" : value;
    }
}
