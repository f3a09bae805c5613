/*
 * One shared instance parses the configured stats domain on every call and returns its scheme or
 * its authority.
 */
package common;

import android.content.Context;
import android.net.Uri;

import app.config.AppInfo;

/**
 * The ad SDK's server domain: scheme and host (with port) of the statistics server group, which a
 * request names its service's sub-domain under.
 */
public class DomainConfig {
    private static final DomainConfig INSTANCE = new DomainConfig();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static DomainConfig getInstance(Context context) {
        return INSTANCE;
    }

    public String getScheme() {
        // The domain is parsed afresh on each call, so a changed stats domain shows up at once.
        return Uri.parse(AppInfo.INSTANCE.getStatsDomain()).getScheme();
    }

    public String getHost() {
        return Uri.parse(AppInfo.INSTANCE.getStatsDomain()).getEncodedAuthority();
    }
}
