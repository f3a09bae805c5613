/*
 * Callback for one request: onSent when it starts, onException with the HTTP status or 0 when no
 * answer came, and onResponse with the answer.
 */
package listener;

import request.HttpRequest;
import response.HttpResponse;

/**
 * The UROI request's name for {@link connect.ConnectListener}'s three reports.
 */
public interface HttpListener {
    void onSent(HttpRequest request);

    void onException(HttpRequest request, int reason);

    void onResponse(HttpRequest request, HttpResponse response);
}
