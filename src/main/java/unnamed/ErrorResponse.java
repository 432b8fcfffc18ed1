package unnamed;

/**
 * Holds the numeric code read from the ErrorCode JSON key.
 */
public class ErrorResponse {
    @JsonKey("ErrorCode")
    public int errorCode;
}
