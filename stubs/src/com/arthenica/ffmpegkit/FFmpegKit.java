// Stand-in for ffmpeg-kit's FFmpegKit (ffmpeg-kit and its native ffmpeg are not served here).
// It understands the one job the app asks of it, a clip: "-ss <s> -t <s> -i <input> ... <output>".
// The input's tracks are copied from the start time for the duration into an mp4 at <output>
// with Android's MediaExtractor and MediaMuxer; a scale or codec option is not applied (nothing
// re-encodes here). Runs on its own thread and reports 0 on success, 1 on failure.
package com.arthenica.ffmpegkit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;

public final class FFmpegKit {
    private FFmpegKit() {
    }

    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
                                                          FFmpegSessionCompleteCallback callback) {
        FFmpegSession session = new FFmpegSession();
        new Thread(() -> {
            int value;
            try {
                clip(arguments);
                value = ReturnCode.SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure gives 1 here, where ffmpeg-kit passes on ffmpeg's own exit value.
                value = 1;
            }
            session.complete(value);
            if (callback != null) {
                callback.apply(session);
            }
        }, "ffmpeg-kit").start();
        return session;
    }

    static void clip(String[] arguments) throws Exception {
        String input = null;
        long startUs = 0;
        long durationUs = Long.MAX_VALUE;
        for (int i = 0; i < arguments.length - 1; i++) {
            switch (arguments[i]) {
                case "-i":
                    input = arguments[++i];
                    break;
                case "-ss":
                    startUs = (long) (Double.parseDouble(arguments[++i]) * 1_000_000);
                    break;
                case "-t":
                    durationUs = (long) (Double.parseDouble(arguments[++i]) * 1_000_000);
                    break;
                default:
                    break;
            }
        }
        if (input == null) {
            throw new IllegalArgumentException("no input");
        }
        File output = new File(arguments[arguments.length - 1]);
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            if (input.contains("://")) {
                extractor.setDataSource(FFmpegKitConfig.appContext, Uri.parse(input), null);
            } else {
                extractor.setDataSource(input);
            }
            // The output is always an mp4 container here, whatever its name; ffmpeg picks the
            // format from the output's extension.
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] trackMap = new int[extractor.getTrackCount()];
            int maxInput = 1 << 20;
            for (int t = 0; t < trackMap.length; t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInput = Math.max(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                trackMap[t] = muxer.addTrack(format);
                extractor.selectTrack(t);
            }
            if (trackMap.length == 0) {
                throw new IllegalStateException("no track in " + input);
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long endUs = durationUs == Long.MAX_VALUE ? Long.MAX_VALUE : startUs + durationUs;
            ByteBuffer buffer = ByteBuffer.allocate(maxInput);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = Math.max(0, time - startUs);
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
