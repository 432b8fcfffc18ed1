package com.philips.dreammapper.connectionscheduler;

import com.philips.dreammapper.utils.ByteUtils;

/**
 * This class is HexConverter for synchronizing.
 */
public class HexConverter {

    /**
     * To convert byte to Hex String
     * @param bytes bytes to convert
     * @return hex string, empty for null or empty input
     */
    public static String toHexString(byte[] bytes) {
        // Null and empty input both give "" rather than a call into ByteUtils.
        if (bytes == null) {
            return "";
        }

        if (bytes.length == 0) {
            return "";
        }

        // The false flag is passed straight to ByteUtils. Its meaning depends on that method.
        return ByteUtils.toHexString(bytes, false);
    }
}
