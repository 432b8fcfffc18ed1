package unnamed;

import java.io.Serializable;

/**
 * A mask as the server keeps it: the model code and the mask type. MaskUpdateRequest sends it and
 * StateListener receives it back.
 */
public class MaskSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Mask.from compares it ignoring case. isUnsupported compares it exactly.
     */
    public final String model;
    public final MaskType type;

    public MaskSetting(String model, MaskType type) {
        this.model = model;
        this.type = type;
    }
}
