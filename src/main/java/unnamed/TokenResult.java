/*
 * Immutable result holding an optional token, a required expiration timestamp and an optional
 * ResponseCode. Instances come only from the nested Builder, whose build() rejects a missing
 * timestamp. Equality and hashing cover all three values, and equals accepts any Config by reading
 * its getters.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class TokenResult extends Config {

    private final String token;

    private final long expirationTimestamp;

    private final ResponseCode responseCode;

    @Nullable
    @Override
    public ResponseCode getResponseCode() {
        return responseCode;
    }

    @Nullable
    @Override
    public  String getToken() {
        return token;
    }

    @NonNull
    @Override
    public long getTokenExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public boolean equals( Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters, so another Config with the same three values counts as
        // equal; a null token or response code matches only null.
        if (o instanceof Config) {
            Config that = (Config) o;
            return ((this.token == null) ? (that.getToken() == null) : this.token.equals(that.getToken()))
                    && (this.expirationTimestamp == that.getTokenExpirationTimestamp())
                    && ((this.responseCode == null) ? (that.getResponseCode() == null) : this.responseCode.equals(that.getResponseCode()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The long timestamp is folded to an int by XORing its halves, so 0x1_00000002 becomes 3.
        // The three parts are mixed with the multiplier 1000003, and null parts add 0.
        return (((((this.token == null) ? 0 : this.token.hashCode()) ^ 1000003) * 1000003)
                ^ ((int) (this.expirationTimestamp ^ (this.expirationTimestamp >>> 32)))) * 1000003
                ^ ((this.responseCode == null) ? 0 : this.responseCode.hashCode());
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", tokenExpirationTimestamp="
                + expirationTimestamp + ", responseCode=" + responseCode + "}";
    }

    /**
     * Private, so Builder.build() is the only caller, and it runs after the timestamp check.
     */
    private TokenResult(@Nullable String token, long expirationTimestamp, @Nullable ResponseCode responseCode) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
        this.responseCode = responseCode;
    }

    static final class Builder extends Config.Builder {
        private String token;
        /**
         * Boxed so that null marks a setTokenExpirationTimestamp that was never called; token and
         * responseCode have no such check.
         */
        private Long expirationTimestamp;
        private ResponseCode responseCode;

        /**
         * Each setter returns this so calls can chain, and a value set twice keeps the last one.
         */
        @Override
        public Config.Builder setToken( String token) {
            this.token = token;
            return this;
        }

        @Override
        public Config.Builder setTokenExpirationTimestamp(long expirationTimestamp) {
            this.expirationTimestamp = expirationTimestamp;
            return this;
        }

        @Override
        public Config.Builder setResponseCode( ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public Config build() {
            // Collects the names of unset required properties. Without a timestamp the message
            // reads "Missing required properties: tokenExpirationTimestamp", and the unboxing
            // below is reached only after that check.
            String missing = "";
            if (this.expirationTimestamp == null) {
                missing = missing + " tokenExpirationTimestamp";
            }
            if (missing.isEmpty()) {
                return new TokenResult(this.token, this.expirationTimestamp, this.responseCode);
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }

}
