package unnamed;

/**
 * One row of the settings list: its row type (0 section header, 1 Bluetooth toggle, 2 text and
 * value, 3 text, value and arrow, 4 text and arrow, 5 small toggle), its label and its value,
 * with the accessibility descriptions of the label and of the value.
 */
public class SettingItem {
    public final int type;
    public final CharSequence label;
    public final Object value;
    private CharSequence contentDescription;
    private CharSequence valueDescription;
    /**
     * Section and position stay 0 until their setters are called.
     */
    private int section;
    private int position;

    public SettingItem(int type, String label, Object value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    /**
     * Both descriptions stay null until this is called. Callers of the getters must allow for
     * null.
     */
    public void setDetails(String contentDescription, String valueDescription) {
        this.contentDescription = contentDescription;
        this.valueDescription = valueDescription;
    }

    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public CharSequence getValueDescription() {
        return valueDescription;
    }

    /**
     * Index of the section (in setting_lists) the row belongs to.
     */
    public void setSection(int section) {
        this.section = section;
    }

    /**
     * Position of the row in the whole list, headers included.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
