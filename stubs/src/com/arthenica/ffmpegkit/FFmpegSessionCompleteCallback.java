// Stand-in for ffmpeg-kit's completion callback (ffmpeg-kit is not served here).
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
