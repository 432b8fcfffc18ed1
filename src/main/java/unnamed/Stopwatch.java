package unnamed;

import android.os.SystemClock;
import android.util.Log;

public class Stopwatch {

  private final String tag;
  /**
   * Loggability is checked once, so a later change to the log level is not picked up.
   */
  private final boolean loggingDisabled;
  private final String label;
  private long startTime;
  private long elapsedTime;

  /**
   * @param label the label to prefix the output with
   * @param tag the log tag we're using for output.
   */
  public Stopwatch(String label, String tag) {
    this.label = label;
    this.tag = tag;

    // Don't do any extra work if logging is never going to happen.
    loggingDisabled = !Log.isLoggable(tag, Log.VERBOSE);
  }

  private void logElapsed() {
    Log.v(tag, label + ": " + elapsedTime + "ms");
  }

  public synchronized void start() {
    // When logging is disabled, nothing is timed and stop never logs.
    if (loggingDisabled) {
      return;
    }

    startTime = SystemClock.elapsedRealtime();
    elapsedTime = 0;
  }

  public synchronized void stop() {
    if (loggingDisabled) {
      return;
    }

    // A second stop is ignored until start resets elapsedTime. A reading of exactly 0 ms lets a
    // later stop measure again.
    if (elapsedTime != 0) {
      return;
    }

    elapsedTime = SystemClock.elapsedRealtime() - startTime;
    logElapsed();
  }
}
