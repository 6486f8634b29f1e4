/*
 * Checks the retailer home screen, profile, notifications, transaction reports and web pages
 * against the server state. record writes transactions and balances straight into that state, so
 * report tests build their rows before opening the report through open. Date reports set their
 * range with pick, which drives the date picker fragment. rows, row and text read list rows,
 * leaving out the load-more footer. The signed-in account starts at 15000.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.DialogActivity;
import com.bramerel.payism.DisplayNotification_Activity;
import com.bramerel.payism.PaymentGatewayActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.SignUpActivity;
import com.bramerel.payism.SplashScreenActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retailer's home, profile, notifications, reports and web pages. */
public class RetailerHomeTest extends ScreenTest {

    /** Records a transaction as the payment calls do, debiting the balance when it succeeds. */
    private void record(State.Account a, String type, String number, String prodKey, String prodName, String amount, String status) {
        // Locks the shared state so the balance and transaction list change together for other
        // code locking the same object.
        State state = server.state();
        synchronized (state) {
            State.Transaction t = new State.Transaction();
            t.userId = a.userId;
            t.type = type;
            t.number = number;
            t.prodKey = prodKey;
            t.prodName = prodName;
            t.amount = new BigDecimal(amount);
            t.status = status;
            t.balanceBefore = a.balance;
            // Only a Success debits. For example, a Success of 250 on 15000 stores 15000 before
            // and 14750 after, while a failure stores equal balances.
            a.balance = status.equals("Success") ? a.balance.subtract(t.amount) : a.balance;
            t.balanceAfter = a.balance;
            state.addTransaction(t);
        }
    }

    /** Opens a drawer item of the home screen and launches the screen it starts. */
    private <T extends Activity> T open(int drawerItem, Class<T> type) {
        // Launches a new home screen per call; the drawer menu action starts the item's screen.
        RetailerMainActivity home = launch(RetailerMainActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        settle();
        Intent next = nextStarted();
        // The started screen must be the expected one before it is launched.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    private void pick(AppCompatActivity activity, int field, int daysAgo) {
        click(activity, field);
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year, so 1 day ago on the 1st of a month gives the last
        // day of the previous month.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The report screen shows its date picker as a DialogFragment tagged "tag".
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.logListView);
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.logListView);
        // The ListView's adapter also counts footer views, so they are subtracted to count data
        // rows only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String balanceShown(RetailerMainActivity home) {
        // The balance is the title of a toolbar menu item.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_userBalance).getTitle().toString();
    }

    @Test
    public void homeShowsBalanceAndNameRefreshesAndShowsLastSyncOffline() {
        State.Account retailer = signIn("RT10001");
        new AppManager(app).setName("Payism");
        RetailerMainActivity home = launch(RetailerMainActivity.class);
        assertEquals("₹ 15000.00", balanceShown(home));
        assertEquals("Hi Ravi Kumar!", text(home, R.id.userName));

        record(retailer, "Recharge", "9876543210", "101", "Airtel", "250", "Success");
        // The refreshBalanceAndCharts broadcast makes the open home screen reload: 15000 − 250 =
        // 14750.
        app.sendBroadcast(new Intent(RetailerMainActivity.BroadCastAction).putExtra("flag", "refreshBalanceAndCharts"));
        settle();
        assertEquals("₹ 14750.00", balanceShown(home));

        // With the network off before a new launch, the home shows the last balance it had and a
        // snackbar with the last sync time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RetailerMainActivity offline = launch(RetailerMainActivity.class);
        assertEquals("₹ 14750.00", balanceShown(offline));
        assertTrue(snackbar(offline).startsWith("No internet connection! Last Synced : "));
    }

    @Test
    public void tilesOpenTheirScreens() {
        signIn("RT10001");
        RetailerMainActivity home = launch(RetailerMainActivity.class);
        // Pairs of a tile id suffix and the expected started activity name without its Activity
        // suffix.
        String[] tiles = ("mobile MobileRecharge dth DthRecharge dataCard DataCard electricity Electricity gas GasBill"
                + " water WaterBill landline Landline internet Internet insurance Insurance telemedicine Telemedicine"
                + " bbps BBPSBillPayment bajajFinance BajajFinance paytmWallet PaytmWallet moneyTransfer PipeTransfer"
                + " remittance MoneyRemittance dmrChannel ChooseChannel nano NanoCheckRemitter bankItRefund BankItRefundProcess"
                + " aeps ChooseBankForBankitAeps aepsWallet AepsWallet aepsLedger AepsWalletLedger aepsBank AepsBankDetails"
                + " qrCollect EcapsCollect bus BusTicket flight FlightBooking hotel RetailerHotels personalLoan PersonalLoan"
                + " loanLog PerLoanLog loanPrivacy PerLoanPrivacyPolicyAPI paysoRepay PaysoLoanRePay profile RetailerProfile"
                + " chat Chat paymentGateway PaymentGateway support SupportPayism about AboutPayism").split(" ");
        for (int i = 0; i < tiles.length; i += 2) {
            // Each id is looked up by name: tile_ plus the first word of the pair.
            click(home, home.getResources().getIdentifier("tile_" + tiles[i], "id", home.getPackageName()));
            // A trailing Activity is stripped and the name must end with a dot plus the second
            // word. So MobileRechargeActivity matches MobileRecharge, and the tile name is the
            // failure message.
            assertTrue(tiles[i], nextStartedName().replaceAll("Activity$", "").endsWith("." + tiles[i + 1]));
        }
    }

    @Test
    public void profileShowsTheProfileAndChangesTheAvatar() {
        State.Account retailer = signIn("RT10001");
        launch(RetailerMainActivity.class);
        RetailerProfileActivity profile = launch(RetailerProfileActivity.class);
        assertEquals("Ravi Kumar", text(profile, R.id.userName));
        assertEquals("Deepak Sharma", text(profile, R.id.distributor));
        assertEquals("Suresh Mehta", text(profile, R.id.cnf));
        assertEquals("1990-11-04", text(profile, R.id.dob));

        // A device has a camera app that takes the capture intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        click(profile, R.id.profile_userImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        // Row 0 of the avatar chooser starts the capture, which is read back as the next activity
        // started for result.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera result carries an 8x8 bitmap under data.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        settle();
        // The stored image value splits on _SEP_ into the user key and a saved file, which must
        // exist.
        String[] image = new AppManager(app).getImage().split("_SEP_");
        assertEquals(retailer.userKey, image[0]);
        assertTrue(new File(image[1]).exists());

        click(profile, R.id.profile_userImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Row 2 of the chooser removes the avatar, leaving an empty stored image.
        settle();
        assertEquals("", new AppManager(app).getImage());
    }

    @Test
    public void profileChangesTheLanguageAndLogsOut() {
        signIn("RT10001");
        RetailerMainActivity home = launch(RetailerMainActivity.class);
        RetailerProfileActivity profile = launch(RetailerProfileActivity.class);
        ((Spinner) profile.findViewById(R.id.language)).setSelection(3);
        // Language position 3 finishes both screens and restarts the home screen, which is then
        // relaunched with the hi locale.
        settle();
        assertTrue(home.isFinishing() && profile.isFinishing());
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());

        home = launch(RetailerMainActivity.class);
        assertEquals("hi", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        profile = launch(RetailerProfileActivity.class);
        // Logout asks for confirmation. Accepting opens sign-up, clears the stored TPin and
        // finishes the earlier home screen.
        profile.findViewById(R.id.retailer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SignUpActivity.class.getName(), nextStartedName());
        assertEquals("", new AppManager(app).getTPin());
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationsListPopupAndDetail() {
        signIn("RT10001");
        MyNotificationsActivity list = open(R.id.nav_notifications, MyNotificationsActivity.class);
        ListView rows = list.findViewById(R.id.myNotifyList);
        // Three notifications are listed; row 1 is the DTH margins one.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Higher DTH margins", text(rows.getAdapter().getView(1, null, rows), R.id.notify_title));

        DialogActivity popup = launch(DialogActivity.class, new Intent().putExtra("message", "Server down tonight"));
        assertEquals("Server down tonight", text(popup, R.id.noti_msg));
        // Tapping the logo opens the splash screen and closes the popup.
        click(popup, R.id.noti_logo);
        assertEquals(SplashScreenActivity.class.getName(), nextStartedName());
        assertTrue(popup.isFinishing());
        // Without a message extra, the popup finishes at once.
        assertTrue(launch(DialogActivity.class).isFinishing());

        DisplayNotification_Activity detail = launch(DisplayNotification_Activity.class,
                new Intent().putExtra("title", "AEPS now live").putExtra("message", "Open for all").putExtra("imageUrl", ""));
        assertEquals("AEPS now live", text(detail, R.id.lbl_title));
        assertEquals("Open for all", text(detail, R.id.lbl_message));
    }

    @Test
    public void searchByNumber() {
        State.Account retailer = signIn("RT10001");
        // Two of the three records share this number; the failed 99 leaves the balance at 14801.
        record(retailer, "Recharge", "9876543210", "101", "Airtel", "199", "Success");
        record(retailer, "Recharge", "9123456780", "105", "Jio", "149", "Success");
        record(retailer, "Recharge", "9876543210", "101", "Airtel", "99", "Failure");
        SearchNumberActivity search = open(R.id.nav_searchByNumber, SearchNumberActivity.class);
        click(search, R.id.searchButton);
        assertEquals(search.getString(R.string.Please_enter_customer_number), snackbar(search));

        type(search, R.id.number, "9876543210");
        click(search, R.id.searchButton);
        // Results are newest first. Row 0 is the failed 99, and row 1 is the 199 with balance
        // 15000 − 199 = 14801.
        assertEquals(2, rows(search));
        assertEquals("FAILED", text(row(search, 0), R.id.translog_status));
        assertEquals("₹ 199.00", text(row(search, 1), R.id.translog_recharge));
        assertEquals("Bal. ₹ 14801.00", text(row(search, 1), R.id.translog_balance));

        type(search, R.id.number, "9000000000");
        click(search, R.id.searchButton);
        // A number with no transactions shows the empty-list view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noLog).getVisibility());
    }

    @Test
    public void searchByDatePagesFiftyRowsAtATime() {
        State.Account retailer = signIn("RT10001");
        for (int i = 1; i <= 55; i++) {
            // 55 records, numbered 9876543211 to 9876543265, each a successful 10.
            record(retailer, "Recharge", "98765432" + (10 + i), "101", "Airtel", "10", "Success");
        }
        SearchByDateActivity search = open(R.id.nav_searchByDate, SearchByDateActivity.class);
        click(search, R.id.searchButton);
        assertEquals("Please choose start date!", snackbar(search));
        pick(search, R.id.startDate, 0);
        click(search, R.id.searchButton);
        assertEquals("Please choose end date!", snackbar(search));

        pick(search, R.id.endDate, 0);
        click(search, R.id.searchButton);
        // Only the first 50 are shown, newest first, so row 0 is 9876543265.
        assertEquals(50, rows(search));
        assertEquals("9876543265", text(row(search, 0), R.id.translog_custNo));
        ListView list = search.findViewById(R.id.logListView);
        // Position 50 is the load-more footer. Clicking it loads the last 5 rows and removes the
        // footer.
        list.getAdapter().getView(50, null, list).performClick();
        settle();
        assertEquals(55, rows(search));
        assertEquals(0, list.getFooterViewsCount());

        // A range of yesterday holds none of today's records, so the empty-list view shows.
        pick(search, R.id.startDate, 1);
        pick(search, R.id.endDate, 1);
        click(search, R.id.searchButton);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noLog).getVisibility());
    }

    @Test
    public void earningsSumTheMarginsOfSuccesses() {
        State.Account retailer = signIn("RT10001");
        record(retailer, "Recharge", "9876543210", "101", "Airtel", "100", "Success");
        record(retailer, "Recharge", "9876543210", "101", "Airtel", "300", "Failure");
        record(retailer, "Recharge", "1023456789", "117", "Tata Sky", "500", "Success");
        MyEarningsActivity earnings = open(R.id.nav_myEarnings, MyEarningsActivity.class);
        click(earnings, R.id.searchButton);
        assertEquals(earnings.getString(R.string.please_choose_start_date), snackbar(earnings));

        pick(earnings, R.id.startDate, 0);
        pick(earnings, R.id.endDate, 0);
        click(earnings, R.id.searchButton);
        // The failed 300 is left out, leaving two rows, oldest first.
        assertEquals(2, rows(earnings));
        assertEquals("₹ 100.00", text(row(earnings, 0), R.id.earning_recharge));
        // The shown earnings are 3.00 on the 100 Airtel recharge and 17.50 on the 500 Tata Sky
        // one.
        assertEquals("₹ 3.00", text(row(earnings, 0), R.id.earning_earning));
        assertEquals("₹ 17.50", text(row(earnings, 1), R.id.earning_earning));

        // A range ending yesterday has no rows.
        pick(earnings, R.id.startDate, 2);
        pick(earnings, R.id.endDate, 1);
        click(earnings, R.id.searchButton);
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.noLog).getVisibility());
    }

    @Test
    public void valueTransfersShowTheBalancesAndTotal() {
        State.Account retailer = signIn("RT10001");
        State.Account distributor = server.state().accountById("DT10001");
        // record debits only the account passed, so the retailer's 1000 credit is added by hand
        // under the same lock.
        record(distributor, "ValueTransfer", retailer.mobile, "0", "Value Transfer", "1000", "Success");
        synchronized (server.state()) {
            retailer.balance = retailer.balance.add(new BigDecimal("1000"));
        }
        record(retailer, "Recharge", "9876543210", "101", "Airtel", "100", "Success");
        ValueTransferActivity transfers = open(R.id.nav_valueTransferReport, ValueTransferActivity.class);
        click(transfers, R.id.searchButton);
        assertEquals("Please choose start date!", snackbar(transfers));

        pick(transfers, R.id.startDate, 0);
        pick(transfers, R.id.endDate, 0);
        click(transfers, R.id.searchButton);
        // Only the value transfer is listed, not the recharge; it shows the retailer's 15000
        // before and 16000 after.
        assertEquals(1, rows(transfers));
        assertEquals("₹ 15000.00 ₹ 16000.00", text(row(transfers, 0), R.id.value_prevBal) + " " + text(row(transfers, 0), R.id.value_afterBal));
        // The snackbar totals the listed transfers.
        assertEquals("Total account is ₹ 1000", snackbar(transfers));
    }

    /** Opens the report online, then offline (cached rows), then taps RETRY once back online. */
    private Activity reloadedOnRetry(int drawerItem, Class<? extends Activity> type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the network before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Activity first = open(drawerItem, type);
        advance(1000);
        int shown = rows(first);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new launch made offline shows the rows the first launch loaded.
        Activity offline = launch(type);
        assertEquals(shown, rows(offline));
        assertTrue(snackbarWithAction(offline).startsWith("No internet connection! Last Synced : "));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Tapping the snackbar's action reloads the rows. The count stays the same, so rows are
        // replaced rather than appended.
        offline.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        advance(1000);
        assertEquals(shown, rows(offline));
        return offline;
    }

    @Test
    public void marginsAndSmsLogReloadOnceOnRetry() {
        signIn("RT10001");
        Activity margins = reloadedOnRetry(R.id.nav_myMargins, MarginActivity.class);
        // The last margin row is Electricity Bill, and SMS log row 1 has status REFUND.
        assertEquals("Electricity Bill", text(row(margins, rows(margins) - 1), R.id.margin_product));
        Activity sms = reloadedOnRetry(R.id.nav_smsLog, SmsLogActivity.class);
        assertEquals("REFUND", text(row(sms, 1), R.id.sms_log_status));
    }

    @Test
    public void chatAndPaymentGatewayLoadTheirPages() {
        State.Account retailer = signIn("RT10001");
        ChatActivity chat = launch(ChatActivity.class);
        advance(500);
        // The chat page carries the account's bankitUserId as its Q parameter, and the gateway
        // page carries the userKey as UserKey.
        assertEquals("https://www.chat-portal.example/OnlineChat/Chat.aspx?Q=" + retailer.bankitUserId,
                shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl());
        PaymentGatewayActivity gateway = launch(PaymentGatewayActivity.class);
        advance(500);
        assertEquals("https://www.gateway.example/AndroidPaymentGateway/InitiateRequest.aspx?UserKey=" + retailer.userKey,
                shadowOf((WebView) gateway.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
