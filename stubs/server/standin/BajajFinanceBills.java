/*
 * Part of the stand-in for the Payism server (which cannot be had): the Bajaj Finance EMI calls of
 * BajajFinance and BajajFinanceConfirmActivity. The loans and their overdues come from bajaj.json;
 * a fetch is kept under its RequestID and FetchID, and a payment debits the typed amount, records a
 * BillPayment transaction and lowers the loan's overdue (installment first, then penal).
 * Kept per server, touched only while holding the State.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BajajFinanceBills {

    static class Loan {
        String LoanAccountNumber;
        String CustomerName;
        BigDecimal InstallmentOverdue;
        BigDecimal PenalOverdue;
    }

    /** One BajajFinanceFetchBill answered, waiting for its BajajFinancePayBill. */
    private static class Fetch {
        String userId;
        String fetchId;
        Loan loan;
        boolean used;
    }

    static void register(StandInServer server) {
        State state = server.state();
        List<Loan> loans = load();
        Map<String, Fetch> fetches = new HashMap<>();

        // "100" + {LoanAccountNumber, CustomerName, BillAmount, InstallmentOverdue, PenalOverdue, FetchID, RequestID}.
        server.handle("BajajFinanceFetchBill", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            if (!p.getOrDefault("CustomerMobile", "").matches("[6789]\\d{9}")) {
                return "Invalid Input";
            }
            Map<String, String> bill = new LinkedHashMap<>();
            synchronized (state) {
                Loan loan = null;
                for (Loan l : loans) {
                    if (l.LoanAccountNumber.equalsIgnoreCase(p.getOrDefault("LoanAccountNumber", "").trim())) {
                        loan = l;
                    }
                }
                if (loan == null) {
                    return "Loan Account Number not found";
                }
                BigDecimal due = loan.InstallmentOverdue.add(loan.PenalOverdue);
                if (due.signum() == 0) {
                    return "No EMI due for this Loan Account Number";
                }
                Fetch f = new Fetch();
                f.userId = a.userId;
                f.fetchId = "FT" + (500001 + fetches.size());
                f.loan = loan;
                String requestId = "BF" + (700001 + fetches.size());
                fetches.put(requestId, f);
                bill.put("LoanAccountNumber", loan.LoanAccountNumber);
                bill.put("CustomerName", loan.CustomerName);
                bill.put("BillAmount", State.money(due));
                bill.put("InstallmentOverdue", State.money(loan.InstallmentOverdue));
                bill.put("PenalOverdue", State.money(loan.PenalOverdue));
                bill.put("FetchID", f.fetchId);
                bill.put("RequestID", requestId);
            }
            return "100" + new Gson().toJson(bill);
        });

        // "100" + a message; the typed amount (up to the bill amount) leaves the retailer's balance.
        server.handle("BajajFinancePayBill", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.getOrDefault("Amount", "").trim());
            } catch (NumberFormatException e) {
                return "Invalid Input";
            }
            State.Transaction t = new State.Transaction();
            synchronized (state) {
                Fetch f = fetches.get(p.get("RequestID"));
                if (f == null || f.used || !f.userId.equals(a.userId) || !f.fetchId.equals(p.get("FetchID"))
                        || !f.loan.LoanAccountNumber.equals(p.get("LoanAccountNumber")) || amount.signum() <= 0) {
                    return "Invalid Input";
                }
                Loan loan = f.loan;
                BigDecimal due = loan.InstallmentOverdue.add(loan.PenalOverdue);
                if (amount.compareTo(due) > 0) {
                    return "Amount is more than the bill amount of Rs " + State.money(due);
                }
                if (a.balance.compareTo(amount) < 0) {
                    return "Insufficient balance";
                }
                t.userId = a.userId;
                t.type = "BillPayment";
                t.number = loan.LoanAccountNumber;
                t.prodKey = "BAJAJ";
                t.prodName = "Bajaj Finance";
                t.amount = amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(amount);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                f.used = true;
                BigDecimal toInstallment = amount.min(loan.InstallmentOverdue);
                loan.InstallmentOverdue = loan.InstallmentOverdue.subtract(toInstallment);
                loan.PenalOverdue = loan.PenalOverdue.subtract(amount.subtract(toInstallment));
            }
            return "100EMI of Rs " + State.money(amount) + " paid for Loan Account " + t.number + ". Txn ID " + t.id;
        });
    }

    private static List<Loan> load() {
        InputStream in = BajajFinanceBills.class.getResourceAsStream("bajaj.json");
        if (in == null) {
            throw new IllegalStateException("standin/bajaj.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<Loan>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
