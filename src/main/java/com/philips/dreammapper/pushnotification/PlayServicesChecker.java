package com.philips.dreammapper.pushnotification;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.philips.dreammapper.utils.Logger;

public final class PlayServicesChecker {

	/**
	 * Gets whether Google Play Services is installed and prompts the user if
	 * needed.
	 */
	public static boolean isGooglePlayServicesAvailable(Activity context) {
		// Check that Google Play services is available
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		// Any result other than SUCCESS falls through to either a resolution dialog or a log line,
		// and the method returns false.
		int result = googleAPI.isGooglePlayServicesAvailable(context);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == result) {
			return true;
		}

		// Google play services was not available but we can resolve the issue
		if (googleAPI.isUserResolvableError(result)) {
			// The request code 9000 is what the activity sees in its result callback after the
			// dialog.
			googleAPI.getErrorDialog(context, result, 9000).show();
		} else {
			Logger.logDebug("SM-Detail", "This device is not supported for GCM services");
		}
		return false;
	}
}
