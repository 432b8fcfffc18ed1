package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A date of the patient summary report, as the server's compact date text (yyyyMMdd).
 */
public class ReportDate {

    /**
     * Kept as text; nothing here parses or checks the date.
     */
    @SerializedName("Value")
    public String value;
}
