package unnamed;

/**
 * One log session pulled from the therapy device: the key the device gave it (where the next pull
 * of its log starts) and its data, which is what gets uploaded to the server.
 */
public class Session {
    private final byte[] key;
    private final byte[] data;

    /**
     * Both arrays are stored as given, not copied. Later changes to them show through getKey and
     * toByteArray.
     */
    public Session(byte[] key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] toByteArray() {
        return data;
    }
}
