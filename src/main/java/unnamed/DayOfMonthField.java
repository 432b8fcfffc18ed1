package unnamed;

/**
 * Implements a day of month field supported by {@code BasicChronology}.
 *
 * @see BasicChronology
 *
 */
final class DayOfMonthField extends PreciseDurationField {

    /** The chronology of this field. */
    private final BasicChronology chronology;

    /**
     * Constructor.
     *
     * @param chronology  the chronology of this field, not null
     * @param days  the day duration field, not null
     */
    DayOfMonthField(BasicChronology chronology, org.joda.time.g days) {
        super(org.joda.time.d.E(), days);
        this.chronology = chronology;
    }

    @Override
    public int get(long instant) {
        return this.chronology.getDayOfMonth(instant);
    }

    @Override
    public int getMinimumValue() {
        // The minimum is 1, which overrides the zero minimum of PreciseDurationField.
        return 1;
    }

    @Override
    public int getMaximumValue() {
        // This is the largest day in any month; the per-instant limit is
        // getMaximumValueForInstant.
        return this.chronology.getMaxDaysInAnyMonth();
    }

    @Override
    protected int getValidValue(long instant, int value) {
        int max = this.getMaximumValueForInstant(instant);
        if (value <= max && value >= 1) {
            return max;
        }
        return this.getMaximumValueForInstant(instant);
    }

    @Override
    public org.joda.time.g getRangeField() {
        // Months are the range field, so day values stay within one month.
        return this.chronology.getMonthsField();
    }

    @Override
    public int getMaximumValueForInstant(long instant) {
        // The limit depends on the month taken from the instant.
        return this.chronology.getMaxDaysInMonth(this.chronology.getMonthOfYear(instant));
    }

    @Override
    public boolean isLeap(long instant) {
        // The leap test is delegated to the chronology's leap-day check.
        return this.chronology.isLeapDay(instant);
    }
}
