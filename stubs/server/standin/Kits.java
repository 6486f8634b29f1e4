/*
 * Stand-in for the Payism server (which cannot be had), part of it: the retailer kits each account
 * holds, one store per State, seeded from kits.json. A kit bought is paid from the buyer's balance
 * (recorded as a "KitPurchase" transaction and in the purchase report); kits move down the chain
 * by transfer (SuperDistributor's SuperDistributorTransferKits).
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Kits {

    private static final Map<State, Kits> BY_STATE = new WeakHashMap<>();

    private static class Seed {
        Map<String, String> rates;
        Map<String, Integer> kits;
    }

    private final Seed seed;
    /** Kits held, by upper-case UserID. */
    private final Map<String, Integer> held = new HashMap<>();
    /** Rows of the kit purchase reports, oldest first, with the buyer's UserID under "UserID". */
    private final List<Map<String, String>> purchases = new ArrayList<>();

    private Kits() {
        try (Reader in = new InputStreamReader(Kits.class.getResourceAsStream("kits.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("standin/kits.json is not on the class path", e);
        }
        for (Map.Entry<String, Integer> e : seed.kits.entrySet()) {
            held.put(e.getKey().toUpperCase(), e.getValue());
        }
    }

    /** The kits kept for this server state. */
    public static Kits of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new Kits());
        }
    }

    public synchronized int available(State.Account a) {
        return held.getOrDefault(a.userId.toUpperCase(), 0);
    }

    /** Takes count kits from the account; false (nothing taken) if it holds fewer. */
    public synchronized boolean take(State.Account a, int count) {
        int n = available(a);
        if (count <= 0 || n < count) {
            return false;
        }
        held.put(a.userId.toUpperCase(), n - count);
        return true;
    }

    /** Moves count kits from one account to another; false (nothing moved) if from holds fewer. */
    public synchronized boolean move(State.Account from, State.Account to, int count) {
        if (!take(from, count)) {
            return false;
        }
        held.put(to.userId.toUpperCase(), available(to) + count);
        return true;
    }

    /**
     * Buys count kits at the rate of the account's role: "1", or "Insufficient balance" with
     * nothing changed (no reply but success starts with "1": buy-kit screens take any such reply
     * as success).
     */
    public String buy(State state, State.Account a, int count) {
        BigDecimal rate = new BigDecimal(seed.rates.getOrDefault(a.role, "500.00"));
        BigDecimal amount = rate.multiply(BigDecimal.valueOf(count));
        State.Transaction t = new State.Transaction();
        synchronized (state) {
            if (a.balance.compareTo(amount) < 0) {
                return "Insufficient balance";
            }
            t.userId = a.userId;
            t.type = "KitPurchase";
            t.number = a.mobile;
            t.prodKey = "0";
            t.prodName = "Kits";
            t.amount = amount;
            t.status = "Success";
            t.balanceBefore = a.balance;
            a.balance = a.balance.subtract(amount);
            t.balanceAfter = a.balance;
            state.addTransaction(t);
            bought(a, count, rate, t);
        }
        return "1";
    }

    private synchronized void bought(State.Account a, int count, BigDecimal rate, State.Transaction t) {
        held.put(a.userId.toUpperCase(), available(a) + count);
        Map<String, String> row = new LinkedHashMap<>();
        row.put("UserID", a.userId);
        row.put("NoOfKits", String.valueOf(count));
        row.put("KitRate", State.money(rate));
        row.put("UserRole", a.role.equals("superdistributor") ? "Super Distributor" : "Distributor");
        row.put("BalBefore", State.money(t.balanceBefore));
        row.put("PurchaseAmount", State.money(t.amount));
        row.put("BalAfter", State.money(t.balanceAfter));
        row.put("PurchaseDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(t.time)));
        purchases.add(row);
    }

    /** The account's purchases, newest first, with the keys the kit purchase reports read. */
    public synchronized List<Map<String, String>> purchases(State.Account a) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : purchases) {
            if (row.get("UserID").equalsIgnoreCase(a.userId)) {
                rows.add(0, new LinkedHashMap<>(row));
            }
        }
        return rows;
    }
}
