package request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import response.HttpResponse;

/** One GET request of the helper code, tried again up to its retry count when it fails. */
public class HttpRequest {

    private final OkHttpClient client;
    private final HttpUrl url;
    private final int retry;

    private HttpRequest(OkHttpClient client, HttpUrl url, int retry) {
        this.client = client;
        this.url = url;
        this.retry = retry;
    }

    public HttpResponse execute() throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= retry; attempt++) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return new HttpResponse(response.code(), response.body() == null ? null : response.body().string());
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    public static class Builder {
        private OkHttpClient.Builder client;
        private final HttpUrl.Builder url;
        private int retry;

        public Builder(OkHttpClient client, String baseUrl) {
            this.client = client.newBuilder();
            this.url = HttpUrl.get(baseUrl).newBuilder();
        }

        public Builder path(String path) {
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
            url.addQueryParameter(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(client.build(), url.build(), retry);
        }
    }
}
