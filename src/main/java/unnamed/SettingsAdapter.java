/*
 * Builds and renders the settings list. The constructor loads the user and contact mobile number,
 * fits the stored automatic-Bluetooth state to the user's device connection types, then flattens
 * the section map into SettingItems, each section giving one header followed by its rows. getView
 * inflates one of six row layouts by item type and binds label, value or toggle. Toggle changes go
 * either to the listener (password expiration) or, after a real touch, to the Bluetooth alert that
 * saves the new state, with the stored preference and the touched flag shared between binding and
 * handlers.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.FontTextView;
import com.philips.dreammapper.controls.PinnedSectionListView;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.ContactPreferences;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.CountryUtils;
import com.philips.dreammapper.utils.DateTimeUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.dreammapper.utils.UserUtils;
import com.philips.dreammapper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Item types run 0 to 5: 0 section header, 1 text with toggle, 2 text with value, 3 text with
 * value and arrow, 4 text with arrow, 5 small text with toggle; getItemViewType, getViewTypeCount
 * and getView must agree on this range.
 */
public class SettingsAdapter extends ArrayAdapter<SettingItem> implements PinnedSectionListView.PinnedSectionAdapter, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SettingsAdapter.class.getSimpleName();
    private Context context;
    private RespironicsUser user;
    private String mobileNumber;
    private LinkedHashMap<String, ArrayList<String>> sections;
    /**
     * Holds the automatic-Bluetooth state as an int: 0 off, 1 on, 3 off and unavailable, 2 on and
     * unavailable; other numbers are drawn like 2.
     */
    private PreferencesStore debugSettings;
    /**
     * Set by a real touch on a toggle and cleared after the Bluetooth alert, so checked changes
     * fired by setChecked during binding do not open the alert.
     */
    private boolean touched = false;
    private SettingsListener listener;

    public SettingsAdapter(Context mContext, int resId, int textViewResourceId, LinkedHashMap<String, ArrayList<String>> mSections) {
        super(mContext, resId, textViewResourceId);
        context = mContext;
        debugSettings = new PreferencesStore(context);
        UserRepository repository = new UserRepository();
        user = repository.getUser();
        ContactPreferences preferences = PreferenceManager.getContactPreferences();
        // Without contact preferences mobileNumber stays null and buildItems shows it as an empty
        // value.
        if (preferences != null) {
            mobileNumber = preferences.getContactPreferenceMobileNumber();
        }
        sections = mSections;
        // applyConnectionMode must run before buildItems because buildItems copies the current
        // automatic-Bluetooth value into that row's item; both read user, so it is loaded first.
        applyConnectionMode();
        buildItems();
    }

    /**
     * Flattens the sections into adapter rows: for each key in setting_lists it adds a type-0
     * header, then one item per label in that key's list that matches a known setting name.
     * Positions run on across sections, e.g. a header and two rows take 0 to 2, so the next header
     * is at 3; unmatched labels add no row and use no position.
     */
    private void buildItems() {
        String[] section_list = context.getResources().getStringArray(R.array.setting_lists);
        String[] section_list_title = context.getResources().getStringArray(R.array.SETTING_SECTION_TITLE);
        int sectionIdx = 0;
        int posIdx = 0;

        for (String sSection : section_list) {

            SettingItem item = new SettingItem(0, sSection, null);
            // Headers past the end of the title array get no details.
            if (section_list_title.length > sectionIdx) {
                item.setDetails(section_list_title[sectionIdx], null);
            }
            item.setSection(sectionIdx);
            item.setPosition(posIdx++);
            add(item);
            // Every key in setting_lists needs a list in sections; a missing key gives null here
            // and size() throws.
            final ArrayList<String> array = sections.get(sSection);
            int totalSectionItems = array.size();
            for (int itemIdx = 0; itemIdx < totalSectionItems; itemIdx++) {
                item = null;
                String sItem = sections.get(sSection).get(itemIdx);
                // Each label is compared case-insensitively with the localised setting names in
                // turn, and the first match decides the row type and value.
                if (context.getResources().getString(R.string.SCREEN_SETTINGS_USERNAME).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(2, sItem, user.useremail);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_USERNAME_KEY), context.getString(R.string.DM_SETTINGS_USERNAME_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_REGDATE).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(2, sItem, DateTimeUtils.formatCurrentDate());
                    item.setDetails(context.getString(R.string.DM_SETTINGS_REGISTRATION_KEY), context.getString(R.string.DM_SETTINGS_REGISTRATION_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_CHANGE_PASSWORD).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(4, sItem, null);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_CHANGEPASSWORD_KEY), context.getString(R.string.DM_SETTINGS_CHANGEPHONE_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_CHANGE_PHONE).equalsIgnoreCase(sItem)) {
                    // A missing number is shown as an empty value, and the field itself is set to
                    // the empty string.
                    if (mobileNumber == null) {
                        mobileNumber = "";
                    }
                    item = new SettingItem(3, sItem, mobileNumber);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_CHANGEPHONE_KEY), context.getString(R.string.DM_SETTINGS_CHANGEPHONE_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_COUNTRY).equalsIgnoreCase(sItem)) {
                    String country = CountryUtils.getCountryName(AppUtils.cachedValue, context);
                    if (country == null) {
                        country = "";
                    }
                    item = new SettingItem(3, sItem, country);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_COUNTRY_KEY), context.getString(R.string.DM_SETTINGS_COUNTRY_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_PREFERENCES).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(4, sItem, null);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_PREFERENCES_KEY), "");
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_LOGOUT).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(4, sItem, null);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_LOGOUT_KEY), "");
                } else if (context.getResources().getString(R.string.screen_setting_server).equalsIgnoreCase(sItem)) {
                    // The value joins the stored country and the environment resolved from the
                    // build type with " : ".
                    item = new SettingItem(3, sItem, new PreferencesStore(context).getCountry() + " : " + ServerUrls.resolveEnvironment(AppConfig.buildType));
                    item.setDetails(context.getString(R.string.DM_SETTINGS_SERVER_KEY), context.getString(R.string.DM_SETTINGS_SERVER_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_MASK).equalsIgnoreCase(sItem)) {
                    // No mask gives an empty value; otherwise the mask's name resource is looked
                    // up.
                    String userMask = user.getMask() == null ? "" : context.getResources().getString(user.getMask().nameResId);
                    if (userMask == null) {
                        userMask = "";
                    }
                    item = new SettingItem(3, sItem, userMask);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_MASK_KEY), context.getString(R.string.DM_SETTINGS_MASK_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_THERAPY_DEVICE).equalsIgnoreCase(sItem)) {
                    item = new SettingItem(4, sItem, null);
                    item.setDetails(context.getString(R.string.DM_SETTINGS_THERAPYDEVICE_KEY), "");
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_AUTOMATIC_BLUETOOTH).equalsIgnoreCase(sItem)) {
                    // The Integer value marks this row as the automatic-Bluetooth toggle in
                    // getView, which draws the live stored value rather than this copy.
                    item = new SettingItem(1, sItem, debugSettings.getAutomaticBluetooth());
                    item.setDetails(context.getString(R.string.DM_SETTINGS_AUTOMATICBLUETOOTH_KEY), context.getString(R.string.DM_SETTINGS_AUTOMATICBLUETOOTH_VALUE));
                } else if (context.getResources().getString(R.string.SCREEN_SETTINGS_PASSWORD_EXPIRATION).equalsIgnoreCase(sItem)) {
                    // getView casts this value to boolean when the user has a device serial
                    // number, so it must then be a non-null Boolean.
                    item = new SettingItem(5, sItem, SessionStore.getInstance().getPasswordExpiration());
                    item.setDetails(context.getString(R.string.DM_SETTINGS_AUTOMATIC_PASSWORD_EXPIRATION_KEY), context.getString(R.string.DM_SETTINGS_AUTOMATIC_PASSWORD_EXPIRATION_VALUE));
                }
                // Labels that matched nothing leave item null and are skipped.
                if (item != null) {
                    item.setSection(sectionIdx);
                    item.setPosition(posIdx);
                    add(item);
                    posIdx++;
                }
            }
            sectionIdx++;
        }
    }

    /**
     * Fits the stored automatic-Bluetooth value to whether the primary or secondary device
     * connects by Bluetooth, then commits it; with no user nothing changes.
     */
    private void applyConnectionMode() {
        if (user == null) {
            return;
        }
        // Values 2 and 3 mark the setting as unavailable while no device uses Bluetooth
        if (user.mDeviceConfigState != null && user.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH ||
                user.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
            // With Bluetooth, an unavailable value returns to its available twin: 2 becomes 1 and
            // 3 becomes 0, 0 and 1 stay, any other value becomes 1.
            if (debugSettings.getAutomaticBluetooth() == 1 || debugSettings.getAutomaticBluetooth() == 2) {
                debugSettings.setAutomaticBluetooth(1);
            } else {
                if (debugSettings.getAutomaticBluetooth() == 0 || debugSettings.getAutomaticBluetooth() == 3) {
                    debugSettings.setAutomaticBluetooth(0);
                } else {
                    debugSettings.setAutomaticBluetooth(1);
                }
            }
        } else {
            // Without Bluetooth, 0 becomes 3 and any other value becomes 2.
            if (debugSettings.getAutomaticBluetooth() == 0) {
                debugSettings.setAutomaticBluetooth(3);
            } else {
                debugSettings.setAutomaticBluetooth(2);
            }
        }
        // Committing here makes the adjusted value the one buildItems and getView read.
        debugSettings.commitChanges();
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = (SettingItem) getItem(position);
        // Types 0 to 5 map to themselves; anything else is reported as type 1.
        switch (item.type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of types getItemViewType returns, 0 to 5, so ListView keeps a
        // separate recycle pool per layout.
        return 6;
    }

    /**
     * Caches a row's child views in its tag; fields a layout lacks stay null, and binding checks
     * them to decide what to fill.
     */
    private static class ViewHolder {
        private FontTextView label;
        private FontTextView value;
        private ToggleButton toggle;
    }

    @Override
    public boolean isPinnedHeader(int position) {
        // Only the first row is pinned; later section headers scroll normally.
        return position == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null && item != null) {
            ViewHolder holder = new ViewHolder();
            switch (item.type) {
                case 0:
                    convertView = inflater.inflate(R.layout.pinnedlist_header_title, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.txt_header_title);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.setting_row_texttoggle, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.setting_row_text_lb);
                    holder.toggle = (ToggleButton) convertView.findViewById(R.id.setting_row_togglebutton);
                    holder.toggle.setOnTouchListener(this);
                    holder.toggle.setOnCheckedChangeListener(this);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.setting_row_textvalue, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.setting_row_text_lb);
                    holder.value = (FontTextView) convertView.findViewById(R.id.setting_row_text_value_clickable);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.setting_row_textvaluearrow, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.setting_row_text_lb);
                    holder.value = (FontTextView) convertView.findViewById(R.id.setting_row_text_value_clickable);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.setting_row_textarrow, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.setting_row_text_lb);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.setting_row_small_text_toggle, parent, false);
                    holder.label = (FontTextView) convertView.findViewById(R.id.setting_row_text_lb);
                    holder.toggle = (ToggleButton) convertView.findViewById(R.id.setting_row_toggle_button);
                    // The password-expiration toggle is enabled only when the user has a device
                    // serial number; otherwise it is disabled and its label greyed.
                    if (UserUtils.hasDeviceSerialNumber(user)) {
                        boolean isToggleOn = (boolean) item.value;
                        holder.toggle.setEnabled(true);
                        holder.label.setTextColor(ContextCompat.getColor(context, R.color.pinned_list_setting_item_label));
                        holder.toggle.setChecked(isToggleOn);
                        // The listener is attached after setChecked so the initial state does not
                        // reach onCheckedChanged.
                        holder.toggle.setOnCheckedChangeListener(this);
                    } else {
                        holder.toggle.setEnabled(false);
                        holder.label.setTextColor(ContextCompat.getColor(context, R.color.text_color_disabled));
                    }
                    break;
            }
            // A type outside 0 to 5 leaves convertView null, so nothing is bound and null is
            // returned.
            if (convertView != null) {
                convertView.setTag(holder);
            }
        }
        if (convertView != null && item != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.label.setText(item.label);
            // An Integer value identifies the automatic-Bluetooth row; its toggle is drawn from
            // the stored value, not item.value, so a change saved by showBluetoothAlert shows on
            // the next bind.
            if (holder.toggle != null && item.value instanceof Integer) {
                // The normal drawable is set first so a recycled row last drawn as unavailable
                // does not keep that look.
                holder.toggle.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.toggle_selector, null));
                // 1 on, 0 off, 3 off with the disabled drawable, any other value on with the
                // disabled drawable; setChecked here can fire onCheckedChanged, which the touched
                // flag filters.
                int value = debugSettings.getAutomaticBluetooth();
                if (value == 1) {
                    holder.toggle.setChecked(true);
                } else if (value == 0) {
                    holder.toggle.setChecked(false);
                } else if (value == 3) {
                    holder.toggle.setChecked(false);
                    holder.toggle.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.toggle_disable_off, null));
                } else {
                    holder.toggle.setChecked(true);
                    holder.toggle.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.toggle_disable_off, null));
                }
                holder.toggle.setTag(context.getResources().getString(R.string.SCREEN_SETTINGS_AUTOMATIC_BLUETOOTH));
            } else if (holder.value != null && item.value instanceof String) {
                holder.value.setText(item.value.toString());
            }

            ViewUtils.setContentDescriptionSafe(holder.label, item.getContentDescription());
            if (holder.toggle != null) {
                ViewUtils.setContentDescriptionSafe(holder.toggle, item.getValueDescription());
            }
            if (holder.value != null) {
                ViewUtils.setContentDescriptionSafe(holder.value, item.getValueDescription());
            }
        }

        return convertView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records a real touch on a toggle; returning false leaves the event to the toggle so it
        // still switches.
        touched = true;
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e(TAG, "onCheckedChanged: " + isChecked);
        if (buttonView != null) {
            if (buttonView.getId() == R.id.setting_row_toggle_button) {
                Logger.logDebug(TAG, "onCheckedChanged() Password Expiration   [" + isChecked + "]");
                if (listener != null) {
                    listener.onPasswordExpirationChanged(isChecked);
                }
            } else {
                if (touched) {
                    showBluetoothAlert(isChecked);
                }
            }
        }
    }

    private void showBluetoothAlert(boolean isChecked) {
        // With a Bluetooth device the checked state is saved as 1 or 0 with the matching message;
        // otherwise the stored value is left alone and only the disable message is shown.
        String message;
        if (user.mDeviceConfigState != null && user.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH ||
                user.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
            if (isChecked) {
                message = context.getString(R.string.ALERT_AUTOBLUETOOTH_ON_MESSAGE);
                debugSettings.setAutomaticBluetooth(1);
            } else {
                debugSettings.setAutomaticBluetooth(0);
                message = context.getString(R.string.ALERT_AUTOBLUETOOTH_OFF_MESSAGE);
            }
        } else {
            message = context.getString(R.string.ALERT_AUTOBLUETOOTH_DISABLE_MESSAGE);
        }
        // Committing before the dialog means the value getView reads on the next bind is already
        // stored.
        debugSettings.commitChanges();
        MessageDialog.create(context, -1, message, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, null, false).show();
        // Clearing the flag stops later setChecked calls from binding from opening the alert
        // again.
        touched = false;
    }

    /**
     * Without a listener, password-expiration changes are only logged.
     */
    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }
}
