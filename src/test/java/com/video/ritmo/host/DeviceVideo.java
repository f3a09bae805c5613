package com.video.ritmo.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The host device's H.264 video decoder: each sample it is given becomes a frame on its output
 * surface, whose SurfaceTexture hears of it as on a device. It decodes no picture (there is no
 * video hardware here); the app's players and filters get their frames and timing.
 */
public final class DeviceVideo {
    private DeviceVideo() {
    }

    public static void install() {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920))
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ShadowMediaCodec.CodecConfig decoder = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, new Decoder());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, decoder);
        ShadowMediaCodec.addDecoder("device.avc.decoder", decoder);
    }

    private static final class Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private SurfaceTexture output;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            output = surface == null ? null : shadowOf(surface).getSurfaceTexture();
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            out.put(in);
            if (output != null) {
                try {
                    Method frame = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                    frame.setAccessible(true);
                    frame.invoke(null, new WeakReference<>(output));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
