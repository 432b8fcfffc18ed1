package unnamed;

import java.util.List;

public class CountryResponse {
    /**
     * The JSON key is capitalised "Countries", unlike the field name.
     */
    @JsonKey("Countries")
    public List<String> countries;
}
