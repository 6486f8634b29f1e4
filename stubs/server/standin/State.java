/*
 * Stand-in for the Payism server (which cannot be had): the one in-memory state behind every
 * reply, loaded from the data files beside this class (accounts.txt, products.json). Handlers read
 * and change it only through its synchronized methods.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {

    public static class Account {
        public String userId;
        public String password;
        /** retailer, distributor or superdistributor. */
        public String role;
        public boolean kyc;
        public String userKey;
        public String bankitUserId;
        public String name;
        public String mobile;
        public BigDecimal balance;
        /** UserID of the account above this one, or null. */
        public String parent;
        /** Null until set through CheckOTP. */
        public String tpin;
        public boolean termsAccepted;
        public boolean canBuyKits;
    }

    public static class Transaction {
        public String id;
        /** UserID of the account that made it. */
        public String userId;
        public String type;
        public String number;
        public String prodKey;
        public String prodName;
        public BigDecimal amount;
        /** Success, Failure, ... */
        public String status;
        public BigDecimal balanceBefore;
        public BigDecimal balanceAfter;
        public long time;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final List<Map<String, String>> products;
    private final Map<String, String> otps = new HashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Random random = new Random();

    State() {
        try (BufferedReader in = open("accounts.txt")) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                Account a = new Account();
                a.userId = f[0];
                a.password = f[1];
                a.role = f[2];
                a.kyc = f[3].equals("1");
                a.userKey = f[4];
                a.bankitUserId = f[5];
                a.name = f[6];
                a.mobile = f[7];
                a.balance = new BigDecimal(f[8]);
                a.parent = f[9].equals("-") ? null : f[9];
                a.termsAccepted = f[10].equals("1");
                a.canBuyKits = f[11].equals("1");
                accounts.add(a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (Reader in = open("products.json")) {
            products = new Gson().fromJson(in, new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedReader open(String file) {
        InputStream in = State.class.getResourceAsStream(file);
        if (in == null) {
            throw new IllegalStateException("standin/" + file + " is not on the class path");
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** The account with this user ID (or mobile) and password, or null. */
    public synchronized Account login(String userId, String password) {
        for (Account a : accounts) {
            if ((a.userId.equalsIgnoreCase(userId) || a.mobile.equals(userId)) && a.password.equals(password)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String userKey) {
        for (Account a : accounts) {
            if (a.userKey.equals(userKey)) {
                return a;
            }
        }
        return null;
    }

    /** The account of this UserKey if the TPin is its TPin, else null (reply "Invalid TPin"). */
    public synchronized Account account(String userKey, String tpin) {
        Account a = account(userKey);
        return a != null && a.tpin != null && a.tpin.equals(tpin) ? a : null;
    }

    /** Every account, live: callers hold this State's lock while they read or add. */
    public List<Account> accounts() {
        return accounts;
    }

    public synchronized Account accountById(String userId) {
        for (Account a : accounts) {
            if (a.userId.equalsIgnoreCase(userId)) {
                return a;
            }
        }
        return null;
    }

    /** A new random 5-digit OTP for this account, replacing any earlier one. */
    public synchronized String newOtp(Account a) {
        String otp = String.valueOf(10000 + random.nextInt(90000));
        otps.put(a.userKey, otp);
        return otp;
    }

    public synchronized String lastOtp(String userKey) {
        return otps.get(userKey);
    }

    /** Prints an SMS on the console, standing in for the SMS gateway. */
    public void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
    }

    /** True, and the TPin set, if the OTP is the one last sent for this UserKey (it is used up). */
    public synchronized boolean checkOtp(String userKey, String otp, String newTpin) {
        Account a = account(userKey);
        if (a == null || otp == null || !otp.equals(otps.get(userKey))) {
            return false;
        }
        otps.remove(userKey);
        a.tpin = newTpin;
        return true;
    }

    public synchronized String balance(Account a) {
        return money(a.balance);
    }

    public synchronized void acceptTerms(Account a) {
        a.termsAccepted = true;
    }

    public synchronized List<Map<String, String>> products() {
        return Collections.unmodifiableList(products);
    }

    /** Records a transaction; one without id or time gets the next number and the current time. */
    public synchronized void addTransaction(Transaction t) {
        if (t.id == null) {
            t.id = String.valueOf(1000001 + transactions.size());
        }
        if (t.time == 0) {
            t.time = System.currentTimeMillis();
        }
        transactions.add(t);
    }

    /** The transactions of this account and of every account below it, oldest first. */
    public synchronized List<Transaction> transactionsUnder(Account top) {
        List<Transaction> found = new ArrayList<>();
        for (Transaction t : transactions) {
            for (Account a = accountById(t.userId); a != null; a = a.parent == null ? null : accountById(a.parent)) {
                if (a == top) {
                    found.add(t);
                    break;
                }
            }
        }
        return found;
    }

    /** Money as the app shows it, such as "15000.00". */
    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
