/*
 * An immutable value holder; AdParams.getChannel turns the channel into text for the SDK.
 */
package com.cs.bd.ad.params;

/**
 * The client parameters handed to the ad SDK: install channel, channel flag and whether the app
 * came as an upgrade.
 */
public class ClientParams {
    public final int channel;
    public final String channelFlag;
    public final boolean isUpgrade;

    public ClientParams(int channel, String channelFlag, boolean isUpgrade) {
        this.channel = channel;
        this.channelFlag = channelFlag;
        this.isUpgrade = isUpgrade;
    }
}
