/*
 * Gson target that fills a list of strings from the JSON key "Countries".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryResponse {
    @SerializedName("Countries")
    public List<String> countries;
}
