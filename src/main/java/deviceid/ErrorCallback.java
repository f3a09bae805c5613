/*
 * Single-method callback that hands a Throwable to the implementer.
 */
package deviceid;

public interface ErrorCallback {
    void onError(Throwable err);
}
