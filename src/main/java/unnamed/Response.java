package unnamed;

/**
 * What a RequestHandler returns: whether it succeeded, its data or result, and a message to show.
 */
public class Response<T> {
    public boolean success;
    public T data;
    public Object result;
    /**
     * Separate from messageResId. ResponseParser only ever sets messageResId.
     */
    public int message;
    public int messageResId;
}
