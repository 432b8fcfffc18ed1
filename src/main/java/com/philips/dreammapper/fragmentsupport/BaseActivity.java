/*
 * Base activity that hosts screens, sets up shared libraries on create and builds progress dialogs
 * with set themes. On each back stack change it finds the top fragment. It raises
 * onBackStackEvent(true) when that fragment is one of the persistent top-level screens, then calls
 * the fragment's onBackPressed hook if it derives from either base fragment class. Dialog id
 * LOADING is answered with the host's waiting dialog. Stopping the activity ends the analytics
 * session only while AppConfig.enabled is off.
 */
package com.philips.dreammapper.fragmentsupport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.CustomDialogFragment;
import com.philips.dreammapper.fragment.FeedsFragment;
import com.philips.dreammapper.fragment.HelpWebViewFragment;
import com.philips.dreammapper.fragment.LearnWebViewFragment;
import com.philips.dreammapper.fragment.ReminderWebViewFragment;
import com.philips.dreammapper.fragment.SettingsFragment;
import com.philips.dreammapper.fragment.SleepFragment;
import com.philips.dreammapper.fragment.coaching.CoachingWebViewFragment;
import com.philips.dreammapper.fragment.goals.GoalsWebViewFragment;
import com.philips.dreammapper.utils.AppConfig;
import com.philips.dreammapper.utils.Logger;

import unnamed.AppInitializer;
import unnamed.FragmentNavigator;

public abstract class BaseActivity extends FragmentActivity implements NavigationHost {
    /**
     * Dialog id matched in onCreateDialog.
     */
    public static final int LOADING = 1;
    /**
     * Read-once flag, consumed by isFromMessage.
     */
    protected boolean fromMessage;

    /**
     * Returns true at most once each time the flag is set, since it clears the flag as it answers.
     * A second call right after returns false.
     */
    public boolean isFromMessage() {
        if (this.fromMessage) {
            this.fromMessage = false;
            return true;
        }
        return false;
    }

    public void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLibraries(getApplicationContext());
        // Window features must be requested before content is added to the window, which is why
        // this call runs during onCreate.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
            public void onBackStackChanged() {
                // Fires on pushes and pops alike, so the hooks below run whenever the top of the
                // stack changes, not only on a back press.
                Fragment fragment = FragmentNavigator.getTopFragment(BaseActivity.this);
                if (fragment != null) {
                    Logger.logDebug("BaseActivity", "onBackStackChanged: " + fragment.getClass().getSimpleName());
                    // Only the listed top-level screens trigger onBackStackEvent, and always with
                    // true.
                    if (BaseActivity.this.isPersistentFragment(fragment)) {
                        BaseActivity.this.onBackStackEvent(true);
                    }
                    if (fragment instanceof AbstractBaseFragment) {
                        ((AbstractBaseFragment) fragment).onBackPressed();
                    } else if (fragment instanceof AbstractBaseListFragment) {
                        ((AbstractBaseListFragment) fragment).onBackPressed();
                    }
                }
            }
        });
    }

    @Override // android.app.Activity
    protected Dialog onCreateDialog(int id) {
        // 1 equals LOADING. The waiting dialog is requested with no message strings.
        if (id == 1) {
            return getWaitingDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStop() {
        super.onStop();
        if (!AppConfig.enabled) {
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * Hook called with true when a persistent screen reaches the top. Does nothing unless a
     * subclass overrides it.
     */
    protected void onBackStackEvent(boolean entry) {
    }

    /**
     * Uses the transparent theme plus text from the given string resource. The overload below with
     * only cancelable sets no message.
     */
    public ProgressDialog getProgressDialog(boolean cancelable, int messageResId) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.TransparentDialog);
        progressDialog.setMessage(getString(messageResId));
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    private boolean isPersistentFragment(Fragment fragment) {
        // Uses instanceof, so subclasses of any listed screen also count as persistent.
        return (fragment instanceof SleepFragment) || (fragment instanceof FeedsFragment) || (fragment instanceof GoalsWebViewFragment) || (fragment instanceof CoachingWebViewFragment) || (fragment instanceof ReminderWebViewFragment) || (fragment instanceof LearnWebViewFragment) || (fragment instanceof SettingsFragment) || (fragment instanceof HelpWebViewFragment) || (fragment instanceof CustomDialogFragment);
    }

    protected static void initLibraries(Context context) {
        AppInitializer.getInstance().initialize(context);
    }

    public ProgressDialog getProgressDialog(boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.TransparentDialog);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * Chooses between the styled background theme and the platform default theme. The other
     * overloads always use the transparent theme.
     */
    public ProgressDialog getProgressDialog(boolean cancelable, boolean styledBackground) {
        ProgressDialog progressDialog;
        // styledBackground picks the styled background theme; otherwise the default dialog theme is used.
        if (styledBackground) {
            progressDialog = new ProgressDialog(this, R.style.StyledBackgroundDialog);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }
}
