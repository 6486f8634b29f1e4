/*
 * Stand-in for the Payism server (which cannot be had), part of it: the super distributor's calls
 * (CreateDistributorActivity, KitManagementActivity, SuperBuyKitsActivity and its report,
 * ViewChainActivity, SuperRetailerListActivity, SuperTransferNumberFragment,
 * SuperRequestValueFragment, SuperRecentRequestActivity, SuperLastTransfersActivity, the two
 * searches and SuperMarginActivity), answered from State, the kits in Kits, and company and
 * member-since dates and margins from retailer_home.json. Requests to the company accounts, the
 * profiles of new distributors and transfer remarks live in memory, one set per server.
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class SuperDistributor {

    /** Rows of a search by date (SuperSearchDateActivity asks for the next page by the last SNo). */
    private static final int PAGE = 50;

    private static class Seed {
        List<Map<String, String>> profiles;
        List<Map<String, String>> margins;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed;
        try (Reader in = new InputStreamReader(SuperDistributor.class.getResourceAsStream("retailer_home.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/retailer_home.json is not on the class path", e);
        }
        // CompanyName and AddedOn of the distributors created here, by UserID.
        Map<String, Map<String, String>> created = new HashMap<>();
        List<Map<String, String>> requests = new ArrayList<>();
        // Remarks of the value transfers made here, by transaction id.
        Map<String, String> remarks = new HashMap<>();
        Random random = new Random();

        // "1" once the distributor is added under this account; its user ID and password go out by SMS.
        server.handle("SuperDistAddNewDistributor", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = p.getOrDefault("mobileNumber", "").trim();
            if (p.getOrDefault("firstName", "").trim().isEmpty() || p.getOrDefault("lastName", "").trim().isEmpty()
                    || p.getOrDefault("companyName", "").trim().isEmpty() || !mobile.matches("[6789]\\d{9}")
                    || date(p.get("dateofBirth")) == null) {
                return "Invalid Input";
            }
            State.Account d = new State.Account();
            synchronized (state) {
                List<State.Account> accounts = state.accounts();
                int last = 10000;
                for (State.Account x : accounts) {
                    if (x.mobile.equals(mobile)) {
                        return "Mobile number already registered";
                    }
                    if (x.userId.startsWith("DT")) {
                        last = Math.max(last, Integer.parseInt(x.userId.substring(2)));
                    }
                }
                d.userId = "DT" + (last + 1);
                d.password = "Dist@" + (1000 + random.nextInt(9000));
                d.role = "distributor";
                d.kyc = !p.getOrDefault("PANCardNumber", "").trim().isEmpty() || !p.getOrDefault("aadharNumber", "").trim().isEmpty();
                d.userKey = UUID.randomUUID().toString();
                d.bankitUserId = "BK002" + d.userId.substring(3);
                d.name = p.get("firstName").trim() + " " + p.get("lastName").trim();
                d.mobile = mobile;
                d.balance = BigDecimal.ZERO;
                d.parent = a.userId;
                d.canBuyKits = true;
                accounts.add(d);
                Map<String, String> profile = new HashMap<>();
                profile.put("CompanyName", p.get("companyName").trim());
                profile.put("AddedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                created.put(d.userId, profile);
            }
            state.sms(mobile, "Welcome to Payism. Your user ID is " + d.userId + " and your password is " + d.password + ".");
            return "1";
        });

        server.handle("SuperDistributorShowAvailableKits", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            return a == null ? "Invalid TPin" : String.valueOf(Kits.of(state).available(a));
        });

        // "100" + this account's distributors, with their retailers' count and balances.
        server.handle("SuperDistributorShowAllDistributors", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (State.Account d : below(state, a)) {
                    List<State.Account> retailers = below(state, d);
                    BigDecimal chain = BigDecimal.ZERO;
                    for (State.Account r : retailers) {
                        chain = chain.add(r.balance);
                    }
                    Map<String, String> row = names(d);
                    row.put("CompanyName", profile(seed, created, d).get("CompanyName"));
                    row.put("UserMob", d.mobile);
                    row.put("UserRole", "Distributor");
                    row.put("UserKey", d.userKey);
                    row.put("UserID", d.userId);
                    row.put("CurrentBalance", State.money(d.balance));
                    row.put("MemberSince", profile(seed, created, d).get("AddedOn"));
                    row.put("NoOfRetailers", String.valueOf(retailers.size()));
                    row.put("ChainBalance", State.money(chain));
                    rows.add(row);
                }
            }
            return list(rows);
        });

        server.handle("SuperDistributorTransferKits", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            State.Account d = distributor(state, a, p.get("DistributorKey"));
            int count = count(p.get("Kit"));
            if (d == null || count <= 0) {
                return "Invalid Input";
            }
            return Kits.of(state).move(a, d, count) ? "1" : "Insufficient kits";
        });

        // The TPin comes as userTPin here.
        server.handle("SuperDistributorBuyKits", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("userTPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            int count = count(p.get("EnterNoKit"));
            return count <= 0 ? "Invalid Input" : Kits.of(state).buy(state, a, count);
        });

        server.handle("SuperDistributorBuyKitsReport", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            return a == null ? "Invalid TPin" : list(Kits.of(state).purchases(a));
        });

        server.handle("SuperDistributorGetRetailerByDistr", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                State.Account d = distributor(state, a, p.get("DistributorKey"));
                if (d == null) {
                    return "Invalid Input";
                }
                for (State.Account r : below(state, d)) {
                    Map<String, String> row = names(r);
                    row.put("UserMob", r.mobile);
                    row.put("UserRole", "Retailer");
                    row.put("UserID", r.userId);
                    row.put("Balance", State.money(r.balance));
                    row.put("AddedOn", profile(seed, created, r).get("AddedOn"));
                    row.put("CompanyName", profile(seed, created, r).get("CompanyName"));
                    rows.add(row);
                }
            }
            return list(rows);
        });

        // Forward moves the amount to the distributor, Reverse takes it back; recorded as a
        // ValueTransfer of this account with the distributor's mobile.
        server.handle("SuperDistributorValueTransferByDistrKey", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("Amount"));
            String type = p.getOrDefault("Type", "");
            synchronized (state) {
                State.Account d = distributor(state, a, p.get("distKey"));
                if (d == null || amount == null || !type.equalsIgnoreCase("Forward") && !type.equalsIgnoreCase("Reverse")) {
                    return "Invalid Input";
                }
                boolean forward = type.equalsIgnoreCase("Forward");
                State.Account from = forward ? a : d;
                State.Account to = forward ? d : a;
                if (from.balance.compareTo(amount) < 0) {
                    return "Insufficient balance";
                }
                State.Transaction t = new State.Transaction();
                t.userId = a.userId;
                t.type = "ValueTransfer";
                t.number = d.mobile;
                t.prodKey = "0";
                t.prodName = "Value Transfer";
                t.amount = amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                from.balance = from.balance.subtract(amount);
                to.balance = to.balance.add(amount);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                remarks.put(t.id, p.getOrDefault("Remarks", ""));
            }
            return "1";
        });

        // A request to the company for value: "1" once filed; it stays Pending (the company
        // approves outside the app).
        server.handle("SuperDistributorRequestValueFromAccounts", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            BigDecimal amount = amount(p.get("amount"));
            if (amount == null || p.getOrDefault("paymentMode", "").isEmpty() || p.getOrDefault("refrenceNumber", "").isEmpty()
                    || p.getOrDefault("bankvalue", "").isEmpty() || date(p.get("paymentDate")) == null) {
                return "Invalid Input";
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("FromUserKey", a.userKey);
            row.put("Amount", State.money(amount));
            row.put("PaymentMode", p.get("paymentMode"));
            row.put("RefNo", p.get("refrenceNumber"));
            row.put("ReceivingBank", p.get("bankvalue"));
            row.put("PaymentDate", p.get("paymentDate"));
            row.put("TimeStamp", new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date()));
            row.put("RequestStatus", "Pending");
            synchronized (state) {
                row.put("RequestID", String.valueOf(requests.size() + 1));
                requests.add(row);
            }
            return "1";
        });

        server.handle("SuperDistributorShowRecentValueRequestsFromAccounts", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (Map<String, String> r : requests) {
                    if (r.get("FromUserKey").equals(a.userKey)) {
                        rows.add(0, r);
                    }
                }
            }
            return list(rows);
        });

        // "100" + this account's value transfers (its own and the approved requests), newest
        // first, with its balance around each; Reverse where the transfer raised it.
        server.handle("SuperDistributorShowLastTransfersByMe", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (State.Transaction t : state.transactionsUnder(a)) {
                    if (!a.userId.equals(t.userId) || !"ValueTransfer".equals(t.type)) {
                        continue;
                    }
                    State.Account d = null;
                    for (State.Account x : state.accounts()) {
                        if (x.mobile.equals(t.number)) {
                            d = x;
                        }
                    }
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("UserID", d == null ? "" : d.userId);
                    row.put("Name", d == null ? "" : d.name);
                    row.put("Mobile", t.number);
                    row.put("UserRole", "Distributor");
                    row.put("PrevBal", State.money(t.balanceBefore));
                    row.put("Amount", State.money(t.amount));
                    row.put("AfterBal", State.money(t.balanceAfter));
                    row.put("Type", t.balanceAfter.compareTo(t.balanceBefore) > 0 ? "Reverse" : "Forward");
                    row.put("Date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(t.time)));
                    row.put("Remarks", remarks.getOrDefault(t.id, ""));
                    rows.add(0, row);
                }
            }
            return list(rows);
        });

        // "100" + the chain's transactions with this customer number, newest first.
        server.handle("SuperDistributorSearchTransaction", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String number = p.getOrDefault("numberString", "").trim();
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
            return list(rows);
        });

        // One page of the chain's transactions of that day with SNo below lastSrNo, newest first.
        server.handle("SuperDistributorSearchByDate", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Date day = date(p.get("chooseDateString"));
            int olderThan = count(p.get("lastSrNo"));
            if (day == null || olderThan <= 0) {
                return "Invalid Input";
            }
            long start = day.getTime();
            long end = start + 24L * 60 * 60 * 1000;
            List<State.Transaction> all = state.transactionsUnder(a);
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = Math.min(all.size(), olderThan - 1) - 1; i >= 0 && rows.size() < PAGE; i--) {
                State.Transaction t = all.get(i);
                if (t.time >= start && t.time < end) {
                    rows.add(row(state, seed, t, i + 1));
                }
            }
            return list(rows);
        });

        // "100" + one row per active product whose category has margins.
        server.handle("SuperDistributorShowProductMargin", p -> {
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
            return list(rows);
        });
    }

    /** "100" + the rows as a JSON array, or "100" alone when there are none. */
    private static String list(List<Map<String, String>> rows) {
        return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
    }

    /**
     * Every account of the state, to be used while holding it. State has no call that lists or
     * adds accounts, so its list is reached directly.
     */
    /** The accounts right below this one. */
    private static List<State.Account> below(State state, State.Account top) {
        List<State.Account> found = new ArrayList<>();
        for (State.Account x : state.accounts()) {
            if (top.userId.equalsIgnoreCase(x.parent)) {
                found.add(x);
            }
        }
        return found;
    }

    /** The distributor of this UserKey right below the account, or null. */
    private static State.Account distributor(State state, State.Account a, String userKey) {
        State.Account d = userKey == null ? null : state.account(userKey);
        return d != null && d.role.equals("distributor") && a.userId.equalsIgnoreCase(d.parent) ? d : null;
    }

    private static Map<String, String> names(State.Account x) {
        int space = x.name.indexOf(' ');
        Map<String, String> row = new LinkedHashMap<>();
        row.put("FirstName", space < 0 ? x.name : x.name.substring(0, space));
        row.put("LastName", space < 0 ? "" : x.name.substring(space + 1));
        return row;
    }

    /** CompanyName and AddedOn of the account ("" when unknown). */
    private static Map<String, String> profile(Seed seed, Map<String, Map<String, String>> created, State.Account x) {
        Map<String, String> found = new HashMap<>();
        found.put("CompanyName", "");
        found.put("AddedOn", "");
        for (Map<String, String> profile : seed.profiles) {
            if (profile.get("UserID").equalsIgnoreCase(x.userId)) {
                found.putAll(profile);
            }
        }
        found.putAll(created.getOrDefault(x.userId, new HashMap<>()));
        return found;
    }

    /** A transaction with the 27 keys SuperSearchNumberActivity and SuperSearchDateActivity read. */
    private static Map<String, String> row(State state, Seed seed, State.Transaction t, int sNo) {
        Map<String, String> product = null;
        for (Map<String, String> x : state.products()) {
            if (x.get("ProdKey").equals(t.prodKey)) {
                product = x;
            }
        }
        Map<String, String> margin = product == null ? null : margin(seed, product.get("ProdCategory"));
        String percent = margin == null ? "0.00" : margin.get("ProdMarginCnF");
        BigDecimal amount = "Success".equalsIgnoreCase(t.status) ? t.amount.multiply(new BigDecimal(percent))
                .divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        return RetailerHome.transactionRow(state, t, sNo, product, percent, amount);
    }

    private static Map<String, String> margin(Seed seed, String category) {
        for (Map<String, String> margin : seed.margins) {
            if (margin.get("ProdCategory").equals(category)) {
                return margin;
            }
        }
        return null;
    }

    /** A dd/MM/yyyy date (start of the day), or null. */
    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A whole number, or 0 for none. */
    private static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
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
