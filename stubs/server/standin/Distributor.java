/*
 * Stand-in for the Payism server (which cannot be had), part of it: the distributor's calls
 * (distributor/DistMainActivity and the screens it opens). Its retailers and new retailers (one kit
 * each, and the new one can sign in), value transfers to and back from a retailer, kits bought from
 * the balance, product margins, searches over its retailers' transactions and the billing FAQ.
 * Kits are the ones in Kits (shared with the super distributor, who moves kits down); transfer
 * remarks live in memory, one list per server, touched only while holding the State. The billing
 * FAQ comes from distributor.json; companies, activation dates and margins from retailer_home.json.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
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

class Distributor {

    private static class Seed {
        String billingFaq;
        List<Map<String, String>> profiles;
        List<Map<String, String>> margins;
    }

    /** A value transfer by a distributor, with what LastTransferActivity shows of it. */
    private static class Transfer {
        State.Transaction transaction;
        State.Account retailer;
        String type;
        String remarks;
        BigDecimal retailerBefore;
        BigDecimal retailerAfter;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed = read("distributor.json");
        Seed home = read("retailer_home.json");
        // UserID to CompanyName and ActivatedOn (the date an account was added) of each account.
        Map<String, Map<String, String>> retailers = new HashMap<>();
        for (Map<String, String> profile : home.profiles) {
            Map<String, String> details = new HashMap<>();
            details.put("CompanyName", profile.get("CompanyName"));
            details.put("ActivatedOn", profile.get("AddedOn").split(" ")[0]);
            retailers.put(profile.get("UserID"), details);
        }
        List<Transfer> transfers = new ArrayList<>();
        Random random = new Random();

        server.handle("DistributorShowKits", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            return String.valueOf(Kits.of(state).available(a));
        });

        // "1" and a retailer under the distributor, for one kit; its user ID and password go out by SMS.
        server.handle("DistributorAddNewRetailer", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String first = p.getOrDefault("FirstName", "").trim();
            String last = p.getOrDefault("LastName", "").trim();
            String company = p.getOrDefault("CompanyName", "").trim();
            String mobile = p.getOrDefault("Mobile", "").trim();
            if (first.isEmpty() || last.isEmpty() || company.isEmpty() || day(p.get("Dob")) == null) {
                return "Invalid Input";
            }
            if (!mobile.matches("[6-9]\\d{9}")) {
                return "Invalid mobile number";
            }
            State.Account r = new State.Account();
            synchronized (state) {
                List<State.Account> accounts = state.accounts();
                for (State.Account other : accounts) {
                    if (other.mobile.equals(mobile)) {
                        return "Mobile number already registered";
                    }
                }
                if (!Kits.of(state).take(a, 1)) {
                    return "No kits available";
                }
                int n = 10001;
                while (state.accountById("RT" + n) != null) {
                    n++;
                }
                r.userId = "RT" + n;
                r.password = "Pay@" + (1000 + random.nextInt(9000));
                r.role = "retailer";
                r.userKey = UUID.randomUUID().toString();
                r.bankitUserId = String.format("BK003%04d", n - 10000);
                r.name = first + " " + last;
                r.mobile = mobile;
                r.balance = BigDecimal.ZERO;
                r.parent = a.userId;
                accounts.add(r);
                Map<String, String> details = new HashMap<>();
                details.put("CompanyName", company);
                details.put("ActivatedOn", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                retailers.put(r.userId, details);
            }
            state.sms(mobile, "Welcome to Payism. Your user ID is " + r.userId + " and your password " + r.password + ".");
            return "1";
        });

        // "100" + the retailers under the distributor ("100" alone if none).
        server.handle("DistributorShowRetailersList", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (State.Account r : state.accounts()) {
                    if (a.userId.equals(r.parent) && r.role.equals("retailer")) {
                        Map<String, String> details = retailers.getOrDefault(r.userId, new HashMap<>());
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("UserKey", r.userKey);
                        row.put("UserID", r.userId);
                        row.put("FirstName", firstName(r));
                        row.put("LastName", lastName(r));
                        row.put("MobileNumber", r.mobile);
                        row.put("CurrentBalance", State.money(r.balance));
                        row.put("ActivatedOn", details.getOrDefault("ActivatedOn", ""));
                        row.put("CompanyName", details.getOrDefault("CompanyName", ""));
                        rows.add(row);
                    }
                }
            }
            return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
        });

        // "1" and the amount moved: Forward from the distributor to its retailer, Reverse back.
        server.handle("DistributorValueTransferByRetailerKey", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            State.Account r = state.account(p.getOrDefault("RetailerKey", ""));
            BigDecimal amount = amount(p.get("Amount"));
            String type = p.getOrDefault("Type", "");
            boolean forward = type.equalsIgnoreCase("Forward");
            if (r == null || !a.userId.equals(r.parent) || amount == null || !forward && !type.equalsIgnoreCase("Reverse")) {
                return "Invalid Input";
            }
            synchronized (state) {
                if ((forward ? a : r).balance.compareTo(amount) < 0) {
                    return forward ? "Insufficient balance" : "Insufficient balance in the retailer's account";
                }
                Transfer transfer = new Transfer();
                State.Transaction t = new State.Transaction();
                t.userId = a.userId;
                t.type = "ValueTransfer";
                t.number = r.mobile;
                t.prodKey = "0";
                t.prodName = "Value Transfer";
                t.amount = amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                transfer.retailerBefore = r.balance;
                a.balance = forward ? a.balance.subtract(amount) : a.balance.add(amount);
                r.balance = forward ? r.balance.add(amount) : r.balance.subtract(amount);
                t.balanceAfter = a.balance;
                transfer.retailerAfter = r.balance;
                state.addTransaction(t);
                transfer.transaction = t;
                transfer.retailer = r;
                transfer.type = forward ? "Forward" : "Reverse";
                transfer.remarks = p.getOrDefault("Remarks", "");
                transfers.add(transfer);
            }
            return "1";
        });

        // "100" + the distributor's transfers, newest first, with the retailer's balances around each.
        server.handle("DistributorShowLastTransfersByMe", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (int i = transfers.size() - 1; i >= 0; i--) {
                    Transfer transfer = transfers.get(i);
                    if (a.userId.equals(transfer.transaction.userId)) {
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("UserID", transfer.retailer.userId);
                        row.put("Name", transfer.retailer.name);
                        row.put("Mobile", transfer.retailer.mobile);
                        row.put("UserRole", "Retailer");
                        row.put("PrevBal", State.money(transfer.retailerBefore));
                        row.put("Amount", State.money(transfer.transaction.amount));
                        row.put("AfterBal", State.money(transfer.retailerAfter));
                        row.put("Type", transfer.type);
                        row.put("Date", time(transfer.transaction.time));
                        row.put("Remarks", transfer.remarks);
                        rows.add(row);
                    }
                }
            }
            return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
        });

        // "1" and the kits added for their price; the TPin is the one typed.
        server.handle("DistributorBuyKits", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            int count;
            try {
                count = Integer.parseInt(p.getOrDefault("NoOfKits", "").trim());
            } catch (NumberFormatException e) {
                return "Invalid Input";
            }
            if (count < 1) {
                return "Invalid Input";
            }
            if (!a.canBuyKits) {
                return "Kit purchase is not enabled for this account";
            }
            return Kits.of(state).buy(state, a, count);
        });

        // "100" + the distributor's kit purchases, newest first ("100" alone if none).
        server.handle("DistributorBuyKitsReport", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = Kits.of(state).purchases(a);
            return rows.isEmpty() ? "100" : "100" + new Gson().toJson(rows);
        });

        // "100" + one row per active product whose category has a margin.
        server.handle("DistributorShowProductMargin", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> product : state.products()) {
                for (Map<String, String> margin : home.margins) {
                    if (margin.get("ProdCategory").equals(product.get("ProdCategory")) && "1".equals(product.get("IsActive"))) {
                        Map<String, String> row = new LinkedHashMap<>(margin);
                        row.put("ProdName", product.get("ProdName"));
                        row.put("OurProdCode", product.get("OurProdCode"));
                        rows.add(row);
                    }
                }
            }
            return "100" + new Gson().toJson(rows);
        });

        server.handle("DistributorSearchTransactionByNumber", p -> {
            String number = p.getOrDefault("Number", "").trim();
            return number.isEmpty() ? "Invalid Input" : search(state, retailers, p, null, t -> number.equals(t.number));
        });

        server.handle("DistributorGetTransactionsByDate", p -> {
            String day = day(p.get("Date"));
            return day == null ? "Invalid Date." : search(state, retailers, p, null, t -> day.equals(day(t)));
        });

        server.handle("DistributorSearchTransactionByRetailerAndDate", p -> {
            String day = day(p.get("Date"));
            State.Account r = state.account(p.getOrDefault("RetailerKey", ""));
            return day == null || r == null ? "Invalid Input" : search(state, retailers, p, r, t -> day.equals(day(t)));
        });

        server.handle("BillingFAQ", p ->
                state.account(p.get("UserKey"), p.get("TPin")) == null ? "Invalid TPin" : "100" + seed.billingFaq);
    }

    private interface Filter {
        boolean matches(State.Transaction t);
    }

    /**
     * "100" + the matching transactions of the retailers under the distributor (of one retailer if
     * given), newest first, with the 12 keys the search screens read; "NOTRANSACTION" if none.
     */
    private static String search(State state, Map<String, Map<String, String>> retailers, Map<String, String> p,
                                 State.Account retailer, Filter filter) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        if (retailer != null && !a.userId.equals(retailer.parent)) {
            return "Invalid Input";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (state) {
            List<State.Transaction> all = state.transactionsUnder(a);
            for (int i = all.size() - 1; i >= 0; i--) {
                State.Transaction t = all.get(i);
                State.Account by = state.accountById(t.userId);
                if (by == a || retailer != null && by != retailer || !filter.matches(t)) {
                    continue;
                }
                String status = "Success".equalsIgnoreCase(t.status) ? "SUCCESS"
                        : "Failure".equalsIgnoreCase(t.status) ? "FAILED" : t.status.toUpperCase();
                Map<String, String> row = new LinkedHashMap<>();
                row.put("TimeStamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(t.time)));
                row.put("FirstName", firstName(by));
                row.put("LastName", lastName(by));
                row.put("CompanyName", retailers.getOrDefault(by.userId, new HashMap<>()).getOrDefault("CompanyName", ""));
                row.put("UserID", by.userId);
                row.put("CustomerNumber", t.number == null ? "" : t.number);
                row.put("ProdName", t.prodName == null ? t.type : t.prodName);
                row.put("Amount", State.money(t.amount));
                row.put("TransCode", "TN" + t.id);
                row.put("Status", status);
                row.put("Balance", t.balanceAfter == null ? "0.00" : State.money(t.balanceAfter));
                row.put("OperatorID", status.equals("SUCCESS") ? "OP" + t.id : "--");
                rows.add(row);
            }
        }
        return rows.isEmpty() ? "NOTRANSACTION" : "100" + new Gson().toJson(rows);
    }

    /**
     * State's own list of accounts (hold the State while using it): State has no call to list or
     * add accounts, and it is not this file's to change.
     */
    private static Seed read(String file) {
        try (Reader in = new InputStreamReader(Distributor.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/" + file + " is not on the class path", e);
        }
    }

    /** The date dd/MM/yyyy as given, or null for a date that is no date. */
    private static String day(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.format(format.parse(date.trim()));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static String day(State.Transaction t) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(t.time));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(millis));
    }

    private static String firstName(State.Account a) {
        int space = a.name.indexOf(' ');
        return space < 0 ? a.name : a.name.substring(0, space);
    }

    private static String lastName(State.Account a) {
        int space = a.name.indexOf(' ');
        return space < 0 ? "" : a.name.substring(space + 1);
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
