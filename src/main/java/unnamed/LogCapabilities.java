package unnamed;

import com.philips.dreammapper.rasp.RASP_Exception;
import com.philips.dreammapper.utils.ByteUtils;
import com.philips.dreammapper.utils.DrudgeryException;

/**
 * The device's reply to GET_LOG_CAPABILITIES: one record for each log it keeps.
 * Each record is 6 bytes: a type byte, an int read from offset 1, and a flag byte at offset 5.
 */
public class LogCapabilities {
  final private byte types[];
  final private int values[];
  final private boolean flags[];
  final private byte count;
  private int total = 0;

  public LogCapabilities(byte[] data) throws RASP_Exception {
    // Empty input, or input that is not a whole number of records, is rejected. For example, 12
    // bytes give 2 records and 13 bytes fail.
    if (data == null || data.length == 0 || data.length % 6 != 0) {
      throw new RASP_Exception("Log info has incorrect length!");
    }

    count = (byte) (data.length / 6);
    types = new byte[count];
    values = new int[count];
    flags = new boolean[count];

    for (int i = 0; i < count; ++i) {
      types[i] = data[i * 6];

      try {
        // A DrudgeryException from this read is rethrown below as RASP_Exception with its message,
        // so callers see one exception type.
        values[i] = ByteUtils.readInt(data, i * 6 + 1);
        flags[i] = data[i * 6 + 5] != 0;
      } catch (DrudgeryException e) {
        throw new RASP_Exception(e.getMessage());
      }

      // total accumulates the int values of all records.
      total += values[i];
    }
  }

  /**
   * Returns the array itself, so a change the caller makes shows here too.
   */
  public byte[] getTypes() {
    return types;
  }
}
