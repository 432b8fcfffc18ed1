/*
 * Runs the sleep summary screen. It shows one day's usage, AHI and mask-fit values, a weekly graph
 * for the selected metric and a details list. The user moves between days with chevrons, graph
 * taps and swipes. On start it either reuses the cached summary or refreshes: Bluetooth events
 * from the sync service arrive in btListener, which updates the progress dialog and, as each
 * device finishes, calls syncSecondaryTherapyDataAndGetDataFromServer to sync the second device or
 * ask SleepPresenter for server data. The presenter calls back into showGraphData and showData.
 * The static index and CURRENT_GRAPH, sleepDataArray and accountRegistrationDate are shared by
 * every navigation path, and the expanded or collapsed graph state is read back through
 * mDetailsScrollView.getScrollingEnabled().
 */
package com.philips.dreammapper.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.dreammapper.R;
import com.philips.dreammapper.application.DreamMapperApp;
import com.philips.dreammapper.controls.AHIMultiDayControl;
import com.philips.dreammapper.controls.BluetoothProgressDialog;
import com.philips.dreammapper.controls.CustomScrollView;
import com.philips.dreammapper.controls.DreamMapperAnimation;
import com.philips.dreammapper.controls.IndexSelectable;
import com.philips.dreammapper.controls.MaskFitMultiDayControl;
import com.philips.dreammapper.controls.SwipeTouchListener;
import com.philips.dreammapper.controls.TapSwipeTouchListener;
import com.philips.dreammapper.controls.TherapyMultiDayControl;
import com.philips.dreammapper.controls.TriangleView;
import com.philips.dreammapper.fragment.coaching.ModalWebViewFragment;
import com.philips.dreammapper.fragment.debug.PreferencesStore;
import com.philips.dreammapper.fragment.dataconnection.BluetoothHelpFragment;
import com.philips.dreammapper.fragmentsupport.AbstractBaseFragment;
import com.philips.dreammapper.fragmentsupport.FragmentMessage;
import com.philips.dreammapper.models.ConnectionType;
import com.philips.dreammapper.models.DetailsSummaryModel;
import com.philips.dreammapper.models.MessageType;
import com.philips.dreammapper.models.RespironicsUser;
import com.philips.dreammapper.utils.AppUtils;
import com.philips.dreammapper.utils.BluetoothConnector;
import com.philips.dreammapper.utils.DateTimeUtils;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.ServerUrls;
import com.philips.dreammapper.utils.ShopLinks;
import com.philips.dreammapper.utils.UserUtils;
import com.philips.sleepmapper.activity.HomePannelActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParams;
import unnamed.AnalyticsTracker;
import unnamed.BadgeListener;
import unnamed.BatchResultListener;
import unnamed.BluetoothProgressUpdater;
import unnamed.BluetoothSyncController;
import unnamed.CacheCleaner;
import unnamed.CancelPressedCallback;
import unnamed.EulaUpdateListener;
import unnamed.EntryList;
import unnamed.FeedItem;
import unnamed.FragmentNavigator;
import unnamed.SleepDataSet;
import unnamed.SummaryDetailsAdapter;
import unnamed.SummaryItem;
import unnamed.SummaryMetric;
import unnamed.UserRepository;

@SuppressLint("ClickableViewAccessibility")
public class SleepFragment extends AbstractBaseFragment implements SleepScreenView,
        EulaUpdateListener, CancelPressedCallback, BadgeListener {
      private static final String AHI = "AHI";
      /**
       * Static and mutable, so the selected metric is shared by every instance. onPause resets it
       * to USAGE, and so does showGraphData after a manual refresh; every metric-dependent method
       * branches on it with equalsIgnoreCase.
       */
      private static String CURRENT_GRAPH = "USAGE";
      private static final String HYPHEN = "-";
      private static final String LAST_UPDATED_CONSTANT = "10101000000";
      /**
       * Bar index that showNextDaySummary focuses before asking for newer data, so the focus moves
       * to the end of the week being left.
       */
      private static final int MAX_INDEX_OF_DAYS_IN_A_WEEK = 6;
      private static final int NUMBER_OF_DAYS = 7;
      public static final int RECOMMENDED_LIST_LOADER_ID = 2;
      private static final int STARTING_INDEX_OF_DAYS_IN_A_WEEK = 0;
      /**
       * showSyncProgress takes its state argument as the literals 0, 1 and 2 that these name: 0
       * shows indeterminate progress, 1 shows a percentage and 2 records and shows a final status
       * message.
       */
      private static final int SYNC_CLOSED = 2;
      private static final int SYNC_PROGRESS = 1;
      private static final int SYNC_STARTED = 0;
      private static final String TAG = "SleepFragment";
      /**
       * One hour in milliseconds. checkIfAppCanRefresh compares the time elapsed since
       * AppUtils.lastSyncTime against the same figure.
       */
      private static final int TIME_INTERVAL_FOR_DATA_UPDATE_FROM_SERVER = 3600000;
      private static final String USAGE = "USAGE";
      /**
       * Static, so it survives across instances. It is set after an invalid-serial broadcast and
       * cleared on ACTION_BT_CONNECTED, and while it is set checkForSilentPrescriptionAndUpdate
       * does not start a prescription push.
       */
      private static boolean btWrongSerialNumber = false;
      /**
       * Static position of the selected day. It is used both as a position in sleepDataArray and
       * as the selected bar of the three graphs, and onCreate and refreshSleepData reset it to 0,
       * the most recent entry.
       */
      private static int index;
      public static boolean isNewBluetoothDataFound;
      /**
       * Gates the analytics breadcrumb sent on NEW_UDF_DATA. setLogToAppTentive sets it and
       * resetApptentiveLoggingSleepScreen clears it.
       */
      private static boolean mHasLoggedSleepScreenToApptentive;
      /**
       * Entry count taken from the last data set that showData received. It bounds
       * showPreviousDaySummary and is the offset in the index modulo-7 step.
       */
      private static int totalCount;
      /**
       * Milliseconds copied from AppUtils.lastUpdateTime before data is shown. Entries older than
       * this are refused with a no-older-data dialog, and an entry exactly at this time greys out
       * the left chevron.
       */
      private long accountRegistrationDate;
      private LinearLayout ahi;
      private IndexSelectable ahiGraph;
      private AHIMultiDayControl ahiMultiDay;
      private BluetoothProgressDialog bluetoothProgressDialog;
      private TriangleView buttonTriangleAHI;
      private TriangleView buttonTriangleMaskfit;
      private TriangleView buttonTriangleUsage;
      private EntryList dataSummary;
      private TextView dayOfMonth;
      private LinearLayout dayOfTheWeek;
      private TextView detailsSectionHeader;
      private Dialog deviceMatchDialog;
      private TextView headerDateRange;
      /**
       * True only while a prescription push started by startRx is running. It changes how
       * DEVICE_NOT_PAIRED and BT_FAILED are handled, and it keeps the spinner open when
       * closeProgressDialog(false) is called.
       */
      private boolean isRXPush;
      /**
       * Set by a right swipe and consumed by showData, which snaps the selection to the
       * registration day once when that day falls inside the newly loaded range.
       */
      private boolean isSwipeGraphData;
      private EntryList lastSleepData;
      private TextView lastUpdatedDate;
      private TextView leftChevron;
      private ImageView mAhiCircleImageButton;
      private BluetoothSyncController mBluetoothSyncController;
      private ListView mDetailedSectionList;
      private CustomScrollView mDetailsScrollView;
      private LinearLayout mDetailsSection;
      private Dialog mDialog;
      private TriangleView mDownTriangleViewAhi;
      private TriangleView mDownTriangleViewMaskFit;
      private TriangleView mDownTriangleViewUsage;
      private FrameLayout mGraphLayout;
      private RelativeLayout mGraphSection;
      private ImageView mMaskfitCircleImageButton;
      private List<EntryList> mNightDataListValues;
      /**
       * The primary and secondary slots each hold the last status string id reported for that
       * device, or 0. getAppropriateSyncStatusMessage merges the two and resets both to 0.
       */
      private int mPrimarySyncStatusMessage;
      private RespironicsUser mRespironicsUser;
      private int mSecondarySyncStatusMessage;
      private BatchResultListener mSendBatchResult;
      /**
       * One-shot suppression set by onCancelPressedCallback. The next prescription found by
       * checkForSilentPrescriptionAndUpdate is skipped and the flag is cleared.
       */
      private boolean mStopPrescriptionDelivery;
      private TextView mTvAhiCaption;
      private TextView mTvAhiUnit;
      private TextView mTvAhiValue;
      private TextView mTvMaskFitCaption;
      private TextView mTvMaskFitUnit;
      private TextView mTvMaskFitValue;
      private TextView mTvUsageCaption;
      private TextView mTvUsageUnit;
      private TextView mTvUsageValue;
      private ImageView mUsageCircleImageButton;
      private UserRepository mUserBuilder;
      /**
       * Marks a refresh started from the popup menu so that showGraphData switches CURRENT_GRAPH
       * back to USAGE once data arrives.
       */
      private boolean manualRefresh;
      private LinearLayout maskfit;
      private IndexSelectable maskfitGraph;
      private MaskFitMultiDayControl maskfitMultiDay;
      private PopupWindow menuPopupWindow;
      private ProgressDialog progressDialog;
      /**
       * Bar hit rectangles from TherapyMultiDayControl. Position i must line up with
       * sleepDataArray position i for getDaysDataForTheGraph to map a tap to a day.
       */
      private ArrayList<Rect> rectArray;
      private TextView rightChevron;
      /**
       * Set only by a downward swipe on the list. listScrollListener expands the graph when it
       * sees this together with the list resting at its top.
       */
      private boolean scrollListView;
      /**
       * Entries as delivered by the presenter. Position 0 is treated as the most recent day and
       * higher positions as older days: showData takes lastSleepData from position 0, and
       * isLastDatePresent tests position 0 against today.
       */
      private List<EntryList> sleepDataArray;
      private SleepPresenter sleepFragmentPresenter;
      private int syncProgress;
      private LinearLayout therapyDataSection;
      private IndexSelectable therapyGraph;
      private TherapyMultiDayControl therapyMultiDay;
      private TextView tvDayOfTherapy;
      private BluetoothProgressUpdater updateBluetoothCallBack;
      private LinearLayout usage;
      private final String MASKFIT = "MASKFIT";
      /**
       * Registered with LocalBroadcastManager in onStart only for users with a device serial
       * number, and unregistered in onStop. It turns sync-service actions into progress-dialog
       * updates and into the next step of the primary, secondary, then server sequence.
       */
      private final BroadcastReceiver btListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                  Logger.logDebug("SleepFragment", "SleepFragment - onReceive: " + intent.getAction());
                  switch (intent.getAction()) {
                        // Outside a prescription push this starts bonding with the device. During
                        // a push it ends the push state and closes the spinner only when the
                        // details header is visible, that is, when the sleep layouts are showing.
                        case "ACTION_DEVICE_NOT_PAIRED":
                              if (!SleepFragment.this.isRXPush) {
                                    SleepFragment.this.pairWithCPAPDevice();
                                    return;
                              }
                              SleepFragment.this.isRXPush = false;
                              if (SleepFragment.this.detailsSectionHeader.getVisibility() == View.VISIBLE) {
                                    SleepFragment.this.closeProgressDialog(true);
                                    return;
                              }
                              return;
                        // Force-closes the spinner, which a plain closeProgressDialog(false) keeps
                        // open during a push, then reloads prescriptions so the feed reflects the
                        // delivered prescription.
                        case "RX_PUSH_COMPLETED":
                              SleepFragment.this.closeProgressDialog(true);
                              SleepFragment.this.refreshPCMMessages();
                              return;
                        // Fills the Bluetooth dialog to 100 percent and releases the
                        // keep-screen-on flag set in ACTION_PULL_STARTED.
                        case "ACTION_PULL_COMPLETED":
                              SleepFragment.this.showSyncProgress(100, 1, R.string.empty_text);
                              ((HomePannelActivity) SleepFragment.this.getActivity()).keepScreenOn(false);
                              return;
                        // Records the fruitful result for the active device and moves on to the
                        // secondary device or the server. The analytics tag is sent only after the
                        // screen has been logged once.
                        case "NEW_UDF_DATA":
                              SleepFragment.isNewBluetoothDataFound = true;
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.STATUS_BT_TRANSFER_FRUITFUL);
                              SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                              if (SleepFragment.mHasLoggedSleepScreenToApptentive) {
                                    AnalyticsParams breadCrumb = new AnalyticsParams();
                                    // Reads the model name from whichever device configuration,
                                    // primary or secondary, is the active one.
                                    String model = (SleepFragment.this.mRespironicsUser.mActiveDevice.isPrimary ? SleepFragment.this.mRespironicsUser.mDeviceConfigState : SleepFragment.this.mRespironicsUser.mSecondaryDeviceConfigState).mCurrentDevice.pcmModelName;
                                    breadCrumb.getParams().put("productModel", model);
                                    AnalyticsTracker.getInstance().sendActionTag(AnalyticsEvent.DM_ANALYTICS_BLUETOOTH_DATA_TRANSFER, breadCrumb);
                                    return;
                              }
                              return;
                        case "ACTION_PULL_PROGRESS":
                              // The PullProgress extra is unboxed from an Integer.
                              // showSyncProgress ignores state 1 when the value is 0 or less.
                              SleepFragment.this.showSyncProgress(((Integer) intent.getExtras().get("PullProgress")).intValue(), 1, R.string.empty_text);
                              return;
                        case "ACTION_RX_PUSH_FAILED":
                              ((HomePannelActivity) SleepFragment.this.getActivity()).clearPendingFlags(true);
                              return;
                        // Handled like a communication failure so the sync sequence continues, and
                        // the wrong-CPAP dialog is added. The static flag set last then blocks
                        // prescription pushes until the next ACTION_BT_CONNECTED.
                        case "ACTION_INVALID_SERIAL":
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.ALERT_BT_COMM_ERROR_MESSAGE);
                              SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                              SleepFragment.this.showInvalidSerialNumberDialog();
                              SleepFragment.btWrongSerialNumber = true;
                              return;
                        case "ACTION_BT_HELP_REQUESTED":
                              SleepFragment.this.showBluetoothHelp();
                              return;
                        case "ACTION_RX_PUSH_STARTED":
                              SleepFragment.this.showProgressDialog();
                              return;
                        case "ACTION_BT_CONNECTED":
                              SleepFragment.btWrongSerialNumber = false;
                              return;
                        case "ACTION_NO_NEW_DATA":
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.STATUS_BT_TRANSFER_NOT_FRUITFUL);
                              SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                              return;
                        // During a push only the spinner is closed. Otherwise the error is
                        // recorded for the active device and the sequence continues, so one failed
                        // device does not stop the server fetch.
                        case "ACTION_BT_FAILED":
                              if (!SleepFragment.this.isRXPush) {
                                    SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.ALERT_BT_COMM_ERROR_MESSAGE);
                                    SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                                    return;
                              } else {
                                    SleepFragment.this.closeProgressDialog(true);
                                    return;
                              }
                        case "ACTION_LOG_FAILED_TO_UPLOAD":
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE);
                              SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                              return;
                        // State 0 shows indeterminate progress. The screen stays on until
                        // ACTION_PULL_COMPLETED turns it off again.
                        case "ACTION_PULL_STARTED":
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 0, -1);
                              ((HomePannelActivity) SleepFragment.this.getActivity()).keepScreenOn(true);
                              return;
                        default:
                              return;
                  }
            }
      };
      /**
       * Registered on the activity rather than locally, by pairWithCPAPDevice just before bonding
       * starts. It unregisters itself once bonding reaches a final state.
       */
      private final BroadcastReceiver btPairChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                  String action = intent.getAction();
                  Logger.logDebug("SM-BTooth", action);
                  if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                        // Both extras default to Integer.MIN_VALUE, so an intent that lacks them
                        // matches neither branch and the receiver stays registered.
                        int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                        int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", Integer.MIN_VALUE);
                        Logger.logDebug("SM-BTooth", String.valueOf(((BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE")).getBondState()));
                        // In BluetoothDevice terms 12 is BOND_BONDED and 11 is BOND_BONDING, so
                        // this matches only the step from bonding to bonded. Bluetooth is stopped
                        // before the sync of the active device restarts.
                        if (bondState == 12 && previousBondState == 11) {
                              Logger.logDebug("SM-BTooth", "Sleep - Going into the bonded state");
                              BluetoothConnector.stopBluetooth(SleepFragment.this.getActivity());
                              if (SleepFragment.this.mRespironicsUser.mActiveDevice.isPrimary) {
                                    SleepFragment.this.mBluetoothSyncController.syncPrimaryDevice();
                              } else {
                                    SleepFragment.this.mBluetoothSyncController.syncSecondaryDevice();
                              }
                              SleepFragment.this.getActivity().unregisterReceiver(SleepFragment.this.btPairChangeReceiver);
                        } else if (bondState == 10) {
                              SleepFragment.this.showSyncProgress(SleepFragment.this.syncProgress, 2, R.string.ALERT_BT_COMM_ERROR_MESSAGE);
                              SleepFragment.this.getActivity().unregisterReceiver(SleepFragment.this.btPairChangeReceiver);
                              SleepFragment.this.syncSecondaryTherapyDataAndGetDataFromServer();
                        }
                  }
            }
      };
      /**
       * Attached to the details section. Scrolling being enabled means the graph is collapsed, so
       * a downward swipe expands it only in that state, and an upward swipe collapses it.
       */
      private final SwipeTouchListener swipeDetailsSectionListener = new SwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeDown() {
                  if (SleepFragment.this.mDetailsScrollView.getScrollingEnabled()) {
                        SleepFragment.this.expandGraphView(true);
                  }
            }

            @Override
            public void onSwipeUp() {
                  SleepFragment.this.collapseGraphView();
            }
      };
      /**
       * Records only whether the latest gesture on the details list was downward.
       * listScrollListener reads the result.
       */
      private final SwipeTouchListener listViewSwipeListener = new SwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeDown() {
                  SleepFragment.this.scrollListView = true;
            }

            @Override
            public void onSwipeLeft() {
                  SleepFragment.this.scrollListView = false;
            }

            @Override
            public void onSwipeRight() {
                  SleepFragment.this.scrollListView = false;
            }

            @Override
            public void onSwipeUp() {
                  SleepFragment.this.scrollListView = false;
            }
      };
      /**
       * Expands the graph when the details list comes to rest at its first row after a downward
       * swipe, so pulling down at the top of the list reopens the graph.
       */
      private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
            private int firstVisibleItem;
            private int lastFirstItem;
            private int scrollState;
            private int visibleItemCount;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                  this.firstVisibleItem = firstVisibleItem;
                  this.visibleItemCount = visibleItemCount;
                  this.lastFirstItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                  // The swipe detector is attached to the list lazily, on the first scroll-state
                  // change, and the same listener is set again on each later change.
                  view.setOnTouchListener(SleepFragment.this.listViewSwipeListener);
                  this.scrollState = scrollState;
                  expandIfAtTop();
            }

            private void expandIfAtTop() {
                  // A scroll state of 0 is AbsListView.SCROLL_STATE_IDLE. All five conditions must
                  // hold, so a fling that is still moving does not expand the graph.
                  if (this.visibleItemCount > 0 && this.scrollState == 0 && this.firstVisibleItem == 0 && this.lastFirstItem == 0 && SleepFragment.this.scrollListView) {
                        SleepFragment.this.expandGraphView(true);
                  }
            }
      };
      /**
       * Shared by the three circle buttons and the up-triangles. It toggles between expanded and
       * collapsed, using enabled scrolling as the mark of a collapsed graph.
       */
      private final View.OnClickListener triangleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if (SleepFragment.this.mDetailsScrollView.getScrollingEnabled()) {
                        SleepFragment.this.expandGraphView(true);
                  } else {
                        SleepFragment.this.collapseGraphView();
                  }
            }
      };
      /**
       * Tile views switch the graph metric and the highlight colours, and chevrons step one day.
       * Afterwards the focused tile's button shows plus when collapsed and minus when expanded.
       */
      private final View.OnClickListener dataClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  boolean managePlus = false;
                  if (view == SleepFragment.this.ahi) {
                        SleepFragment.CURRENT_GRAPH = "AHI";
                        SleepFragment.this.buttonTriangleAHI.setVisibility(View.VISIBLE);
                        SleepFragment.this.mAhiCircleImageButton.setVisibility(View.VISIBLE);
                        SleepFragment.this.mUsageCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mMaskfitCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.buttonTriangleUsage.setVisibility(View.INVISIBLE);
                        SleepFragment.this.buttonTriangleMaskfit.setVisibility(View.INVISIBLE);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvAhiCaption);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvAhiValue);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvAhiUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitUnit);
                        SleepFragment.this.showGraphView();
                  } else if (view == SleepFragment.this.usage) {
                        SleepFragment.CURRENT_GRAPH = SleepFragment.USAGE;
                        SleepFragment.this.mAhiCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mUsageCircleImageButton.setVisibility(View.VISIBLE);
                        SleepFragment.this.mMaskfitCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.buttonTriangleAHI.setVisibility(View.INVISIBLE);
                        SleepFragment.this.buttonTriangleUsage.setVisibility(View.VISIBLE);
                        SleepFragment.this.buttonTriangleMaskfit.setVisibility(View.INVISIBLE);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvUsageCaption);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvUsageValue);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvUsageUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvMaskFitUnit);
                        SleepFragment.this.showGraphView();
                  } else if (view == SleepFragment.this.maskfit) {
                        SleepFragment.CURRENT_GRAPH = "MASKFIT";
                        SleepFragment.this.buttonTriangleMaskfit.setVisibility(View.VISIBLE);
                        SleepFragment.this.buttonTriangleUsage.setVisibility(View.INVISIBLE);
                        SleepFragment.this.buttonTriangleAHI.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mAhiCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mUsageCircleImageButton.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mMaskfitCircleImageButton.setVisibility(View.VISIBLE);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvMaskFitCaption);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvMaskFitValue);
                        SleepFragment.this.setTextViewColorFocus(SleepFragment.this.mTvMaskFitUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageCaption);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageValue);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvUsageUnit);
                        SleepFragment.this.setTextViewColorUnFocus(SleepFragment.this.mTvAhiUnit);
                        SleepFragment.this.showGraphView();
                  } else if (view == SleepFragment.this.leftChevron) {
                        SleepFragment.this.showPreviousDaySummary();
                  } else if (view == SleepFragment.this.rightChevron) {
                        SleepFragment.this.showNextDaySummary();
                  }
                  // managePlus stays false, so both calls reach managePlusMinusIconForTheView with
                  // animated false and set the drawable directly, without the replace animation.
                  if (SleepFragment.this.mDetailsScrollView.getScrollingEnabled()) {
                        SleepFragment sleepFragment = SleepFragment.this;
                        int drawableId = R.drawable.plus;
                        Boolean animate = Boolean.valueOf(true);
                        sleepFragment.managePlusMinusIconForTheView(drawableId, animate, Boolean.valueOf(managePlus));
                        return;
                  }
                  SleepFragment.this.managePlusMinusIconForTheView(R.drawable.minus, Boolean.valueOf(managePlus), Boolean.valueOf(managePlus));
            }
      };
      /**
       * Attached by showReConsentMessageDialog to the privacy-notice title inside the reconsent
       * message.
       */
      ClickableSpan linkPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                  SleepFragment.this.launchPrivacyNotice();
            }
      };
      ClickableSpan linkEula = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                  SleepFragment.this.launchLicenseAgreement();
            }
      };
      /**
       * Declining reconsent sends AUTOMATIC_SESSION_EXPIRED as a local broadcast instead of acting
       * here.
       */
      final View.OnClickListener noReConsentLister = view -> {
            Logger.logDebug("SleepFragment", "perform noReConsentLister");
            Intent localEvent = new Intent();
            localEvent.setAction("AUTOMATIC_SESSION_EXPIRED");
            LocalBroadcastManager.getInstance(DreamMapperApp.getAppContext()).sendBroadcast(localEvent);
      };
      /**
       * Reacts only to the positive button. After the consent dialogs are shown, the
       * connection-type check waits 500 ms on the main-thread handler.
       */
      final View.OnClickListener reConsentLister = view -> {
            if (view.getId() == R.id.positiveButton) {
                  Logger.logDebug(TAG, "perform yesReConsentLister");
                  sleepFragmentPresenter.showConsentDialogs();
                  new Handler().postDelayed(this::updateConnectionType, 500);
            }
      };
      /**
       * Posted with a three-second delay by waitForBluetoothProgressDismiss. It checks the
       * activity and dialog first because the fragment may be gone by then, dismisses with state
       * loss allowed so a dismissal after state saving does not throw, and restores the banner
       * hidden in displayBluetoothSyncDialog.
       */
      private Runnable runnableHideBTProgressDialog = new Runnable() {
            @Override
            public void run() {
                  if (SleepFragment.this.getActivity() != null && SleepFragment.this.bluetoothProgressDialog != null && SleepFragment.this.bluetoothProgressDialog.isVisible()) {
                        SleepFragment.this.bluetoothProgressDialog.dismissAllowingStateLoss();
                        SleepFragment.this.setupMessagingBanner(SleepFragment.this.getView());
                  }
            }
      };
      /**
       * Attached to the graph layout. A left swipe asks for newer data, a right swipe for older
       * data, a tap selects the bar under the tap's x position, and an upward swipe collapses the
       * graph.
       */
      private final TapSwipeTouchListener swipeTouchListener = new TapSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                  SleepFragment.this.fetchNextGraphData(SleepFragment.index);
                  // A newer day now exists relative to the selection, so the left chevron is set
                  // active again.
                  SleepFragment.this.leftChevron.setTextColor(ContextCompat.getColor(SleepFragment.this.getActivity(), R.color.white));
            }

            @Override
            public void onSwipeRight() {
                  SleepFragment.this.isSwipeGraphData = true;
                  SleepFragment.this.fetchPreviousGraphData(SleepFragment.index);
            }

            @Override
            public void onTap(int x) {
                  SleepFragment.this.getDaysDataForTheGraph(x);
            }

            @Override
            public void onSwipeUp() {
                  SleepFragment.this.collapseGraphView();
            }
      };

      /**
       * Decides whether the merged sync message is shown now. With two Bluetooth devices it
       * returns true only while the secondary device is active, so the message waits until the
       * second sync has ended. With one Bluetooth device it is true only when that device is the
       * active one.
       */
      private boolean canTheBluetoothStatusMessageBeDisplayed() {
            boolean isPrimaryDevice = true;
            if (this.mRespironicsUser.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH && this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
                  if (this.mRespironicsUser.mActiveDevice.isPrimary) {
                        isPrimaryDevice = false;
                  }
                  return isPrimaryDevice;
            } else if (this.mRespironicsUser.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
                  return this.mRespironicsUser.mActiveDevice.isPrimary;
            } else {
                  if (this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH && !this.mRespironicsUser.mActiveDevice.isPrimary) {
                        return true;
                  }
                  return false;
            }
      }

      /**
       * In the pt-PT locale the weekday name is cut to its first three characters when longer;
       * other locales show the full formatted name.
       */
      private void changeDayAndDate(org.joda.time.DateTime date) {
            if (Locale.getDefault().equals(new Locale("pt", "PT"))) {
                  String dayName = AppUtils.formatDate(AppUtils.dayOfWeekFormat, date);
                  this.tvDayOfTherapy.setText(dayName.length() > 3 ? dayName.substring(0, 3) : dayName);
            } else {
                  TextView textView = this.tvDayOfTherapy;
                  textView.setText(AppUtils.formatDate(AppUtils.dayOfWeekFormat, date));
            }
            TextView textView2 = this.dayOfMonth;
            String formatDate = DateTimeUtils.formatDate(date);
            textView2.setText(formatDate);
      }

      private boolean checkAccountRegistrationValidation(EntryList entryList) {
            return entryList.getDateTime().getMillis() >= this.accountRegistrationDate;
      }

      /**
       * Refresh is allowed once at least an hour has passed since AppUtils.lastSyncTime, and in
       * that case the sleep layouts are hidden as a side effect. Example: a sync 30 minutes ago
       * gives false and leaves the view untouched.
       */
      private Boolean checkIfAppCanRefresh() {
            if (new Date().getTime() - AppUtils.lastSyncTime < 3600000) {
                  return false;
            }
            hideSleepLayouts();
            return true;
      }

      /**
       * Triangle clicks and touch listeners are removed while the graph shrinks to a near-zero
       * weight, so no gesture starts a second animation. The end listener hides the section and
       * restores both listeners, and enabling scrolling marks the collapsed state that other
       * handlers test.
       */
      private void collapseGraphView() {
            unregisterTriangleClickListener();
            showDownwardFacingTriangle();
            this.mGraphLayout.setOnTouchListener(null);
            this.mDetailsSection.setOnTouchListener(null);
            DreamMapperAnimation dreamMapperAnimation = new DreamMapperAnimation(this.mGraphLayout);
            // ObjectAnimator drives the "weight" property through DreamMapperAnimation, which
            // wraps the graph layout and supplies the starting weight.
            ObjectAnimator animation = ObjectAnimator.ofFloat(dreamMapperAnimation, "weight", new float[]{dreamMapperAnimation.getWeight(), 0.003f});
            animation.setDuration(400);
            animation.start();
            animation.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        SleepFragment.this.mGraphSection.setVisibility(View.INVISIBLE);
                        SleepFragment.this.mDetailsSection.setOnTouchListener(SleepFragment.this.swipeDetailsSectionListener);
                        SleepFragment.this.registerTriangleClickListener();
                  }
            });
            // The details section takes a fixed 0.65 weight at once, while the graph weight
            // animates.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mDetailsSection.getLayoutParams();
            params.weight = 0.65f;
            this.mDetailsSection.setLayoutParams(params);
            // Plus without animation tells the user the graph can be reopened.
            managePlusMinusIconForTheView(R.drawable.plus, Boolean.valueOf(false), Boolean.valueOf(true));
            this.mDetailsScrollView.setEnableScrolling(true);
      }

      /**
       * The registration date must be set before showData, which compares entries against it.
       */
      private void displayPatientDataOnSleep(SleepDataSet sleepDataSet) {
            this.accountRegistrationDate = AppUtils.lastUpdateTime;
            if (sleepDataSet != null) {
                  showData(sleepDataSet);
            }
      }

      /**
       * Mirrors collapseGraphView: the graph grows to weight 0.34, and the graph swipe listener
       * and triangle clicks come back only when the animation ends. The argument only chooses
       * whether the icon change animates, and the icon is left alone while the spinner shows.
       */
      private void expandGraphView(boolean value) {
            hideAllDownWardFacingTriangles();
            unregisterTriangleClickListener();
            this.mGraphSection.setVisibility(View.VISIBLE);
            DreamMapperAnimation dreamMapperAnimation = new DreamMapperAnimation(this.mGraphLayout);
            ObjectAnimator animation = ObjectAnimator.ofFloat(dreamMapperAnimation, "weight", new float[]{dreamMapperAnimation.getWeight(), 0.34f});
            animation.setDuration(400);
            animation.start();
            animation.addListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        SleepFragment.this.mGraphLayout.setOnTouchListener(SleepFragment.this.swipeTouchListener);
                        SleepFragment.this.registerTriangleClickListener();
                  }
            });
            if (!this.progressDialog.isShowing()) {
                  managePlusMinusIconForTheView(R.drawable.minus, Boolean.valueOf(true), value);
            }
            // Disabling scrolling marks the expanded state read by the triangle and swipe
            // handlers.
            this.mDetailsScrollView.setEnableScrolling(false);
      }

      private void fetchNextGraphData(int selectedIndex) {
            // If the presenter reports newer data, it loads that data. Otherwise the selection
            // moves to selectedIndex and a no-newer-data dialog is shown.
            if (!CacheCleaner.isSingleSummary()) {
                  this.sleepFragmentPresenter.showLatestData();
                  return;
            }
            index = selectedIndex;
            focusSelectedGraphBar(index);
            this.mDialog = MessageDialog.create(
                  getActivity(),
                  -1,
                  R.string.ALERT_NO_NEWER_DATA_MESSAGE,
                  R.drawable.icon_launcher,
                  R.string.ALERT_OK_BUTTON,
                  false
            );
            showDialog(this.mDialog);
            // The right chevron greys out only when the selection ends at position 0, the newest
            // entry.
            if (index == 0) {
                  this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
            }
      }

      /**
       * When the cache reports a valid latest summary, the user is told no older data exists, and
       * the left chevron greys out if the selected entry is exactly the registration day.
       * Otherwise older data is requested from the presenter, with a spinner and hidden layouts
       * when the cache cannot supply it.
       */
      private void fetchPreviousGraphData(int selectedIndex) {
            Context activity;
            int colorId;
            index = selectedIndex;
            if (CacheCleaner.hasValidLatest()) {
                  this.mDialog = MessageDialog.create(getActivity(), -1, R.string.ALERT_NO_OLDER_DATA_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, false);
                  showDialog(this.mDialog);
                  if (((EntryList) this.sleepDataArray.get(index)).getDateTime().getMillis() == this.accountRegistrationDate) {
                        activity = getActivity();
                        colorId = R.color.inactive_button_color;
                  } else {
                        activity = getActivity();
                        colorId = R.color.white;
                  }
                  this.leftChevron.setTextColor(ContextCompat.getColor(activity, colorId));
                  return;
            }
            if (!CacheCleaner.hasNextSummaries()) {
                  hideSleepLayouts();
                  this.progressDialog.show();
            }
            this.sleepFragmentPresenter.loadPreviousData();
            // After moving back in time a newer period exists, so the right chevron becomes
            // active.
            this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
      }

      /**
       * The null check covers calls made before onCreateView has bound the views. CURRENT_GRAPH is
       * not changed here.
       */
      private void focusOnUsage() {
            if (this.buttonTriangleAHI != null) {
                  this.buttonTriangleAHI.setVisibility(View.INVISIBLE);
                  this.buttonTriangleUsage.setVisibility(View.VISIBLE);
                  this.buttonTriangleMaskfit.setVisibility(View.INVISIBLE);
                  setTextViewColorFocus(this.mTvUsageCaption);
                  setTextViewColorFocus(this.mTvUsageValue);
                  setTextViewColorFocus(this.mTvUsageUnit);
                  setTextViewColorUnFocus(this.mTvAhiUnit);
                  setTextViewColorUnFocus(this.mTvAhiCaption);
                  setTextViewColorUnFocus(this.mTvAhiValue);
                  setTextViewColorUnFocus(this.mTvMaskFitCaption);
                  setTextViewColorUnFocus(this.mTvMaskFitValue);
                  setTextViewColorUnFocus(this.mTvMaskFitUnit);
            }
      }

      /**
       * The three graphs share one selected index so that switching metrics keeps the same day
       * highlighted.
       */
      private void focusSelectedGraphBar(int index) {
            this.therapyGraph.setSelectedIndex(index);
            this.ahiGraph.setSelectedIndex(index);
            this.maskfitGraph.setSelectedIndex(index);
      }

      /**
       * The switch labels are string hash codes, each confirmed with equals, that map the metric
       * to a letter; the letter then picks a label resource with the row position appended.
       * Example: USAGE at position 2 gives the usage item label followed by "2". An unknown metric
       * returns the empty result.
       */
      private CharSequence getAccessibilityID(String metric, int position) {
            String result = "";
            switch (metric.hashCode()) {
                  case 64770:
                        if (metric.equals("AHI")) {
                              metric = "a";
                              break;
                        }
                        metric = "";
                        break;
                  case 81036673:
                        if (metric.equals(USAGE)) {
                              metric = "b";
                              break;
                        }
                        metric = "";
                        break;
                  case 1558157701:
                        if (metric.equals("MASKFIT")) {
                              metric = "c";
                              break;
                        }
                        metric = "";
                        break;
                  default:
                        metric = "";
                        break;
            }
            if (metric.equals("a")) {
                  return TextUtils.concat(
                        getResources().getString(R.string.DM_SLEEP_AHIITEM),
                        new StringBuilder("")
                              .append(position)
                              .toString()
                  );
            }
            if (metric.equals("b")) {
                  return TextUtils.concat(
                        getResources().getString(R.string.DM_SLEEP_USAGEITEM),
                        new StringBuilder("")
                              .append(position)
                              .toString()
                  );
            }
            if (metric.equals("c")) {
                  return TextUtils.concat(
                        getResources().getString(R.string.DM_SLEEP_MASKFITITEM),
                        new StringBuilder("")
                              .append(position)
                              .toString()
                  );
            }
            return result;
      }

      /**
       * Priority is fruitful, then HTTP error, then not fruitful, and otherwise a communication
       * error. Example: primary NOT_FRUITFUL and secondary FRUITFUL give FRUITFUL. Both slots are
       * zeroed, so the next sync starts clean.
       */
      private int getAppropriateSyncStatusMessage() {
            int syncStatusMessage;
            if (this.mPrimarySyncStatusMessage == R.string.STATUS_BT_TRANSFER_FRUITFUL || this.mSecondarySyncStatusMessage == R.string.STATUS_BT_TRANSFER_FRUITFUL) {
                  syncStatusMessage = R.string.STATUS_BT_TRANSFER_FRUITFUL;
            } else if (this.mPrimarySyncStatusMessage == R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE || this.mSecondarySyncStatusMessage == R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE) {
                  syncStatusMessage = R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE;
            } else if (this.mPrimarySyncStatusMessage == R.string.STATUS_BT_TRANSFER_NOT_FRUITFUL || this.mSecondarySyncStatusMessage == R.string.STATUS_BT_TRANSFER_NOT_FRUITFUL) {
                  syncStatusMessage = R.string.STATUS_BT_TRANSFER_NOT_FRUITFUL;
            } else {
                  syncStatusMessage = R.string.ALERT_BT_COMM_ERROR_MESSAGE;
            }
            this.mSecondarySyncStatusMessage = 0;
            this.mPrimarySyncStatusMessage = 0;
            return syncStatusMessage;
      }

      /**
       * The last step of every sync path. It ends push mode, shows the spinner unless the
       * connection-type popup is up, schedules the Bluetooth dialog to close after three seconds,
       * expands the graph, and has the presenter load expiry, prescriptions, device info and
       * settings data.
       */
      private void getDataFromServer() {
            Logger.logDebug("SM-BTooth", "SleepFragment - getDataFromServer ");
            this.isRXPush = false;
            if (!(this.progressDialog == null || this.progressDialog.isShowing() || isConnectionTypePopupDialogIsShowing())) {
                  this.progressDialog.show();
            }
            if (this.bluetoothProgressDialog != null) {
                  Logger.logDebug("SM-BTooth", "Closing bluetoothProgressDialog.");
                  waitForBluetoothProgressDismiss();
            }
            if (this.mDetailsScrollView.getScrollingEnabled()) {
                  expandGraphView(true);
                  this.mUsageCircleImageButton.setImageResource(R.drawable.minus);
            }
            this.sleepFragmentPresenter.loadPasswordExpiry();
            this.sleepFragmentPresenter.loadPrescriptions();
            this.sleepFragmentPresenter.loadDeviceInfo();
            getSettingScreenData();
      }

      /**
       * Only x is tested, with y fixed at 0, so a tap anywhere in a bar's column selects it. Null
       * rectangles are skipped and the first match wins. A day before registration shows the
       * no-older dialog and keeps the current selection.
       */
      private void getDaysDataForTheGraph(int x) {
            int position = 0;
            while (position < this.rectArray.size()) {
                  if (this.rectArray.get(position) == null || !((Rect) this.rectArray.get(position)).contains(x, 0)) {
                        position++;
                  } else {
                        this.dataSummary = (EntryList) this.sleepDataArray.get(position);
                        if (this.dataSummary.getDateTime().getMillis() < this.accountRegistrationDate) {
                              this.mDialog = MessageDialog.create(getActivity(), -1, R.string.ALERT_NO_OLDER_DATA_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, false);
                              showDialog(this.mDialog);
                        } else {
                              index = position;
                              changeDayAndDate(this.dataSummary.getDateTime());
                              populateSummaryValues(this.dataSummary);
                              focusSelectedGraphBar(index);
                              updateChevronStatus(index);
                        }
                        break;
                  }
            }
      }

      /**
       * A null timestamp shows "-" instead of a formatted date.
       */
      private String getMostRecentUsageDay(Long l) {
            return l != null ? DateTimeUtils.formatLastUpdated(l, getContext()) : "-";
      }

      /**
       * Loads the data behind the settings screen and schedules the presenter's refresh. onStart
       * also calls it for users without a device serial.
       */
      private void getSettingScreenData() {
            this.sleepFragmentPresenter.loadServerConfig();
            this.sleepFragmentPresenter.scheduleRefresh();
            this.sleepFragmentPresenter.loadPatientInfo();
            this.sleepFragmentPresenter.loadDeviceState();
      }

      private void hideAllDownWardFacingTriangles() {
            this.mDownTriangleViewAhi.setVisibility(View.INVISIBLE);
            this.mDownTriangleViewUsage.setVisibility(View.INVISIBLE);
            this.mDownTriangleViewMaskFit.setVisibility(View.INVISIBLE);
      }

      /**
       * True when either device uses Bluetooth and the stored automatic-Bluetooth preference is 1
       * or -1. Any other preference value, a missing activity or a missing user gives false, and
       * onStart then goes straight to the server.
       */
      private boolean isBluetoothEnableForSync() {
            if (getActivity() != null && this.mRespironicsUser != null) {
                  PreferencesStore preferencesStore = new PreferencesStore(getActivity());
                  if ((this.mRespironicsUser.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH || this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) && (preferencesStore.getAutomaticBluetooth() == 1 || preferencesStore.getAutomaticBluetooth() == -1)) {
                        return true;
                  }
                  return false;
            }
            return false;
      }

      /**
       * Treats an alert on the home activity as the connection-type popup, so the spinner is not
       * shown over it.
       */
      private boolean isConnectionTypePopupDialogIsShowing() {
            return ((HomePannelActivity) getActivity()).alertDialog != null && ((HomePannelActivity) getActivity()).alertDialog.isShowing();
      }

      private boolean isLastDatePresent() {
            return index == 0 && this.lastSleepData.getDateTime().getDayOfYear() == new org.joda.time.DateTime().getDayOfYear();
      }

      /**
       * getDataFromServer runs after the active device's sync, so an active primary device here
       * means the primary sync has just finished.
       */
      private boolean isPrimaryDeviceSyncDone() {
            return this.mRespironicsUser.mActiveDevice != null && this.mRespironicsUser.mActiveDevice.isPrimary;
      }

      /**
       * The URL depends on the country stored by setCountry.
       */
      private void launchLicenseAgreement() {
            String licenseAgreementUrl = ServerUrls.getLicenseAgreementUrl(AppUtils.cachedValue);
            FragmentMessage fragmentMessage = new FragmentMessage();
            ModalWebViewFragment modalWebViewFragment = new ModalWebViewFragment();
            modalWebViewFragment.openModal(licenseAgreementUrl);
            modalWebViewFragment.myMessage = fragmentMessage;
            modalWebViewFragment.myStackType = 3;
            if (getActivity() != null) {
                  FragmentNavigator.showFragment(getActivity(), R.id.dialog_container, 1, modalWebViewFragment);
            }
      }

      /**
       * Opens the URL for the device language in an external viewer. When no app handles the VIEW
       * intent, the failure is only logged.
       */
      private void launchPrivacyNotice() {
            try {
                  String url = ServerUrls.getProductGuidePdfUrl(Locale.getDefault().getLanguage());
                  Intent intent = new Intent("android.intent.action.VIEW");
                  intent.setData(Uri.parse(url));
                  startActivity(intent);
            } catch (ActivityNotFoundException e) {
                  Logger.logError(TAG, "Unable to open Privacy Notice", new Exception[0]);
            }
      }

      /**
       * The button is chosen by CURRENT_GRAPH: AHI, USAGE, and anything else falls to the mask-fit
       * button. The animated flag decides between the replace animation and setting the drawable
       * directly.
       */
      private void managePlusMinusIconForTheView(int drawableId, Boolean animationOption, Boolean animated) {
            DreamMapperAnimation dreamMapperAnimation = new DreamMapperAnimation(getActivity(), animationOption);
            if (CURRENT_GRAPH.equalsIgnoreCase("AHI")) {
                  if (animated.booleanValue()) {
                        dreamMapperAnimation.replaceImageWithAnimation(this.mAhiCircleImageButton, drawableId);
                        return;
                  } else {
                        this.mAhiCircleImageButton.setImageResource(drawableId);
                        return;
                  }
            } else if (CURRENT_GRAPH.equalsIgnoreCase(USAGE)) {
                  if (animated.booleanValue()) {
                        dreamMapperAnimation.replaceImageWithAnimation(this.mUsageCircleImageButton, drawableId);
                        return;
                  } else {
                        this.mUsageCircleImageButton.setImageResource(drawableId);
                        return;
                  }
            } else if (animated.booleanValue()) {
                  dreamMapperAnimation.replaceImageWithAnimation(this.mMaskfitCircleImageButton, drawableId);
                  return;
            } else {
                  this.mMaskfitCircleImageButton.setImageResource(drawableId);
                  return;
            }
      }

      /**
       * The receiver is registered before bonding starts, so the resulting bond-state broadcast is
       * not missed. The address comes from a freshly loaded user's active device, and any failure,
       * including reflection errors, is only logged.
       */
      private void pairWithCPAPDevice() {
            try {
                  BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(new UserRepository().getUser().mActiveDevice.btAddress);
                  registerForBtPairingBondChangeState();
                  Logger.logDebug("SM-BTooth", "Sleep - Pairing with device " + remoteDevice.getName());
                  // Bonding is started through reflection on BluetoothDevice.createBond
                  remoteDevice.getClass().getMethod("createBond", new Class[0]).invoke(remoteDevice, new Object[0]);
            } catch (Exception e) {
                  Logger.logError("SM-BTooth", e.getMessage(), new Exception[0]);
            }
      }

      /**
       * AHI reads the first metric, USAGE the second and any other value the third. One row is
       * built per summary item, each with an accessibility id from its position. The list height
       * is fitted after the adapter is set, since it depends on the rows.
       */
      private void populatePatientDetails(EntryList entryList, String metric) {
            SummaryMetric summaryMetric;
            if (entryList != null && getActivity() != null) {
                  if (metric.equalsIgnoreCase("AHI")) {
                        summaryMetric = entryList.getFirst();
                  } else if (metric.equalsIgnoreCase(USAGE)) {
                        summaryMetric = entryList.getSecond();
                  } else {
                        summaryMetric = entryList.getThird();
                  }
                  if (this.detailsSectionHeader != null) {
                        this.detailsSectionHeader.setText(summaryMetric.getDetailsTitle());
                  }
                  ArrayList arrayList = new ArrayList();
                  for (int i = 0; i < summaryMetric.getItems().size(); i++) {
                        DetailsSummaryModel detailsSummaryModel = new DetailsSummaryModel(
                              ((SummaryItem) summaryMetric.getItems().get(i)).getLabel(),
                              ((SummaryItem) summaryMetric.getItems().get(i)).getValueAndUnits()
                        );
                        detailsSummaryModel.setAccessibilityID(getAccessibilityID(metric, i));
                        arrayList.add(detailsSummaryModel);
                  }
                  SummaryDetailsAdapter summaryDetailsAdapter = new SummaryDetailsAdapter(getActivity(), arrayList);
                  if (this.mDetailedSectionList != null) {
                        this.mDetailedSectionList.setAdapter(summaryDetailsAdapter);
                        AppUtils.fitListViewHeight(this.mDetailedSectionList);
                  }
            }
      }

      /**
       * Usage values are always written. AHI and mask-fit are written only when both metrics
       * exist. A null unit hides its view with GONE so the value shifts into the freed space.
       */
      private void populateSummaryValues(EntryList entryList) {
            if (entryList != null) {
                  SummaryMetric maskFitMetric = entryList.getThird();
                  SummaryMetric ahiMetric = entryList.getFirst();
                  SummaryMetric usageMetric = entryList.getSecond();
                  this.mTvUsageValue.setText(usageMetric.getValue());
                  this.mTvUsageCaption.setText(usageMetric.getTitle());
                  if (usageMetric.getUnit() != null) {
                        this.mTvUsageUnit.setVisibility(View.VISIBLE);
                        this.mTvUsageUnit.setText(usageMetric.getUnit());
                  } else {
                        this.mTvUsageUnit.setVisibility(View.GONE);
                  }
                  if (ahiMetric != null && maskFitMetric != null) {
                        this.mTvMaskFitValue.setText(maskFitMetric.getValue());
                        this.mTvMaskFitCaption.setText(maskFitMetric.getTitle());
                        this.mTvAhiValue.setText(ahiMetric.getValue());
                        this.mTvAhiCaption.setText(ahiMetric.getTitle());
                        if (maskFitMetric.getUnit() != null) {
                              this.mTvMaskFitUnit.setVisibility(View.VISIBLE);
                              this.mTvMaskFitUnit.setText(maskFitMetric.getUnit());
                        } else {
                              this.mTvMaskFitUnit.setVisibility(View.GONE);
                        }
                        if (ahiMetric.getUnit() != null) {
                              this.mTvAhiUnit.setVisibility(View.VISIBLE);
                              this.mTvAhiUnit.setText(ahiMetric.getUnit());
                        } else {
                              this.mTvAhiUnit.setVisibility(View.GONE);
                        }
                  }
                  populatePatientDetails(entryList, CURRENT_GRAPH);
            }
      }

      /**
       * Both come from static getters on TherapyMultiDayControl, so they reflect the last values
       * drawn by the usage graph.
       */
      private void refreshGraphCanvasData() {
            this.rectArray = TherapyMultiDayControl.getHitRects();
            this.mNightDataListValues = TherapyMultiDayControl.getDataList();
      }

      private void refreshPCMMessages() {
            this.sleepFragmentPresenter.loadPrescriptions();
      }

      /**
       * Started from the popup menu. It resets to the newest day and the usage focus, clears the
       * home activity's caches, and sets manualRefresh. If either device uses Bluetooth, a new
       * Bluetooth dialog is made and the CPAP sync starts; otherwise data comes straight from the
       * server.
       */
      private void refreshSleepData() {
            index = 0;
            focusOnUsage();
            hideSleepLayouts();
            this.manualRefresh = true;
            ((HomePannelActivity) getActivity()).clearCaches();
            if (this.mRespironicsUser == null) {
                  this.mRespironicsUser = new UserRepository().getUser();
            }
            if ((this.mRespironicsUser != null && this.mRespironicsUser.mDeviceConfigState != null && this.mRespironicsUser.mSecondaryDeviceConfigState != null && this.mRespironicsUser.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) || (this.mRespironicsUser != null && this.mRespironicsUser.mSecondaryDeviceConfigState != null && this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH)) {
                  // A new dialog instance replaces the previous one, which may already have been
                  // dismissed, and it becomes the progress callback target.
                  this.bluetoothProgressDialog = BluetoothProgressDialog.newInstance(0);
                  this.bluetoothProgressDialog.setTargetFragment(this, 1);
                  this.updateBluetoothCallBack = this.bluetoothProgressDialog;
                  startSyncTaskWithCPAP();
            } else if (this.mRespironicsUser == null || this.mRespironicsUser.mSecondaryDeviceConfigState == null || this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() != ConnectionType.BLUETOOTH) {
                  getDataFromServer();
            } else {
                  this.bluetoothProgressDialog = BluetoothProgressDialog.newInstance(0);
                  this.bluetoothProgressDialog.setTargetFragment(this, 1);
                  this.updateBluetoothCallBack = this.bluetoothProgressDialog;
                  startSyncTaskWithCPAP();
            }
            this.therapyGraph.setSelectedIndex(index);
      }

      private void registerForBtPairingBondChangeState() {
            getActivity().registerReceiver(this.btPairChangeReceiver, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
      }

      private void registerTriangleClickListener() {
            this.mAhiCircleImageButton.setOnClickListener(this.triangleClickListener);
            this.mUsageCircleImageButton.setOnClickListener(this.triangleClickListener);
            this.mMaskfitCircleImageButton.setOnClickListener(this.triangleClickListener);
      }

      public static void resetApptentiveLoggingSleepScreen() {
            mHasLoggedSleepScreenToApptentive = false;
      }

      /**
       * Returns true only when the primary device is active and the secondary device uses
       * Bluetooth. In that case the dialog is reset and the secondary sync starts. False tells the
       * caller to fetch from the server.
       */
      private boolean secondarySyncAfterPrimarySync() {
            if (!isPrimaryDeviceSyncDone()) {
                  return false;
            }
            Logger.logDebug("SM-BTooth", "Primary device sync completed.");
            if (this.mRespironicsUser.mSecondaryDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
                  if (this.bluetoothProgressDialog != null) {
                        this.bluetoothProgressDialog.resetProgress();
                        this.bluetoothProgressDialog.setTargetFragment(this, 1);
                        this.updateBluetoothCallBack.updateProgress(getString(R.string.STATUS_BT_TRANSFER_IN_PROGRESS), -1);
                  }
                  Logger.logDebug("SM-BTooth", "Secondary device sync started");
                  this.mBluetoothSyncController.syncSecondaryDevice();
                  return true;
            }
            return false;
      }

      private void setTextViewColorFocus(TextView textView) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
      }

      private void setTextViewColorUnFocus(TextView textView) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.very_light_blue));
      }

      /**
       * False when the top fragment is this screen or a custom dialog; showReConsentMessageDialog
       * proceeds only in that case.
       */
      private boolean shouldDisplayConsentDialog(Fragment fragment) {
            return !(fragment instanceof SleepFragment) && !(fragment instanceof CustomDialogFragment);
      }

      /**
       * AppUtils.pendingRetry is consumed here, so the data-connection prompt is launched once per
       * request.
       */
      private void shouldDisplayDataConnectionPrompt() {
            if (AppUtils.pendingRetry) {
                  AppUtils.pendingRetry = false;
                  if (getActivity() != null) {
                        ((HomePannelActivity) getActivity()).handleUserUpdate(this.respironicsUser);
                  }
                  Logger.logDebug(TAG, "onBackPressed: Launch BT prompt");
            }
      }

      private void showBluetoothHelp() {
            AbstractBaseFragment bluetoothHelpFragment = new BluetoothHelpFragment();
            bluetoothHelpFragment.myMessage = new FragmentMessage();
            bluetoothHelpFragment.myStackType = 3;
            navigateTo(bluetoothHelpFragment);
      }

      /**
       * The selected entry comes from the static index, which may first snap to the registration
       * day. It then sets the date header, last-updated text and date range, feeds the graphs,
       * hides AHI and mask-fit unless either device is super compliant, fills the values and shows
       * the layouts.
       */
      private void showData(SleepDataSet sleepDataSet) {
            org.joda.time.DateTime date = null;
            this.sleepDataArray = sleepDataSet.getEntries();
            totalCount = this.sleepDataArray.size();
            // lastSleepData is the entry at position 0 and entryList the one at the end of the
            // list; both are null when the set is empty.
            this.lastSleepData = sleepDataSet.getEntries().isEmpty() ? null : (EntryList) sleepDataSet.getEntries().get(0);
            EntryList entryList = sleepDataSet.getEntries().isEmpty() ? null : (EntryList) sleepDataSet.getEntries().get(sleepDataSet.getEntries().size() - 1);
            if (sleepDataSet.getEntries().size() > 0) {
                  Date registrationDate = new Date(this.accountRegistrationDate);
                  // After a right swipe, and only when the registration date lies between one day
                  // before the oldest entry and one day after the newest, the scan stops at the
                  // first position that holds exactly the registration time and is at or before
                  // the current index.
                  if (registrationDate.after(((EntryList) this.sleepDataArray.get(this.sleepDataArray.size() - 1)).getDateTime().minusDays(1).toDate()) && registrationDate.before(((EntryList) this.sleepDataArray.get(0)).getDateTime().plusDays(1).toDate()) && this.isSwipeGraphData) {
                        int index = 0;
                        while (index < this.sleepDataArray.size()) {
                              if (((EntryList) this.sleepDataArray.get(index)).getDateTime().getMillis() != this.accountRegistrationDate || SleepFragment.index < index) {
                                    index++;
                              } else {
                                    SleepFragment.index = index;
                                    this.isSwipeGraphData = false;
                                    this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                                    break;
                              }
                        }
                  }
                  if (isLastDatePresent()) {
                        this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                  }
                  // The local index declared in the block above is out of scope here, so this
                  // reads the static selection.
                  this.dataSummary = (EntryList) sleepDataSet.getEntries().get(index);
                  date = ((EntryList) sleepDataSet.getEntries().get(index)).getDateTime().withZone(org.joda.time.DateTimeZone.getDefault());
            }
            changeDayAndDate(date);
            focusSelectedGraphBar(index);
            try {
                  StringBuilder stringBuilder = new StringBuilder();
                  String str = "%s %s";
                  String text = getString(R.string.SCREEN_SLEEP_LAST_UPDATED);
                  stringBuilder = stringBuilder.append(text).append(":");
                  // The most recent import is compared as a string with "10101000000". When equal,
                  // the text is "-". Otherwise it is parsed with compactDateTimeFormat, and a
                  // parse failure throws IllegalArgumentException, which is swallowed and leaves
                  // the previous text.
                  text = getMostRecentUsageDay((!String.valueOf(sleepDataSet.getMostRecentImport()).equalsIgnoreCase("10101000000") ? Long.valueOf(AppUtils.compactDateTimeFormat.parseDateTime(String.valueOf(sleepDataSet.getMostRecentImport())).getMillis()) : null));
                  this.lastUpdatedDate.setText(String.format(str, stringBuilder, text));
            } catch (IllegalArgumentException e) {
            }
            if (!(entryList == null || this.lastSleepData == null)) {
                  this.headerDateRange.setText(DateTimeUtils.formatDateRange(entryList, this.lastSleepData));
            }
            this.therapyMultiDay.setValues(this.sleepDataArray);
            boolean isSuperCompliant = true;
            // If either device's superCompliance flag is true, or the check itself throws, all
            // three tiles are shown. Only when both flags are false are AHI and mask-fit hidden.
            try {
                  if (!DreamMapperApp.getCurrentUser().getPrimaryDevice().superCompliance && !DreamMapperApp.getCurrentUser().getSecondaryDevice().superCompliance) {
                        isSuperCompliant = false;
                  }
            } catch (Exception e) {
                  Logger.logDebug("SM-Detail", "Error in SleepFragment - isSuperCompliant check");
            }
            if (isSuperCompliant) {
                  this.usage.setVisibility(View.VISIBLE);
                  this.ahi.setVisibility(View.VISIBLE);
                  this.maskfit.setVisibility(View.VISIBLE);
                  this.maskfitMultiDay.setValues(this.sleepDataArray);
                  this.ahiMultiDay.setValues(this.sleepDataArray);
            } else {
                  this.ahi.setVisibility(View.INVISIBLE);
                  this.maskfit.setVisibility(View.INVISIBLE);
                  // With AHI and mask-fit hidden, an unflagged latest entry shows a hyphen for
                  // usage without a unit.
                  if (this.lastSleepData != null && !this.lastSleepData.isFlag()) {
                        this.mTvUsageUnit.setVisibility(View.GONE);
                        this.mTvUsageValue.setText(HYPHEN);
                  }
            }
            // Values are filled before showSleepLayouts, which redraws the graph and closes the
            // spinner.
            populateSummaryValues(this.dataSummary);
            showSleepLayouts();
      }

      private void showDownwardFacingTriangle() {
            if (CURRENT_GRAPH.equalsIgnoreCase("AHI")) {
                  this.mDownTriangleViewAhi.setVisibility(View.VISIBLE);
                  this.mDownTriangleViewUsage.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewMaskFit.setVisibility(View.INVISIBLE);
            } else if (CURRENT_GRAPH.equalsIgnoreCase(USAGE)) {
                  this.mDownTriangleViewAhi.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewUsage.setVisibility(View.VISIBLE);
                  this.mDownTriangleViewMaskFit.setVisibility(View.INVISIBLE);
            } else if (CURRENT_GRAPH.equalsIgnoreCase("MASKFIT")) {
                  this.mDownTriangleViewAhi.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewUsage.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewMaskFit.setVisibility(View.VISIBLE);
            }
      }

      /**
       * For USAGE the hit rectangles and data list are refreshed from the therapy control before
       * it is redrawn from that list. The details list always follows the selected metric.
       */
      private void showGraphView() {
            if (CURRENT_GRAPH.equalsIgnoreCase("AHI")) {
                  this.ahiMultiDay.setVisibility(View.VISIBLE);
                  this.therapyMultiDay.setVisibility(View.GONE);
                  this.maskfitMultiDay.setVisibility(View.GONE);
                  this.mAhiCircleImageButton.setVisibility(View.VISIBLE);
                  this.mUsageCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mMaskfitCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewAhi.setVisibility(View.VISIBLE);
            } else if (CURRENT_GRAPH.equalsIgnoreCase(USAGE)) {
                  refreshGraphCanvasData();
                  this.therapyMultiDay.setVisibility(View.VISIBLE);
                  this.ahiMultiDay.setVisibility(View.GONE);
                  this.maskfitMultiDay.setVisibility(View.GONE);
                  this.therapyMultiDay.setValues(this.mNightDataListValues);
                  this.mUsageCircleImageButton.setVisibility(View.VISIBLE);
                  this.mAhiCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mMaskfitCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewUsage.setVisibility(View.VISIBLE);
            } else if (CURRENT_GRAPH.equalsIgnoreCase("MASKFIT")) {
                  this.maskfitMultiDay.setVisibility(View.VISIBLE);
                  this.therapyMultiDay.setVisibility(View.GONE);
                  this.ahiMultiDay.setVisibility(View.GONE);
                  this.mMaskfitCircleImageButton.setVisibility(View.VISIBLE);
                  this.mAhiCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mUsageCircleImageButton.setVisibility(View.INVISIBLE);
                  this.mDownTriangleViewMaskFit.setVisibility(View.VISIBLE);
            }
            populatePatientDetails(this.dataSummary, CURRENT_GRAPH);
            showDownwardFacingTriangle();
      }

      /**
       * Only one wrong-CPAP dialog exists at a time. Its OK button clears the reference, and
       * onPause clears it too, so a later invalid serial can show it again.
       */
      private void showInvalidSerialNumberDialog() {
            View.OnClickListener clickListener = view -> this.deviceMatchDialog = null;
            String message = String.format(getString(R.string.ALERT_WRONG_CPAP_MESSAGE), new Object[]{this.mRespironicsUser.mActiveDevice.mCurrentDevice.pcmSerialNumber});
            if (this.deviceMatchDialog == null) {
                  this.deviceMatchDialog = MessageDialog.create(
                        getActivity(),
                        -1,
                        message,
                        R.drawable.icon_launcher,
                        R.string.ALERT_OK_BUTTON,
                        -1,
                        clickListener,
                        null,
                        true
                  );
                  showDialog(this.deviceMatchDialog);
            }
      }

      /**
       * Stepping to a newer day lowers the position by one and folds it into a bar index with
       * (index + totalCount) % 7. Example: totalCount 14, index 10 becomes 9, then (9 + 14) % 7 =
       * 2.
       */
      private void showNextDaySummary() {
            if (index >= 1) {
                  this.dataSummary = (EntryList) this.sleepDataArray.get(index - 1);
                  index--;
                  if (this.dataSummary != null) {
                        changeDayAndDate(this.dataSummary.getDateTime());
                        populateSummaryValues(this.dataSummary);
                        index = (index + totalCount) % 7;
                        focusSelectedGraphBar(index);
                        this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        if (index == 0 && this.dataSummary.getDateTime().getDayOfYear() == new org.joda.time.DateTime().getDayOfYear()) {
                              this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                              return;
                        }
                        return;
                  }
                  return;
            }
            // At position 0 there is no newer entry in the set. The focus moves to the last bar
            // and newer data is requested with a starting index of 0.
            index = MAX_INDEX_OF_DAYS_IN_A_WEEK;
            focusSelectedGraphBar(index);
            fetchNextGraphData(STARTING_INDEX_OF_DAYS_IN_A_WEEK);
      }

      /**
       * The no-older dialog is created up front and shown only on the failing paths.
       */
      private void showPreviousDaySummary() {
            this.mDialog = MessageDialog.create(getActivity(), -1, R.string.ALERT_NO_OLDER_DATA_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON, false);
            // The position can grow only up to totalCount - 1. Example: totalCount 7 and index 5
            // step to 6, while index 6 falls through to the older-data request.
            if (index < totalCount - 1) {
                  List<EntryList> list = this.sleepDataArray;
                  int index = SleepFragment.index + 1;
                  SleepFragment.index = index;
                  EntryList entryList = (EntryList) list.get(index);
                  // A null entry or one before registration undoes the step, shows the dialog and
                  // greys out the left chevron.
                  if (entryList != null && checkAccountRegistrationValidation(entryList)) {
                        this.dataSummary = entryList;
                        changeDayAndDate(this.dataSummary.getDateTime());
                        populateSummaryValues(this.dataSummary);
                        // The same fold into a bar index as for the next day. Example: position 8
                        // with totalCount 14 gives (8 + 14) % 7 = 1.
                        SleepFragment.index = (SleepFragment.index + totalCount) % 7;
                        focusSelectedGraphBar(SleepFragment.index);
                        this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        if (this.dataSummary.getDateTime().getMillis() == this.accountRegistrationDate) {
                              this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                              return;
                        }
                        return;
                  } else {
                        SleepFragment.index--;
                        showDialog(this.mDialog);
                        this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
                        return;
                  }
            } else if (this.dataSummary == null || this.dataSummary.getDateTime().getMillis() == this.accountRegistrationDate) {
                  // An empty week (a patient without data) has no day to step back from.
                  showDialog(this.mDialog);
                  return;
            } else {
                  focusSelectedGraphBar(index);
                  fetchPreviousGraphData(STARTING_INDEX_OF_DAYS_IN_A_WEEK);
                  return;
            }
      }

      private void showProgressDialog() {
            if (!this.progressDialog.isShowing()) {
                  this.progressDialog.show();
            }
      }

      /**
       * Runs only when this screen or a custom dialog is on top, and an existing custom dialog is
       * dismissed first so the consent dialog replaces it. Each link title becomes clickable at
       * its first occurrence in the message, and a title missing from the message stays plain
       * text.
       */
      private void showReConsentMessageDialog(int stringId) {
            Fragment fragment = FragmentNavigator.getTopFragment(getActivity());
            if (!shouldDisplayConsentDialog(fragment)) {
                  if (fragment instanceof CustomDialogFragment) {
                        ((CustomDialogFragment) fragment).dismiss();
                  }
                  String message = AppUtils.buildReconsentMessage(getActivity(), stringId);
                  SpannableString customSpannableString = new SpannableString(message);
                  String privacyNotice = getString(R.string.TITLE_PRIVACY_NOTICE);
                  if (message.contains(privacyNotice)) {
                        int privacyTermsN = message.indexOf(privacyNotice);
                        customSpannableString.setSpan(this.linkPrivacy, privacyTermsN, privacyNotice.length() + privacyTermsN, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  }
                  String agreement = getString(R.string.TITLE_TERMS_CONDITIONS);
                  if (message.contains(agreement)) {
                        int agreementN = message.indexOf(agreement);
                        customSpannableString.setSpan(this.linkEula, agreementN, agreement.length() + agreementN, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  }
                  CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
                  builder.setSpannedMessage(customSpannableString);
                  builder.setPositiveListener(this.reConsentLister);
                  builder.setNegativeListener(this.noReConsentLister);
                  FragmentNavigator.addFragmentWithTag(getActivity(), R.id.dialog_container, builder.build(), "Consent_dialog");
            }
      }

      /**
       * The report opens as a modal web view through the home activity's navigation.
       */
      private void showReport() {
            FragmentMessage fragmentMessage = new FragmentMessage();
            ModalWebViewFragment modalWebViewFragment = new ModalWebViewFragment();
            fragmentMessage.setButtonId(0);
            modalWebViewFragment.openModal(ServerUrls.getReportUrl());
            modalWebViewFragment.myMessage = fragmentMessage;
            modalWebViewFragment.myStackType = 3;
            ((HomePannelActivity) getActivity()).navigateFragmentTo(1, modalWebViewFragment);
      }

      /**
       * Re-enables the menu button and puts back the touch listeners that hideSleepLayouts
       * removed. closeProgressDialog(false) leaves the spinner up during a prescription push.
       */
      private void showSleepLayouts() {
            this.dayOfTheWeek.setVisibility(View.VISIBLE);
            this.leftChevron.setVisibility(View.VISIBLE);
            this.rightChevron.setVisibility(View.VISIBLE);
            ((HomePannelActivity) getActivity()).getMenuButton().setEnabled(true);
            this.dayOfMonth.setVisibility(View.VISIBLE);
            this.lastUpdatedDate.setVisibility(View.VISIBLE);
            this.headerDateRange.setVisibility(View.VISIBLE);
            this.therapyDataSection.setVisibility(View.VISIBLE);
            this.detailsSectionHeader.setVisibility(View.VISIBLE);
            this.mDetailedSectionList.setVisibility(View.VISIBLE);
            showGraphView();
            closeProgressDialog(false);
            this.mGraphLayout.setOnTouchListener(this.swipeTouchListener);
            this.mDetailsSection.setOnTouchListener(this.swipeDetailsSectionListener);
      }

      /**
       * State 1 updates the percentage only with a Bluetooth dialog and a positive value. State 2
       * stores the message for the active device and shows the merged result only when
       * canTheBluetoothStatusMessageBeDisplayed allows it. Example: with two Bluetooth devices, a
       * primary NOT_FRUITFUL is held back, then a secondary FRUITFUL shows FRUITFUL.
       */
      private void showSyncProgress(int progress, int state, int messageId) {
            if (this.bluetoothProgressDialog != null && progress > 0 && state == 1) {
                  this.updateBluetoothCallBack.updateProgress(getString(R.string.STATUS_BT_TRANSFER_IN_PROGRESS), progress);
            } else if (state == 2) {
                  updateSyncStatusMessage(messageId);
                  if (canTheBluetoothStatusMessageBeDisplayed()) {
                        int appropriateSyncStatusMessage = getAppropriateSyncStatusMessage();
                        this.updateBluetoothCallBack.showMessage(getActivity().getResources().getString(appropriateSyncStatusMessage));
                        Logger.logDebug("SM-Detail", "Updating sync status message" + getActivity().getResources().getString(appropriateSyncStatusMessage));
                  }
            } else if (state == 0) {
                  this.updateBluetoothCallBack.updateProgress(getString(R.string.STATUS_BT_TRANSFER_IN_PROGRESS), -1);
            }
      }

      /**
       * Used for users without a device serial: only today's date shows, with both chevrons
       * hidden.
       */
      private void showTodayDate() {
            this.dayOfTheWeek.setVisibility(View.VISIBLE);
            this.dayOfMonth.setVisibility(View.VISIBLE);
            this.leftChevron.setVisibility(View.INVISIBLE);
            this.rightChevron.setVisibility(View.INVISIBLE);
            this.tvDayOfTherapy.setText(AppUtils.formatDate(AppUtils.dayOfWeekFormat, new org.joda.time.DateTime()));
            this.dayOfMonth.setText(DateTimeUtils.formatDate(new org.joda.time.DateTime()));
      }

      /**
       * Applies only when the primary device uses Bluetooth. The primary becomes the active device
       * and is saved before the START and NEW_RX broadcasts are sent in that order, and isRXPush
       * is set so push-specific handling applies to the events that follow.
       */
      private void startRx() {
            if (this.mRespironicsUser != null && this.mRespironicsUser.mDeviceConfigState != null && this.mRespironicsUser.mDeviceConfigState.getConnectionType() == ConnectionType.BLUETOOTH) {
                  this.mRespironicsUser.mActiveDevice = this.mRespironicsUser.mDeviceConfigState;
                  this.mUserBuilder.saveUser(this.mRespironicsUser);
                  BluetoothConnector.stopBluetooth(getActivity());
                  this.isRXPush = true;
                  Intent startBluetoothService = new Intent();
                  startBluetoothService.setAction("START");
                  LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(startBluetoothService);
                  Intent bluetoothNewRx = new Intent();
                  bluetoothNewRx.setAction("NEW_RX");
                  LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(bluetoothNewRx);
            }
      }

      /**
       * Bluetooth is stopped first so the sync controller starts from a fresh connection, and any
       * earlier push state is cleared.
       */
      private void startSyncTaskWithCPAP() {
            BluetoothConnector.stopBluetooth(getActivity());
            this.isRXPush = false;
            this.mBluetoothSyncController.checkDeviceBluetoothAndSync();
      }

      private void syncSecondaryTherapyDataAndGetDataFromServer() {
            if (!secondarySyncAfterPrimarySync()) {
                  getDataFromServer();
            }
      }

      /**
       * Each unregister is wrapped separately, because unregistering a receiver that is not
       * registered, such as btPairChangeReceiver after it removed itself, throws
       * IllegalArgumentException, and one failure must not skip the other call.
       */
      private void unRegisterBroadCastReceivers() {
            try {
                  getActivity().unregisterReceiver(this.btPairChangeReceiver);
            } catch (IllegalArgumentException e) {
                  Logger.logDebug("SM-BTooth", "BTPairChangeReceiver is already unregistered");
            }
            try {
                  LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.btListener);
            } catch (IllegalArgumentException e) {
                  Logger.logDebug("SM-BTooth", "BTListener is already unregistered");
            }
      }

      private void unregisterTriangleClickListener() {
            this.mAhiCircleImageButton.setOnClickListener(null);
            this.mUsageCircleImageButton.setOnClickListener(null);
            this.mMaskfitCircleImageButton.setOnClickListener(null);
      }

      /**
       * The left chevron stays active only for days after registration. The right chevron greys
       * out when the selected day has today's day of year.
       */
      private void updateChevronStatus(int index) {
            EntryList sleepData = (EntryList) this.sleepDataArray.get(index);
            if (sleepData.getDateTime().getMillis() > this.accountRegistrationDate) {
                  this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                  this.leftChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
            }
            if (sleepData.getDateTime().getDayOfYear() == new org.joda.time.DateTime().getDayOfYear()) {
                  this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
            } else {
                  this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
      }

      /**
       * Opens the data-connection flow when a freshly loaded user has a device serial but no
       * primary connection type.
       */
      private void updateConnectionType() {
            RespironicsUser user = new UserRepository().getUser();
            if (getActivity() != null && UserUtils.hasDeviceSerialNumber(user) && user.mDeviceConfigState.getConnectionType() == null) {
                  ((HomePannelActivity) getActivity()).navigateToDataConnection(user);
            }
      }

      /**
       * The parameter is stored in the primary or the secondary slot depending on which device is
       * active, whatever its name says.
       */
      private void updateSyncStatusMessage(int mPrimarySyncStatusMessage) {
            if (this.mRespironicsUser.mActiveDevice.isPrimary) {
                  this.mPrimarySyncStatusMessage = mPrimarySyncStatusMessage;
            } else {
                  this.mSecondarySyncStatusMessage = mPrimarySyncStatusMessage;
            }
      }

      /**
       * The delay lets the final status message stay visible before the Bluetooth dialog closes.
       */
      private void waitForBluetoothProgressDismiss() {
            Logger.logDebug("SM-BTooth", "SleepFragment - Inside waitForBluetoothProgressDismiss(), Stop the Bluetooth sync dialog after 3 seconds.");
            new Handler().postDelayed(this.runnableHideBTProgressDialog, 3000);
      }

      /**
       * A forced call closes a showing spinner in any case; an unforced one leaves it open during
       * a prescription push.
       */
      private void closeProgressDialog(boolean force) {
            if (!(getActivity() == null || this.progressDialog == null)) {
                  if (this.progressDialog.isShowing() && force) {
                        this.progressDialog.dismiss();
                  } else if (this.progressDialog.isShowing() && !this.isRXPush) {
                        this.progressDialog.dismiss();
                  }
            }
      }

      /**
       * When the feed holds a prescription item and no wrong-serial state is set, a push starts
       * unless the user cancelled, in which case the cancel flag is consumed. Without a
       * prescription the flag is cleared, so a cancel never carries over to a later feed.
       */
      @Override
      public void checkForSilentPrescriptionAndUpdate(List<FeedItem> list) {
            boolean scenarioFruitFullNoRx = false;
            if (!(list == null || list.size() <= 0 || btWrongSerialNumber)) {
                  for (FeedItem item : list) {
                        if (item.getMessageType() == MessageType.PRESCRIPTION) {
                              scenarioFruitFullNoRx = true;
                              break;
                        }
                  }
                  if (scenarioFruitFullNoRx) {
                        if (this.mStopPrescriptionDelivery) {
                              this.mStopPrescriptionDelivery = false;
                        } else {
                              startRx();
                        }
                  }
            }
            if (!scenarioFruitFullNoRx) {
                  this.mStopPrescriptionDelivery = false;
            }
      }

      @Override
      public void closeProgressDialog() {
            closeProgressDialog(false);
      }

      /**
       * The graph is expanded first so the sync shows over the graph. The dialog is shown only
       * when it is not already added; the banner is hidden until runnableHideBTProgressDialog
       * restores it.
       */
      @Override
      public void displayBluetoothSyncDialog() {
            if (getActivity() != null) {
                  if (this.mDetailsScrollView != null && this.mDetailsScrollView.getScrollingEnabled()) {
                        expandGraphView(true);
                        this.mUsageCircleImageButton.setImageResource(R.drawable.minus);
                  }
                  if (!(this.bluetoothProgressDialog == null || this.bluetoothProgressDialog.isAdded() || this.progressDialog == null)) {
                        Logger.logDebug("SM-BTooth", "SleepFragment - Inside displayBluetoothSyncDialog(), Display sync progress dialog.");
                        this.bluetoothProgressDialog.show(getActivity().getSupportFragmentManager(), "BluetoothProgress");
                        hideMessagingBanner();
                        this.progressDialog.show();
                  }
            }
      }

      /**
       * Expands only from the collapsed state, with an animated icon change.
       */
      @Override
      public void expandGraphView() {
            if (this.mDetailsScrollView.getScrollingEnabled()) {
                  expandGraphView(true);
            }
      }

      @Override
      public void hideProgressDialog() {
            if (!(getActivity() == null || this.progressDialog == null || !this.progressDialog.isShowing())) {
                  this.progressDialog.dismiss();
            }
      }

      /**
       * Also detaches the graph and details touch listeners, so no swipe navigates while data is
       * missing; showSleepLayouts restores them.
       */
      @Override
      public void hideSleepLayouts() {
            this.mAhiCircleImageButton.setVisibility(View.INVISIBLE);
            this.mUsageCircleImageButton.setVisibility(View.INVISIBLE);
            this.mMaskfitCircleImageButton.setVisibility(View.INVISIBLE);
            this.dayOfTheWeek.setVisibility(View.INVISIBLE);
            this.dayOfMonth.setVisibility(View.INVISIBLE);
            this.lastUpdatedDate.setVisibility(View.INVISIBLE);
            this.therapyDataSection.setVisibility(View.INVISIBLE);
            this.headerDateRange.setVisibility(View.INVISIBLE);
            this.maskfitMultiDay.setVisibility(View.INVISIBLE);
            this.therapyMultiDay.setVisibility(View.INVISIBLE);
            this.ahiMultiDay.setVisibility(View.INVISIBLE);
            this.detailsSectionHeader.setVisibility(View.INVISIBLE);
            this.mDetailedSectionList.setVisibility(View.INVISIBLE);
            this.mDownTriangleViewAhi.setVisibility(View.INVISIBLE);
            this.mDownTriangleViewUsage.setVisibility(View.INVISIBLE);
            this.mDownTriangleViewMaskFit.setVisibility(View.INVISIBLE);
            this.mGraphLayout.setOnTouchListener(null);
            this.mDetailsSection.setOnTouchListener(null);
      }

      @Override
      public boolean isLoggedToAppTentive() {
            return mHasLoggedSleepScreenToApptentive;
      }

      @Override
      public int navButtonId() {
            return this.myMessage.getButtonId();
      }

      /**
       * The banner is rebuilt, and for users with a device serial a refresh runs when an hour has
       * passed since the last sync. A pending data-connection prompt is then consumed.
       */
      @Override
      public void onBackPressed() {
            Logger.logDebug(TAG, "onBackPressed: SleepFragment");
            setupMessagingBanner(getView());
            if (UserUtils.hasDeviceSerialNumber(this.respironicsUser)) {
                  if (checkIfAppCanRefresh()) {
                        Logger.logDebug(TAG, "onBackPressed - - sleepscreen checkIfAppCanRefresh ==> true");
                        refreshSleepData();
                  }
                  shouldDisplayDataConnectionPrompt();
            }
      }

      /**
       * Cancelling the Bluetooth dialog blocks the next prescription push, stops Bluetooth and
       * moves straight to the server fetch.
       */
      @Override
      public void onCancelPressedCallback() {
            this.mStopPrescriptionDelivery = true;
            BluetoothConnector.stopBluetooth(getActivity());
            getDataFromServer();
      }

      /**
       * The static index is reset here because a new fragment instance would otherwise inherit the
       * previous selection.
       */
      @Override
      public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            index = 0;
            ServerUrls.initDebugPrefs(getActivity());
            this.sleepFragmentPresenter = new SleepPresenter(this);
      }

      @Override
      @SuppressLint("InflateParams")
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates with the sleep theme applied through a wrapped context, without changing
            // the activity's theme.
            View v = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.sleepTheme)).inflate(R.layout.fragment_home, container, false);
            this.mDetailedSectionList = (ListView) v.findViewById(R.id.details_section);
            this.mDetailedSectionList.setDivider(null);
            this.mDetailedSectionList.setFocusable(false);
            this.mDetailsScrollView = (CustomScrollView) v.findViewById(R.id.scroll_layout);
            // Scrolling starts disabled, which the handlers read as the expanded graph state.
            this.mDetailsScrollView.setEnableScrolling(false);
            this.mDetailsSection = (LinearLayout) v.findViewById(R.id.details_section_layout);
            this.progressDialog = AppUtils.showProgressDialog(getActivity());
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.rectArray = new ArrayList();
            this.mNightDataListValues = new ArrayList();
            this.tvDayOfTherapy = (TextView) v.findViewById(R.id.dayOfTherapy);
            this.mAhiCircleImageButton = (ImageView) v.findViewById(R.id.ahi_expand_button);
            this.mAhiCircleImageButton.setOnClickListener(this.triangleClickListener);
            this.buttonTriangleAHI = (TriangleView) v.findViewById(R.id.up_arrow_ahi);
            this.buttonTriangleAHI.setVisibility(View.INVISIBLE);
            this.buttonTriangleAHI.setOnClickListener(this.triangleClickListener);
            this.mUsageCircleImageButton = (ImageView) v.findViewById(R.id.usage_expand_button);
            this.mUsageCircleImageButton.setOnClickListener(this.triangleClickListener);
            this.buttonTriangleUsage = (TriangleView) v.findViewById(R.id.up_arrow_usage);
            this.buttonTriangleUsage.setVisibility(View.INVISIBLE);
            this.buttonTriangleUsage.setOnClickListener(this.triangleClickListener);
            this.mMaskfitCircleImageButton = (ImageView) v.findViewById(R.id.maskfit_expand_button);
            this.mMaskfitCircleImageButton.setOnClickListener(this.triangleClickListener);
            this.buttonTriangleMaskfit = (TriangleView) v.findViewById(R.id.up_arrow_maskfit);
            this.buttonTriangleMaskfit.setVisibility(View.INVISIBLE);
            this.buttonTriangleMaskfit.setOnClickListener(this.triangleClickListener);
            this.dayOfMonth = (TextView) v.findViewById(R.id.dateOfMonth);
            this.lastUpdatedDate = (TextView) v.findViewById(R.id.lastUpdated);
            this.ahi = (LinearLayout) v.findViewById(R.id.ahi);
            this.usage = (LinearLayout) v.findViewById(R.id.usage);
            this.maskfit = (LinearLayout) v.findViewById(R.id.maskfit);
            this.mTvAhiCaption = (TextView) v.findViewById(R.id.ahiCaption);
            this.mTvAhiValue = (TextView) v.findViewById(R.id.ahiValue);
            this.mTvUsageCaption = (TextView) v.findViewById(R.id.usageCaption);
            this.mTvUsageValue = (TextView) v.findViewById(R.id.usageValue);
            this.mTvMaskFitCaption = (TextView) v.findViewById(R.id.maskfitCaption);
            this.mTvMaskFitValue = (TextView) v.findViewById(R.id.maskfitValue);
            this.mTvUsageUnit = (TextView) v.findViewById(R.id.usageUnit);
            this.mTvMaskFitUnit = (TextView) v.findViewById(R.id.maskfitUnit);
            this.mTvAhiUnit = (TextView) v.findViewById(R.id.ahiUnit);
            this.leftChevron = (TextView) v.findViewById(R.id.left_chevron);
            this.rightChevron = (TextView) v.findViewById(R.id.right_chevron);
            this.leftChevron.setOnClickListener(this.dataClickListener);
            this.rightChevron.setOnClickListener(this.dataClickListener);
            this.rightChevron.setTextColor(ContextCompat.getColor(getActivity(), R.color.inactive_button_color));
            this.ahi.setOnClickListener(this.dataClickListener);
            this.usage.setOnClickListener(this.dataClickListener);
            this.maskfit.setOnClickListener(this.dataClickListener);
            this.headerDateRange = (TextView) v.findViewById(R.id.graph_header_date_range);
            this.ahiMultiDay = (AHIMultiDayControl) v.findViewById(R.id.graph_ahi_multiday);
            this.therapyMultiDay = (TherapyMultiDayControl) v.findViewById(R.id.graph_therapy_multiday);
            this.maskfitMultiDay = (MaskFitMultiDayControl) v.findViewById(R.id.graph_maskfit_multiday);
            // The host activity must implement BatchResultListener; other methods also cast it to
            // HomePannelActivity.
            this.mSendBatchResult = (BatchResultListener) getActivity();
            this.detailsSectionHeader = (TextView) v.findViewById(R.id.detailsHeader);
            this.dayOfTheWeek = (LinearLayout) v.findViewById(R.id.dayOfTheWeek);
            this.therapyDataSection = (LinearLayout) v.findViewById(R.id.therapyDataSection);
            this.mGraphLayout = (FrameLayout) v.findViewById(R.id.graphLayout);
            // The graph controls are also held as IndexSelectable so that focusSelectedGraphBar
            // can select the same bar on all three.
            this.ahiGraph = this.ahiMultiDay;
            this.therapyGraph = this.therapyMultiDay;
            this.maskfitGraph = this.maskfitMultiDay;
            this.mGraphSection = (RelativeLayout) v.findViewById(R.id.graph_section);
            focusOnUsage();
            this.mGraphLayout.setOnTouchListener(this.swipeTouchListener);
            this.mUserBuilder = new UserRepository();
            this.mRespironicsUser = this.mUserBuilder.getUser();
            this.mBluetoothSyncController = new BluetoothSyncController(getActivity().getApplicationContext(), this);
            // A Bluetooth dialog exists from the start, so updateBluetoothCallBack is not null
            // when the first sync events arrive.
            this.bluetoothProgressDialog = BluetoothProgressDialog.newInstance(0);
            this.bluetoothProgressDialog.setTargetFragment(this, 1);
            this.updateBluetoothCallBack = this.bluetoothProgressDialog;
            this.mDetailsSection.setOnTouchListener(this.swipeDetailsSectionListener);
            this.mDetailedSectionList.setOnScrollListener(this.listScrollListener);
            this.mDownTriangleViewAhi = (TriangleView) v.findViewById(R.id.down_arrow_ahi);
            this.mDownTriangleViewUsage = (TriangleView) v.findViewById(R.id.down_arrow_usage);
            this.mDownTriangleViewMaskFit = (TriangleView) v.findViewById(R.id.down_arrow_maskfit);
            // The down-triangles are the same views rotated by 180 degrees.
            this.mDownTriangleViewAhi.setRotation(180.0f);
            this.mDownTriangleViewUsage.setRotation(180.0f);
            this.mDownTriangleViewMaskFit.setRotation(180.0f);
            return v;
      }

      /**
       * Cancels the presenter's delayed refresh so it does not call back into a destroyed
       * fragment.
       */
      @Override
      public void onDestroy() {
            this.progressDialog = null;
            this.sleepFragmentPresenter.cancelDelayedRefresh();
            super.onDestroy();
      }

      /**
       * A non-zero status is passed on as the reconsent message id; zero goes straight to the
       * connection-type check.
       */
      @Override
      public void onEULAPrivacyUpdate(int eulaUpdateStatus) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                  if (eulaUpdateStatus != 0) {
                        showReConsentMessageDialog(eulaUpdateStatus);
                  } else {
                        updateConnectionType();
                  }
            }
      }

      public void onMenuPressedCallback(View view) {
            showPopupMenu(view);
      }

      /**
       * Resets the metric to USAGE, allows the wrong-serial dialog again, and releases the
       * keep-screen-on flag. The Bluetooth dialog is reset, and the popup menu and spinner are
       * closed.
       */
      @Override
      public void onPause() {
            super.onPause();
            CURRENT_GRAPH = "USAGE";
            this.deviceMatchDialog = null;
            ((HomePannelActivity) getActivity()).keepScreenOn(false);
            if (this.bluetoothProgressDialog != null && this.bluetoothProgressDialog.isVisible()) {
                  this.bluetoothProgressDialog.resetProgress();
            }
            if (this.menuPopupWindow != null && this.menuPopupWindow.isShowing()) {
                  this.menuPopupWindow.dismiss();
            }
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                  this.progressDialog.dismiss();
            }
      }

      /**
       * The presenter's summary load starts before super.onStart. Nothing else runs unless this
       * fragment is on top. Users with a device serial get the receiver and then a refresh
       * (Bluetooth sync or server) or the cached summary. Users without one get settings data,
       * today's date and a disabled menu button.
       */
      @Override
      public void onStart() {
            this.sleepFragmentPresenter.loadSleepSummary();
            super.onStart();
            if (FragmentNavigator.getTopFragment(getActivity()) instanceof SleepFragment) {
                  setupMessagingBanner(getView());
                  if (UserUtils.hasDeviceSerialNumber(this.respironicsUser)) {
                        this.isRXPush = false;
                        this.mRespironicsUser = new UserRepository().getUser();
                        Logger.logDebug("SM-BTooth", "SleepFragment - OnStart method");
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("ACTION_BT_CONNECTED");
                        intentFilter.addAction("ACTION_BT_CONNECTED");
                        intentFilter.addAction("ACTION_BT_FAILED");
                        intentFilter.addAction("ACTION_BT_FAILED_TO_CONNECT");
                        intentFilter.addAction("NEW_UDF_DATA");
                        intentFilter.addAction("ACTION_PULL_COMPLETED");
                        intentFilter.addAction("ACTION_PULL_STARTED");
                        intentFilter.addAction("ACTION_PULL_PROGRESS");
                        intentFilter.addAction("ACTION_INVALID_SERIAL");
                        intentFilter.addAction("ACTION_BT_HELP_REQUESTED");
                        intentFilter.addAction("ACTION_NO_NEW_DATA");
                        intentFilter.addAction("ACTION_DEVICE_NOT_PAIRED");
                        intentFilter.addAction("ACTION_LOG_FAILED_TO_UPLOAD");
                        intentFilter.addAction("ACTION_RX_PUSH_STARTED");
                        intentFilter.addAction("RX_PUSH_COMPLETED");
                        intentFilter.addAction("ACTION_RX_PUSH_FAILED");
                        intentFilter.addAction("ACTION_BT_FAILED");
                        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.btListener, intentFilter);
                        // Within an hour of the last sync the cached summary is shown instead of
                        // syncing again.
                        if (checkIfAppCanRefresh()) {
                              if (isBluetoothEnableForSync()) {
                                    startSyncTaskWithCPAP();
                              } else {
                                    getDataFromServer();
                              }
                        } else {
                              displayPatientDataOnSleep(CacheCleaner.getCurrentSummary());
                              updateBadge();
                        }
                        focusOnUsage();
                        shouldDisplayDataConnectionPrompt();
                        return;
                  }
                  getSettingScreenData();
                  hideSleepLayouts();
                  showTodayDate();
                  ((HomePannelActivity) getActivity()).getMenuButton().setEnabled(false);
                  closeProgressDialog();
            }
      }

      @Override
      public void onStop() {
            Logger.logDebug("SM-Detail", String.format("%s onStop()  ", new Object[]{SleepFragment.class.getName()}));
            super.onStop();
            // Leaves the screen expanded without animating the icon, so it reopens in the expanded
            // state.
            expandGraphView(false);
            Logger.logDebug("SM-BTooth", "unregisterReceiver SleepFragment onStop");
            unRegisterBroadCastReceivers();
            if (this.bluetoothProgressDialog != null && this.bluetoothProgressDialog.isVisible()) {
                  this.bluetoothProgressDialog.dismissAllowingStateLoss();
            }
      }

      @Override
      public void refreshMenu() {
            ShopLinks.broadcastMenuUpdate();
      }

      /**
       * Stores the country that launchLicenseAgreement later uses to build its URL.
       */
      @Override
      public void setCountry(String country) {
            AppUtils.cachedValue = country;
      }

      @Override
      public void setLogToAppTentive() {
            mHasLoggedSleepScreenToApptentive = true;
      }

      @Override
      public void setMessage(FragmentMessage message) {
            this.myMessage = message;
      }

      @Override
      public void setStackType(int stackType) {
            this.myStackType = stackType;
      }

      @Override
      public void showAbsoluteServerDialog() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                  ((HomePannelActivity) getActivity()).showAppObsoleteDialog();
            }
      }

      /**
       * The dialog is added to openDialogs, the list of open dialogs.
       */
      @Override
      public void showErrorDialog(int statusCode) {
            if (getActivity() != null) {
                  Dialog dialog = unexpectedHttpError(statusCode, true, true);
                  openDialogs.add(dialog);
            }
      }

      /**
       * Runs only while the fragment is attached and resumed and the user has a device serial.
       * Stamping lastSyncTime makes checkIfAppCanRefresh return false for the next hour, and the
       * registration date is updated before showData compares against it.
       */
      @Override
      public void showGraphData(SleepDataSet sleepDataSet) {
            if (getActivity() != null && isResumed() && UserUtils.hasDeviceSerialNumber(this.respironicsUser)) {
                  AppUtils.lastSyncTime = new Date().getTime();
                  if (this.manualRefresh) {
                        CURRENT_GRAPH = USAGE;
                        this.manualRefresh = false;
                  }
                  this.accountRegistrationDate = AppUtils.lastUpdateTime;
                  showData(sleepDataSet);
                  refreshGraphCanvasData();
            }
      }

      /**
       * The popup is half the screen width and anchored at the top end, below the title bar
       * height. Refresh and report both dismiss it before acting.
       */
      public void showPopupMenu(View anchor) {
            View view = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.sleep_popup_menu, null);
            TextView textView = (TextView) view.findViewById(R.id.refresh_text);
            this.menuPopupWindow = new PopupWindow(view, AppUtils.getScreenWidth(getActivity()) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.menuPopupWindow.setOutsideTouchable(true);
            textView.setOnClickListener(clicked -> {
                  this.menuPopupWindow.dismiss();
                  refreshSleepData();
            });
            ((TextView) view.findViewById(R.id.report_text)).setOnClickListener(clicked -> {
                  this.menuPopupWindow.dismiss();
                  showReport();
            });
            this.menuPopupWindow.showAtLocation(anchor, android.view.Gravity.TOP | android.view.Gravity.END, 0, (int) getResources().getDimension(R.dimen.titlebarHeight));
      }

      /**
       * A stack type of 0 falls back to 3, the same stack type this screen gives the fragments it
       * opens.
       */
      public int stackType() {
            int myStackType = this.myStackType;
            return myStackType == 0 ? 3 : myStackType;
      }

      public String tagname() {
            return SleepFragment.class.getSimpleName();
      }

      /**
       * Does nothing when the host activity was not cast into mSendBatchResult.
       */
      @Override
      public void updateBadge() {
            if (this.mSendBatchResult != null) {
                  this.mSendBatchResult.updateFeedBadge();
            }
      }

      public void updateSyncStatus() {
      }
}
