/*
 * Stand-in for the Payism server (which cannot be had), part of it: the Ultima money-transfer pipe:
 * remitter registration, beneficiaries verified or deleted by an OTP to the remitter (kept in
 * WalletHubs' WalletBeneficiaries, which the Ultima hub lists), quote, transfer, transaction status
 * and refund with OTP, in the formats UltimaCheckRemitterExistActivity, UltimaAddBeneficiary,
 * UltimaVerifyAccountActivity, UltimaMoneyTransferActivity, UltimaTransferMoneyActivity and
 * UltimaRefundProcess parse. Remitters and transfers are kept in
 * Remittances; the banks of BankGetAllBanks come from BankDirectory.
 */
package standin;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.ItzTransfer.row;
import static standin.Remittances.ULTIMA;
import static standin.Remittances.text;

class UltimaTransfer {

    static void register(StandInServer server) {
        State state = server.state();
        Remittances remittances = Remittances.of(state);
        WalletHubs.WalletBeneficiaries beneficiaries = WalletHubs.WalletBeneficiaries.of(state);
        BankDirectory directory = BankDirectory.get();
        Gson gson = new Gson();

        // "1" once registered (no OTP in this pipe); plain text when refused.
        server.handle("UltimaAddNewRemitter", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String mobile = p.get("SenderMobile");
            String first = text(p.get("FirstName")).trim();
            String last = text(p.get("LastName")).trim();
            String gender = text(p.get("Gender"));
            if (!Remittances.isMobile(mobile) || first.isEmpty() || last.isEmpty() || !gender.matches("Male|Female")) {
                return "Invalid Input";
            }
            if (remittances.remitter(ULTIMA, mobile) != null) {
                return "Remitter already registered";
            }
            remittances.activate(remittances.addRemitter(ULTIMA, mobile, first, last, gender));
            return "1";
        });

        // [{BankID, BankName, Universal, IFSC}]: a universal bank's IFSC serves every account. The
        // form's other look-ups (BankGetAllStates, ..., BankValidateIFSC) are BankItBeneficiaries'.
        server.handle("BankGetAllBanks", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Bank b : directory.banks) {
                rows.add(row("BankID", b.id, "BankName", b.name, "Universal", b.universalIfsc.isEmpty() ? "NO" : "YES",
                        "IFSC", b.universalIfsc));
            }
            return gson.toJson(rows);
        });

        // "<BeneficiaryCode>_SEP_1", with an OTP sent to the remitter to verify the beneficiary.
        server.handle("UltimaAddNewBeneficiary", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("SenderMobile"));
            if (remittances.remitter(ULTIMA, sender) == null) {
                return "Remitter is not registered";
            }
            String name = text(p.get("Name")).trim();
            String account = text(p.get("AccountNumber")).trim();
            String ifsc = text(p.get("IFSC")).trim().toUpperCase();
            if (name.isEmpty() || !account.matches("\\d{6,18}")) {
                return "Invalid Input";
            }
            if (!directory.knows(ifsc)) {
                return "Invalid IFSC code";
            }
            for (WalletHubs.WalletBeneficiaries.Beneficiary b : beneficiaries.list(ULTIMA, sender)) {
                if (b.account.equals(account) && b.ifsc.equals(ifsc)) {
                    return "Beneficiary already exists";
                }
            }
            WalletHubs.WalletBeneficiaries.Beneficiary b = beneficiaries.add(ULTIMA, sender, name, account, ifsc,
                    directory.bankOfIfsc(ifsc).name, null);
            remittances.sendOtp("ultima-benef|" + sender + "|" + b.code, sender, "to add beneficiary " + name);
            return b.code + "_SEP_1";
        });

        // Both with the OTP UltimaAddNewBeneficiary or UltimaResendBenefOTP last sent to the remitter.
        server.handle("UltimaValidateBenef", p -> withBenefOtp(state, remittances, beneficiaries, p, false));
        server.handle("UltimaDeleteBeneficiary", p -> withBenefOtp(state, remittances, beneficiaries, p, true));

        server.handle("UltimaResendBenefOTP", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("Mobile"));
            String code = text(p.get("BeneficiaryCode"));
            WalletHubs.WalletBeneficiaries.Beneficiary b = beneficiary(beneficiaries, sender, code);
            if (b == null) {
                return "Beneficiary not found";
            }
            remittances.sendOtp("ultima-benef|" + sender + "|" + code, sender, "for beneficiary " + b.name);
            return "1";
        });

        // The quote names no remitter, so only the amount and the retailer's balance are checked here.
        server.handle("UltimaShowConfirmation", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Remittances.Quote q = remittances.quote(a, ULTIMA, null, text(p.get("Amount")), p.get("Channel"));
            if (q.error != null) {
                return q.error;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(ItzTransfer.quote(q, text(p.get("BenefName")), text(p.get("AccountNumber"))));
            return "100" + gson.toJson(rows);
        });

        // Only to a verified beneficiary of the remitter, within its monthly limit.
        server.handle("UltimaTransferMoney", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String sender = text(p.get("CustomerMobile"));
            Remittances.Remitter r = remittances.remitter(ULTIMA, sender);
            WalletHubs.WalletBeneficiaries.Beneficiary b = beneficiary(beneficiaries, sender, text(p.get("BeneficiaryCode")));
            if (r == null || b == null) {
                return "Beneficiary not found for this remitter";
            }
            if (!b.verified) {
                return "Beneficiary is not verified";
            }
            Remittances.Quote q = remittances.quote(a, ULTIMA, sender, text(p.get("Amount")), p.get("Channel"));
            if (q.error != null) {
                return q.error;
            }
            Remittances.Transfer tr = remittances.send(a, ULTIMA, q, sender, r.name(), b.code, b.name, b.account, b.ifsc);
            return tr == null ? "Insufficient balance" : Remittances.receipt(tr);
        });

        // The state of the retailer's Ultima transfer with this number, with its amount and beneficiary;
        // "... not found" for a number it does not hold.
        server.handle("UltimaCheckTransStatus", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            String number = text(p.get("TransNumber")).trim();
            Remittances.Transfer tr = remittances.transfer(number);
            if (tr == null || !tr.pipe.equals(ULTIMA) || !tr.transaction.userId.equals(a.userId)) {
                return "Transaction " + number + " not found";
            }
            return tr.transaction.status + ": Rs " + State.money(tr.transaction.amount) + " to " + tr.beneficiaryName
                    + " (account " + tr.account + ") by " + tr.channel + " on " + Remittances.time(tr)
                    + ". Ref No: " + tr.transaction.id;
        });

        // The transfer of that day, account and amount, with an OTP sent to its remitter for the refund.
        server.handle("UltimaSearchTransaction", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            LocalDate day = Remittances.date(text(p.get("Date")), "dd/MM/yyyy");
            if (day == null) {
                return "Invalid Input";
            }
            List<Remittances.Transfer> found = remittances.search(a, ULTIMA, day, text(p.get("AccountNumber")), text(p.get("Amount")));
            if (found.isEmpty()) {
                return "NOTRANSACTION";
            }
            Remittances.Transfer tr = found.get(0);
            if (!tr.refunded) {
                remittances.sendOtp("ultima-refund|" + tr.transaction.id, tr.senderMobile, "to refund transaction " + tr.transaction.id);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row("TimeStamp", Remittances.time(tr), "TransID", "ULT" + tr.transaction.id,
                    "Amount", State.money(tr.transaction.amount), "CurrentStatus", tr.refunded ? "REFUNDED" : "SUCCESS",
                    "TransCode", tr.transaction.id, "RechargeAmount", State.money(tr.deduction), "RemittanceType", tr.channel,
                    "BeneficiaryCode", tr.beneficiaryCode, "RemitterCode", tr.senderMobile));
            return "100" + gson.toJson(rows);
        });

        server.handle("UltimaRefundOTP", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Remittances.Transfer tr = ownTransfer(remittances, a, p);
            if (tr == null || tr.refunded) {
                return "Transaction not found";
            }
            remittances.sendOtp("ultima-refund|" + tr.transaction.id, tr.senderMobile, "to refund transaction " + tr.transaction.id);
            return "1";
        });

        // "1" once refunded; any other reply is a refusal.
        server.handle("UltimaProcessRefund", p -> {
            State.Account a = state.account(p.get("UserKey"), p.get("TPin"));
            if (a == null) {
                return "Invalid TPin";
            }
            Remittances.Transfer tr = ownTransfer(remittances, a, p);
            if (tr == null) {
                return "Transaction not found";
            }
            if (tr.refunded) {
                return "This transaction is already refunded";
            }
            if (!remittances.checkOtp("ultima-refund|" + tr.transaction.id, p.get("OTP"))) {
                return "Invalid OTP";
            }
            remittances.refund(a, tr);
            return "1";
        });
    }

    private static WalletHubs.WalletBeneficiaries.Beneficiary beneficiary(WalletHubs.WalletBeneficiaries beneficiaries,
                                                                         String sender, String code) {
        for (WalletHubs.WalletBeneficiaries.Beneficiary b : beneficiaries.list(ULTIMA, sender)) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    /** "1" once the OTP for the remitter's beneficiary is confirmed and the beneficiary verified or deleted. */
    private static String withBenefOtp(State state, Remittances remittances, WalletHubs.WalletBeneficiaries beneficiaries,
                                       Map<String, String> p, boolean delete) {
        if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
            return "Invalid TPin";
        }
        String sender = text(p.get("Mobile"));
        String code = text(p.get("BeneficiaryCode"));
        if (beneficiary(beneficiaries, sender, code) == null) {
            return "Beneficiary not found";
        }
        if (!remittances.checkOtp("ultima-benef|" + sender + "|" + code, p.get("OTP"))) {
            return "Invalid OTP";
        }
        if (delete) {
            beneficiaries.remove(ULTIMA, sender, code);
        } else {
            beneficiaries.verify(ULTIMA, sender, code);
        }
        return "1";
    }

    /** The retailer's Ultima transfer that TransCode and RemitterCode name, or null. */
    private static Remittances.Transfer ownTransfer(Remittances remittances, State.Account a, Map<String, String> p) {
        Remittances.Transfer tr = remittances.transfer(text(p.get("TransCode")));
        return tr != null && tr.pipe.equals(ULTIMA) && tr.transaction.userId.equals(a.userId)
                && tr.senderMobile.equals(p.get("RemitterCode")) ? tr : null;
    }
}
