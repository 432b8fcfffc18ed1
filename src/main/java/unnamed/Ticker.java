/*
 * Lets a caller stop a ticker or change its tick interval.
 */
package unnamed;

public interface Ticker {
    void stop();

    void setInterval(int milliseconds);

}
