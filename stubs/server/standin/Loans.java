/*
 * Stand-in for the Payism server (which cannot be had), part of it: the personal-loan calls other
 * than the application form (LoanForm): the referral (PerLoanRefferalActivity), the lead's tracking
 * status (PersonalLoanLeadStausActivity), the leads log (PerLoanLogActivity), applying for an offer
 * (PerLoanAvailableBankListActivity) and the loan privacy policy (PerLoanPrivacyPolicyAPIActivity,
 * from loan_privacy.html). The leads are LoanForm's; no lender stands behind them.
 */
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Loans {

    /** Selected_city_value codes of the loan cities and their names. */
    /** The address form the app's email check accepts; loan leads and forms are checked against it. */
    static final String EMAIL = "[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+";
    private static final List<String> CITY_IDS = Arrays.asList("10000580", "10000337", "10000894", "10000926", "10001359", "10001587");
    private static final List<String> CITY_NAMES = Arrays.asList("Bangalore", "Delhi", "Mumbai", "Pune", "Hyderabad", "Kolkata");

    static void register(StandInServer server) {
        State state = server.state();
        String policy = read("loan_privacy.html");
        List<LoanForm.Lender> lenders = LoanForm.loadLenders();

        // A new lead at the Referral stage: "100" + {"leadId"}; "Customer Already Exists" when a
        // lead has this mobile already.
        server.handle("InsertReferStageDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String name = text(p.get("FirstName")).trim();
            String email = text(p.get("EmailId")).trim();
            String mobile = text(p.get("MobileNo")).trim();
            if (name.isEmpty() || !email.matches(EMAIL) || !mobile.matches("[6789]\\d{9}")
                    || !CITY_IDS.contains(p.get("cityID"))) {
                return "Invalid Input";
            }
            for (LoanForm.Lead lead : LoanForm.leads(state)) {
                if (lead.mobileNo.equals(mobile)) {
                    return "Customer Already Exists";
                }
            }
            LoanForm.Lead lead = LoanForm.newLead(state, a, name, email, mobile, p.get("cityID"), "Referral");
            return "100" + new Gson().toJson(Collections.singletonMap("leadId", lead.leadId));
        });

        // "100" + the retailer's lead with this id.
        server.handle("GetLeadsTrackingStatus", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            LoanForm.Lead lead = LoanForm.lead(state, text(p.get("leadId")).trim());
            if (lead == null || !lead.userKey.equals(a.userKey)) {
                return "Lead not found.";
            }
            Map<String, String> reply = new LinkedHashMap<>();
            synchronized (lead) {
                reply.put("leadId", lead.leadId);
                reply.put("fullName", lead.fullName);
                reply.put("emailId", lead.emailId);
                reply.put("mobileNo", lead.mobileNo);
                reply.put("city", CITY_NAMES.get(CITY_IDS.indexOf(lead.cityId)));
                reply.put("leadstate", lead.status);
                reply.put("updateon", time(lead.updatedAt));
            }
            return "100" + new Gson().toJson(reply);
        });

        // "100" + the retailer's first LeadCount leads, newest first, and in LeadsCount how many
        // more there are (0 ends the paging).
        server.handle("GetLeadsLog", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            int count;
            try {
                count = Integer.parseInt(text(p.get("LeadCount")).trim());
            } catch (NumberFormatException e) {
                return "Invalid Input";
            }
            List<LoanForm.Lead> mine = new ArrayList<>();
            for (LoanForm.Lead lead : LoanForm.leads(state)) {
                if (lead.userKey.equals(a.userKey)) {
                    mine.add(0, lead);
                }
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (LoanForm.Lead lead : mine.subList(0, Math.max(0, Math.min(count, mine.size())))) {
                Map<String, String> row = new LinkedHashMap<>();
                synchronized (lead) {
                    row.put("Sno", String.valueOf(rows.size() + 1));
                    row.put("leadId", lead.leadId);
                    row.put("fullName", lead.fullName);
                    row.put("emailId", lead.emailId);
                    row.put("mobileNo", lead.mobileNo);
                    row.put("status", lead.status);
                    row.put("stage", lead.stage);
                    row.put("createdAt", time(lead.createdAt));
                }
                rows.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("leadsAvailabilitydetails", rows);
            reply.put("LeadsCount", Collections.singletonMap("leadcount", String.valueOf(mine.size() - rows.size())));
            return "100" + new Gson().toJson(reply);
        });

        // Applies the lead for one of the offers made to it: "100" + {"displayMsg"}.
        server.handle("ApplyLead", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            LoanForm.Lead lead = LoanForm.lead(state, text(p.get("leadID")).trim());
            String productId = text(p.get("productid")).trim();
            if (lead == null || !lead.userKey.equals(a.userKey) || !lead.offeredProducts.contains(productId)) {
                return "Invalid Input";
            }
            String lender = productId;
            for (LoanForm.Lender l : lenders) {
                if (l.productid.equals(productId)) {
                    lender = l.name;
                }
            }
            synchronized (lead) {
                if (lead.appliedProduct != null) {
                    return "Lead " + lead.leadId + " has already been applied for.";
                }
                lead.appliedProduct = productId;
                lead.stage = "Applied";
                lead.status = "Submitted to " + lender;
                lead.updatedAt = System.currentTimeMillis();
            }
            return "100" + new Gson().toJson(Collections.singletonMap("displayMsg",
                    "Your application for " + lender + " is submitted. Lead ID: " + lead.leadId));
        });

        // "100" + the policy's HTML.
        server.handle("PrivacyPolicyAPI", p -> state.account(p.get("UserKey"), p.get("TPin")) == null ? "Invalid TPin" : "100" + policy);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(millis));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String read(String file) {
        try (InputStream in = Loans.class.getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalStateException("standin/" + file + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
