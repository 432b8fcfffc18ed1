package unnamed;

import java.util.List;

/**
 * Outcome of a server request: its result list, or the HTTP status it failed with (408 for a
 * connection, server or parse error).
 */
public interface ResponseCallback {

    void onSuccess(List<?> result);

    void onFailure(int statusCode);
}
