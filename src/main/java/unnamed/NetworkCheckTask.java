/*
 * Base for background tasks that check connectivity: the background step only logs whether the
 * device is connected and yields a null response, and the post-execute step rechecks connectivity
 * and, when enabled, shows a generic error dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;
import com.philips.dreammapper.utils.Logger;
import com.philips.dreammapper.utils.NetworkStatus;

public abstract class NetworkCheckTask extends AsyncTask<Request, Void, Response<?>> {

    protected Context context;
    protected boolean showErrorOnFailure;

    protected NetworkCheckTask(Context context, boolean showErrorOnFailure) {
        // A null context leaves the field null, which turns off both checks.
        if (context != null) {
            this.context = context;
        }
        this.showErrorOnFailure = showErrorOnFailure;
    }

    @Override
    protected Response<?> doInBackground(Request... requests) {
        if (context != null) {
            boolean isConnected = NetworkStatus.isConnected(context);
            Logger.logDebug(getClass().getName(), String.format("isConnected = %s", String.valueOf(isConnected)));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Response<?> response) {
        // Connectivity is read again here rather than carried over from doInBackground.
        if (context != null && !NetworkStatus.isConnected(context) && showErrorOnFailure) {
            // The dialog is shown only for an Activity that is neither finishing nor destroyed;
            // other contexts get no message.
            if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                MessageDialog
                        .create(context, R.string.ALERT_ERROR_TITLE, R.string.ALERT_HTTP_GENERIC_ERROR_MESSAGE, R.drawable.icon_launcher, R.string.ALERT_OK_BUTTON)
                        .show();
            }
        }
        super.onPostExecute(response);
    }
}
