package com.philips.dreammapper.utils;

public final class ByteUtils {


    public static int readInt(byte[] data) throws DrudgeryException {
        return readInt(data, 0);
    }


    /**
     * Reads 3 big-endian bytes as an unsigned value from 0 to 16777215.
     */
    public static int readUInt24(byte[] data, int offset) throws DrudgeryException {
        try {
            // Any failure, including a short array or a null array, surfaces as DrudgeryException
            // with the original message.
            return ((data[offset++] & 0xFF) << 16)
                    | ((data[offset++] & 0xFF) << 8)
                    | ((data[offset++] & 0xFF) << 0);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * Big-endian. Example: bytes 0x12 0x34 give 0x1234.
     */
    public static short readShort(byte[] data, int offset) throws DrudgeryException {
        try {
            return (short) (((data[offset++] & 0xFF) << 8)
                    | ((data[offset++] & 0xFF) << 0));
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * The result is a long, so 0xFFFFFFFF reads as 4294967295 rather than -1.
     */
    public static long readUInt32(byte[] data, int offset) throws DrudgeryException {
        try {
            return ((data[offset++] & 0xFFL) << 24)
                    | ((data[offset++] & 0xFFL) << 16)
                    | ((data[offset++] & 0xFFL) << 8)
                    | ((data[offset++] & 0xFFL) << 0);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    public static int readInt(byte[] data, int offset) throws DrudgeryException {
        try {
            // Signed result: a first byte of 0x80 or above gives a negative int.
            return ((data[offset++] & 0xFF) << 24)
                    | ((data[offset++] & 0xFF) << 16)
                    | ((data[offset++] & 0xFF) << 8)
                    | ((data[offset++] & 0xFF) << 0);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * Bits above 24 are dropped. Example: 0x01ABCDEF writes AB CD EF.
     */
    public static void writeInt24(int i, byte[] data, int offset) throws DrudgeryException {
        try {
            data[offset++] = (byte) ((i >>> 16) & 0xFF);
            data[offset++] = (byte) ((i >>> 8) & 0xFF);
            data[offset++] = (byte) ((i) & 0xFF);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * Writes high byte first, matching readShort.
     */
    public static void writeShort(short s, byte[] data, int offset) throws DrudgeryException {
        try {
            // A partial write can happen if the array ends mid-value, because bytes are stored
            // before the index fails.
            data[offset++] = (byte) ((s >>> 8) & 0xFF);
            data[offset++] = (byte) ((s) & 0xFF);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    public static byte[] intToBytes(int i) throws DrudgeryException {
        byte[] b = new byte[4];
        writeInt(i, b);
        return b;
    }


    public static void writeInt(int i, byte[] data) throws DrudgeryException {
        writeInt32(i, data, 0);
    }


    public static void writeInt32(int i, byte[] data, int offset) throws DrudgeryException {
        try {
            data[offset++] = (byte) ((i >>> 24) & 0xFF);
            data[offset++] = (byte) ((i >>> 16) & 0xFF);
            data[offset++] = (byte) ((i >>> 8) & 0xFF);
            data[offset++] = (byte) ((i) & 0xFF);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }
}
