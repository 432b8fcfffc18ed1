package com.philips.dreammapper.models;

/**
 * One row of the sleep screen's details list: a label, its value, and the accessibility ID the
 * row is announced by.
 */
public class DetailsSummaryModel {

    private final String label;
    private final String value;
    /**
     * Not final and not set by the constructor: it stays null until setAccessibilityID is called,
     * unlike label and value.
     */
    private CharSequence accessibilityID;

    public DetailsSummaryModel(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public CharSequence getAccessibilityID() {
        return accessibilityID;
    }

    public void setAccessibilityID(CharSequence accessibilityID) {
        this.accessibilityID = accessibilityID;
    }
}
