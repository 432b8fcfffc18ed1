package unnamed;

import android.content.Context;

import com.philips.dreammapper.R;
import com.philips.dreammapper.models.RespironicsUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One mask model of the app's catalogue: its model code and type (as MaskSetting), the string of
 * its name and the drawable of its picture. The three "other" models stand for any mask not in the
 * list; the app has no fit data for them, so they are the unsupported ones.
 */
public class Mask extends MaskSetting {
    /**
     * Fixed, so that serialized Masks keep reading back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The catalogue, grouped by type; getMasks keeps this order.
     */
    private static final List<Mask> CATALOGUE = Collections.unmodifiableList(Arrays.asList(
            new Mask(RespironicsUser.MASK_DREAMWEAR_FULLFACE, MaskType.FULL_FACE, R.string.MASK_NAME_DREAMWEAR_FULLFACE, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_AMARA, MaskType.FULL_FACE, R.string.MASK_NAME_AMARA, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_AMARA_GEL, MaskType.FULL_FACE, R.string.MASK_NAME_AMARA_GEL, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_AMARA_VIEW, MaskType.FULL_FACE, R.string.MASK_NAME_AMARA_VIEW, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_GELBLUE_FULL, MaskType.FULL_FACE, R.string.MASK_NAME_GELBLUE_FULL, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_FITLIFE, MaskType.FULL_FACE, R.string.MASK_NAME_FITLIFE, R.drawable.mask_full_face),
            new Mask(RespironicsUser.MASK_OTHER_FULL_FACE, MaskType.FULL_FACE, R.string.MASK_NAME_OTHER_FULL_FACE, R.drawable.mask_full_face),

            new Mask(RespironicsUser.DREAM_WEAR, MaskType.NASAL, R.string.MASK_NAME_DREAMWEAR, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_DREAM_WISP, MaskType.NASAL, R.string.MASK_NAME_DREAM_WISP, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_DREAM_FIT_3100_NC, MaskType.NASAL, R.string.MASK_NAME_DREAM_FIT_3100_NC, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_WISP, MaskType.NASAL, R.string.MASK_NAME_WISP, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_WISP_PEDIATRIC, MaskType.NASAL, R.string.MASK_NAME_WISP_PEDIATRIC, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_PICO, MaskType.NASAL, R.string.MASK_NAME_PICO, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_TRUE_BLUE, MaskType.NASAL, R.string.MASK_NAME_TRUE_BLUE, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_GELBLUE, MaskType.NASAL, R.string.MASK_NAME_GELBLUE, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_EASYLIFE, MaskType.NASAL, R.string.MASK_NAME_EASYLIFE, R.drawable.mask_nasal),
            new Mask(RespironicsUser.MASK_OTHER_NASAL, MaskType.NASAL, R.string.MASK_NAME_OTHER_NASAL, R.drawable.mask_nasal),

            new Mask(RespironicsUser.MASK_DREAMWEAR_GEL, MaskType.PILLOWS, R.string.MASK_NAME_DREAMWEAR_GEL, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_DREAM_FIT_3100_SP, MaskType.PILLOWS, R.string.MASK_NAME_DREAM_FIT_3100_SP, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_NUANCE, MaskType.PILLOWS, R.string.MASK_NAME_NUANCE, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_NUANCE_PRO, MaskType.PILLOWS, R.string.MASK_NAME_NUANCE_PRO, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_GOLIFE, MaskType.PILLOWS, R.string.MASK_NAME_GOLIFE, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_OPTILIFE, MaskType.PILLOWS, R.string.MASK_NAME_OPTILIFE, R.drawable.mask_pillows),
            new Mask(RespironicsUser.MASK_OTHER_PILLOW, MaskType.PILLOWS, R.string.MASK_NAME_OTHER_PILLOW, R.drawable.mask_pillows)));

    /**
     * A string resource id. MaskModelAdapter resolves it through Context.getString.
     */
    public final int nameResId;
    /**
     * A drawable resource id, shared by every model of one type.
     */
    public final int imageResId;

    /**
     * Private, so only the catalogue creates Masks, and from and isUnsupported see every model
     * there is.
     */
    private Mask(String model, MaskType type, int nameResId, int imageResId) {
        super(model, type);
        this.nameResId = nameResId;
        this.imageResId = imageResId;
    }

    /**
     * The models of one type, in catalogue order; the list is the caller's to keep. The context is
     * not needed for the fixed catalogue.
     */
    public static List<Mask> getMasks(MaskType type, Context context) {
        // A new list on every call. Changing it leaves the catalogue untouched.
        List<Mask> masks = new ArrayList<>();
        for (Mask mask : CATALOGUE) {
            // Enum constants are single instances, so == compares types. A null type matches no
            // entry and gives an empty list.
            if (mask.type == type) {
                masks.add(mask);
            }
        }
        return masks;
    }

    /**
     * The catalogue model of a GET_MASK reply, compared ignoring case, or null when the reply has no
     * data or names no known model. "generic", which UPDATE_MASK sends for an "other" model, gives
     * the "other" model of the reply's type.
     */
    public static Mask from(MaskResponse response) {
        // A missing level anywhere in the reply gives null, the same result as an unknown model.
        if (response == null || response.data == null || response.data.maskModelNumber == null) {
            return null;
        }
        String model = response.data.maskModelNumber;
        // fromCode gives null for a null or unknown code. That matters only for a "generic" reply,
        // which then matches nothing and returns null.
        MaskType type = MaskType.fromCode(response.data.maskType);
        for (Mask mask : CATALOGUE) {
            // For "generic", the first "other" model of the reply's type is returned, and its
            // model code is ignored.
            if (model.equalsIgnoreCase(RespironicsUser.GENERIC)) {
                if (mask.type == type && mask.isUnsupported()) {
                    return mask;
                }
            } else if (mask.model.equalsIgnoreCase(model)) {
                return mask;
            }
        }
        return null;
    }

    /**
     * True for the three "other" models.
     */
    public boolean isUnsupported() {
        // Compared with equals, so case counts here, unlike the match in from.
        return model.equals(RespironicsUser.MASK_OTHER_FULL_FACE)
                || model.equals(RespironicsUser.MASK_OTHER_NASAL)
                || model.equals(RespironicsUser.MASK_OTHER_PILLOW);
    }
}
