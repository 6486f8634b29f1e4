/*
 * Stand-in for the Payism server (which cannot be had), part of it: the bank lookups of the add
 * beneficiary forms (BankItAddNewBenefFragment, NewDMRBankItAddBeneficiary, and
 * UltimaAddBeneficiary, which shares BankGetAllStates, BankGetCityListByState, BankGetBranchList,
 * BankGetIFSCCode and BankValidateIFSC), answered from BankDirectory, and the beneficiary calls of
 * the BankIt pipe (BankItAddNewBenefFragment, BankItAddOtherDMRBenefFragment), the new DMR
 * (NewDMRBankItAddBeneficiary) and Eko's "other beneficiaries" tab (EkoAddOtherDMRBenefFragment).
 * Beneficiaries are kept in BankItHubs.Beneficiaries; the Itz ones are read from
 * ItzTransfer.Beneficiaries. Eko's own adds (AddRecepient, ...) are MaxTransfer's.
 */
package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BankItHubs.Beneficiaries;

class BankItBeneficiaries {

    static void register(StandInServer server) {
        State state = server.state();
        BankDirectory directory = BankDirectory.get();

        // Plain JSON arrays: [{BankID, BankName, Universal, IFSC}], [{StateID, StateName}],
        // [{CityID, CityName}] of the state, [{BranchID, BranchName}] of the bank in the city.
        server.handle("BANKITBankGetAllBanks", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Bank b : directory.banks) {
                rows.add(row("BankID", b.id, "BankName", b.name, "Universal", b.universalIfsc.isEmpty() ? "NO" : "YES",
                        "IFSC", b.universalIfsc));
            }
            return new Gson().toJson(rows);
        });
        server.handle("BankGetAllStates", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Place s : directory.states) {
                rows.add(row("StateID", s.id, "StateName", s.name));
            }
            return new Gson().toJson(rows);
        });
        server.handle("BankGetCityListByState", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Place c : directory.cities(String.valueOf(p.get("StateID")))) {
                rows.add(row("CityID", c.id, "CityName", c.name));
            }
            return new Gson().toJson(rows);
        });
        server.handle("BankGetBranchList", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (BankDirectory.Branch b : directory.branches(String.valueOf(p.get("BankID")), String.valueOf(p.get("StateID")),
                    String.valueOf(p.get("CityID")))) {
                rows.add(row("BranchID", b.id, "BranchName", b.name));
            }
            return new Gson().toJson(rows);
        });

        // The IFSC code of the branch, or "-1".
        server.handle("BankGetIFSCCode", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            for (BankDirectory.Branch b : directory.branches(String.valueOf(p.get("BankID")), String.valueOf(p.get("StateID")),
                    String.valueOf(p.get("CityID")))) {
                if (b.id.equals(p.get("BranchID"))) {
                    return b.ifsc;
                }
            }
            return "-1";
        });

        // "100" + [{BranchName, IfscCode, BankName, CityName, StateName, BranchAddress}] for a
        // branch's IFSC of the named bank, else a message.
        server.handle("BankValidateIFSC", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String ifsc = String.valueOf(p.get("IFSC")).trim().toUpperCase();
            BankDirectory.Branch branch = directory.branchOfIfsc(ifsc);
            if (branch == null) {
                return "Invalid IFSC code " + ifsc;
            }
            BankDirectory.Bank bank = directory.bank(branch.bank);
            if (!bank.name.equalsIgnoreCase(String.valueOf(p.get("BankName")).trim())) {
                return "IFSC " + ifsc + " is not a branch of " + p.get("BankName");
            }
            BankDirectory.Place city = directory.city(branch.city);
            return "100" + new Gson().toJson(Collections.singletonList(row("BranchName", branch.name, "IfscCode", branch.ifsc,
                    "BankName", bank.name, "CityName", city.name, "StateName", directory.state(city.state).name,
                    "BranchAddress", branch.address)));
        });

        // {"errorCode":"00","data":{"bankList":[{bankCode, bankName, channelsSupported,
        // accVerAvailabe, ifsc, ifscStatus}]}}; ifsc is the universal IFSC, else the first branch's.
        server.handle("BankItBankGetAllBanksNEW", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            List<Map<String, String>> list = new ArrayList<>();
            for (BankDirectory.Bank b : directory.banks) {
                String ifsc = b.universalIfsc;
                for (BankDirectory.Branch branch : directory.branches) {
                    if (ifsc.isEmpty() && branch.bank.equals(b.id)) {
                        ifsc = branch.ifsc;
                    }
                }
                list.add(row("bankCode", b.ifscPrefix, "bankName", b.name, "channelsSupported", "IMPS,NEFT",
                        "accVerAvailabe", "Y", "ifsc", ifsc, "ifscStatus", b.universalIfsc.isEmpty() ? "0" : "1"));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("errorCode", "00");
            reply.put("data", Collections.singletonMap("bankList", list));
            return new Gson().toJson(reply);
        });

        // Adds: "100<name>", or why not.
        server.handle("BankItAddNewBeneficiary", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            return add(state, Beneficiaries.BANKIT, p.get("SenderMobile"), p.get("Name"), p.get("BenefMobile"),
                    p.get("Account"), p.get("IFSC"), null);
        });
        server.handle("BankItAddNewBeneficiaryNEW", p -> {
            if (state.account(p.get("UserKey"), p.get("EnteredTPin")) == null) {
                return "Invalid TPin";
            }
            return add(state, Beneficiaries.BANKIT_NEW, p.get("SenderMobile"), p.get("Name"), "",
                    p.get("Account"), p.get("IFSC"), p.get("BankName"));
        });
        // Eko's other-provider add; VerifyStatus "YES" after the verify dialog.
        server.handle("EkoAddOtherDMRBeneficiary", p -> {
            if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
                return "Invalid TPin";
            }
            String reply = add(state, Beneficiaries.EKO, p.get("SenderMobile"), p.get("RecipientName"),
                    p.get("RecipientMobile"), p.get("Account"), p.get("Ifsc"), null);
            return reply.startsWith("100") && "YES".equals(p.get("VerifyStatus")) ? reply + ", account verified" : reply;
        });

        // The sender's beneficiaries with the other providers, "100" + JSON array, with the keys
        // each list's screen reads.
        server.handle("BankItGetITZBeneficiary", p -> itz(state, p, "BeneficiaryName", "BankName", "AccountNumber",
                "ifscCode", "MobileNumber"));
        server.handle("EkoGetITZBeneficiary", p -> itz(state, p, "BenefName", "BankName", "AccountNumber",
                "IfscCode", "MobileNumber"));
        server.handle("BankItGetEKOBenef", p -> list(state, p, new String[]{Beneficiaries.EKO},
                "BenefName", "BankName", "AccountNumber", "IFSC", "BenefMobile"));
        server.handle("EkoGetBankItBeneficiary", p -> list(state, p, new String[]{Beneficiaries.BANKIT, Beneficiaries.BANKIT_NEW},
                "BenefName", "BankName", "AccountNumber", "IfscCode", "BenefMobile"));
    }

    /**
     * Stores the beneficiary and answers "100<name>", or says why not: the remitter not registered
     * with the provider (not asked of Eko, whose remitters are Maxima's), a name under 3 letters,
     * a bad mobile (when given), an account not of 6 to 18 digits, an IFSC no branch has (or not
     * of bankName, when given), or the account already added.
     */
    private static String add(State state, String provider, String sender, String name, String mobile, String account,
                              String ifsc, String bankName) {
        BankDirectory directory = BankDirectory.get();
        if (!provider.equals(Beneficiaries.EKO)) {
            BankItTransfer.Dmr dmr = BankItTransfer.Dmr.of(state);
            synchronized (state) {
                if (dmr.remitters.get(provider + "|" + sender) == null) {
                    return "Remitter " + sender + " is not registered";
                }
            }
        }
        name = name == null ? "" : name.trim();
        ifsc = ifsc == null ? "" : ifsc.trim().toUpperCase();
        if (name.length() < 3 || (mobile != null && !mobile.isEmpty() && !BankItTransfer.mobile(mobile))) {
            return "Invalid Input";
        }
        if (account == null || !account.matches("\\d{6,18}")) {
            return "Invalid account number";
        }
        BankDirectory.Bank bank = directory.bankOfIfsc(ifsc);
        if (!directory.knows(ifsc) || bankName != null && !bank.name.equalsIgnoreCase(bankName)) {
            return "Invalid IFSC code " + ifsc;
        }
        Beneficiaries beneficiaries = Beneficiaries.of(state);
        synchronized (beneficiaries) {
            for (Beneficiaries.Beneficiary b : beneficiaries.list(provider, sender)) {
                if (b.account.equals(account) && b.ifsc.equals(ifsc)) {
                    return "Account " + account + " is already a beneficiary of " + sender;
                }
            }
            return "100" + beneficiaries.add(provider, sender, name, mobile == null ? "" : mobile, account, ifsc,
                    bank.name, bank.ifscPrefix).name;
        }
    }

    private static String list(State state, Map<String, String> p, String[] providers, String... keys) {
        if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
            return "Invalid TPin";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String provider : providers) {
            for (Beneficiaries.Beneficiary b : Beneficiaries.of(state).list(provider, p.get("SenderMobile"))) {
                rows.add(row(keys[0], b.name, keys[1], b.bankName, keys[2], b.account, keys[3], b.ifsc, keys[4], b.mobile));
            }
        }
        return "100" + new Gson().toJson(rows);
    }

    private static String itz(State state, Map<String, String> p, String... keys) {
        if (state.account(p.get("UserKey"), p.get("TPin")) == null) {
            return "Invalid TPin";
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (ItzTransfer.Beneficiaries.Beneficiary b : ItzTransfer.Beneficiaries.of(state).list(String.valueOf(p.get("SenderMobile")))) {
            rows.add(row(keys[0], b.name(), keys[1], b.bankName, keys[2], b.account, keys[3], b.ifsc, keys[4], b.mobile));
        }
        return "100" + new Gson().toJson(rows);
    }

    /** A row of name, value, name, value, ...; null values become "" (the app reads every key). */
    private static Map<String, String> row(String... nameValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            r.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
        }
        return r;
    }
}
