/*
 * Holds the contact-preferences reply as Gson fills it: each field takes its value from the JSON
 * key in its annotation, not from its Java name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's contact preferences as the server returns them, with the user's GUID.
 */
public class ContactPreferencesResponse {

    /**
     * A key absent from the reply leaves its boolean false and its string null.
     */
    @SerializedName("ContactByEmail")
    public boolean contactByEmail;

    @SerializedName("ContactByText")
    public boolean contactByText;

    @SerializedName("ContactPreferenceEmail")
    public String contactPreferenceEmail;

    @SerializedName("ContactPreferenceMobileNumber")
    public String contactPreferenceMobileNumber;

    @SerializedName("ContactPreferenceCarrierGuid")
    public String contactPreferenceCarrierGuid;

    @SerializedName("ContactPreferenceUserGuid")
    public String contactPreferenceUserGuid;
}
