package unnamed;

/**
 * Callback for status messages with a progress value, and for errors.
 */
public interface BluetoothProgressUpdater {
	void onStatus(String message, int progress);
	void onError(String message);
}
