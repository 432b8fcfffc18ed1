package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * A type adapter wrapper that handles delegating subclass serialization. When writing, it uses
 * the adapter for the runtime type of the value, so that fields not in the declared type are
 * written too. The declared type's adapter is kept when the runtime type's adapter is
 * reflective and the declared one is not.
 * @param <T> The type being adapted.
 */
final class DelegatingTypeAdapter<T> extends TypeAdapter<T> {

    private final Gson gson;
    private final TypeAdapter<T> delegate;
    private final Type declaredType;

    DelegatingTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    /**
     * Reading has no value to inspect, so it always uses the declared adapter.
     */
    @Override
    public T read(JsonReader reader) throws IOException {
        return delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;
        Type runtimeType = getRuntimeType(declaredType, value);
        if (runtimeType != declaredType) {
            TypeAdapter<?> runtimeTypeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
            // A reflective runtime adapter would bypass a custom adapter for the declared type, so
            // the declared one is kept then.
            if (runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.ObjectAdapter
                    && !(delegate instanceof ReflectiveTypeAdapterFactory.ObjectAdapter)) {
                chosen = delegate;
            } else {
                chosen = (TypeAdapter<T>) runtimeTypeAdapter;
            }
        }
        chosen.write(writer, value);
    }

    /**
     * Get the runtime type of a value in combination with its declared type.
     */
    private Type getRuntimeType(Type type, Object value) {
        // Only Object, type variables and raw classes are replaced by the value's class;
        // parameterized types keep their type arguments. A null value keeps the declared type.
        return (value != null && (type == Object.class || type instanceof TypeVariable
                || type instanceof Class)) ? value.getClass() : type;
    }
}
