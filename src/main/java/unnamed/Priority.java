package unnamed;

public enum Priority {
    /**
     * Declared first, so DEFAULT has ordinal 0, ahead of VERY_LOW.
     */
    DEFAULT,

    /**
     * Event's priority is lowest
     */
    VERY_LOW,

    /**
     * Event's priority is highest
     */
    HIGHEST

}
