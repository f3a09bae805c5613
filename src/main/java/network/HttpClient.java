/*
 * Sends ad SDK requests through one shared OkHttpClient and reports each one to the request's
 * ConnectListener. onStart comes before the call, then either onFinish with the status and the
 * body (decrypted when the request has a parser) or onException. Asynchronous requests go to a
 * single worker thread whose queue is ordered by request priority; synchronous ones run on the
 * caller's thread.
 */
package network;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import request.HttpRequest;
import response.HttpResponse;

/**
 * The ad SDK's HTTP client: sends a request (higher priority first), reads the answer through the
 * request's parser and reports to its listener; a failed call or a non-2xx status is an exception
 * with the status (0 when no answer came).
 */
public class HttpClient {
    private static volatile HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The pool has one worker thread. A task submitted while that thread is busy waits in the
     * priority queue, where the comparator (b minus a) puts the higher getPriority() first. The
     * casts hold because only Task objects are submitted. Since the pool starts its thread with
     * the first task, the ordering applies only to tasks that are waiting.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(11, (a, b) -> ((Task) b).request.getPriority() - ((Task) a).request.getPriority()));

    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void execute(HttpRequest request, boolean async) {
        Task task = new Task(request);
        if (async) {
            executor.execute(task);
        } else {
            task.run();
        }
    }

    private class Task implements Runnable {
        final HttpRequest request;

        Task(HttpRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // requestType 1 means POST. A null body is sent as an empty one, and a missing
            // Content-Type header gives a body with no media type. Any other value leaves the
            // request as a GET.
            if (request.getRequestType() == 1) {
                String type = request.getHeaders().get("Content-Type");
                byte[] body = request.getPostData() != null ? request.getPostData() : new byte[0];
                builder.post(RequestBody.create(body, type != null ? MediaType.parse(type) : null));
            }
            // A positive timeout gets a derived client with that limit on the whole call, sharing
            // the base client's pool; 0 or less uses the base client, which has no call timeout.
            OkHttpClient call = request.getTimeout() > 0
                    ? client.newBuilder().callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS).build() : client;
            request.getListener().onStart(request);
            try (Response response = call.newCall(builder.build()).execute()) {
                // For a non-2xx answer, onException gets the HTTP status, for example 404, and the
                // body is never read.
                if (!response.isSuccessful()) {
                    request.getListener().onException(request, response.code());
                    return;
                }
                String text = response.body() != null ? response.body().string() : "";
                if (request.getParser() != null) {
                    text = request.getParser().decrypt(text);
                }
                request.getListener().onFinish(request, new HttpResponse(response.code(), text));
            } catch (IOException e) {
                // When no answer arrives at all (connection failure, timeout or a failed body
                // read), the reason reported is 0.
                request.getListener().onException(request, 0);
            }
        }
    }
}
