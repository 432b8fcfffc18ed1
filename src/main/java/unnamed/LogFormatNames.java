package unnamed;

/**
 * Provides looked up names such as names for log IDs and file format types.
 */
public final class LogFormatNames {
    /**
     * The array index is the log ID, so the order of the entries is fixed.
     */
    private static final String[] logIdNames = {
            "Compliance",
            "Super Compliance",
            "Super Compliance Details",
            "Device",
            "Error",
            "Q/ASV4 Periodic",
            "Oximetry"
    };
    private static final String[] formatTypeNames = {
            "UDF"
    };

    /**
     * Returns the name for the specified Log ID.
     *
     * @param idList The log ID.
     * @return the name for the specified Log ID.
     */
    public static String logIdName(byte idList) {
        try {
            // The byte is signed, so an ID above 127 becomes negative and falls into the unknown
            // branch; for example 200 reads as -56.
            return logIdNames[idList];
        } catch (ArrayIndexOutOfBoundsException e) {
            // If an invalid index is used, just return a generic message
            return "Unknown Log ID (" + idList + ")";
        }
    }

    /**
     * Returns the name for the specified log format type.
     *
     * @param formatType the log format type.
     * @return the name for the specified log format type.
     */
    public static String formatTypeName(int formatType) {
        try {
            // Negative and too-large indexes both produce the generic text instead of throwing.
            return formatTypeNames[formatType];
        } catch (ArrayIndexOutOfBoundsException e) {
            // If an invalid index is used, just return a generic message
            return "Unknown Format Type (" + formatType + ")";
        }
    }
}
