package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded week of sleep data: the days (newest first once sorted), the time of the most recent
 * import, and the registration and therapy start dates the report carried.
 */
public class SleepDataSet {

    /**
     * This starts as an empty list. setEntries replaces it with the caller's list, not a copy.
     */
    private List<EntryList> entries = new ArrayList<>();
    /**
     * The server's compact date-time of the latest import (yyyyMMddHHmmss) as a number.
     */
    private long mostRecentImport;
    private long registrationDate;
    private long therapyStartDate;
    /**
     * This is false until setConnected is called.
     */
    private boolean connected;

    public List<EntryList> getEntries() {
        return entries;
    }

    public void setEntries(List<EntryList> entries) {
        this.entries = entries;
    }

    public long getMostRecentImport() {
        return mostRecentImport;
    }

    /**
     * Fourteen digits fit a long, whose limit has nineteen, but they would overflow an int.
     */
    public void setMostRecentImport(long mostRecentImport) {
        this.mostRecentImport = mostRecentImport;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setTherapyStartDate(long therapyStartDate) {
        this.therapyStartDate = therapyStartDate;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
