package unnamed;

/**
 * A local request that RequestTask runs off the main thread: the handler does the work, the action
 * or command type says which.
 */
public abstract class Request {
    public Object action;
    public CommandType type;
    /**
     * Not used for an HttpRequest, where RequestTask calls content instead.
     */
    public RequestHandler handler;
}
