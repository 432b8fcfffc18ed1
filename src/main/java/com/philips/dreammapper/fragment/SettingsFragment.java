/*
 * Shows the settings rows in three sections and acts on taps and on the password expiration
 * toggle. The list's adapter is built again on every resume, on every return from a settings
 * screen, and after a failed expiry request. That way the rows always show the stored values. Taps
 * are routed by comparing the row's label text with string resources. A toggle goes to the server
 * through PasswordExpiryRequest, and the new option is stored only when onSuccess reports that the
 * server accepted it.
 */
package com.philips.dreammapper.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.philips.dreammapper.R;
import com.philips.dreammapper.controls.PinnedSectionListView;
import com.philips.dreammapper.fragment.debug.SelectServerFragment;
import com.philips.dreammapper.fragment.settings.ChangePasswordWebViewFragment;
import com.philips.dreammapper.fragment.settings.ChangePhoneWebViewFragment;
import com.philips.dreammapper.fragment.settings.ContactPreferencesWebViewFragment;
import com.philips.dreammapper.fragment.settings.MaskTypeFragment;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SelectCountryActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.PasswordExpiryListener;
import unnamed.PasswordExpiryRequest;
import unnamed.SessionStore;
import unnamed.SettingItem;
import unnamed.SettingsAdapter;
import unnamed.SettingsListener;

/**
 * Settings screen (menu position 6): the account, equipment and app rows in a pinned-section list
 * built by SettingsAdapter. A tap on a row opens what it names; the password expiration toggle
 * asks the server for the new expiry.
 */
public class SettingsFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener, SettingsListener, PasswordExpiryListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    private PinnedSectionListView settingsList;
    private SettingsAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * The expiry option last asked of the server, stored once the server confirms it.
     */
    private boolean requestedExpiration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        settingsList = view.findViewById(R.id.settings_list);
        settingsList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the way back from country selection, so the rows show the new values.
        showSettings();
    }

    /**
     * Called when this screen is on top again after a settings screen was closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Rebuilt so the rows show values that the closed screen may have changed.
        showSettings();
    }

    @Override
    public void setStackType(int stackType) {
        // myStackType is the field inherited from AbstractBaseFragment.
        myStackType = stackType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingItem item = adapter.getItem(position);
        // String.valueOf turns a null label into "null", which matches none of the branches below.
        String label = String.valueOf(item.label);
        Logger.logDebug(TAG, "onItemClick: " + label);
        // Labels are matched ignoring case against the current locale's strings. A label that
        // matches no branch, such as the username or registration date row, does nothing when
        // tapped.
        if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_CHANGE_PASSWORD))) {
            openScreen(new ChangePasswordWebViewFragment());
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_CHANGE_PHONE))) {
            openScreen(new ChangePhoneWebViewFragment());
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_COUNTRY))) {
            // Country selection runs as a separate activity; the extra marks that it came from
            // settings. When it returns, onResume rebuilds the rows with the new country.
            Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
            intent.putExtra("NAVIGATION_FROM_SETTINGS_SCREEN", true);
            startActivity(intent);
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_PREFERENCES))) {
            openScreen(new ContactPreferencesWebViewFragment());
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_LOGOUT))) {
            ((HomePannelActivity) getActivity()).requestLogout();
        } else if (label.equalsIgnoreCase(getString(R.string.screen_setting_server))) {
            openScreen(new SelectServerFragment());
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_MASK))) {
            openScreen(new MaskTypeFragment());
        } else if (label.equalsIgnoreCase(getString(R.string.SCREEN_SETTINGS_THERAPY_DEVICE))) {
            openScreen(new TherapyDeviceFragment());
        }
    }

    @Override
    public void onPasswordExpirationChanged(boolean enabled) {
        // Kept because onSuccess receives no value and must know which option to store.
        requestedExpiration = enabled;
        // Held in a field so the server callbacks can dismiss it.
        progressDialog = getProgressDialog(false, getActivity());
        showDialog(progressDialog);
        // This fragment is the listener, so the reply arrives as onSuccess or onError.
        new PasswordExpiryRequest().send(this, enabled);
    }

    @Override
    public void onSuccess() {
        dismissProgressDialog();
        // Stored only after the server confirms. Until then the saved option stays the old one,
        // which onError relies on to restore the toggle.
        SessionStore.getInstance().setPasswordExpiration(requestedExpiration);
    }

    @Override
    public void onError(int errorCode) {
        dismissProgressDialog();
        // The dialog is dismissed even when the fragment is detached. The list and the error
        // dialog are skipped in that case, since they need an attached activity.
        if (isAdded()) {
            // The list is rebuilt from the stored option, so the toggle goes back to it.
            showSettings();
            unexpectedHttpError(errorCode, true, true);
        }
    }

    private void dismissProgressDialog() {
        // Null until the first toggle; the isShowing check skips a dialog that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A new adapter reads the stored user and settings again.
     */
    private void showSettings() {
        // A new adapter also needs the listener attached again, otherwise the toggle would report
        // to no one.
        adapter = new SettingsAdapter(getActivity(), R.layout.setting_row_textvalue, R.id.setting_row_text_lb, buildSections());
        adapter.setListener(this);
        settingsList.setAdapter(adapter);
    }

    /**
     * The rows of each section of setting_lists (Account, Equipment, App), by their titles. The
     * server row is only offered outside production.
     */
    private LinkedHashMap<String, ArrayList<String>> buildSections() {
        // setting_lists must have at least three entries, or indexing it below throws
        // ArrayIndexOutOfBoundsException.
        String[] sectionNames = getResources().getStringArray(R.array.setting_lists);

        ArrayList<String> account = new ArrayList<>();
        account.add(getString(R.string.SCREEN_SETTINGS_USERNAME));
        account.add(getString(R.string.SCREEN_SETTINGS_REGDATE));
        account.add(getString(R.string.SCREEN_SETTINGS_CHANGE_PASSWORD));
        account.add(getString(R.string.SCREEN_SETTINGS_PASSWORD_EXPIRATION));
        account.add(getString(R.string.SCREEN_SETTINGS_CHANGE_PHONE));
        account.add(getString(R.string.SCREEN_SETTINGS_COUNTRY));
        account.add(getString(R.string.SCREEN_SETTINGS_PREFERENCES));

        ArrayList<String> equipment = new ArrayList<>();
        equipment.add(getString(R.string.SCREEN_SETTINGS_MASK));
        equipment.add(getString(R.string.SCREEN_SETTINGS_THERAPY_DEVICE));
        equipment.add(getString(R.string.SCREEN_SETTINGS_AUTOMATIC_BLUETOOTH));

        ArrayList<String> app = new ArrayList<>();
        if (!AppConfig.environment.isProduction()) {
            app.add(getString(R.string.screen_setting_server));
        }
        app.add(getString(R.string.SCREEN_SETTINGS_LOGOUT));

        // LinkedHashMap keeps the sections in insertion order (Account, Equipment, App). Two equal
        // section names would make the later one replace the earlier.
        LinkedHashMap<String, ArrayList<String>> sections = new LinkedHashMap<>();
        sections.put(sectionNames[0], account);
        sections.put(sectionNames[1], equipment);
        sections.put(sectionNames[2], app);
        return sections;
    }

    /**
     * Pushes a settings screen on top of this one; it reports the settings menu button.
     */
    private <T extends Fragment & NavigableFragment> void openScreen(T screen) {
        FragmentMessage fragmentMessage = new FragmentMessage();
        // The pushed screen is given this screen's navigation button id.
        fragmentMessage.setButtonId(navButtonId());
        screen.setMessage(fragmentMessage);
        screen.setStackType(3);
        ((NavigationHost) getActivity()).navigateFragmentTo(1, screen);
    }
}
