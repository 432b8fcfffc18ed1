/*
 * Event record exposing a timestamp, uptime, transport name, optional code, priority and a
 * string-to-string map of extra values. Numeric extras are stored as decimal strings by the
 * builder's putInt and putLong and parsed back by getInt and getLong, so a key written with one
 * type can be read with another. Instances come from builder(), which seeds an empty HashMap, or
 * from toBuilder(), which copies the current values; EventMetadataBuilderBase.EventMetadataBuilder
 * supplies the concrete builder.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EventMetadata {
  public abstract long getTimestamp();

  public final String getString(String key) {
    // An absent key, or one mapped to null, yields an empty string instead of null.
    String value = getValues().get(key);
    if (value == null) {
      return "";
    } else {
      return value;
    }
  }

  public final int getInt(String key) {
    String value = getValues().get(key);
    if (value == null) {
      return 0;
    } else {
      // A stored value that is not a decimal int, such as "12.5" or "3000000000", makes
      // Integer.valueOf throw NumberFormatException; the result is unboxed.
      return Integer.valueOf(value);
    }
  }

  public final long getLong(String key) {
    String value = getValues().get(key);
    if (value == null) {
      return 0;
    } else {
      // Same rules as getInt but parsed as a long, so "3000000000" returns 3000000000.
      return Long.valueOf(value);
    }
  }

  protected abstract Map<String, String> getValues();

  public final Map<String, String> getValuesView() {
    // The wrapper rejects writes but is backed by the live map, so it reflects later changes to
    // it.
    return Collections.unmodifiableMap(getValues());
  }

  public abstract long getUptimeMillis();

  public abstract String getTransportName();

  @Nullable
  public abstract Integer getCode();

  public abstract Priority getPriority();

  public static Builder builder() {
    Builder builder = new EventMetadataBuilderBase.EventMetadataBuilder();
    // Seeding the map here is what lets putString, putInt and putLong work before any setValues
    // call.
    builder.setValues(new HashMap<>());
    return builder;
  }

  public Builder toBuilder() {
    return new EventMetadataBuilderBase.EventMetadataBuilder()
        .setTransportName(this.getTransportName())
        .setCode(this.getCode())
        .setPriority(this.getPriority())
        .setTimestamp(this.getTimestamp())
        .setUptimeMillis(this.getUptimeMillis())
        .setValues(new HashMap<>(getValues()));
  }

  public abstract static class Builder {
    public abstract Builder setTransportName(String value);

    public abstract Builder setCode(@Nullable Integer value);

    public abstract Builder setPriority(Priority priority);

    public abstract Builder setTimestamp(long value);

    public abstract Builder setUptimeMillis(long value);

    public final Builder putString(String key, String value) {
      // Writes straight into the builder's current map; a repeated key replaces the earlier value.
      getValues().put(key, value);
      return this;
    }

    public final Builder putLong(String key, long value) {
      getValues().put(key, String.valueOf(value));
      return this;
    }

    public final Builder putInt(String key, int value) {
      getValues().put(key, String.valueOf(value));
      return this;
    }

    protected abstract Builder setValues(Map<String, String> value);

    protected abstract Map<String, String> getValues();

    public abstract EventMetadata build();
  }
}
