package unnamed;

/**
 * Callback for status messages with a progress value, and for messages shown alone.
 */
public interface BluetoothProgressUpdater {
	void updateProgress(String message, int progress);
	void showMessage(String message);
}
