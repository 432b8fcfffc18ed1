/*
 * Help screen that shows a fixed modem help layout under its own title. The NavigableFragment
 * methods store the navigation message and stack type given by the host and read the button id
 * back from that message. Lifecycle overrides mostly delegate to the base class.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;

public class ModemHelpFragment extends SettingsMenuFragment implements NavigableFragment
{
    public boolean isValidEmail(final String email) {
        return true;
    }

    @Override
    public void setMessage(FragmentMessage myMessage) {
        this.myMessage = myMessage;
    }

    @Override
    public void setStackType(int stackType) {
        myStackType = stackType;
    }


    /**
     * setMessage must run before this, because it reads the stored message.
     */
    @Override
    public int navButtonId() {
        return myMessage.getButtonId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent and attachToRoot false; the fragment framework attaches the
        // returned view.
        View v = inflater.inflate(R.layout.modem_help_configured, null, false);
        setupTitle(v);
        return v;
    }


    /**
     * The host activity must implement NavigationHost, or this cast throws.
     */
    private void setupTitle(View view){
        NavigationHost navigationHost = (NavigationHost) getActivity();
        navigationHost.setupAppTitle(false);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_bar);
        titleTextView.setText(getString(R.string.SCREEN_MODEM_HELP_TITLE));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        showWifiSuccessDialog();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The host activity must be a BaseActivity, or this cast throws.
     */
    public boolean showWifiSuccessDialog() {
        return ((BaseActivity)getActivity()).isFromMessage();
    }
}
