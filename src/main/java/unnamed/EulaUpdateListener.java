package unnamed;

/**
 * A screen told which legal notices the patient has yet to accept: 0 none, 1 the privacy notice,
 * 2 the terms (EULA), 3 both.
 */
public interface EulaUpdateListener {

    /**
     * The same 0 to 3 codes as ConsentCallback.onNavigateHome: 3 is 1 and 2 together.
     */
    void onEULAPrivacyUpdate(int eulaUpdateStatus);
}
