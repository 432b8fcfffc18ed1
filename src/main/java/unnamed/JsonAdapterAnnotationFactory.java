/*
 * Gson TypeAdapterFactory for types whose raw class carries @JsonAdapter. It builds the annotated
 * class through the ConstructorRegistry and turns the instance into a TypeAdapter according to its
 * kind.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

public final class JsonAdapterAnnotationFactory implements TypeAdapterFactory {

    private final ConstructorRegistry constructorConstructor;

    public JsonAdapterAnnotationFactory(ConstructorRegistry constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> targetType) {
        Class<? super T> rawType = targetType.getRawType();
        JsonAdapter annotation = rawType.getAnnotation(JsonAdapter.class);
        // Returning null tells Gson that this factory does not handle the type, so Gson asks the
        // next factory.
        if (annotation == null) {
            return null;
        }
        return (TypeAdapter<T>) getTypeAdapter(constructorConstructor, gson, targetType, annotation);
    }

    TypeAdapter<?> getTypeAdapter(ConstructorRegistry constructorRegistry, Gson gson,
                                        TypeToken<?> type, JsonAdapter annotation) {
        // A new instance is constructed on every call.
        Object instance = constructorRegistry.get(TypeToken.get(annotation.value())).construct();

        TypeAdapter<?> typeAdapter;

        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            TypeAdapterFactory factory = (TypeAdapterFactory) instance;
            typeAdapter = factory.create(gson, type);
        } else if(instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            JsonSerializer<?> serializer = instance instanceof JsonSerializer
                    ? (JsonSerializer) instance
                    : null;

            JsonDeserializer<?> deserializer = instance instanceof JsonDeserializer
                    ? (JsonDeserializer<?>) instance
                    : null;

            typeAdapter = new TreeTypeAdapter(serializer,deserializer, gson, type, null);
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                    + instance.getClass().getName() + " as a @JsonAdapter for " + type.toString()
                    + ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
                    + " JsonSerializer or JsonDeserializer.");
        }

        // A delegated factory can return null, so nullSafe wrapping is applied only to a real
        // adapter and only when the annotation asks for it.
        if (typeAdapter != null && annotation.nullSafe()) {
            typeAdapter = typeAdapter.nullSafe();
        }

        return typeAdapter;
    }
}
