/*
 * Provides a chronology-backed date-time field whose values run from 1 to daysInWeek, a length
 * read once from the chronology in the constructor. Adding splits an instant into a year and a
 * position within it, shifts the position, and carries whole multiples of daysInWeek into the
 * year. It then rebuilds the instant through the chronology and keeps the time part. Setting a
 * value keeps the year and clamps the third component to what the chronology allows for the new
 * value.
 */
package unnamed;

class DayOfWeekInMonthField extends DelegatedDateTimeField {
  private final BasicChronology chronology;
  private final int daysInWeek;
  private final int dayOfWeek;

  DayOfWeekInMonthField(BasicChronology chronology, int i) {
    super(org.joda.time.d.N(), chronology.O());
    this.chronology = chronology;
    daysInWeek = this.chronology.T();
    // The fixed position that b(long) tests against.
    dayOfWeek = i;
  }

  @Override
  public boolean h() {
    return false;
  }

  @Override
  public int d() {
    return 1;
  }

  @Override
  public int c() {
    return daysInWeek;
  }

  @Override
  public int a(long instant) {
    return chronology.f(instant);
  }

  @Override
  public long a(long instant, int value) {
    // Adding zero returns the instant unchanged, without consulting the chronology.
    if (value == 0) {
      return instant;
    }

    final long timePart = chronology.e(instant);
    final int year = chronology.i(instant);
    final int dayOfWeekYear = chronology.d(instant, year);

    final int daysFromStartOfYear = (dayOfWeekYear - 1) + value;

    int newYear;
    int newDayOfYear;
    // Example with daysInWeek 7: position 2 plus -3 gives -2. Here the signs differ, so newYear
    // becomes year+1 and the intermediate position is -9, which the negative branch below turns
    // into year-1 at position 6.
    if (dayOfWeekYear > 0 && daysFromStartOfYear < 0) {
      // adding wrapped past chronology year start.
      int daysInYearBeforeMinDaysOfYear;

      if (Math.signum(daysInWeek + value) == Math.signum(value)) {
        newYear = year - 1;
        daysInYearBeforeMinDaysOfYear = value + daysInWeek;
      } else {
        newYear = year + 1;
        daysInYearBeforeMinDaysOfYear = value - daysInWeek;
      }
      newDayOfYear = daysInYearBeforeMinDaysOfYear + dayOfWeekYear - 1;
    } else {
      newYear = year;
      newDayOfYear = daysFromStartOfYear;
    }
    // Example with daysInWeek 7: position 5 plus 4 gives offset 8, so the year advances by 1 and
    // the position becomes 2.
    if (newDayOfYear >= 0) {
      newYear = newYear + (newDayOfYear / daysInWeek);
      newDayOfYear = (newDayOfYear % daysInWeek) + 1;
    } else {
      newYear =
          newYear + (newDayOfYear / daysInWeek) - 1;
      // Negative offsets are mirrored so the position stays within 1..daysInWeek. Java's integer
      // division rounds toward zero, hence the extra -1 on the year, which is undone when the
      // position lands on 1; for example, offset -7 ends at year-1, position 1.
      newDayOfYear = Math.abs(newDayOfYear) % daysInWeek;
      if (newDayOfYear == 0) {
        newDayOfYear = daysInWeek;
      }
      newDayOfYear = daysInWeek - newDayOfYear + 1;
      if (newDayOfYear == 1) {
        newYear += 1;
      }
    }
    // The third component is carried over but clipped to the maximum the chronology gives for the
    // new year and position.
    int newMaxDayOfYear = chronology.a(instant, year, dayOfWeekYear);
    int maxDayOfNewYear = chronology.a(newYear, newDayOfYear);
    if (newMaxDayOfYear > maxDayOfNewYear) {
      newMaxDayOfYear = maxDayOfNewYear;
    }
    return chronology.b(newYear, newDayOfYear, newMaxDayOfYear) + timePart;
  }

  @Override
  public long b(long instant, int value) {
    // Values outside 1..daysInWeek are rejected before any conversion.
    FieldUtils.verifyValueBounds(this, value, 1, daysInWeek);
    int year = chronology.i(instant);
    int dayOfYear;
    // keep the current day within the days available for the new value
    int maxDayOfYear = chronology.a(instant, year);

    int maxAvailDayOfNewYear = chronology.a(year, value);

    if (maxDayOfYear > maxAvailDayOfNewYear) {
      dayOfYear = maxAvailDayOfNewYear;
    } else {
      dayOfYear = maxDayOfYear;
    }
    return chronology.b(year, value, dayOfYear) + chronology.e(instant);

  }

  @Override
  public long c(long instant) {
    // Subtracting e(instant) leaves only the instant's offset from the value that e computes.
    return instant - e(instant);
  }

  @Override
  public boolean b(long instant) {
    final int year = chronology.i(instant);
    // Only years for which chronology.g returns true can match dayOfWeek; every other year gives
    // false.
    if (chronology.g(year)) {
      final int dayOfYear = chronology.d(instant, year);
      return (dayOfYear == this.dayOfWeek);
    }
    return false;
  }

  @Override
  public org.joda.time.g b() {
    return chronology.h();
  }

  @Override
  public long e(long instant) {
    int year = chronology.i(instant);
    int dayOfYear = chronology.d(instant, year);
    return chronology.c(year, dayOfYear);
  }

  @Override
  public org.joda.time.g f() {
    return chronology.K();
  }

  @Override
  public long a(long instant, long value) {
    // Amounts that fit in an int use the int overload. Larger ones repeat the arithmetic in long
    // without the wrap branch, and throw IllegalArgumentException when the resulting year falls
    // outside the bounds given by chronology.V() and chronology.U().
    int intValue = (int) value;
    if (intValue == value) {
      return a(instant, intValue);
    }

    final long timePart = chronology.e(instant);
    final int year = chronology.i(instant);
    final int dayOfWeekYear = chronology.d(instant, year);

    final long daysFromStartOfYear = (dayOfWeekYear - 1) + value;

    long newYear;
    long newDayOfYear;
    if (daysFromStartOfYear >= 0) {
      newYear = year + (daysFromStartOfYear / daysInWeek);
      newDayOfYear = (daysFromStartOfYear % daysInWeek) + 1;
    } else {
      newYear =
          year + (daysFromStartOfYear / daysInWeek) - 1;
      newDayOfYear = Math.abs(daysFromStartOfYear) % daysInWeek;
      if (newDayOfYear == 0) {
        newDayOfYear = daysInWeek;
      }
      newDayOfYear = daysInWeek - newDayOfYear + 1;
      if (newDayOfYear == 1) {
        newYear += 1;
      }
    }
    if (newYear < chronology.V() || newYear > chronology.U()) {
      throw new IllegalArgumentException(
          "Magnitude of add amount is too large: " + value);
    }
    final int newIntYear = (int) newYear;
    final int newIntDayOfYear = (int) newDayOfYear;
    int newMaxDayOfYear = chronology.a(instant, year, dayOfWeekYear);
    int maxDayOfNewYear = chronology.a(newIntYear, newIntDayOfYear);
    if (newMaxDayOfYear > maxDayOfNewYear) {
      newMaxDayOfYear = maxDayOfNewYear;
    }

    return chronology.b(newIntYear, newIntDayOfYear, newMaxDayOfYear) + timePart;
  }
}
