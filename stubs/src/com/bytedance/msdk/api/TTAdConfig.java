/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api;

public final class TTAdConfig {
    final String appId;

    TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
