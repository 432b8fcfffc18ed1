package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's link to care: the request status and how many clinicians are linked.
 */
public class CareResponse {

    @SerializedName("Status")
    public int status;

    /**
     * Declared as a String, so parse it before comparing it as a count.
     */
    @SerializedName("HcpCount")
    public String hcpCount;
}
