/*
 * Describes a token result, made of a token, an expiration timestamp and a response code, together
 * with an abstract builder. builder() returns a TokenResult.Builder with the expiration already
 * set to 0, so a result built without setTokenExpirationTimestamp reports 0.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Config {
    @NonNull
    public static Builder builder() {
        TokenResult.Builder builder = new TokenResult.Builder();
        builder.setTokenExpirationTimestamp(0L);
        return builder;
    }

    @Nullable
    public abstract String getToken();

    @NonNull
    public abstract long getTokenExpirationTimestamp();

    @Nullable
    public abstract ResponseCode getResponseCode();

    public abstract static class Builder {
        @NonNull
        public abstract Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp);

        @NonNull
        public abstract Builder setToken(@NonNull String token);

        @NonNull
        public abstract Builder setResponseCode(@NonNull ResponseCode responseCode);

        @NonNull
        public abstract Config build();

    }

    /**
     * The three outcomes a result can carry through setResponseCode.
     */
    public enum ResponseCode {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    }
}
