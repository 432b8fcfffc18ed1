package unnamed;

/**
 * This interface is to notify the Fragment that the user had pressed a Cancel button.
 */

public interface CancelPressedCallback {
    /**
     * This method is called when the user presses the Cancel button.
     */
    void onCancelPressedCallback();
}
