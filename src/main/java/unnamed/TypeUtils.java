package unnamed;

import java.lang.reflect.Type;

/**
 * Provides type-related utility methods.
 */
public final class TypeUtils {
    /**
     * Returns true if the given type is a primitive type.
     *
     * @param type a type.
     * @return true if the type is a primitive, false otherwise.
     */
    public static boolean isPrimitiveType(Type type) {
        // Only a Class can be primitive, so parameterized and other Type kinds always return
        // false.
        return type instanceof Class<?> && ((Class<?>) type).isPrimitive();
    }

    /**
     * Wraps the given primitive class and returns the associated Object class
     * if type is a primitive class. If the given type is not a primitive class
     * it just returns it.
     *
     * @param type a type.
     * @param <T>  the type.
     * @return the wrapper class.
     */
    public static <T> Class<T> wrapPrimitive(Class<T> type) {
        // Maps each of the eight primitives, plus void, to its wrapper class; any other class,
        // wrappers included, comes back unchanged.
        if (type == int.class) return (Class<T>) Integer.class;
        if (type == float.class) return (Class<T>) Float.class;
        if (type == byte.class) return (Class<T>) Byte.class;
        if (type == double.class) return (Class<T>) Double.class;
        if (type == long.class) return (Class<T>) Long.class;
        if (type == char.class) return (Class<T>) Character.class;
        if (type == boolean.class) return (Class<T>) Boolean.class;
        if (type == short.class) return (Class<T>) Short.class;
        if (type == void.class) return (Class<T>) Void.class;
        return type;
    }
}
