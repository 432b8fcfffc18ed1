/*
 * Drives the mask choice through the screens from two starting points, the settings list on the
 * home screen and the first-night flow, and checks what the server account and the locally stored
 * user end up holding. Before each test, an account with a primary device and country GB is signed
 * in. chooseMask then walks the type, model and name screens, waiting for each fragment to reach
 * the top before picking from its list. text and tap both read dialogs through texts, which walks
 * the dialog's view tree. The second test first makes the save route answer 500, then swaps in a
 * route that records what was posted, so the retry succeeds.
 */
package com.philips.dreammapper.fragment.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.SettingsFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.sleepmapper.activity.FirstNightActivity;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import standin.Account;
import standin.Device;
import standin.StandInServer;
import unnamed.FragmentNavigator;
import unnamed.Mask;
import unnamed.MaskType;
import unnamed.SettingItem;
import unnamed.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Choosing the mask: type, model, "set my mask", saved to the server and to the user.
 */
public class MaskTypeFragmentTest extends AppTestCase {

    /**
     * The server-side account; tests read its mask after a save to see what the server received.
     */
    private Account account;

    @Before
    public void signInWithADevice() {
        // The device and country are set on the account before signIn, so the session starts with
        // both.
        account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J1234567");
        account.country = "GB";
        signIn("pat@home.test", "secret");
    }

    @Test
    public void savesTheMaskChosenInSettings() {
        PreferencesStore preferences = new PreferencesStore(context);
        preferences.setCountry("GB");
        preferences.commitChanges();
        HomePannelActivity home = (HomePannelActivity) launch(SplashScreenActivity.class);
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 6, 6);
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof SettingsFragment);
        // The settings row is found by its label against the localized string, not by a fixed
        // position.
        pick(home.findViewById(R.id.settings_list),
                item -> ((SettingItem) item).label.equals(home.getString(R.string.SCREEN_SETTINGS_MASK)));

        chooseMask(home, MaskType.NASAL, "wisp");
        home.findViewById(R.id.set_my_mask).performClick();

        // The save returns to settings; the server gets the type as the lowercase word and the
        // model as chosen, while the local user holds the enum value.
        waitFor(() -> FragmentNavigator.getTopFragment(home) instanceof SettingsFragment);
        assertEquals("nasal", account.mask.type);
        assertEquals("wisp", account.mask.modelNumber);
        assertEquals(MaskType.NASAL, new UserRepository().getCurrentUser().getMask());
    }

    @Test
    public void firstNightWarnsOfAnUnsupportedMaskAndShowsAFailedSave() {
        FragmentActivity first = (FragmentActivity) launch(FirstNightActivity.class);
        // Waits for the cached value to become GB. The next line then requires that some
        // ProgressDialog was shown and has since closed.
        waitFor(() -> "GB".equals(AppUtils.cachedValue));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
        chooseMask(first, MaskType.PILLOWS, "mask-other-pillow");

        // From here, every post to the mask route fails with status 500 and an empty body.
        server.route("POST", "V002/Coach/NewMyMask", (owner, call) -> new StandInServer.Reply(500, new JsonObject()));
        first.findViewById(R.id.set_my_mask).performClick();
        // The unsupported-mask warning shows first; the save only goes out once Continue is
        // tapped.
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(first.getString(R.string.ALERT_UNSUPPORTED_MASK_MESSAGE)));
        tap(ShadowDialog.getLatestDialog(), first.getString(R.string.ALERT_CONTINUE_BUTTON));
        // Read into a local so the polling lambda below can use it.
        String error = first.getString(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE);
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains(error));
        // The failed save leaves the account without a mask and keeps the name screen on top, so
        // the same button can be pressed again.
        assertNull(account.mask);
        assertTrue(FragmentNavigator.getTopFragment(first) instanceof MaskNameFragment);

        // The replacement route copies the posted MaskType and MaskModelNumber onto the account
        // and answers with an empty object.
        server.route("POST", "V002/Coach/NewMyMask", (owner, call) -> {
            account.mask = new standin.Mask(call.body.get("MaskType").getAsString(), call.body.get("MaskModelNumber").getAsString());
            return new JsonObject();
        });
        first.findViewById(R.id.set_my_mask).performClick();
        tap(ShadowDialog.getLatestDialog(), first.getString(R.string.ALERT_CONTINUE_BUTTON));
        waitFor(() -> FragmentNavigator.getTopFragment(first) instanceof FirstNightWebViewFragment);
        // The model picked was mask-other-pillow, yet the posted model number was generic.
        assertEquals("generic", account.mask.modelNumber);
        assertEquals(MaskType.PILLOWS, new UserRepository().getCurrentUser().getMask());
    }

    /** Picks the type, then the model, from the mask type screen on top. */
    private static void chooseMask(FragmentActivity activity, MaskType type, String model) {
        // Each wait covers a screen change that may not be immediate; casting the top fragment
        // before it changes would throw or pick from the wrong list.
        waitFor(() -> FragmentNavigator.getTopFragment(activity) instanceof MaskTypeFragment);
        pick(((MaskTypeFragment) FragmentNavigator.getTopFragment(activity)).getListView(), type::equals);
        waitFor(() -> FragmentNavigator.getTopFragment(activity) instanceof MaskModelFragment);
        // Model rows are Mask items matched on their model field.
        pick(((MaskModelFragment) FragmentNavigator.getTopFragment(activity)).getListView(),
                item -> ((Mask) item).model.equals(model));
        waitFor(() -> FragmentNavigator.getTopFragment(activity) instanceof MaskNameFragment);
    }

    /**
     * Clicks only the first adapter row that the predicate accepts, passing a null view with
     * position and id both i; if no row matches, the test fails.
     */
    private static void pick(ListView list, Predicate<Object> row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.test(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * Gives an empty string for a null or hidden dialog, so callers polling on contains keep
     * waiting instead of throwing.
     */
    private static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out, null);
        }
        return out.toString();
    }

    /**
     * Collects into a throwaway buffer, since only the clicking matters here; the dialog must be
     * non-null and have a window.
     */
    private static void tap(Dialog dialog, String label) {
        texts(dialog.getWindow().getDecorView(), new StringBuilder(), label);
    }

    /** Collects the texts under the view, and taps the one that reads label. */
    private static void texts(View view, StringBuilder out, String label) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
            // Buttons are TextViews, so their labels are both collected and clickable. Every view
            // whose text matches is clicked, not just the first, and a null label never matches.
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, label);
            }
        }
    }
}
