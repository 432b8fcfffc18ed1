package unnamed;

/**
 * System clock based on calling {@link System#currentTimeMillis()}.
 */
public class SystemClock2 implements Clock {

    @Override
    public long now() {
        // This is wall-clock time, so it can jump when the system time is changed.
        return System.currentTimeMillis();

    }
}
