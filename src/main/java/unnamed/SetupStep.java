package unnamed;

/**
 * One step of the first application setup.
 */
public interface SetupStep {
    /**
     * Each step runs once per StartupRequest.create call, in list order.
     */
    void execute();
}
