/*
 * Maps an operator or biller name to a logo drawable by testing the lowercased name against fixed
 * substrings in one if/else chain. The first test that matches wins, so the order of the branches
 * decides the result when a name holds more than one known word. The chain runs through mobile and
 * DTH, money transfer, electricity, insurance, broadband and financial names. It ends with broad
 * catch-alls such as "money" and "electricity" and then a SIM icon. The class keeps no state
 * beyond the Context used to reach resources.
 */
package com.bramerel.payism;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class OperatorImageSwitcher {


    /**
     * Any Context works, because it is used only to get Resources for the drawables.
     */
    Context context;

    public OperatorImageSwitcher(Context context) {
        this.context = context;
    }

    /**
     * Returns one drawable for every non-null name, because the final else supplies a default. A
     * null name throws NullPointerException when it is lowercased.
     */
    public Drawable GetOperatorImage(String op_name) {


        // Every pattern below is lowercase, so lowercasing first lets "BSNL Topup" match "bsnl".
        op_name = op_name.toLowerCase();

        if (op_name.contains("aircel")) {

            return context.getResources().getDrawable(R.drawable.aircel);

        } else if (op_name.contains("airtel")) {

            return context.getResources().getDrawable(R.drawable.airtel);

        } else if (op_name.contains("bsnl")) {

            return context.getResources().getDrawable(R.drawable.bsnl);

        } else if (op_name.contains("docomo")) {

            return context.getResources().getDrawable(R.drawable.docomo);

        } else if (op_name.contains("idea")) {

            return context.getResources().getDrawable(R.drawable.idea);

        } else if (op_name.contains("mtnl")) {

            return context.getResources().getDrawable(R.drawable.mtnl);

        } else if (op_name.contains("mts")) {

            // "mtnl" is tested before "mts", but neither contains the other, so their order does
            // not change any result.
            return context.getResources().getDrawable(R.drawable.mts);

        } else if (op_name.contains("reliance")) {

            // This test runs before the "jio" test near the end, so "Reliance Jio" gets the
            // Reliance logo, not the Jio one.
            return context.getResources().getDrawable(R.drawable.relaince);


        } else if (op_name.startsWith("rel")) {

            // This catches short forms that begin with "rel" but lack the full word, such as "rel
            // gsm". Any other name starting with "rel" also gets this logo.
            return context.getResources().getDrawable(R.drawable.relaince);

        } else if (op_name.contains("indicom")) {

            // "Tata Indicom" lands here. The "tata sky" and "tata aig" tests further down don't
            // clash with it because neither contains "indicom".
            return context.getResources().getDrawable(R.drawable.indicom);

        } else if (op_name.contains("telenor")) {

            return context.getResources().getDrawable(R.drawable.telenor);

        } else if (op_name.contains("vodafone")) {

            return context.getResources().getDrawable(R.drawable.voda);

        } else if (op_name.contains("m-paisa")) {

            return context.getResources().getDrawable(R.drawable.mpaisa);

        } else if (op_name.contains("airtel")) {

            return context.getResources().getDrawable(R.drawable.airtel);

        } else if (op_name.contains("big-tv")) {
            // The DTH patterns keep their hyphens, so "big-tv" matches but "big tv" falls through
            // to the SIM icon.
            return context.getResources().getDrawable(R.drawable.big);

        } else if (op_name.contains("dish-tv")) {

            return context.getResources().getDrawable(R.drawable.dish);

        } else if (op_name.contains("sun-tv")) {

            return context.getResources().getDrawable(R.drawable.sun);

        } else if (op_name.contains("tata sky")) {

            // This pattern uses a space, unlike the hyphenated DTH patterns above, so "tata-sky"
            // would not match.
            return context.getResources().getDrawable(R.drawable.tata);

        } else if (op_name.contains("videocon")) {

            return context.getResources().getDrawable(R.drawable.videocon);

        }


        // money transfer operators

        else if (op_name.contains("neft")) {

            // NEFT and IMPS are tested before the generic "money" check. As a result "IMPS Money
            // Transfer" gets the IMPS logo, not the money-transfer one.
            return context.getResources().getDrawable(R.drawable.neft);

        } else if (op_name.contains("imps")) {

            return context.getResources().getDrawable(R.drawable.imps);

        }

        // electricity operators
        else if (op_name.contains("bses yamuna")) {

            return context.getResources().getDrawable(R.drawable.ic_yamuna);

        } else if (op_name.contains("bses rajdhani")) {

            return context.getResources().getDrawable(R.drawable.ic_rajdhani);

        } else if (op_name.contains("ndpl")) {

            // Both "ndpl" and "north delhi power" return this same drawable, so either spelling of
            // the board shows one logo.
            return context.getResources().getDrawable(R.drawable.ic_ndpl);

        } else if (op_name.contains("dakshin haryana")) {

            return context.getResources().getDrawable(R.drawable.dhbvn);

        } else if (op_name.contains("uttar haryana")) {

            return context.getResources().getDrawable(R.drawable.uhbvnl);

        } else if (op_name.contains("uttar pradesh")) {

            // "uttar haryana" is tested first, but it cannot occur inside "uttar pradesh", so both
            // keep their own logos.
            return context.getResources().getDrawable(R.drawable.uppcl);

        } else if (op_name.contains("ajmer vidyut")) {

            return context.getResources().getDrawable(R.drawable.ajmer_vidyut);

        } else if (op_name.contains("bangalore electricity supply")) {

            // These board names are long exact phrases, so a shortened or differently worded name
            // misses them. Such a name can still reach the generic "electricity" icon further
            // down.
            return context.getResources().getDrawable(R.drawable.bscom);

        } else if (op_name.contains("bhagalpur state electricity")) {

            return context.getResources().getDrawable(R.drawable.bhagalpur_ic);

        } else if (op_name.contains("brihan mumbai electric supply")) {

            return context.getResources().getDrawable(R.drawable.bmes_tu);

        } else if (op_name.contains("calcutta electricity supply ltd")) {

            return context.getResources().getDrawable(R.drawable.cesc);

        } else if (op_name.contains("chhattisgarh state electricity board")) {

            return context.getResources().getDrawable(R.drawable.cspgcl);

        } else if (op_name.contains("dadra and nagar haveli")) {

            return context.getResources().getDrawable(R.drawable.dnhpdcl);

        } else if (op_name.contains("daman diu electric board")) {

            return context.getResources().getDrawable(R.drawable.daman_and_diu);

        } else if (op_name.contains("dgvcl")) {

            return context.getResources().getDrawable(R.drawable.dgvcl);
        } else if (op_name.contains("india power corporation")) {

            return context.getResources().getDrawable(R.drawable.ipcl);

        } else if (op_name.contains("jaipur vidyut")) {

            return context.getResources().getDrawable(R.drawable.jaipur_vidyut);

        } else if (op_name.contains("jamshedpur utilities")) {

            return context.getResources().getDrawable(R.drawable.jusco);

        } else if (op_name.contains("jodhpur vidyut")) {

            return context.getResources().getDrawable(R.drawable.jodpur);

        } else if (op_name.contains("madhya pradesh jabalpur")) {

            return context.getResources().getDrawable(R.drawable.mp_jabalpur);

        } else if (op_name.contains("madhya pradesh madhya")) {

            return context.getResources().getDrawable(R.drawable.mpmkvvclb);

        } else if (op_name.contains("madhya pradesh paschim")) {

            return context.getResources().getDrawable(R.drawable.mppkvvcl);

        } else if (op_name.contains("meghalaya power distribution")) {

            return context.getResources().getDrawable(R.drawable.mepdcl);

        } else if (op_name.contains("mgvcl")) {

            return context.getResources().getDrawable(R.drawable.mgvcl);

        } else if (op_name.contains("mseb")) {

            // "mseb" and "msedc" are separate substrings, and neither matches the other's name.
            return context.getResources().getDrawable(R.drawable.mseb);

        } else if (op_name.contains("msedc")) {

            return context.getResources().getDrawable(R.drawable.msedc);

        } else if (op_name.contains("noida power company")) {

            return context.getResources().getDrawable(R.drawable.npcl);

        } else if (op_name.contains("north delhi power")) {

            return context.getResources().getDrawable(R.drawable.ic_ndpl);

        } else if (op_name.contains("odisha discom")) {

            return context.getResources().getDrawable(R.drawable.odisa_discom);

        } else if (op_name.contains("pgvcl")) {

            return context.getResources().getDrawable(R.drawable.pgvcl);

        } else if (op_name.contains("rajasthan vidyut vitran nigam")) {

            return context.getResources().getDrawable(R.drawable.rrvpnl);

        } else if (op_name.contains("southern power distribution") || op_name.contains("apspdcl")) {

            // Either the full name or the short code "apspdcl" selects this logo.
            return context.getResources().getDrawable(R.drawable.apspdcl);

        } else if (op_name.contains("torrent power")) {

            return context.getResources().getDrawable(R.drawable.torrent);

        } else if (op_name.contains("tripura state electricity")) {

            return context.getResources().getDrawable(R.drawable.tripura);

        } else if (op_name.contains("ugvcl")) {

            return context.getResources().getDrawable(R.drawable.ugvcl);


        }

        // Insurance Operators
        else if (op_name.contains("bharti axa")) {

            return context.getResources().getDrawable(R.drawable.bharti_axa);

        } else if (op_name.contains("edelweiss tokyo")) {

            return context.getResources().getDrawable(R.drawable.edelwiess);

        } else if (op_name.contains("icici pru")) {

            return context.getResources().getDrawable(R.drawable.icici_produnctial);

        } else if (op_name.contains("pnb metlife")) {

            return context.getResources().getDrawable(R.drawable.pnb_met_life);

        } else if (op_name.contains("sbi life")) {

            return context.getResources().getDrawable(R.drawable.sbi_life_insurance);

        } else if (op_name.contains("tata aig")) {

            return context.getResources().getDrawable(R.drawable.tata_aig);

        }


        //broadband operators
        else if (op_name.contains("act broadband")) {

            return context.getResources().getDrawable(R.drawable.actboard);

        } else if (op_name.contains("tikona broadband")) {

            return context.getResources().getDrawable(R.drawable.tikona);

        }

        //financial operators

        else if (op_name.contains("birla sun")) {

            // "birla sun" is tested before "bajaj" and "money", so a name holding both words
            // resolves to the earlier branch.
            return context.getResources().getDrawable(R.drawable.birla);

        } else if (op_name.contains("bajaj")) {

            return context.getResources().getDrawable(R.drawable.ic_bajaj);

        } else if (op_name.contains("money")) {

            // This is a catch-all for names with "money" that no earlier branch matched. "Airtel
            // Money" never gets here because the "airtel" test comes first.
            return context.getResources().getDrawable(R.drawable.money_transfer);

        } else if (op_name.contains("electricity")) {

            // This generic electricity icon only applies after every specific board above has
            // failed. For example, "bhagalpur state electricity" returns its own logo first.
            return context.getResources().getDrawable(R.drawable.electricity);

        } else if (op_name.contains("jio")) {

            // Only names without "reliance" or a leading "rel" reach this test.
            return context.getResources().getDrawable(R.drawable.ic_jio_logo);

        } else {

            // This is the default for any unmatched name, including the empty string.
            return context.getResources().getDrawable(R.drawable.ic_sim);

        }


    }
}
