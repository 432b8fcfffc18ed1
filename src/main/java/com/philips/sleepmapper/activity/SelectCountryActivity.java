/*
 * Lets the user pick a country and saves it, in one of two modes set by the
 * NAVIGATION_FROM_SETTINGS_SCREEN extra. From settings, the list comes from the server through
 * CountriesRequest and the choice is saved with SetPatientCountryRequest, both replying through
 * this activity's callbacks. Otherwise the local list from CountryUtils is shown and the choice
 * goes to PreferencesStore before routing to the home, login or server screen. Tapping a country
 * records its code and enables save; server failures pass through handleLoadError.
 */
package com.philips.sleepmapper.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.CountryUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.ShopLinks;

import java.util.List;

import unnamed.CountryListCallback;
import unnamed.CountriesRequest;
import unnamed.CountrySaveCallback;
import unnamed.SetPatientCountryRequest;
import unnamed.Country;
import unnamed.CountryAdapter;
import unnamed.UserRepository;

/**
 * This activity shows the country selection screen.
 */
public class SelectCountryActivity extends AbstractActivity implements CountryListCallback, CountrySaveCallback {
    private ListView countryList;
    /**
     * Code of the last tapped country; null until a row is tapped, which is also when the save
     * listener is attached.
     */
    private String selectedCountryCode;
    private TextView saveButton;
    private ProgressDialog savingDialog;
    /**
     * Both progress dialogs are created on first use and reused; loadingDialog is not cancelable,
     * so it stays until a country-list callback dismisses it.
     */
    ProgressDialog loadingDialog = null;
    Dialog errorDialog = null;
    private boolean fromSettings;

    private void showLoadingDialog(){
        if(loadingDialog == null) {
            loadingDialog = getProgressDialog(false);
        }
        loadingDialog.show();
    }

    private void showSavingDialog(){
        if(savingDialog == null){
            savingDialog = new ProgressDialog(this, R.style.TransparentDialog_active);
            savingDialog.setCanceledOnTouchOutside(false);
        }
        savingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing key both count as not coming from settings.
        fromSettings = ( extras != null && extras.getBoolean("NAVIGATION_FROM_SETTINGS_SCREEN") );
        setContentView(R.layout.country_selection);
        countryList = (ListView) findViewById(R.id.country_list);
        // Must follow the findViewById above, since showCountries sets the adapter on countryList.
        loadCountries(fromSettings);
        setupTitleBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reference is kept after dismissing, so a later showHttpError simply overwrites it.
        if( errorDialog != null)
            errorDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.updateLocale(this);
    }

    private void setupTitleBar() {
        saveButton = (TextView)findViewById(R.id.title_button);
        saveButton.setVisibility(View.VISIBLE);
        AppUtils.expandTouchArea(saveButton, 30);
        View seperator = findViewById(R.id.vertical_seperator);
        seperator.setVisibility(View.VISIBLE);
        saveButton.setText(getResources().getString(R.string.SCREEEN_GENERIC_SAVE_BUTTON));
        // Light gray marks save as inactive; it has no click listener until a country is picked.
        saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        TextView title = (TextView)findViewById(R.id.generic_titlebar_text);
        title.setText(getResources().getString(R.string.SCREEN_COUNTRY_TITLE));
    }

    @Override
    public void onCountryListFailed(int responseCode) {
        dismissLoadingDialog();
        handleLoadError(responseCode);
    }

    public void showObsoleteDialog() {
        final Dialog mDialog = MessageDialog.create(this, R.string.ALERT_ERROR_TITLE, R.string.ALERT_APP_OBSOLETE_MESSAGE, R.string.ALERT_OK_BUTTON);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                // Any dismissal of this dialog ends the process.
                System.exit(0);
            }
        });
        mDialog.show();
    }

    public void dismissLoadingDialog(){
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dismissSavingDialog(){
        if(savingDialog != null) {
            savingDialog.dismiss();
        }
    }

    private void loadCountries(boolean fromSettings) {
        // From settings the list is fetched asynchronously behind the loading dialog; otherwise
        // the local list appears at once with no dialog.
        if(fromSettings) {
            showLoadingDialog();
            CountriesRequest fetcher = new CountriesRequest();
            fetcher.sendRequest(this);
        }
        else {
            showCountries(CountryUtils.getAllCountries(this));
        }
    }

    private void showCountries(List<Country> countries) {
        BaseAdapter adapter = new CountryAdapter(countries, getLayoutInflater());
        countryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        countryList.setOnItemClickListener(countryClickListener);
    }

    private void handleLoadError(int error) {
        // 410 goes to the obsolete-app dialog, which exits on dismiss; every other code, 0
        // included, goes to the error dialog.
        if(error == 410) {
            showObsoleteDialog();
            return;
        }
        showHttpError(error);
    }

    public void showHttpError(int error) {
        errorDialog = createErrorDialog(error, true, true);
    }

    @Override
    public void onCountrySaveFailed(int responseCode) {
        dismissSavingDialog();
        handleLoadError(responseCode);
    }

    @Override
    public void onCountryListReceived(List<String> countryCodeArray) {
        // Server codes are mapped to Country objects, and the list gets a new adapter.
        dismissLoadingDialog();

        List<Country> countryArray = CountryUtils.getCountriesByCodes(this, countryCodeArray);
        showCountries(countryArray);
    }

    private final AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The list view returns the adapter's item at the tapped position.
            Country item = (Country) countryList.getItemAtPosition(position);
            selectedCountryCode = item.getCode();
            saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            // Save does nothing before the first pick; later taps only replace
            // selectedCountryCode.
            saveButton.setOnClickListener(saveClickListener);
        }
    };

    @Override
    public void onCountrySaved() {
        dismissSavingDialog();
        // Reached only in settings mode after the server accepted the code; it is cached in
        // AppUtils and a menu update is broadcast before closing.
        AppUtils.cachedValue = selectedCountryCode;
        ShopLinks.broadcastMenuUpdate();
        Logger.logDebug("SM-Detail", "Selected country code saved in patient country lived in: "+selectedCountryCode);
        finish();
    }

    protected Dialog createErrorDialog(int error, boolean cancelable,  boolean show) {
        Dialog mDialog = null;
        // 408 is the request timeout code
        if(error != 408 && error != 0) {
            mDialog = MessageDialog.create(this,
                    R.string.ALERT_ERROR_TITLE,
                    String.format(getString(R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE), error),
                    R.drawable.icon_launcher,
                    R.string.ALERT_OK_BUTTON,
                    -1,
                    null,
                    null,
                    true);
        } else {
            mDialog = MessageDialog.create(this, R.string.ALERT_ERROR_TITLE, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.string.ALERT_OK_BUTTON);
        }
        // With show false the dialog comes back unshown for the caller to display.
        if(mDialog != null && show)
            mDialog.show();
        return mDialog;
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In settings mode, closing waits for onCountrySaved; on failure the screen stays open
            // with an error.
            if (fromSettings) {
                showSavingDialog();
                new SetPatientCountryRequest().send(selectedCountryCode,SelectCountryActivity.this);
            } else {
                PreferencesStore store = new PreferencesStore(getApplicationContext());
                // This is the store the splash screen reads to decide whether to send the user
                // here again.
                store.setCountry(selectedCountryCode);
                store.commitChanges();
                Logger.logDebug("SM-Detail", "Selected country code: "+selectedCountryCode);
                UserRepository userRepository = new UserRepository();
                RespironicsUser user = userRepository.getCurrentUser();
                // Routing order: a logged-in user goes home, then production builds go to login,
                // and any other build goes to server selection; the activity finishes in every
                // case.
                if(user != null && user.loggedIn) {
                    Logger.logDebug("SM-Detail", "User is already logged in so navigating to sleep screen.");
                    startActivity(new Intent(getApplicationContext(), HomePannelActivity.class));
                }
                else if(AppConfig.environment.isProduction()) {
                    Logger.logDebug("SM-Detail", "User installed application for first time for production build then  navigating to Login screen.");
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                else {
                    Logger.logDebug("SM-Detail", "User installed application for first time for development build then  navigating to Server screen.");
                    startActivity(new Intent(getApplicationContext(), SelectServerActivity.class));
                }
                finish();
            }
        }
    };
}
