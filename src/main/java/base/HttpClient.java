/*
 * Holds one eagerly created instance whose OkHttp client, with 10 second connect and read
 * timeouts, backs every request builder it hands out, so all requests share its connections and
 * timeouts.
 */
package base;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import request.HttpRequest;

/** The plain HTTP client of the helper code (DNS lookups): builds requests on one OkHttp client. */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public HttpRequest.Builder newRequest(String baseUrl) {
        return new HttpRequest.Builder(client, baseUrl);
    }
}
