/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api.reward;

import com.bytedance.msdk.api.AdError;

public interface TTRewardedAdLoadCallback {
    void onRewardVideoLoadSuccess(RewardItem item);

    void onRewardVideoCached(RewardItem item);

    void onRewardVideoLoadFail(AdError error);
}
