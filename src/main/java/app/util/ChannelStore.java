/*
 * Lazily builds one shared instance that reads the channel id from AppInfo once, on the first
 * getInstance, and keeps it for the life of the process; synchronized keeps two threads from
 * building two instances.
 */
package app.util;

import android.content.Context;

import app.config.AppInfo;

/** The install channel that the tracker's statistics name. */
public class ChannelStore {

    private static ChannelStore instance;

    private final int channelId;

    private ChannelStore(Context context) {
        channelId = AppInfo.INSTANCE.getChannel();
    }

    public static synchronized ChannelStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelStore(context.getApplicationContext());
        }
        return instance;
    }

    public int getChannelId() {
        return channelId;
    }
}
