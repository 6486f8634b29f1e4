package com.bramerel.payism;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import standin.State;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: each test gets a fresh stand-in server, started in-process, with the
 * app pointed at it, and drives the app's screens as a person would: type, click, then settle
 * until the server call is answered and the screen has reacted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected StandInServer server;
    protected Application app;
    /** AsyncTasks handed to the default executor and not yet done (their result is posted by then). */
    private static final AtomicInteger running = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("payism.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        AsyncTask.setDefaultExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // Robolectric answers no permission prompt: grant what the app asks for, as a user would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("payism.server");
    }

    /** Stores a signed-in session for the demo account, as sign-in does, with TPin 1234 and the terms accepted. */
    protected State.Account signIn(String userId) {
        State.Account account = server.state().accountById(userId);
        account.tpin = "1234";
        account.termsAccepted = true;
        AppManager appManager = new AppManager(app);
        appManager.setUserID(account.userId);
        appManager.setUserPassword(account.password);
        appManager.setUserKey(account.userKey);
        appManager.setUserRole(account.role);
        appManager.setBankitUserID(account.bankitUserId);
        appManager.setName(account.name);
        appManager.setTPin("1234");
        appManager.setIsUpdatedKYC(account.kyc);
        appManager.setAcceptTerms(true);
        return account;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        settle();
        return activity;
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper until no background call is running and nothing is left to do now. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = running.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets time pass on the main looper (delayed starts, timers), then settles. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String nextStartedName() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The text of the snackbar shown on the activity, or null. */
    protected String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
