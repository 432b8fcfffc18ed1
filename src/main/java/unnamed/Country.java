package unnamed;

/**
 * A supported country: its localized display name, its ISO code and whether it is enabled.
 */
public class Country {
    private final String name;
    private final String code;
    /**
     * CountryAdapter shows every country it is given, so filter on isEnabled before passing it a
     * list.
     */
    private final boolean enabled;

    public Country(String name, String code, boolean enabled) {
        this.name = name;
        this.code = code;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
