package unnamed;

/**
 * Fields are filled from the ConsentType and IsConsented JSON keys.
 */
public class ConsentItem {

    @JsonExposed
    @JsonName("ConsentType")
    private String consentType;

    @JsonExposed
    @JsonName("IsConsented")
    private Boolean consented;

    public String getConsentType() {
        return consentType;
    }

    /**
     * The value is a boxed Boolean, so null means it was not set.
     */
    public Boolean getConsented() {
        return consented;
    }
}
