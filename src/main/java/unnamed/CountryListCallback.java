package unnamed;

import java.util.List;

/**
 * Receives the country codes the server allows, or the error code when they could not be loaded.
 */
public interface CountryListCallback {

    /**
     * Codes only, without display names or the enabled flag.
     */
    void onCountryListReceived(List<String> countryCodes);

    void onCountryListFailed(int responseCode);
}
