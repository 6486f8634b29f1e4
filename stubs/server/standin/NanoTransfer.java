/*
 * Stand-in for the Payism server (which cannot be had), part of it: the Nano money-transfer pipe:
 * remitter wallet creation with OTP, beneficiaries (add, list, delete), quote and transfer, in the
 * formats NanoCheckRemitterActivity, NanoMoneyTransferActivity and NanoTransferMoneyActivity
 * parse. Remitters and transfers are kept in Remittances, beneficiaries below.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.ItzTransfer.row;
import static standin.Remittances.NANO;
import static standin.Remittances.text;

class NanoTransfer {

    /** The Nano beneficiaries of one server State, by remitter mobile. */
    static final class Beneficiaries {
        static final class Beneficiary {
            String code;
            String name;
            String account;
            String accountType;
            String ifsc;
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

        synchronized void add(String sender, Beneficiary b) {
            bySender.computeIfAbsent(sender, k -> new ArrayList<>()).add(b);
        }

        synchronized boolean remove(String sender, String code) {
            return bySender.getOrDefault(sender, new ArrayList<>()).removeIf(b -> b.code.equals(code));
        }
    }

    static void register(StandInServer server) {
        State state = server.state();
        Remittances remittances = Remittances.of(state);
        Beneficiaries beneficiaries = Beneficiaries.of(state);
        BankDirectory directory = BankDirectory.get();
        Gson gson = new Gson();

        // "1" for a remitter with a wallet, "0" for one to register.
        server.handle("CheckCustomerNumberNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            if (!Remittances.isMobile(p.get("Mobile"))) {
                return "Invalid Input";
            }
            Remittances.Remitter r = remittances.remitter(NANO, p.get("Mobile"));
            return r != null && r.active ? "1" : "0";
        });

        // The request id the app sends back with the OTP; "-1..." when refused.
        server.handle("CreateWalletNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("Mobile");
            String name = text(p.get("Name")).trim();
            if (!Remittances.isMobile(mobile) || name.isEmpty()) {
                return "Invalid Input";
            }
            Remittances.Remitter r = remittances.remitter(NANO, mobile);
            if (r != null && r.active) {
                return "-1 Wallet already exists";
            }
            r = remittances.addRemitter(NANO, mobile, name, "", "");
            remittances.sendOtp("nano-wallet|" + mobile, mobile, "to open your money transfer wallet");
            return r.id;
        });

        // "1" once the OTP matches, "0..." when it does not.
        server.handle("VerifyOTPNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("Mobile");
            Remittances.Remitter r = pending(remittances, mobile, p.get("TempVariable"));
            if (r == null) {
                return "0 No wallet request for this mobile";
            }
            if (!remittances.checkOtp("nano-wallet|" + mobile, p.get("OTP"))) {
                return "0 Invalid OTP";
            }
            remittances.activate(r);
            return "1";
        });

        server.handle("ResendOTPNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("Mobile");
            if (pending(remittances, mobile, p.get("TempVariable")) == null) {
                return "0";
            }
            remittances.sendOtp("nano-wallet|" + mobile, mobile, "to open your money transfer wallet");
            return "1";
        });

        // One object whose BENEFICIARYLIST holds TAG0..TAGn-1; "" when the mobile has no wallet.
        server.handle("GetRecepientsNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = text(p.get("Mobile"));
            Remittances.Remitter r = remittances.remitter(NANO, mobile);
            if (r == null || !r.active) {
                return "";
            }
            Map<String, Object> list = new LinkedHashMap<>();
            for (Beneficiaries.Beneficiary b : beneficiaries.list(mobile)) {
                list.put("TAG" + list.size(), row("BENEFICIARYCODE", b.code, "BENEFICIARYNAME", b.name,
                        "BENEFICIARYTYPE", "Bank Account", "ACCOUNTNUMBER", b.account, "ACCOUNTTYPE", b.accountType,
                        "IFSC", b.ifsc, "ACTIVE", "1"));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ERROR", "0");
            reply.put("MOBILENO", mobile);
            reply.put("ACCOUNTEXISTS", "1");
            reply.put("BALANCE", State.money(remittances.limitLeft(NANO, mobile)));
            reply.put("MESSAGE", "Success");
            reply.put("BENEFICIARYLIST", list);
            return gson.toJson(reply);
        });

        // "<code>_SEP_11" once stored (the app splits on "_SEP_1" and wants "1" after it).
        server.handle("AddbenefNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = text(p.get("Mobile"));
            Remittances.Remitter r = remittances.remitter(NANO, mobile);
            if (r == null || !r.active) {
                return "Remitter is not registered";
            }
            String name = text(p.get("Name")).trim();
            String account = text(p.get("AccountNumber")).trim();
            String ifsc = text(p.get("IFSC")).trim().toUpperCase();
            if (name.isEmpty() || !account.matches("\\d{6,18}") || !text(p.get("AccountType")).matches("Current|Savings")) {
                return "Invalid Input";
            }
            if (!directory.knows(ifsc)) {
                return "Invalid IFSC code";
            }
            for (Beneficiaries.Beneficiary b : beneficiaries.list(mobile)) {
                if (b.account.equals(account) && b.ifsc.equals(ifsc)) {
                    return "Beneficiary already exists";
                }
            }
            Beneficiaries.Beneficiary b = new Beneficiaries.Beneficiary();
            b.code = remittances.nextId();
            b.name = name;
            b.account = account;
            b.accountType = p.get("AccountType");
            b.ifsc = ifsc;
            beneficiaries.add(mobile, b);
            return b.code + "_SEP_11";
        });

        // "1" once removed from the remitter's list.
        server.handle("DeleteBenefNano", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            return beneficiaries.remove(text(p.get("Mobile")), text(p.get("BeneficiaryCode"))) ? "1" : "Beneficiary not found";
        });

        // [{status, message, ...}]: status "0" with the reason when the transfer cannot be made.
        server.handle("ShowConfirmationNano", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = text(p.get("CustomerMobile"));
            Beneficiaries.Beneficiary b = beneficiary(remittances, beneficiaries, mobile, p.get("BeneficiaryCode"));
            Remittances.Quote q = remittances.quote(a, NANO, mobile, text(p.get("Amount")), p.get("Channel"));
            List<Map<String, String>> rows = new ArrayList<>();
            if (b == null || q.error != null) {
                rows.add(row("status", "0", "message", b == null ? "Beneficiary not found for this remitter" : q.error));
            } else {
                rows.add(row("status", "1", "message", "", "BeneficiaryName", b.name, "AccountNumber", b.account,
                        "AccountType", b.accountType, "IFSCCode", b.ifsc, "Amount", State.money(q.amount),
                        "ServiceCharge", State.money(q.charge), "Deduction", State.money(q.deduction), "Channel", q.channel,
                        "ChannelMessage", ItzTransfer.channelMessage(q.channel)));
            }
            return gson.toJson(rows);
        });

        // "1..." once sent, "0..." with the reason when not.
        server.handle("TransferMoneyNano", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String mobile = text(p.get("CustomerMobile"));
            Beneficiaries.Beneficiary b = beneficiary(remittances, beneficiaries, mobile, p.get("BeneficiaryCode"));
            if (b == null) {
                return "0 Beneficiary not found for this remitter";
            }
            Remittances.Quote q = remittances.quote(a, NANO, mobile, text(p.get("Amount")), p.get("Channel"));
            if (q.error != null) {
                return "0 " + q.error;
            }
            Remittances.Remitter r = remittances.remitter(NANO, mobile);
            Remittances.Transfer tr = remittances.send(a, NANO, q, mobile, r.name(), b.code, b.name, b.account, b.ifsc);
            return tr == null ? "0 Insufficient balance" : "1 Transaction Successful. Ref No: " + tr.transaction.id;
        });
    }

    /** The remitter of this mobile waiting for its OTP under this request id, or null. */
    private static Remittances.Remitter pending(Remittances remittances, String mobile, String requestId) {
        Remittances.Remitter r = remittances.remitter(NANO, mobile);
        return r != null && !r.active && r.id.equals(requestId) ? r : null;
    }

    private static Beneficiaries.Beneficiary beneficiary(Remittances remittances, Beneficiaries beneficiaries, String mobile, String code) {
        Remittances.Remitter r = remittances.remitter(NANO, mobile);
        if (r == null || !r.active) {
            return null;
        }
        for (Beneficiaries.Beneficiary b : beneficiaries.list(mobile)) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }
}
