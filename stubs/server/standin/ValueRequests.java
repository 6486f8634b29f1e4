/*
 * Stand-in for the Payism server (which cannot be had): value requests from a distributor to the
 * super distributor above it. DistributorInsertValueRequestToSuperNew (distributor/
 * RequestValueFragment) files one; SuperTransferValueFragment lists the pending ones and approves
 * them (the amount moves from the super distributor's balance to the distributor's) or rejects
 * them. The requests live in memory, one list per server, touched only while holding the State.
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ValueRequests {

    private static class Request {
        String id;
        /** UserKey of the distributor that asked. */
        String fromUserKey;
        /** UserID of the super distributor asked. */
        String toUserId;
        BigDecimal amount;
        String paymentMode;
        String refNo;
        String bank;
        String paymentDate;
        /** pending, approved or rejected. */
        String status = "pending";
        String remarks = "";
    }

    static void register(StandInServer server) {
        State state = server.state();
        List<Request> requests = new ArrayList<>();

        // "1" once filed with the distributor's parent; "Invalid Input" for a bad amount or no parent.
        server.handle("DistributorInsertValueRequestToSuperNew", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            if (amount == null || a.parent == null) {
                return "Invalid Input";
            }
            Request r = new Request();
            r.fromUserKey = a.userKey;
            r.toUserId = a.parent;
            r.amount = amount;
            r.paymentMode = p.getOrDefault("PaymentMode", "");
            r.refNo = p.getOrDefault("ReferenceNumber", "");
            r.bank = p.getOrDefault("BankValue", "");
            r.paymentDate = p.getOrDefault("PaymentDate", "");
            synchronized (state) {
                r.id = String.valueOf(requests.size() + 1);
                requests.add(r);
            }
            return "1";
        });

        // "100" + the pending requests addressed to this account, oldest first; bare "100" if none.
        server.handle("SuperDistributorShowValueRequests", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (Request r : requests) {
                    if (r.status.equals("pending") && r.toUserId.equalsIgnoreCase(a.userId)) {
                        State.Account from = state.account(r.fromUserKey);
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("RequestID", r.id);
                        row.put("UserID", from.userId);
                        row.put("Name", from.name);
                        row.put("Mobile", from.mobile);
                        row.put("Amount", State.money(r.amount));
                        row.put("PaymentMode", r.paymentMode);
                        row.put("RefNo", r.refNo);
                        row.put("Bank", r.bank);
                        row.put("PaymentDate", r.paymentDate);
                        rows.add(row);
                    }
                }
            }
            return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
        });

        // "1" and the amount moved down, with a transaction of the super distributor recorded.
        server.handle("SuperDistributorApproveValueRequest", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Request r = pending(requests, p.get("RequestID"), a);
                if (r == null) {
                    return "Invalid Input";
                }
                if (a.balance.compareTo(r.amount) < 0) {
                    return "Insufficient balance";
                }
                State.Account to = state.account(r.fromUserKey);
                State.Transaction t = new State.Transaction();
                t.id = "VR" + r.id;
                t.userId = a.userId;
                t.type = "ValueTransfer";
                t.number = to.mobile;
                t.prodKey = "0";
                t.prodName = "Value Transfer";
                t.amount = r.amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(r.amount);
                to.balance = to.balance.add(r.amount);
                t.balanceAfter = a.balance;
                t.time = System.currentTimeMillis();
                state.addTransaction(t);
                r.status = "approved";
                r.remarks = p.getOrDefault("Remarks", "");
            }
            return "1";
        });

        server.handle("SuperDistributorRejectValueRequest", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            synchronized (state) {
                Request r = pending(requests, p.get("RequestID"), a);
                if (r == null) {
                    return "Invalid Input";
                }
                r.status = "rejected";
            }
            return "1";
        });
    }

    /** The pending request of this id addressed to this account, or null. */
    private static Request pending(List<Request> requests, String id, State.Account to) {
        for (Request r : requests) {
            if (r.id.equals(id) && r.status.equals("pending") && r.toUserId.equalsIgnoreCase(to.userId)) {
                return r;
            }
        }
        return null;
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
