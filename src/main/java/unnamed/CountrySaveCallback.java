package unnamed;

/**
 * Hears whether the server saved the patient's country, or the error code when it did not.
 */
public interface CountrySaveCallback {

    void onCountrySaved();

    /**
     * The response code is the only detail of the failure passed on.
     */
    void onCountrySaveFailed(int responseCode);
}
