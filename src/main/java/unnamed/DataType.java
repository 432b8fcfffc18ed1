package unnamed;

/**
 * The device's data format (reply to GET_DATA_TYPE): the format byte and the versions it supports.
 */
public class DataType {

    private final byte dataFormat;
    private final byte[] dataFormatVersions;

    public DataType(byte dataFormat, byte[] dataFormatVersions) {
        this.dataFormat = dataFormat;
        // Stored and returned as given, not copied, so a change to the array shows to every
        // holder.
        this.dataFormatVersions = dataFormatVersions;
    }

    public byte getDataFormat() {
        return dataFormat;
    }

    public byte[] getDataFormatVersions() {
        return dataFormatVersions;
    }
}
