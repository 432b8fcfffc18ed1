package unnamed;

/**
 * Outcome of a contact preferences request (PreferenceManager), such as a web screen starts after
 * the phone number was changed: failed with a status, or done.
 */
public interface RequestCallback {

    void onRequestFailed(int status);

    void onRequestDone();
}
