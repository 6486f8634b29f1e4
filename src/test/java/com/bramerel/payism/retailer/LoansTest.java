/*
 * Tests the personal-loan screens and PaySo repayment reached from the retailer home, signing in
 * first and checking both screen text and the records the server keeps. The static text helpers
 * read a TextView from a view, from an activity's decor view, or from the dialog fragment tagged
 * "confirmStatus". select sets a spinner and settles; row returns a recycler row's bound view.
 * Each flow follows the screens' order: city, application form, offers, apply, leads log; then
 * referral and lead lookup; then the privacy page; then repayment search, TPin and payment.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal loans and PaySo repayment from the retailer's home. */
public class LoansTest extends ScreenTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String status(FragmentActivity activity, int id) {
        return text(activity.getSupportFragmentManager().findFragmentByTag("confirmStatus").requireView(), id);
    }

    private void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this can
     * read only rows the list has already bound.
     */
    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.main_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void applicationBringsOffersAndTheAppliedOneShowsInTheLeadsLog() {
        signIn("RT10001");
        PersonalLoanActivity hub = launch(PersonalLoanActivity.class);
        click(hub, R.id.btnApplicationfill);
        // Without a city, the application form is not opened.
        assertEquals(hub.getString(R.string.city_empty), snackbar(hub));
        select(hub, R.id.city, 2);
        click(hub, R.id.btnApplicationfill);
        PerLoanApplicationFillActivity form = launch(PerLoanApplicationFillActivity.class, nextStarted());
        type(form, R.id.firstName, "Meena Joshi");
        type(form, R.id.emailID, "meena@example.com");
        type(form, R.id.customerMobileNumber, "9811122233");
        // Position 1 in each of these spinners is enough for the form's checks to pass.
        for (int spinner : new int[]{R.id.residentialCity, R.id.officeCity, R.id.gender, R.id.maritalStatus, R.id.nationality,
                R.id.highestQualification, R.id.typeOfCompany, R.id.typeOfAccommodation, R.id.typeOfEmployment,
                R.id.professionType, R.id.modeOfSalary, R.id.salaryAccountType, R.id.requiredTenure, R.id.chequeBounce,
                R.id.iciciRelationship}) {
            select(form, spinner, 1);
        }
        // Position 2 of existingLoanWithBank makes existingLoanType required, and submit reports
        // this until a loan type is chosen.
        select(form, R.id.existingLoanWithBank, 2);
        click(form, R.id.btnSubmit);
        assertEquals("Please select existing loan type", snackbar(form));
        select(form, R.id.existingLoanType, 6);
        click(form, R.id.btnSubmit);

        // Delhi, salaried, no cheque bounce: four lenders, half a point dearer for the existing loan.
        PerLoanAvailableBankListActivity offers = launch(PerLoanAvailableBankListActivity.class, nextStarted());
        assertEquals(4, ((RecyclerView) offers.findViewById(R.id.main_recycler)).getAdapter().getItemCount());
        assertEquals("Axis Bank Personal Loan", text(row(offers, 0), R.id.textBankName));
        assertEquals("10.99%", text(row(offers, 0), R.id.best_Rate));
        row(offers, 0).findViewById(R.id.button_apply).performClick();
        // The confirmStatus dialog is read only after awayAndBack, so it has to survive the screen
        // going away and coming back.
        awayAndBack(offers);
        assertEquals("Your application for Axis Bank Personal Loan is submitted. Lead ID: 500001",
                status(offers, R.id.textview_success));
        // Done on the status dialog leads to the retailer home.
        offers.getSupportFragmentManager().findFragmentByTag("confirmStatus").requireView().findViewById(R.id.done).performClick();
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());

        PerLoanLogActivity log = launch(PerLoanLogActivity.class);
        advance(1000);
        // The log shows the lead that the apply created, together with the lender it was sent to.
        assertEquals("500001", text(row(log, 0), R.id.showLeadId));
        assertEquals("Submitted to Axis Bank Personal Loan", text(row(log, 0), R.id.showLead_State));
    }

    @Test
    public void referralMakesALeadWhoseStatusCanBeLookedUp() {
        signIn("RT10001");
        PerLoanRefferalActivity refer = launch(PerLoanRefferalActivity.class, new Intent().putExtra("cityName", "Pune"));
        type(refer, R.id.firstName, "Arjun Nair");
        type(refer, R.id.emailID, "arjun@mail.com");
        type(refer, R.id.customerMobileNumber, "5822011223");
        click(refer, R.id.btnSubmit);
        // A mobile beginning with 5 is refused; the same number beginning with 9 is then accepted.
        assertEquals(refer.getString(R.string.number_begin_with), snackbar(refer));
        type(refer, R.id.customerMobileNumber, "9822011223");
        refer.findViewById(R.id.btnSubmit).performClick();
        awayAndBack(refer);
        // This result dialog is in the framework fragment manager under "Payism", not the support
        // one used elsewhere.
        View dialog = refer.getFragmentManager().findFragmentByTag("Payism").getView();
        // The lead id 500001 is used again in the lookup below.
        assertEquals("500001", text(dialog, R.id.dialog_id));
        dialog.findViewById(R.id.done).performClick();
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());
        click(refer, R.id.btnSubmit);
        // Submitting the same customer again is refused because the customer already exists.
        assertEquals(refer.getString(R.string.Customer_Already_Exists), snackbar(refer));
        // Replacing the reply with COMMERROR must produce the communication error message.
        server.handle("InsertReferStageDetails", p -> "COMMERROR");
        click(refer, R.id.btnSubmit);
        assertEquals(refer.getString(R.string.Unable_to_communicate_with_server), snackbar(refer));

        PersonalLoanLeadStausActivity lookup = launch(PersonalLoanLeadStausActivity.class);
        type(lookup, R.id.Lead_id, "500009");
        click(lookup, R.id.show_trackStatus);
        // An unknown lead id shows an error. The known one shows the name that was typed, the city
        // from the cityName extra, and the state Open.
        assertEquals("Lead not found.", snackbar(lookup));
        type(lookup, R.id.Lead_id, "500001");
        click(lookup, R.id.show_trackStatus);
        assertEquals("Arjun Nair", text(lookup, R.id.showfullName));
        assertEquals("Pune", text(lookup, R.id.showCity));
        assertEquals("Open", text(lookup, R.id.showLead_State));
    }

    @Test
    public void privacyPolicyShowsTheServersPage() {
        signIn("RT10001");
        PerLoanPrivacyPolicyAPIActivity policy = launch(PerLoanPrivacyPolicyAPIActivity.class);
        // The page is loaded as data through loadDataWithBaseURL, so the check reads the last data
        // the WebView's shadow recorded.
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.faq_web_view)).getLastLoadDataWithBaseURL().data.contains("Personal Loan Privacy Policy"));
        server.handle("PrivacyPolicyAPI", p -> "COMMERROR");
        launch(PerLoanPrivacyPolicyAPIActivity.class);
        assertEquals(app.getString(R.string.Unable_to_communicate_with_server), toast());
    }

    @Test
    public void paysoRepaymentIsPaidFromTheBalanceAndRecorded() {
        State.Account retailer = signIn("RT10001");
        PaysoLoanRePayActivity repay = launch(PaysoLoanRePayActivity.class);
        type(repay, R.id.custmerId, "PS100234");
        type(repay, R.id.mobile_number, "9812345679");
        click(repay, R.id.search);
        // The customer id and mobile must match together; changing the last digit of the mobile
        // finds nobody.
        assertEquals("Customer not found.", snackbar(repay));
        type(repay, R.id.mobile_number, "9812345670");
        click(repay, R.id.search);
        // The amount shown as due, 2450.00, is what the payment takes.
        assertEquals("2450.00", text(repay, R.id.pay_amount));
        type(repay, R.id.confirm_tpin, "4321");
        click(repay, R.id.confirm_payment);
        assertEquals(repay.getString(R.string.wrong_tpin), snackbar(repay));
        type(repay, R.id.confirm_tpin, "1234");
        repay.findViewById(R.id.confirm_payment).performClick();
        awayAndBack(repay);
        assertTrue(status(repay, R.id.textview_success).startsWith("Repayment of Rs. 2450.00 received for PaySo customer PS100234."));
        // 15000.00 less the 2450.00 paid is 12550.00. BigDecimal equals also compares scale, so
        // the two decimal places are required.
        assertEquals(new BigDecimal("12550.00"), retailer.balance);
        List<State.Transaction> all = server.state().transactionsUnder(retailer);
        // The newest transaction under the retailer carries the customer's mobile.
        assertEquals("9812345670", all.get(all.size() - 1).number);

        PaysoLoanRePayActivity again = launch(PaysoLoanRePayActivity.class);
        type(again, R.id.custmerId, "PS100234");
        type(again, R.id.mobile_number, "9812345670");
        click(again, R.id.search);
        // Once paid, the same customer has nothing due, and the search says so.
        assertEquals("No amount is due for customer PS100234.", snackbar(again));
    }
}
