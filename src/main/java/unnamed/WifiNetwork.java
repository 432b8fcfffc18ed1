package unnamed;

/**
 * The constructor leaves status at 0. The no-arg constructor also leaves title and subtitle null
 * and code at 0.
 */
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

    public void setTitle(String title){
        this.title = title;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WifiNetwork() {}
}
