/*
 * Holds the numeric error code Gson reads from a JSON body's ErrorCode key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("ErrorCode")
    public int errorCode;
}
