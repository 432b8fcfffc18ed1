/*
 * Runs the home screen: a sliding side menu whose rows swap sleep, feed, learn, goals, coaching,
 * reminders, settings and help fragments into content_frame, under a header bar with a title and a
 * feed-count badge. onCreate inflates the header, builds the menu and shows the sleep screen, then
 * fetches the stored user in the background. onStart and onStop start and stop the
 * ConnectionScheduler foreground service, and onStop turns Bluetooth off when it was off at start.
 * onResume and onStop register and unregister the session receiver. Local broadcasts rebuild the
 * menu or end the session, and navigateToDataConnection picks Wi-Fi, modem or Bluetooth setup from
 * the user's device configuration, with prompts sharing the single alertDialog slot.
 */
package com.philips.sleepmapper.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.philips.dreammapper.R;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.communication.CommunicationManager;
import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;
import com.philips.dreammapper.connectionscheduler.ForegroundServiceChecker;
import com.philips.dreammapper.controls.FeedBadge;
import com.philips.dreammapper.fragment.CustomDialogFragment;
import com.philips.dreammapper.fragment.FeedsFragment;
import com.philips.dreammapper.fragment.HelpWebViewFragment;
import com.philips.dreammapper.fragment.LearnWebViewFragment;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.fragment.ReminderWebViewFragment;
import com.philips.dreammapper.fragment.SettingsFragment;
import com.philips.dreammapper.fragment.SleepFragment;
import com.philips.dreammapper.fragment.coaching.CoachingWebViewFragment;
import com.philips.dreammapper.fragment.dataconnection.BluetoothSetupFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.goals.GoalsWebViewFragment;
import com.philips.dreammapper.fragment.settings.ChangeDeviceSerialNumberFragment;
import com.philips.dreammapper.fragment.wifi.WiFiIntroductionFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.BaseActivity;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.DeviceConfigurationState;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.pushnotification.PlayServicesChecker;
import com.philips.dreammapper.pushnotification.PushTokenManager;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.EdgeSwipeGestureListener;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ShopLinks;
import com.philips.dreammapper.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BatchResultListener;
import unnamed.CacheCleaner;
import unnamed.ConnectionRequest;
import unnamed.FeedItem;
import unnamed.FeedRepository;
import unnamed.FragmentNavigator;
import unnamed.MenuAdapter;
import unnamed.Request;
import unnamed.RequestTask;
import unnamed.Response;
import unnamed.SessionStore;
import unnamed.UserRepository;
import unnamed.UserStateHandler;

public class HomePannelActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, EdgeSwipeGestureListener.SwipeListener, BatchResultListener {

    /**
     * Static, so every instance of this activity shares it. onResume sets it after registering
     * sessionReceiver, and onStop and onDestroy clear it after unregistering, so a second register
     * or a second unregister is skipped.
     */
    private static boolean receiversRegistered = false;
    // Whether Bluetooth was already on when the activity started
    private static boolean bluetoothWasEnabled;
    private RelativeLayout headerLayout;
    private SlidingPaneLayout slidingPane;
    private ListView menuList;
    private TextView titleView;
    private ImageButton menuButton, drawerButton;
    /**
     * Menu row of the screen now shown, 0 being the sleep screen in showMenuScreen. Menu rebuilds
     * pass it back in, so the highlight survives a new adapter.
     */
    private int selectedMenuItem = 0;
    /**
     * Layout resource now inflated into headerLayout. The start value of -1 never matches a real
     * resource, so the first setHeaderLayout call always inflates.
     */
    private int headerLayoutRes = -1;
    private MenuAdapter menuAdapter;
    /**
     * Message count from the last updateFeedBadge. It is handed to each new MenuAdapter and
     * decides whether the badge comes back when the pane closes.
     */
    private int feedCount = 0;
    private EdgeSwipeGestureListener slidingTouchHandler;
    private Handler uiHandler;
    private FeedBadge badge;
    /**
     * Set by setPendingMenu and cleared by clearPendingFlags; updatePendingFlag copies it into
     * dialogPending only while no alert dialog is up.
     */
    private boolean pendingMenu;
    private boolean dialogPending;
    /**
     * Reacts to session broadcasts while the activity sits between onResume and onStop. Actions
     * are compared case-insensitively.
     */
    @SuppressWarnings("Convert2Lambda") private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FORCE_LOGOUT waits for the user to tap OK before logout() runs;
            // AUTOMATIC_SESSION_EXPIRED skips the dialog and starts the server logout at once.
            if ("FORCE_LOGOUT".equalsIgnoreCase(intent.getAction())) {
                View.OnClickListener onClickListener = view -> logout();
                // Only one session-expired dialog shows at a time. Because alertDialog is shared
                // with the Wi-Fi and Bluetooth prompts, a prompt that is showing holds this one back.
                if (alertDialog == null || !alertDialog.isShowing()) {
                    alertDialog = MessageDialog.create(HomePannelActivity.this, R.string.ALERT_ERROR_TITLE, R.string.ALERT_SESSION_EXPIRED_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, onClickListener, false);
                    alertDialog.show();
                }
            } else if ("AUTOMATIC_SESSION_EXPIRED".equalsIgnoreCase(intent.getAction())) {
                // requestLogout only contacts the server. The local cleanup in logout() follows
                // when logoutHandler gets the task's reply.
                requestLogout();
            }
        }
    };
    /**
     * Rebuilds the menu on UPDATE_MENU and keeps the current selection. onCreate registers it on
     * the application context and onDestroy unregisters it, so it keeps listening while the
     * activity is stopped.
     */
    @SuppressWarnings("Convert2Lambda") private final BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("UPDATE_MENU".equalsIgnoreCase(intent.getAction())) {
                setupMenuAdapter(selectedMenuItem);
            }
        }
    };
    private Context context;
    /**
     * One slot shared by the session-expired, Wi-Fi and Bluetooth dialogs. Each new prompt
     * overwrites the reference, so dismissAlertDialog closes only the one stored last.
     */
    public MessageDialog alertDialog;
    private List<FeedItem> feedItems;
    /**
     * Receives the reply to the GET user request sent from onCreate. If the stored user has a
     * device serial number but no connection type yet, the device configuration is stored as the
     * active device. Failed or empty responses are ignored.
     */
    @SuppressWarnings("Convert2Lambda") private final Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Response response = (Response) msg.obj;
            if (response.success && response.data != null) {
                RespironicsUser respironicsUser = (RespironicsUser) response.data;
                if (UserUtils.hasDeviceSerialNumber(respironicsUser) && respironicsUser.mDeviceConfigState.getConnectionType() == null) {
                    saveActiveDevice();
                }
            }
        }
    };

    /**
     * Modem branch of navigateToDataConnection. It records MODEM as the connection type, then
     * sends UPDATE_FIRSTTIME with firstTimeUse false and no reply handler, so nothing here sees
     * the result.
     */
    private void requestModemSetup() {
        setConnectionType(ConnectionType.MODEM);
        ConnectionRequest request = new ConnectionRequest();
        request.action = ConnectionRequest.Action.UPDATE_FIRSTTIME;
        request.handler = new UserStateHandler();
        request.firstTimeUse = false;

        new RequestTask(false, context, null, null).execute(request);
    }

    /**
     * Runs on every onStart. startForegroundService is used because the scheduler is started as a
     * foreground service.
     */
    private void startConnectionScheduler() {
        Logger.logDebug("SM-BTooth", "Starting Connection Scheduler");
        Intent intent = new Intent(this, ConnectionScheduler.class);
        ContextCompat.startForegroundService(getApplicationContext(), intent);
    }

    /**
     * Stops the scheduler only when ForegroundServiceChecker reports it running in the foreground;
     * otherwise no stop intent is sent.
     */
    private void stopConnectionScheduler() {
        if (ForegroundServiceChecker.isForeground(ConnectionScheduler.class, this)) {
            Logger.logDebug("SM-Detail", "Stopping` Connection Scheduler");
            Intent intent = new Intent(this, ConnectionScheduler.class);
            getApplicationContext().stopService(intent);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process hear it. onDestroy and
     * logout always send it together with STOP.
     */
    private void sendStopEss() {
        Logger.logDebug("SM-Detail", "Stopping Bluetooth");
        Intent intent = new Intent();
        intent.setAction("STOP_ESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendStopBroadcast() {
        Logger.logDebug("SM-Detail", "Stopping Bluetooth");
        Intent intent = new Intent();
        intent.setAction("STOP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Menu position to screen: 0 sleep, 1 feed, 2 learn, 3 goals, 4 coaching, 5 reminders, 6
     * settings, 7 help. Any other position changes no screen but still closes the pane below.
     */
    private void showMenuScreen(int position) {
        switch (position) {
            case 0:
                showSleepScreen();
                break;
            case 1:
                showFeedScreen();
                break;
            case 2:
                showLearnScreen();
                break;
            case 3:
                showGoalsScreen();
                break;
            case 4:
                showCoachingScreen();
                break;
            case 5:
                showRemindersScreen();
                break;
            case 6:
                showSettingsScreen();
                break;
            case 7:
                showHelpScreen();
                break;
        }
        // The pane closes 100 ms later on the UI handler. The badge, hidden while the pane was
        // open, comes back only when feedCount is above zero.
        uiHandler.postDelayed(() -> {
            slidingPane.closePane();
            if (feedCount > 0) {
                badge.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void setTitleText(int resId) {
        titleView.setText(getResources().getString(resId));
    }

    /**
     * Points the active-device field at the same configuration object the user already holds, then
     * saves the user through a fresh repository.
     */
    private void saveActiveDevice() {
        UserRepository userRepository = new UserRepository();
        RespironicsUser respironicsUser = userRepository.getUser();
        respironicsUser.mActiveDevice = respironicsUser.mDeviceConfigState;
        userRepository.saveUser(respironicsUser);
    }

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * With an alert dialog showing, dialogPending keeps its old value; otherwise it takes
     * pendingMenu's value.
     */
    public void updatePendingFlag() {
        if (alertDialog == null || !alertDialog.isShowing()) {
            dialogPending = pendingMenu;
        }
    }

    @NonNull
    private String[] getMenuItems() {
        String[] menuItems = null;
        String provisionedCountry = AppUtils.cachedValue;
        if (provisionedCountry != null) {
            String storeUrl = ShopLinks.getShopUrlForCountry(provisionedCountry);
            if (storeUrl != null)
                menuItems = getResources().getStringArray(R.array.hamburger_menu_array_with_store);
        }

        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.hamburger_menu_array);
        }
        return menuItems;
    }

    private void showDefaultScreen() {
        showSleepScreen();
    }

    /**
     * Clears CommunicationManager and unregisters the push token before sending LOGOUT.
     * logoutHandler then runs logout() unless the activity is already finishing.
     */
    public void requestLogout() {
        CommunicationManager.getInstance().clear();
        PushTokenManager.unregisterDevice();
        Request logoutRequest = new ConnectionRequest();
        logoutRequest.action = ConnectionRequest.Action.LOGOUT;
        logoutRequest.handler = new UserStateHandler();
        new RequestTask(true, this, logoutHandler, null).execute(logoutRequest);
    }

    /**
     * Each menu screen follows one pattern: set the title, hide the sleep popup button (only the
     * sleep screen shows it), tag a FragmentMessage with the screen's menu position as button id,
     * use stack type 2, and replace the content frame.
     */
    private void showCoachingScreen() {
        setTitleText(R.string.SCREEN_COACHING_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(4);
        AbstractBaseFragment fragment = new CoachingWebViewFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    private void showFeedScreen() {
        setTitleText(R.string.SCREEN_FEED_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(1);
        FeedsFragment fragment = new FeedsFragment();
        fragment.setMessage(fragmentMessage);
        fragment.setStackType(2);
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    private void showGoalsScreen() {
        setTitleText(R.string.SCREEN_GOALS_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(3);
        AbstractBaseFragment fragment = new GoalsWebViewFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    private void showHelpScreen() {
        setTitleText(R.string.SCREEN_HELP_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(7);
        AbstractBaseFragment fragment = new HelpWebViewFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    private void showLearnScreen() {
        menuButton.setVisibility(View.INVISIBLE);
        setTitleText(R.string.SCREEN_LEARN_TITLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(2);
        AbstractBaseFragment fragment = new LearnWebViewFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    /**
     * Bluetooth branch of navigateToDataConnection. Both answers record SD as the connection type.
     * Yes also opens BluetoothSetupFragment on stack type 3, giving it the stored user's
     * configuration under the "Device" key.
     */
    private void showBluetoothPrompt() {
        //noinspection Anonymous2MethodRef
        alertDialog = MessageDialog.create(this, -1, R.string.ALERT_USE_BLUETOOTH_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON, new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                setConnectionType(ConnectionType.SD);
                UserRepository userRepository = new UserRepository();
                RespironicsUser respironicsUser = userRepository.getUser();
                FragmentMessage fragmentMessage = new FragmentMessage();
                BluetoothSetupFragment bluetoothSetupFragment = new BluetoothSetupFragment(1);
                bluetoothSetupFragment.myMessage = fragmentMessage;
                bluetoothSetupFragment.myStackType = 3;
                Bundle args = new Bundle();
                DeviceConfigurationState deviceConfigurationState = respironicsUser.mDeviceConfigState;
                // Flags the user's own configuration object as primary before it goes into the
                // fragment arguments.
                deviceConfigurationState.isPrimary = true;
                args.putParcelable("Device", deviceConfigurationState);
                bluetoothSetupFragment.setArguments(args);
                FragmentNavigator.showFragment(HomePannelActivity.this, R.id.content_frame, 1, bluetoothSetupFragment);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConnectionType(ConnectionType.SD);
            }
        }, false);
        alertDialog.show();
    }

    private void showRemindersScreen() {
        setTitleText(R.string.SCREEN_REMINDERS_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(5);
        AbstractBaseFragment fragment = new ReminderWebViewFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showWifiPrompt() {
        // Wi-Fi branch of navigateToDataConnection. Both answers record SD. Yes also sets
        // AppUtils.localized and pushes WiFiIntroductionFragment through navigateFragmentTo with
        // which 1.
        alertDialog = MessageDialog.create(this, -1, R.string.ALERT_USE_WIFI_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_YES_BUTTON, R.string.ALERT_NO_BUTTON, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setConnectionType(ConnectionType.SD);
                AppUtils.localized = true;
                FragmentMessage fragmentMessage = new FragmentMessage();
                WiFiIntroductionFragment wiFiIntroductionFragment = new WiFiIntroductionFragment();
                wiFiIntroductionFragment.myMessage = fragmentMessage;
                wiFiIntroductionFragment.myStackType = 3;
                HomePannelActivity.this.navigateFragmentTo(1, wiFiIntroductionFragment);
            }
        }, view -> setConnectionType(ConnectionType.SD), false);
        alertDialog.show();
    }

    /**
     * Shows home screen (sleep screen).
     */
    public void resetToSleepScreen() {
        // Unlike showSleepScreen, this also shows the header and moves the menu highlight back to
        // row 0. The SleepFragment it adds gets no FragmentMessage or stack type.
        FragmentNavigator.removeAllFragments(this);
        setTitleText(R.string.SCREEN_SLEEP_TITLE);
        setupAppTitle(true);
        selectedMenuItem = 0;
        menuAdapter.setSelectedPosition(selectedMenuItem);
        menuAdapter.notifyDataSetChanged();
        FragmentNavigator.replaceFragment(this, R.id.content_frame, new SleepFragment());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While the pane is open, a touch to the right of the header's left screen edge
            // goes to the pane instead of normal dispatch. Otherwise, with the header visible,
            // touches feed the edge-swipe detector.
            if (slidingPane != null && slidingPane.isOpen()) {
                // pos[0] is the header's left edge in screen coordinates. A touch right of it
                // closes the pane, shows the badge again, and goes to the pane rather than to the
                // child views.
                int[] pos = new int[2];
                headerLayout.getLocationOnScreen(pos);
                if (ev.getX() > pos[0]) {
                    slidingPane.closePane();
                    badge.setVisibility(View.VISIBLE);
                    return slidingPane.onTouchEvent(ev);
                }
            } else if (headerLayout.getVisibility() == View.VISIBLE) {
                slidingTouchHandler.dispatchTouch(ev);
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // Any exception during dispatch is logged, and the event is then reported as not
            // consumed.
            Logger.logError("SM-Detail", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Marks a menu action as pending and resets dialogPending. clearPendingFlags undoes both.
     */
    public void setPendingMenu() {
        dialogPending = false;
        pendingMenu = true;
    }

    @Override
    public Dialog getWaitingDialog(String... messages) {
        // Builds a loading dialog with no title bar but does not show it; the caller must show and
        // dismiss it. Only the first message is used, and with none the layout's own text stays.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        if (messages != null && messages.length > 0) {
            TextView text = (TextView) dialog.findViewById(R.id.loading_dialog_text);
            text.setText(messages[0]);
        }
        return dialog;
    }

    public ImageButton getMenuButton() {
        return menuButton;
    }

    /**
     * Header drawer button toggle. The badge is hidden while the pane is open and shown again when
     * it closes.
     */
    public void handleNavigationHamburgerMenu(View view) {
        try {
            if (slidingPane.isOpen()) {
                slidingPane.closePane();
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.INVISIBLE);
                slidingPane.openPane();
            }
        } catch (Exception e) {
            Logger.logError("SM-Detail", e.getMessage());
        }
    }

    public void showSleepScreen() {
        // Unlike the other screens, it removes every fragment first, so the sleep screen sits at
        // the base of the stack. It also re-tints the menu button from the stored user.
        RespironicsUser respironicsUser = new UserRepository().getUser();
        tintMenuButton(respironicsUser);
        FragmentNavigator.removeAllFragments(this);
        setTitleText(R.string.SCREEN_SLEEP_TITLE);
        menuButton.setVisibility(View.VISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(0);
        AbstractBaseFragment fragment = new SleepFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    public void showSettingsScreen() {
        setTitleText(R.string.SCREEN_SETTINGS_TITLE);
        menuButton.setVisibility(View.INVISIBLE);
        FragmentMessage fragmentMessage = new FragmentMessage();
        fragmentMessage.setButtonId(6);
        AbstractBaseFragment fragment = new SettingsFragment();
        fragment.myMessage = fragmentMessage;
        fragment.myStackType = 2;
        FragmentNavigator.replaceFragment(this, R.id.content_frame, fragment);
    }

    @Override
    public void keepScreenOn(boolean b) {
        super.keepScreenOn(b);
    }

    public void refreshMenu() {
        setupMenuAdapter(selectedMenuItem);
    }

    @Override
    public void navigateFragmentTo(int which, Fragment fragment) {
        // which goes to FragmentNavigator.showFragment unchanged; the Wi-Fi and Bluetooth prompts
        // pass 1.
        FragmentNavigator.showFragment(this, R.id.content_frame, which, fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open pane first. With a CustomDialogFragment on top, back does nothing.
        // On ChangeDeviceSerialNumberFragment, if showWifiSuccessDialog returns true, the
        // save-changes dialog shows instead of going back.
        if (slidingPane.isOpen()) {
            slidingPane.closePane();
        } else {
            Fragment fragment = FragmentNavigator.getTopFragment(this);
            if (!(fragment instanceof CustomDialogFragment)) {
                if (fragment instanceof ChangeDeviceSerialNumberFragment) {
                    ChangeDeviceSerialNumberFragment dsnFragment = (ChangeDeviceSerialNumberFragment) fragment;
                    if (dsnFragment.showWifiSuccessDialog()) {
                        dsnFragment.showSaveChangesDialog();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the menu button uses this listener, wired in onCreate. When any other fragment
        // fills the content frame, the click is ignored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment instanceof SleepFragment) {
            SleepFragment sleepFragment = (SleepFragment) fragment;
            sleepFragment.showPopupMenu(view);
        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-empty saved state means Android rebuilt the activity after a restart. Passing null
        // to super.onCreate keeps old fragments from being restored; the user is sent to
        // SplashScreenActivity and this instance finishes.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            super.onCreate(null);
            Intent intent = new Intent();
            intent.setClass(this, SplashScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sliding_menu);
            uiHandler = new Handler();
            context = this;
            try {
                IntentFilter iFilter = new IntentFilter("com.philips.dreammapper.RECOMMENDED_STACK_RECEIVER");
                iFilter.addCategory(Intent.CATEGORY_DEFAULT);
                menuList = findViewById(R.id.leftSlidingdrawer);
                slidingPane = findViewById(R.id.spSlidingPage);
                slidingPane.setSliderFadeColor(android.R.color.transparent);

                headerLayout = findViewById(R.id.headerLayout);
                // Inflates the home header into headerLayout. drawerButton is looked up inside it
                // further down, so this must run first.
                setHeaderLayout(R.layout.navigation_bar_home_screen, R.string.SCREEN_SLEEP_TITLE);

                menuButton = findViewById(R.id.menuImageButton);
                menuButton.setOnClickListener(this);
                RespironicsUser mUser = new UserRepository().getUser();
                tintMenuButton(mUser);
                drawerButton = headerLayout.findViewById(R.id.slidingDrawer);
                badge = new FeedBadge(this, drawerButton);
                slidingTouchHandler = new EdgeSwipeGestureListener(this, this, slidingPane);

                // Row 0 is selected to match the sleep screen that showDefaultScreen shows next.
                setupMenuAdapter(0);
                showDefaultScreen(); //by default show sleep screen
                // Loads the user in the background; userHandler receives the Response.
                ConnectionRequest modemRequest = new ConnectionRequest();
                modemRequest.handler = new UserStateHandler();
                modemRequest.action = ConnectionRequest.Action.GET;
                new RequestTask(false, this, userHandler, null).execute(modemRequest);
            } catch (Exception e) {
                // A failure in any step above is logged and the rest of setup is skipped, but the
                // menu receiver below is still registered.
                Logger.logError("SM-Detail", e.getMessage(), e);
            }
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("UPDATE_MENU");
            LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).registerReceiver(menuReceiver, iFilter);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("SM-Detail", String.format("%s onDestroy()  ", HomePannelActivity.class.getName()));
        // Teardown: stop Bluetooth work, close the shared dialog, stop the scheduler, then
        // unregister both receivers.
        sendStopBroadcast();
        sendStopEss();
        dismissAlertDialog();
        stopConnectionScheduler();
        AppUtils.debugEnabled = false;
        super.onDestroy();
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
            receiversRegistered = false;
        }
        menuAdapter = null;
        LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).unregisterReceiver(menuReceiver);
        // loggingOut is true only after logout(). Cookies are removed on every other destroy.
        if (!loggingOut)
            CookieManager.getInstance().removeAllCookie();
    }

    @SuppressWarnings("EmptyCatchBlock")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled rows only close the pane. The store row opens the country's shop page in a
        // browser and leaves selectedMenuItem alone. Tapping the highlighted row closes the pane
        // and shows the badge again if there are messages. Any exception is swallowed. Example: on
        // sleep (0), tapping row 3 sets selectedMenuItem and the highlight to 3, then
        // showGoalsScreen runs.
        try {
            if (menuAdapter.isDisabled(position)) {
                Logger.logDebug("HomeScreen", "Menu item Disabled ==>" + position);
                slidingPane.closePane();
                return;
            }

            if (menuAdapter.getTitle(position).equalsIgnoreCase(getString(R.string.SCREEN_STORE_TITLE))) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ShopLinks.getShopUrlForCountry(AppUtils.cachedValue)));
                startActivity(webIntent);
            } else {
                selectedMenuItem = position;
            }

            if (menuAdapter.getSelectedPosition() == position) {
                slidingPane.closePane();
                if (feedCount > 0) {
                    badge.setVisibility(View.VISIBLE);
                }
                return;
            }

            menuAdapter.setSelectedPosition(selectedMenuItem);
            menuAdapter.notifyDataSetChanged();
            showMenuScreen(selectedMenuItem);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Locale and debug device id are refreshed on every resume. Push setup and session
        // receiver registration run only while receiversRegistered is false.
        super.onResume();
        AppUtils.updateLocale(this);
        AppUtils.initDebugDeviceId(this);
        if (!receiversRegistered) {
            if (!("chinaprod".toLowerCase(Locale.ROOT).contains("china") || new PreferencesStore(this).getCountry().equalsIgnoreCase("CN")) && PlayServicesChecker.isGooglePlayServicesAvailable(this)) {
                new PushTokenManager();
            }

            IntentFilter sessionFilter = new IntentFilter();
            sessionFilter.addAction("ACTION_BT_FAILED_TO_READ");
            sessionFilter.addAction("FORCE_LOGOUT");
            sessionFilter.addAction("AUTOMATIC_SESSION_EXPIRED");

            LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, sessionFilter);
            receiversRegistered = true;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Records whether Bluetooth is on before this activity's own start work. For unknown
        // manufacturers it is skipped and the last stored value stays. onStop turns the adapter
        // off when this was false.
        if (!AppUtils.isUnknownManufacturer()) {
            bluetoothWasEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        BaseActivity.initLibraries(getApplicationContext());
        super.onStart();
        startConnectionScheduler();
    }

    @Override
    public void onStop() {
        // Runs each time the activity leaves the foreground. It turns off Bluetooth if it was off
        // at start, ignoring any failure, then clears caches and sync time, closes the dialog and
        // pane, stops the scheduler and unregisters the session receiver.
        super.onStop();
        Logger.logDebug("SM-Detail", String.format("%s onStop()  ", HomePannelActivity.class.getName()));
        AppUtils.debugEnabled = false;
        SleepFragment.resetApptentiveLoggingSleepScreen();
        Logger.logDebug("SM-Detail", "Application has gone to background");
        if (!bluetoothWasEnabled) {
            try {
                BluetoothAdapter.getDefaultAdapter().disable();
            } catch (Exception ignored) {
            }
        }
        clearCaches();
        dismissAlertDialog();
        if (slidingPane != null)
            slidingPane.closePane();
        stopConnectionScheduler();
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    public void setupAppTitle(boolean show) {
        headerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void clearPendingFlags(boolean immediate) {
        // pendingMenu is always cleared; immediate also clears dialogPending. Example: with
        // immediate false and dialogPending true, updatePendingFlag copies the now-false
        // pendingMenu into dialogPending when no dialog is showing.
        pendingMenu = false;
        if (immediate) {
            dialogPending = false;
        }
        if (dialogPending) {
            updatePendingFlag();
        }
    }

    public void clearCaches() {
        // Resetting lastSyncTime to 0 along with the cached data.
        CacheCleaner.clearCurrent();
        FeedRepository.clearMessages();
        AppUtils.lastSyncTime = 0L;
    }

    public void logout() {
        // Local side of logout. It deletes the stored user, sets loggingOut so onDestroy keeps
        // cookies, and resets sync time, Bluetooth settings and the force-logout flag. It then
        // stops Bluetooth and the scheduler, opens LoginActivity and finishes.
        UserRepository userRepository = new UserRepository();
        userRepository.deleteUser();
        loggingOut = true;
        AppUtils.lastSyncTime = 0L;
        PreferencesStore preferencesStore = new PreferencesStore(getApplicationContext());
        preferencesStore.clearBluetoothSettings();
        SessionStore.getInstance().setForceLogout(false);
        sendStopBroadcast();
        sendStopEss();
        stopConnectionScheduler();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    private void setupMenuAdapter(int selectedPosition) {
        // Builds a new adapter on every call (menu broadcast, refreshMenu, feed update), so
        // disabled rows and the feed count are worked out again. The caller supplies the row to
        // highlight.
        String[] menuItems = getMenuItems();

        List<Integer> disabledMenuIndices = getDisabledMenuIndices(menuItems);

        menuAdapter = new MenuAdapter(context, menuItems, disabledMenuIndices, feedCount);
        menuAdapter.setSelectedPosition(selectedPosition);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);
        menuList.invalidateViews();
    }

    private List<Integer> getDisabledMenuIndices(String[] menuItems) {
        // Rows are matched by title, not index, so the same check works for both menu arrays.
        // Learn, goals, coaching and reminders are disabled only when a stored user exists without
        // a device serial number; with no stored user, nothing is disabled.
        List<Integer> disabledIndices = new ArrayList<>();
        UserRepository userRepository = new UserRepository();
        RespironicsUser preUser = userRepository.getUser();
        if ((preUser != null) && (!UserUtils.hasDeviceSerialNumber(preUser))) {
            for (int i = 0; i < menuItems.length; i++) {
                if (getString(R.string.SCREEN_LEARN_TITLE).equals(menuItems[i])
                        || getString(R.string.SCREEN_GOALS_TITLE).equals(menuItems[i])
                        || getString(R.string.SCREEN_COACHING_TITLE).equals(menuItems[i])
                        || getString(R.string.SCREEN_REMINDERS_TITLE).equals(menuItems[i])) {
                    disabledIndices.add(i);
                }
            }
        }
        return disabledIndices;
    }

    private void tintMenuButton(RespironicsUser mUser) {
        // White when the user has a device serial number, otherwise the disabled text color.
        int color = ContextCompat.getColor(menuButton.getContext(), (UserUtils.hasDeviceSerialNumber(mUser)) ? R.color.white : R.color.text_color_disabled);
        menuButton.setColorFilter(color);
    }

    public void navigateToDataConnection(RespironicsUser respironicsUser) {
        // Sends UPDATE_FIRSTTIME first, then chooses a path: a device built with Wi-Fi gets the
        // Wi-Fi prompt, one with a modem gets modem setup, any other gets the Bluetooth prompt. A
        // missing configuration throws and is only logged, after the request has gone out.
        ConnectionRequest request = new ConnectionRequest();
        request.action = ConnectionRequest.Action.UPDATE_FIRSTTIME;
        request.handler = new UserStateHandler();
        request.firstTimeUse = false;

        new RequestTask(true, context, null, null).execute(request);

        try {
            DeviceConfigurationState deviceConfigurationState = respironicsUser.mDeviceConfigState;
            boolean hasOEMDeviceConfigurationUpdated = deviceConfigurationState.mCurrentDevice.builtWithWifi;
            if (hasOEMDeviceConfigurationUpdated) {

                showWifiPrompt();
            } else if (deviceConfigurationState.mCurrentDevice.pcmHasModem) {
                requestModemSetup();
            } else {
                showBluetoothPrompt();
            }
        } catch (Exception e) {
            Logger.logError("SM-Detail", "Exception in navigateToAppropriateDataConnection method", e);
        }
    }

    public void popBackStackTo(int depth) {
        FragmentNavigator.popBackStack(this, depth);
    }

    public void showAppObsoleteDialog() {
        Dialog dialog = MessageDialog.create(this, R.string.ALERT_ERROR_TITLE, R.string.ALERT_APP_OBSOLETE_MESSAGE, R.string.ALERT_OK_BUTTON);
        // Any dismissal of this dialog ends the process through System.exit(0).
        dialog.setOnDismissListener(dialog1 -> System.exit(0));
        dialog.show();
    }

    private void setHeaderLayout(int newLayoutRes, int titleRes) {
        // A repeat of the same layout only changes the title. A positive new layout replaces the
        // header's children with a ViewStub, and titleRes must also be positive for the stub to
        // inflate. A layout of 0 or below changes nothing.
        if (headerLayout == null) {
            return;
        }
        try {
            // Example: onCreate passes navigation_bar_home_screen while headerLayoutRes is still
            // -1, so the values differ and the header is inflated.
            if (headerLayoutRes == newLayoutRes) {
                titleView = headerLayout.findViewById(R.id.layoutTitle);
                titleView.setText(getResources().getString(titleRes));
                return;
            }
            if (newLayoutRes > 0) {
                headerLayoutRes = newLayoutRes;
                headerLayout.removeAllViews();
                ViewStub stub = new ViewStub(this);
                headerLayout.addView(stub);
                stub.setLayoutResource(newLayoutRes);
                for (int i = 0; i < headerLayout.getChildCount(); i++) {
                    View view = headerLayout.getChildAt(i);
                    if (view instanceof ImageButton) {
                        AppUtils.expandTouchArea((ImageButton) view, 30);
                    }
                }
                if (titleRes > 0) {
                    View inflatedView = stub.inflate();
                    titleView = inflatedView.findViewById(R.id.layoutTitle);
                    titleView.setText(getResources().getString(titleRes));
                }
            }
        } catch (Exception e) {
            Logger.logError("SM-Detail", e.getMessage(), e);
        }
    }

    public final void handleUserUpdate(RespironicsUser respironicsUser) {
        // Order: re-tint the menu button, run the data-connection flow, and only then store the
        // active device when a serial number exists.
        tintMenuButton(respironicsUser);
        navigateToDataConnection(respironicsUser);
        if (UserUtils.hasDeviceSerialNumber(respironicsUser)) {
            saveActiveDevice();
        }
    }

    private void setConnectionType(ConnectionType connType) {
        // Bluetooth is stopped through BluetoothConnector first. A SET_CONNECTION request for the
        // primary device is then sent without a reply handler.
        BluetoothConnector.stopBluetooth(this);
        ConnectionRequest connectionRequest = new ConnectionRequest();
        connectionRequest.connectionType = connType;
        connectionRequest.handler = new UserStateHandler();
        connectionRequest.primary = true;
        connectionRequest.action = ConnectionRequest.Action.SET_CONNECTION;

        new RequestTask(false, this, null, null).execute(connectionRequest);
    }

    @Override
    protected void onBackStackEvent(boolean entry) {
        // The header is shown when entry is true and removed from layout otherwise.
        if (headerLayout != null) {
            headerLayout.setVisibility(entry ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onEdgeSwipe(int swipeArea) {
        // Ignored while a CustomDialogFragment is on top. Only swipe area 4 opens the pane and
        // hides the badge.
        if (!(FragmentNavigator.getTopFragment(this) instanceof CustomDialogFragment)) {
            if (swipeArea == 4) {
                badge.setVisibility(View.INVISIBLE);
                slidingPane.openPane();
            }
        }
    }

    /**
     * Runs after the LOGOUT request reports back. If the activity is already finishing, the local
     * logout is skipped.
     */
    @SuppressWarnings("Convert2Lambda") private final Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                logout();
            }
        }
    };
    /**
     * Set only by logout(); onDestroy reads it to decide whether to keep cookies.
     */
    private boolean loggingOut = false;

    @Override
    public void updateFeedBadge() {
        // Example: three stored messages set feedCount to 3 and show a badge reading "3"; null or
        // empty sets feedCount to 0 and hides the badge. The menu is rebuilt in both cases so the
        // adapter gets the new count.
        feedItems = FeedRepository.getMessages();
        if (feedItems != null && feedItems.size() > 0) {
            badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            badge.setBadgePosition(2);
            badge.setBadgeMargin(getResources().getInteger(R.integer.badge_horizontal_margin), getResources().getInteger(R.integer.badge_vertical_margin));
            feedCount = feedItems.size();
            badge.setText(String.valueOf(feedCount));
            badge.show();
            badge.setVisibility(View.VISIBLE);
        } else {
            feedCount = 0;
            badge.hide();
            badge.setVisibility(View.INVISIBLE);
        }
        setupMenuAdapter(selectedMenuItem);
    }
}
