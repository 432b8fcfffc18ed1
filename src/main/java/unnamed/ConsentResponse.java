package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The patient's consents as the server returns them.
 */
public class ConsentResponse {

    @SerializedName("Consents")
    private List<ConsentItem> consents;

    /**
     * Null when the reply has no "Consents" key, since Gson then leaves the field unset.
     */
    public List<ConsentItem> getConsents() {
        return consents;
    }
}
