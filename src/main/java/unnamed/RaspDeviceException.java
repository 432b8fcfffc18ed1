package unnamed;

/**
 * Contains a {@link FailureReason} 'reason' to indicate the cause of the exception
 */
public class RaspDeviceException extends Throwable {

    /**
     * Extends Throwable directly, so it is checked and callers must catch or declare it.
     */
    private static final long serialVersionUID = 2098158687767612365L;
    private FailureReason reason;

    /**
     * The reason is stored as given; a null reason is kept and returned by getReason.
     */
    public RaspDeviceException(FailureReason reason) {
        this.reason = reason;
    }

    /**
     * Returns the {@link FailureReason} indicating the cause of this exception
     *
     * @return {@link FailureReason}
     */
    public FailureReason getReason() {
        return reason;
    }

    /*
    *
    * An enum of the different possible values for the 'reason' data member
    * indicating the possible causes of the exception
    *
    */
    public enum FailureReason {
        SERIAL_NUMBER_MISMATCH,

        REQUIRED_INTERFACES_UNSUPPORTED,

        COMPLIANCE_OR_SUPER_COMPLIANCE_LOGS_UNSUPPORTED,

        TOO_MANY_DOWNLOAD_ERRORS,

    }
}
