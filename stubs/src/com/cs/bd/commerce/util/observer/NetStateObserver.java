// Stand-in for the commerce utility library (not served): tells registered listeners when the
// network becomes available, from the system's connectivity callbacks.
package com.cs.bd.commerce.util.observer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStateObserver {

    /** A listener of network availability. */
    public interface a_2 {
        void a(boolean isAvailable);
    }

    private static NetStateObserver instance;

    private final List<a_2> listeners = new CopyOnWriteArrayList<>();

    private NetStateObserver(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyListeners(true);
                }

                @Override
                public void onLost(Network network) {
                    notifyListeners(false);
                }
            });
        }
    }

    /** The observer of the app's process. */
    public static synchronized NetStateObserver d(Context context) {
        if (instance == null) {
            instance = new NetStateObserver(context.getApplicationContext());
        }
        return instance;
    }

    /** Registers a listener. */
    public void h(a_2 listener) {
        listeners.add(listener);
    }

    /** Unregisters a listener. */
    public void k(a_2 listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean available) {
        for (a_2 listener : listeners) {
            listener.a(available);
        }
    }
}
