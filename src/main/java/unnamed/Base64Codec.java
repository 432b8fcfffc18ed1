package unnamed;

import java.util.Base64;

/**
 * Base64 text for the binary fields of the server's JSON (device data, settings packets).
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // Basic decoder: text with line breaks or characters outside the alphabet throws
        // IllegalArgumentException.
        return Base64.getDecoder().decode(text);
    }
}
