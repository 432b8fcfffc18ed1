/*
 * Help screen for moving data by SD card. It inflates a fixed layout and sets a title, then fills
 * the body text with the data connection URL from ServerUrls once the view exists. The
 * NavigableFragment methods store the host's navigation message and stack type and read the button
 * id from that message. Other lifecycle overrides delegate to the base class.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragmentsupport.NavigableFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.fragmentsupport.NavigationHost;
import com.philips.dreammapper.fragmentsupport.SettingsMenuFragment;
import com.philips.dreammapper.utils.ServerUrls;

public class SDCardHelpFragment extends SettingsMenuFragment implements NavigableFragment {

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
        View v = inflater.inflate(R.layout.sdcard_help, null, false);
        setupTitle(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView numericCode = view.findViewById(R.id.text_sd_card_help);
        // The URL is the format argument of the body string resource, so the text is filled in
        // here rather than in the layout.
        numericCode.setText(getString(R.string.SCREEN_SD_CARD_HELP_BODY, ServerUrls.getDataConnectionUrl()));
    }

    private void setupTitle(View view){
        // The host activity must implement NavigationHost, or this cast throws.
        NavigationHost navigationHost = (NavigationHost) getActivity();
        navigationHost.setupAppTitle(false);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_bar);
        titleTextView.setText(getString(R.string.SCREEN_THERAPY_DEVICE_TITLE));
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
