/*
 * Builds reflection-based JSON adapters for classes: a collects the kept fields of the class and
 * its superclasses into BoundField objects keyed by JSON name, then pairs them with an instance
 * source from constructorRegistry in an ObjectAdapter. Each BoundField reads and writes one field
 * through an adapter taken from a JsonAdapter annotation or from the context. Field discovery
 * happens once, when the adapter is built. ObjectAdapter reads by creating the instance first and
 * filling fields as names stream in, and it writes the bound fields in map order.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.s;
import com.google.gson.t;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements t {
  private final Accessibility accessor = Accessibility.getInstance();
  private final ConstructorRegistry constructorRegistry;
  private final e gson;
  private final GsonExcluder excluder;
  private final JsonAdapterAnnotationFactory jsonAdapterBinder;

  public ReflectiveTypeAdapterFactory(ConstructorRegistry constructorRegistry, e gson, GsonExcluder excluder, JsonAdapterAnnotationFactory jsonAdapterBinder) {
    this.constructorRegistry = constructorRegistry;
    this.gson = gson;
    this.excluder = excluder;
    this.jsonAdapterBinder = jsonAdapterBinder;
  }

  public boolean excludeField(Field f, boolean serialize) {
    return excludeField(f, serialize, excluder);
  }

  /**
   * Returns true when the field is kept: neither its declared type nor the field itself is
   * excluded for this direction, and getBoundFields drops a field only when both directions return
   * false.
   */
  static boolean excludeField(Field f, boolean serialize, GsonExcluder excluder) {
    return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
  }

  /**
   * The first name is primary and the only one serialized; a value of id with alternates ID and
   * uid gives [id, ID, uid]. Without the annotation, the single name comes from gson.a.
   */
  private List<String> getFieldNames(Field f) {
    JsonFieldName annotation = f.getAnnotation(JsonFieldName.class);
    if (annotation == null) {
      String name = gson.a(f);
      return Collections.singletonList(name);
    }
    String name = annotation.value();
    String[] alternate = annotation.alternate();
    if (alternate.length == 0) {
      return Collections.singletonList(name);
    }

    List<String> fieldNames = new ArrayList<>(alternate.length + 1);
    fieldNames.add(name);
    for (String s : alternate) {
      fieldNames.add(s);
    }
    return fieldNames;
  }

  @Override public <T> s<T> a(f context, TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();

    // Primitive classes such as int are not assignable to Object, so this returns null for them.
    if (!Object.class.isAssignableFrom(raw)) {
      return null;
    }

    ValueProvider<T> valueProvider = constructorRegistry.get(type);

    return new ObjectAdapter<T>(valueProvider, getBoundFields(context, type, raw));
  }

  private BoundField createBoundField(
      final f context, final Field field, final String name,
      final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    // Lets read skip storing a null into a primitive field, which Field.set would reject.
    final boolean isPrimitive = TypeUtils.isPrimitiveType((Type) fieldType.getRawType());

    JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
    s<?> mapped = null;
    if (annotation != null) {
      mapped = jsonAdapterBinder.getTypeAdapter(constructorRegistry, context, fieldType, annotation);
    }
    // True only when the annotation yielded an adapter; otherwise writes wrap the context's
    // adapter in a new DelegatingTypeAdapter with the declared field type.
    final boolean jsonAdapterPresent = mapped != null;
    if (mapped == null) mapped = context.a(fieldType);

    final s<?> typeAdapter = mapped;
    return new BoundField(name, serialize, deserialize) {
      @SuppressWarnings("unchecked")
      @Override void write(JsonWriter writer, Object value)
          throws IllegalAccessException {
        Object fieldValue = field.get(value);
        s t = jsonAdapterPresent ? typeAdapter
            : new DelegatingTypeAdapter(context, (s) typeAdapter, fieldType.getType());
        t.a(writer, fieldValue);
      }
      @Override void read(JsonReader reader, Object value)
          throws IllegalAccessException {
        Object fieldValue = typeAdapter.a(reader);
        // A JSON null for a primitive field leaves whatever value the instance already got from
        // valueProvider.
        if (fieldValue != null || !isPrimitive) {
          field.set(value, fieldValue);
        }
      }
      @Override public boolean isWritten(Object value) throws IllegalAccessException {
        if (!serialized) return false;
        return field.get(value) != value; // skip fields that refer back to the object itself
      }
    };
  }

  private Map<String, BoundField> getBoundFields(f context, TypeToken<?> type, Class<?> raw) {
    // Insertion order fixes write order: the class's own fields come first, then each
    // superclass's, each in getDeclaredFields order.
    Map<String, BoundField> result = new LinkedHashMap<>();
    if (raw.isInterface()) {
      return result;
    }

    Type declaredType = type.getType();
    TypeToken<?> typeToken = type;
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = excludeField(field, true);
        boolean deserialize = excludeField(field, false);
        if (!serialize && !deserialize) {
          continue;
        }
        accessor.makeAccessible(field);
        // Resolves type variables against the current, possibly parameterized, class so that a
        // field declared as T in a generic superclass gets the concrete type.
        Type fieldType = GenericTypes.resolve(typeToken.getType(), raw, field.getGenericType());

        List<String> fieldNames = getFieldNames(field);
        BoundField previous = null;
        for (int i = 0, size = fieldNames.size(); i < size; ++i) {
          String name = fieldNames.get(i);
          if (i != 0) serialize = false; // only serialize the default name

          BoundField createBoundField = createBoundField(context, field, name, TypeToken.get(fieldType), serialize, deserialize);
          BoundField boundField = createBoundField;
          // put returns any field already under this name, including one from a subclass; the
          // first such collision is kept and raises the exception below once all of this field's
          // names are in.
          BoundField replaced = result.put(name, boundField);
          if (previous == null) previous = replaced;
        }
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.name);
        }
      }
      // Resolving the superclass's generic type against the current token carries type arguments
      // up to inherited fields.
      typeToken = TypeToken.get(GenericTypes.resolve(typeToken.getType(), raw, raw.getGenericSuperclass()));
      raw = typeToken.getRawType();
    }
    return result;
  }

  static abstract class BoundField {
    final String name;
    final boolean serialized;
    final boolean deserialized;

    protected BoundField(String name, boolean serialized, boolean deserialized) {
      this.name = name;
      this.serialized = serialized;
      this.deserialized = deserialized;
    }
    abstract void write(JsonWriter writer, Object value) throws IllegalAccessException;
    abstract void read(JsonReader reader, Object value) throws IllegalAccessException;
    abstract boolean isWritten(Object value) throws IllegalAccessException;
  }

  /**
   * Adapter for Java objects.
   */
  public static final class ObjectAdapter<T> extends s<T> {

    private final ValueProvider<T> valueProvider;
    private final Map<String, BoundField> boundFields;

    ObjectAdapter(ValueProvider<T> valueProvider, Map<String, BoundField> boundFields) {
      this.valueProvider = valueProvider;
      this.boundFields = boundFields;
    }

    @Override
    public T a(JsonReader reader) {
      try {
      // A JSON null is consumed and returns null without creating an instance.
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      T instance = valueProvider.get();

      try {
        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          BoundField field = boundFields.get(name);
          // Unknown names and fields not deserialized are skipped; a repeated key calls read
          // again, so the last value wins.
          if (field == null || !field.deserialized) {
            reader.skipValue();
          } else {
            field.read(reader, instance);
          }
        }
      } catch (IllegalStateException e) {
        // Reader state errors, such as an array where an object is expected, surface as syntax
        // errors.
        throw new com.google.gson.JsonSyntaxException(e);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
      reader.endObject();
      return instance;
      } catch (IOException e) {
        throw new JsonSyntaxException(e);
      }
    }

    @Override
    public void a(JsonWriter out, T value) {
      try {
      if (value == null) {
        out.nullValue();
        return;
      }

      out.beginObject();
      try {
        for (BoundField boundField : boundFields.values()) {
          // Alternate names carry serialized false, so each field appears only under its primary
          // name.
          if (boundField.isWritten(value)) {
            out.name(boundField.name);
            boundField.write(out, value);
          }
        }
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
      out.endObject();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
