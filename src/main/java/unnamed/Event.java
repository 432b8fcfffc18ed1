/*
 * Carries a payload with a priority and an optional integer code; of builds one with no code and
 * VERY_LOW priority.
 */
package unnamed;

import androidx.annotation.Nullable;

public abstract class Event<T>
{

    public static <T> Event<T> of(T payload)
    {
        return new AutoEvent<T>(null, payload, Priority.VERY_LOW);
    }

    public abstract T getPayload();

    public abstract Priority getPriority();

    @Nullable
    public abstract Integer getCode();
}
