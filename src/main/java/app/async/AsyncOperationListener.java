package app.async;

import org.greenrobot.greendao.async.AsyncOperation;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface AsyncOperationListener {
    /**
     * Called when an async operation completes.
     *
     * @param operation The async operation that completed
     */
    void onOperationComplete(AsyncOperation operation);
}
