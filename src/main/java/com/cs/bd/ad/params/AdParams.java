package com.cs.bd.ad.params;

import com.bytedance.sdk.openadsdk.TTAdConfig;

/**
 * The ad SDK's parameters, set once at its start: product, device ids, version and client
 * parameters.
 */
public class AdParams {
    private final String productId;
    private final String goId;
    private final String gaId;
    private final String versionCode;
    private final a_2 clientParams;

    public AdParams(String productId, String goId, String gaId, String versionCode, a_2 clientParams) {
        this.productId = productId;
        this.goId = goId;
        this.gaId = gaId;
        this.versionCode = versionCode;
        this.clientParams = clientParams;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoId() {
        return goId;
    }

    public String getChannel() {
        return clientParams != null ? String.valueOf(clientParams.channel) : null;
    }

    /** The app starts the Pangle SDK itself (AdSdkManager), so the loaders get no builder to start it again. */
    public TTAdConfig.Builder getTtAdConfigBuilder() {
        return null;
    }

    /** The mediation SDK is started by its loaders with this builder. */
    public com.bytedance.msdk.api.TTAdConfig.Builder getConfigBuilder() {
        return new com.bytedance.msdk.api.TTAdConfig.Builder();
    }
}
