package unnamed;

/**
 * Told whether the user granted the run-time permission a screen asked for.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
