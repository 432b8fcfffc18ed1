/*
 * Stand-in for db4o's Query (see com.db4o.Db4oEmbedded): constraints on the class of the stored
 * objects and on the values of their fields.
 */
package com.db4o.query;

import com.db4o.ObjectSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Query {

    private final List<Object> candidates;
    private final Query parent;
    private final String field;
    private final List<Object> constraints = new ArrayList<>();
    private final List<Query> children = new ArrayList<>();

    public Query(List<Object> candidates) {
        this(candidates, null, null);
    }

    private Query(List<Object> candidates, Query parent, String field) {
        this.candidates = candidates;
        this.parent = parent;
        this.field = field;
    }

    /**
     * On the root query a Class keeps its instances; on a descended query any value must equal the
     * field's value.
     */
    public void constrain(Object constraint) {
        // Returns nothing, unlike db4o's Query.constrain, which returns a Constraint for further
        // conditions.
        constraints.add(constraint);
    }

    public Query descend(String fieldName) {
        Query child = new Query(candidates, this, fieldName);
        children.add(child);
        return child;
    }

    @SuppressWarnings("unchecked")
    public <T> ObjectSet<T> execute() {
        ObjectSet<T> result = new ObjectSet<>();
        for (Object candidate : candidates) {
            if (matches(candidate)) {
                result.add((T) candidate);
            }
        }
        return result;
    }

    private boolean matches(Object object) {
        for (Object constraint : constraints) {
            if (parent == null && constraint instanceof Class) {
                if (!((Class<?>) constraint).isInstance(object)) {
                    return false;
                }
            } else if (!Objects.equals(constraint, object)) {
                return false;
            }
        }
        if (!children.isEmpty() && object == null) {
            return false;
        }
        for (Query child : children) {
            Field f = findField(object.getClass(), child.field);
            if (f == null) {
                return false;
            }
            try {
                f.setAccessible(true);
                if (!child.matches(f.get(object))) {
                    return false;
                }
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return true;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
