package com.bramerel.payism.distributor;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.ChooseLanguageActivity;
import com.bramerel.payism.PaymentGatewayActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.SignUpActivity;
import com.bramerel.payism.SupportPayismActivity;
import com.bramerel.payism.TermsAndConditionActivity;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.superdist.SuperBalanceReportActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distributor's home and the screens it opens: retailers, value transfers and requests, kits, margins, searches. */
public class DistributorTest extends ScreenTest {

    private State.Account dist;
    private State.Account ravi;

    @Before
    public void signInDistributor() {
        dist = signIn("DT10001");
        ravi = server.state().accountById("RT10001");
        new AppManager(app).setDrCanBuyKits("1");
    }

    /** Opens a drawer item of the home screen and launches the screen it starts. */
    private <T extends Activity> T open(int drawerItem, Class<T> type) {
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

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static ListView list(View root, int id) {
        return root.findViewById(id);
    }

    private static View row(View root, int id, int position) {
        return list(root, id).getAdapter().getView(position, null, list(root, id));
    }

    private static View dialog(FragmentManager fragments, String tag) {
        return ((DialogFragment) fragments.findFragmentByTag(tag)).requireView();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Accepts the date the open picker shows (today at first). */
    private DatePickerDialog pick(FragmentManager fragments) {
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("tag")).getDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return picker;
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void retry(Activity activity) {
        root(activity).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    /** Fills the new-retailer form, confirms it with the TPin and returns the form with the server's answer. */
    private CreateRetailerActivity createRetailer(String mobile) {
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
        type(confirm, R.id.dialog_tpin, "1111");
        click(confirm, R.id.confirm);
        assertEquals("Wrong Tpin", snackbar(confirm));
        type(confirm, R.id.dialog_tpin, "1234");
        click(confirm, R.id.confirm);
        shadowOf(create).receiveResult(request, shadowOf(confirm).getResultCode(), null);
        settle();
        return create;
    }

    /** Taps a retailer of the transfer list and sends the confirm dialog; the status dialog shown, or null. */
    private View transfer(TransferValueFragment fragment, String amount, int type, String remarks, String tPin) {
        ListView retailers = list(fragment.requireView(), R.id.logListView);
        retailers.performItemClick(retailers.getAdapter().getView(0, null, retailers), 0, 0);
        settle();
        View confirm = dialog(fragment.getChildFragmentManager(), "Confirmation");
        ((TextView) confirm.findViewById(R.id.dialog_amount)).setText(amount);
        ((Spinner) confirm.findViewById(R.id.type)).setSelection(type);
        ((TextView) confirm.findViewById(R.id.dialog_remarks)).setText(remarks);
        ((TextView) confirm.findViewById(R.id.dialog_tpin)).setText(tPin);
        confirm.findViewById(R.id.transfer).performClick();
        settle();
        Fragment status = fragment.getChildFragmentManager().findFragmentByTag("transactnow");
        return status == null ? null : ((DialogFragment) status).requireView();
    }

    @Test
    public void homeStartsOfflineThenShowsBalanceNameTermsAndOpensTheDrawerItems() {
        new AppManager(app).setName("Payism");
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        DistMainActivity home = launch(DistMainActivity.class);
        assertEquals("No internet connection!", snackbar(home));
        network(online);
        retry(home);
        assertEquals("₹ 50000.00", ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_userBalance).getTitle().toString());
        assertEquals("Hi Deepak Sharma!", text(root(home), R.id.userName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_buyKits).getVisibility());

        dist.balance = new BigDecimal("120.00");
        app.sendBroadcast(new Intent(DistMainActivity.BroadCastAction).putExtra("flag", "refreshBalanceAndCharts"));
        settle();
        assertEquals("₹ 120.00", ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_userBalance).getTitle().toString());

        Object[] items = {R.id.nav_searchByNumber, DistSearchNumberActivity.class, R.id.nav_searchByDate, DistSearchDateActivity.class,
                R.id.nav_searchByRetailer, DistSearchRetailerActivity.class, R.id.nav_usageReport, UsageReportActivity.class,
                R.id.nav_marginReceived, MarginReceivedActivity.class, R.id.nav_productMargin, DistProductMarginActivity.class,
                R.id.nav_valueTransferReport, ValueReceivedActivity.class, R.id.nav_valueTransfer, DistValueTransferActivity.class,
                R.id.nav_retailerList, RetailerListActivity.class, R.id.nav_createRetailer, CreateRetailerActivity.class,
                R.id.nav_buyKit, DistBuyKitsActivity.class, R.id.nav_buyKitReport, DistBuyKitsReportActivity.class,
                R.id.nav_balanceReport, SuperBalanceReportActivity.class, R.id.nav_billingFaq, BillingFaqActivity.class,
                R.id.navi_payment_gateway, PaymentGatewayActivity.class, R.id.navi_support, SupportPayismActivity.class};
        for (int i = 0; i < items.length; i += 2) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction((Integer) items[i], 0);
            settle();
            assertEquals(((Class<?>) items[i + 1]).getName(), nextStartedName());
            launch((Class<? extends Activity>) items[i + 1]);
        }

        dist.termsAccepted = false;
        new AppManager(app).setAcceptTerms(false);
        launch(DistMainActivity.class);
        assertEquals(TermsAndConditionActivity.class.getName(), nextStartedName());
    }

    @Test
    public void profileShowsTheDistributorChangesLanguageAndLogsOut() {
        DistMainActivity home = launch(DistMainActivity.class);
        DistProfileActivity profile = launch(DistProfileActivity.class);
        assertEquals("Deepak Sharma", text(root(profile), R.id.userName));
        assertEquals("Sharma Telecom", text(root(profile), R.id.company));
        assertEquals("2018-01-15", text(root(profile), R.id.since));
        ((Spinner) profile.findViewById(R.id.language)).setSelection(3);
        settle();
        assertTrue(home.isFinishing() && profile.isFinishing());
        assertEquals(DistMainActivity.class.getName(), nextStartedName());

        home = launch(DistMainActivity.class);
        profile = launch(DistProfileActivity.class);
        profile.findViewById(R.id.retailer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SignUpActivity.class.getName(), nextStartedName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void newRetailerTakesAKitAndSignsIn() {
        CreateRetailerActivity empty = open(R.id.nav_createRetailer, CreateRetailerActivity.class);
        assertEquals("5", text(root(empty), R.id.kitsAvailable));
        click(empty, R.id.button_createRetailer);
        assertEquals(empty.getString(R.string.Please_enter_first_name), snackbar(empty));

        CreateRetailerActivity create = createRetailer("9123456780");
        assertEquals("New Retailer added successful!", text(dialog(create.getSupportFragmentManager(), "confirmStatus"), R.id.dialog_messages));
        assertEquals("4", text(root(create), R.id.kitsAvailable));
        assertEquals("", text(root(create), R.id.firstName));
        State.Account retailer = server.state().accountById("RT10003");
        assertEquals("DT10001", retailer.parent);
        assertEquals("Mohan Das", retailer.name);

        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.signup_userID, "RT10003");
        type(signUp, R.id.signup_password, retailer.password);
        click(signUp, R.id.button_login);
        click(signUp, R.id.manualOtp);
        type(signUp, R.id.tPin_otp, server.state().lastOtp(retailer.userKey));
        type(signUp, R.id.tPin_newTpin, "4321");
        type(signUp, R.id.tPin_confirmTpin, "4321");
        click(signUp, R.id.button_createTPin);
        assertEquals("4321", retailer.tpin);
        assertEquals(ChooseLanguageActivity.class.getName(), nextStartedName());
    }

    @Test
    public void newRetailerIsRefusedForATakenMobileOrWithoutKitsAndKitErrorsAreRecognised() {
        CreateRetailerActivity create = createRetailer(ravi.mobile);
        assertEquals("Mobile number already registered", text(dialog(create.getSupportFragmentManager(), "confirmStatus"), R.id.dialog_message));
        for (int i = 0; i < 5; i++) {
            assertEquals("1", new WebServices(app).DistributorAddNewRetailer(dist.userKey, "1234", "A", "B", "C", "", "", "", "01/01/1990", "", "912345670" + i));
        }
        create = createRetailer("9123456780");
        assertEquals("No kits available", text(dialog(create.getSupportFragmentManager(), "confirmStatus"), R.id.dialog_message));

        server.handle("DistributorShowKits", p -> "COMMERROR: timeout");
        create = launch(CreateRetailerActivity.class);
        assertEquals(create.getString(R.string.Unable_to_communicate_with_server), snackbar(create));
        assertEquals("Loading...", text(root(create), R.id.kitsAvailable));
    }

    @Test
    public void retailerListShowsTheDistributorsRetailers() {
        RetailerListActivity retailers = open(R.id.nav_retailerList, RetailerListActivity.class);
        advance(1000);
        assertEquals(2, list(root(retailers), R.id.retailerListView).getAdapter().getCount());
        View first = row(root(retailers), R.id.retailerListView, 0);
        assertEquals("RT10001", text(first, R.id.userID));
        assertEquals("Ravi Kumar", text(first, R.id.distributorName));
        assertEquals("(+91)9876500003", text(first, R.id.mobileNumber));
        assertEquals("₹ 15000.00", text(first, R.id.currentBalance));
        assertEquals("Ravi Mobile Point", text(first, R.id.companyName));
    }

    @Test
    public void valueSentAndTakenBackShowsInBothBalancesAndInLastTransfers() {
        DistValueTransferActivity screen = open(R.id.nav_valueTransfer, DistValueTransferActivity.class);
        advance(500);
        TransferValueFragment fragment = fragment(screen, TransferValueFragment.class);
        assertEquals(2, list(fragment.requireView(), R.id.logListView).getAdapter().getCount());
        screen.sendBroadcast(new Intent(TransferValueFragment.BroadCastString).putExtra("FLAG", "SEARCH").putExtra("TEXT", "KIRAN"));
        settle();
        assertEquals(1, list(fragment.requireView(), R.id.logListView).getAdapter().getCount());
        screen.sendBroadcast(new Intent(TransferValueFragment.BroadCastString).putExtra("FLAG", "CLOSED"));
        settle();

        View status = transfer(fragment, "1000", 0, "Stock", "1234");
        assertEquals(View.VISIBLE, status.findViewById(R.id.recharge_success).getVisibility());
        assertEquals("9876500003 (Ravi Kumar)", text(status, R.id.dialog_mobile));
        assertEquals(new BigDecimal("49000.00"), dist.balance);
        assertEquals(new BigDecimal("16000.00"), ravi.balance);
        transfer(fragment, "300", 1, "Excess", "1234");
        assertEquals(new BigDecimal("49300.00"), dist.balance);
        assertEquals(new BigDecimal("15700.00"), ravi.balance);

        assertEquals("Insufficient balance", text(transfer(fragment, "60000", 0, "Stock", "1234"), R.id.dialog_message));
        transfer(fragment, "", 0, "Stock", "1234");
        assertEquals(screen.getString(R.string.Please_enter_amount), toast());
        transfer(fragment, "10", 0, "Stock", "9999");
        assertEquals(screen.getString(R.string.Invalid_TPin), toast());
        assertEquals(new BigDecimal("15700.00"), ravi.balance);

        shadowOf(screen).clickMenuItem(R.id.navi_lastTranfers);
        assertEquals(LastTransferActivity.class.getName(), nextStartedName());
        LastTransferActivity last = launch(LastTransferActivity.class);
        advance(1000);
        assertEquals(2, list(root(last), R.id.logListView).getAdapter().getCount());
        View newest = row(root(last), R.id.logListView, 0);
        assertEquals("RT10001 (Retailer)", text(newest, R.id.userID));
        assertEquals("Reverse", text(newest, R.id.type));
        assertEquals("₹ 16000.00", text(newest, R.id.prev));
        assertEquals("₹ 15700.00", text(newest, R.id.after));
    }

    @Test
    public void valueRequestShowsForTheSuperDistributor() {
        DistValueTransferActivity screen = launch(DistValueTransferActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        RequestValueFragment request = fragment(screen, RequestValueFragment.class);
        View form = request.requireView();
        ((TextView) form.findViewById(R.id.amount)).setText("5000");
        form.findViewById(R.id.button_submit).performClick();
        settle();
        assertEquals(screen.getString(R.string.please_choose_payment_mode), snackbar(screen));
        ((Spinner) form.findViewById(R.id.paymentMode)).setSelection(5);
        settle();
        ((Spinner) form.findViewById(R.id.bank)).setSelection(1);
        settle();
        ((TextView) form.findViewById(R.id.referenceNumber)).setText("12345");
        form.findViewById(R.id.paymentDate).performClick();
        settle();
        pick(request.getChildFragmentManager());
        form.findViewById(R.id.button_submit).performClick();
        settle();
        assertEquals(screen.getString(R.string.hint_referenceNumber), snackbar(screen));
        ((TextView) form.findViewById(R.id.referenceNumber)).setText("123456789012");
        form.findViewById(R.id.button_submit).performClick();
        settle();

        View confirm = dialog(request.getChildFragmentManager(), "Payism");
        ((TextView) confirm.findViewById(R.id.dialog_tpin)).setText("1234");
        confirm.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals("success", text(dialog(request.getChildFragmentManager(), "status"), R.id.dialog_messages));
        assertEquals("", text(form, R.id.amount));

        State.Account superDist = server.state().accountById("SD10001");
        superDist.tpin = "1234";
        String pending = new WebServices(app).SuperDistributorShowValueRequests(superDist.userKey, "1234");
        assertTrue(pending, pending.contains("\"UserID\":\"DT10001\"") && pending.contains("\"Amount\":\"5000.00\"")
                && pending.contains("\"RefNo\":\"123456789012\""));
    }

    @Test
    public void kitsBoughtDebitTheBalanceAndShowInTheReport() {
        DistBuyKitsActivity buy = open(R.id.nav_buyKit, DistBuyKitsActivity.class);
        type(buy, R.id.editText_noOfKits, "02");
        click(buy, R.id.button_buy_kits);
        assertEquals(buy.getString(R.string.Please_enter_numerical_value), snackbar(buy));
        type(buy, R.id.editText_noOfKits, "2");
        click(buy, R.id.button_buy_kits);
        assertEquals("Are you sure you want to buy \n 2 Kits.?", text(root(buy), R.id.buy_textview));
        type(buy, R.id.dialog_tpin, "9999");
        click(buy, R.id.confirm);
        assertEquals(buy.getString(R.string.wrong_tpin), toast());
        type(buy, R.id.dialog_tpin, "1234");
        click(buy, R.id.confirm);
        assertEquals(buy.getString(R.string.kits_bought_successfully), text(dialog(buy.getSupportFragmentManager(), "confirmStatus"), R.id.textview_success));
        assertEquals(new BigDecimal("49000.00"), dist.balance);
        assertEquals("7", text(root(launch(CreateRetailerActivity.class)), R.id.kitsAvailable));

        dist.balance = new BigDecimal("100.00");
        type(buy, R.id.editText_noOfKits, "1");
        click(buy, R.id.button_buy_kits);
        type(buy, R.id.dialog_tpin, "1234");
        click(buy, R.id.confirm);
        assertEquals("Insufficient balance", text(dialog(buy.getSupportFragmentManager(), "confirmStatus"), R.id.textview_fails));

        DistBuyKitsReportActivity report = launch(DistBuyKitsReportActivity.class);
        advance(1000);
        assertEquals(1, list(root(report), R.id.kitReportListView).getAdapter().getCount());
        assertTrue(text(row(root(report), R.id.kitReportListView, 0), R.id.purchaseAmount).endsWith("1000.00"));
    }

    @Test
    public void productMarginsAreListedOnceOnlineOfflineAndAfterRetry() {
        DistProductMarginActivity margins = open(R.id.nav_productMargin, DistProductMarginActivity.class);
        advance(1000);
        int rows = list(root(margins), R.id.logListView).getAdapter().getCount();
        assertTrue(rows > 2);
        assertEquals("Electricity Bill", text(row(root(margins), R.id.logListView, rows - 1), R.id.margin_product));

        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        DistProductMarginActivity offline = launch(DistProductMarginActivity.class);
        assertTrue(snackbar(offline).startsWith("No internet connection! Last Synced : "));
        assertEquals(rows, list(root(offline), R.id.logListView).getAdapter().getCount());
        network(online);
        retry(offline);
        advance(1000);
        assertEquals(rows, list(root(offline), R.id.logListView).getAdapter().getCount());
    }

    @Test
    public void aRetailersRechargeShowsInTheDistributorsSearches() {
        ravi.tpin = "1234";
        assertTrue(new WebServices(app).MakeTransaction(ravi.userKey, "1234", "9812345678", "199", "101").length() > 0);

        DistSearchNumberActivity byNumber = open(R.id.nav_searchByNumber, DistSearchNumberActivity.class);
        click(byNumber, R.id.searchButton);
        assertEquals(byNumber.getString(R.string.Please_enter_customer_number), snackbar(byNumber));
        type(byNumber, R.id.number, "9812345678");
        click(byNumber, R.id.searchButton);
        View found = row(root(byNumber), R.id.logListView, 0);
        assertEquals("9812345678 (Airtel)", text(found, R.id.translog_customer));
        assertEquals("Ravi Kumar (RT10001)", text(found, R.id.translog_name));
        assertEquals("SUCCESS", text(found, R.id.translog_status));
        type(byNumber, R.id.number, "9000000000");
        click(byNumber, R.id.searchButton);
        assertEquals(View.VISIBLE, byNumber.findViewById(R.id.noLog).getVisibility());
        server.handle("DistributorSearchTransactionByNumber", p -> "COMMERROR: timeout");
        click(byNumber, R.id.searchButton);
        assertEquals(byNumber.getString(R.string.Unable_to_communicate_with_server), snackbar(byNumber));

        DistSearchDateActivity byDate = launch(DistSearchDateActivity.class);
        click(byDate, R.id.chooseDate);
        pick(byDate.getSupportFragmentManager());
        click(byDate, R.id.searchButton);
        assertEquals(1, list(root(byDate), R.id.logListView).getAdapter().getCount());

        DistSearchRetailerActivity byRetailer = launch(DistSearchRetailerActivity.class);
        advance(1000);
        ((Spinner) byRetailer.findViewById(R.id.retailers)).setSelection(2);
        click(byRetailer, R.id.chooseDate);
        pick(byRetailer.getSupportFragmentManager());
        click(byRetailer, R.id.searchButton);
        assertEquals(View.VISIBLE, byRetailer.findViewById(R.id.noLog).getVisibility());
        ((Spinner) byRetailer.findViewById(R.id.retailers)).setSelection(1);
        click(byRetailer, R.id.searchButton);
        assertEquals("TN1000001", text(row(root(byRetailer), R.id.logListView, 0), R.id.translog_transID));
    }

    @Test
    public void billingFaqLoadsAndValueReceivedPickerOpensOnToday() {
        BillingFaqActivity faq = open(R.id.nav_billingFaq, BillingFaqActivity.class);
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.faq_web_view)).getLastLoadData().data.contains("Billing FAQ"));

        ValueReceivedActivity received = open(R.id.nav_valueTransferReport, ValueReceivedActivity.class);
        click(received, R.id.startDate);
        DatePickerDialog picker = pick(received.getSupportFragmentManager());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), text(root(received), R.id.startDate));
    }
}
