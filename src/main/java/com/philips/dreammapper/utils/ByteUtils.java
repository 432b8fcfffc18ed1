/*
 * Big-endian integer readers and writers over byte arrays, plus a hex formatter, a retrying
 * allocator, a zero-terminated string reader and an element-wise copier. The integer methods catch
 * any exception, such as a bad offset or null array, and rethrow its message. The RASP message
 * classes use them to build and parse payloads.
 */
package com.philips.dreammapper.utils;

/**
 * Reads and writes of integers, and helpers for hex dumps, C-style strings and bounded copies,
 * that report failures as DrudgeryException.
 */
public final class ByteUtils {


    public static int readInt(byte[] data) throws DrudgeryException {
        return readInt(data, 0);
    }


    /**
     * Most significant byte first, each masked with 0xFF so sign bits don't spread: {0x01, 0x02,
     * 0x03} gives 0x010203 = 66051, and {0xFF, 0xFF, 0xFF} gives 16777215, never a negative value.
     */
    public static int readUInt24(byte[] data, int offset) throws DrudgeryException {
        try {
            return ((data[offset++] & 0xFF) << 16)
                    | ((data[offset++] & 0xFF) << 8)
                    | ((data[offset++] & 0xFF) << 0);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * The cast to short makes high values negative, e.g. {0xFF, 0xFE} gives 0xFFFE, read as -2.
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
     * Masks with the long constant 0xFFL so the top byte shifts into a long without sign
     * extension: {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295 here but -1 from readInt.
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
            return ((data[offset++] & 0xFF) << 24)
                    | ((data[offset++] & 0xFF) << 16)
                    | ((data[offset++] & 0xFF) << 8)
                    | ((data[offset++] & 0xFF) << 0);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        }
    }


    /**
     * Writes only the low 24 bits, high byte first, so 0x12345678 is written as 0x34 0x56 0x78; a
     * failure partway leaves earlier bytes written.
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


    public static void writeShort(short s, byte[] data, int offset) throws DrudgeryException {
        try {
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

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, true);
    }

    /**
     * Each byte becomes two nibble lookups; with spaces, every byte, the last included, is
     * followed by one, so {0x0A, 0xFF} gives "0A FF ". Any exception, such as a null array,
     * returns an empty string.
     */
    public static String toHexString(byte[] bytes, boolean withSpaces) {
        try {
            String[] converter = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
            StringBuffer hexBuffer = new StringBuffer(bytes.length * (withSpaces ? 3 : 2));
            for (int i = 0; i < bytes.length; i++) {
                hexBuffer.append(converter[(bytes[i] & 240) >>> 4]);
                hexBuffer.append(converter[bytes[i] & 15]);
                if (withSpaces) {
                    hexBuffer.append(' ');
                }
            }
            return new String(hexBuffer);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * On OutOfMemoryError it requests a garbage collection and tries once more before failing; a
     * negative length fails at once.
     */
    public static byte[] allocateBytes(int length) throws DrudgeryException {
        try {
            return new byte[length];
        } catch (NegativeArraySizeException ex) {
            throw new DrudgeryException("Can't allocate an array having negative size!");
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
            try {
                return new byte[length];
            } catch (OutOfMemoryError ex) {
                throw new DrudgeryException("Out of Memory!");
            }
        }
    }

    /**
     * Stops at the first zero byte or the array end, so an unterminated string runs to the end;
     * decodes with the platform default charset, and a start past the end throws.
     */
    public static String readCString(byte[] src, int startIndex) throws DrudgeryException {
        int endIndex = startIndex;
        try {
            while (endIndex < src.length && src[endIndex] != 0) {
                endIndex++;
            }
            return new String(src, startIndex, endIndex - startIndex);
        } catch (Exception ex) {
            throw new DrudgeryException(ex.getMessage());
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
            throw new DrudgeryException(e.getMessage());
        }
    }

    public static void copyAllBytes(byte[] src, byte[] dst, int dstStart) throws DrudgeryException {
        copyBytes(src, 0, dst, dstStart, src.length);
    }

    /**
     * Copies one element at a time, so bytes before a bad index are already in dst when it throws;
     * a zero or negative len copies nothing.
     */
    public static void copyBytes(byte[] src, int srcStart, byte[] dst, int dstStart, int len) throws DrudgeryException {
        for (int i = 0; i < len; i++) {
            try {
                dst[dstStart + i] = src[srcStart + i];
            } catch (Exception ex) {
                throw new DrudgeryException(ex.getMessage());
            }
        }
    }
}
