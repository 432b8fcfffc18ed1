package unnamed;

/**
 * Receives a loaded week of sleep data, or the status of a failed patient summary request.
 */
public interface SummaryListener {

    void onSummaryLoaded(SleepDataSet sleepDataSet);

    /**
     * Called instead of onSummaryLoaded, with the failed request's status code.
     */
    void onFailure(int statusCode);
}
