/*
 * Decides which classes and fields are left out of JSON conversion. The tests are modifier bits,
 * Since/Until version annotations, synthetic, anonymous or local types, the JsonExposed annotation
 * and per-direction strategy lists. withStrategy changes a clone and never this instance, so the
 * shared DEFAULT keeps its settings. Field decisions go through excludeField. For whole types,
 * a(...) returns null when both directions pass. Otherwise it returns a wrapper that skips input
 * or writes null for each excluded direction and calls the delegate from gson.a(this, type) for
 * the other.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GsonExcluder implements com.google.gson.t, Cloneable {
    public static final GsonExcluder DEFAULT = new GsonExcluder();

    private boolean requireExpose;
    /**
     * A value of -1 means no version is set, which turns off the Since/Until checks for both
     * fields and classes.
     */
    private double version = -1;
    /**
     * A field carrying any of these modifier bits is excluded. By default that means transient or
     * static fields.
     */
    private int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
    private boolean serializeInnerClasses = true;
    /**
     * Both lists start as empty immutable lists. withStrategy swaps in a copy before adding, so a
     * list already in use is never changed.
     */
    private List<com.google.gson.b> serializationStrategies = Collections.emptyList();
    private List<com.google.gson.b> deserializationStrategies = Collections.emptyList();

    private boolean isExcludedByStrategy(Class<?> clazz, boolean serialize) {
        List<com.google.gson.b> strategies = serialize ? serializationStrategies : deserializationStrategies;
        for (com.google.gson.b strategy : strategies) {
            if (strategy.a(clazz)){
                return true;
            }
        }
        return false;
    }

    private boolean isInnerClass(Class<?> clazz) {
        // Counts only member classes declared without static. Top-level, local and anonymous
        // classes are not inner here.
        return clazz.isMemberClass() && !isStaticClass(clazz);
    }

    private boolean isStaticClass(Class<?> clazz) {
        return(clazz.getModifiers() & Modifier.STATIC) != 0;
    }

    public GsonExcluder withStrategy(com.google.gson.b exclusionStrategy, boolean serialization, boolean deserialization) {
        // A shallow clone shares both lists with this instance. Each list about to change is
        // copied first, and an untouched list stays shared.
        GsonExcluder gsonExcluder = (GsonExcluder)clone();
        if (serialization) {
            gsonExcluder.serializationStrategies = new ArrayList<com.google.gson.b>(serializationStrategies);
            gsonExcluder.serializationStrategies.add(exclusionStrategy);
        }
        if (deserialization) {
            gsonExcluder.deserializationStrategies = new ArrayList<com.google.gson.b>(deserializationStrategies);
            gsonExcluder.deserializationStrategies.add(exclusionStrategy);
        }
        return gsonExcluder;
    }

    @Override
    protected GsonExcluder clone() {
        try {
            return (GsonExcluder)super.clone();
        } catch (CloneNotSupportedException e){
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    private boolean isAnonymousOrLocal(Class<?> clazz) {
        // An enum constant with a body is an anonymous class, so enum types are kept out of this
        // check.
        return !Enum.class.isAssignableFrom(clazz) &&
                (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    @Override
    public <T> com.google.gson.s<T> a(final com.google.gson.f gson, final TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();

        // Version, inner-class and anonymous/local checks apply to both directions; only the
        // strategy lists are asked per direction.
        final boolean excluded = excludeClassByVersion(rawType);
        final boolean skipSerialize = excluded || isExcludedByStrategy(rawType,true);
        final boolean skipDeserialize = excluded || isExcludedByStrategy(rawType, false);

        if (!skipSerialize && !skipDeserialize) {
            return null;
        }

        return new com.google.gson.s<T>() {
            private com.google.gson.s<T> delegate;

            @Override
            public T a(JsonReader in) throws IOException {
                if(skipDeserialize) {
                    in.skipValue();
                    // The skipped value is consumed from the stream, so reading resumes at the
                    // next token, and null is returned.
                    return null;
                }
                return delegate().a(in);
            }

            @Override
            public void a(JsonWriter out, T value) throws IOException {
                if (skipSerialize) {
                    out.nullValue();
                    return;
                }
                delegate().a(out, value);
            }

            private com.google.gson.s<T> delegate() {
                com.google.gson.s<T> d = delegate;
                // The delegate is fetched only on the first read or write in an allowed direction,
                // then cached.
                return d != null ? d : (delegate = gson.a(GsonExcluder.this, type));
            }
        };
    }

    public boolean excludeField(Field f, boolean serialize){
        // Bitwise test: with the default mask, a transient or static field gives a nonzero result
        // and is dropped.
        if ((modifiers & f.getModifiers()) != 0) {
            return true;
        }
        if (version != -1.0 && !isValidVersion(f.getAnnotation(Since.class), f.getAnnotation(Until.class))) {
            return true;
        }

        if (f.isSynthetic()) {
            return true;
        }

        if (requireExpose) {
            JsonExposed annotation = f.getAnnotation(JsonExposed.class);
            // A field without the annotation is excluded. With it, the flag for the current
            // direction must be true.
            if ((annotation == null) || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }

        if (!serializeInnerClasses && isInnerClass(f.getType())) {
            return true;
        }

        if (isAnonymousOrLocal(f.getType())) {
            return true;
        }

        List<com.google.gson.b> list = serialize ? serializationStrategies : deserializationStrategies;
        if (!list.isEmpty()) {
            // The attributes object is built only when this direction has at least one strategy,
            // and any single match excludes the field.
            com.google.gson.c fieldAttributes = new com.google.gson.c(f);
            for (com.google.gson.b exclusionStrategy : list) {
                if (exclusionStrategy.a(fieldAttributes)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean excludeClassByVersion(Class<?> clazz) {
        if (version != -1.0 && !isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
            return true;
        }

        if (!serializeInnerClasses && isInnerClass(clazz)) {
            return true;
        }

        if (isAnonymousOrLocal(clazz)) {
            return true;
        }

        return false;
    }

    public boolean excludeClass(Class<?> clazz, boolean serialize) {
        return excludeClassByVersion(clazz) || isExcludedByStrategy(clazz,serialize);
    }

    private boolean isValidVersion(Since since, Until until) {
        return isValidSince(since) && isValidUntil(until);
    }

    private boolean isValidSince(Since annotation) {
        // Example with version 1.5: Since(2.0) fails because 2.0 > 1.5, while Since(1.5) passes.
        return annotation == null || !(annotation.value() > version);
    }

    private boolean isValidUntil(Until annotation) {
        // The upper bound is exclusive: with version 1.5, Until(1.5) fails and Until(1.6) passes.
        return annotation == null || !(annotation.value() <= version);
    }
}
