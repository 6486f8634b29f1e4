/*
 * Part of the stand-in for the Payism server (which cannot be had): the BBPS bill payment calls of
 * BBPSBillPaymentActivity, BBPSBillConfirmPaymentActivity and BBPSBillDetailsActivity. Billers,
 * their customer parameters and the bills due come from bbps.json; a fetch is kept under its
 * requestId until it is paid, and a payment debits the bill amount plus the fee and GST, records a
 * BillPayment transaction and marks the bill paid. Kept per server, touched only while holding the State.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Bbps {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final BigDecimal GST_RATE = new BigDecimal("0.18");

    static class Biller {
        String billerId;
        String billerName;
        String billerCategory;
        String billerCoverage;
        String billerAdhoc;
        String billerFetchRequiremet;
        String billerPaymentExactness;
        String billerAmountOptions;
        String billerPaymentModes;
        /** Convenience fee in rupees; GST is 18% of it. */
        String fee;
        /** paramName, dataType, isOptional, maxLength, minLength. */
        List<Map<String, String>> params;
    }

    static class Bill {
        String billerId;
        String params;
        String customerName;
        String billNumber;
        String billPeriod;
        /** In paise. */
        String billAmount;
        List<Map<String, String>> additionalInfo;
        /** amountName, amountValue (paise). */
        List<Map<String, String>> amountOptions;
        transient boolean paid;
    }

    static class Seed {
        List<Biller> billers;
        List<Bill> bills;
    }

    /** One BBPSBillFetchInfo answered, waiting for its BBPSBillPay. */
    private static class Fetch {
        String userId;
        Biller biller;
        Bill bill;
        String[] values;
        String mobile;
        String billDate;
        String dueDate;
        BigDecimal fee;
        BigDecimal gst;
    }

    private static class Payment {
        String userId;
        String ref;
        String mobile;
        String[] values;
        BigDecimal amount;
        long time;
    }

    static void register(StandInServer server) {
        State state = server.state();
        Seed seed = load();
        Map<String, Fetch> fetches = new HashMap<>();
        List<Payment> payments = new ArrayList<>();

        // "100" + [{the nine biller keys}].
        server.handle("BBPSGetBillerInfo", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Biller b : seed.billers) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("billerId", b.billerId);
                r.put("billerName", b.billerName);
                r.put("billerAdhoc", b.billerAdhoc);
                r.put("billerCoverage", b.billerCoverage);
                r.put("billerFetchRequiremet", b.billerFetchRequiremet);
                r.put("billerPaymentExactness", b.billerPaymentExactness);
                r.put("billerAmountOptions", b.billerAmountOptions);
                r.put("billerPaymentModes", b.billerPaymentModes);
                r.put("billerCategory", b.billerCategory);
                rows.add(r);
            }
            return "100" + new Gson().toJson(rows);
        });

        // "100" + {billerInfoResponse: {biller: {billerInputParams: {paramInfo: one object or an array}}}}.
        server.handle("BBPSGetBillerInfoByBillerId", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            Biller b = biller(seed, p.get("BillerId"));
            if (b == null) {
                return "Invalid Input";
            }
            Object paramInfo = b.params.size() == 1 ? b.params.get(0) : b.params;
            return "100" + new Gson().toJson(Collections.singletonMap("billerInfoResponse",
                    Collections.singletonMap("biller", Collections.singletonMap("billerInputParams",
                            Collections.singletonMap("paramInfo", paramInfo)))));
        });

        // "100" + {billFetchInfo: {billFetchResponse: {inputParams, billerResponse, additionalInfo?}}, markupInfo},
        // the bill of the seeded customer with these parameter values.
        server.handle("BBPSBillFetchInfo", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Biller b = biller(seed, p.get("BillerId"));
            String[] names = p.getOrDefault("ParamNames", "").split(",", -1);
            String[] values = p.getOrDefault("ParamValues", "").split(",", -1);
            if (b == null || names.length != b.params.size() || values.length != names.length
                    || !p.getOrDefault("Mobile", "").matches("[6789]\\d{9}")) {
                return "Invalid Input";
            }
            for (int i = 0; i < names.length; i++) {
                Map<String, String> info = b.params.get(i);
                if (!names[i].equals(info.get("paramName")) || values[i].length() < Integer.parseInt(info.get("minLength"))
                        || values[i].length() > Integer.parseInt(info.get("maxLength"))) {
                    return "Invalid Input";
                }
            }
            Bill bill = null;
            for (Bill x : seed.bills) {
                if (x.billerId.equals(b.billerId) && x.params.equalsIgnoreCase(String.join(",", values))) {
                    bill = x;
                }
            }
            if (bill == null) {
                return "No bill found for the given customer details";
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Fetch f = new Fetch();
            f.userId = a.userId;
            f.biller = b;
            f.bill = bill;
            f.values = values;
            f.mobile = p.get("Mobile");
            f.billDate = day.format(new Date(System.currentTimeMillis() - 12 * DAY));
            f.dueDate = day.format(new Date(System.currentTimeMillis() + 8 * DAY));
            f.fee = new BigDecimal(b.fee);
            f.gst = f.fee.multiply(GST_RATE).setScale(2, RoundingMode.HALF_UP);
            String requestId;
            synchronized (state) {
                if (bill.paid) {
                    return "No bill due for the given customer details";
                }
                requestId = "RQ" + (100001 + fetches.size());
                fetches.put(requestId, f);
            }

            List<Map<String, String>> input = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("paramName", names[i]);
                r.put("paramValue", values[i]);
                input.add(r);
            }
            Map<String, Object> billerResponse = new LinkedHashMap<>();
            billerResponse.put("customerName", bill.customerName);
            billerResponse.put("billDate", f.billDate);
            billerResponse.put("billNumber", bill.billNumber);
            billerResponse.put("billPeriod", bill.billPeriod);
            billerResponse.put("dueDate", f.dueDate);
            billerResponse.put("billAmount", bill.billAmount);
            if (bill.amountOptions != null) {
                billerResponse.put("amountOptions", Collections.singletonMap("option", oneOrMany(bill.amountOptions)));
            }
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("inputParams", Collections.singletonMap("input", oneOrMany(input)));
            response.put("billerResponse", billerResponse);
            if (bill.additionalInfo != null) {
                response.put("additionalInfo", Collections.singletonMap("info", oneOrMany(bill.additionalInfo)));
            }
            Map<String, String> markup = new LinkedHashMap<>();
            markup.put("convenienceFee", State.money(f.fee));
            markup.put("gstAmount", State.money(f.gst));
            markup.put("retailerCharges", State.money(f.fee));
            markup.put("retailerGST", State.money(f.gst));
            markup.put("requestId", requestId);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("billFetchInfo", Collections.singletonMap("billFetchResponse", response));
            reply.put("markupInfo", markup);
            return "100" + new Gson().toJson(reply);
        });

        // "100" + the payment's receipt; the bill amount (the fetched one or one of its options, in
        // rupees) plus fee and GST leave the retailer's balance.
        server.handle("BBPSBillPay", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Fetch f;
            BigDecimal amount;
            BigDecimal total;
            State.Transaction t = new State.Transaction();
            synchronized (state) {
                f = fetches.get(p.get("RequestId"));
                amount = rupees(p.get("BillAmount"));
                if (f == null || !f.userId.equals(a.userId) || f.bill.paid || !f.biller.billerId.equals(p.get("BillerId"))
                        || amount == null || !isBillAmount(f.bill, amount)) {
                    return "Invalid Input";
                }
                total = amount.add(f.fee).add(f.gst);
                if (a.balance.compareTo(total) < 0) {
                    return "Insufficient balance";
                }
                t.userId = a.userId;
                t.type = "BillPayment";
                t.number = f.values[0];
                t.prodKey = f.biller.billerId;
                t.prodName = f.biller.billerName;
                t.amount = amount;
                t.status = "Success";
                t.balanceBefore = a.balance;
                a.balance = a.balance.subtract(total);
                t.balanceAfter = a.balance;
                state.addTransaction(t);
                f.bill.paid = true;
                Payment payment = new Payment();
                payment.userId = a.userId;
                payment.ref = t.id;
                payment.mobile = f.mobile;
                payment.values = f.values;
                payment.amount = amount;
                payment.time = t.time;
                payments.add(payment);
            }
            Map<String, String> receipt = new LinkedHashMap<>();
            receipt.put("transactionstatus", "Successful");
            receipt.put("transactionRefId", t.id);
            receipt.put("billerId", f.biller.billerId);
            receipt.put("billerName", f.biller.billerName);
            receipt.put("mobileNo", f.mobile);
            receipt.put("totalAmount", State.money(total));
            receipt.put("customerConvinieanceFee", State.money(f.fee));
            receipt.put("billAmount", State.money(amount));
            receipt.put("gstAmount", State.money(f.gst));
            receipt.put("customerName", f.bill.customerName);
            if (!p.getOrDefault("Email", "").isEmpty()) {
                receipt.put("emailId", p.get("Email"));
            }
            receipt.put("billDate", f.billDate);
            receipt.put("billDueDate", f.dueDate);
            return "100" + new Gson().toJson(receipt);
        });

        // "100" + [{slNo, timeStamp, opId, custNo, billAmount, Status}] of this retailer's payments
        // for the customer (a parameter value or the mobile); otherwise a sentence the app shows.
        server.handle("BBPSGetBillDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String id = p.getOrDefault("AccountId", "").trim();
            SimpleDateFormat time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            List<Map<String, String>> rows = new ArrayList<>();
            synchronized (state) {
                for (Payment x : payments) {
                    if (x.userId.equals(a.userId) && (x.mobile.equals(id) || Arrays.asList(x.values).contains(id))) {
                        Map<String, String> r = new LinkedHashMap<>();
                        r.put("slNo", String.valueOf(rows.size() + 1));
                        r.put("timeStamp", time.format(new Date(x.time)));
                        r.put("opId", x.ref);
                        r.put("custNo", x.values[0]);
                        r.put("billAmount", State.money(x.amount));
                        r.put("Status", "Success");
                        rows.add(r);
                    }
                }
            }
            return rows.isEmpty() ? "No bill payment found for " + id : "100" + new Gson().toJson(rows);
        });
    }

    private static Biller biller(Seed seed, String billerId) {
        for (Biller b : seed.billers) {
            if (b.billerId.equals(billerId)) {
                return b;
            }
        }
        return null;
    }

    /** True if the amount (rupees) is the bill's amount or one of its options (paise). */
    private static boolean isBillAmount(Bill bill, BigDecimal amount) {
        List<String> allowed = new ArrayList<>();
        allowed.add(bill.billAmount);
        if (bill.amountOptions != null) {
            for (Map<String, String> o : bill.amountOptions) {
                allowed.add(o.get("amountValue"));
            }
        }
        for (String paise : allowed) {
            if (new BigDecimal(paise).movePointLeft(2).compareTo(amount) == 0) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal rupees(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** BBPS gives a list of one as the object itself. */
    private static Object oneOrMany(List<?> list) {
        return list.size() == 1 ? list.get(0) : list;
    }

    private static Seed load() {
        InputStream in = Bbps.class.getResourceAsStream("bbps.json");
        if (in == null) {
            throw new IllegalStateException("standin/bbps.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
