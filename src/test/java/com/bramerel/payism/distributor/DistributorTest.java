/*
 * Runs the distributor side of the app from end to end against the test server. Before each test
 * the distributor DT10001 signs in, and the retailer RT10001 is looked up. Each test opens a
 * screen, often through the home drawer, fills in and taps its views, and then checks both what
 * the screen shows and the accounts held in server.state(). The account objects read in setup
 * change as the app acts and also feed what the app shows. Because of that, balances are asserted
 * on them directly, and a test can set a balance on them to steer the next screen.
 */
package com.bramerel.payism.distributor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.ChooseLanguageActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.SignUpActivity;
import com.bramerel.payism.TermsAndConditionActivity;
import com.bramerel.payism.WebServices;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Calendar;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distributor's home and the screens it opens: retailers, value transfers and requests, kits, margins, searches. */
public class DistributorTest extends ScreenTest {

    private State.Account dist;
    private State.Account ravi;
    /**
     * Keeps the connectivity present at setup so that a test which goes offline with network(null)
     * can switch back online with this value.
     */
    private NetworkInfo online;

    @Before
    public void signInDistributor() {
        dist = signIn("DT10001");
        ravi = server.state().accountById("RT10001");
        // Setting the kits flag to "1" is why the home test expects the buy-kits tile to be
        // visible.
        new AppManager(app).setDrCanBuyKits("1");
        online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** Opens a drawer item of the home screen and launches the screen it starts. */
    private <T extends Activity> T open(int drawerItem, Class<T> type) {
        // Home is launched fresh each time, and the drawer item fires its menu action. The started
        // intent is checked against the requested class and then launched as is, so any extras the
        // home adds reach the new screen.
        DistMainActivity home = launch(DistMainActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        settle();
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static View dialog(FragmentManager fragments, String tag) {
        return ((DialogFragment) fragments.findFragmentByTag(tag)).requireView();
    }

    private String balance(DistMainActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_userBalance).getTitle().toString();
    }

    /** Accepts the date the open picker shows (today at first). */
    private DatePickerDialog pick(FragmentManager fragments) {
        // Support-library picker fragments in these screens use the tag "tag". Pressing the
        // positive button accepts whatever date is showing, which is today unless the test changed
        // it. The dialog is returned so callers can read the chosen date.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("tag")).getDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return picker;
    }

    /** The picker that a report screen's own (framework) date fragment shows. */
    private static DatePickerDialog shown(Activity report) {
        // Report screens host their picker in the platform fragment manager under "datePicker", so
        // the support-manager lookup in pick would not find it.
        return (DatePickerDialog) ((android.app.DialogFragment) report.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
    }

    private void network(NetworkInfo info) {
        // Passing null makes the app see no active network, which is how tests reach the "No
        // internet connection!" paths.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    /** Fills the new-retailer form, confirms it with the TPin and returns the form with the server's answer. */
    private CreateRetailerActivity createRetailer(String mobile) {
        // The form is filled field by field, and the date of birth takes the picker's default of
        // today. Tapping create opens the confirm screen for a result.
        CreateRetailerActivity create = launch(CreateRetailerActivity.class);
        type(create, R.id.firstName, "Mohan");
        type(create, R.id.lastName, "Das");
        type(create, R.id.companyName, "Das Mobiles");
        type(create, R.id.customerMobileNumber, mobile);
        click(create, R.id.dateOfBirth);
        pick(create.getSupportFragmentManager());
        click(create, R.id.button_createRetailer);
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        RetailerConfirmActivity confirm = launch(RetailerConfirmActivity.class, request);
        // A wrong TPin comes first, to check that it is refused with a snackbar and that the same
        // screen still takes a second try.
        type(confirm, R.id.dialog_tpin, "1111");
        click(confirm, R.id.confirm);
        assertEquals("Wrong Tpin", snackbar(confirm));
        type(confirm, R.id.dialog_tpin, "1234");
        click(confirm, R.id.confirm);
        // The form only goes on once the confirm screen's result code is handed back to it by
        // hand. The status dialog and the kit count are read on the returned form.
        shadowOf(create).receiveResult(request, shadowOf(confirm).getResultCode(), null);
        settle();
        return create;
    }

    /** Taps the first retailer of the transfer list and sends the confirm dialog; the status dialog shown, or null. */
    private View transfer(TransferValueFragment fragment, String amount, int type, String tPin) {
        // The tap always picks the first retailer in the list, so every transfer in these tests
        // goes to the same account.
        ListView retailers = fragment.requireView().findViewById(R.id.logListView);
        retailers.performItemClick(row(retailers, 0), 0, 0);
        settle();
        // The spinner position chooses the kind of transfer. In the value test, position 0 sends
        // value to the retailer and position 1 takes it back.
        View confirm = dialog(fragment.getChildFragmentManager(), "Confirmation");
        set(confirm, R.id.dialog_amount, amount);
        ((Spinner) confirm.findViewById(R.id.type)).setSelection(type);
        set(confirm, R.id.dialog_remarks, "Stock");
        set(confirm, R.id.dialog_tpin, tPin);
        confirm.findViewById(R.id.transfer).performClick();
        // The server's answer is delivered while the screen is in the background. The status
        // fragment is looked up only after returning.
        awayAndBack(fragment.requireActivity());
        Fragment status = fragment.getChildFragmentManager().findFragmentByTag("transactnow");
        // A refused TPin shows a toast instead of a status dialog, so "transactnow" is absent and
        // callers get null.
        return status == null ? null : ((DialogFragment) status).requireView();
    }

    @Test
    public void homeStartsOfflineThenShowsBalanceNameTermsAndOpensTheDrawerItems() {
        new AppManager(app).setName("Payism");
        // With no network at launch, home shows a snackbar with a retry action. Going online and
        // tapping that action loads the 50000.00 balance and the name.
        network(null);
        DistMainActivity home = launch(DistMainActivity.class);
        assertEquals("No internet connection!", snackbarWithAction(home));
        network(online);
        tap(home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertEquals("₹ 50000.00", balance(home));
        assertEquals("Hi Deepak Sharma!", text(home, R.id.userName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_buyKits).getVisibility());
        dist.balance = new BigDecimal("120.00");
        // A broadcast with the "refreshBalanceAndCharts" flag makes home read the balance again,
        // so the value set just above appears without relaunching.
        app.sendBroadcast(new Intent(DistMainActivity.BroadCastAction).putExtra("flag", "refreshBalanceAndCharts"));
        settle();
        assertEquals("₹ 120.00", balance(home));

        // Entries come in pairs: a drawer id suffix, then the prefix of the activity it must
        // start. For example, "searchByNumber" resolves R.id.nav_searchByNumber and expects a
        // class ending in ".DistSearchNumberActivity".
        String[] items = ("searchByNumber DistSearchNumber searchByDate DistSearchDate searchByRetailer DistSearchRetailer"
                + " usageReport UsageReport marginReceived MarginReceived productMargin DistProductMargin valueTransferReport ValueReceived"
                + " valueTransfer DistValueTransfer retailerList RetailerList createRetailer CreateRetailer buyKit DistBuyKits"
                + " buyKitReport DistBuyKitsReport balanceReport SuperBalanceReport billingFaq BillingFaq").split(" ");
        // The loop steps by two so that items[i] is the id part and items[i + 1] is the expected
        // class part.
        for (int i = 0; i < items.length; i += 2) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(
                    home.getResources().getIdentifier("nav_" + items[i], "id", home.getPackageName()), 0);
            settle();
            assertTrue(items[i], nextStartedName().endsWith("." + items[i + 1] + "Activity"));
        }

        // Terms are cleared on both the server account and the local settings. A fresh home then
        // starts the terms screen first.
        dist.termsAccepted = false;
        new AppManager(app).setAcceptTerms(false);
        launch(DistMainActivity.class);
        assertEquals(TermsAndConditionActivity.class.getName(), nextStartedName());
    }

    @Test
    public void profileShowsTheDistributorAndLogsOut() {
        DistMainActivity home = launch(DistMainActivity.class);
        // Home is left open so the test can check that logging out from the profile finishes it.
        DistProfileActivity profile = launch(DistProfileActivity.class);
        assertEquals("Deepak Sharma", text(profile, R.id.userName));
        profile.findViewById(R.id.retailer_logout).performClick();
        // The logout button asks for confirmation. Only the dialog's positive button signs out and
        // opens sign-up.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(SignUpActivity.class.getName(), nextStartedName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void newRetailerTakesAKitAndSignsIn() {
        CreateRetailerActivity empty = open(R.id.nav_createRetailer, CreateRetailerActivity.class);
        // The distributor starts with 5 kits, and each new retailer takes one, so 4 remain after
        // createRetailer.
        assertEquals("5", text(empty, R.id.kitsAvailable));
        click(empty, R.id.button_createRetailer);
        assertEquals(empty.getString(R.string.Please_enter_first_name), snackbar(empty));

        CreateRetailerActivity create = createRetailer("9123456780");
        assertEquals("New Retailer added successful!", text(dialog(create.getSupportFragmentManager(), "confirmStatus"), R.id.dialog_messages));
        assertEquals("4", text(create, R.id.kitsAvailable));
        // RT10001 and RT10002 already exist, so the new retailer gets the next id, RT10003, under
        // this distributor.
        State.Account retailer = server.state().accountById("RT10003");
        assertEquals("DT10001", retailer.parent);

        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.signup_userID, "RT10003");
        type(signUp, R.id.signup_password, retailer.password);
        click(signUp, R.id.button_login);
        // The manual-OTP path lets the test type the OTP the server last issued for the new user.
        // Setting a matching TPin then stores it on the account and moves on to language choice.
        click(signUp, R.id.manualOtp);
        type(signUp, R.id.tPin_otp, server.state().lastOtp(retailer.userKey));
        type(signUp, R.id.tPin_newTpin, "4321");
        type(signUp, R.id.tPin_confirmTpin, "4321");
        click(signUp, R.id.button_createTPin);
        assertEquals("4321", retailer.tpin);
        assertEquals(ChooseLanguageActivity.class.getName(), nextStartedName());
    }

    @Test
    public void newRetailerIsRefusedForATakenMobileAndKitErrorsAreRecognised() {
        CreateRetailerActivity create = createRetailer(ravi.mobile);
        // A refusal puts its text in dialog_message, while success uses dialog_messages, as in the
        // test above.
        assertEquals("Mobile number already registered", text(dialog(create.getSupportFragmentManager(), "confirmStatus"), R.id.dialog_message));

        // Any reply starting "COMMERROR" makes the kits load fail. The count then keeps its
        // initial "Loading..." text and a server-error snackbar is shown.
        server.handle("DistributorShowKits", p -> "COMMERROR: timeout");
        create = launch(CreateRetailerActivity.class);
        assertEquals(create.getString(R.string.Unable_to_communicate_with_server), snackbar(create));
        assertEquals("Loading...", text(create, R.id.kitsAvailable));
    }

    @Test
    public void retailerListShowsTheDistributorsRetailers() {
        RetailerListActivity retailers = open(R.id.nav_retailerList, RetailerListActivity.class);
        // The list loads after a delay, so nothing can be counted until time is advanced. The
        // distributor has two retailers.
        advance(1000);
        assertEquals(2, list(retailers, R.id.retailerListView).getCount());
        assertEquals("Ravi Mobile Point", text(row(list(retailers, R.id.retailerListView), 0), R.id.companyName));

        // Left before its delayed load starts, the screen starts none and shows no loading dialog.
        RetailerListActivity left = launch(RetailerListActivity.class);
        // The loading dialog shown at launch, if any, is remembered. The assertion below proves
        // that no newer dialog appeared after leaving.
        Dialog shown = ShadowDialog.getLatestDialog();
        leave(left);
        advance(1000);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void valueSentAndTakenBackShowsInBothBalancesAndInLastTransfers() {
        DistValueTransferActivity screen = open(R.id.nav_valueTransfer, DistValueTransferActivity.class);
        // The retailer list behind the transfer tab loads after a delay, which the 500 ms advance
        // covers.
        advance(500);
        TransferValueFragment fragment = (TransferValueFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, transfer(fragment, "1000", 0, "1234").findViewById(R.id.recharge_success).getVisibility());
        // A send of 1000 takes the distributor from 50000.00 to 49000.00 and the retailer from
        // 15000.00 to 16000.00. Taking back 300 then moves each 300 the other way.
        assertEquals(new BigDecimal("49000.00"), dist.balance);
        assertEquals(new BigDecimal("16000.00"), ravi.balance);
        transfer(fragment, "300", 1, "1234");
        assertEquals(new BigDecimal("49300.00"), dist.balance);
        assertEquals(new BigDecimal("15700.00"), ravi.balance);

        // A 60000 send exceeds the distributor's 49300.00, so the status dialog reports the
        // failure.
        assertEquals("Insufficient balance", text(transfer(fragment, "60000", 0, "1234"), R.id.dialog_message));
        // With TPin 9999 no status dialog opens, and the retailer's balance stays at 15700.00.
        transfer(fragment, "10", 0, "9999");
        assertEquals(screen.getString(R.string.Invalid_TPin), toast());
        assertEquals(new BigDecimal("15700.00"), ravi.balance);

        shadowOf(screen).clickMenuItem(R.id.navi_lastTranfers);
        assertEquals(LastTransferActivity.class.getName(), nextStartedName());
        LastTransferActivity last = launch(LastTransferActivity.class);
        advance(1000);
        // Only the two completed transfers are listed. The newest one, the take-back, comes first.
        assertEquals(2, list(last, R.id.logListView).getCount());
        assertEquals("Reverse", text(row(list(last, R.id.logListView), 0), R.id.type));
    }

    @Test
    public void valueRequestShowsForTheSuperDistributor() {
        DistValueTransferActivity screen = launch(DistValueTransferActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        RequestValueFragment request = (RequestValueFragment) screen.getSupportFragmentManager().getFragments().get(1);
        View form = request.requireView();
        set(form, R.id.amount, "5000");
        tap(form.findViewById(R.id.button_submit));
        // Submitting with only an amount is refused until a payment mode is chosen.
        assertEquals(screen.getString(R.string.please_choose_payment_mode), snackbar(screen));
        ((Spinner) form.findViewById(R.id.paymentMode)).setSelection(5);
        settle();
        ((Spinner) form.findViewById(R.id.bank)).setSelection(1);
        settle();
        tap(form.findViewById(R.id.paymentDate));
        pick(request.getChildFragmentManager());
        set(form, R.id.referenceNumber, "123456789012");
        tap(form.findViewById(R.id.button_submit));

        // The TPin confirm dialog uses the tag "Payism". Its answer arrives while the screen is
        // away, as with transfers.
        View confirm = dialog(request.getChildFragmentManager(), "Payism");
        set(confirm, R.id.dialog_tpin, "1234");
        confirm.findViewById(R.id.confirm).performClick();
        awayAndBack(screen);
        assertEquals("success", text(dialog(request.getChildFragmentManager(), "status"), R.id.dialog_messages));
        // A second request still running when the screen rotates is sent, and the screen goes on.
        request.confirmRequestValue("7000", "NEFT", "123456789013", "05/01/2024", "1", "Bank");
        rotate(screen);

        // The super distributor's own request listing is called directly through WebServices with
        // a TPin set for it. This proves that both the 5000 and the 7000 requests reached it, the
        // second despite the rotation.
        State.Account superDist = server.state().accountById("SD10001");
        superDist.tpin = "1234";
        String pending = new WebServices(app).SuperDistributorShowValueRequests(superDist.userKey, "1234");
        assertTrue(pending, pending.contains("\"UserID\":\"DT10001\"") && pending.contains("\"Amount\":\"5000.00\"")
                && pending.contains("\"Amount\":\"7000.00\""));
    }

    @Test
    public void kitsBoughtDebitTheBalanceAndShowInTheReport() {
        DistBuyKitsActivity buy = open(R.id.nav_buyKit, DistBuyKitsActivity.class);
        type(buy, R.id.editText_noOfKits, "2");
        click(buy, R.id.button_buy_kits);
        type(buy, R.id.dialog_tpin, "1234");
        click(buy, R.id.confirm);
        assertEquals(buy.getString(R.string.kits_bought_successfully), text(dialog(buy.getSupportFragmentManager(), "confirmStatus"), R.id.textview_success));
        // Two kits cost the distributor 1000.00, from 50000.00 to 49000.00. The kit count on the
        // create-retailer screen rises from 5 to 7.
        assertEquals(new BigDecimal("49000.00"), dist.balance);
        assertEquals("7", text(launch(CreateRetailerActivity.class), R.id.kitsAvailable));

        // Lowering the balance to 100.00 on the server account makes the next one-kit purchase
        // fail as insufficient.
        dist.balance = new BigDecimal("100.00");
        type(buy, R.id.editText_noOfKits, "1");
        click(buy, R.id.button_buy_kits);
        type(buy, R.id.dialog_tpin, "1234");
        click(buy, R.id.confirm);
        assertEquals("Insufficient balance", text(dialog(buy.getSupportFragmentManager(), "confirmStatus"), R.id.textview_fails));

        DistBuyKitsReportActivity report = launch(DistBuyKitsReportActivity.class);
        advance(1000);
        // Only the successful purchase is reported, and its amount is the 1000.00 debited above.
        assertEquals(1, list(report, R.id.kitReportListView).getCount());
        assertTrue(text(row(list(report, R.id.kitReportListView), 0), R.id.purchaseAmount).endsWith("1000.00"));
    }

    @Test
    public void productMarginsAreListedOnceOnlineOfflineAndAfterRetry() {
        DistProductMarginActivity margins = open(R.id.nav_productMargin, DistProductMarginActivity.class);
        advance(1000);
        // The row count from the online load is the reference for the offline and retry checks
        // below.
        int rows = list(margins, R.id.logListView).getCount();
        assertEquals("Electricity Bill", text(row(list(margins, R.id.logListView), rows - 1), R.id.margin_product));

        network(null);
        DistProductMarginActivity offline = launch(DistProductMarginActivity.class);
        // Offline, the screen shows the rows last synced, with a snackbar saying when. Retrying
        // online must show the same count, so a reload replaces the rows rather than adding to
        // them.
        assertTrue(snackbarWithAction(offline).startsWith("No internet connection! Last Synced : "));
        assertEquals(rows, list(offline, R.id.logListView).getCount());
        network(online);
        tap(offline.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        advance(1000);
        assertEquals(rows, list(offline, R.id.logListView).getCount());
    }

    @Test
    public void aRetailersRechargeShowsInTheDistributorsSearches() {
        // The retailer's recharge to 9812345678 is made directly through WebServices, so it exists
        // on the server before any search screen opens.
        ravi.tpin = "1234";
        new WebServices(app).MakeTransaction(ravi.userKey, "1234", "9812345678", "199", "101");

        DistSearchNumberActivity byNumber = open(R.id.nav_searchByNumber, DistSearchNumberActivity.class);
        type(byNumber, R.id.number, "9812345678");
        click(byNumber, R.id.searchButton);
        assertEquals("Ravi Kumar (RT10001)", text(row(list(byNumber, R.id.logListView), 0), R.id.translog_name));
        type(byNumber, R.id.number, "9000000000");
        click(byNumber, R.id.searchButton);
        assertEquals(View.VISIBLE, byNumber.findViewById(R.id.noLog).getVisibility());
        // Only the by-number endpoint is made to fail. The same search then gives the server-error
        // snackbar.
        server.handle("DistributorSearchTransactionByNumber", p -> "COMMERROR: timeout");
        click(byNumber, R.id.searchButton);
        assertEquals(byNumber.getString(R.string.Unable_to_communicate_with_server), snackbar(byNumber));

        DistSearchDateActivity byDate = launch(DistSearchDateActivity.class);
        click(byDate, R.id.chooseDate);
        // Today's date is picked, which matches the recharge made at the start of the test.
        pick(byDate.getSupportFragmentManager());
        click(byDate, R.id.searchButton);
        assertEquals(1, list(byDate, R.id.logListView).getCount());

        DistSearchRetailerActivity byRetailer = launch(DistSearchRetailerActivity.class);
        advance(1000);
        ((Spinner) byRetailer.findViewById(R.id.retailers)).setSelection(2);
        click(byRetailer, R.id.chooseDate);
        pick(byRetailer.getSupportFragmentManager());
        click(byRetailer, R.id.searchButton);
        assertEquals(View.VISIBLE, byRetailer.findViewById(R.id.noLog).getVisibility());
        ((Spinner) byRetailer.findViewById(R.id.retailers)).setSelection(1);
        click(byRetailer, R.id.searchButton);
        assertEquals("TN1000001", text(row(list(byRetailer, R.id.logListView), 0), R.id.translog_transID));
    }

    @Test
    public void billingFaqLoadsAndTheDateOnlyReportsOpenOnToday() {
        // Both report screens are expected to give 03/02/2024 as the end date picked across a
        // rotation.
        assertEquals("03/02/2024", endDatePickedAcrossRotation(launch(UsageReportActivity.class)));
        assertEquals("03/02/2024", endDatePickedAcrossRotation(launch(MarginReceivedActivity.class)));
        BillingFaqActivity faq = open(R.id.nav_billingFaq, BillingFaqActivity.class);
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.faq_web_view)).getLastLoadDataWithBaseURL().data.contains("Billing FAQ"));

        ValueReceivedActivity received = open(R.id.nav_valueTransferReport, ValueReceivedActivity.class);
        click(received, R.id.startDate);
        // The value-received start picker opens on the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), pick(received.getSupportFragmentManager()).getDatePicker().getYear());
    }

    @Test
    public void usageReportTakesBothDatesFromItsPickersAndReopensOnThePickedOne() {
        UsageReportActivity usage = open(R.id.nav_usageReport, UsageReportActivity.class);
        // Months are zero-based as in Calendar. {2024, 0, 5} shows as "05/01/2024" and {2024, 1,
        // 3} as "03/02/2024", in day/month/year order.
        int[][] dates = {{2024, 0, 5}, {2024, 1, 3}};
        int[] fields = {R.id.startDate, R.id.endDate};
        for (int i = 0; i < 2; i++) {
            click(usage, fields[i]);
            DatePickerDialog picker = shown(usage);
            picker.updateDate(dates[i][0], dates[i][1], dates[i][2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals("05/01/2024", text(usage, R.id.startDate));
        assertEquals("03/02/2024", text(usage, R.id.endDate));
        // Reopening the start picker must show the date picked before, January 5, not today.
        click(usage, R.id.startDate);
        DatePickerDialog reopened = shown(usage);
        assertEquals(0, reopened.getDatePicker().getMonth());
        assertEquals(5, reopened.getDatePicker().getDayOfMonth());
    }
}
