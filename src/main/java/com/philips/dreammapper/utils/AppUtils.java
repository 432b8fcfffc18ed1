/*
 * Collects small helpers used across the app: cached font loading, date formatting under an
 * app-wide locale, view sizing and touch helpers, dialog and settings shortcuts, and byte and
 * Bluetooth utilities. The main shared mutable state is the package-private locale field.
 * updateLocale writes it from the device locale and a string resource flag, and formatDate and
 * getLocaleLanguageTag read it. Their output therefore follows the last updateLocale call, and is
 * US English before any call. The typeface cache is the only state guarded by a lock.
 */
package com.philips.dreammapper.utils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.RespironicsUser;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.UserRepository;

public class AppUtils {

    public static Typeface getTypeface(Context context, String assetName) {

        // Locking the whole check-then-create stops two threads from loading the same asset twice.
        // A failed load is not cached, so a later call tries again.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetName)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                    typefaceCache.put(assetName, typeface);
                } catch (Exception ex) {
                    Logger.logError("SM-Detail", "Could not get typeface '" + assetName, ex);
                    return null;
                }

            }
            return typefaceCache.get(assetName);
        }
    }

    /**
     * Keyed by asset path, with no removal, so each loaded font stays in memory for the life of
     * the process.
     */
    private static final HashMap<String, Typeface> typefaceCache = new
            HashMap<>();

    public static long lastSyncTime = 0;
    public static long lastUpdateTime = 0;
    public static long lastCheckTime = 0;
    public static boolean pendingRetry = false;
    public static boolean debugEnabled = false;
    public static boolean localized = false;
    public static String cachedValue;

    /**
     * A random UUID with its four dashes removed, leaving 32 hex characters.
     */
    private static String generateRandomId() {
        return java.util.UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Starts as US English and is replaced only by updateLocale; each formatDate call applies it
     * over the formatter's own locale.
     */
    static Locale locale = Locale.US;
    /**
     * Fixed to UTC, so an instant at 23:30 UTC prints that UTC date even where local time has
     * already reached the next day.
     */
    public static final DateTimeFormatter compactDateFormat =
            DateTimeFormat.forPattern("YYYYMMdd").withZoneUTC().withLocale(Locale.US);
    public static final DateTimeFormatter compactDateTimeFormat =
            DateTimeFormat.forPattern("YYYYMMddHHmmss").withZoneUTC().withLocale(Locale.US);
    /**
     * No zone is set, so the weekday follows the default time zone; the name's language comes from
     * locale once passed through formatDate.
     */
    public static final DateTimeFormatter dayOfWeekFormat =
            DateTimeFormat.forPattern("EEE");
    /**
     * Also zone-less, so getNowTimestamp prints local wall-clock time rather than UTC.
     */
    private static final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The literal Z suffix matches the printed time only because the formatter is fixed to UTC.
     */
    public static final DateTimeFormatter TIMESTAMP_FORMAT =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC().withLocale(Locale.US);

    /**
     * Formats the current instant with the zone-less pattern, giving a value shaped like
     * "2000-01-02 03:04:05" in the device's zone.
     */
    public static String getNowTimestamp() {
        Date now = new Date();
        return formatDate(dateTimeFormat, now.getTime());
    }

    /**
     * Joda formatters are immutable, so withLocale returns a copy and the shared formatter keeps
     * its own locale for other callers.
     */
    public static String formatDate(DateTimeFormatter formatter, long millis) {
        return formatter.withLocale(locale).print(millis);
    }

    public static String formatDate(DateTimeFormatter formatter, org.joda.time.DateTime datetime) {
        return formatter.withLocale(locale).print(datetime);
    }

    /**
     * Get the current app locale as a language tag
     */
    public static String getLocaleLanguageTag() {
        // Turns Java's underscore form into a dash form, e.g. en_US becomes en-US.
        return locale.toString().replace("_", "-");
    }


    /**
     * Updates the current locale to the default phone locale if the app is localized for it,
     * otherwise to US
     */
    public static void updateLocale(Context context) {

        AssetManager assetManager = context.getResources().getAssets();
        // Copies the configuration instead of editing it, so the context's own resources keep
        // their locale while the temporary Resources resolves values for the device default.
        android.content.res.Configuration conf = new android.content.res.Configuration(context.getResources().getConfiguration());
        conf.locale = Locale.getDefault();
        Resources res = new Resources(assetManager, null, conf);

        // R.bool.localized is read as resolved for the device locale, so per-locale resource
        // values decide whether that locale is kept or US is used.
        if (res.getBoolean(R.bool.localized)) {
            locale = Locale.getDefault();
        } else {
            locale = Locale.US;
        }
    }


    /**
     * Get the locale string of this phone.
     *
     * @return device locale as string
     */
    public static String getDefaultLocaleString() {
        Locale devLocale = Locale.getDefault();
        return devLocale.toString();
    }

    public static String buildVersionQuery(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("SM-Detail", e.getMessage(), e);
        }

        Uri.Builder queryBuilder = new Uri.Builder();
        if (packageInfo != null) {
            // e.g. versionName "1.2" and versionCode 34 give the value "1.2 (34)", which the
            // builder percent-encodes. If the package lookup failed, the parameter is left out.
            queryBuilder.appendQueryParameter("Version", packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        }
        return queryBuilder.toString();
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // The cast truncates, e.g. 10 dp at density 1.5 gives 15 px and 3 dp gives 4 (from 4.5).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Increases the touch area for a view
     *
     * @param view    view
     * @param padding padding to apply in px
     */
    public static void expandTouchArea(final View view, final int padding) {
        // Requires the view to be attached with a View as parent.
        final View parent = (View) view.getParent();
        // Posting waits until after layout, when getHitRect returns the view's real bounds within
        // the parent.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);

                rect.top -= padding;
                rect.bottom += padding;
                rect.left -= padding;
                rect.right += padding;

                // A parent holds one touch delegate, so calling this for a second child of the
                // same parent replaces the first child's enlarged area.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static int randomInt() {
        // Math.random is in [0, 1), and rounding maps it onto 0 through 1000 inclusive. The values
        // 0 and 1000 are each half as likely as the values between them.
        return (int) Math.round(Math.random() * 1000);
    }

    /**
     * Sets the height of a listView so that all of its rows fit
     */
    public static void fitListViewHeight(final ListView listView) {
        // Posted so the list has been measured and getMeasuredWidth is not zero when rows are
        // measured against it.
        listView.post(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = listView.getAdapter();
                if (adapter == null) {
                    return;
                }

                int height = listView.getPaddingTop() + listView.getPaddingBottom();
                int width = listView.getMeasuredWidth();

                // get the estimated size of all rows
                for (int i = 0; i < adapter.getCount(); i++) {
                    // With no convert view the adapter builds a fresh row for each position; that
                    // row is measured here and then dropped.
                    View item = adapter.getView(i, null, listView);
                    // Rows get the list's exact width and unlimited height, so wrapped content
                    // reports its full height.
                    item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height += item.getMeasuredHeight();
                }

                // set the list view height
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                // Dividers sit only between rows. e.g. three 40 px rows, 8 px top and bottom
                // padding and 1 px dividers give 16 + 120 + 2 = 138 px; an empty adapter gives
                // just the padding.
                layoutParams.height = height + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
                listView.setLayoutParams(layoutParams);
                listView.requestLayout();
            }
        });
    }

    /**
     * Build message for Reconsent dialog, based on legal notice type
     * 1 : PN
     * 2 : TOS
     * 3 : PN and TOS
     */
    public static String buildReconsentMessage(Context context, int noticeType) {
        // Two platform line separators form the blank line between the alert text and the notice
        // titles.
        String tmp = System.getProperty("line.separator") + System.getProperty("line.separator");
        String message = context.getString(R.string.ALERT_MESSAGE_RECONSENT) + tmp;
        // Type 3 lists both titles with a blank line between them; any other unlisted value leaves
        // only the alert text and the blank line.
        switch (noticeType) {
            case 1:
                message += (context.getString(R.string.TITLE_PRIVACY_NOTICE) + System.getProperty("line.separator"));
                break;
            case 2:
                message += (context.getString(R.string.TITLE_TERMS_CONDITIONS) + System.getProperty("line.separator"));
                break;
            case 3:
                message += (context.getString(R.string.TITLE_PRIVACY_NOTICE) + tmp + context.getString(R.string.TITLE_TERMS_CONDITIONS) + System.getProperty("line.separator"));
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Return the current screen width in pixels.
     */
    public static int getScreenWidth(Activity context) {
        Display d = context.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        // getSize reports the display's usable size in pixels for the current rotation, which can
        // leave out system decorations.
        d.getSize(p);
        return p.x;
    }

    /**
     * Generates an install id in the debug preferences if none is stored yet
     */
    public static void initDebugDeviceId(Context context) {
        PreferencesStore debugPreferencesStore = new PreferencesStore(context);

        // An id is generated only when none is stored, so once saved it stays the same across
        // calls.
        if (debugPreferencesStore.getAppsId() == null) {
            debugPreferencesStore.setAppsId(generateRandomId());
            debugPreferencesStore.commitChanges();
        }
    }

    /**
     * Returns the user uuid
     */
    public static String getUserUuid() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser currentUser = userRepository.getCurrentUser();
        if (currentUser != null) {
            return currentUser.uuid;
        }
        // With no current user the result is an empty string rather than null.
        return "";
    }

    /**
     * Display the progress dialog with the given context
     */
    public static ProgressDialog showProgressDialog(final Context context) {
        final ProgressDialog progress = new ProgressDialog(context, R.style.TransparentDialog_active);
        progress.show();
        // Not cancelable, so back presses and outside taps do not close it; the caller must
        // dismiss the returned dialog.
        progress.setCancelable(false);
        // Set after show because a ProgressDialog builds its default layout on first show, which
        // would replace a content view set earlier.
        progress.setContentView(R.layout.progress_dialog_layout);
        return progress;
    }

    /**
     * Open the system settings activity for the app with the given context
     */
    public static void openAppSettings(final Activity activity) {
        if (activity == null) {
            return;
        }

        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The package scheme with this app's package name opens this app's own details screen.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // The settings screen opens as its own task, is dropped once the user leaves it, and stays
        // out of the recent apps list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    /**
     * Checks whether manufacturer is unknown
     */
    public static boolean isUnknownManufacturer() {
        // Exact, case-sensitive comparison of the build's manufacturer string.
        return Build.MANUFACTURER.equals("unknown");
    }

    public static byte[] intToBytes(int value) {
        // BigInteger gives the shortest big-endian two's-complement form, so the length varies: 5
        // gives 0x05, 200 gives 0x00 0xC8, and -1 gives 0xFF.
        return (BigInteger.valueOf(value).toByteArray());
    }

    public static boolean isFirstEntryEmpty(List<byte[]> secuList) {
        // An empty list returns false. Only a first array that decodes to zero characters, such as
        // a zero-length array, returns true.
        if (!secuList.isEmpty()) {
            byte[] b = secuList.get(0);
            String s = new String(b);
            return s.equalsIgnoreCase("");
        } else
            return false;
    }

    public static void turnBluetoothOn(BluetoothAdapter bluetoothAdapter, int snoozeVal) {
        // Check if BT stack is UP
        if (!bluetoothAdapter.isEnabled()) {
            Logger.logDebug("SM-BTooth", "BluetoothSyncController - Bluetooth was OFF, so Turn it ON");
            // enable() only starts turning the adapter on and returns before it is ready, so the
            // sleep below gives it time.
            bluetoothAdapter.enable();

            try {
                // Blocks the calling thread for snoozeVal milliseconds, and only when the adapter
                // was off.
                Thread.sleep(snoozeVal);
            } catch (InterruptedException ex) {
                Logger.logError("SM-BTooth", "InterruptedException in turnBluetoothOn", new Exception[0]);
                // Restores the interrupt flag the exception cleared, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            Logger.logDebug("SM-BTooth", "BluetoothSyncController - Bluetooth turned ON");
        }
    }

    /**
     * Convert String to Spanned with different bold tag.
     */
    public static Spanned toHtmlSpanned(String value) {
        // Needs at least one colon, or reading index 1 throws. Only the text before the first
        // colon and between the first and second colons is used, e.g. "Name:Bob" becomes a bold
        // "Name:", a line break, then "Bob".
        String[] tempStringArray = value.split(":");
        return Html.fromHtml("<b>" + tempStringArray[0] + ":</b><br/>" + tempStringArray[1]);
    }
}
