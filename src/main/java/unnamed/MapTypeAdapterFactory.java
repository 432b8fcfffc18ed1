/*
 * Builds Gson adapters for Map types. Maps are read and written either as a JSON object keyed by
 * property names or as an array of two-element [key, value] arrays. The factory method a checks
 * the raw type and resolves the key and value types. It then collects an adapter for each, plus a
 * ValueProvider for the map, and hands them all to the inner Adapter. The
 * complexMapKeySerialization flag is fixed at construction and decides, on write, whether keys may
 * force the array form; reading accepts either form whatever the flag.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapt a Java map to a Gson JSON object by converting the map's key to a string.
 *
 */
public final class MapTypeAdapterFactory implements com.google.gson.t {
  private final ConstructorRegistry constructorConstructor;
  /**
   * When false, writing always uses an object with String.valueOf of each key as the name; when
   * true, keys are converted first and may trigger the array form.
   */
  final boolean complexMapKeySerialization;

  public MapTypeAdapterFactory(ConstructorRegistry constructorConstructor, boolean complexMapKeySerialization) {
    this.constructorConstructor = constructorConstructor;
    this.complexMapKeySerialization = complexMapKeySerialization;
  }

  @Override
  public <T> com.google.gson.s<T> a(com.google.gson.f gson, TypeToken<T> typeToken) {
    Type type = typeToken.getType();

    // Returns null for any raw type that is not a Map, so this factory makes no adapter for it.
    if (!Map.class.isAssignableFrom(typeToken.getRawType())) {
      return null;
    }

    // types[0] is the key type and types[1] the value type; only the key side goes through
    // getValueAdapter.
    Type[] types = GsonTypes.getMapKeyAndValueTypes(type, GsonTypes.getRawType(type));
    com.google.gson.s<?> keyAdapter = getValueAdapter(gson, types[0]);
    com.google.gson.s<?> valueAdapter = gson.a(TypeToken.get(types[1]));
    ValueProvider<T> constructor = constructorConstructor.get(typeToken);

    // Adapter is created raw because K and V are known only at runtime from the resolved types.
    @SuppressWarnings({"unchecked", "rawtypes"})
    com.google.gson.s<T> result = new Adapter(gson, types[0], keyAdapter, types[1], valueAdapter, constructor);
    return result;
  }

  /**
   * Returns a type adapter that writes the value as a string.
   */
  private com.google.gson.s<?> getValueAdapter(com.google.gson.f gson, Type type) {
    // Boolean and boolean keys get BOOLEAN_AS_STRING instead of the result of gson.a; every other
    // key type uses gson.a.
    return (type == boolean.class || type == Boolean.class)
        ? GsonTypeAdapters.BOOLEAN_AS_STRING
        : gson.a(TypeToken.get(type));
  }

  private final class Adapter<K, V> extends com.google.gson.s<Map<K, V>> {
    private final com.google.gson.s<K> keyAdapter;
    private final com.google.gson.s<V> valueAdapter;
    private final ValueProvider<? extends Map<K, V>> valueConstructor;

    public Adapter(com.google.gson.f gson, Type keyType, com.google.gson.s<K> keyAdapter, Type valueType, com.google.gson.s<V> valueAdapter, ValueProvider<? extends Map<K, V>> valueConstructor) {
      // Both adapters are wrapped in DelegatingTypeAdapter together with their declared type
      // before any read or write.
      this.keyAdapter = new DelegatingTypeAdapter<>(gson, keyAdapter, keyType);
      this.valueAdapter = new DelegatingTypeAdapter<>(gson, valueAdapter, valueType);
      this.valueConstructor = valueConstructor;
    }

    @Override
    public Map<K, V> a(JsonReader in) {
      JsonToken peek = in.peek();
      // A JSON null is consumed and yields a null map, without creating any map instance.
      if (peek == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      Map<K, V> map = valueConstructor.get();

      // An array is read as a list of two-element entry arrays, e.g. [[1,"a"],[2,"b"]]; any other
      // token is read as an object.
      if (peek == JsonToken.BEGIN_ARRAY) {
        in.beginArray();
        while (in.hasNext()) {
          in.beginArray(); // entry array
          K key = keyAdapter.a(in);
          V value = valueAdapter.a(in);
          V replaced = map.put(key, value);
          // put returns the earlier value, so a repeated key fails the read; if the earlier value
          // was itself null, the repeat is not caught.
          if (replaced != null) {
            throw new JsonSyntaxException("duplicate key: " + key);
          }
          in.endArray();
        }
        in.endArray();
      } else {
        in.beginObject();
        while (in.hasNext()) {
          // Applied to each property before the key adapter, so the property name can be read as
          // the key.
          JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
          K key = keyAdapter.a(in);
          V value = valueAdapter.a(in);
          V replaced = map.put(key, value);
          if (replaced != null) {
            throw new JsonSyntaxException("duplicate key: " + key);
          }
        }
        in.endObject();
      }
      return map;
    }

    @Override
    public void a(JsonWriter out, Map<K, V> map) {
      if (map == null) {
        out.nullValue();
        return;
      }

      // Simple mode: each key becomes a name via String.valueOf, so a null key is written as
      // "null" and the key adapter is bypassed.
      if (!complexMapKeySerialization) {
        out.beginObject();
        for (Map.Entry<K, V> entry : map.entrySet()) {
          out.name(String.valueOf(entry.getKey()));
          valueAdapter.a(out, entry.getValue());
        }
        out.endObject();
        return;
      }

      boolean hasComplexKeys = false;
      // Keys and values go into parallel lists in entrySet order, so index i pairs them again on
      // output.
      List<com.google.gson.l> keys = new ArrayList<>(map.size());

      List<V> values = new ArrayList<>(map.size());
      for (Map.Entry<K, V> entry : map.entrySet()) {
        com.google.gson.l keyElement = keyAdapter.a(entry.getKey());
        keys.add(keyElement);
        values.add(entry.getValue());
        // A single key that passes either check switches the whole map to the array form;
        // otherwise the object form is used, e.g. {"a":1}.
        hasComplexKeys |= keyElement.h() || keyElement.j();
      }

      if (hasComplexKeys) {
        out.beginArray();
        for (int i = 0, size = keys.size(); i < size; i++) {
          out.beginArray(); // entry array
          Streams.write(keys.get(i), out);
          valueAdapter.a(out, values.get(i));
          out.endArray();
        }
        out.endArray();
      } else {
        out.beginObject();
        for (int i = 0, size = keys.size(); i < size; i++) {
          com.google.gson.l keyElement = keys.get(i);
          out.name(getKeyString(keyElement));
          valueAdapter.a(out, values.get(i));
        }
        out.endObject();
      }
    }

    /**
     * Turns a converted key into a property name. Three checks on its primitive form pick a string
     * conversion, a key for which i() holds becomes "null", and any other shape throws
     * AssertionError.
     */
    private String getKeyString(com.google.gson.l keyElement) {
      if (keyElement.k()) {
        com.google.gson.o primitive = keyElement.g();
        if (primitive.s()) {
          return String.valueOf(primitive.p());
        } else if (primitive.r()) {
          return Boolean.toString(primitive.l());
        } else if (primitive.t()) {
          return primitive.q();
        } else {
          throw new AssertionError();
        }
      } else if (keyElement.i()) {
        return "null";
      } else {
        throw new AssertionError();
      }
    }
  }
}
