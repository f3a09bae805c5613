/*
 * Subclasses say in dispatch how one listener gets the arguments. notifyListeners and addListener
 * only queue those dispatch calls on the main looper, so listeners run there in the order posted.
 * Every change of state is synchronized on the notifier.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners and hands each notification to them on the main thread through
 * {@link #dispatch}. A sticky notification is also handed to every listener added later; with
 * autoClean each notification replaces the sticky one, so late listeners get the latest.
 */
public abstract class ListenerNotifier<T> {

    private final boolean autoClean;
    private final List<T> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setSticky or an autoClean notification sets it; while it is set, each new
     * listener is posted this array at once.
     */
    private Object[] sticky;

    public ListenerNotifier(boolean autoClean) {
        this.autoClean = autoClean;
    }

    public abstract void dispatch(T listener, Object[] args);

    public synchronized void setSticky(Object[] args) {
        sticky = args;
    }

    public synchronized void addListener(T listener) {
        if (sticky != null) {
            final Object[] args = sticky;
            mainHandler.post(() -> dispatch(listener, args));
        }
        listeners.add(listener);
    }

    public synchronized void notifyListeners(Object... args) {
        if (autoClean) {
            sticky = args;
        }
        // A copy, so a listener added after this call is not handed this notification.
        final List<T> targets = new ArrayList<>(listeners);
        mainHandler.post(() -> {
            for (T listener : targets) {
                dispatch(listener, args);
            }
        });
    }
}
