package unnamed;

/**
 * Receives the patient's country code from MaskDataRequest, or an error code on failure.
 */
public interface MaskDataListener {

    /**
     * countryCode is null when the reply has no CountryCode or it is JSON null.
     */
    void onDataLoaded(String countryCode);

    void onRequestError(int error);
}
