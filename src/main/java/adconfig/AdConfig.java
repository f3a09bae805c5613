/*
 * Gson-filled model of one ad slot's entry in the ad_config block; AbConfigType.AD names this
 * class, so AbConfigManager.parse builds these.
 */
package adconfig;

import androidx.annotation.Keep;

import com.video.ritmo.common.ab.BaseAbConfig;

/**
 * One ad slot's switch in the AB config: the slot's config name, its on/off flag ("1" is on) and
 * a virtual id that replaces the slot's own when not 0.
 */
@Keep
public class AdConfig extends BaseAbConfig {
    private String configName;
    private String enabledFlag;
    private int replaceId;

    public String getConfigName() {
        return configName;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public int getReplaceId() {
        return replaceId;
    }

    /**
     * Only the exact string "1" counts as on; null, "0", "true" or any other value is off.
     */
    public boolean isEnabled() {
        return "1".equals(enabledFlag);
    }

    @Override
    public String toString() {
        return "AdConfig(configName=" + configName + ", enabledFlag=" + enabledFlag + ", replaceId=" + replaceId + ")";
    }
}
