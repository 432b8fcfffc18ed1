/*
 * Stand-in for the app's REST server, for tests and the start command: the patient's mask as
 * GET_MASK answers it and UPDATE_MASK receives it (type code and model code).
 */
package standin;

import com.google.gson.annotations.SerializedName;

public class Mask {

    @SerializedName("MaskType")
    public String type;

    @SerializedName("MaskModelNumber")
    public String modelNumber;

    public Mask() {
    }

    public Mask(String type, String modelNumber) {
        this.type = type;
        this.modelNumber = modelNumber;
    }
}
