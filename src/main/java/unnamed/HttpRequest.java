package unnamed;

/**
 * A request whose content is the handler that talks to the server.
 */
public class HttpRequest extends Request {
    /**
     * RequestTask runs this handler instead of the base handler for an HttpRequest.
     */
    public RequestHandler content;
}
