/*
 * Stand-in for the Payism server (which cannot be had), part of it: the AEPS calls
 * (AepsWalletActivity, AepsWalletLedgerActivity, AepsWalletSendMoneyActivity, AepsBankDetails,
 * EcapsCollectActivity). Each retailer has an AEPS wallet, opened from the ledger in aeps.json. A
 * send to the settlement account or to the trading (main) balance is quoted by step 1 and made by
 * step 2, which checks it against that quote; it adds a ledger row and records a transaction. The
 * settlement account is checked against the bank accounts and VPAs of aeps.json; no fingerprint
 * device, bank or UPI network stands behind it.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Aeps {

    private static final String INSUFFICIENT = "Insufficient AEPS wallet balance.";
    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /** The contents of aeps.json. */
    private static class Seed {
        List<SeedWallet> wallets;
        Map<String, String> charges;
        String gstPercent;
        List<Map<String, String>> bankAccounts;
        List<Map<String, String>> vpas;
        List<Map<String, String>> collect;
    }

    private static class SeedWallet {
        String userId;
        List<SeedEntry> entries;
    }

    private static class SeedEntry {
        int daysAgo;
        String time;
        String amount;
        String details;
        String remarks;
        String rrn;
    }

    /** One ledger row; balance is the wallet's balance after it. */
    private static class Row {
        long time;
        String type;
        BigDecimal amount;
        BigDecimal balance;
        String details;
        String remarks;
        String rrn;
    }

    /** The AEPS wallet of one retailer, changed only inside synchronized (state). */
    private static class Wallet {
        BigDecimal balance = BigDecimal.ZERO;
        /** Oldest first. */
        List<Row> ledger = new ArrayList<>();
        /** The settlement account as AEPSSettlementBankDetailsGet returns it, or null. */
        Map<String, String> settlement;
        /** The last step-1 quotes not yet made. */
        String tradeCode;
        BigDecimal tradeAmount;
        BigDecimal bankAmount;
        String bankChannel;

        void add(long time, String type, BigDecimal amount, String details, String remarks, String rrn) {
            balance = type.equals("CREDIT") ? balance.add(amount) : balance.subtract(amount);
            Row r = new Row();
            r.time = time;
            r.type = type;
            r.amount = amount;
            r.balance = balance;
            r.details = details;
            r.remarks = remarks;
            r.rrn = rrn;
            ledger.add(r);
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed = load();
        Random random = new Random();
        Map<String, Wallet> wallets = new HashMap<>();
        for (SeedWallet w : seed.wallets) {
            Wallet wallet = new Wallet();
            for (SeedEntry e : w.entries) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -e.daysAgo);
                String[] hms = e.time.split(":");
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
                day.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
                day.set(Calendar.SECOND, Integer.parseInt(hms[2]));
                wallet.add(day.getTimeInMillis(), "CREDIT", new BigDecimal(e.amount), e.details, e.remarks, e.rrn);
            }
            wallets.put(w.userId, wallet);
        }

        // "100" + {"WithComma", "InWords"}.
        server.handle("AadhaarWalletBalance", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal balance;
            synchronized (state) {
                balance = wallet(wallets, a).balance;
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("WithComma", withComma(balance));
            reply.put("InWords", inWords(balance));
            return "100" + new Gson().toJson(reply);
        });

        // "100" + the rows of the dates from startDate to endDate (dd/MM/yyyy), newest first;
        // "No Data Found" when there are none.
        server.handle("AEPSWalletLedger", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Date start = date(p.get("startDate"));
            Date end = date(p.get("endDate"));
            if (start == null || end == null) {
                return "Invalid Input";
            }
            Calendar after = Calendar.getInstance();
            after.setTime(end);
            after.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                List<Row> ledger = wallet(wallets, a).ledger;
                for (int i = ledger.size() - 1; i >= 0; i--) {
                    Row r = ledger.get(i);
                    if (r.time >= start.getTime() && r.time < after.getTimeInMillis()) {
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("Amount", State.money(r.amount));
                        row.put("TransactionType", r.type);
                        row.put("TimeStamp", stamp.format(new Date(r.time)));
                        row.put("Remarks", r.remarks);
                        row.put("AEPSWalletBalance", State.money(r.balance));
                        row.put("Details", r.details);
                        row.put("RRN", r.rrn);
                        rows.add(row);
                    }
                }
            }
            return rows.isEmpty() ? "No Data Found" : "100" + new Gson().toJson(rows);
        });

        // Quotes a move to the trading balance: "100" + {"Amount", "UniqueTransCode"}.
        server.handle("AEPSSendToTradingBalanceStep1", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            if (amount == null) {
                return "Invalid Input";
            }
            Map<String, String> reply = new LinkedHashMap<>();
            synchronized (state) {
                Wallet w = wallet(wallets, a);
                if (w.balance.compareTo(amount) < 0) {
                    return INSUFFICIENT;
                }
                w.tradeAmount = amount;
                w.tradeCode = "AT" + (100000000 + random.nextInt(900000000));
                reply.put("Amount", State.money(amount));
                reply.put("UniqueTransCode", w.tradeCode);
            }
            return "100" + new Gson().toJson(reply);
        });

        // Makes the quoted move: the wallet is debited and the retailer's balance credited; "100".
        server.handle("AEPSSendToTradingBalanceStep2", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            synchronized (state) {
                Wallet w = wallet(wallets, a);
                if (w.tradeCode == null || !w.tradeCode.equals(p.get("UniqueTransCode")) || amount == null
                        || amount.compareTo(w.tradeAmount) != 0) {
                    return "Invalid Input";
                }
                w.tradeCode = null;
                if (w.balance.compareTo(amount) < 0) {
                    return INSUFFICIENT;
                }
                w.add(System.currentTimeMillis(), "DEBIT", amount, "Sent to trading balance", "Send to trading", "--");
                State.Transaction t = transaction(a, "AEPSWalletTransfer", a.mobile, "AEPS to Trading Balance", amount);
                t.balanceBefore = a.balance;
                a.balance = a.balance.add(amount);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
            }
            return "100";
        });

        // Quotes a send to the approved settlement account by NEFT or IMPS (bank account) or UPI
        // (VPA): "100" + its details and Charge, GST, Deduction (amount + charge + GST).
        server.handle("AEPSSendToBankStep1", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            String channel = text(p.get("Channel"));
            Map<String, String> reply = new LinkedHashMap<>();
            synchronized (state) {
                Wallet w = wallet(wallets, a);
                Map<String, String> account = w.settlement;
                if (account == null || !account.get("Status").equals("APPROVED")) {
                    return "No approved settlement bank account.";
                }
                boolean upi = account.get("BankType").equals("UPI");
                if (amount == null || !(upi ? channel.equals("UPI") : channel.equals("NEFT") || channel.equals("IMPS"))) {
                    return "Invalid Input";
                }
                BigDecimal[] fees = fees(seed, amount, channel);
                if (w.balance.compareTo(fees[2]) < 0) {
                    return INSUFFICIENT;
                }
                w.bankAmount = amount;
                w.bankChannel = channel;
                if (upi) {
                    reply.put("UPIID", account.get("VirtualPaymentAddress"));
                } else {
                    reply.put("BankName", account.get("BankName"));
                    reply.put("AccountNumber", account.get("AccountNumber"));
                    reply.put("IFSC", account.get("IFSCCode"));
                    reply.put("AccountHolderName", account.get("AccountHolderName"));
                    reply.put("Channel", channel);
                }
                reply.put("Charge", State.money(fees[0]));
                reply.put("GST", State.money(fees[1]));
                reply.put("Deduction", State.money(fees[2]));
            }
            return "100" + new Gson().toJson(reply);
        });

        // Makes the quoted send: the wallet is debited by the deduction; "100".
        server.handle("AEPSSendToBankStep2", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            String channel = text(p.get("Channel"));
            synchronized (state) {
                Wallet w = wallet(wallets, a);
                if (w.bankChannel == null || !w.bankChannel.equals(channel) || amount == null || amount.compareTo(w.bankAmount) != 0) {
                    return "Invalid Input";
                }
                w.bankChannel = null;
                BigDecimal[] fees = fees(seed, amount, channel);
                if (w.balance.compareTo(fees[2]) < 0) {
                    return INSUFFICIENT;
                }
                Map<String, String> account = w.settlement;
                boolean upi = account.get("BankType").equals("UPI");
                String to = upi ? account.get("VirtualPaymentAddress") : account.get("AccountNumber");
                String rrn = String.valueOf(100000 + random.nextInt(900000)) + (100000 + random.nextInt(900000));
                w.add(System.currentTimeMillis(), "DEBIT", fees[2], channel + " to " + (upi ? to : account.get("BankName") + " A/c " + to)
                        + " (amount " + State.money(amount) + ", charge " + State.money(fees[0]) + ", GST " + State.money(fees[1]) + ")",
                        "Send to bank", rrn);
                State.Transaction t = transaction(a, "AEPSSettlement", to, "AEPS Settlement " + channel, amount);
                t.balanceBefore = a.balance;
                t.balanceAfter = a.balance;
                state.addTransaction(t);
            }
            return "100";
        });

        // "100" + {"BankName"} when the bank knows the account (or the VPA), else the reason.
        server.handle("AEPSSettlementVerifyBankDetails", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Map<String, String> found = new HashMap<>();
            String refused = verify(seed, p, found);
            return refused != null ? refused : "100" + new Gson().toJson(Collections.singletonMap("BankName", found.get("BankName")));
        });

        // Stores the verified account as the settlement account; having passed the bank's check it
        // is approved at once. "1", else the reason.
        server.handle("AEPSSettlementAddBankDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Map<String, String> found = new HashMap<>();
            String refused = verify(seed, p, found);
            if (refused != null) {
                return refused;
            }
            String now = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            Map<String, String> record = new LinkedHashMap<>();
            record.put("BankType", text(p.get("BankType")).trim());
            record.put("AccountNumber", found.getOrDefault("AccountNumber", ""));
            record.put("IFSCCode", found.getOrDefault("IFSCCode", ""));
            record.put("BankName", found.get("BankName"));
            record.put("AccountHolderName", found.get("AccountHolderName"));
            record.put("VirtualPaymentAddress", found.getOrDefault("VirtualPaymentAddress", ""));
            record.put("AddedOn", now);
            record.put("Status", "APPROVED");
            record.put("ApprovedOn", now);
            record.put("RejectionReason", "");
            synchronized (state) {
                Wallet w = wallet(wallets, a);
                w.settlement = record;
                w.bankChannel = null;
            }
            return "1";
        });

        // "100" + [the settlement account]; "No Data Found" when none was added.
        server.handle("AEPSSettlementBankDetailsGet", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Map<String, String> record = wallet(wallets, a).settlement;
                return record == null ? "No Data Found" : "100" + new Gson().toJson(Collections.singletonList(record));
            }
        });

        // "100" + {"QRCODESVG", "VPA"} of the retailer's collect VPA.
        server.handle("EcapsCollectGetVPA", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            for (Map<String, String> c : seed.collect) {
                if (c.get("userId").equalsIgnoreCase(a.userId)) {
                    Map<String, String> reply = new LinkedHashMap<>();
                    reply.put("QRCODESVG", c.get("qrSvg"));
                    reply.put("VPA", c.get("vpa"));
                    return "100" + new Gson().toJson(reply);
                }
            }
            return "No collect VPA has been issued for this account.";
        });
    }

    private static Wallet wallet(Map<String, Wallet> wallets, State.Account a) {
        return wallets.computeIfAbsent(a.userId, id -> new Wallet());
    }

    /**
     * Null, and found filled (BankName, AccountHolderName, and AccountNumber and IFSCCode or
     * VirtualPaymentAddress), when the bank knows the account or VPA under this holder; else why not.
     */
    private static String verify(Seed seed, Map<String, String> p, Map<String, String> found) {
        String type = text(p.get("BankType")).trim();
        if (type.isEmpty() || type.startsWith("Select")) {
            return "Invalid Input";
        }
        if (type.equals("UPI")) {
            String vpa = text(p.get("UPI")).trim();
            for (Map<String, String> v : seed.vpas) {
                if (v.get("vpa").equalsIgnoreCase(vpa)) {
                    found.put("BankName", v.get("bank"));
                    found.put("AccountHolderName", v.get("holder"));
                    found.put("VirtualPaymentAddress", v.get("vpa"));
                    return null;
                }
            }
            return "UPI ID " + vpa + " not found.";
        }
        String account = text(p.get("AccountNumber")).trim();
        String ifsc = text(p.get("IFSCCode")).trim().toUpperCase();
        BankDirectory.Bank bank = BankDirectory.get().bankOfIfsc(ifsc);
        if (bank == null || !BankDirectory.get().knows(ifsc)) {
            return "Invalid IFSC code.";
        }
        for (Map<String, String> b : seed.bankAccounts) {
            if (b.get("accountNumber").equals(account) && b.get("ifsc").equals(ifsc)) {
                if (!b.get("holder").equalsIgnoreCase(text(p.get("HolderName")).trim())) {
                    return "Account holder name does not match the bank's records.";
                }
                found.put("BankName", bank.name);
                found.put("AccountHolderName", b.get("holder"));
                found.put("AccountNumber", account);
                found.put("IFSCCode", ifsc);
                return null;
            }
        }
        return "Account " + account + " not found at " + bank.name + ".";
    }

    /** Charge, GST and deduction (amount + charge + GST) of a send to bank. */
    private static BigDecimal[] fees(Seed seed, BigDecimal amount, String channel) {
        BigDecimal charge = new BigDecimal(seed.charges.get(channel));
        BigDecimal gst = charge.multiply(new BigDecimal(seed.gstPercent)).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        return new BigDecimal[]{charge, gst, amount.add(charge).add(gst)};
    }

    private static State.Transaction transaction(State.Account a, String type, String number, String prodName, BigDecimal amount) {
        State.Transaction t = new State.Transaction();
        t.userId = a.userId;
        t.type = type;
        t.number = number;
        t.prodName = prodName;
        t.amount = amount;
        t.status = "Success";
        return t;
    }

    /** The amount if it is a number above 0 with at most 2 decimals, else null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text(text).trim());
            return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.parse(text(text).trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Indian grouping, such as "1,23,456.50". */
    private static String withComma(BigDecimal amount) {
        String plain = State.money(amount);
        int dot = plain.indexOf('.');
        StringBuilder grouped = new StringBuilder(plain.substring(Math.max(0, dot - 3)));
        for (int end = dot - 3; end > 0; end -= 2) {
            grouped.insert(0, plain.substring(Math.max(0, end - 2), end) + ",");
        }
        return grouped.toString();
    }

    /** Such as "One Thousand Five Rupees and Fifty Paise Only". */
    private static String inWords(BigDecimal amount) {
        BigDecimal exact = amount.setScale(2, RoundingMode.HALF_UP);
        long rupees = exact.longValue();
        int paise = exact.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        String words = (rupees == 0 ? "Zero" : words(rupees)) + " Rupees";
        return (paise == 0 ? words : words + " and " + words(paise) + " Paise") + " Only";
    }

    private static String words(long n) {
        if (n < 20) {
            return ONES[(int) n];
        }
        if (n < 100) {
            return (TENS[(int) n / 10] + " " + ONES[(int) n % 10]).trim();
        }
        long[] units = {10000000, 100000, 1000, 100};
        String[] names = {"Crore", "Lakh", "Thousand", "Hundred"};
        for (int i = 0; i < units.length; i++) {
            if (n >= units[i]) {
                return (words(n / units[i]) + " " + names[i] + " " + words(n % units[i])).trim();
            }
        }
        return "";
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Seed load() {
        try (Reader in = new InputStreamReader(Aeps.class.getResourceAsStream("aeps.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/aeps.json is not on the class path", e);
        }
    }
}
