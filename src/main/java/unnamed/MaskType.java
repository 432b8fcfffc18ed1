package unnamed;

import com.philips.dreammapper.R;

/**
 * The kinds of mask; the user's mask is kept as its code. A type with exclusions is not offered
 * where the patient's country is one of them.
 */
public enum MaskType {
    FULL_FACE("full-face", R.string.SCREEN_MASK_FULL_FACE, R.string.SCREEN_MASK_FULL_FACE_TITLE),
    NASAL("nasal", R.string.SCREEN_MASK_NASAL, R.string.SCREEN_MASK_NASAL_TITLE),
    PILLOWS("pillows", R.string.SCREEN_MASK_PILLOWS, R.string.SCREEN_MASK_PILLOWS_TITLE);

    public final String code;
    public final int nameResId;
    private final int titleResId;
    private final String[] exclusions;

    MaskType(String code, int nameResId, int titleResId, String... exclusions) {
        this.code = code;
        this.nameResId = nameResId;
        this.titleResId = titleResId;
        // A type with no exclusions stores null, not an empty array, so callers of getExclusions
        // must check for null. None of the three types has any.
        this.exclusions = exclusions.length == 0 ? null : exclusions;
    }

    public static MaskType fromCode(String code) {
        for (MaskType type : values()) {
            // Case is ignored. A null code matches nothing, so fromCode(null) returns null.
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return code;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String[] getExclusions() {
        return exclusions;
    }
}
