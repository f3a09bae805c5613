// Stand-in for ffmpeg-kit's FFmpegKitConfig (ffmpeg-kit is not served here). The real library
// turns a content Uri into a "saf:" file-descriptor parameter; this one hands FFmpegKit the Uri
// itself and keeps the context that opens it.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

public final class FFmpegKitConfig {
    static volatile Context appContext;

    private FFmpegKitConfig() {
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        appContext = context.getApplicationContext();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.toString();
    }
}
