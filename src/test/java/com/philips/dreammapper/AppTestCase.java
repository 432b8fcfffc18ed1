/*
 * Base class for app tests that run under Robolectric against a local server. Before each test it
 * starts the server, points AppConfig at it and resets the app's static state. After each test it
 * pauses and stops the activities that launch() started, cancels queued requests and stops the
 * server. Every helper advances the main looper in small steps alongside real time, because server
 * replies and background work arrive on other threads. signIn, launch and idle are all built on
 * waitFor and share its ten-second limit.
 */
package com.philips.dreammapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.philips.dreammapper.communication.RequestQueue;
import com.philips.dreammapper.fragment.SleepFragment;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unnamed.AnalyticsTracker;
import unnamed.DatabaseManager;
import unnamed.FeedRepository;
import unnamed.LoginCallback;
import unnamed.LoginManager;
import unnamed.PreferenceManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the stand-in server running and the app pointed at it by its
 * "Custom" server setting; no user is stored at the start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static because launch() is static. stopServer empties it, so each test stops only the
     * activities it started itself.
     */
    private static final List<Activity> started = new ArrayList<>();

    protected StandInServer server;
    protected Context context;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        // The server starts before its base addresses are read into AppConfig below.
        server = new StandInServer().start();
        AppConfig.buildType = "Custom";
        AppConfig.altClientId = server.restBase();
        AppConfig.altApiKey = server.webBase();
        freshProcess();
    }

    /**
     * What the app keeps in statics for its process (its object store, local broadcasts, caches,
     * refresh times) starts afresh, as in a new process; each test gets its own store files.
     */
    private static void freshProcess() {
        // These fields are set by name through reflection, so renaming one of them in the app
        // breaks every test at run time rather than at compile time.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "sharedContainer", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HomePannelActivity.class, "receiversRegistered", false);
        ReflectionHelpers.setStaticField(SleepFragment.class, "btWrongSerialNumber", false);
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
        SleepFragment.resetApptentiveLoggingSleepScreen();
        PreferenceManager.getContactPreferences().setContactPreferenceUserGuid(null);
        FeedRepository.clearMessages();
        AppUtils.lastSyncTime = 0;
        AppUtils.pendingRetry = false;
        AppUtils.cachedValue = null;
        AppUtils.localized = false;
    }

    /**
     * The activities the test started stop, and the server requests still under way are dropped.
     */
    @After
    public void stopServer() {
        // The list is copied and cleared before the loop, so an exception while stopping one
        // activity still leaves it empty for the next test.
        List<Activity> activities = new ArrayList<>(started);
        started.clear();
        try {
            for (Activity activity : activities) {
                // Every activity started through launch() must be a FragmentActivity, or this cast
                // throws.
                Lifecycle.State state = ((FragmentActivity) activity).getLifecycle().getCurrentState();
                // A resumed activity is paused and then also stopped, since RESUMED is at least
                // STARTED. An activity that was only created gets neither call.
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                }
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
                }
            }
        } finally {
            ReflectionHelpers.callInstanceMethod(RequestQueue.getInstance(), "cancelAll");
            server.stop();
        }
    }

    /**
     * Signs the account in through the app, as the login screen does, and returns the stored user.
     */
    protected RespironicsUser signIn(String email, String password) {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals yet must hand the user back.
        RespironicsUser[] user = new RespironicsUser[1];
        new LoginManager().login(email, password.toCharArray(), new LoginCallback() {
            @Override
            public void onLoginSuccess(RespironicsUser signedIn) {
                user[0] = signedIn;
            }

            @Override
            public void onLoginFailure(int error) {
                throw new AssertionError("sign-in failed: " + error);
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /**
     * Starts the activity and follows the activities it starts in turn until none follows for a
     * few seconds; returns the last one.
     */
    protected static Activity launch(Class<? extends Activity> activity) {
        Activity current = Robolectric.buildActivity(activity).setup().get();
        started.add(current);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            Intent[] next = new Intent[1];
            // Each hop gets its own four-second window. For example, a splash that starts one
            // activity and then nothing more returns that activity about four seconds after it
            // started.
            long end = System.currentTimeMillis() + 4000;
            // The assignment inside the condition keeps the intent that ended the wait. The wait
            // also ends when the window passes, well inside waitFor's ten seconds.
            waitFor(() -> (next[0] = application.getNextStartedActivity()) != null || System.currentTimeMillis() > end);
            // An intent without a component also ends the chain, and the last activity built is
            // returned.
            if (next[0] == null || next[0].getComponent() == null) {
                return current;
            }
            try {
                current = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class), next[0]).setup().get();
                started.add(current);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, its clock moving with real time, for the given time.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Because waitFor fails after ten seconds, idling for more than about 10000 ms ends in a
        // "timed out" assertion.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; replies
     * and background work arrive from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The limit is checked only while the condition is false, so a condition that already
            // holds returns without running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper clock by 10 ms and then sleeps 10 ms, which keeps the
            // two clocks roughly in step while other threads work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
