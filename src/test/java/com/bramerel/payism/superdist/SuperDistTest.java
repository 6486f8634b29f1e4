/*
 * Exercises the super distributor's screens against the server state: the home screen with its
 * balance, drawer and tiles, creating a distributor and signing it in, moving kits and value down
 * the chain, approving requests, requesting value, viewing the chain, searching, margins and
 * profile. Small helpers reach into any view tree by id, read list rows by building adapter views
 * and find dialogs by fragment tag, so the same steps work on activities and fragments. fromHome
 * opens a screen as its home tile does, checking the tile's intent first and then waiting out the
 * screen's delayed load. Balances and kit counts are asserted directly on the server's account
 * objects.
 */
package com.bramerel.payism.superdist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.ChooseLanguageActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.SignUpActivity;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.distributor.UsageReportActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.Kits;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The super distributor's home and the screens it opens. */
public class SuperDistTest extends ScreenTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * These helpers take a root view, so they work inside fragment and dialog views as well as
     * activities.
     */
    private static void put(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        // settle after the click lets the call it starts reply before the test reads toasts or
        // balances.
        settle();
    }

    private static View root(Activity activity) {
        // The decor view lets the view-tree helpers read an activity's own widgets.
        return activity.getWindow().getDecorView();
    }

    private static ListView list(View root) {
        ListView list = root.findViewById(R.id.logListView);
        // Screens use one of two list ids; whichever the tree holds is returned, or null if it
        // holds neither.
        return list != null ? list : root.findViewById(R.id.kitReportListView);
    }

    private static View row(View root, int position) {
        // Builds a fresh row view from the adapter, so a row's text can be read whether or not it
        // is laid out.
        return list(root).getAdapter().getView(position, null, list(root));
    }

    private static int rows(View root) {
        // The adapter count includes footer views, such as a load-more row, so those are
        // subtracted; with no footer this is the plain count.
        return list(root).getAdapter().getCount() - list(root).getFooterViewsCount();
    }

    private void tapRow(View root, int position) {
        list(root).performItemClick(row(root, position), position, 0);
        settle();
    }

    private static View dialog(FragmentManager fm, String tag) {
        // Uses the fragment's own view rather than its Dialog's; it throws if no fragment has the
        // tag.
        return ((DialogFragment) fm.findFragmentByTag(tag)).getView();
    }

    /**
     * The picker fragment is tagged "tag"; pressing its positive button accepts the date it opened
     * on.
     */
    private void pickToday(FragmentManager fm) {
        ((DatePickerDialog) ((DialogFragment) fm.findFragmentByTag("tag")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private <T extends Fragment> T tab(SuperValueTransferActivity hub, int position, Class<T> type) {
        ((ViewPager) hub.findViewById(R.id.pager)).setCurrentItem(position);
        // advance lets the pager create the page and run its delayed load; the first fragment of
        // the wanted type is returned, otherwise the test fails and names that type.
        advance(1000);
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** Starts the screen a home tile opens, as the home screen does, and lets its delayed load run. */
    private <T extends Activity> T fromHome(int tile, Class<T> type) {
        click(launch(SuperDistMainActivity.class), tile);
        Intent next = nextStarted();
        // The tile must start exactly this screen, and the intent the home built is reused, so its
        // extras reach the launched screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = launch(type, next);
        advance(1000);
        return screen;
    }

    private void setBalance(State.Account a, String balance) {
        // The write holds the state object's own lock, so it cannot interleave with other code
        // that synchronizes on that state.
        synchronized (server.state()) {
            a.balance = new BigDecimal(balance);
        }
    }

    @Test
    public void homeShowsBalanceAndNameAndRefreshes() {
        State.Account superDist = signIn("SD10001");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the home reports its offline state; the saved network info is
        // restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No internet connection! Last Synced : Never", snackbar(launch(SuperDistMainActivity.class)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SuperDistMainActivity home = launch(SuperDistMainActivity.class);
        // advance lets the delayed balance and name load finish before the toolbar is read.
        advance(1000);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("₹ 250000.00", toolbar.getMenu().findItem(R.id.action_userBalance).getTitle().toString());
        assertEquals("Hi Suresh Mehta!", text(root(home), R.id.userName));
        // The balance is changed behind the screen; only the broadcast with the
        // refreshBalanceAndCharts flag makes the toolbar show 1000.00.
        setBalance(superDist, "1000");
        app.sendBroadcast(new Intent(SuperDistMainActivity.BroadCastAction).putExtra("flag", "refreshBalanceAndCharts"));
        settle();
        assertEquals("₹ 1000.00", toolbar.getMenu().findItem(R.id.action_userBalance).getTitle().toString());
    }

    @Test
    public void drawerOpensTheDateOnlyReports() {
        signIn("SD10001");
        SuperDistMainActivity home = launch(SuperDistMainActivity.class);
        // Menu items and expected screens are matched by index, so both lists must keep the same
        // order.
        int[] items = {R.id.nav_balanceReport, R.id.nav_valueTransferReport, R.id.nav_valueReceivedReport,
                R.id.nav_marginReceived, R.id.nav_usageReport};
        List<Class<? extends Activity>> screens = Arrays.asList(SuperBalanceReportActivity.class, SuperTransferReportActivity.class,
                SuperValueReceivedActivity.class, SuperMarginReceivedActivity.class, UsageReportActivity.class);
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            settle();
            Intent next = nextStarted();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Each screen is launched once with the intent the drawer built, to check that it
            // opens.
            launch(screens.get(i), next);
        }
        // Both received-value reports are also put through the rotation helper, which must return
        // the same end date string.
        assertEquals("03/02/2024", endDatePickedAcrossRotation(launch(SuperValueReceivedActivity.class)));
        assertEquals("03/02/2024", endDatePickedAcrossRotation(launch(SuperMarginReceivedActivity.class)));
    }

    @Test
    public void newDistributorIsCreatedAndSignsIn() {
        signIn("SD10001");
        CreateDistributorActivity form = fromHome(R.id.layout_createDistributor, CreateDistributorActivity.class);
        type(form, R.id.firstName, "Anil");
        type(form, R.id.lastName, "Verma");
        type(form, R.id.companyName, "Verma Traders");
        type(form, R.id.customerMobileNumber, "5876500009");
        click(form, R.id.button_createDistributor);
        // A number starting with 5 is refused with a snackbar before the form goes further.
        assertEquals("Mobile number must begin with 6, 7, 8 or 9", snackbar(form));
        type(form, R.id.customerMobileNumber, "9876500009");
        type(form, R.id.panCard, "ABCDE1234F");
        // The date of birth comes from the picker rather than being typed.
        click(form, R.id.dateOfBirth);
        pickToday(form.getSupportFragmentManager());
        click(form, R.id.button_createDistributor);

        // The form starts its confirm screen for a result; a wrong TPIN keeps it open, and the
        // right one returns RESULT_OK, which is handed back by hand.
        Intent toConfirm = shadowOf(form).getNextStartedActivityForResult().intent;
        CreateDistConfirmActivity confirm = launch(CreateDistConfirmActivity.class, toConfirm);
        type(confirm, R.id.dialog_tpin, "9999");
        click(confirm, R.id.confirm);
        assertEquals("Wrong TPin", snackbar(confirm));
        type(confirm, R.id.dialog_tpin, "1234");
        click(confirm, R.id.confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(form).receiveResult(toConfirm, Activity.RESULT_OK, null);
        settle();
        // The success dialog is found by the "DatePicker" tag it is added under.
        View status = dialog(form.getSupportFragmentManager(), "DatePicker");
        assertEquals("New distributor added successful!", text(status, R.id.dialog_messages));
        assertEquals("9876500009", text(status, R.id.dialog_mobile));
        assertEquals("Anil Verma", text(status, R.id.dialog_name));

        // The new distributor takes the id after the seeded DT10001; its password and the OTP sent
        // to its key are read from the server state.
        State.Account created = server.state().accountById("DT10002");
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.signup_userID, "DT10002");
        type(signUp, R.id.signup_password, created.password);
        click(signUp, R.id.button_login);
        click(signUp, R.id.manualOtp);
        type(signUp, R.id.tPin_otp, server.state().lastOtp(created.userKey));
        type(signUp, R.id.tPin_newTpin, "4321");
        type(signUp, R.id.tPin_confirmTpin, "4321");
        // Creating the TPIN from the OTP completes sign-up and leads to language selection.
        click(signUp, R.id.button_createTPin);
        assertEquals(ChooseLanguageActivity.class.getName(), nextStartedName());
    }

    @Test
    public void kitsAreTransferredToADistributorAndBought() {
        State.Account superDist = signIn("SD10001");
        State.Account dist = server.state().accountById("DT10001");
        KitManagementActivity kits = fromHome(R.id.layout_kitManagement, KitManagementActivity.class);
        // The super distributor starts with 100 kits.
        assertEquals("100", text(root(kits), R.id.kitsAvailable));
        // Pairs of kit count and expected message: 5 succeeds, while 500 is more than the 95 left
        // and is refused.
        String[] transfers = {"5", "Kits bought successfully", "500", "Insufficient kits"};
        for (int i = 0; i < transfers.length; i += 2) {
            ((Spinner) kits.findViewById(R.id.distributors)).setSelection(1);
            type(kits, R.id.kit, transfers[i]);
            type(kits, R.id.remarks, "new area");
            click(kits, R.id.button_transferKits);
            type(kits, R.id.dialog_tpin, "1234");
            kits.findViewById(R.id.confirm).performClick();
            awayAndBack(kits);
            View status = dialog(kits.getSupportFragmentManager(), "sdKitManageStatus");
            // Success text sits in dialog_messages and failure text in dialog_message, hence the
            // check on the index.
            assertEquals(transfers[i + 1], text(status, i == 0 ? R.id.dialog_messages : R.id.dialog_message));
        }
        // Only the first transfer moved kits: 100 - 5 = 95 here, and the distributor ends at 10.
        assertEquals(95, Kits.of(server.state()).available(superDist));
        assertEquals(10, Kits.of(server.state()).available(dist));

        SuperBuyKitsActivity buy = fromHome(R.id.layout_buyKits, SuperBuyKitsActivity.class);
        type(buy, R.id.editText_noOfKits, "3");
        click(buy, R.id.button_buy_kits);
        type(buy, R.id.dialog_tpin, "1234");
        click(buy, R.id.confirm);
        // Starting from the 250000.00 the home test shows, 248800.00 means the 3 kits cost
        // 1200.00, or 400.00 each; the count rises 95 + 3 = 98.
        assertEquals(new BigDecimal("248800.00"), superDist.balance);
        assertEquals(98, Kits.of(server.state()).available(superDist));
        SuperBuyKitsReportActivity report = launch(SuperBuyKitsReportActivity.class);
        advance(1000);
        // The report lists exactly the one purchase just made.
        assertEquals(1, rows(root(report)));
        assertEquals("No. of Kits: 3", text(row(root(report), 0), R.id.noOfKits));
    }

    @Test
    public void chainShowsDistributorsAndTheirRetailers() {
        signIn("SD10001");
        ViewChainActivity chain = fromHome(R.id.layout_viewChain, ViewChainActivity.class);
        assertEquals(1, rows(root(chain)));
        // The only distributor's row shows 2 retailers and ₹ 17000.00.
        assertEquals("2 (₹ 17000.00)", text(row(root(chain), 0), R.id.numberOfRetailers));
        tapRow(root(chain), 0);
        // Tapping the row starts the retailer list for that distributor, titled with its number.
        SuperRetailerListActivity retailers = launch(SuperRetailerListActivity.class, nextStarted());
        advance(1000);
        assertEquals("Retailers for 9876500002", retailers.getSupportActionBar().getTitle().toString());
        assertEquals(2, rows(root(retailers)));
        assertEquals("Ravi Kumar", text(row(root(retailers), 0), R.id.distributorName));
        assertEquals("Ravi Mobile Point", text(row(root(retailers), 0), R.id.companyName));
    }

    @Test
    public void distributorsRequestsAreApprovedOrRejected() {
        State.Account dist = signIn("DT10001");
        WebServices web = new WebServices(app);
        // The requests are made as the distributor; signIn is called again afterwards so the
        // screens run as the super distributor.
        web.DistributorInsertValueRequestToSuperNew(dist.userKey, "1234", "5000", "CASH", "111", "01/01/2026", "SBI");
        web.DistributorInsertValueRequestToSuperNew(dist.userKey, "1234", "700", "CASH", "222", "01/01/2026", "SBI");
        State.Account superDist = signIn("SD10001");
        SuperValueTransferActivity hub = fromHome(R.id.layout_valueTransfer, SuperValueTransferActivity.class);
        SuperTransferValueFragment requests = tab(hub, 0, SuperTransferValueFragment.class);
        // Both pending requests are listed on the first tab.
        assertEquals(2, rows(requests.getView()));

        tapRow(requests.getView(), 0);
        View status = dialog(requests.getChildFragmentManager(), "TransferStatus");
        // Approving without remarks is refused with a toast and moves nothing.
        tap(status, R.id.transfer);
        assertEquals("Please enter remarks", toast());
        put(status, R.id.dialog_remarks, "ok");
        put(status, R.id.dialog_tpin, "1234");
        tap(status, R.id.transfer);
        assertEquals("Transfer successful To Deepak Sharma", toast());
        // 5000 moves down the chain: the distributor goes from 50000 to 55000 and the super
        // distributor from 250000 to 245000, and the approved request leaves the list.
        assertEquals(new BigDecimal("55000.00"), dist.balance);
        assertEquals(new BigDecimal("245000.00"), superDist.balance);
        assertEquals(1, rows(requests.getView()));

        tapRow(requests.getView(), 0);
        status = dialog(requests.getChildFragmentManager(), "TransferStatus");
        put(status, R.id.dialog_tpin, "1234");
        // Rejecting succeeds with only the TPIN; no money moves and the last request leaves the
        // list.
        tap(status, R.id.reject);
        assertEquals("Request rejected", toast());
        assertEquals(new BigDecimal("55000.00"), dist.balance);
        assertEquals(0, rows(requests.getView()));

        // Left while an approval runs, the request is still approved.
        web.DistributorInsertValueRequestToSuperNew(dist.userKey, "1234", "300", "CASH", "333", "01/01/2026", "SBI");
        hub = fromHome(R.id.layout_valueTransfer, SuperValueTransferActivity.class);
        requests = tab(hub, 0, SuperTransferValueFragment.class);
        tapRow(requests.getView(), 0);
        status = dialog(requests.getChildFragmentManager(), "TransferStatus");
        put(status, R.id.dialog_remarks, "ok");
        put(status, R.id.dialog_tpin, "1234");
        // The click is not settled before leave, so the approval call is still running when the
        // hub goes; settle then lets it complete, adding 300.00.
        status.findViewById(R.id.transfer).performClick();
        leave(hub);
        settle();
        assertEquals(new BigDecimal("55300.00"), dist.balance);
    }

    @Test
    public void valueIsSentToADistributorAndTakenBack() {
        State.Account superDist = signIn("SD10001");
        State.Account dist = server.state().accountById("DT10001");
        SuperValueTransferActivity hub = fromHome(R.id.layout_valueTransfer, SuperValueTransferActivity.class);
        SuperTransferNumberFragment distributors = tab(hub, 1, SuperTransferNumberFragment.class);
        // Triples of type position, amount and remarks; the final 50700.00 fits position 0 sending
        // 1000 and position 1 taking 300 back.
        String[] transfers = {"0", "1000", "float", "1", "300", "back", "0", "90000", "too much"};
        for (int i = 0; i < transfers.length; i += 3) {
            if (i == 6) {
                // Before the third pass the balance is cut to 100, so sending 90000 must fail with
                // Insufficient balance.
                setBalance(superDist, "100");
            }
            tapRow(distributors.getView(), 0);
            // Tapping row 0 opens the Confirmation dialog for the one distributor on each pass.
            View confirm = dialog(distributors.getChildFragmentManager(), "Confirmation");
            ((Spinner) confirm.findViewById(R.id.type)).setSelection(Integer.parseInt(transfers[i]));
            put(confirm, R.id.dialog_amount, transfers[i + 1]);
            put(confirm, R.id.dialog_remarks, transfers[i + 2]);
            put(confirm, R.id.dialog_tpin, "1234");
            tap(confirm, R.id.transfer);
            assertEquals(i == 6 ? "Insufficient balance" : "Transfer successful To Deepak Sharma", toast());
        }
        assertEquals(new BigDecimal("50700.00"), dist.balance);

        shadowOf(hub).clickMenuItem(R.id.navi_lastTranfers);
        SuperLastTransfersActivity last = launch(SuperLastTransfersActivity.class, nextStarted());
        advance(1000);
        // Only the two successful transfers are listed, newest first: the 300 taken back with its
        // remarks, then the 1000 sent.
        assertEquals(2, rows(root(last)));
        assertEquals("Reverse", text(row(root(last), 0), R.id.type));
        assertEquals("Remarks: back", text(row(root(last), 0), R.id.remarks));
        assertEquals("₹ 1000.00", text(row(root(last), 1), R.id.amount));

        // Left while its list loads, the screen takes its spinner along.
        CountDownLatch reply = hold("SuperDistributorShowLastTransfersByMe", "100");
        last = launch(SuperLastTransfersActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Leaving must dismiss the spinner; the reply is then released and settled so it does not
        // arrive after the test.
        leave(last);
        assertFalse(spinner.isShowing());
        reply.countDown();
        settle();

        // Left before its distributors arrive, the hub's transfer tab drops the late reply.
        server.handle("SuperDistributorShowAllDistributors", p -> "COMMERROR");
        leave(launch(SuperValueTransferActivity.class));
        advance(1000);
    }

    @Test
    public void valueIsRequestedFromTheCompany() {
        signIn("SD10001");
        SuperValueTransferActivity hub = fromHome(R.id.layout_valueTransfer, SuperValueTransferActivity.class);
        SuperRequestValueFragment request = tab(hub, 2, SuperRequestValueFragment.class);
        View form = request.getView();
        put(form, R.id.amount, "10000");
        ((Spinner) form.findViewById(R.id.paymentMode)).setSelection(1);
        // Each selection is settled before the next, so any list it loads is ready.
        settle();
        ((Spinner) form.findViewById(R.id.banks)).setSelection(1);
        settle();
        put(form, R.id.referenceNumber, "556677");
        tap(form, R.id.paymentDate);
        pickToday(request.getChildFragmentManager());
        tap(form, R.id.button_submit);
        // Submitting opens a TPIN confirm dialog in the fragment's child manager.
        View confirm = dialog(request.getChildFragmentManager(), "Payism");
        put(confirm, R.id.dialog_tpin, "1234");
        confirm.findViewById(R.id.confirm).performClick();
        // awayAndBack runs before the status dialog is read; that dialog shows the amount without
        // decimals.
        awayAndBack(hub);
        assertEquals("₹ 10000", text(dialog(request.getChildFragmentManager(), "status"), R.id.dialog_amount));

        shadowOf(hub).clickMenuItem(R.id.navi_recentRequest);
        SuperRecentRequestActivity recent = launch(SuperRecentRequestActivity.class, nextStarted());
        advance(1000);
        assertEquals(1, rows(root(recent)));
        assertEquals("₹ 10000.00", text(row(root(recent), 0), R.id.amount));
        // The new request is the only recent one, still Pending, and shows the amount with two
        // decimals.
        assertEquals("Pending", text(row(root(recent), 0), R.id.status));
    }

    @Test
    public void searchesFindTheChainsTransactionsAndPageByDate() {
        signIn("SD10001");
        SuperSearchDateActivity byDate = launch(SuperSearchDateActivity.class);
        click(byDate, R.id.chooseDate);
        pickToday(byDate.getSupportFragmentManager());
        click(byDate, R.id.searchButton);
        // Before any transactions are added, the date search finds none.
        assertEquals("No transaction available", snackbar(byDate));
        State.Account retailer = server.state().accountById("RT10001");
        // 51 recharges are added for the retailer: the first with its own number and the other 50
        // sharing one, so a single page of 50 cannot hold them all.
        for (int i = 0; i < 51; i++) {
            State.Transaction t = new State.Transaction();
            t.userId = retailer.userId;
            t.type = "Recharge";
            t.number = i == 0 ? "9811111111" : "9822222222";
            t.prodKey = "101";
            t.prodName = "Airtel";
            t.amount = BigDecimal.TEN;
            t.status = "Success";
            server.state().addTransaction(t);
        }
        SuperSearchNumberActivity byNumber = launch(SuperSearchNumberActivity.class);
        type(byNumber, R.id.number, "9811111111");
        click(byNumber, R.id.searchButton);
        // Searching by number finds only the one transaction with that number.
        assertEquals(1, rows(root(byNumber)));
        assertEquals("9811111111", text(row(root(byNumber), 0), R.id.translog_custNo));
        type(byNumber, R.id.number, "9000000000");
        click(byNumber, R.id.searchButton);
        // An unknown number shows the message and clears the earlier rows.
        assertEquals("No Transaction available", snackbar(byNumber));
        assertEquals(0, rows(root(byNumber)));

        click(byDate, R.id.searchButton);
        // The date search shows 50 rows first; the adapter's last item is the footer, and clicking
        // it loads the 51st.
        assertEquals(50, rows(root(byDate)));
        ListView list = list(root(byDate));
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        settle();
        assertEquals(51, rows(root(byDate)));
        // The first transaction added is at position 50, the end of the longer list.
        assertEquals("9811111111", text(row(root(byDate), 50), R.id.translog_custNo));
    }

    @Test
    public void marginsAndProfileShow() {
        signIn("SD10001");
        SuperMarginActivity margins = launch(SuperMarginActivity.class);
        advance(1000);
        // The first and last rows of the margin list are checked; the last is found through
        // rows(), so footers are not counted.
        assertEquals("Airtel", text(row(root(margins), 0), R.id.margin_product));
        assertEquals("3.00 %", text(row(root(margins), 0), R.id.margin_margin));
        assertEquals("Electricity Bill", text(row(root(margins), rows(root(margins)) - 1), R.id.margin_product));
        SuperProfileActivity profile = launch(SuperProfileActivity.class);
        assertEquals("Mehta Distributors", text(root(profile), R.id.company));
    }
}
