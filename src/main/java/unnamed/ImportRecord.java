package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The most recent import of therapy data in the patient summary report, as the server's compact
 * date-time text (yyyyMMddHHmmss).
 */
public class ImportRecord {

    /**
     * Kept as text; nothing here parses or checks the date.
     */
    @SerializedName("Value")
    public String value;
}
