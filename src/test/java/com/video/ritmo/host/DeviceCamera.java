/*
 * Gives camera2 code working cameras under Robolectric by registering two devices and three
 * shadows that share two weak maps. install adds the cameras to the context's CameraManager.
 * Reader records each ImageReader under the surface it hands out; Session looks a capture target
 * up in that map, stores a fresh JPEG for its reader and posts a frame to the surface; Image then
 * builds the acquired image's one plane from the stored bytes. A reader's surface must therefore
 * be obtained before a capture can find it, and the capture must come before the image it feeds.
 */
package com.video.ritmo.host;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host device's cameras, which Robolectric does not have: a back camera ("0") and a front one
 * ("1"), each with JPEG output sizes, that open and take a capture session (Robolectric's camera2
 * shadows). A still capture answers with one plain JPEG, a solid picture at the size of the
 * ImageReader it targets, through that reader's own image callback. The preview draws nothing.
 */
public final class DeviceCamera {
    /** Each ImageReader's surface, and the JPEG each reader holds for its next image. */
    private static final Map<Surface, ImageReader> readers = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Both maps are synchronized and weakly keyed, so entries can go once a surface or reader is
     * no longer referenced; put replaces a reader's earlier picture, so it holds only the latest.
     */
    private static final Map<ImageReader, byte[]> pictures = Collections.synchronizedMap(new WeakHashMap<>());

    /** The shadows a test or the start command names in its Robolectric configuration. */
    private DeviceCamera() {
    }

    /**
     * Call before the code under test lists or opens cameras: back camera "0" is 1280 x 960, front
     * camera "1" is 960 x 720.
     */
    public static void install(Context context) {
        ShadowCameraManager cameras = Shadow.extract(context.getSystemService(CameraManager.class));
        cameras.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 1280, 960));
        cameras.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 960, 720));
    }

    /** A camera facing this way, with JPEG output at its full size and at 640 x 480. */
    private static CameraCharacteristics camera(int facing, int width, int height) {
        // Each camera offers its full size as PRIVATE and JPEG, plus JPEG at 640 x 480, so a
        // reader at either size finds a matching output.
        StreamConfiguration[] outputs = {
            new StreamConfiguration(ImageFormat.PRIVATE, width, height, false),
            new StreamConfiguration(0x21 /* HAL_PIXEL_FORMAT_BLOB, JPEG */, width, height, false),
            new StreamConfiguration(0x21, 640, 480, false),
        };
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // Only the outputs and the two empty duration arrays are filled; every other argument is
        // null or false.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                outputs, none, none, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, false));
        return characteristics;
    }

    /** A solid JPEG picture of this size. */
    private static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpeg", bytes);
        } catch (IOException e) {
            // Rethrown unchecked so jpeg needs no throws clause.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A capture request's ImageReader targets each get one picture. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Only surfaces registered by Reader get a picture; a preview surface has no reader
            // and is passed over.
            for (Surface target : request.getTargets()) {
                ImageReader reader = readers.get(target);
                if (reader != null) {
                    // The picture matches the reader's own size, so a 640 x 480 reader gets a 640
                    // x 480 JPEG.
                    pictures.put(reader, jpeg(reader.getWidth(), reader.getHeight()));
                    // Locking and posting an empty canvas queues a frame on the surface, which is
                    // what makes the reader's image callback fire.
                    target.unlockCanvasAndPost(target.lockCanvas(null));
                }
            }
            // 1 is returned as the sequence id; callback and handler are never called.
            return 1;
        }
    }

    /** Robolectric's ImageReader, whose surface the capture session finds. */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            // Each time the real ImageReader asks for its surface, the surface is tied to that
            // reader for Session's lookup.
            readers.put(surface, reader);
            return surface;
        }
    }

    /** An image of a reader: its one plane holds the reader's picture. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Image extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int planes, int format, long usage) throws ReflectiveOperationException {
            // The image's this$0 field holds its reader, whose stored picture fills the plane.
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // SurfacePlane's constructor is not public, so it is found and opened by reflection;
            // its first argument is the image the plane belongs to.
            Constructor<?> create = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            create.setAccessible(true);
            Object answer = Array.newInstance(plane, 1);
            // One plane is built whatever planes asks for, wrapping the reader's bytes in a
            // ByteBuffer without copying.
            Array.set(answer, 0, create.newInstance(image, 0, 0, ByteBuffer.wrap(pictures.get(reader))));
            return answer;
        }
    }
}
