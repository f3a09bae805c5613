/*
 * Serves two request styles. Built by Builder, a request holds its own OkHttpClient and runs a GET
 * synchronously through execute(), retrying on I/O failure. Built by the public constructors, it
 * has no client and no retries; it carries the listener, headers, body, type, timeout, priority
 * and parser that network.HttpClient reads when sending it.
 */
package request;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import connect.ConnectListener;
import crypt.Decryptor;
import listener.HttpListener;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import response.HttpResponse;

/**
 * One GET request of the helper code, tried again up to its retry count when it fails; or one
 * request of the ad SDK (url and listener), which {@code network.HttpClient} sends.
 */
public class HttpRequest {

    private final OkHttpClient client;
    private final HttpUrl url;
    /**
     * Extra attempts after the first one; execute() makes retry + 1 tries.
     */
    private final int retry;

    private HttpRequest(OkHttpClient client, HttpUrl url, int retry) {
        this.client = client;
        this.url = url;
        this.retry = retry;
    }

    private ConnectListener listener;
    /**
     * Headers are copied onto the call in the order they were added; adding a name a second time
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] postData;
    private int requestType;
    private int timeout;
    private int priority;
    private Decryptor parser;

    /**
     * URI checks the string first, so malformed text throws URISyntaxException; HttpUrl.get then
     * rejects anything that is not http or https with IllegalArgumentException.
     */
    public HttpRequest(String url, ConnectListener listener) throws URISyntaxException {
        this(null, HttpUrl.get(new URI(url).toString()), 0);
        this.listener = listener;
    }

    /**
     * Adapts an HttpListener to the ConnectListener that the sender calls: onStart maps to onSent
     * and onFinish to onResponse, and the reason code passes through unchanged.
     */
    public HttpRequest(String url, final HttpListener listener) throws URISyntaxException {
        this(url, new ConnectListener() {
            @Override
            public void onStart(HttpRequest request) {
                listener.onSent(request);
            }

            @Override
            public void onException(HttpRequest request, int reason) {
                listener.onException(request, reason);
            }

            @Override
            public void onFinish(HttpRequest request, HttpResponse response) {
                listener.onResponse(request, response);
            }
        });
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** 0 GET, 1 POST. */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    /** Higher goes first among queued requests. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** How the answer's text is read. */
    public void setParser(Decryptor parser) {
        this.parser = parser;
    }

    public HttpUrl getUrl() {
        return url;
    }

    public ConnectListener getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getPostData() {
        return postData;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public Decryptor getParser() {
        return parser;
    }

    public HttpResponse execute() throws IOException {
        IOException failure = null;
        // Only an IOException triggers another try; any HTTP answer, a 500 included, is returned
        // at once. With retry 2, a call that fails three times throws the third exception.
        for (int attempt = 0; attempt <= retry; attempt++) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return new HttpResponse(response.code(), response.body() == null ? null : response.body().string());
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Collects the URL, the client settings and the retry count; each build() gives the request
     * its own client built from the copied settings.
     */
    public static class Builder {
        private OkHttpClient.Builder client;
        private final HttpUrl.Builder url;
        private int retry;

        public Builder(OkHttpClient client, String baseUrl) {
            // newBuilder copies the given client's settings and shares its pool, so the timeouts
            // set below leave the caller's client unchanged.
            this.client = client.newBuilder();
            this.url = HttpUrl.get(baseUrl).newBuilder();
        }

        public Builder path(String path) {
            // encodedPath replaces the base URL's whole path and must start with "/"; the text is
            // taken as already encoded.
            url.encodedPath(path);
            return this;
        }

        public Builder retry(int retry) {
            this.retry = retry;
            return this;
        }

        public Builder connectTimeout(int millis) {
            client.connectTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder readTimeout(int millis) {
            client.readTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder param(String name, String value) {
            // This adds rather than replaces, so a name given twice appears twice; name and value
            // are percent-encoded.
            url.addQueryParameter(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(client.build(), url.build(), retry);
        }
    }
}
