/*
 * Home screen for a distributor account: it shows the user's name, ID, avatar and balance, and
 * sends drawer items and dashboard tiles to other activities. onCreate wires the views, loads the
 * avatar from a stored file path and fills text from AppManager. When the device is online it
 * fetches the balance and dashboard on background AsyncTasks, updates the views and writes the
 * results to Sql; when offline it shows a retry snackbar with the last sync time. It also checks
 * whether the terms were accepted, schedules a flexible in-app update check one second later, and
 * listens for a broadcast that can refresh data, reload the avatar or close the screen.
 */
package com.bramerel.payism.distributor;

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
import com.bramerel.payism.TermsAndConditionActivity;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.picasso.CircleTransform;
import com.bramerel.payism.superdist.SuperBalanceReportActivity;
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

public class DistMainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, InstallStateUpdatedListener {
    /**
     * Assigned the current instance in onCreate; nothing in this class ever clears it.
     */
    public static Activity finishActivity;
    private String TAG = "DistMainActivity ";
    private AppManager appManager;
    private Sql sql;
    private LinearLayout buyKitsLayout, payemtLayout;
    private TextView userID, userName;
    private TextView userName_Top;
    /**
     * Set by the first back press and reset by a runnable posted 2000 ms later; a second press
     * while it is true finishes the activity.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private ScrollView mainLayout;
    /**
     * Shared by showNoInternet and showSnackBar, so it holds whichever snackbar was built last.
     */
    private Snackbar snackbar;
    private ImageView userImage;
    private Picasso userImagePicasso;
    /**
     * Stays null until onCreateOptionsMenu runs; updateUserBalance catches the exception raised if
     * a balance arrives before then.
     */
    private Menu menu;
    /**
     * The receiver registered in onCreate filters on this action. It reads the "flag" extra, which
     * may be "refreshBalanceAndCharts", "refreshAvatarImage" or "destroy".
     */
    public static String BroadCastAction = "com.acharyashri.transactnow.DistMainActivity";
    /**
     * Created only inside checkForUpdate, so it is null until the delayed check has run.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Built on the main thread with the activity, so runnables posted here run on the UI thread;
     * onDestroy removes anything still pending.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Request code handed to startUpdateFlowForResult when the flexible update flow starts.
     */
    private final int MY_REQUEST_CODE = 101;
    NavigationView navigationView;
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Routes the base context through LocaleHelper with "en" before the activity resolves any
        // resources.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_main);
        // Both helpers get the application context rather than the activity.
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        userImagePicasso = Picasso.with(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        finishActivity = this;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState runs after the listener is attached so the toolbar's drawer icon matches the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setLogo(R.drawable.ic_action_payism);
        // Hides the text title so only the logo set above shows in the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its own drawable colours.
        navigationView.setItemIconTintList(null);
        //######## Navigation View ########
        // Find header views
        View navigationHeadView = navigationView.getHeaderView(0);
        userImage = (ImageView) navigationHeadView.findViewById(R.id.navi_userimage);
        userID = (TextView) navigationHeadView.findViewById(R.id.navi_userId);
        userName = (TextView) navigationHeadView.findViewById(R.id.navi_userName);

        mainLayout = (ScrollView) findViewById(R.id.content_dist_main);
        userName_Top = (TextView) findViewById(R.id.userName);

        LinearLayout buttonCreateRetailer = (LinearLayout) findViewById(R.id.layout_createRetailer);
        buttonCreateRetailer.setOnClickListener(this);

        LinearLayout buttonRetailerList = (LinearLayout) findViewById(R.id.layout_retailerList);
        buttonRetailerList.setOnClickListener(this);

        LinearLayout buttonValueTransfer = (LinearLayout) findViewById(R.id.layout_valueTransfer);
        buttonValueTransfer.setOnClickListener(this);

        buyKitsLayout = (LinearLayout) findViewById(R.id.layout_buyKits);
        buyKitsLayout.setOnClickListener(this);

        payemtLayout = (LinearLayout) findViewById(R.id.layout_payment_gateway);
        payemtLayout.setOnClickListener(this);

        // Tapping the header opens the profile and then calls menuDrawerClose, which closes the
        // drawer because it is open at that moment.
        navigationHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DistMainActivity.this, DistProfileActivity.class));
                menuDrawerClose();
            }
        });

        // The avatar and stored name are shown first so the screen has content before any network
        // result. The receiver is registered last, and onDestroy unregisters it.
        showLocalAvatarImage();
        showData();
        checkPrivacyPolicy();
        startUpdate();
        registerReceiver(broadcastReceiver, new IntentFilter(BroadCastAction));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dist_main, menu);
        this.menu = menu;
        // Shows the last balance stored in Sql until getOnlineData's balance task replaces it with
        // a fresh value.
        updateUserBalance(getString(R.string.rs) + " " + sql.getLastBalance());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the text as the title of the action_userBalance menu item. Any exception, including a
     * menu that has not been created yet, is printed and the title stays as it was.
     */
    private void updateUserBalance(String balance) {
        try {
            menu.findItem(R.id.action_userBalance).setTitle(balance);
        } catch (Exception io) {
            io.printStackTrace();
        }
    }

    /**
     * Each known item id starts one activity. Ids not matched still close the drawer, and the
     * method always returns true so the item is handled as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_searchByNumber:
                startActivity(new Intent(DistMainActivity.this, DistSearchNumberActivity.class));
                break;
            case R.id.nav_searchByDate:
                startActivity(new Intent(DistMainActivity.this, DistSearchDateActivity.class));
                break;
            case R.id.nav_searchByRetailer:
                startActivity(new Intent(DistMainActivity.this, DistSearchRetailerActivity.class));
                break;
            case R.id.nav_usageReport:
                startActivity(new Intent(DistMainActivity.this, UsageReportActivity.class));
                break;
            case R.id.nav_marginReceived:
                startActivity(new Intent(DistMainActivity.this, MarginReceivedActivity.class));
                break;
            case R.id.nav_productMargin:
                startActivity(new Intent(DistMainActivity.this, DistProductMarginActivity.class));
                break;
            case R.id.nav_valueTransferReport:
                startActivity(new Intent(DistMainActivity.this, ValueReceivedActivity.class));
                break;
            case R.id.nav_valueTransfer:
                startActivity(new Intent(DistMainActivity.this, DistValueTransferActivity.class));
                break;
            case R.id.nav_retailerList:
                startActivity(new Intent(DistMainActivity.this, RetailerListActivity.class));
                break;
            case R.id.nav_createRetailer:
                startActivity(new Intent(DistMainActivity.this, CreateRetailerActivity.class));
                break;
            case R.id.nav_buyKit:
                startActivity(new Intent(DistMainActivity.this, DistBuyKitsActivity.class));
                break;
            case R.id.nav_buyKitReport:
                startActivity(new Intent(DistMainActivity.this, DistBuyKitsReportActivity.class));
                break;
            case R.id.nav_balanceReport:
                startActivity(new Intent(DistMainActivity.this, SuperBalanceReportActivity.class));
                break;
            case R.id.nav_billingFaq:
                startActivity(new Intent(DistMainActivity.this, BillingFaqActivity.class));
                break;
            case R.id.navi_payment_gateway:
                startActivity(new Intent(DistMainActivity.this, PaymentGatewayActivity.class));
                break;
            case R.id.navi_support:
                startActivity(new Intent(DistMainActivity.this, SupportPayismActivity.class));
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Five dashboard tiles open the same activities as the matching drawer entries.
        switch (v.getId()) {
            case R.id.layout_buyKits:
                startActivity(new Intent(DistMainActivity.this, DistBuyKitsActivity.class));
                break;

            case R.id.layout_retailerList:
                startActivity(new Intent(DistMainActivity.this, RetailerListActivity.class));
                break;

            case R.id.layout_createRetailer:
                startActivity(new Intent(DistMainActivity.this, CreateRetailerActivity.class));
                break;

            case R.id.layout_valueTransfer:
                startActivity(new Intent(DistMainActivity.this, DistValueTransferActivity.class));
                break;

            case R.id.layout_payment_gateway:
                startActivity(new Intent(DistMainActivity.this, PaymentGatewayActivity.class));
                break;
        }
    }

    /**
     * Stored values appear immediately, and the top greeting wraps the name, so a name of "Sam"
     * becomes "Hi Sam!". The network fetch may replace the name later.
     */
    private void showData() {
        userID.setText(appManager.getUserID());
        userName.setText(appManager.getName());
        userName_Top.setText("Hi " + userName.getText().toString() + "!");

        if (appManager.isNetworkAvailable()) {
            getOnlineData();
        } else
            showNoInternet();
    }

    private void checkPrivacyPolicy() {
        // Returns before any request when AppManager already records that the terms were accepted.
        if (appManager.getAcceptTerms()) return;

        // The response is kept in the result field rather than returned, so doInBackground returns
        // null and onPostExecute ignores its parameter. On an exception, result holds the
        // exception text, so it is never null when onPostExecute reads it.
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.CheckPrivacyPolicy(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from checkPrivacyPolicy : " + result);
                // Only the exact response "0" opens the terms screen; any other text, including
                // exception text, does nothing.
                if (result.equals("0")) {
                    startActivity(new Intent(DistMainActivity.this, TermsAndConditionActivity.class));
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Starts two independent tasks, one for the balance and one for the dashboard, back to back;
     * they can finish in either order.
     */
    private void getOnlineData() {
        //Balance
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.GetBalance(appManager.getUserKey());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getBalance : " + result);
                // A response starting with "Error", or equal to "-1", leaves the cached balance on
                // screen and stores nothing.
                if (result.startsWith("Error")) return;
                if (result.equals("-1")) return;
                // The title is the rs string resource, a space, then the raw response, so "250.00"
                // is shown after that prefix. The value is then stored with the current time in
                // milliseconds.
                updateUserBalance(getString(R.string.rs) + " " + result);
                //Store it in DB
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
                // Empty, COMMERROR, Error, "-1", "Invalid Input" and "Invalid TPin" responses all
                // leave the name and stored data unchanged.
                if (result.equals("")) return;
                if (result.startsWith("COMMERROR")) return;
                if (result.startsWith("Error")) return;
                if (result.equals("-1")) return;
                if (result.equals("Invalid Input")) return;
                if (result.equals("Invalid TPin")) return;

                // Splitting "N_SEPERATOR_A_SEPERATOR_B" gives a name N, accuracy data A and
                // product breakup B. parts[1] is read unconditionally, so a valid response needs
                // at least one separator; with exactly two parts the breakup insert is skipped.
                String parts[] = result.split("_SEPERATOR_");
                // The name is saved to AppManager so the next showData shows it before any network
                // call.
                appManager.setName(parts[0]);
                userName.setText(parts[0]);
                userName_Top.setText("Hi " + userName.getText().toString() + "!");

                sql.InsertInAccuracy(parts[1], AppManager.getCurrentMilli());
                if (parts.length > 2)
                    sql.InsertInProductBreakup(parts[2], AppManager.getCurrentMilli());

                super.onPostExecute(s);
            }
        }.execute();
    }

    private void showNoInternet() {
        // This snackbar is indefinite. RETRY either dismisses it and fetches again, or, if still
        // offline, builds a new one that replaces the snackbar field. Nothing has been synced yet
        // when no balance is stored.
        String lastBalDate = sql.getLastBalDate();
        // Adds the formatted last-sync time only when getLastBalDate returns a non-empty value;
        // otherwise the message is just "No internet connection!".
        snackbar = Snackbar.make(mainLayout, "No internet connection!" + (lastBalDate.equals("") ? "" : " Last Synced : " + AppManager.getDateTime(lastBalDate)), Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appManager.isNetworkAvailable()) {
                            snackbar.dismiss();
                            getOnlineData();
                        } else {
                            showNoInternet();
                        }
                    }
                });

        // The RETRY action is red, and the message text uses colorAccent through the material
        // snackbar_text view.
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Builds a LENGTH_LONG message snackbar, used for the back-press prompt, and stores it in the
     * shared snackbar field.
     */
    private void showSnackBar(String main) {
        snackbar = Snackbar
                .make(mainLayout, main, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * The stored image string has the form "<userKey>_SEP_<path>". The file is used only when the
     * key matches the current user key and the file exists; every other case falls through to the
     * bundled drawable.
     */
    private void showLocalAvatarImage() {
        String userImageFilePath;

        if (!appManager.getImage().equals("")) {
            String[] imageArray = appManager.getImage().split("_SEP_");
            if (imageArray[0].equals(appManager.getUserKey())) {
                userImageFilePath = imageArray[1];
                if (userImageFilePath != null) {
                    File imageFile = new File(userImageFilePath);
                    if (imageFile.exists()) {
                        // Returning here skips the default image loaded at the end.
                        userImagePicasso.load(imageFile).transform(new CircleTransform()).into(userImage);
                        return;
                    } else {
                        Log.e(TAG, "Image does't exits ");
                    }
                } else {
                    Log.e(TAG, "Image does't exits ");
                }
            } else {
                Log.e(TAG, "Image does't exits ");
            }
        } else {
            Log.e(TAG, "Image empty ");
        }

        // Reached when the stored string is empty, belongs to another user key, has a null path or
        // points to a missing file.
        userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
    }

    /**
     * Toggles the start drawer: it closes the drawer when open and opens it otherwise.
     */
    private void menuDrawerClose() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority and only closes. Otherwise two presses within 2000 ms
        // exit; for example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s shows
        // the prompt again.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            showSnackBar("Please press BACK again to exit");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a buy-kits flag that becomes "1" (case-insensitive) shows the
        // menu items and tile on return. Any other value only logs and does not hide anything
        // already shown.
        if (appManager.getDrCanBuyKits().equalsIgnoreCase("1")) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_buyKit).setVisible(true);
            buyKitsLayout.setVisibility(View.VISIBLE);
            nav_Menu.findItem(R.id.nav_buyKitReport).setVisible(true);
            buyKitsLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("DrCanBuyKits", "false");
        }
        super.onResume();
    }

    /**
     * Each flag is checked separately and unknown flags are ignored. The "flag" extra is
     * dereferenced directly, so senders must include it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BroadCastAction)) {
                String flag = intent.getStringExtra("flag");

                if (flag.equals("refreshBalanceAndCharts")) {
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
        unregisterReceiver(broadcastReceiver);
        // Drops the pending update-check runnable so it cannot run after the activity is
        // destroyed.
        updateHandler.removeCallbacksAndMessages(null);
        // The update manager only exists once the delayed update check has run
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * The check runs 1000 ms after onCreate. Play Core in-app updates are only attempted on API 21
     * and above; older devices just log.
     */
    private void startUpdate() {
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkForUpdate(DistMainActivity.this);
                } else {
                    //No play core support Build Version lower than 21
                    Log.e(TAG, "run: Start process without checking update");
                }
            }
        }, 1000);
    }

    /**
     * Starts the flexible flow, which downloads while the app stays usable; progress reaches
     * onStateUpdate. A SendIntentException is printed and the flow is not started.
     */
    private void requestForUpdate(AppUpdateInfo info) {
        Log.e(TAG, "requestForUpdate: ");
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the info returned by 'getAppUpdateInfo()'.
                    info,
                    AppUpdateType.FLEXIBLE,
                    this,
                    MY_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a local snackbar rather than the shared field, so later messages do not replace its
     * reference. RESTART asks Play Core to install the downloaded update and restart the app, then
     * stops listening for install states.
     */
    private void popupSnackbarForCompleteUpdate() {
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
                appUpdateManager.completeUpdate();
                appUpdateManager.unregisterListener(DistMainActivity.this);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorBlack));
        snackbar.show();
    }
    /**
     * The listener is registered before querying so install-state changes reach onStateUpdate. A
     * finished download prompts for a restart; an available update that allows the flexible type
     * starts the flow; a developer-triggered update already in progress resumes through the same
     * call; anything else is only logged.
     */
    private void checkForUpdate(Context context) {
        Log.e(TAG, "run: Checking APP update");
        appUpdateManager = AppUpdateManagerFactory.create(context);

        appUpdateManager.registerListener(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Log.e(TAG, "checkForUpdate: addOnSuccessListener " + appUpdateInfo.updateAvailability());
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, show a notification
                    popupSnackbarForCompleteUpdate();

                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.UPDATE_AVAILABLE");
                    // Request the update.
                    requestForUpdate(appUpdateInfo);


                } else if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    Log.e(TAG, "checkForUpdate: UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                    // If an in-app update is already running, resume the update.
                    requestForUpdate(appUpdateInfo);
                } else {
                    Log.e(TAG, "checkForUpdate: " + appUpdateInfo.updateAvailability());
                }
            }
        });
    }


    /**
     * Called by Play Core for every install-state change; only the DOWNLOADED state is acted on,
     * and each such report shows the restart snackbar.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            popupSnackbarForCompleteUpdate();
        }
    }

}
