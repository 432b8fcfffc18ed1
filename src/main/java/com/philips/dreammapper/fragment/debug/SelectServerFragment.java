/*
 * Lets the user choose a country and a backend environment, or enter custom URLs, then saves the
 * choice and leaves the current session. onCreateView binds the views and fills the country
 * spinner from CountryUtils and the stored country. It then fills the server spinner, whose
 * entries depend on the stored country code and whose preselected entry follows
 * AppConfig.buildType. Choosing a country stores its code and rebuilds the server list. Choosing a
 * server switches between editable URL inputs for "Custom" and read-only URL text for the others.
 * Submit may first unsubscribe push notifications, then saves the settings on the main thread and
 * either logs out or returns to the splash screen.
 */
package com.philips.dreammapper.fragment.debug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.pushnotification.DeviceRegistrationRequest;
import com.philips.dreammapper.pushnotification.PushTokenManager;
import com.philips.dreammapper.pushnotification.RegistrationInfo;
import com.philips.dreammapper.pushnotification.RegistrationListener;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.CountryUtils;
import com.philips.dreammapper.utils.NetworkStatus;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SelectServerActivity;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import unnamed.Country;
import unnamed.Request;
import unnamed.RequestTask;
import unnamed.UserRepository;
import unnamed.UserStateHandler;
import unnamed.ConnectionRequest;

/**
 * A fragment for selecting an environment to run against
 */
public class SelectServerFragment extends AbstractBaseFragment {
    private Spinner countrySpinner;
    private Spinner serverSpinner;
    private EditText webUrlInput;
    private EditText pcmUrlInput;
    private TextView webUrlText;
    private TextView pcmUrlText;
    private Button submitButton;
    /**
     * Maps the country names shown in countrySpinner to Country objects. It is filled in
     * populateCountrySpinner and looked up with the selected name when the country changes.
     */
    private Map<String, Country> serverMap;

    private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            PreferencesStore tempPreferences = new PreferencesStore(getActivity());

            tempPreferences.setCountry(serverMap.get(countrySpinner.getSelectedItem()).getCode());
            // The code must be committed before populateServerSpinner runs. That method reads the
            // country through a new PreferencesStore, which would not see edits still staged on
            // this instance's editor.
            tempPreferences.commitChanges();
            populateServerSpinner();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private AdapterView.OnItemSelectedListener serverSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            ArrayAdapter<String> tempAdapter = (ArrayAdapter<String>) adapterView.getAdapter();
            // The label, not the position, decides the layout, because "Custom" sits at index 8 or
            // 7 depending on whether Gamma is listed.
            String choicePrompt = tempAdapter.getItem(position);

            if (StringUtils.equals("Custom", choicePrompt)) {
                pcmUrlInput.setVisibility(View.VISIBLE);
                webUrlInput.setVisibility(View.VISIBLE);
                webUrlText.setVisibility(View.GONE);
                pcmUrlText.setVisibility(View.GONE);
            } else {
                pcmUrlInput.setVisibility(View.GONE);
                webUrlInput.setVisibility(View.GONE);
                // resolveEnvironment turns the label into the key used in both ServerUrls.webUrls
                // and ServerUrls.serviceUrls.
                webUrlText.setText(ServerUrls.webUrls.get(ServerUrls.resolveEnvironment(choicePrompt)));
                webUrlText.setVisibility(View.VISIBLE);
                pcmUrlText.setText(ServerUrls.serviceUrls.get(ServerUrls.resolveEnvironment(choicePrompt)));
                pcmUrlText.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserRepository userRepository = new UserRepository();
            RespironicsUser respironicsUser = userRepository.getCurrentUser();

            // Without a network connection or a signed-in user, no unsubscribe request is sent and
            // the settings are saved at once.
            if (!NetworkStatus.isConnected(getActivity()) || respironicsUser == null) {
                saveAndRestart();
            } else {
                //calling unsubscribe service
                RegistrationInfo registrationInfo = new RegistrationInfo();
                registrationInfo.setApplicationName("firebase:DreamMapperFirebase");
                // subscribe=false asks the service to remove this device's push token
                // registration.
                registrationInfo.setSubscribe(false);
                registrationInfo.setRegistrationCode(PushTokenManager.getToken());
                DeviceRegistrationRequest deiceRegRequest = new DeviceRegistrationRequest();
                // Success and failure both end in saveAndRestart, so a failed unsubscribe never
                // blocks the server switch.
                deiceRegRequest.startRegistration(registrationInfo, new RegistrationListener() {
                    @Override
                    public void onRegistrationSuccess() {
                        saveAndRestart();
                    }

                    @Override
                    public void onRegistrationFailure(int error) {
                        saveAndRestart();
                    }
                });

                Logger.logDebug("SM-Detail", "Unregister device from push notification");
            }
        }
    };

    /**
     * Handles two hosts. Inside HomePannelActivity, a LOGOUT ConnectionRequest runs through a
     * RequestTask and then the activity logs out. Any other host is treated as
     * SelectServerActivity and sent back to the splash screen.
     */
    private void navigateAfterLogout() {
        FragmentActivity activity = getActivity();
        if (HomePannelActivity.class.isInstance(activity)) {
            Request mConnectionRequest = new ConnectionRequest();
            mConnectionRequest.action = ConnectionRequest.Action.LOGOUT;
            mConnectionRequest.handler = new UserStateHandler();
            RequestTask task = new RequestTask(true, getActivity().getApplicationContext(), null, null);
            task.execute(new Request[]{mConnectionRequest});

            HomePannelActivity hpActivity = (HomePannelActivity) activity;
            hpActivity.logout();
        } else {
            SelectServerActivity tractament = (SelectServerActivity) activity;
            tractament.returnToSplash();
        }
    }


    /**
     * The stored value is a country code. getCountryName turns it into a display name, which is
     * compared case-insensitively with the serverMap keys.
     */
    private void populateCountrySpinner() {
        serverMap = CountryUtils.loadCountries(getContext());
        PreferencesStore tempPreferences = new PreferencesStore(getContext());
        String thisCountry = tempPreferences.getCountry();
        thisCountry = CountryUtils.getCountryName(thisCountry, getContext());

        ArrayAdapter<String> tempAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int e = 0;
        int matchedIndex = 0;
        // Items are added in serverMap iteration order, so the counter matches each item's spinner
        // position. For example, with keys A, B, C and a stored name "b", matchedIndex becomes 1.
        // When no key matches, it stays 0 and the first country is selected.
        for (String key : serverMap.keySet()) {
            tempAdapter.add(key);
            if (thisCountry.equalsIgnoreCase(key)) {
                matchedIndex = e;
            }

            e++;
        }

        countrySpinner.setAdapter(tempAdapter);
        countrySpinner.setSelection(matchedIndex);
    }


    private void populateServerSpinner() {
        ArrayAdapter<String> tempAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is attached while still empty, and the add calls below fill it. The entries
        // depend on the stored country code.
        serverSpinner.setAdapter(tempAdapter);


        PreferencesStore preferencesStore = new PreferencesStore(getContext());
        String thisCountry = preferencesStore.getCountry();
        //If it is other than the countries below add the regular list of servers, else leave out Gamma
        if (!thisCountry.equalsIgnoreCase("JP") && !thisCountry.equalsIgnoreCase("DE") && !thisCountry.equalsIgnoreCase("GB") && !thisCountry.equalsIgnoreCase("FR") && !thisCountry.equalsIgnoreCase("CH") &&
                !thisCountry.equalsIgnoreCase("IN") && !thisCountry.equalsIgnoreCase("CN") && !thisCountry.equalsIgnoreCase("AT") && !thisCountry.equalsIgnoreCase("NL") && !thisCountry.equalsIgnoreCase("BE") &&
                !thisCountry.equalsIgnoreCase("ES")) {
            // These countries get nine entries, with Gamma at index 7 and Custom at index 8.
            tempAdapter.add("Prod");
            tempAdapter.add("Dev");
            tempAdapter.add("QA1");
            tempAdapter.add("QA2");
            tempAdapter.add("QA3");
            tempAdapter.add("QAEU");
            tempAdapter.add("QA6");
            tempAdapter.add("Gamma");
            tempAdapter.add("Custom");
            // Preselects the entry equal to AppConfig.buildType, so the indexes must follow the
            // add order above. For example, "QAEU" is the sixth entry, at index 5. A build type
            // that matches no branch leaves the adapter's default selection.
            if (StringUtils.equals(AppConfig.buildType, "Prod")) {
                serverSpinner.setSelection(0);
            } else if (StringUtils.equals(AppConfig.buildType, "Dev")) {
                serverSpinner.setSelection(1);
            } else if (StringUtils.equals(AppConfig.buildType, "QA1")) {
                serverSpinner.setSelection(2);
            } else if (StringUtils.equals(AppConfig.buildType, "QA2")) {
                serverSpinner.setSelection(3);
            } else if (StringUtils.equals(AppConfig.buildType, "QA3")) {
                serverSpinner.setSelection(4);
            } else if (StringUtils.equals(AppConfig.buildType, "QAEU")) {
                serverSpinner.setSelection(5);
            } else if (StringUtils.equals(AppConfig.buildType, "QA6")) {
                serverSpinner.setSelection(6);
            } else if (StringUtils.equals(AppConfig.buildType, "Gamma")) {
                serverSpinner.setSelection(7);
            } else if (StringUtils.equals(AppConfig.buildType, "Custom")) {
                serverSpinner.setSelection(8);
            }
        } else {
            // Gamma is left out here, so Custom moves to index 7. A build type of "Gamma" matches
            // no branch below.
            tempAdapter.add("Prod");
            tempAdapter.add("Dev");
            tempAdapter.add("QA1");
            tempAdapter.add("QA2");
            tempAdapter.add("QA3");
            tempAdapter.add("QAEU");
            tempAdapter.add("QA6");
            tempAdapter.add("Custom");
            if (StringUtils.equals(AppConfig.buildType, "Prod")) {
                serverSpinner.setSelection(0);
            } else if (StringUtils.equals(AppConfig.buildType, "Dev")) {
                serverSpinner.setSelection(1);
            } else if (StringUtils.equals(AppConfig.buildType, "QA1")) {
                serverSpinner.setSelection(2);
            } else if (StringUtils.equals(AppConfig.buildType, "QA2")) {
                serverSpinner.setSelection(3);
            } else if (StringUtils.equals(AppConfig.buildType, "QA3")) {
                serverSpinner.setSelection(4);
            } else if (StringUtils.equals(AppConfig.buildType, "QAEU")) {
                serverSpinner.setSelection(5);
            } else if (StringUtils.equals(AppConfig.buildType, "QA6")) {
                serverSpinner.setSelection(6);
            } else if (StringUtils.equals(AppConfig.buildType, "Custom")) {
                serverSpinner.setSelection(7);
            }
        }
    }

    private void saveAndRestart() {
        // Posting to the main looper keeps the view reads and navigation on the UI thread,
        // whichever thread calls this method, including the registration callbacks.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // add spinner selection settings to preferences
            saveServerSettings();
            navigateAfterLogout();
        });
    }


    private void saveServerSettings() {
        String server = serverSpinner.getSelectedItem().toString();
        PreferencesStore tempPreferences = new PreferencesStore(getActivity().getApplicationContext());
        // Clears every server key first so no value from an earlier choice remains. The new values
        // are then staged and written in the single commit below.
        tempPreferences.clearServerSettings();
        tempPreferences.setWebKey(server);
        tempPreferences.setUseLocal(false);
        String pcm = pcmUrlInput.getText().toString();
        String web = webUrlInput.getText().toString();
        // Ensures each custom URL ends with a slash, so "abc" becomes "abc/" and an empty field
        // becomes "/". Values that already end in "/" are kept as they are.
        if (!pcm.endsWith("/")) {
            pcm = pcm + "/";
        }
        if (!web.endsWith("/")) {
            web = web + "/";
        }
        tempPreferences.setOtherPcmUrl(pcm);
        tempPreferences.setOtherWebUrl(web);
        // These AppConfig fields get the raw input text without the added slash. onCreateView uses
        // them to prefill the inputs the next time the screen opens.
        AppConfig.altClientId = pcmUrlInput.getText().toString();
        AppConfig.altApiKey = webUrlInput.getText().toString();
        tempPreferences.commitChanges();
        // buildType is set after the commit. populateServerSpinner uses it to preselect an entry
        // the next time the list is built.
        AppConfig.buildType = server;
        Logger.logDebug("SM-Detail", "Switching to server " + server);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent. The returned view is attached by the fragment framework.
        View locatedView = inflater.inflate(R.layout.select_server, null, false);

        countrySpinner = locatedView.findViewById(R.id.country);

        serverSpinner = locatedView.findViewById(R.id.server);

        webUrlInput = locatedView.findViewById(R.id.edit_web_url);
        // The web input is prefilled from altApiKey and the PCM input from altClientId, mirroring
        // how saveServerSettings stores them.
        webUrlInput.setText(AppConfig.altApiKey);

        pcmUrlInput = locatedView.findViewById(R.id.edit_pcm_url);
        pcmUrlInput.setText(AppConfig.altClientId);

        webUrlText = locatedView.findViewById(R.id.web_url);
        pcmUrlText = locatedView.findViewById(R.id.pcm_url);

        submitButton = locatedView.findViewById(R.id.submit_button);
        submitButton.setText(getString(R.string.select_server_button));

        // The country spinner is filled first. The server list that follows is built from the
        // stored country code, not from the spinner.
        populateCountrySpinner();
        populateServerSpinner();
        setupTitleBar(locatedView);

        // Listeners are attached only after both spinners have been filled and preselected.
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);
        serverSpinner.setOnItemSelectedListener(serverSelectedListener);
        submitButton.setOnClickListener(submitClickListener);
        ServerUrls.initDebugPrefs(getActivity());
        return locatedView;
    }

    @Override
    public void setStackType(int stackType) {
        // Stores the value in the field inherited from AbstractBaseFragment.
        myStackType = stackType;
    }

    private void setupTitleBar(View view) {
        ((NavigationHost) getActivity()).setupAppTitle(false);
        TextView titleBar = view.findViewById(R.id.title_bar);
        titleBar.setText(getString(R.string.select_server));
    }
}
