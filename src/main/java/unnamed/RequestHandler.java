/*
 * Declares create, which builds a typed Response from a Request.
 */
package unnamed;

public interface RequestHandler {
    <T> Response<T> create(Request request);
}
