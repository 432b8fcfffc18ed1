package unnamed;

import org.joda.time.DateTimeZone;

/**
 * CachedZone caches the lookups of a wrapped time zone, which may be slow.
 * <p/>
 * The cache is a table whose size is a power of two. It is indexed by the upper
 * 32 bits of the instant; an entry for another range in the same slot is replaced.
 */
public class CachedZone extends DateTimeZone {
    private static final long serialVersionUID = 5472298452022250685L;

    /**
     * Index mask of the micro-cache; the cache size is a power of two.
     */
    private static final int CACHE_MASK;

    static {
        // If the property read throws SecurityException, the default of 512 slots applies.
        Integer size = null;
        try {
            size = Integer.getInteger("org.joda.time.tz.CachedDateTimeZone.size");
        } catch (SecurityException e) {}

        // Round the configured size up to a power of two
        int v = 0;
        if (size == null) {
            v = 512;
        } else {
            // Size 100 gives 99, seven bits, 128 slots; 128 stays 128; zero or less gives one
            // slot.
            v = size.intValue() - 1;
            int bits = 0;
            while (v > 0) {
                bits++;
                v >>= 1;
            }
            v = 1 << bits;
        }

        CACHE_MASK = v - 1;
    }

    /**
     * Returns the given zone if it is already cached, else wraps it in a new CachedZone.
     *
     * @param zone the zone to cache, not null
     */
    public static CachedZone of(DateTimeZone zone) {
        // Avoids caching on top of a cache.
        if (zone instanceof CachedZone) {
            return (CachedZone) zone;
        }

        return new CachedZone(zone);
    }

    private final DateTimeZone zone;

    /**
     * Micro-cache of CachedInfos.
     */
    private final transient CachedInfo[] cache;

    /**
     * Constructor.
     *
     * @param zone  the zone to cache
     */
    private CachedZone(DateTimeZone zone) {
        super(zone.a());
        cache = new CachedInfo[CACHE_MASK + 1];
        this.zone = zone;
    }

    private CachedInfo createInfoChain(long instant) {
        // Each chain covers one 2^32 ms block: 0x1_2345_6789 gives start 0x1_0000_0000 and end
        // 0x1_FFFF_FFFF. Negative instants round down, matching the arithmetic shift in getInfo.
        long chainStart = instant & (~0xFFFFFFFFL);
        CachedInfo chain = new CachedInfo(zone, chainStart);
        CachedInfo chainHead = chain;
        long chainEnd = chainStart | 0xFFFFFFFFL;

        while (true) {
            long next = zone.g(chainStart);
            // Stops when zone.g returns the same instant or one past the block, so entries stay
            // ascending within it.
            if (next == chainStart || next > chainEnd) {
                break;
            }
            chain = chain.next = new CachedInfo(zone, next);
            chainStart = next;
        }

        return chainHead;
    }

    private CachedInfo getInfo(long millis) {
        int highBits = (int) (millis >> 32);
        CachedInfo[] cache = this.cache;
        CachedInfo chain = cache[CACHE_MASK & highBits];

        // Blocks sharing a slot are told apart by the start's upper bits; a mismatch rebuilds and
        // replaces the whole chain.
        if (chain == null || (int) (chain.start >> 32) != highBits) {
            chain = createInfoChain(millis);
            cache[CACHE_MASK & highBits] = chain;
        }

        return chain;
    }

    @Override
    public String b(long instant) {
        return getInfo(instant).getNameKey(instant);
    }

    @Override
    public int c(long instant) {
        return getInfo(instant).getOffset(instant);
    }

    @Override
    public int e(long instant) {
        return getInfo(instant).getStandardOffset(instant);
    }

    /**
     * Equality and hash follow the wrapped zone; a CachedZone never equals the bare zone it wraps.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof CachedZone) {
            return zone.equals(((CachedZone) object).zone);
        } else {
            return false;
        }
    }

    @Override
    public long g(long instant) {
        return zone.g(instant);
    }

    @Override
    public long h(long instant) {
        return zone.h(instant);
    }

    @Override
    public int hashCode() {
        return zone.hashCode();
    }

    @Override
    public boolean b() {
        return zone.b();
    }

    /**
     * Contains cached entries.
     */
    private static final class CachedInfo {
        public final long start;
        CachedInfo next;
        private String nameKey;
        private int offset = Integer.MIN_VALUE;
        private int standardOffset = Integer.MIN_VALUE;
        public final DateTimeZone zone;

        CachedInfo(DateTimeZone zone, long start) {
            this.start = start;
            this.zone = zone;
        }

        /**
         * Moves forward to the last entry starting at or before millis, then computes the value
         * once at that start.
         */
        public String getNameKey(long millis) {
            CachedInfo next = this.next;
            if (next != null && millis >= next.start) {
                return next.getNameKey(millis);
            }
            if (nameKey == null) {
                nameKey = this.zone.b(start);
            }
            return nameKey;
        }

        public int getOffset(long millis) {
            CachedInfo next = this.next;
            if (next != null && millis >= next.start) {
                return next.getOffset(millis);
            }
            // Integer.MIN_VALUE means not yet computed, so an actual offset of that value is
            // refetched on each call.
            if (offset == Integer.MIN_VALUE) {
                offset = this.zone.c(start);
            }
            return offset;
        }

        public int getStandardOffset(long millis) {
            CachedInfo next = this.next;
            if (next != null && millis >= next.start) {
                return next.getStandardOffset(millis);
            }
            if (standardOffset == Integer.MIN_VALUE) {
                standardOffset = this.zone.e(start);
            }
            return standardOffset;
        }
    }
}
