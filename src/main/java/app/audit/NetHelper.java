/*
 * Describes how the tracker posts to its attribution server. post sends the body and returns the
 * raw text. The default typed post parses that text and checks its status against getSuccessCode,
 * so callers see one IOException path for no answer, an empty answer and a rejected status.
 */
package app.audit;

import com.cs.bd.buytracker.data.http.model.audit.ComResponse;
import com.google.gson.Gson;

import java.io.IOException;

/** The tracker's exchanges with the attribution server. */
public interface NetHelper {

    /** Posts the body as JSON to the path and gives the answer's text; throws when none came. */
    String post(String path, Object body) throws IOException;

    /** The answer status that means success. */
    int getSuccessCode();

    /** Posts and parses the answer; an answer with another status counts as a failure. */
    default <T extends ComResponse> T post(String path, Object body, Class<T> type) throws IOException {
        // A new Gson is made on each call. fromJson gives null for an empty answer, and the check
        // below handles that.
        T response = new Gson().fromJson(post(path, body), type);
        if (response == null || response.getStatus() != getSuccessCode()) {
            // The message names the path and the status, e.g. "p answered 500", or "answered null"
            // when nothing parsed.
            throw new IOException(path + " answered " + (response == null ? null : response.getStatus()));
        }
        return response;
    }

    /** Follows a request: state 0 is "no network"; result tells whether an answer came. */
    interface Listener {
        void onStateChanged(int state);

        void onError(int code);

        void onResult(boolean success);

        void onProgress(int progress);
    }
}
