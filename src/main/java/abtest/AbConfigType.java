/*
 * Maps each AB answer block key to the config class its configs are parsed into, and resolves that
 * class by name at run time.
 */
package abtest;

import com.video.ritmo.common.ab.BaseAbConfig;

/**
 * The blocks of the AB config answer: each is stored under its key in the answer's "datas" and
 * holds configs of one model class. The model classes are named rather than referenced, as they
 * live with the features that read them (ads, pay); an absent class leaves the plain
 * {@link BaseAbConfig}.
 */
public enum AbConfigType {
    AD("ad_config", "adconfig.AdConfig"),
    PAY("pay_config", "payconfig.PayInfo");

    private final String key;
    private final String configClassName;

    AbConfigType(String key, String configClassName) {
        this.key = key;
        this.configClassName = configClassName;
    }

    public String getKey() {
        return key;
    }

    public Class<? extends BaseAbConfig> getConfigClass() {
        try {
            // Looked up by name on every call. A name missing from the class path, or a class that
            // is not a BaseAbConfig, falls back to BaseAbConfig, so parsing still yields plain
            // configs.
            return Class.forName(configClassName).asSubclass(BaseAbConfig.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return BaseAbConfig.class;
        }
    }

    /**
     * Null for any key no constant has, including null; AbConfigManager.parse skips such blocks.
     */
    public static AbConfigType fromKey(String key) {
        for (AbConfigType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    /** The ad switches, read by the ad schedulers and counters. */
    public static AbConfigType getDefault() {
        return AD;
    }

    public static AbConfigType adConfigType() {
        return AD;
    }
}
