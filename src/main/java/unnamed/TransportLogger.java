/*
 * Wraps android.util.Log and prefixes each tag, so tag "Upload" logs as "TransportRuntime.Upload".
 * warn and debug pass the message through String.format, while info and error log it unchanged.
 */
package unnamed;

import android.util.Log;

/** Facade for common logging methods. */
public final class TransportLogger {
  private static String tag(String tag) {
    return "TransportRuntime." + tag;
  }

  public static void warn(String tag, String message, Object arg) {
    Log.w(tag(tag), String.format(message, arg));
  }

  public static void debug(String tag, String message, Object arg) {
    Log.d(tag(tag), String.format(message, arg));
  }

  /**
   * A call with several arguments resolves here; a single argument goes to the overload above.
   */
  public static void debug(String tag, String message, Object... args) {
    Log.d(tag(tag), String.format(message, args));
  }

  public static void info(String tag, String message) {
    Log.i(tag(tag), message);
  }

  public static void error(String tag, String message, Throwable ex) {
    Log.e(tag(tag), message, ex);
  }
}
