/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.fullVideo;

import com.bytedance.msdk.api.AdError;

public interface TTFullVideoAdLoadCallback {
    void onFullVideoLoadFail(AdError error);

    void onFullVideoAdLoad();

    void onFullVideoCached();
}
