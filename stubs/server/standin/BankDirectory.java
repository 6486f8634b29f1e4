/*
 * Stand-in for the Payism server (which cannot be had), part of it: the banks, states, cities and
 * branches (with their IFSCs) of bankdirectory.json, which the beneficiary forms look up (Itz,
 * Ultima and Nano here, BankIt in BankItBeneficiaries). No bank stands behind it: an IFSC is valid
 * when a branch here has it, or when it is a bank's universal IFSC.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class BankDirectory {

    static final class Bank {
        String id;
        String name;
        String ifscPrefix;
        /** The IFSC for every account of a bank that needs no branch, else empty. */
        String universalIfsc;
    }

    static final class Place {
        String id;
        String state;
        String name;
    }

    static final class Branch {
        String id;
        String bank;
        String city;
        String name;
        String ifsc;
        String address;
    }

    List<Bank> banks;
    List<Place> states;
    List<Place> cities;
    List<Branch> branches;

    private static BankDirectory loaded;

    static synchronized BankDirectory get() {
        if (loaded == null) {
            InputStream in = BankDirectory.class.getResourceAsStream("bankdirectory.json");
            if (in == null) {
                throw new IllegalStateException("standin/bankdirectory.json is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                loaded = new Gson().fromJson(reader, BankDirectory.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return loaded;
    }

    Bank bank(String id) {
        for (Bank b : banks) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    Bank bankByName(String name) {
        for (Bank b : banks) {
            if (b.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return b;
            }
        }
        return null;
    }

    /** The bank an IFSC belongs to, by its first four letters, or null. */
    Bank bankOfIfsc(String ifsc) {
        for (Bank b : banks) {
            if (ifsc != null && ifsc.toUpperCase().startsWith(b.ifscPrefix)) {
                return b;
            }
        }
        return null;
    }

    Place state(String id) {
        for (Place s : states) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    Place city(String id) {
        for (Place c : cities) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    List<Place> cities(String stateId) {
        List<Place> found = new ArrayList<>();
        for (Place c : cities) {
            if (c.state.equals(stateId)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The branches of this bank in this city of this state. */
    List<Branch> branches(String bankId, String stateId, String cityId) {
        List<Branch> found = new ArrayList<>();
        Place city = city(cityId);
        for (Branch b : branches) {
            if (b.bank.equals(bankId) && b.city.equals(cityId) && city != null && city.state.equals(stateId)) {
                found.add(b);
            }
        }
        return found;
    }

    Branch branch(String id) {
        for (Branch b : branches) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    Branch branchOfIfsc(String ifsc) {
        for (Branch b : branches) {
            if (b.ifsc.equalsIgnoreCase(ifsc == null ? "" : ifsc.trim())) {
                return b;
            }
        }
        return null;
    }

    /** True for a branch's IFSC or a bank's universal IFSC. */
    boolean knows(String ifsc) {
        if (branchOfIfsc(ifsc) != null) {
            return true;
        }
        for (Bank b : banks) {
            if (!b.universalIfsc.isEmpty() && b.universalIfsc.equalsIgnoreCase(ifsc)) {
                return true;
            }
        }
        return false;
    }
}
