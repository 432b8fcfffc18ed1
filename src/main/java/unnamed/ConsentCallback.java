package unnamed;

/**
 * Outcome of the patient consent request (PatientConsentRequest): done, with the consent option
 * for the home screen (0 Privacy and EULA accepted, 1 Privacy missing, 2 EULA missing, 3 both
 * missing), or failed.
 */
public interface ConsentCallback {

    /**
     * The status is one of 0 to 3, the same codes EulaUpdateListener uses.
     */
    void onNavigateHome(int status);

    void onRetry();
}
