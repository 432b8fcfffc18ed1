/*
 * Tests the help screens opened by the feed's DATACONNHELP and MODEMHELP messages, on a Home
 * activity launched after sign-in. Which screen the data-connection message opens depends on the
 * Bluetooth state. After pairing it opens the Bluetooth help, whose connect button restarts the
 * sync by local broadcasts. After the Bluetooth prompt is declined it opens the SD card help.
 * openFromFeed first closes the sync dialog if present, then opens the feed and taps by message
 * type rather than by position. The Radio shadow and the pairing helpers come from
 * BluetoothSetupFragmentTest.
 */
package com.philips.dreammapper.fragment.dataconnection;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.AppTestCase;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.FeedsFragment;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.models.MessageType;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.HomePannelActivity;
import com.philips.sleepmapper.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Account;
import standin.Device;
import standin.TherapyDevice;
import unnamed.FeedItem;

import static com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data-connection help screens, opened from the feed.
 */
@Config(shadows = Radio.class)
public class BluetoothHelpFragmentTest extends AppTestCase {

    private HomePannelActivity home;

    @Before
    public void signInWithHelpMessages() {
        // Both tests rely on the primary device having Bluetooth and on the two help messages
        // being on the account; the message bodies are empty because only the type matters.
        Account account = server.addAccount("pat@home.test", "secret");
        account.primary = new Device("SystemOne", "DreamStation", "DSX500", "J12345678");
        account.primary.hasBluetooth = true;
        account.messages.add(new Account.Message("m1", "DATACONNHELP", "Send your data", ""));
        account.messages.add(new Account.Message("m2", "MODEMHELP", "Modem", ""));
        prepare(account, new TherapyDevice());
        signIn("pat@home.test", "secret");
        home = (HomePannelActivity) launch(SplashScreenActivity.class);
    }

    @Test
    public void connectRestartsTheSyncAndSetupOpensTheTherapyDevice() {
        pair(home);
        // Pairing brings up the BluetoothProgress dialog; waiting for it means openFromFeed finds
        // it and closes it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BluetoothProgress") != null);
        openFromFeed(MessageType.DATA_CONNECTION_HELP);
        waitFor(() -> find(home, BluetoothHelpFragment.class) != null);
        // The receiver is registered only once the help screen is open, so it collects, in order,
        // just the broadcasts the connect button causes.
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("STOP");
        filter.addAction("START");
        filter.addAction("TRY_RASP_CONNECT");
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);

        find(home, BluetoothHelpFragment.class).getView().findViewById(R.id.bt_help_connect_button1).performClick();
        // The progress dialog is already showing right after the click, before the three
        // broadcasts have arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> sent.size() == 3);
        assertEquals(List.of("STOP", "START", "TRY_RASP_CONNECT"), sent);
        // The spinner is kept before the failure broadcast because the error dialog then becomes
        // the latest dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        // A read failure closes the spinner and shows the communication error message.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ACTION_BT_FAILED_TO_READ"));
        awaitMessage(home.getString(R.string.ALERT_BT_COMM_ERROR_MESSAGE));
        assertFalse(spinner.isShowing());
        find(home, BluetoothHelpFragment.class).getView().findViewById(R.id.bt_help_setup_button).performClick();
        waitFor(() -> find(home, TherapyDeviceFragment.class) != null);
    }

    @Test
    public void sdCardAndModemHelpOpenFromTheFeed() {
        // Declining the Bluetooth prompt with the negative button makes the same DATACONNHELP
        // message open the SD card help instead.
        awaitMessage(home.getString(R.string.ALERT_USE_BLUETOOTH_MESSAGE), R.id.negativeButton);
        openFromFeed(MessageType.DATA_CONNECTION_HELP);
        waitFor(() -> find(home, SDCardHelpFragment.class) != null);
        // The help body is the string resource formatted with the data connection URL.
        assertEquals(home.getString(R.string.SCREEN_SD_CARD_HELP_BODY, ServerUrls.getDataConnectionUrl()),
                ((TextView) find(home, SDCardHelpFragment.class).getView().findViewById(R.id.text_sd_card_help)).getText().toString());
        home.onBackPressed();
        openFromFeed(MessageType.MODEM_HELP);
        waitFor(() -> find(home, ModemHelpFragment.class) != null);
    }

    /** The sleep screen's sync dialog, once shown, covers the menu on a phone and is closed first. */
    private void openFromFeed(MessageType type) {
        Fragment sync = home.getSupportFragmentManager().findFragmentByTag("BluetoothProgress");
        if (sync != null) {
            ((DialogFragment) sync).dismissAllowingStateLoss();
            // dismissAllowingStateLoss removes the fragment through a transaction that runs later,
            // so the wait holds until the tag is gone.
            waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BluetoothProgress") == null);
        }
        ((ListView) home.findViewById(R.id.leftSlidingdrawer)).performItemClick(null, 1, 1);
        // Waits until the feed has an adapter, so its items can be read as FeedItems.
        waitFor(() -> find(home, FeedsFragment.class) != null && find(home, FeedsFragment.class).getListAdapter() != null);
        ListView feed = find(home, FeedsFragment.class).getListView();
        // Clicks every item whose message type matches. If none matches, nothing is tapped and the
        // caller's wait for the help screen does not succeed.
        for (int i = 0; i < feed.getCount(); i++) {
            if (((FeedItem) feed.getItemAtPosition(i)).getMessageType() == type) {
                feed.performItemClick(null, i, i);
            }
        }
    }
}
