/*
 * Stand-in for the Payism server (which cannot be had), part of it: the calls of the retailer's
 * recharge and bill screens (MobileRechargeActivity, DthRechargeActivity, DataCardActivity,
 * LandlineActivity, ElectricityActivity, GasBillActivity, WaterBillActivity, InternetActivity,
 * InsuranceActivity, TelemedicineActivity), answered from the products, the accounts and the data
 * in recharge.json. Each payment is checked, debited from the retailer's balance and recorded as a
 * transaction.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Recharge {

    /** The contents of recharge.json. */
    private static class Data {
        Map<String, String> series;
        List<Map<String, String>> plans;
        Map<String, String> telemedicine;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Data data = load();

        // The bare ProdKey of the number's operator, by its first four digits; "-1" for a number
        // of no known series.
        server.handle("GetProdKeyByNumber", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String number = text(p.get("Number"));
            String prodKey = number.matches("\\d{10}") ? data.series.get(number.substring(0, 4)) : null;
            return prodKey == null ? "-1" : prodKey;
        });

        // "100" + {"OFFERDETAILS":{"plans":[...]}}: the operator's plans in the circle; "-1" when
        // it has none there.
        server.handle("GetPrepaidPlans", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> plans = new ArrayList<>();
            for (Map<String, String> plan : data.plans) {
                List<String> circles = Arrays.asList(plan.get("Circles").split(","));
                if (Arrays.asList(plan.get("ProdKeys").split(",")).contains(p.get("ProdKey"))
                        && (circles.contains("*") || circles.contains(p.get("CircleCode")))) {
                    Map<String, String> row = new LinkedHashMap<>(plan);
                    row.remove("ProdKeys");
                    row.remove("Circles");
                    plans.add(row);
                }
            }
            if (plans.isEmpty()) {
                return "-1";
            }
            return "100" + new Gson().toJson(Collections.singletonMap("OFFERDETAILS",
                    Collections.singletonMap("plans", plans)));
        });

        // Mobile (prepaid and postpaid), DTH and data-card recharges; the gas, water and insurance
        // screens pay their bills through it too.
        server.handle("MakeTransaction", p -> pay(state, p, p.get("CustomerNumber"), p.get("Amount"), p.get("ProdKey"),
                "Recharge Successful.", "topup", "special", "bill", "dth", "gasbill", "waterbill", "insurance"));

        // The number paid for is the STD code followed by the number.
        server.handle("PayLandLineBill", p -> pay(state, p, text(p.get("StdCode")) + text(p.get("Number")),
                p.get("Amount"), p.get("ProdKey"), "Recharge Successful.", "landline"));

        server.handle("PayElectricityBill", p -> pay(state, p, p.get("CaNumber"), p.get("BillAmount"), p.get("ProdKey"),
                "Recharge Successful.", "electricity"));

        server.handle("PayInternetBill", p -> pay(state, p, p.get("CustomerNumber"), p.get("Amount"), p.get("ProdKey"),
                "Recharge Successful.", "internet"));

        // Sells a telemedicine plan at its price to the customer, recorded under the customer's
        // mobile; every detail is required.
        server.handle("TelemedicineSubmitCustomer", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            for (String key : new String[]{"Name", "DOB", "Email", "Address", "PinCode", "Gender"}) {
                if (text(p.get(key)).trim().isEmpty()) {
                    return "Invalid Input";
                }
            }
            String price = data.telemedicine.get(text(p.get("ProdKey")));
            return pay(state, p, p.get("Mobile"), price == null ? "" : price, p.get("ProdKey"),
                    "Plan sold to " + p.get("Name") + ".", "telemedicine");
        });
    }

    /**
     * Checks one payment by the account of the request's UserKey and TPin, then debits and records
     * it. Replies "Invalid TPin"; "Invalid Input" for a product not of these types, a number that
     * is not a mobile number (mobile products) or not letters and digits, or an amount that is not
     * above 0; "Insufficient Balance" (recorded as a failure); else "100" + the message and the
     * transaction's ID.
     */
    private static String pay(State state, Map<String, String> p, String number, String amount, String prodKey,
                              String message, String... types) {
        State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
        if (a == null) {
            return "Invalid TPin";
        }
        Map<String, String> product = null;
        for (Map<String, String> each : state.products()) {
            if (each.get("ProdKey").equals(prodKey) && Arrays.asList(types).contains(each.get("ProdType"))) {
                product = each;
            }
        }
        number = text(number).trim();
        boolean mobile = product != null && product.get("ProdCategory").startsWith("Mobile")
                || Arrays.asList(types).contains("telemedicine");
        BigDecimal sum = money(amount);
        if (product == null || !number.matches(mobile ? "[6-9]\\d{9}" : "[A-Za-z0-9]+") || sum == null) {
            return "Invalid Input";
        }
        State.Transaction t = new State.Transaction();
        t.userId = a.userId;
        t.type = product.get("ProductMajor");
        t.number = number;
        t.prodKey = product.get("ProdKey");
        t.prodName = product.get("ProdName");
        t.amount = sum;
        synchronized (state) {
            t.balanceBefore = a.balance;
            if (a.balance.compareTo(sum) < 0) {
                t.status = "Failure";
                t.balanceAfter = a.balance;
            } else {
                t.status = "Success";
                a.balance = a.balance.subtract(sum);
                t.balanceAfter = a.balance;
            }
            state.addTransaction(t);
        }
        if (t.status.equals("Failure")) {
            return "Insufficient Balance";
        }
        return "100" + message + " Transaction ID: " + t.id;
    }

    /** The amount if it is a number above 0, else null. */
    private static BigDecimal money(String amount) {
        try {
            BigDecimal sum = new BigDecimal(text(amount).trim());
            return sum.signum() > 0 ? sum : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Data load() {
        try (Reader in = new InputStreamReader(Recharge.class.getResourceAsStream("recharge.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
