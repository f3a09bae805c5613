/*
 * Immutable pair of status and text; success means a status from 200 to 299, and getResponse,
 * getBody and body all return the same text, which may be null.
 */
package response;

/**
 * Status and text body of a finished request of the commerce HTTP stack.
 */
public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public Object getResponse() {
        return body;
    }

    public String getBody() {
        return body;
    }

    public String body() {
        return body;
    }
}
