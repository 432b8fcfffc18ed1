/*
 * Contract for a host activity, letting fragments switch screens on a numbered stack and get
 * waiting dialogs.
 */
package com.philips.dreammapper.fragmentsupport;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

public interface NavigationHost
{
    public void navigateFragmentTo(int stackType, Fragment replacement);

    public void setupAppTitle(boolean show);

    public Dialog getWaitingDialog(String... msg);
}
