/*
 * Callback contract for the ad network loaders.
 */
package adloader;

import java.util.List;

/**
 * The answer of a network loader: the network's ad objects, or its error code and message.
 */
public interface AdLoadCallback {
    void onSuccess(List<Object> ads);

    void onFail(int code, String message);

    /** The same failure, as some loaders name it. */
    default void onError(int code, String message) {
        onFail(code, message);
    }
}
