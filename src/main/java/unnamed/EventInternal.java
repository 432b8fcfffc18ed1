package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An event with its timing data.
 */
public abstract class EventInternal {

    /**
     * Creates a builder from the {@code name}.
     */
    @NonNull
    public static Builder builderWithName(@NonNull String name) {
        // Integer.MIN_VALUE marks a builder whose event code has not been set yet.
        Builder builder = new EventData.EventDataBuilder();
        builder.setEventCode(Integer.MIN_VALUE);
        builder.setConfigName(name);
        return builder;
    }

    /**
     * Creates a builder from the {@code payload}.
     */
    @NonNull
    public static Builder builderWithPayload(@NonNull byte[] payload) {
        // Uses the same event-code marker as builderWithName. Here the payload bytes are set
        // instead of a name.
        Builder builder = new EventData.EventDataBuilder();
        builder.setEventCode(Integer.MIN_VALUE);
        builder.setPayloadBytes(payload);
        return builder;
    }

    /**
     * Gets the event_millis value.
     */
    public abstract long getEventMillis();

    /**
     * Gets the uptime_millis value.
     */
    public abstract long getUptimeMillis();

    /**
     * Gets the expiration_millis value.
     */
    public abstract long getExpirationMillis();

    public static abstract class Builder {

        /**
         * Sets the encoded payload.
         */
        @NonNull
        public abstract Builder setEncodedPayload(@Nullable PayloadEncoding encoding);

        /**
         * Sets the name.
         */
        @NonNull
        abstract Builder setConfigName(@Nullable String configName);

        /**
         * Sets the payload bytes.
         */
        @NonNull
        abstract Builder setPayloadBytes(@Nullable byte[] payload);

        /**
         * Sets the event code.
         */
        @NonNull
        public abstract Builder setEventCode(int eventCode);

        /**
         * Sets the event time in milliseconds.
         */
        @NonNull
        public abstract Builder setEventMillis(long value);

        /**
         * Sets the uptime in milliseconds.
         */
        @NonNull
        public abstract Builder setUptimeMillis(long value);

        /**
         * Sets the expiration time in milliseconds.
         */
        @NonNull
        public abstract Builder setExpirationMillis(long value);

        /**
         * Creates a new event.
         */
        @NonNull
        public abstract EventInternal build();
    }

}
