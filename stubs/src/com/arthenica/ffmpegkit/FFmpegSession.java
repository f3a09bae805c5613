// Stand-in for ffmpeg-kit's FFmpegSession (ffmpeg-kit is not served here): one run and, once it
// ended, its return code.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private volatile ReturnCode returnCode;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void complete(int value) {
        returnCode = new ReturnCode(value);
    }
}
