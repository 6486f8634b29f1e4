package com.bramerel.payism;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
    /** AsyncTasks started and not yet done (their result is posted to the main looper by then). */
    private final AtomicInteger running = new AtomicInteger();
    private ExecutorService background;
    /** The controller of each screen launched, so that a test can rotate or leave it. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("payism.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        // As on a device, starting an activity that the manifest does not declare fails.
        shadowOf(app).checkActivities(true);
        // Every AsyncTask runs on one background thread, in order, and is counted until it is done.
        background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // Material's snackbar queue is a singleton that Robolectric does not reset: a snackbar
        // still showing at the end of an earlier test would hold back every later one.
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        // As with a spoken-feedback service on, snackbars show and hide at once, without animation.
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        // Robolectric answers no permission prompt: grant what the app asks for, as a user would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
        background.shutdownNow();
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Re-creates the screen from its saved state, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.get(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Sends the screen to the background, its state saved, settles, and brings it back. */
    protected void awayAndBack(Activity activity) {
        controllers.get(activity).pause().saveInstanceState(new Bundle()).stop();
        settle();
        controllers.get(activity).restart().start().resume();
        settle();
    }

    /**
     * Opens a report's end-date picker, rotates the screen, picks 3 Feb 2024 on the picker that
     * comes back, and returns the end date the re-created screen shows.
     */
    protected String endDatePickedAcrossRotation(Activity report) {
        report.findViewById(R.id.endDate).performClick();
        settle();
        Activity rotated = rotate(report);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) rotated.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2024, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return ((TextView) rotated.findViewById(R.id.endDate)).getText().toString();
    }

    /** Holds the server's reply to this call until the returned latch is counted down; it then answers with reply. */
    protected CountDownLatch hold(String method, String reply) {
        CountDownLatch release = new CountDownLatch(1);
        server.handle(method, p -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return reply;
        });
        return release;
    }

    /** Leaves the screen for good, as the back key does. */
    protected void leave(Activity activity) {
        activity.finish();
        controllers.get(activity).pause().stop().destroy();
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
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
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

    /**
     * The text of the snackbar shown on the activity, or null. Once read, the snackbar is left to
     * time out, as it would while a person reads it and goes on, so that the next step's snackbar
     * is not queued behind it: the queue holds a waiting snackbar only weakly, and a garbage
     * collection meanwhile would lose it.
     */
    protected String snackbar(Activity activity) {
        String text = snackbarWithAction(activity);
        Object current = snackbarRecord("currentSnackbar");
        if (current != null) {
            int duration = (Integer) field(current.getClass(), "duration", current);
            if (duration != Snackbar.LENGTH_INDEFINITE) {
                advance(duration > 0 ? duration : duration == Snackbar.LENGTH_SHORT ? 1500 : 2750);
            }
        }
        return text;
    }

    /**
     * The text of the snackbar shown on the activity, or null; it stays up, for the test to press
     * its action. A snackbar shown while another is still up waits until that one has gone: time
     * passes until one shows and none is waiting.
     */
    protected String snackbarWithAction(Activity activity) {
        for (int i = 0; i < 20; i++) {
            View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null && snackbarRecord("nextSnackbar") == null) {
                return ((TextView) text).getText().toString();
            }
            advance(100);
        }
        return null;
    }

    /** The snackbar queue's current or next record, or null. */
    private static Object snackbarRecord(String name) {
        try {
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Object manager = field(type, "snackbarManager", null);
            return manager == null ? null : field(type, name, manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
