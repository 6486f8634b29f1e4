/*
 * Stand-in for the Payism server (which cannot be had), part of it: the Itz money-transfer pipe
 * ("SELECT"): remitter registration with OTP, beneficiaries (new, or copied from the BankIt and Eko
 * lists), the bank/state/city/branch/IFSC look-ups, quote, transfer and refund with OTP, in the
 * formats ItzCheckRemitterActivity, ItzMoneyTransferActivity, ItzAddNewBenefFragment,
 * ItzAddBeneficiaryActivity, ItzAddOtherDMRBenefFragment, ItzTransferMoneyActivity and
 * ItzRefundProcess parse. Remitters and transfers are kept in Remittances, beneficiaries below;
 * the banks come from BankDirectory.
 */
package standin;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Remittances.ITZ;
import static standin.Remittances.text;

class ItzTransfer {

    /** The Itz beneficiaries of one server State, by sender mobile (the BankIt and Eko "other beneficiaries" tabs read them too). */
    static final class Beneficiaries {
        static final class Beneficiary {
            String id;
            String firstName;
            String lastName;
            String mobile;
            String account;
            String ifsc;
            String bankName;
            boolean verified;

            String name() {
                return lastName.isEmpty() ? firstName : firstName + " " + lastName;
            }
        }

        private static final Map<State, Beneficiaries> BY_STATE = new WeakHashMap<>();
        private final Map<String, List<Beneficiary>> bySender = new HashMap<>();

        static Beneficiaries of(State state) {
            synchronized (BY_STATE) {
                return BY_STATE.computeIfAbsent(state, s -> new Beneficiaries());
            }
        }

        synchronized List<Beneficiary> list(String sender) {
            return new ArrayList<>(bySender.getOrDefault(sender, new ArrayList<>()));
        }

        synchronized Beneficiary get(String sender, String id) {
            for (Beneficiary b : bySender.getOrDefault(sender, new ArrayList<>())) {
                if (b.id.equals(id)) {
                    return b;
                }
            }
            return null;
        }

        synchronized void add(String sender, Beneficiary b) {
            bySender.computeIfAbsent(sender, k -> new ArrayList<>()).add(b);
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Remittances remittances = Remittances.of(state);
        Beneficiaries beneficiaries = Beneficiaries.of(state);
        BankDirectory directory = BankDirectory.get();
        Gson gson = new Gson();

        // The new remitter's SenderID, with an OTP sent to its mobile; "SENDEREXIST" if it is registered.
        server.handle("SenderRegistrationRequest", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            String first = text(p.get("FirstName")).trim();
            String last = text(p.get("LastName")).trim();
            if (!Remittances.isMobile(mobile) || first.isEmpty() || last.isEmpty()) {
                return "Invalid Input";
            }
            Remittances.Remitter r = remittances.remitter(ITZ, mobile);
            if (r != null && r.active) {
                return "SENDEREXIST";
            }
            r = remittances.addRemitter(ITZ, mobile, first, last, "");
            remittances.sendOtp("itz-register|" + mobile, mobile, "to register for money transfer");
            return r.id;
        });

        // "1" once the OTP matches: the remitter can send money.
        server.handle("SenderConfirm", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            Remittances.Remitter r = remittances.remitter(ITZ, mobile);
            if (r == null || r.active || !r.id.equals(p.get("SenderID"))) {
                return "Invalid Input";
            }
            if (!remittances.checkOtp("itz-register|" + mobile, p.get("OTP"))) {
                return "Invalid OTP";
            }
            remittances.activate(r);
            return "1";
        });

        // X is the mobile of a remitter being registered, or the OrderID of a transfer to refund.
        server.handle("ITZResendOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String x = text(p.get("X"));
            Remittances.Remitter r = remittances.remitter(ITZ, x);
            if (r != null && !r.active) {
                remittances.sendOtp("itz-register|" + x, x, "to register for money transfer");
                return "1";
            }
            Remittances.Transfer tr = x.startsWith("OD") ? ownTransfer(remittances, a, x.substring(2)) : null;
            if (tr != null && !tr.refunded) {
                remittances.sendOtp("itz-refund|" + tr.transaction.id, tr.senderMobile, "to refund transaction " + tr.transaction.id);
                return "1";
            }
            return "0";
        });

        // [{bankId, bankName}]: takes no UserKey.
        server.handle("GetBanks", p -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Bank b : directory.banks) {
                rows.add(row("bankId", b.id, "bankName", b.name));
            }
            return gson.toJson(rows);
        });

        server.handle("GetStates", p -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Place s : directory.states) {
                rows.add(row("stateId", s.id, "stateName", s.name));
            }
            return gson.toJson(rows);
        });

        server.handle("GetCityList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Place c : directory.cities(text(p.get("StateID")))) {
                rows.add(row("cityId", c.id, "cityName", c.name));
            }
            return gson.toJson(rows);
        });

        server.handle("GetBranchList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Branch b : directory.branches(text(p.get("BankID")), text(p.get("StateID")), text(p.get("CityID")))) {
                rows.add(row("branchId", b.id, "branchName", b.name, "ifscCode", b.ifsc));
            }
            return gson.toJson(rows);
        });

        // One object (no array, no "100"), or a plain text the app only logs.
        server.handle("ValidateIFSC", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            BankDirectory.Branch b = directory.branchOfIfsc(p.get("IFSC"));
            if (b == null) {
                return "Invalid IFSC code";
            }
            BankDirectory.Place city = directory.city(b.city);
            return gson.toJson(row("branchName", b.name, "ifscCode", b.ifsc, "bankName", directory.bank(b.bank).name,
                    "cityName", city.name, "stateName", directory.state(city.state).name, "address", b.address));
        });

        // "1_SEP_<BenefID>" once stored; the IFSC may be left empty only for a bank with a universal IFSC.
        server.handle("AddBenefStep3", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = p.get("SenderMobile");
            Remittances.Remitter r = remittances.remitter(ITZ, sender);
            if (r == null || !r.active) {
                return "Sender is not registered";
            }
            String senderId = text(p.get("SenderID"));
            String first = text(p.get("FirstName")).trim();
            String account = text(p.get("AccountNo")).trim();
            if (!senderId.isEmpty() && !senderId.equals(r.id) || first.isEmpty() || !account.matches("\\d{6,18}")
                    || !Remittances.isMobile(p.get("BenefMobile"))) {
                return "Invalid Input";
            }
            BankDirectory.Bank bank = directory.bank(text(p.get("BankID")));
            if (bank == null) {
                return "Please choose a bank";
            }
            String ifsc = text(p.get("IfscCode")).trim().toUpperCase();
            if (ifsc.isEmpty()) {
                ifsc = bank.universalIfsc;
            }
            if (!directory.knows(ifsc) || directory.bankOfIfsc(ifsc) != bank) {
                return "Invalid IFSC code for " + bank.name;
            }
            for (Beneficiaries.Beneficiary b : beneficiaries.list(sender)) {
                if (b.account.equals(account) && b.ifsc.equals(ifsc)) {
                    return "Beneficiary already exists";
                }
            }
            Beneficiaries.Beneficiary b = new Beneficiaries.Beneficiary();
            b.id = remittances.nextId();
            b.firstName = first;
            b.lastName = text(p.get("LastName")).trim();
            b.mobile = p.get("BenefMobile");
            b.account = account;
            b.ifsc = ifsc;
            b.bankName = bank.name;
            b.verified = "YES".equalsIgnoreCase(p.get("VerifyBenef"));
            beneficiaries.add(sender, b);
            return "1_SEP_" + b.id;
        });

        // The sender's BankIt and Eko beneficiaries, as rows the Itz form can add.
        server.handle("ITZGetBankItBeneficiary", p -> otherBeneficiaries(state, directory, p,
                BankItHubs.Beneficiaries.BANKIT, BankItHubs.Beneficiaries.BANKIT_NEW));
        server.handle("ITZGetEKOBenef", p -> otherBeneficiaries(state, directory, p, BankItHubs.Beneficiaries.EKO));

        // "100" + the sender's Itz beneficiaries (the Itz hub, and ViewOldBeneficiaryActivity's SELECT mode).
        server.handle("GetBeneficiaryList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("SenderMobile"));
            Remittances.Remitter r = remittances.remitter(ITZ, sender);
            if (r == null || !r.active) {
                return "Sender is not registered";
            }
            String limit = State.money(remittances.limitLeft(ITZ, sender));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Beneficiaries.Beneficiary b : beneficiaries.list(sender)) {
                rows.add(row("IMPSLimit", limit, "SenderID", r.id, "SenderName", r.name(), "processingBankName", "ITZ Cash",
                        "processingBankId", "1", "senderMobileNo", sender, "BenefID", b.id, "BenefName", b.name(),
                        "BankName", b.bankName, "MobileNumber", b.mobile, "AccountNumber", b.account,
                        "IsVerified", b.verified ? "True" : "False"));
            }
            return "100" + gson.toJson(rows);
        });

        server.handle("ITZShowConfirmation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("SenderMobile"));
            Beneficiaries.Beneficiary b = beneficiary(remittances, beneficiaries, sender, p.get("BeneficiaryID"));
            if (b == null) {
                return "Beneficiary not found for this sender";
            }
            Remittances.Quote q = remittances.quote(a, ITZ, sender, text(p.get("Amount")), p.get("RemitType"));
            if (q.error != null) {
                return q.error;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(quote(q, b.name(), b.account));
            return "100" + gson.toJson(rows);
        });

        // Debits the amount and charge, and answers "100..." per part; a refusal is plain text.
        server.handle("ITZTransferMoney", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("SenderMobile"));
            Beneficiaries.Beneficiary b = beneficiary(remittances, beneficiaries, sender, p.get("BeneficiaryID"));
            if (b == null) {
                return "Beneficiary not found for this sender";
            }
            Remittances.Quote q = remittances.quote(a, ITZ, sender, text(p.get("Amount")), p.get("RemitType"));
            if (q.error != null) {
                return q.error;
            }
            Remittances.Remitter r = remittances.remitter(ITZ, sender);
            Remittances.Transfer tr = remittances.send(a, ITZ, q, sender, r.name(), b.id, b.name(), b.account, b.ifsc);
            return tr == null ? "Insufficient balance" : Remittances.receipt(tr);
        });

        // The transfer of that day, account and amount, with an OTP sent to its remitter for the refund.
        server.handle("ITZSearchTransForRefund", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            LocalDate day = Remittances.date(text(p.get("Date")), "dd_MM_yyyy");
            if (day == null) {
                return "Invalid Input";
            }
            List<Remittances.Transfer> found = remittances.search(a, ITZ, day, text(p.get("AccountNumber")), text(p.get("Amount")));
            if (found.isEmpty()) {
                return "NOTRANSACTION";
            }
            Remittances.Transfer tr = found.get(0);
            if (!tr.refunded) {
                remittances.sendOtp("itz-refund|" + tr.transaction.id, tr.senderMobile, "to refund transaction " + tr.transaction.id);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row("TimeStamp", Remittances.time(tr), "BeneficiaryName", tr.beneficiaryName, "SenderName", tr.senderName,
                    "Amount", State.money(tr.transaction.amount), "Status", tr.refunded ? "REFUNDED" : "SUCCESS",
                    "TransCode", tr.transaction.id, "OrderID", "OD" + tr.transaction.id, "SenderMob", tr.senderMobile,
                    "ITZTransactionID", "ITZ" + tr.transaction.id));
            return "100" + gson.toJson(rows);
        });

        server.handle("ITZProcessRefund", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Remittances.Transfer tr = ownTransfer(remittances, a, text(p.get("TransCode")));
            if (tr == null || !tr.senderMobile.equals(p.get("SenderMob"))) {
                return "Transaction not found";
            }
            if (tr.refunded) {
                return "This transaction is already refunded";
            }
            if (!remittances.checkOtp("itz-refund|" + tr.transaction.id, p.get("OTP"))) {
                return "Invalid OTP";
            }
            return remittances.refund(a, tr);
        });
    }

    /** An Itz transfer of this retailer, or null. */
    private static Remittances.Transfer ownTransfer(Remittances remittances, State.Account a, String id) {
        Remittances.Transfer tr = remittances.transfer(id);
        return tr != null && tr.pipe.equals(ITZ) && tr.transaction.userId.equals(a.userId) ? tr : null;
    }

    /** The beneficiary of an active remitter, or null. */
    private static Beneficiaries.Beneficiary beneficiary(Remittances remittances, Beneficiaries beneficiaries, String sender, String id) {
        Remittances.Remitter r = remittances.remitter(ITZ, sender);
        return r == null || !r.active ? null : beneficiaries.get(sender, id);
    }

    private static String otherBeneficiaries(State state, BankDirectory directory, Map<String, String> p, String... providers) {
        if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
            return "Invalid TPin";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String provider : providers) {
            for (BankItHubs.Beneficiaries.Beneficiary b : BankItHubs.Beneficiaries.of(state).list(provider, text(p.get("SenderMobile")))) {
                String name = text(b.name).trim();
                int space = name.indexOf(' ');
                BankDirectory.Bank bank = directory.bankOfIfsc(b.ifsc);
                BankDirectory.Branch branch = directory.branchOfIfsc(b.ifsc);
                BankDirectory.Place city = branch == null ? null : directory.city(branch.city);
                rows.add(row("BenefName", name, "BankName", text(b.bankName), "AccountNumber", text(b.account),
                        "IfscCode", text(b.ifsc), "BenefMobile", text(b.mobile),
                        "firstName", space < 0 ? name : name.substring(0, space), "lastName", space < 0 ? "" : name.substring(space + 1),
                        "bankID", bank == null ? "" : bank.id, "branchID", branch == null ? "-1" : branch.id,
                        "stateID", city == null ? "-1" : city.state, "cityID", city == null ? "-1" : city.id,
                        "withIfsc", "Y", "verifyBenef", "NO"));
            }
        }
        return "100" + new Gson().toJson(rows);
    }

    /** The quote row of the Itz and Ultima confirm screens; amounts over Rs 5000 go in parts. */
    static Map<String, String> quote(Remittances.Quote q, String name, String account) {
        boolean multi = q.parts.size() > 1;
        StringBuilder parts = new StringBuilder();
        for (BigDecimal part : q.parts) {
            parts.append(parts.length() == 0 ? "" : ", ").append(State.money(part));
        }
        return row("BenefName", name, "AccountNumber", account, "Amount", State.money(q.amount),
                "ServiceCharge", State.money(q.charge), "Deduction", State.money(q.deduction), "Channel", q.channel,
                "ChannelMessage", channelMessage(q.channel), "MultiPart", multi ? "Yes" : "No",
                "MultipartMessage", multi ? "This amount is sent in " + q.parts.size() + " transfers" : "",
                "MultiPartAmounts", multi ? parts.toString() : "");
    }

    static String channelMessage(String channel) {
        return channel.equals("NEFT") ? "NEFT is credited in the next bank settlement batch" : "IMPS is credited at once, at any hour";
    }

    /** A row of name, value, name, value, ...; the app reads every key with getString. */
    static Map<String, String> row(String... nameValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            r.put(nameValues[i], text(nameValues[i + 1]));
        }
        return r;
    }
}
