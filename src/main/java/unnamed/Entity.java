package unnamed;

/**
 * Marks a model class that is kept in the object store.
 */
public interface Entity<T> extends StoredObject<T> {
}
