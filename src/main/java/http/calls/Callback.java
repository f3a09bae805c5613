/*
 * Receives a call's outcome, either a Retrofit response or a Throwable on failure.
 */
package http.calls;

import retrofit2.Response;

public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
