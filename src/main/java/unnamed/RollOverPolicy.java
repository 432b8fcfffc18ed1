package unnamed;

/**
 * Decides when a file rolls over. Time-based rolling can be cancelled on its own.
 */
public interface RollOverPolicy {

  /**
   * This method checks if the file is ready to be rolled over.
   *
   * @return {@code true} if file is ready to be rolled over, {@code false} otherwise.
   */
  boolean rollFileOver();

  /**
   * This method cancels the time-based roll-over functionality.
   */
  void cancelTimeBasedFileRollOver();

}
