package unnamed;

/**
 * The screen a Bluetooth sync of the therapy device reports to: it shows the sync dialog when the
 * sync commands are sent.
 */
public interface BluetoothSyncView {

    /**
     * Called as the sync commands go out; it takes no result.
     */
    void displayBluetoothSyncDialog();
}
