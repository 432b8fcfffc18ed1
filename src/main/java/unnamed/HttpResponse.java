package unnamed;

/**
 * The response to an HttpRequest, as its content handler returned it.
 */
public class HttpResponse extends Response<Object> {

    /**
     * Takes over every field of the handler's response, whatever that response's data type.
     */
    HttpResponse(Response<?> response) {
        success = response.success;
        data = response.data;
        result = response.result;
        message = response.message;
        messageResId = response.messageResId;
    }
}
