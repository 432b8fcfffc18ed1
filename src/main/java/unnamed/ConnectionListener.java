package unnamed;

/**
 * Hears how a consent sent to the server by SerialRequest went: saved, or failed with an HTTP
 * status.
 */
public interface ConnectionListener {

    void onSuccess();

    /**
     * The status code is the only detail of the failure passed on.
     */
    void onError(int statusCode);
}
