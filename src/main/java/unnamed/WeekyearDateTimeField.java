/*
 * Date-time field whose value is read and written through the BasicChronology given to the
 * constructor. b(instant, value) moves an instant to another value while keeping its dayOfWeek and
 * capping its week position. The add methods route through b, e rounds an instant down, and c
 * returns what is left after e.
 */
package unnamed;

final class WeekyearDateTimeField extends DelegatedDateTimeField {
    private final BasicChronology chronology;

    WeekyearDateTimeField(BasicChronology chronology) {
        super(org.joda.time.d.R(), chronology.P());
        this.chronology = chronology;
    }

    @Override
    public int a(long millis) {
        return this.chronology.h(millis);
    }

    @Override
    public long b(long instant, int value) {
        // The range check uses the absolute value, so a negative value is checked by its
        // magnitude.
        ExactMath.verifyFieldValue(this, Math.abs(value), this.chronology.V(), this.chronology.U());
        int thisWeekyear = a(instant);
        // If the value is already there, instant comes back untouched and all the week arithmetic
        // is skipped.
        if (thisWeekyear == value) {
            return instant;
        }
        int dayOfWeek = this.chronology.b(instant);
        int weeksInFromYear = this.chronology.e(thisWeekyear);
        int weeksInToYear = this.chronology.e(value);
        // minWeeks takes the smaller count, then thisWeek if that is not larger. Counts 53 and 52
        // with thisWeek 53 give 52; thisWeek 10 gives 10.
        int minWeeks = weeksInFromYear < weeksInToYear ? weeksInFromYear : weeksInToYear;
        int thisWeek = this.chronology.g(instant);
        if (thisWeek <= minWeeks) {
            minWeeks = thisWeek;
        }
        long millis = this.chronology.f(instant, value);
        int newWeekyear = a(millis);
        // 604800000 ms is 7 × 86,400,000, one week; millis moves a week toward value when
        // a(millis) lands on a neighbouring value.
        if (newWeekyear < value) {
            millis += 604800000;
        } else if (newWeekyear > value) {
            millis -= 604800000;
        }
        // Moves millis by (minWeeks - chronology.g(millis)) weeks, then hands the result and the
        // saved dayOfWeek to chronology.f().b.
        return this.chronology.f().b((((long) (minWeeks - this.chronology.g(millis))) * 604800000) + millis, dayOfWeek);
    }

    @Override
    public int c() {
        return this.chronology.U();
    }

    @Override
    public int d() {
        return this.chronology.V();
    }

    @Override
    public long e(long instant) {
        instant = this.chronology.B().e(instant);
        int week = this.chronology.g(instant);
        // After chronology.B().e, steps back week - 1 weeks: week 3 moves back 1,209,600,000 ms,
        // and week 1 is returned as is.
        if (week > 1) {
            return instant - (((long) (week - 1)) * 604800000);
        }
        return instant;
    }

    @Override
    public long a(long instant, int amount) {
        // Otherwise the target a(instant) + amount is set through b, so the week and day handling
        // there applies.
        if (amount == 0) {
            return instant;
        }
        return b(instant, a(instant) + amount);
    }

    @Override
    public long c(long instant) {
        return instant - e(instant);
    }

    @Override
    public long a(long instant, long durationToAdd) {
        // The long amount goes through ExactMath.toIntExact before the int version runs.
        return a(instant, ExactMath.toIntExact(durationToAdd));
    }

    @Override
    public boolean b(long instant) {
        // True when the same e call used for weeksInFromYear, applied to the value a(instant)
        // returns, exceeds 52.
        if (this.chronology.e(this.chronology.h(instant)) > 52) {
            return true;
        }
        return false;
    }

    @Override
    public org.joda.time.g b() {
        return this.chronology.C();
    }

    @Override
    public org.joda.time.g f() {
        return null;
    }

    @Override
    public boolean h() {
        return false;
    }
}
