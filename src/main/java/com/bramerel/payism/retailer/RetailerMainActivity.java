/*
 * Runs the retailer home screen: it wires the toolbar, the drawer and the service tiles, then
 * fills the header and pulls fresh data when the device is online. showData feeds getOnlineData,
 * which starts background requests for the balance and the dashboard, plus the product list when
 * it is still empty; their replies reach the UI thread and update the action-bar balance, the
 * header name, the local Sql store and the static AppManager.Products. Offline, an indefinite
 * snackbar shows the last sync time and retries on demand. A delayed Play in-app update check
 * registers this activity as install listener and offers a restart once a download finishes.
 * onDestroy undoes the receiver, the pending update check and the update listener.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bramerel.payism.AboutPayismActivity;
import com.bramerel.payism.AppManager;
import com.bramerel.payism.PaymentGatewayActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.SupportPayismActivity;
import com.bramerel.payism.TermsAndConditionActivity;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.picasso.CircleTransform;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Home screen for the retailer role. Its tiles open every retailer service (recharges and bills,
 * money transfer, AEPS, travel, loans) and its drawer the reports and other screens. It shows the
 * balance in the action bar, fetches dashboard data and the product list, shows the local avatar,
 * checks the terms, runs a flexible in-app update check, and listens for its own broadcast action
 * to refresh itself or close.
 */
public class RetailerMainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, InstallStateUpdatedListener {
    /**
     * Holds the most recently created instance; RetailerProfileActivity finishes it after a
     * language change.
     */
    public static Activity finishActivity;
    /**
     * The receiver registered in onCreate filters on this action. It reads the "flag" extra, which
     * may be "refreshBalanceAndCharts", "refreshAvatarImage" or "destroy".
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.RetailerMainActivity";
    /**
     * Prefix, with its trailing space, for every Log.e call in this class.
     */
    private String TAG = "RetailerMainActivity ";
    private AppManager appManager;
    private Sql sql;
    private TextView userID, userName;
    private TextView userName_Top;
    /**
     * Set by the first BACK press and cleared by a Runnable posted 2000 ms later, so only a second
     * press inside that window exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private ScrollView mainLayout;
    /**
     * Holds the latest offline or back-press snackbar, so the RETRY action can dismiss the
     * snackbar it belongs to.
     */
    private Snackbar snackbar;
    private ImageView userImage;
    private Picasso userImagePicasso;
    /**
     * Captured in onCreateOptionsMenu; it stays null until then, and updateUserBalance checks for
     * that.
     */
    private Menu menu;
    /**
     * Null until checkForUpdate runs (1000 ms after onCreate, and only on API 21 and up), hence
     * the null check in onDestroy.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Kept in a field so onDestroy can drop the pending update-check Runnable and stop it running
     * after the screen is gone.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Request code passed to startUpdateFlowForResult when the flexible update flow is launched.
     */
    private final int MY_REQUEST_CODE = 101;
    private DrawerLayout drawer;

    /**
     * Every tile of the content layout; each one opens its screen in onClick.
     */
    private final int[] tileIds = {
            R.id.tile_mobile, R.id.tile_dth, R.id.tile_dataCard, R.id.tile_electricity,
            R.id.tile_gas, R.id.tile_water, R.id.tile_landline, R.id.tile_internet,
            R.id.tile_insurance, R.id.tile_telemedicine, R.id.tile_bbps, R.id.tile_bajajFinance,
            R.id.tile_paytmWallet,
            R.id.tile_moneyTransfer, R.id.tile_remittance, R.id.tile_dmrChannel, R.id.tile_nano,
            R.id.tile_bankItRefund,
            R.id.tile_aeps, R.id.tile_aepsWallet, R.id.tile_aepsLedger, R.id.tile_aepsBank,
            R.id.tile_qrCollect,
            R.id.tile_bus, R.id.tile_flight, R.id.tile_hotel,
            R.id.tile_personalLoan, R.id.tile_loanLog, R.id.tile_loanPrivacy, R.id.tile_paysoRepay,
            R.id.tile_profile, R.id.tile_chat, R.id.tile_paymentGateway, R.id.tile_support,
            R.id.tile_about
    };

    /**
     * Wraps the base context through LocaleHelper with "en" before any resource is loaded; this
     * activity resolves its strings and layouts against the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_main);
        // Both helpers get the application context, so they can't reach this activity through it.
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        userImagePicasso = Picasso.with(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Static and overwritten on each onCreate, so it always points to the newest instance,
        // even after this one is destroyed.
        finishActivity = this;

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState sets the hamburger icon to match the drawer's current open or closed state;
        // without it the icon can show the wrong state after recreation.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setLogo(R.drawable.ic_action_payism);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the drawer icons in their own colours instead of one uniform
        // tint.
        navigationView.setItemIconTintList(null);

        // The drawer has a single header at index 0; avatar, user ID and name live inside it.
        View navigationHeadView = navigationView.getHeaderView(0);
        userImage = (ImageView) navigationHeadView.findViewById(R.id.navi_userimage);
        userID = (TextView) navigationHeadView.findViewById(R.id.navi_userId);
        userName = (TextView) navigationHeadView.findViewById(R.id.navi_userName);

        mainLayout = (ScrollView) findViewById(R.id.content_retailer_main);
        userName_Top = (TextView) findViewById(R.id.userName);

        // Each id in tileIds must exist in activity_retailer_main; otherwise findViewById returns
        // null and setOnClickListener throws.
        for (int tileId : tileIds) {
            findViewById(tileId).setOnClickListener(this);
        }

        // The header is only visible while the drawer is open, so the toggle in menuDrawerClose
        // closes it after opening the profile.
        navigationHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RetailerMainActivity.this, RetailerProfileActivity.class));
                menuDrawerClose();
            }
        });

        // Registered here and kept until onDestroy: the senders fire while this screen is stopped
        // under the service screens.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // The avatar comes from local storage and needs no network. showData fills the names and
        // starts the requests, the terms check is skipped once accepted, and the update check is
        // deferred.
        showLocalAvatarImage();
        showData();
        checkPrivacyPolicy();
        startUpdate();
    }

    /**
     * Reached instead of onCreate when the screen is kept on top (singleTop) and started again,
     * e.g. with FLAG_ACTIVITY_CLEAR_TOP after a transaction.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Only refreshes the header and refetches. The receiver, avatar and update check already
        // set up in onCreate stay as they are.
        super.onNewIntent(intent);
        showData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dist_main, menu);
        this.menu = menu;
        // Shows the stored balance at once. A GetBalance reply that arrives before the menu exists
        // is still written to Sql, so this line picks it up.
        updateUserBalance(getString(R.string.rs) + " " + sql.getLastBalance());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; the balance entry only displays text.
        return super.onOptionsItemSelected(item);
    }

    private void updateUserBalance(String balance) {
        // The menu is null until onCreateOptionsMenu runs; it then shows the stored balance.
        if (menu == null) return;
        // Guards against a menu resource that lacks the balance item.
        MenuItem balanceItem = menu.findItem(R.id.action_userBalance);
        if (balanceItem != null)
            balanceItem.setTitle(balance);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Ids not listed here open nothing, but the drawer still closes and true still marks the
        // item as selected.
        switch (id) {
            case R.id.nav_searchByNumber:
                startActivity(new Intent(RetailerMainActivity.this, SearchNumberActivity.class));
                break;
            case R.id.nav_searchByDate:
                startActivity(new Intent(RetailerMainActivity.this, SearchByDateActivity.class));
                break;
            case R.id.nav_myMargins:
                startActivity(new Intent(RetailerMainActivity.this, MarginActivity.class));
                break;
            case R.id.nav_myEarnings:
                startActivity(new Intent(RetailerMainActivity.this, MyEarningsActivity.class));
                break;
            case R.id.nav_valueTransferReport:
                startActivity(new Intent(RetailerMainActivity.this, ValueTransferActivity.class));
                break;
            case R.id.nav_smsLog:
                startActivity(new Intent(RetailerMainActivity.this, SmsLogActivity.class));
                break;
            case R.id.nav_notifications:
                startActivity(new Intent(RetailerMainActivity.this, MyNotificationsActivity.class));
                break;
            case R.id.nav_profile:
                startActivity(new Intent(RetailerMainActivity.this, RetailerProfileActivity.class));
                break;
            case R.id.navi_payment_gateway:
                startActivity(new Intent(RetailerMainActivity.this, PaymentGatewayActivity.class));
                break;
            case R.id.navi_support:
                startActivity(new Intent(RetailerMainActivity.this, SupportPayismActivity.class));
                break;
            case R.id.nav_chat:
                startActivity(new Intent(RetailerMainActivity.this, ChatActivity.class));
                break;
            case R.id.nav_knowledgeCentre:
                openAbout("AKC");
                break;
            case R.id.nav_about:
                openAbout("PAYISM");
                break;
        }

        // Closes the drawer after any item, so the drawer is shut when the user comes back.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every case matches an id in tileIds. An id added to tileIds without a case here gets a
        // listener that does nothing.
        switch (v.getId()) {
            // Recharge and bills
            case R.id.tile_mobile:
                startActivity(new Intent(RetailerMainActivity.this, MobileRechargeActivity.class));
                break;
            case R.id.tile_dth:
                startActivity(new Intent(RetailerMainActivity.this, DthRechargeActivity.class));
                break;
            case R.id.tile_dataCard:
                startActivity(new Intent(RetailerMainActivity.this, DataCardActivity.class));
                break;
            case R.id.tile_electricity:
                startActivity(new Intent(RetailerMainActivity.this, ElectricityActivity.class));
                break;
            case R.id.tile_gas:
                startActivity(new Intent(RetailerMainActivity.this, GasBillActivity.class));
                break;
            case R.id.tile_water:
                startActivity(new Intent(RetailerMainActivity.this, WaterBillActivity.class));
                break;
            case R.id.tile_landline:
                startActivity(new Intent(RetailerMainActivity.this, LandlineActivity.class));
                break;
            case R.id.tile_internet:
                startActivity(new Intent(RetailerMainActivity.this, InternetActivity.class));
                break;
            case R.id.tile_insurance:
                startActivity(new Intent(RetailerMainActivity.this, InsuranceActivity.class));
                break;
            case R.id.tile_telemedicine:
                startActivity(new Intent(RetailerMainActivity.this, TelemedicineActivity.class));
                break;
            case R.id.tile_bbps:
                startActivity(new Intent(RetailerMainActivity.this, BBPSBillPaymentActivity.class));
                break;
            case R.id.tile_bajajFinance:
                startActivity(new Intent(RetailerMainActivity.this, BajajFinance.class));
                break;
            case R.id.tile_paytmWallet:
                startActivity(new Intent(RetailerMainActivity.this, PaytmWalletActivity.class));
                break;

            // Money transfer
            case R.id.tile_moneyTransfer:
                startActivity(new Intent(RetailerMainActivity.this, PipeTransferActivity.class));
                break;
            case R.id.tile_remittance:
                startActivity(new Intent(RetailerMainActivity.this, MoneyRemittanceActivity.class));
                break;
            case R.id.tile_dmrChannel:
                startActivity(new Intent(RetailerMainActivity.this, ChooseChannelActivity.class));
                break;
            case R.id.tile_nano:
                startActivity(new Intent(RetailerMainActivity.this, NanoCheckRemitterActivity.class));
                break;
            case R.id.tile_bankItRefund:
                startActivity(new Intent(RetailerMainActivity.this, BankItRefundProcess.class));
                break;

            // AEPS
            case R.id.tile_aeps:
                startActivity(new Intent(RetailerMainActivity.this, ChooseBankForBankitAeps.class));
                break;
            case R.id.tile_aepsWallet:
                startActivity(new Intent(RetailerMainActivity.this, AepsWalletActivity.class));
                break;
            case R.id.tile_aepsLedger:
                startActivity(new Intent(RetailerMainActivity.this, AepsWalletLedgerActivity.class));
                break;
            case R.id.tile_aepsBank:
                startActivity(new Intent(RetailerMainActivity.this, AepsBankDetails.class));
                break;
            case R.id.tile_qrCollect:
                startActivity(new Intent(RetailerMainActivity.this, EcapsCollectActivity.class));
                break;

            // Travel
            case R.id.tile_bus:
                startActivity(new Intent(RetailerMainActivity.this, BusTicketActivity.class));
                break;
            case R.id.tile_flight:
                startActivity(new Intent(RetailerMainActivity.this, FlightBookingActivity.class));
                break;
            case R.id.tile_hotel:
                startActivity(new Intent(RetailerMainActivity.this, RetailerHotelsActivity.class));
                break;

            // Loans
            case R.id.tile_personalLoan:
                startActivity(new Intent(RetailerMainActivity.this, PersonalLoanActivity.class));
                break;
            case R.id.tile_loanLog:
                startActivity(new Intent(RetailerMainActivity.this, PerLoanLogActivity.class));
                break;
            case R.id.tile_loanPrivacy:
                startActivity(new Intent(RetailerMainActivity.this, PerLoanPrivacyPolicyAPIActivity.class));
                break;
            case R.id.tile_paysoRepay:
                startActivity(new Intent(RetailerMainActivity.this, PaysoLoanRePayActivity.class));
                break;

            // Other
            case R.id.tile_profile:
                startActivity(new Intent(RetailerMainActivity.this, RetailerProfileActivity.class));
                break;
            case R.id.tile_chat:
                startActivity(new Intent(RetailerMainActivity.this, ChatActivity.class));
                break;
            case R.id.tile_paymentGateway:
                startActivity(new Intent(RetailerMainActivity.this, PaymentGatewayActivity.class));
                break;
            case R.id.tile_support:
                startActivity(new Intent(RetailerMainActivity.this, SupportPayismActivity.class));
                break;
            case R.id.tile_about:
                openAbout("PAYISM");
                break;
        }
    }

    /**
     * AboutPayismActivity loads the airline knowledge centre for "AKC" and the global page for
     * any other value.
     */
    private void openAbout(String goTo) {
        // The screen is chosen only by the "goTo" extra, e.g. "AKC" or "PAYISM".
        Intent intent = new Intent(RetailerMainActivity.this, AboutPayismActivity.class);
        intent.putExtra("goTo", goTo);
        startActivity(intent);
    }

    private void showData() {
        // The header first shows the values stored in AppManager; the dashboard reply may replace
        // the name later.
        userID.setText(appManager.getUserID());
        userName.setText(appManager.getName());
        // The greeting is built from the header text, so a stored name "Shop" gives "Hi Shop!".
        userName_Top.setText("Hi " + userName.getText().toString() + "!");

        // Offline, no request starts, and the snackbar's RETRY is the only way to fetch later
        // without reopening the screen.
        if (appManager.isNetworkAvailable()) {
            getOnlineData();
        } else
            showNoInternet();
    }

    private void checkPrivacyPolicy() {
        // Once terms are accepted locally, no request is made.
        if (appManager.getAcceptTerms()) return;

        new AsyncTask<String, Integer, String>() {
            // doInBackground returns null, so the reply travels in this field; AsyncTask runs
            // onPostExecute on the UI thread after doInBackground and makes the field's value
            // visible there.
            String result;

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.CheckPrivacyPolicy(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception ex) {
                    // An exception's text takes the place of the reply, so onPostExecute sees it
                    // as an ordinary string.
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from checkPrivacyPolicy : " + result);
                // Only an exact "0" opens the terms screen; every other reply, including exception
                // text, leaves the user here.
                if (result.equals("0")) {
                    startActivity(new Intent(RetailerMainActivity.this, TermsAndConditionActivity.class));
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void getOnlineData() {
        //Balance
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    // The reply is expected to be the balance as plain text.
                    result = webServices.GetBalance(appManager.getUserKey());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getBalance : " + result);
                // An "Error" prefix or "-1" keeps the shown and stored balance.
                if (result.startsWith("Error")) return;
                if (result.equals("-1")) return;
                // A reply "1520.50" sets the title to the rupee string plus " 1520.50" and stores
                // it with the current time in ms; showNoInternet later reads that time as the last
                // sync.
                updateUserBalance(getString(R.string.rs) + " " + result);
                sql.InsertInBalance(result, AppManager.getCurrentMilli());
                super.onPostExecute(s);
            }
        }.execute();

        //Dashboard
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.GetDashboard(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getDashboard : " + result);
                // Each of these known failure replies leaves the header and the stored dashboard
                // data unchanged.
                if (result.equals("")) return;
                if (result.startsWith("COMMERROR")) return;
                if (result.startsWith("Error")) return;
                if (result.equals("-1")) return;
                if (result.equals("Invalid Input")) return;
                if (result.equals("Invalid TPin")) return;

                // "<Name>_SEPERATOR_<Accuracy>[_SEPERATOR_<ProductBreakup>]". A reply without a
                // separator (e.g. an exception's text) is not a dashboard and changes nothing.
                String parts[] = result.split("_SEPERATOR_");
                if (parts.length < 2) return;
                // Saved in AppManager so the next showData shows the new name before any network
                // reply.
                appManager.setName(parts[0]);
                userName.setText(parts[0]);
                userName_Top.setText("Hi " + userName.getText().toString() + "!");

                // A reply "A_SEPERATOR_B" splits into two parts, so only accuracy "A" is stored; a
                // third part is stored as the product breakup with its own timestamp.
                sql.InsertInAccuracy(parts[1], AppManager.getCurrentMilli());
                if (parts.length > 2)
                    sql.InsertInProductBreakup(parts[2], AppManager.getCurrentMilli());

                super.onPostExecute(s);
            }
        }.execute();

        // The operator pickers filter AppManager.Products, which is empty when the screen was
        // reached without the splash (e.g. from NoInternetActivity).
        if (AppManager.Products.equals(""))
            getAllProducts();
    }

    private void getAllProducts() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.GetAllProducts(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Any reply that passes these filters is stored, an empty one included; an empty
                // value makes the next getOnlineData fetch the list again.
                Log.e(TAG, "Result from GetAllProducts : " + result);
                if (result.startsWith("Error")) return;
                if (result.equals("-1")) return;
                if (result.equals("Invalid TPin")) return;
                if (result.startsWith("COMMERROR")) return;
                // Static, so it is shared by every screen that reads AppManager.Products and
                // outlives this activity.
                AppManager.Products = result;
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void showNoInternet() {
        // The time of the newest stored balance is what the message reports as the last sync.
        String lastBalDate = sql.getLastBalDate();
        String message = "No internet connection!";
        // Nothing has been synced yet when no balance is stored.
        if (!lastBalDate.equals(""))
            message = message + " Last Synced : " + AppManager.getDateTime(lastBalDate);

        // LENGTH_INDEFINITE keeps the message up until RETRY dismisses it or another snackbar
        // replaces it.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the network back, the snackbar is dismissed and the data fetched;
                        // otherwise a new snackbar is built with a fresh last-sync text and
                        // replaces the field.
                        if (appManager.isNetworkAvailable()) {
                            snackbar.dismiss();
                            getOnlineData();
                        } else {
                            showNoInternet();
                        }
                    }
                });

        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        // Looks up the snackbar's message view to recolour it with the accent colour.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * A short notice over the content; used for the back-press hint.
     */
    private void showSnackBar(String main) {
        snackbar = Snackbar
                .make(mainLayout, main, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void showLocalAvatarImage() {
        // No stored value skips straight to the default image.
        if (!appManager.getImage().equals("")) {
            // The stored image value has the form "<userKey>_SEP_<path>".
            String[] imageArray = appManager.getImage().split("_SEP_");
            // The stored key must equal the current user key, so an avatar saved under another
            // login is not shown. For example, "K1_SEP_/path/a.jpg" with user key "K1" loads
            // /path/a.jpg. The length check rejects a value that has no path part.
            if (imageArray[0].equals(appManager.getUserKey()) && imageArray.length > 1) {
                File imageFile = new File(imageArray[1]);
                if (imageFile.exists()) {
                    // Returns here so the default image below does not replace the loaded avatar.
                    userImagePicasso.load(imageFile).transform(new CircleTransform()).into(userImage);
                    return;
                } else {
                    Log.e(TAG, "Image does't exits ");
                }
            } else {
                Log.e(TAG, "Image does't exits ");
            }
        } else {
            Log.e(TAG, "Image empty ");
        }

        // The fallback for every failed case: no value, another user's key, no path part, or a
        // missing file.
        userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
    }

    /**
     * Toggles the drawer: closes it when open, opens it when closed.
     */
    private void menuDrawerClose() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // BACK closes an open drawer first and does not count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second BACK within 2000 ms exits.
            if (doubleBackToExitPressedOnce) {
                // finish is called before super.onBackPressed, so the activity finishes on the
                // second press.
                finish();
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            showSnackBar(getString(R.string.press_backButton));
            // The Runnable runs on the main looper 2000 ms after the first press and re-arms the
            // single-press state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Each flag is checked separately, but a single intent carries one flag, so at most one action
     * runs per broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BroadCastAction)) {
                String flag = intent.getStringExtra("flag");
                // A broadcast without a "flag" extra does nothing.
                if (flag == null) return;

                if (flag.equals("refreshBalanceAndCharts")) {
                    // Refreshes the header and refetches balance and dashboard; showData shows the
                    // offline snackbar instead when there is no network.
                    showData();
                }

                if (flag.equals("refreshAvatarImage")) {
                    showLocalAvatarImage();
                }

                if (flag.equals("destroy"))
                    finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate, then drops a pending update check and detaches
        // the install listener, all before super.onDestroy.
        unregisterReceiver(broadcastReceiver);
        updateHandler.removeCallbacksAndMessages(null);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    private void startUpdate() {
        // The update check runs 1000 ms after onCreate.
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below API 21 no update check is made and the screen just runs on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkForUpdate(RetailerMainActivity.this);
                } else {
                    Log.e(TAG, "run: Start process without checking update");
                }
            }
        }, 1000);
    }

    private void requestForUpdate(AppUpdateInfo info) {
        Log.e(TAG, "requestForUpdate: ");
        try {
            // The Play update flow is started from this activity as a flexible update, which
            // downloads in the background while the app stays usable.
            appUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    this,
                    MY_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // A failure to launch the flow is only printed; the screen carries on without
            // updating.
            e.printStackTrace();
        }
    }

    private void popupSnackbarForCompleteUpdate() {
        // Stays until the user taps RESTART, since a downloaded update installs only after
        // completeUpdate.
        Snackbar snackbar = Snackbar.make(mainLayout,
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView text = sbView.findViewById(R.id.snackbar_text);
        text.setTextColor(getResources().getColor(R.color.white));
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // completeUpdate installs the downloaded update and restarts the app; the listener
                // is detached because no further install states are needed.
                appUpdateManager.completeUpdate();
                appUpdateManager.unregisterListener(RetailerMainActivity.this);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorBlack));
        snackbar.show();
    }

    private void checkForUpdate(Context context) {
        Log.e(TAG, "run: Checking APP update");
        // The listener is registered before the info query, so download progress from a flow
        // started below reaches onStateUpdate.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.registerListener(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Log.e(TAG, "checkForUpdate: addOnSuccessListener " + appUpdateInfo.updateAvailability());
                // A download already finished is checked first, so a pending install is offered
                // before any new flow starts.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.UPDATE_AVAILABLE");
                    requestForUpdate(appUpdateInfo);
                } else if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                    requestForUpdate(appUpdateInfo);
                } else {
                    Log.e(TAG, "checkForUpdate: " + appUpdateInfo.updateAvailability());
                }
            }
        });
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Only the finished download matters here; other states such as downloading or failed are
        // ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }
}
