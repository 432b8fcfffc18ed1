/*
 * Base chronology in which each duration accessor returns UnsupportedDurationField.getInstance for
 * one DurationFieldType, and each date-time accessor returns DateTimeFieldTypes.getInstance
 * pairing one DateTimeFieldType with one of those duration accessors. The instant-building a(...)
 * overloads start from 0 or a given instant and pass it through b of a fixed sequence of field
 * accessors. Because every step goes through the overridable accessors, a subclass that replaces a
 * field changes both the lookups and the instant building.
 */
package unnamed;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationField;
import org.joda.time.DurationFieldType;
import org.joda.time.ReadablePartial;

import java.io.Serializable;

/**
 * Chronology whose fields are all unsupported unless a subclass overrides them.
 */
public abstract class FieldChronology extends Chronology implements Serializable {
    private static final long serialVersionUID = -7310865996721419676L;

    protected FieldChronology() {
        super();
    }

    @Override
    public DurationField A() {
        // Shared by y and z below, so overriding A changes the duration paired with both.
        return UnsupportedDurationField.getInstance(DurationFieldType.j());
    }

    @Override
    public DateTimeField B() {
        // Each date-time accessor calls its duration accessor on every call, so the pairing
        // follows any override of that duration method.
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.Q(), C());
    }

    @Override
    public DurationField C() {
        return UnsupportedDurationField.getInstance(DurationFieldType.k());
    }

    @Override
    public DateTimeField D() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.R(), F());
    }

    @Override
    public DateTimeField E() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.S(), F());
    }

    @Override
    public DurationField F() {
        return UnsupportedDurationField.getInstance(DurationFieldType.l());
    }

    @Override
    public DateTimeField H() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.T(), K());
    }

    @Override
    public DateTimeField I() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.U(), K());
    }

    @Override
    public DateTimeField J() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.V(), K());
    }

    @Override
    public DurationField K() {
        return UnsupportedDurationField.getInstance(DurationFieldType.m());
    }

    @Override
    public long a(int year, int month, int day, int millisOfDay) {
        // Starts from instant 0 and applies year, then month, day and millis-of-day through H, w,
        // e and r in that order; each step receives the instant produced by the previous one.
        long instant = H().b(0, year);
        instant = w().b(instant, month);
        instant = e().b(instant, day);
        return r().b(instant, millisOfDay);
    }

    @Override
    public DateTimeField b() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.z(), a());
    }

    @Override
    public DateTimeField c() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.A(), p());
    }

    @Override
    public DateTimeField d() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.B(), p());
    }

    @Override
    public DateTimeField e() {
        // e, f and g share h; e is also the day step in both a(...) builders.
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.C(), h());
    }

    @Override
    public DateTimeField f() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.D(), h());
    }

    @Override
    public DateTimeField g() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.E(), h());
    }

    @Override
    public DurationField h() {
        return UnsupportedDurationField.getInstance(DurationFieldType.c());
    }

    @Override
    public DateTimeField i() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.F(), j());
    }

    @Override
    public DurationField j() {
        return UnsupportedDurationField.getInstance(DurationFieldType.d());
    }

    @Override
    public DateTimeField l() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.G(), m());
    }

    @Override
    public DurationField m() {
        return UnsupportedDurationField.getInstance(DurationFieldType.e());
    }

    @Override
    public DateTimeField n() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.H(), p());
    }

    @Override
    public DateTimeField o() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.I(), p());
    }

    @Override
    public DurationField p() {
        return UnsupportedDurationField.getInstance(DurationFieldType.f());
    }

    @Override
    public DurationField q() {
        return UnsupportedDurationField.getInstance(DurationFieldType.g());
    }

    @Override
    public DateTimeField r() {
        // r and s share q; r takes the millis-of-day step of the four-argument builder and s the
        // millis-of-second step of the seven-argument one.
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.J(), q());
    }

    @Override
    public DateTimeField s() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.K(), q());
    }

    @Override
    public DateTimeField t() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.L(), v());
    }

    @Override
    public DateTimeField u() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.M(), v());
    }

    @Override
    public DurationField v() {
        return UnsupportedDurationField.getInstance(DurationFieldType.h());
    }

    @Override
    public DateTimeField w() {
        // w is the month step in both builders.
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.N(), x());
    }

    @Override
    public DurationField x() {
        return UnsupportedDurationField.getInstance(DurationFieldType.i());
    }

    @Override
    public DateTimeField y() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.O(), A());
    }

    @Override
    public DateTimeField z() {
        return DateTimeFieldTypes.getInstance(DateTimeFieldType.P(), A());
    }

    @Override
    public long a(int year, int monthOfYear, int dayOfMonth,
                                        int hourOfDay, int minuteOfHour,
                                        int secondOfMinute, int millisOfSecond) {
        // Same chain as the four-argument builder up to the day, then hour, minute, second and
        // millis go through n, u, z and s.
        long instant = H().b(0, year);
        instant = w().b(instant, monthOfYear);
        instant = e().b(instant, dayOfMonth);
        instant = n().b(instant, hourOfDay);
        instant = u().b(instant, minuteOfHour);
        instant = z().b(instant, secondOfMinute);
        return s().b(instant, millisOfSecond);
    }

    @Override
    public long a(ReadablePartial partial, long instant) {
        // Size is read once; a partial of size 0 returns the given instant unchanged.
        final int size = partial.size();
        for (int i = 0; i < size; i++) {
            // For index i, the partial's a(i) yields an object whose a(this) resolves against this
            // chronology; that result's b then takes the running instant and the partial's b(i)
            // value, in index order.
            instant = partial.a(i).a(this).b(instant, partial.b(i));
        }

        return instant;
    }

    @Override
    public DurationField a() {
        // Last duration accessor; b is the only date-time accessor paired with it.
        return UnsupportedDurationField.getInstance(DurationFieldType.b());
    }

}
