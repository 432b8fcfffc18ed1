/*
 * Checks which page events the app records when a patient reopens it and then visits Learn.
 * sessionAfterReopening sets up the server account with one device, one therapy day for today and
 * the given CookiesAnalytics consent, and signs in. It then launches the splash screen twice,
 * clearing static tracking state before each launch, and finally clicks drawer position 2 to reach
 * the Learn page. The home field carries the first launch's activity so that the second pass can
 * pause and stop it. Each test compares the user session's tag names with the Apptentive events
 * and with the previous page kept in preferences.
 */
package unnamed;

import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.apptentive.android.sdk.Apptentive;
import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.LearnWebViewFragment;
import com.philips.dreammapper.fragment.SleepFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import standin.Account;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The page events of the sleep screen and the learn page, sent to Apptentive, the user session
 * and Adobe Mobile as the patient's CookiesAnalytics consent allows.
 */
public class AnalyticsTrackerTest extends AppTestCase {

    /**
     * The activity of the latest launch. It is null before the first pass and is kept so the next
     * pass can stop it and so its views can be read.
     */
    private HomePannelActivity home;

    /**
     * Drives the old activity through pause and then stop, as leaving the app would, before the
     * next launch replaces it.
     */
    private void stopHome() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
    }

    /**
     * From a fresh install (a new tracker) the patient opens the app, which loads the consent,
     * leaves it, opens it again and goes to Learn; returns what the user session tracked then.
     */
    private List<String> sessionAfterReopening(boolean consent) {
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        account.consents.put("CookiesAnalytics", consent);
        account.therapyDays.add(new Account.TherapyDay(LocalDate.now(), "7:00", "1.0", "90"));
        signIn("pat@home.test", "secret");
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        // Two passes: the first is the fresh open that fetches the consent, the second is the
        // reopening.
        for (int open = 1; open <= 2; open++) {
            if (home != null) {
                stopHome();
            }
            // Clears static state that would carry over from the previous pass: the sync time, the
            // sleep screen's Apptentive logging, the recorded Apptentive events and the user
            // session. What the tests read then comes from the last pass.
            AppUtils.lastSyncTime = 0;
            SleepFragment.resetApptentiveLoggingSleepScreen();
            Apptentive.reset();
            AnalyticsTracker.getInstance().getUserSession().flush();
            // A final copy of the pass number for the lambda. After pass n, n PatientConsent
            // requests must have reached the server, for example 2 after the reopening.
            int consents = open;
            // The splash screen must end on the home activity; the cast fails if launch returns
            // another activity.
            home = (HomePannelActivity) launch(SplashScreenActivity.class);
            // Waits for both this pass's consent request and the shown therapy-day view, so the
            // sleep screen has been reached with the consent loaded.
            waitFor(() -> server.requests().stream().filter(r -> r.contains("PatientConsent")).count() == consents
                    && home.findViewById(R.id.dayOfTherapy).isShown());
        }
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 2, 2);
        // Waits until the Learn fragment is on top and resumed, which is when its page event is
        // expected.
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof LearnWebViewFragment && FragmentNavigator.getTopFragment(home).isResumed());
        // Keeps only the tag names, in recorded order, so they can be compared with plain page
        // lists.
        return AnalyticsTracker.getInstance().getUserSession().getTags().stream().map(tag -> tag.name).collect(Collectors.toList());
    }

    @Test
    public void sendsTheSleepAndLearnPagesWithTheConsent() {
        // With consent, the sleep page comes once despite two launches, then the learn page. The
        // learn page also becomes the stored previous page.
        assertEquals(List.of("SleepScreen", "LearnApneaScreen"), sessionAfterReopening(true));
        assertEquals(List.of("SleepScreen", "LearnApneaScreen"), Apptentive.getEngagedEvents());
        assertEquals("LearnApneaScreen", new PreferencesStore(context).getPreviousPage());
    }

    @Test
    public void sendsNothingWithoutTheConsent() {
        // Without consent nothing is tagged or engaged, no previous page is stored and app tagging
        // stays off.
        assertEquals(List.of(), sessionAfterReopening(false));
        assertEquals(List.of(), Apptentive.getEngagedEvents());
        assertNull(new PreferencesStore(context).getPreviousPage());
        assertFalse(new PreferencesStore(context).isAppTaggingStatus());
    }
}
