package unnamed;

/**
 * Outcome of a request started from a web screen (DMWebViewFragment and its subclasses): failed
 * with a status, done, or leave for home / retry.
 */
public interface RequestCallback {

    void onRequestFailed(int status);

    void onNavigateHome(int status);

    void onRequestDone();

    void onRetry();
}
