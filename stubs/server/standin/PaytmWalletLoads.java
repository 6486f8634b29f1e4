/*
 * Part of the stand-in for the Payism server (which cannot be had): the Paytm wallet load calls of
 * PaytmWalletActivity. Method1SendOTP quotes the load (commission 0.5% of the amount, TDS 5% of the
 * commission, deduction = amount - commission + TDS) and sends an OTP to the wallet's mobile;
 * Method2Confirm checks that OTP, debits the deduction and records a WalletLoad transaction.
 * Kept per server, touched only while holding the State.
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class PaytmWalletLoads {

    private static final BigDecimal COMMISSION_RATE = new BigDecimal("0.005");
    private static final BigDecimal TDS_RATE = new BigDecimal("0.05");
    private static final BigDecimal MAX_LOAD = new BigDecimal("10000");

    /** One quoted load, waiting for its OTP. */
    private static class Load {
        String userId;
        String mobile;
        BigDecimal amount;
        BigDecimal deduction;
        String otp;
        boolean done;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Map<String, Load> loads = new HashMap<>();

        // {Status "SUCCESS", PayTMWalletNumber, Amount, Commission, TDS, Deduction, UniqueID} or {Status "FAILED", Description}.
        server.handle("Method1SendOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.getOrDefault("PaytmMobile", "");
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.getOrDefault("Amount", "").trim()).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return failed("Invalid amount");
            }
            if (!mobile.matches("[6789]\\d{9}")) {
                return failed("Invalid Paytm mobile number");
            }
            if (amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(MAX_LOAD) > 0) {
                return failed("Amount must be between Rs 1 and Rs " + State.money(MAX_LOAD));
            }
            BigDecimal commission = amount.multiply(COMMISSION_RATE).setScale(2, RoundingMode.HALF_UP);
            BigDecimal tds = commission.multiply(TDS_RATE).setScale(2, RoundingMode.HALF_UP);
            Load load = new Load();
            load.userId = a.userId;
            load.mobile = mobile;
            load.amount = amount;
            load.deduction = amount.subtract(commission).add(tds);
            String uniqueId;
            synchronized (state) {
                if (a.balance.compareTo(load.deduction) < 0) {
                    return failed("Insufficient balance");
                }
                load.otp = state.newOtp(a);
                uniqueId = "PTM" + (300001 + loads.size());
                loads.put(uniqueId, load);
            }
            state.sms(mobile, "Your OTP to load Rs " + State.money(amount) + " into your Paytm wallet is " + load.otp);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Status", "SUCCESS");
            r.put("PayTMWalletNumber", mobile);
            r.put("Amount", State.money(amount));
            r.put("Commission", State.money(commission));
            r.put("TDS", State.money(tds));
            r.put("Deduction", State.money(load.deduction));
            r.put("UniqueID", uniqueId);
            return new Gson().toJson(r);
        });

        // {Status "SUCCESS" or "FAILED", Description}.
        server.handle("Method2Confirm", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            State.Transaction t = new State.Transaction();
            synchronized (state) {
                Load load = loads.get(p.get("UniqueID"));
                if (load == null || load.done || !load.userId.equals(a.userId)) {
                    return "Invalid Input";
                }
                if (!load.otp.equals(p.get("OTP"))) {
                    return failed("Invalid OTP");
                }
                if (a.balance.compareTo(load.deduction) < 0) {
                    return failed("Insufficient balance");
                }
                load.done = true;
                t.userId = a.userId;
                t.type = "WalletLoad";
                t.number = load.mobile;
                t.prodKey = "PAYTM";
                t.prodName = "Paytm Wallet";
                t.amount = load.amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(load.deduction);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
            }
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Status", "SUCCESS");
            r.put("Description", "Rs " + State.money(t.amount) + " loaded into Paytm wallet " + t.number + ". Txn ID " + t.id);
            return new Gson().toJson(r);
        });
    }

    private static String failed(String description) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("Status", "FAILED");
        r.put("Description", description);
        return new Gson().toJson(r);
    }
}
