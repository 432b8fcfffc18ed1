package unnamed;

import java.util.List;

/**
 * One metric of a day (usage, AHI or mask fit): its title, value and unit for the summary, and the
 * title and rows of its details list.
 */
public class SummaryMetric {

    private String title;
    /**
     * Value and unit are separate strings, so the summary can show them apart.
     */
    private String value;
    private String unit;
    private String detailsTitle;
    /**
     * The list stays null until setItems and is stored as given.
     */
    private List<SummaryItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDetailsTitle() {
        return detailsTitle;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    public List<SummaryItem> getItems() {
        return items;
    }

    public void setItems(List<SummaryItem> items) {
        this.items = items;
    }
}
