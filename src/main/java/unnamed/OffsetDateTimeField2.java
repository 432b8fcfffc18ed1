/*
 * Wraps another field and shifts its values around threshold. a() adds 1 to wrapped values below
 * threshold, b() subtracts 1 from values at or below it before setting, and d() reports the
 * maxValue fixed in the constructor.
 */
package unnamed;

public final class OffsetDateTimeField2 extends DecoratedDateTimeField {

    private static final long serialVersionUID = -5875876968979L;
    private final org.joda.time.a chronology;
    private final int threshold;
    private transient int maxValue;

    public OffsetDateTimeField2(org.joda.time.a chronology, org.joda.time.c field) {
        this(chronology, field, 0);
    }

    private Object readResolve() {
        // A deserialized instance is replaced by g().a(chronology); the transient maxValue is not
        // read from the stream.
        return g().a(this.chronology);
    }

    @Override
    public int a(long instant) {
        int value = super.a(instant);
        if (value < this.threshold) {
            return value + 1;
        }
        return value;
    }

    @Override
    public long b(long instant, int value) {
        ExactMath.verifyFieldValue(this, value, this.maxValue, c());
        if (value <= this.threshold) {
            value--;
        }
        return super.b(instant, value);
    }

    @Override
    public int d() {
        return this.maxValue;
    }

    public OffsetDateTimeField2(org.joda.time.a chronology, org.joda.time.c field, int offset) {
        super(field);
        this.chronology = chronology;
        int min = super.d();
        // maxValue is one higher when the wrapped d() is below offset, equals offset when the
        // wrapped d() is offset + 1, and otherwise matches it. With offset 0, a wrapped 23 stays
        // 23 and a wrapped 1 gives 0.
        if (min < offset) {
            this.maxValue = min + 1;
        } else if (min == offset + 1) {
            this.maxValue = offset;
        } else {
            this.maxValue = min;
        }
        this.threshold = offset;
    }
}
