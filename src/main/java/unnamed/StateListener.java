package unnamed;

/**
 * Callback for state changes and the resulting mask setting.
 */
public interface StateListener {
    /**
     * Reports the current state.
     * @param state State
     */
    void onState(int state);

    /**
     * Reports the resulting mask setting.
     * @param mask MaskSetting
     */
    void onResult(MaskSetting mask);
}
