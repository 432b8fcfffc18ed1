/*
 * Computes the two-byte checksum that RaspChannel appends to frames and verifies on receipt.
 */
package com.philips.dreammapper.utils;

public final class Checksum {

    /**
     * Computes the 16-bit RASP checksum over the first len bytes.
     */
    public static final short checksum(byte[] bytes, short len) {

        int r = 0x55;
        int t = 0x55;

        // Reads min(len, bytes.length) bytes, keeping r as the running byte sum mod 255 and t as
        // the sum of r values mod 65536; empty input gives 0x5555.
        for (int ix = 0; ix < len && ix < bytes.length; ++ix) {
            r = (short) (r + (0xFF & bytes[ix]));
            if (r >= 0xFF) {
                r -= 0xFF;
                r = (short) r;
            }
            t += r;
            if (t >= 0x10000) {
                t -= 0x10000;
            }
        }

        int t2 = ((t % 0xFF) + r) % 0xFF;
        short msb = (short) (0xFF & (0xFF - t2));
        int lsb = 0xFF & (0xFF - ((r + msb) % 0xFF));
        short val = (short) (lsb | (msb << 8));
        return val;
    }
}
