package unnamed;

/**
 * Receives the user's mask from MaskRequest (null when none is set), or an error code on failure.
 */
public interface MaskListener {

    /**
     * mask may be null; callers must handle it.
     */
    void onMaskReceived(Mask mask);

    void onError(int errorCode);
}
