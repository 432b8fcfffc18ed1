/*
 * Gson model for one consent entry: the JSON keys ConsentType and IsConsented fill the two exposed
 * fields, and consented stays null when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ConsentItem {

    @Expose
    @SerializedName("ConsentType")
    private String consentType;

    @Expose
    @SerializedName("IsConsented")
    private Boolean consented;

    public String getConsentType() {
        return consentType;
    }

    public Boolean getConsented() {
        return consented;
    }
}
