/*
 * Stand-in for the Payism server (which cannot be had): the calls of the retailer's home, profile
 * and reports (RetailerProfileActivity and the Dist/Super profiles, MyNotificationsActivity,
 * SearchNumberActivity, SearchByDateActivity, MarginActivity, MyEarningsActivity,
 * ValueTransferActivity, SmsLogActivity). Searches, earnings and value transfers are computed from
 * the transactions in State that the other calls record; profiles, margins, notifications and the
 * SMS log come from retailer_home.json.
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RetailerHome {

    /** Rows of a search by date, as SearchByDateActivity pages them ("Load More" after a full page). */
    private static final int PAGE = 50;

    private static class Seed {
        List<Map<String, String>> profiles;
        List<Map<String, String>> margins;
        List<Map<String, String>> notifications;
        List<Map<String, String>> smsLog;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed;
        try (Reader in = new InputStreamReader(RetailerHome.class.getResourceAsStream("retailer_home.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/retailer_home.json is not on the class path", e);
        }

        // A bare array (no "100"), element 0 with the keys of the retailer, distributor and super
        // distributor profiles; the distributor and CNF are the accounts above.
        server.handle("GetUserProfile", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Map<String, String> row = new LinkedHashMap<>();
            int space = a.name.indexOf(' ');
            State.Account parent = a.parent == null ? null : state.accountById(a.parent);
            State.Account cnf = parent == null || parent.parent == null ? null : state.accountById(parent.parent);
            row.put("UserID", a.userId);
            row.put("UserRole", a.role.equals("superdistributor") ? "Super Distributor"
                    : Character.toUpperCase(a.role.charAt(0)) + a.role.substring(1));
            row.put("FirstName", space < 0 ? a.name : a.name.substring(0, space));
            row.put("LastName", space < 0 ? "" : a.name.substring(space + 1));
            row.put("DateOfBirth", "");
            row.put("CNFName", cnf == null ? "" : cnf.name);
            row.put("DistributorName", parent == null ? "" : parent.name);
            row.put("UserCode", "");
            row.put("UserMob", a.mobile);
            row.put("CompanyName", "");
            row.put("AddedOn", "");
            row.put("PANCardNumber", "");
            row.put("AadharCardNumber", "");
            row.put("UserVoterID", "");
            for (Map<String, String> profile : seed.profiles) {
                if (profile.get("UserID").equalsIgnoreCase(a.userId)) {
                    row.putAll(profile);
                }
            }
            return new Gson().toJson(Collections.singletonList(row));
        });

        // "100" + the notifications for the account's role and for all.
        server.handle("GetPushNotifications", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> n : seed.notifications) {
                if (n.get("role").equals("all") || n.get("role").equals(a.role)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("title", n.get("title"));
                    row.put("message", n.get("message"));
                    row.put("imageUrl", "");
                    row.put("timestamp", n.get("timestamp"));
                    row.put("multiCastId", String.valueOf(seed.notifications.indexOf(n) + 1));
                    rows.add(row);
                }
            }
            return "100" + new Gson().toJson(rows);
        });

        server.handle("SMSLog", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> s : seed.smsLog) {
                if (s.get("UserID").equalsIgnoreCase(a.userId)) {
                    Map<String, String> row = new LinkedHashMap<>(s);
                    row.remove("UserID");
                    rows.add(row);
                }
            }
            return "100" + new Gson().toJson(rows);
        });

        // "100" + one row per active product whose category has a margin.
        server.handle("Mymargins", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> product : state.products()) {
                Map<String, String> margin = margin(seed, product.get("ProdCategory"));
                if (margin != null && "1".equals(product.get("IsActive"))) {
                    Map<String, String> row = new LinkedHashMap<>(margin);
                    row.put("ProdName", product.get("ProdName"));
                    row.put("OurProdCode", product.get("OurProdCode"));
                    rows.add(row);
                }
            }
            return "100" + new Gson().toJson(rows);
        });

        // A bare array of the account's transactions with this customer number, newest first.
        server.handle("SearchTransactionByCustomerNumber", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String number = p.getOrDefault("number", "").trim();
            if (number.isEmpty()) {
                return "Invalid Input";
            }
            List<State.Transaction> all = state.transactionsUnder(a);
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (number.equals(all.get(i).number)) {
                    rows.add(row(state, seed, all.get(i), i + 1));
                }
            }
            return rows.isEmpty() ? "NOTRANSACTION" : new Gson().toJson(rows);
        });

        server.handle("SearchTransactionByDate", p -> byDate(state, seed, p, Integer.MAX_VALUE));

        // The next page: rows older than the last row shown (SNo lastSrNo).
        server.handle("SearchTransactionByDateShowMore", p -> {
            try {
                return byDate(state, seed, p, Integer.parseInt(p.getOrDefault("lastSrNo", "").trim()));
            } catch (NumberFormatException e) {
                return "Invalid Input";
            }
        });

        // "100" + per product: the volume of the account's successful transactions in the range
        // and the commission earned on them; "NODATA" when there are none.
        server.handle("ShowEarnings", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            long[] range = range(p.get("startDate"), p.get("endDate"));
            if (range == null) {
                return "Invalid Input";
            }
            Map<String, BigDecimal[]> byProduct = new LinkedHashMap<>();
            for (State.Transaction t : state.transactionsUnder(a)) {
                if (a.userId.equals(t.userId) && "Success".equalsIgnoreCase(t.status) && !"ValueTransfer".equals(t.type)
                        && t.time >= range[0] && t.time < range[1]) {
                    BigDecimal[] sums = byProduct.computeIfAbsent(t.prodName == null ? t.type : t.prodName,
                            k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    sums[0] = sums[0].add(t.amount);
                    sums[1] = sums[1].add(earning(state, seed, t));
                }
            }
            if (byProduct.isEmpty()) {
                return "NODATA";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map.Entry<String, BigDecimal[]> e : byProduct.entrySet()) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("ProdName", e.getKey());
                row.put("Volume", State.money(e.getValue()[0]));
                row.put("Earning", State.money(e.getValue()[1]));
                rows.add(row);
            }
            return "100" + new Gson().toJson(rows);
        });

        // "100" + the value transfers to the account in the range, oldest first ("100" alone when
        // none). A transfer is a ValueTransfer transaction of another account whose number is this
        // account's mobile; one that raised the sender's balance took money back (Reverse). The
        // account's balances around each one are worked back from its balance now.
        server.handle("RetailerValueTransfers", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            long[] range = range(p.get("startDate"), p.get("endDate"));
            if (range == null) {
                return "Invalid Input";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                State.Account root = a;
                while (root.parent != null && state.accountById(root.parent) != null) {
                    root = state.accountById(root.parent);
                }
                List<State.Transaction> all = state.transactionsUnder(root);
                BigDecimal balance = a.balance;
                for (int i = all.size() - 1; i >= 0; i--) {
                    State.Transaction t = all.get(i);
                    if (a.userId.equals(t.userId)) {
                        if (t.balanceBefore != null) {
                            balance = t.balanceBefore;
                        }
                        continue;
                    }
                    if (!"ValueTransfer".equals(t.type) || !a.mobile.equals(t.number) || !"Success".equalsIgnoreCase(t.status)) {
                        continue;
                    }
                    State.Account from = state.accountById(t.userId);
                    boolean reverse = t.balanceBefore != null && t.balanceAfter != null && t.balanceAfter.compareTo(t.balanceBefore) > 0;
                    BigDecimal amount = reverse ? t.amount.negate() : t.amount;
                    BigDecimal before = balance.subtract(amount);
                    if (t.time >= range[0] && t.time < range[1]) {
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("TransferID", t.id);
                        row.put("TransferType", reverse ? "Reverse" : "Forward");
                        row.put("FromUserType", from == null ? "" : Character.toUpperCase(from.role.charAt(0)) + from.role.substring(1));
                        row.put("FromUserKey", from == null ? "" : from.userKey);
                        row.put("ToUserKey", a.userKey);
                        row.put("FromPrevBal", t.balanceBefore == null ? "0.00" : State.money(t.balanceBefore));
                        row.put("FromAfterBal", t.balanceAfter == null ? "0.00" : State.money(t.balanceAfter));
                        row.put("ToPrevBal", State.money(before));
                        row.put("ToAfterBal", State.money(balance));
                        row.put("TransferSource", "Android");
                        row.put("TransferRemarks", t.prodName == null ? "" : t.prodName);
                        row.put("TransferCode", "VT" + t.id);
                        row.put("TransferTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t.time)));
                        row.put("Amount", State.money(amount));
                        row.put("RequestID", "0");
                        rows.add(0, row);
                    }
                    balance = before;
                }
            }
            return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
        });
    }

    /** One page of the account's transactions in the date range with SNo below olderThan, newest first. */
    private static String byDate(State state, Seed seed, Map<String, String> p, int olderThan) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        long[] range = range(p.get("startDate"), p.get("endDate"));
        if (range == null) {
            return "Invalid Input";
        }
        List<State.Transaction> all = state.transactionsUnder(a);
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = Math.min(all.size(), olderThan - 1) - 1; i >= 0 && rows.size() < PAGE; i--) {
            State.Transaction t = all.get(i);
            if (t.time >= range[0] && t.time < range[1]) {
                rows.add(row(state, seed, t, i + 1));
            }
        }
        return rows.isEmpty() ? "NOTRANSACTION" : new Gson().toJson(rows);
    }

    /** From the start of the first day to the end of the last (dd/MM/yyyy), or null for a date that is no date. */
    private static long[] range(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return new long[]{format.parse(start.trim()).getTime(), format.parse(end.trim()).getTime() + 24L * 60 * 60 * 1000};
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A transaction with the 27 keys SearchNumberActivity and SearchByDateActivity read. */
    private static Map<String, String> row(State state, Seed seed, State.Transaction t, int sNo) {
        Map<String, String> product = product(state, t.prodKey);
        Map<String, String> margin = product == null ? null : margin(seed, product.get("ProdCategory"));
        return transactionRow(state, t, sNo, product, margin == null ? "0.00" : margin.get("ProdMargin"),
                earning(state, seed, t));
    }

    /**
     * A transaction with the 27 keys the retailer's and the super distributor's searches read; the
     * margin percent and amount are those of whoever asks.
     */
    static Map<String, String> transactionRow(State state, State.Transaction t, int sNo, Map<String, String> product,
                                              String marginPercent, BigDecimal marginAmount) {
        State.Account a = state.accountById(t.userId);
        BigDecimal before = t.balanceBefore == null ? BigDecimal.ZERO : t.balanceBefore;
        BigDecimal after = t.balanceAfter == null ? before : t.balanceAfter;
        String status = "Success".equalsIgnoreCase(t.status) ? "SUCCESS"
                : "Failure".equalsIgnoreCase(t.status) ? "FAILED" : t.status.toUpperCase();
        String code = product == null ? "" : product.get("OurProdCode");
        Map<String, String> row = new LinkedHashMap<>();
        row.put("SNo", String.valueOf(sNo));
        row.put("TransID", t.id);
        row.put("TransCode", "TN" + t.id);
        row.put("CustomerNumber", t.number == null ? "" : t.number);
        row.put("RechargeAmount", State.money(t.amount));
        row.put("MarginKey", t.prodKey == null ? "" : t.prodKey);
        row.put("MarginPercent", marginPercent);
        row.put("MarginAmount", State.money(marginAmount));
        row.put("AmountDeducted", State.money(before.subtract(after)));
        row.put("UserKey", a == null ? "" : a.userKey);
        row.put("UserMob", a == null ? "" : a.mobile);
        row.put("UserID", t.userId);
        row.put("UserBalBefore", State.money(before));
        row.put("UserBalAfter", State.money(after));
        row.put("ProdKey", t.prodKey == null ? "" : t.prodKey);
        row.put("OurProdCode", code);
        row.put("RechargeSource", "Android");
        row.put("ProdCodeSend", code);
        row.put("APIResponse", t.status);
        row.put("OurResponse", t.status);
        row.put("TimeStamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(t.time)));
        row.put("Status", status);
        row.put("ComingFrom", "APP");
        row.put("SMSKey", "0");
        row.put("ProdName", t.prodName == null ? t.type : t.prodName);
        row.put("OperatorID", status.equals("SUCCESS") ? "OP" + t.id : "--");
        row.put("NewStatus", status);
        return row;
    }

    /**
     * The retailer's commission on a successful transaction: Rs. 10 up to 1500 and 0.60 % above on
     * a money transfer, Rs. 5 up to 4000 and 0.30 % above on an electricity bill (the slabs
     * MarginActivity shows), else its product category's margin.
     */
    private static BigDecimal earning(State state, Seed seed, State.Transaction t) {
        if (!"Success".equalsIgnoreCase(t.status) || t.amount == null) {
            return BigDecimal.ZERO;
        }
        Map<String, String> product = product(state, t.prodKey);
        String category = product == null ? null : product.get("ProdCategory");
        BigDecimal percent;
        if ("MoneyTransfer".equals(t.type)) {
            if (t.amount.compareTo(new BigDecimal("1500")) <= 0) {
                return BigDecimal.TEN;
            }
            percent = new BigDecimal("0.60");
        } else if ("Electricity".equals(category)) {
            if (t.amount.compareTo(new BigDecimal("4000")) <= 0) {
                return new BigDecimal("5");
            }
            percent = new BigDecimal("0.30");
        } else {
            Map<String, String> margin = margin(seed, category);
            percent = margin == null ? BigDecimal.ZERO : new BigDecimal(margin.get("ProdMargin"));
        }
        return t.amount.multiply(percent).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
    }

    private static Map<String, String> product(State state, String prodKey) {
        for (Map<String, String> product : state.products()) {
            if (product.get("ProdKey").equals(prodKey)) {
                return product;
            }
        }
        return null;
    }

    private static Map<String, String> margin(Seed seed, String category) {
        for (Map<String, String> margin : seed.margins) {
            if (margin.get("ProdCategory").equals(category)) {
                return margin;
            }
        }
        return null;
    }
}
