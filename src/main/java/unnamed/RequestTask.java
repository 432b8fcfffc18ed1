package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Runs a request's handler off the main thread, then hands the response to the given Handler as
 * the message's obj. A progress dialog, when given, shows while it runs.
 */
public class RequestTask extends NetworkCheckTask {

    private final Handler handler;
    private final ProgressDialog progressDialog;

    public RequestTask(boolean showErrorOnFailure, Context context, Handler handler, ProgressDialog progressDialog) {
        super(context, showErrorOnFailure);
        this.handler = handler;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected Response<?> doInBackground(Request... requests) {
        // The superclass step runs first, and its result is not used here.
        super.doInBackground(requests);
        // Only the first request is run; any further ones are ignored.
        Request request = requests[0];
        if (request instanceof HttpRequest) {
            // Wrapped again, so the Handler receives an HttpResponse for every HttpRequest.
            return new HttpResponse(((HttpRequest) request).content.create(request));
        }
        return request.handler.create(request);
    }

    @Override
    protected void onPostExecute(Response<?> response) {
        // Dismissed before the superclass and the Handler see the response.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPostExecute(response);
        if (handler != null) {
            // Sent with what code 0 and the response as obj. A null Handler means nobody hears the
            // outcome.
            handler.sendMessage(handler.obtainMessage(0, response));
        }
    }
}
