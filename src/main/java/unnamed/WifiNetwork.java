/*
 * Mutable holder for one Wi-Fi network: the constructor's title, subtitle and code come back from
 * getSsid, getPassphrase and getSecurityType. status is set only by setSignalStrength and starts
 * at 0.
 */
package unnamed;

public class WifiNetwork {
    private String title;
    private String subtitle;
    private int code;
    private int status;

    public WifiNetwork(String title, String subtitle, int code) {
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
    }

    public void setSsid(String title){
        this.title = title;
    }

    public void setSignalStrength(int status){
        this.status = status;
    }

    public int getSignalStrength() {
        return status;
    }

    public String getSsid() {
        return title;
    }

    public String getPassphrase() {
        return subtitle;
    }

    public int getSecurityType() {
        return code;
    }

    public void setSecurityType(int code) {
        this.code = code;
    }

    /**
     * Leaves the strings null and the ints 0.
     */
    public WifiNetwork() {}
}
