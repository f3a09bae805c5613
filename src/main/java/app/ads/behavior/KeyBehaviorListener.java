package app.ads.behavior;

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;

/**
 * 重点行为触发
 */
public interface KeyBehaviorListener {
    /**
     * 重点行为事件
     */
    void onKeyBehavior(KeyBehaviorType keyBehaviorType);
}
