/*
 * A request's listener hears onStart when the request goes out. Later it hears onException with a
 * reason code, or onFinish with the response.
 */
package connect;

import request.HttpRequest;
import response.HttpResponse;

/**
 * What a request of the ad SDK's HTTP client reports: sent, failed with a reason, or answered.
 */
public interface ConnectListener {
    void onStart(HttpRequest request);

    void onException(HttpRequest request, int reason);

    void onFinish(HttpRequest request, HttpResponse response);
}
