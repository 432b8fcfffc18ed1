/*
 * Immutable retry counter: next and reset return new instances, and the delay comes from the
 * policy for the current attempt number.
 */
package unnamed;

public class RetryState {
    private final int attempt;
    private final DelayPolicy policy;
    private final Identifiable type;

    public RetryState(final DelayPolicy policy, final Identifiable resource) {
        // A new state starts at attempt 0.
        this(0, policy, resource);
    }

    public RetryState(final int attempt, final DelayPolicy policy, final Identifiable resource) {
        this.attempt = attempt;
        this.policy = policy;
        this.type= resource;
    }

    public long delayMillis() {
        // For example, after two calls to next the attempt is 2, so this returns
        // policy.getDelayMillis(2).
        return policy.getDelayMillis(attempt);
    }

    public RetryState reset() {
        // Keeps the policy and resource but drops the attempt count back to 0.
        return new RetryState(policy, type);
    }

    public RetryState next() {
        return new RetryState(attempt + 1, policy, type);
    }
}
