package unnamed;

/**
 * Outcome of a server request with nothing to hand back: done, or the HTTP status it failed with
 * (408 for a connection, server or parse error).
 */
public interface ResponseListener {

    void onSuccess();

    void onFailure(int statusCode);
}
