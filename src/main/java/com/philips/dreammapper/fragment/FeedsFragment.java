/*
 * Lists the user's feed messages and sends a tapped message to the screen, web page, external link
 * or prescription push flow that its type calls for. A PrescriptionPresenter created in onCreate
 * loads messages and reports back through the PrescriptionView methods, which fill the list or
 * show the empty text, errors and progress. Cached messages from FeedRepository are shown at once
 * when the view is created, and a fetch is requested only when none are cached. A local broadcast
 * receiver, active between onStart and onStop, follows a prescription push. On completion it
 * removes the tapped message held in pendingMessage and asks for a refetch.
 */
package com.philips.dreammapper.fragment;

import com.philips.dreammapper.fragmentsupport.NavigableFragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.coaching.FeedsNavigationWebViewFragment;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.dataconnection.BluetoothHelpFragment;
import com.philips.dreammapper.fragment.dataconnection.ModemHelpFragment;
import com.philips.dreammapper.fragment.dataconnection.SDCardHelpFragment;
import com.philips.dreammapper.fragment.fng.FirstNightWebViewFragment;
import com.philips.dreammapper.fragment.settings.TherapyDeviceFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseListFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.MessageType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.CountryUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.util.List;

import unnamed.AnalyticsScreen;
import unnamed.AnalyticsTracker;
import unnamed.BatchResultListener;
import unnamed.FeedAdapter;
import unnamed.FeedItem;
import unnamed.FeedRepository;
import unnamed.FragmentNavigator;
import unnamed.UserRepository;

public class FeedsFragment extends AbstractBaseListFragment implements PrescriptionView {

    /**
     * Backs the current adapter, and onListItemClick indexes it by row position, so it must be the
     * same list given to FeedAdapter.
     */
    private List<FeedItem> messages;

    private TextView noFeedMessageView;
    /**
     * The hosting activity cast to BatchResultListener, whose feed badge is refreshed after each
     * showPrescriptions; a host that does not implement it fails the cast with ClassCastException.
     */
    private BatchResultListener host;

    private ListView listView;
    private LayoutInflater layoutInflater;
    private PrescriptionPresenter presenter;

    private Dialog errorDialog;
    /**
     * Set when a prescription, external or troubleshooting message is tapped, and read when
     * RX_PUSH_COMPLETED arrives.
     */
    private FeedItem pendingMessage;
    /**
     * Created on the first showProgressDialog and reused for later pushes.
     */
    private ProgressDialog progressDialog;

    /**
     * Gets the prescription push results; it is registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("SM-BTooth", "FeedsFragment - onReceive: " + intent.getAction());

            // Calling equalsIgnoreCase on the constant yields false for a null action instead of
            // throwing.
            if ("RX_PUSH_COMPLETED".equalsIgnoreCase(intent.getAction())) {
                // The completed push's message is dropped from the repository, and
                // setMessageRead(false, id) asks the presenter for loadPrescriptions(true, id)
                // before the list is fetched again.
                if (pendingMessage != null) {
                    FeedRepository.removeMessage(pendingMessage.getId());
                    setMessageRead(false, pendingMessage.getId());
                }
                hideProgressDialog();
                presenter.fetchPrescriptions();
            } else if ("ACTION_DEVICE_NOT_PAIRED".equalsIgnoreCase(intent.getAction())) {
                hideProgressDialog();
            } else if ("ACTION_RX_PUSH_STARTED".equalsIgnoreCase(intent.getAction())) {
                showProgressDialog();
            } else if ("ACTION_RX_PUSH_FAILED".equalsIgnoreCase(intent.getAction())) {
                hideProgressDialog();
                // The failure dialog is stored in the inherited dialogs list and shown only when
                // this fragment is on top of the navigation stack.
                errorDialog = MessageDialog.create(getActivity(), R.string.ALERT_ERROR_TITLE, R.string.ALERT_PRESCRIPTION_FAIL_MESSAGE,
                        R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, true);
                if (isTopFragment() && errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                    dialogs.add(errorDialog);
                    errorDialog.show();
                }
            }
        }
    };

    private boolean isTopFragment() {
        // True only when the activity's top fragment is an instance of this class.
        return FragmentNavigator.getTopFragment(getActivity()) instanceof FeedsFragment;
    }

    private void openDataConnectionHelp() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();
        // Bluetooth on the primary device wins; otherwise the secondary device's type is used. For
        // example, a modem primary with a Bluetooth secondary gives Bluetooth help.
        ConnectionType connectionType = user.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH ?
                user.mDeviceConfigState.getConnectionType() :
                user.mSecondaryDeviceConfigState.getConnectionType();


        FragmentMessage fragmentMessage = new FragmentMessage();

        if (connectionType == ConnectionType.BLUETOOTH) {
            AbstractBaseFragment bluetoothHelpFragment = new BluetoothHelpFragment();
            bluetoothHelpFragment.myMessage = fragmentMessage;
            bluetoothHelpFragment.myStackType = 3;
            navigateToFragment(bluetoothHelpFragment);
        } else if(CountryUtils.isDebugCountryEnabled(getContext())){
            openSdCardHelp();
        } else {
            navigateToFragment(new TherapyDeviceFragment());
        }
    }

    private void startRx() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser user = userRepository.getUser();

        //Set active device as primary device
        user.mActiveDevice = user.mDeviceConfigState;
        // The primary device is made active and saved before Bluetooth is stopped and the START
        // and NEW_RX broadcasts are sent, in that order.
        userRepository.saveUser(user);

        BluetoothConnector.stopBluetooth(getActivity());

        Intent scanningIntent = new Intent();
        scanningIntent.setAction("START");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(scanningIntent);

        Intent scanningNewRxIntent = new Intent();
        scanningNewRxIntent.setAction("NEW_RX");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(scanningNewRxIntent);
    }

    private void openFeelingsPage() {
        Bundle bundle = new Bundle();
        FeedsNavigationWebViewFragment webViewFragment  = new FeedsNavigationWebViewFragment();
        // The three feed web pages differ only in the SCREEN int argument: 1 for motivation, 2 for
        // heart risk and 3 for feelings.
        bundle.putInt("SCREEN", 3);
        webViewFragment.setArguments(bundle);
        navigateToFragment(webViewFragment);
    }

    /**
     * Goes through the activity's navigateFragmentTo(1, ...) with button id 1 and the next button
     * hidden, and needs the host to be a HomePannelActivity.
     */
    private void openFirstNightGuide() {
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(1);
        FirstNightWebViewFragment webViewFragment = new FirstNightWebViewFragment();
        webViewFragment.myMessage = fragmentMessage;
        webViewFragment.myStackType = 3;
        webViewFragment.hideNextButton = true;
        ((HomePannelActivity) getActivity()).navigateFragmentTo(1, webViewFragment);
    }

    private void openHeartRiskPage() {
        Bundle bundle = new Bundle();
        FeedsNavigationWebViewFragment webViewFragment  = new FeedsNavigationWebViewFragment();
        bundle.putInt("SCREEN", 2);
        webViewFragment.setArguments(bundle);
        navigateToFragment(webViewFragment);
    }

    private void openModemHelp() {
        AbstractBaseFragment modemHelpFragment = new ModemHelpFragment();
        modemHelpFragment.myMessage = new FragmentMessage();
        modemHelpFragment.myStackType = 3;
        navigateToFragment(modemHelpFragment);
    }

    private void openMotivationPage() {
        Bundle bundle = new Bundle();
        FeedsNavigationWebViewFragment webViewFragment  = new FeedsNavigationWebViewFragment();
        bundle.putInt("SCREEN", 1);
        webViewFragment.setArguments(bundle);
        navigateToFragment(webViewFragment);
    }

    private void openSdCardHelp() {
        FragmentMessage fragmentMessage = new FragmentMessage();
        AbstractBaseFragment sdCardHelpFragment = new SDCardHelpFragment();
        sdCardHelpFragment.myMessage = fragmentMessage;
        sdCardHelpFragment.myStackType = 3;
        navigateToFragment(sdCardHelpFragment);
    }

    private void openTroubleshootingPage() {
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(1);

        ModalWebViewFragment webViewFragment = new ModalWebViewFragment();
        // Given the troubleshooting URL before it is attached to the navigation stack.
        webViewFragment.openModal(ServerUrls.getTroubleshootingUrl());
        webViewFragment.myMessage = fragmentMessage;
        webViewFragment.myStackType = 3;
        ((HomePannelActivity) getActivity()).navigateFragmentTo(1, webViewFragment);
    }

    /**
     * Stack type requests have no effect on this fragment.
     */
    @Override
    public void setStackType(int iStackType) {
        //ignore
    }

    @Override
    public void showNoPrescriptions() {
        // INVISIBLE keeps the list's layout space while the empty-feed text is shown.
        listView.setVisibility(View.INVISIBLE);
        noFeedMessageView.setVisibility(View.VISIBLE);
        noFeedMessageView.setText(getResources().getString(R.string.SCREEN_FEED_NO_CONTENT));
    }

    @Override
    public void hideProgressDialog() {
        // No-op when detached, before any dialog exists or when it is already hidden, so the
        // receiver can call it at any time.
        if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // HelpWebViewFragment sets this flag before opening the serial-number screen, and coming
        // back here triggers a refetch.
        if(AppUtils.pendingRetry) {
            presenter.fetchPrescriptions();
        }
        setupMessagingBanner(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView uses it and cleared in onDestroy.
        presenter = new PrescriptionPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);

        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.feeds, viewGroup, false);

        noFeedMessageView = view.findViewById(R.id.no_feed_msg);
        listView = view.findViewById(android.R.id.list);

        host = (BatchResultListener) getActivity();

        // A null or empty cache hides both the list and the empty text until the presenter
        // answers, so the empty message does not flash before the fetch ends.
        List<FeedItem> prescriptions = FeedRepository.getMessages();
        if (prescriptions != null && prescriptions.size() > 0) {
            showPrescriptions(prescriptions);
        } else {
            listView.setVisibility(View.INVISIBLE);
            noFeedMessageView.setVisibility(View.INVISIBLE);
            presenter.fetchPrescriptions();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The presenter is cleared before the fragment is torn down by super.
        presenter.clear();
        super.onDestroy();
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Position maps directly into messages, the list the adapter was built from.
        FeedItem feedMessage = messages.get(position);
        if (feedMessage.getMessageType() == MessageType.PRESCRIPTION) {
            pendingMessage = feedMessage;
            UserRepository userRepository = new UserRepository();
            RespironicsUser user = userRepository.getUser();
            // Only the primary device's connection type is checked here. Bluetooth starts the
            // push, and any other type opens therapy device settings.
            if (user.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
                startRx();
            } else {
                navigateToFragment(new TherapyDeviceFragment());
            }
        } else if (feedMessage.getMessageType() == MessageType.EXTERNALMESSAGE ||
                feedMessage.getMessageType() == MessageType.TROUBLESHOOTING) {
            pendingMessage = feedMessage;
            openMessage(feedMessage);
        } else {
            openMessage(feedMessage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and removed in onStop, so a pause and resume keeps one registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RX_PUSH_STARTED");
        intentFilter.addAction("RX_PUSH_COMPLETED");
        intentFilter.addAction("ACTION_RX_PUSH_FAILED");
        intentFilter.addAction("ACTION_DEVICE_NOT_PAIRED");
        // The four actions match the receiver's branches, and unregistering in onStop pairs with
        // this call.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        setupMessagingBanner(getView());

        AnalyticsTracker.getInstance().trackEvent(AnalyticsScreen.DM_ANALYTICS_FEED_SCREEN, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Requests an options menu whatever value the caller passes.
        super.setHasOptionsMenu(true);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // Keeps the menu hidden whatever value the caller passes.
        super.setMenuVisibility(false);
    }

    @Override
    public void showAbsoluteServerDialog() {
        // The obsolete-app dialog is skipped when the fragment is detached or the activity is
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            HomePannelActivity homePanelActivity = (HomePannelActivity) getActivity();
            homePanelActivity.showAppObsoleteDialog();
        }
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog(false);
        }
        progressDialog.show();
    }

    private void openLink(FeedItem item) {
        try {
            // A blank screen value opens nothing. In every case, including
            // ActivityNotFoundException, the message is still marked through setMessageRead.
            if (!TextUtils.isEmpty(item.getMessageScreen())) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item.getMessageScreen())));
            }
        } catch (ActivityNotFoundException e) {
            Logger.logError("SM-Detail", e.getMessage(), e);
        }
        setMessageRead(false, item.getId());
    }

    /**
     * Passes the inverse of isRead to the presenter, so setMessageRead(false, id) becomes
     * loadPrescriptions(true, id).
     */
    public void setMessageRead(boolean isRead, String messageId) {
        presenter.loadPrescriptions(!isRead, messageId);
    }

    @Override
    public void showPrescriptions(List<FeedItem> prescriptions) {
        // A non-empty result replaces messages and installs a new adapter. An empty one shows the
        // no-content text, and the badge is updated in both cases.
        if (prescriptions.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noFeedMessageView.setVisibility(View.GONE);
            messages = prescriptions;
            BaseAdapter adapter = new FeedAdapter(messages, layoutInflater, this);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            showNoPrescriptions();
        }
        host.updateFeedBadge();
    }

    @Override
    public void showError(int error) {
        // The inherited unexpectedHttpError builds the dialog from the error code, and it is kept
        // in errorDialog.
        errorDialog = unexpectedHttpError(error, false, true);
        errorDialog.show();
    }

    private void openMessage(FeedItem feedMessage) {
        // Motivation, heart risk, feelings, data connection help and modem help open without
        // marking the message. Troubleshooting, therapy settings, first night guide and the three
        // link types mark it, the link types inside openLink.
        if (feedMessage.getMessageType() == MessageType.MOTIVATION) {
            openMotivationPage();
        } else if (feedMessage.getMessageType() == MessageType.HEART_RISK) {
            openHeartRiskPage();
        } else if (feedMessage.getMessageType() == MessageType.FEELINGS) {
            openFeelingsPage();
        } else if (feedMessage.getMessageType() == MessageType.DATA_CONNECTION_HELP) {
            openDataConnectionHelp();
        } else if (feedMessage.getMessageType() == MessageType.MODEM_HELP) {
            openModemHelp();
        } else if (feedMessage.getMessageType() == MessageType.TROUBLESHOOTING) {
            openTroubleshootingPage();
            setMessageRead(false, feedMessage.getId());
        } else if (feedMessage.getMessageType() == MessageType.THERAPYDEVICESETTINGS) {
            navigateToFragment(new TherapyDeviceFragment());
            setMessageRead(false, feedMessage.getId());
        } else if (feedMessage.getMessageType() == MessageType.EXTERNALMESSAGE ||
                feedMessage.getMessageType() == MessageType.OPT_IN ||
                feedMessage.getMessageType() == MessageType.GDPR_CONSENT) {
            openLink(feedMessage);
        } else if(feedMessage.getMessageType() == MessageType.FIRST_NIGHT_GUIDE) {
            openFirstNightGuide();
            setMessageRead(false, feedMessage.getId());
        } else {
            // Other types use the fragment their MessageType supplies; when it gives none, the
            // message is only marked.
            NavigableFragment fragment = feedMessage.getMessageType().getFragment();
            if (fragment != null) {
                openFragmentMessage(fragment, feedMessage);
            } else {
                setMessageRead(false, feedMessage.getId());
            }
        }
    }

    private void openFragmentMessage(NavigableFragment fragment, FeedItem feedMessage) {
        // Marking happens only when the target fragment claims the id. An EMAIL_UPDATED_BY_HCP
        // message passes false and any other type passes true, so the presenter gets
        // loadPrescriptions(true, id) or loadPrescriptions(false, id).
        if (fragment.handlesMessage(feedMessage.getId())) {
            if (feedMessage.getMessageType() == MessageType.EMAIL_UPDATED_BY_HCP) {
                setMessageRead(false, feedMessage.getId());
            } else {
                setMessageRead(true, feedMessage.getId());
            }
        }

        FragmentMessage fragmentMessage = new FragmentMessage();

        // Swap types use stack type 2 and carry the fragment's navigation button id. Other types
        // use stack type 3 and leave the button id unset.
        if (feedMessage.getMessageType().isSwap()) {
            fragment.setStackType(2);
            fragmentMessage.setButtonId(fragment.navButtonId());

        } else {
            fragment.setStackType(3);
        }
        // The NavigableFragment is cast to Fragment for navigation, so it must be a Fragment
        // subclass.
        fragment.setMessage(fragmentMessage);
        ((HomePannelActivity) getActivity()).navigateFragmentTo(1, (Fragment) fragment);
    }
}
