/*
 * Single-method contract that each ad network's loader implements to fetch ads.
 */
package adloader;

/**
 * A network's loader for one kind of ad: it asks the network for the request's position and
 * answers through the callback.
 */
public interface AdLoader {
    void load(AdRequest request, AdLoadCallback callback);
}
