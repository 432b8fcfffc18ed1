/*
 * An introduction screen whose Next button routes the user by the active device's connection type.
 * The user is loaded in onCreateView, before the button's listener can run. A Bluetooth connection
 * leads to the Wi-Fi status screen. Any other type leads to a Bluetooth setup screen built with a
 * fresh message, a stack type and a navigation flag.
 */
package com.philips.dreammapper.fragment.wifi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.Logger;

import unnamed.UserRepository;

@SuppressLint("ValidFragment")
public class WiFiIntroductionFragment extends SettingsMenuFragment {
    private RespironicsUser user;

    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Despite its name, the call only tests the connection type and shows nothing.
            boolean bToBTScreen = showWifiSuccessDialog();

            // The debug logs record which branch was taken, tagged with the class name.
            if (bToBTScreen) {
                Logger.logDebug("SM-Detail", String.format("%s.%s", getClass().getName(), "BT already setup for Primary device, go to WiFi status screen"));
                openWifiStatus();
            } else {
                Logger.logDebug("SM-Detail", String.format("%s.%s", getClass().getName(), "BT not Setup for Primary device, go to BT setup screen"));
                openBluetoothSetup();
            }
        }
    };

    private boolean showWifiSuccessDialog() {
        // True only for ConnectionType.BLUETOOTH; every other type, including any non-Bluetooth
        // one, leads to Bluetooth setup.
        return user.mActiveDevice.getConnectionType() == ConnectionType.BLUETOOTH;
    }

    private void openBluetoothSetup() {

        FragmentMessage fragmentMessage = new FragmentMessage();

        // The setup fragment gets an empty FragmentMessage and a fixed stack type before
        // navigation, and both are set directly on its fields.
        BluetoothSetupFragment bluetoothSetup = new BluetoothSetupFragment(1);
        bluetoothSetup.myMessage = fragmentMessage;
        bluetoothSetup.myStackType = 3;

        Bundle args = new Bundle();
        // The setup screen receives this flag as true in its arguments.
        args.putBoolean("BLUETOOTHSETUP_NAVIGATION", true);
        bluetoothSetup.setArguments(args);

        navigateTo(bluetoothSetup);
    }


    private void openWifiStatus() {
        navigateTo(new WiFiStatusFragment());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wifi_introduction, null, false);
        Button nextButton = (Button) view.findViewById(R.id.next_button);
        // The user is loaded before the listener is attached, so the Next handler can read
        // mActiveDevice.
        user = new UserRepository().getUser();
        nextButton.setOnClickListener(nextButtonListener);

        setupTitleBar(view);
        return view;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }

    private void setupTitleBar(View view) {
        ((NavigationHost) getActivity()).setupAppTitle(false);
        TextView titleBar = (TextView) view.findViewById(R.id.title_bar);
        titleBar.setText(getString(R.string.SCREEN_WIFI_INTRO_TITLE));
    }
}
