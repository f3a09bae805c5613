/*
 * Cancellable, cloneable call exposing its OkHttp request and reporting through Callback.
 */
package http.calls;

import okhttp3.Request;

public interface Call<T> extends Cloneable {


    Request request();

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}
