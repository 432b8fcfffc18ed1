package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The GET_MASK reply: {"data": {"MaskType": ..., "MaskModelNumber": ...}}, with data null when the
 * user has no mask yet.
 */
public class MaskResponse {
    /**
     * Null when the user has no mask, and Mask.from then returns null.
     */
    public MaskData data;

    /**
     * The user's mask as the server stores it: the type code and the model code.
     */
    public static class MaskData {
        @SerializedName("MaskType")
        public String maskType;

        @SerializedName("MaskModelNumber")
        public String maskModelNumber;
    }
}
