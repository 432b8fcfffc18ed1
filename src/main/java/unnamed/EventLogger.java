/*
 * Declares two calls, each keyed by a source and a name: one stores a property value, the other
 * logs an event with Bundle parameters.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Logs events and sets properties.
 */
public interface EventLogger {
  @KeepForSdk
  void setProperty(@NonNull String source, @NonNull String name, Object value);

  @KeepForSdk
  void logEvent(@NonNull String source, @NonNull String name, Bundle params);
}
