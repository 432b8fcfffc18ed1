package unnamed;

import java.util.List;

/**
 * Holds a timestamp, a list of SummaryMetric entries and a flag.
 */
public class EntryList {
    /**
     * The timestamp associated with this set of values.
     */
    private long timestamp;
    /**
     * The SummaryMetric entries.
     */
    private List<SummaryMetric> entries;
    private boolean flag;

    /**
     * Throws if no entries have been set yet.
     */
    private boolean hasMultiple()
    {
        return entries.size() > 1;
    }

    public void setTimestamp(long aTimestamp) {
        this.timestamp = aTimestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns a Joda time object for the timestamp value associated
     * with this set of values.
     *
     * @return A Joda time object representing the timestamp.
     */
    public org.joda.time.DateTime getDateTime()
    {
        return new org.joda.time.DateTime(this.timestamp);
    }

    /**
     * Returns the third entry if there are at least three entries, otherwise null.
     */
    public SummaryMetric getThird() {
        // Needs at least three entries.
        return entries.size() > 2 ? entries.get(2) : null;
    }

    /**
     * Returns the second entry if there is more than one entry, otherwise the first.
     */
    public SummaryMetric getSecond() {
        // With a single entry this returns the first; an empty list throws.
        return hasMultiple() ? entries.get(1) : entries.get(0);
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setEntries(List<SummaryMetric> list) {
        this.entries = list;
    }

    /**
     * Returns the first entry if there is more than one entry, otherwise null.
     */
    public SummaryMetric getFirst() {
        // Returns null for a single entry, even though getSecond returns that entry.
        return hasMultiple() ? entries.get(0) : null;
    }

    public void setFlag(boolean aFlag) {
        this.flag = aFlag;
    }

}
