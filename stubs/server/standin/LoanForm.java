/*
 * Part of the stand-in for the Payism server (which cannot be had): the personal-loan application
 * form, InsertApplicationFillStageDetails (PerLoanApplicationFillActivity). Each accepted form makes
 * a new lead, kept per State so the other loan calls (leads log, tracking, apply) can find it, and
 * the reply offers the seeded lenders of lenders.json that fit the form.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class LoanForm {

    /** One lender of lenders.json. */
    static class Lender {
        String productid;
        String name;
        String rate;
        String processingFee;
        String maxTenure;
        String image;
        List<String> cities;
        List<String> employment;
        boolean chequeBounce;
    }

    /** One personal-loan lead: made by the application form here (or by a referral). */
    static class Lead {
        String leadId;
        /** UserKey of the retailer who entered it. */
        String userKey;
        String fullName;
        String emailId;
        String mobileNo;
        String cityId;
        String stage;
        String status;
        long createdAt;
        /** When stage or status last changed. */
        long updatedAt;
        /** The form's parameters as sent, without UserKey and TPin. */
        Map<String, String> form = new LinkedHashMap<>();
        /** Product ids offered for this lead. */
        List<String> offeredProducts = new ArrayList<>();
        /** Product id the retailer applied for, or null. */
        String appliedProduct;
    }

    /** Selected_city_value codes of the six loan cities. */
    private static final List<String> CITIES = Arrays.asList("10000580", "10000337", "10000894", "10000926", "10001359", "10001587");
    /** Months of selected_RequiredTenureMonths_Value codes 1..6. */
    private static final int[] TENURE_MONTHS = {6, 12, 24, 36, 48, 60};
    private static final String YES = "4";
    /** Form fields that must hold a chosen code (not the prompt's "0"). */
    private static final List<String> CODED_FIELDS = Arrays.asList("ResidentialCity", "OfficeCity", "Gender", "MaritalStatus",
            "Nationality", "HighestQualification", "TypeOfCompany", "TypeOfAccommodation", "TypeOfEmployment", "ProfessionType",
            "ModeOfSalary", "SalaryAccountType", "RequiredTenure", "ChequeBounce", "ICICIRelationship", "ExistingLoanWithBank");

    /** The leads of each server's state, oldest first. */
    private static final Map<State, List<Lead>> LEADS = new WeakHashMap<>();

    static void register(StandInServer server) {
        State state = server.state();
        List<Lender> lenders = loadLenders();

        // "100" + JSON array of offers (prodeuctname, processingfee, productid, imageurl,
        // intrestrate, leadid, tenure), all carrying the new lead's id.
        server.handle("InsertApplicationFillStageDetails", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            if (!isValid(p)) {
                return "Invalid Input";
            }
            Lead lead = newLead(state, a, p.get("FirstName").trim(), p.get("EmailId").trim(), p.get("MobileNo").trim(),
                    p.get("cityID"), "Application Fill");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("UserKey") && !e.getKey().equals("TPin")) {
                    lead.form.put(e.getKey(), e.getValue());
                }
            }
            int months = TENURE_MONTHS[Integer.parseInt(p.get("RequiredTenure")) - 1];
            boolean existingLoan = YES.equals(p.get("ExistingLoanWithBank"));
            List<Map<String, String>> offers = new ArrayList<>();
            for (Lender l : lenders) {
                if (!l.cities.contains(p.get("cityID")) || !l.employment.contains(p.get("TypeOfEmployment"))
                        || (YES.equals(p.get("ChequeBounce")) && !l.chequeBounce)) {
                    continue;
                }
                // An existing loan costs half a point more.
                BigDecimal rate = new BigDecimal(l.rate).add(existingLoan ? new BigDecimal("0.50") : BigDecimal.ZERO);
                Map<String, String> offer = new LinkedHashMap<>();
                offer.put("prodeuctname", l.name);
                offer.put("processingfee", l.processingFee);
                offer.put("productid", l.productid);
                offer.put("imageurl", "http://127.0.0.1:" + server.port() + "/lenders/" + l.image);
                offer.put("intrestrate", rate.toPlainString() + "%");
                offer.put("leadid", lead.leadId);
                offer.put("tenure", String.valueOf(Math.min(months, Integer.parseInt(l.maxTenure))));
                offers.add(offer);
                lead.offeredProducts.add(l.productid);
            }
            return "100" + new Gson().toJson(offers);
        });
    }

    private static boolean isValid(Map<String, String> p) {
        String name = p.get("FirstName");
        String email = p.get("EmailId");
        String mobile = p.get("MobileNo");
        if (name == null || name.trim().isEmpty() || email == null || !email.trim().matches(Loans.EMAIL)
                || mobile == null || !mobile.trim().matches("[6789]\\d{9}") || !CITIES.contains(p.get("cityID"))) {
            return false;
        }
        for (String field : CODED_FIELDS) {
            String code = p.get(field);
            if (code == null || code.trim().isEmpty() || code.equals("0")) {
                return false;
            }
        }
        if (!CITIES.contains(p.get("ResidentialCity")) || !CITIES.contains(p.get("OfficeCity"))) {
            return false;
        }
        int tenure;
        try {
            tenure = Integer.parseInt(p.get("RequiredTenure"));
        } catch (NumberFormatException e) {
            return false;
        }
        if (tenure < 1 || tenure > TENURE_MONTHS.length) {
            return false;
        }
        // The loan type is asked for only when there is an existing loan.
        String loanType = p.get("ExistingLoanType");
        return !YES.equals(p.get("ExistingLoanWithBank")) || (loanType != null && !loanType.isEmpty() && !loanType.equals("0"));
    }

    /**
     * A new lead (id of 6 digits, the length PersonalLoanLeadStausActivity takes) for this account,
     * kept with the state's other leads.
     */
    static Lead newLead(State state, State.Account a, String fullName, String emailId, String mobileNo, String cityId, String stage) {
        synchronized (LEADS) {
            List<Lead> leads = LEADS.computeIfAbsent(state, s -> new ArrayList<>());
            Lead lead = new Lead();
            lead.leadId = String.valueOf(500001 + leads.size());
            lead.userKey = a.userKey;
            lead.fullName = fullName;
            lead.emailId = emailId;
            lead.mobileNo = mobileNo;
            lead.cityId = cityId;
            lead.stage = stage;
            lead.status = "Open";
            lead.createdAt = System.currentTimeMillis();
            lead.updatedAt = lead.createdAt;
            leads.add(lead);
            return lead;
        }
    }

    /** The leads of this state, oldest first (a copy). */
    static List<Lead> leads(State state) {
        synchronized (LEADS) {
            return new ArrayList<>(LEADS.getOrDefault(state, new ArrayList<>()));
        }
    }

    /** The lead with this id, or null. */
    static Lead lead(State state, String leadId) {
        for (Lead lead : leads(state)) {
            if (lead.leadId.equals(leadId)) {
                return lead;
            }
        }
        return null;
    }

    static List<Lender> loadLenders() {
        InputStream in = LoanForm.class.getResourceAsStream("lenders.json");
        if (in == null) {
            throw new IllegalStateException("standin/lenders.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<Lender>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
