package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents the result of a configuration response.
 */
public abstract class ConfigResult {

    /**
     * Result status, where BAD_CONFIG marks a config that was rejected.
     */
    public enum Status {
        OK,
        BAD_CONFIG
    }

    /**
     * Returns the builder of the concrete implementation; fields left unset read back as null.
     */
    @NonNull
    public static Builder builder() {
        return new ConfigResultImpl.ConfigResultBuilder();
    }

    /**
     * Gets the config.
     *
     * @return the config
     */
    @Nullable
    public abstract Config getConfig();

    /**
     * Gets the token.
     *
     * @return the token
     */
    @Nullable
    public abstract String getToken();

    /**
     * Gets the message.
     *
     * @return the message
     */
    @Nullable
    public abstract String getMessage();

    /**
     * Gets the {@link Status} of the result.
     *
     * @return the status
     */
    @Nullable
    public abstract Status getStatus();

    /**
     * Gets the session identifier.
     *
     * @return the session ID
     */
    @Nullable
    public abstract String getSessionId();

    /**
     * A fluent builder for {@link ConfigResult} instances.
     */
    public static abstract class Builder {

        /**
         * Set the session ID.
         *
         * @param sessionId the session ID.
         */
        @NonNull
        public abstract Builder setSessionId(@NonNull String sessionId);

        /**
         * Set the status.
         *
         * @param value the status.
         */
        @NonNull
        public abstract Builder setStatus(@NonNull Status value);

        /**
         * Set the config object in the result.
         *
         * @param value the config object.
         */
        @NonNull
        public abstract Builder setConfig(@NonNull Config value);

        /**
         * Set the token.
         *
         * @param value the token.
         */
        @NonNull
        public abstract Builder setToken(@NonNull String value);

        /**
         * Set the message.
         *
         * @param value the message.
         */
        @NonNull
        public abstract Builder setMessage(@NonNull String value);

        /**
         * Create a ConfigResult from this builder.
         *
         * @return The new ConfigResult instance.
         */
        @NonNull
        public abstract ConfigResult build();
    }
}
