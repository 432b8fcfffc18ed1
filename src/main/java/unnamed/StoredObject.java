package unnamed;

import java.io.Serializable;

/**
 * An object kept in the object store.
 */
public interface StoredObject<T> extends Serializable {
}
