package unnamed;

/**
 * A command that a request handler runs: a server request, a device operation or a setup step.
 */
public interface CommandType {

    /**
     * Where a server request is sent; commands run on the phone or the device have none.
     */
    default String getUrl() {
        // Null marks a command with no server request; check for it before sending.
        return null;
    }
}
