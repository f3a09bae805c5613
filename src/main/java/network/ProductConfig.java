/*
 * Builds the single "prodKey" parameter from the dispatcher's config on every call; the returned
 * map is immutable.
 */
package network;

import java.util.Collections;
import java.util.Map;

import adsdk.AdEventDispatcher;

/**
 * The product parameters that the ad SDK's requests carry.
 */
public class ProductConfig {

    public static Map<String, String> getParams() {
        return Collections.singletonMap("prodKey", AdEventDispatcher.getInstance().getConfig().getProdKey());
    }
}
