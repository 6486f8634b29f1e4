/*
 * Stand-in for the Payism server (which cannot be had), part of it: PaySo loan repayment
 * (PaysoLoanRePayActivity). The PaySo customers and their dues come from payso.json; a repayment
 * of the whole due is paid from the retailer's balance, recorded as a transaction and clears the due.
 * No lender stands behind it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PaySo {

    /** One customer of payso.json. */
    private static class Customer {
        String custID;
        String mobile;
        String amountDue;
    }

    static void register(StandInServer server) {
        State state = server.state();
        List<Customer> customers = load();
        Map<String, BigDecimal> dues = new HashMap<>();
        for (Customer c : customers) {
            dues.put(c.custID, new BigDecimal(c.amountDue));
        }

        // "100" + [{custID, custMobile, Amount}] of the customer with this id and mobile.
        server.handle("PaysoCheckCustExists", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Customer c = customer(customers, p);
            if (c == null) {
                return "Customer not found.";
            }
            BigDecimal due;
            synchronized (state) {
                due = dues.get(c.custID);
            }
            if (due.signum() == 0) {
                return "No amount is due for customer " + c.custID + ".";
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("custID", c.custID);
            row.put("custMobile", c.mobile);
            row.put("Amount", State.money(due));
            return "100" + new Gson().toJson(Collections.singletonList(row));
        });

        // Pays the whole due: "100" + the message; "Insufficient Balance" (recorded as a failure).
        server.handle("PaysoConfirmRepayment", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Customer c = customer(customers, p);
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.get("Amount").trim());
            } catch (RuntimeException e) {
                amount = null;
            }
            State.Transaction t = new State.Transaction();
            synchronized (state) {
                if (c == null || amount == null || amount.signum() <= 0 || amount.compareTo(dues.get(c.custID)) != 0) {
                    return "Invalid Input";
                }
                t.userId = a.userId;
                t.type = "LoanRepayment";
                t.number = c.mobile;
                t.prodName = "PaySo Loan Repayment";
                t.amount = amount;
                t.balanceBefore = a.balance;
                if (a.balance.compareTo(amount) < 0) {
                    t.status = "Failure";
                } else {
                    t.status = "Success";
                    a.balance = a.balance.subtract(amount);
                    dues.put(c.custID, BigDecimal.ZERO);
                }
                t.balanceAfter = a.balance;
                state.addTransaction(t);
            }
            if (t.status.equals("Failure")) {
                return "Insufficient Balance";
            }
            return "100Repayment of Rs. " + State.money(amount) + " received for PaySo customer " + c.custID
                    + ". Transaction ID: " + t.id;
        });
    }

    /** The customer with the request's custID and mobile, or null. */
    private static Customer customer(List<Customer> customers, Map<String, String> p) {
        for (Customer c : customers) {
            if (c.custID.equalsIgnoreCase(String.valueOf(p.get("custID")).trim()) && c.mobile.equals(String.valueOf(p.get("mobile")).trim())) {
                return c;
            }
        }
        return null;
    }

    private static List<Customer> load() {
        try (Reader in = new InputStreamReader(PaySo.class.getResourceAsStream("payso.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<List<Customer>>() {}.getType());
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/payso.json is not on the class path", e);
        }
    }
}
