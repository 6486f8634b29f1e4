/*
 * Home screen for the super-distributor role, wiring a toolbar, a navigation drawer and dashboard
 * tiles that each start another screen. onCreate fills the drawer header from AppManager and loads
 * a cached avatar. It then either runs two background web requests, for balance and for dashboard
 * data, or shows an offline snackbar with a retry. Fetched values are stored through Sql, and the
 * balance is also written into the options-menu title, which onCreateOptionsMenu seeds from the
 * last stored balance. A receiver registered in onCreate and unregistered in onDestroy lets other
 * screens request a data refresh, an avatar reload or a finish. One second after creation the
 * Google Play in-app update API is queried, and a restart snackbar is offered once an update has
 * downloaded.
 */
package com.bramerel.payism.superdist;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.PaymentGatewayActivity;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.SupportPayismActivity;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.distributor.BillingFaqActivity;
import com.bramerel.payism.distributor.UsageReportActivity;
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

public class SuperDistMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , View.OnClickListener, InstallStateUpdatedListener {

    /**
     * Set only in onCreateOptionsMenu, so it is null until the menu has been created;
     * updateUserBalance relies on catching that case.
     */
    private Menu menu;
    private String TAG = "SuperDistMainActivity ";
    /**
     * Assigned in onCreate; used by onNavigationItemSelected and menuDrawerClose to close or
     * toggle the start drawer.
     */
    DrawerLayout drawer;
    private ScrollView mainLayout;
    private LinearLayout kitManagement;
    private Picasso userImagePicasso;
    private ImageView userImage;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity finishActivity = null;
    /**
     * Action string the receiver below filters on; senders must use exactly this action and put a
     * "flag" extra on the intent.
     */
    public static String BroadCastAction = "com.acharyashri.transactnow.SuperDistMainActivity";
    private AppManager appManager;
    private TextView userID, userName, userName_Top;
    private AppUpdateManager appUpdateManager;
    /**
     * Main-thread handler that carries the delayed update check; onDestroy clears its queue so a
     * pending check cannot run after the activity is gone.
     */
    private final Handler updateHandler = new Handler();

    private LinearLayout createDistributor, viewChain, valueTransfer, payemtLayout, buyKitsLayout;
    /**
     * True only during the 2000 ms window after a first back press; a second press inside that
     * window exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code passed to startUpdateFlowForResult so the update flow's result can be told
     * apart from other activity results.
     */
    private final int MY_REQUEST_CODE = 101;

    private Sql sql;

    /**
     * Shared by showNoInternet and showSnackBar; each call replaces it, and the retry action
     * dismisses whichever snackbar is currently held here.
     */
    private Snackbar snackbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources and layouts resolve against the context
        // LocaleHelper.onAttach returns for "en".
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_dist_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setLogo(R.drawable.ic_action_payism);
        // The title is hidden because the toolbar shows the logo set just above instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        finishActivity = this;

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps drawer menu icons in their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        // Header view 0 is the drawer header holding the avatar, user id and name shown by
        // showData and showLocalAvatarImage.
        View header = navigationView.getHeaderView(0);
        userImage = (ImageView) header.findViewById(R.id.navi_userimage);
        userID = (TextView) header.findViewById(R.id.navi_userId);
        userName = (TextView) header.findViewById(R.id.navi_userName);

        mainLayout = (ScrollView) findViewById(R.id.content_super_dist_main);
        appManager = new AppManager(this.getApplicationContext());
        sql = new Sql(getApplicationContext());

        userName_Top = (TextView) findViewById(R.id.userName);

        kitManagement = (LinearLayout) findViewById(R.id.layout_kitManagement);
        kitManagement.setOnClickListener(this);

        createDistributor = (LinearLayout) findViewById(R.id.layout_createDistributor);
        createDistributor.setOnClickListener(this);

        viewChain = (LinearLayout) findViewById(R.id.layout_viewChain);
        viewChain.setOnClickListener(this);

        valueTransfer = (LinearLayout) findViewById(R.id.layout_valueTransfer);
        valueTransfer.setOnClickListener(this);

        payemtLayout = (LinearLayout) findViewById(R.id.layout_payment_gateway);
        payemtLayout.setOnClickListener(this);

        buyKitsLayout = (LinearLayout) findViewById(R.id.layout_buyKits);
        buyKitsLayout.setOnClickListener(this);

        // The header is tapped while the drawer is open, so the toggle in menuDrawerClose closes
        // the drawer after the profile screen is started.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuperDistMainActivity.this, SuperProfileActivity.class));
                menuDrawerClose();
            }
        });

        // One Picasso instance on the application context, reused every time showLocalAvatarImage
        // reloads the avatar.
        userImagePicasso = Picasso.with(this.getApplicationContext());
        showLocalAvatarImage();

        // showData may start the network requests before the receiver is registered on the next
        // lines; any broadcast sent before registration is not received.
        showData();
        startUpdate();
        registerReceiver(broadcastReceiver, new IntentFilter(BroadCastAction));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.super_dist_main, menu);
        this.menu = menu;
        // Once the menu exists, the last balance stored in Sql is shown; a later online result
        // overwrites it. A result that arrived before the menu existed was dropped by
        // updateUserBalance but already stored, so it appears here.
        updateUserBalance(getString(R.string.rs) + " " + sql.getLastBalance());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item id is read but not used, so every item goes to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the text into the balance menu item; if menu is still null the exception is caught
     * and logged and the value is not shown.
     */
    private void updateUserBalance(String balance) {
        try {
            menu.findItem(R.id.action_userBalance).setTitle(balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each drawer item starts its own screen; an id with no case starts nothing but still
        // reaches the drawer close below.
        switch (id) {
            case R.id.nav_createDistributor:
                startActivity(new Intent(SuperDistMainActivity.this, CreateDistributorActivity.class));
                break;
            case R.id.nav_viewChain:
                startActivity(new Intent(SuperDistMainActivity.this, ViewChainActivity.class));
                break;
            case R.id.nav_valueTransfer:
                startActivity(new Intent(SuperDistMainActivity.this, SuperValueTransferActivity.class));
                break;
            case R.id.nav_buyKit:
                startActivity(new Intent(SuperDistMainActivity.this, SuperBuyKitsActivity.class));
                break;
            case R.id.nav_balanceReport:
                startActivity(new Intent(SuperDistMainActivity.this, SuperBalanceReportActivity.class));
                break;
            case R.id.nav_valueTransferReport:
                startActivity(new Intent(SuperDistMainActivity.this, SuperTransferReportActivity.class));
                break;
            case R.id.nav_valueReceivedReport:
                startActivity(new Intent(SuperDistMainActivity.this, SuperValueReceivedActivity.class));
                break;
            case R.id.nav_kitManagement:
                startActivity(new Intent(SuperDistMainActivity.this, KitManagementActivity.class));
                break;
            case R.id.nav_buyKitReport:
                startActivity(new Intent(SuperDistMainActivity.this, SuperBuyKitsReportActivity.class));
                break;
            case R.id.nav_usageReport:
                startActivity(new Intent(SuperDistMainActivity.this, UsageReportActivity.class));
                break;
            case R.id.nav_searchByNumber:
                startActivity(new Intent(SuperDistMainActivity.this, SuperSearchNumberActivity.class));
                break;
            case R.id.nav_searchByDate:
                startActivity(new Intent(SuperDistMainActivity.this, SuperSearchDateActivity.class));
                break;
            case R.id.nav_billingFaq:
                startActivity(new Intent(SuperDistMainActivity.this, BillingFaqActivity.class));
                break;
            case R.id.nav_marginReceived:
                startActivity(new Intent(SuperDistMainActivity.this, SuperMarginReceivedActivity.class));
                break;
            case R.id.nav_productMargin:
                startActivity(new Intent(SuperDistMainActivity.this, SuperMarginActivity.class));
                break;
            case R.id.navi_payment_gateway:
                startActivity(new Intent(SuperDistMainActivity.this, PaymentGatewayActivity.class));
                break;
            case R.id.navi_support:
                startActivity(new Intent(SuperDistMainActivity.this, SupportPayismActivity.class));
                break;
        }

        // Closing happens for every selection, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Fills header and greeting from values AppManager already holds, then chooses between
     * fetching online data and the offline snackbar.
     */
    private void showData() {

        userID.setText(appManager.getUserID());
        userName.setText(appManager.getName());
        // The greeting is built from the header text just set, e.g. a stored name "Sam" gives "Hi
        // Sam!".
        userName_Top.setText("Hi " + userName.getText().toString() + "!");
        if (appManager.isNetworkAvailable()) {
            getOnlineData();
        } else {
            showNoInternet();
        }
    }


    /**
     * Starts two independent AsyncTasks; each keeps its outcome in its own result field, because
     * doInBackground returns null and the s parameter carries nothing.
     */
    private void getOnlineData() {

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).GetBalance(appManager.getUserKey());
                } catch (Exception e) {
                    // An exception is turned into its text so onPostExecute always receives a
                    // string to test instead of a thrown error.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getBalance : " + result);
                // Responses beginning with "Error", or equal to "-1", leave the shown and stored
                // balance untouched. Any other text is shown whole after the R.string.rs text,
                // e.g. "1500.00" becomes that text, a space and "1500.00", and is stored with the
                // current time in milliseconds.
                if (result.startsWith("Error"))
                    return;
                if (result.equals("-1"))
                    return;
                updateUserBalance(getString(R.string.rs) + " " + result);
                sql.InsertInBalance(result, AppManager.getCurrentMilli());

                super.onPostExecute(s);
            }
        }.execute();

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).GetDashboard(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getDashboard : " + result);
                // Dashboard responses are rejected when empty, when they begin with "COMMERROR" or
                // "Error", or when they equal "-1", "Invalid Input" or "Invalid TPin".
                if (result.equals(""))
                    return;
                if (result.startsWith("COMMERROR"))
                    return;
                if (result.startsWith("Error"))
                    return;
                if (result.equals("-1"))
                    return;
                if (result.equals("Invalid Input"))
                    return;
                if (result.equals("Invalid TPin"))
                    return;

                // The response is split on "_SEPERATOR_" into the name, a part passed to
                // InsertInAccuracy and an optional part passed to InsertInProductBreakup. For
                // example "A_SEPERATOR_B" gives two parts, so only the name and accuracy are
                // stored.
                String[] splittedData = result.split("_SEPERATOR_");

                // The name returned by the server replaces the stored one and refreshes both the
                // header and the greeting.
                appManager.setName(splittedData[0]);
                userName.setText(splittedData[0]);
                userName_Top.setText("Hi " + userName.getText().toString() + "!");
                sql.InsertInAccuracy(splittedData[1], AppManager.getCurrentMilli());
                if (splittedData.length > 2) {
                    sql.InsertInProductBreakup(splittedData[2], AppManager.getCurrentMilli());
                }
                super.onPostExecute(s);

            }
        }.execute();
    }

    private void showNoInternet() {

        // The message shows the last sync time from the stored balance date, or "Never" when Sql
        // returns an empty string, and stays until dismissed.
        snackbar = Snackbar
                .make(mainLayout, "No internet connection! Last Synced : " + (sql.getLastBalDate().equals("") ? "Never" : AppManager.getDateTime(sql.getLastBalDate())), Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry checks the network again: when it is back, the snackbar is
                        // dismissed and both requests start; otherwise a fresh offline snackbar
                        // replaces this one.
                        if (appManager.isNetworkAvailable()) {
                            snackbar.dismiss();
                            getOnlineData();
                        } else {
                            showNoInternet();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // The message text is coloured with colorAccent; the same styling is repeated in
        // showSnackBar.
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }


    /**
     * Short-lived message snackbar; it replaces the shared snackbar field, so a later retry
     * dismisses this one rather than an earlier one.
     */
    private void showSnackBar(String Msg) {
        snackbar = Snackbar
                .make(mainLayout, Msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }


    /**
     * The stored image value has the form key "_SEP_" path. The file is loaded, cropped to a
     * circle, only when the key equals the current user key and the file exists; every other path
     * falls through to the default drawable below.
     */
    private void showLocalAvatarImage() {
        if (!appManager.getImage().equals("")) {
            String[] splitData = appManager.getImage().split("_SEP_");
            // The key check ties a cached image to the logged-in user, so a value left by another
            // user key is ignored.
            if (splitData[0].equals(appManager.getUserKey()) && splitData[1] != null) {
                File file = new File(splitData[1]);
                if (file.exists()) {
                    userImagePicasso.load(file).transform(new CircleTransform()).into(userImage);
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

        //image does't exits
        userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
    }


    /**
     * Dashboard tiles open a subset of the drawer's screens; unlike drawer items they have no
     * drawer to close.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_buyKits:
                startActivity(new Intent(SuperDistMainActivity.this, SuperBuyKitsActivity.class));
                break;
            case R.id.layout_createDistributor:
                startActivity(new Intent(SuperDistMainActivity.this, CreateDistributorActivity.class));
                break;
            case R.id.layout_kitManagement:
                startActivity(new Intent(SuperDistMainActivity.this, KitManagementActivity.class));
                break;
            case R.id.layout_payment_gateway:
                startActivity(new Intent(SuperDistMainActivity.this, PaymentGatewayActivity.class));
                break;
            case R.id.layout_valueTransfer:
                startActivity(new Intent(SuperDistMainActivity.this, SuperValueTransferActivity.class));
                break;
            case R.id.layout_viewChain:
                startActivity(new Intent(SuperDistMainActivity.this, ViewChainActivity.class));
                break;
        }
    }

    /**
     * The first back press with the drawer closed shows a hint and arms the flag. A second press
     * within 2000 ms finishes the activity, e.g. presses at 0 s and 1.5 s exit, while presses at 0
     * s and 2.5 s only show the hint twice.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press first, so exiting always needs the drawer closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            showSnackBar(getString(R.string.press_backButton));
            // A new Handler posts the reset on the main thread; it is separate from updateHandler,
            // so onDestroy does not clear it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Despite its name it toggles: the drawer closes when open and opens when closed.
     */
    private void menuDrawerClose() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }


    /**
     * Reacts to the "flag" extra: "refreshBalanceAndCharts" reruns showData, "refreshAvatarImage"
     * reloads the avatar and "destroy" finishes the activity. Any other value does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadCastAction)) {
                String onReceiveFlag = intent.getStringExtra("flag");
                if (onReceiveFlag.equals("refreshBalanceAndCharts")) {
                    showData();
                }
                if (onReceiveFlag.equals("refreshAvatarImage")) {
                    showLocalAvatarImage();
                }
                if (onReceiveFlag.equals("destroy"))
                    finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate; removing the handler's messages stops an
        // update check that has not yet run.
        unregisterReceiver(broadcastReceiver);
        updateHandler.removeCallbacksAndMessages(null);
        // the update manager is only created once the delayed update check has run
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * Defers the update check by 1000 ms, and runs it only on API level 21 (Lollipop) or higher;
     * older devices just log.
     */
    private void startUpdate() {
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    checkForUpdate(SuperDistMainActivity.this);
                else
                    Log.e(TAG, "run: Start process without checking update");
            }
        }, 1000);
    }

    /**
     * Starts the update flow with type 0, which the Play Core library defines as
     * AppUpdateType.FLEXIBLE. A failure to send the intent is only logged, so the screen keeps
     * running.
     */
    private void requestForUpdate(AppUpdateInfo appUpdateInfo) {
        Log.e(TAG, "requestForUpdate: ");
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, SuperDistMainActivity.this, MY_REQUEST_CODE);
        } catch (IntentSender.SendIntentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses a local snackbar, not the shared field, so other messages replacing the field do not
     * lose the restart prompt. RESTART calls completeUpdate, which installs the downloaded update
     * and restarts the app, then stops listening for install states.
     */
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar = Snackbar.make(mainLayout, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);

        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUpdateManager.completeUpdate();
                appUpdateManager.unregisterListener(SuperDistMainActivity.this);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorBlack));
        snackbar.show();
    }

    /**
     * Creates the manager and registers this activity as install listener before asking for update
     * info, so download progress from a flow started here reaches onStateUpdate.
     */
    private void checkForUpdate(Context applicationContext) {
        Log.e(TAG, "run: Checking APP update");
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext);
        appUpdateManager.registerListener(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Log.e(TAG, "checkForUpdate: addOnSuccessListener " + appUpdateInfo.updateAvailability());

                // An update already downloaded goes straight to the restart prompt. An available
                // update that allows the flexible type, or one already in progress, goes to
                // requestForUpdate. Anything else is only logged.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.UPDATE_AVAILABLE");
                    requestForUpdate(appUpdateInfo);
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                    requestForUpdate(appUpdateInfo);
                } else {
                    Log.e(TAG, "checkForUpdate: " + appUpdateInfo.updateAvailability());
                }
            }
        });
    }

    /**
     * Only the DOWNLOADED state is handled, by showing the restart snackbar; other install states
     * are ignored.
     */
    @Override
    public void onStateUpdate(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }
}
