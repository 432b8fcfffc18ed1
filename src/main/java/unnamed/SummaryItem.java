package unnamed;

/**
 * One row of a metric's details: a label and its value with units.
 */
public class SummaryItem {

    private String label;
    /**
     * This is display text with the units already in it. Both fields stay null until set.
     */
    private String valueAndUnits;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValueAndUnits() {
        return valueAndUnits;
    }

    public void setValueAndUnits(String valueAndUnits) {
        this.valueAndUnits = valueAndUnits;
    }
}
