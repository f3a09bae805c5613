/*
 * Helpers for publishing recorded MP4 videos to the device gallery and for choosing H.264
 * (video/avc) sizes that the hardware codecs accept. saveVideoToGallery is the main entry point.
 * On API 29 and later it streams the file into a pending MediaStore row. On older releases it
 * copies the file with copyToMoviesDir and registers it with insertVideo, which falls back to
 * scanFile if the direct insert fails. getSupportedResolutions derives 480/720/1080 sizes from an
 * aspect ratio, rounds each to codec alignment units with alignResolution and lcm, and checks them
 * with isResolutionSupported; each codec query creates and releases its own MediaCodec pair.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MediaUtils {

    /**
     * Recurses on (b, a % b) until the remainder is zero: gcd(12, 18) goes to gcd(18, 12), then
     * gcd(12, 6), which returns 6. b must be non-zero, or the modulo throws ArithmeticException.
     */
    public static int gcd(int a, int b) {
        return (a % b != 0) ? gcd(b, a % b) : b; // 辗转相除法，得到最大公约数
    }

    /**
     * The product is taken in int before dividing, e.g. lcm(16, 32) = 512 / 16 = 32.
     */
    public static int lcm(int a, int b) {
        return a * b / gcd(a, b);
    }


    /**
     * Directories skip the scanner and report at once with a null Uri. Files are scanned
     * asynchronously, and the callback fires from the completion listener after the broadcasts and
     * the DATE_TAKEN update. The id is passed through unchanged so callers can match results.
     */
    public static void scanFile(Context context, final File file, final boolean sendImageBroadcast, final boolean sendVideoBroadcast, final int id, final MediaScanCallback callback) {
        if (file.isDirectory()) {
            if (callback != null) {
                callback.onFileSaved(file.getAbsolutePath(), null, id);
            }
        } else {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String s, Uri uri) {
                    Log.d("ExternalStorage", "Scanned " + s + ":");
                    Log.d("ExternalStorage", "-> uri=" + uri);
                    // Image broadcasts take precedence; the video broadcast is sent only when
                    // sendImageBroadcast is false.
                    if (sendImageBroadcast) {
                        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
                        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                    } else if (sendVideoBroadcast) {
                        context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
                    }

                    // Stamps DATE_TAKEN with the current time in milliseconds. Any failure here is
                    // swallowed, for example a null Uri from a failed scan, so the callback still
                    // runs.
                    try {
                        ContentResolver cr = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        cr.update(uri, values, null, null);
                    } catch (Throwable th) {
                    }
                    if (callback != null) {
                        callback.onFileSaved(s, uri, id);
                    }
                }
            });
        }
    }

    /**
     * Any throw, including the forced one for a null insert result, falls back to scanFile with
     * the video broadcast and id 0. On success the callback gets id 0 and the inserted Uri.
     */
    public static void insertVideo(Context context, File file, Location location, MediaScanCallback callback) {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(file.getAbsolutePath());
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retr.release();
            String name = file.getName();
            if (name != null) {
                // The extension is stripped only when the dot is not the first character:
                // "clip.mp4" becomes "clip", while ".mp4" stays unchanged.
                int idx = name.lastIndexOf(".");
                if (idx > 0) {
                    name = name.substring(0, idx);
                }
            }
            long b = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, name);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            // DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds, both from the
            // same clock reading.
            values.put(MediaStore.Video.Media.DATE_TAKEN, b);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, b / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            // A rotation of 90 or 270 swaps the sides to record the displayed size, so a 1920x1080
            // stream rotated 90 is stored as 1080x1920.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                values.put(MediaStore.Video.Media.RESOLUTION, height + "x" + width);
                putResolution(values, height, width);
            } else {
                values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
                putResolution(values, width, height);
            }

            if (location != null) {
                values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
                values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
            }

            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DURATION, duration);
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external"), values);
            if (uri != null) {
                if (callback != null) {
                    callback.onFileSaved(file.getAbsolutePath(), uri, 0);
                }
            } else {
                throw new RuntimeException();
            }
        } catch (Throwable th) {
            scanFile(context, file, false, true, 0, callback);
        }

    }

    /**
     * uri is null for directories, and the scanner also passes null when a scan fails.
     */
    public interface MediaScanCallback {
        void onFileSaved(String filePath, Uri uri, int id);
    }

    /**
     * Stores the raw metadata strings, so a null from the retriever is written as null.
     */
    public static void putResolution(ContentValues values, String width, String height) {
        values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
    }

    // 根据宽高，计算480p，720p，1080p三种分辨率；480p总是返回，720p和1080p只在支持时返回
    public static SparseArray<int[]> getSupportedResolutions(int width, int height, int frameRate) {
        // Keys are the target short side (480, 720, 1080); values are aligned {width, height}
        // pairs.
        SparseArray<int[]> sparseArray = new SparseArray<>();
        int[] ks = {480, 720, 1080};
        int w;
        int h;
        String s1 = "";
        for (int i = 0; i < ks.length; i++) {
            int[] resolution = new int[2];
            // The short side is set to the target and the long side is scaled: for 1920x1080 at
            // i=0, w = round(480*1920/1080) = 853, which alignResolution may raise to 864.
            if (width >= height) {
                h = ks[i];
                w = Math.round((float) (ks[i] * width) / (float) height);
            } else {
                w = ks[i];
                h = Math.round((float) (ks[i] * height) / (float) width);
            }
            alignResolution(w, h, resolution, frameRate);
            boolean can = isResolutionSupported(resolution[0], resolution[1], frameRate);
            if (can) {
                switch (i) {
                    case 0:
                        sparseArray.put(480, resolution);
                        break;
                    case 1:
                        sparseArray.put(720, resolution);
                        break;
                    default:
                        sparseArray.put(1080, resolution);
                }
            } else {
                // Only the 480 slot is stored when unsupported; the 720 and 1080 names are just
                // appended to s1.
                switch (i) {
                    case 0:
                        sparseArray.put(480, resolution);
                        s1 += "480_";
                        break;
                    case 1:
                        s1 += "720_";
                        break;
                    default:
                        s1 += "1080";
                }
            }
        }
        return sparseArray;
    }

    /**
     * 不同手机的宽度对齐和高度对齐方式不同，所以需要根据编码器和解码器的能力，
     * 将视频的宽度和高度向上取整为两者对齐单元最小公倍数的整数倍
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void alignResolution(int width, int height, int[] value, int frameRate) {
        // Output goes into the caller's array as {width, height}.
        if (value == null || value.length < 2) {
            throw new RuntimeException("value数组长度要大于等于2");
        }
        //可以直接采用，不做修改
        if (isResolutionSupported(width, height, frameRate)) {
            value[0] = width;
            value[1] = height;
            return;
        }
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        // The 16-pixel default applies when codec info is null or codec creation throws.
        int width1 = 16;
        int height1 = 16;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            decoder = MediaCodec.createDecoderByType("video/avc");
            if (encoder.getCodecInfo() != null && decoder.getCodecInfo() != null) {
                int encoderWidth = encoder.getCodecInfo().getCapabilitiesForType(
                        "video/avc").getVideoCapabilities().getWidthAlignment();
                int encoderHeight = encoder.getCodecInfo().getCapabilitiesForType(
                        "video/avc").getVideoCapabilities().getHeightAlignment();
                int width2 = decoder.getCodecInfo().getCapabilitiesForType(
                        "video/avc").getVideoCapabilities().getWidthAlignment();
                int height2 = decoder.getCodecInfo().getCapabilitiesForType(
                        "video/avc").getVideoCapabilities().getHeightAlignment();
                // The lcm makes each side a multiple of both the encoder and decoder units; for
                // example, units 16 and 2 give 16.
                width1 = lcm(encoderWidth, width2);
                height1 = lcm(encoderHeight, height2);
            }
            //长度和宽度向上对齐到对齐单元
            width = width % width1 == 0 ? width : width + width1 - width % width1;
            height = height % height1 == 0 ? height : height + height1 - height % height1;
            value[0] = width;
            value[1] = height;
        } catch (Exception e) {
            e.printStackTrace();
            // The same rounding runs with whatever unit is set when the throw happened, so value
            // is still filled.
            width = width % width1 == 0 ? width : width + width1 - width % width1;
            height = height % height1 == 0 ? height : height + height1 - height % height1;
            value[0] = width;
            value[1] = height;
        } finally {
            // The null checks cover a codec that was never created because creation threw.
            if (encoder != null) {
                encoder.release();
            }
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    /**
     * 复制文件到 Movies/Ritmo 目录
     */
    public static File copyToMoviesDir(File videoFile, String targetFileName) {
        //目标文件
        String targetPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Ritmo/";
        // Creates the Movies subfolder on first use.
        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File target = new File(targetPath, targetFileName);
        //复制
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            // FileOutputStream truncates any existing file of that name, and the loop copies 1 KB
            // chunks until read reports end of stream.
            outputStream = new FileOutputStream(target);
            inputStream = new FileInputStream(videoFile);
            byte[] buffer = new byte[1024];
            int i = 0;
            while ((i = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, i);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // The target File is returned even after a failure, so it may be missing or partial.
            e.printStackTrace();
        }
        return target;
    }

    /**
     * 判断该分辨率和帧率是否支持硬件编解码，创建编解码器出错时返回true
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isResolutionSupported(int width, int height, int frameRate) {
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        boolean canUse = true;
        try {
            // The encoder is created first, so an encoder failure skips the decoder and leaves
            // canUse true.
            encoder = MediaCodec.createEncoderByType("video/avc");
            boolean encoderSupported = encoder.getCodecInfo().getCapabilitiesForType(
                    "video/avc").getVideoCapabilities().areSizeAndRateSupported(width, height, frameRate);
            decoder = MediaCodec.createDecoderByType("video/avc");
            boolean decoderSupported = decoder.getCodecInfo().getCapabilitiesForType(
                    "video/avc").getVideoCapabilities().areSizeAndRateSupported(width, height, frameRate);
            // Both the encoder and the decoder must accept this exact width, height and frame
            // rate.
            canUse = encoderSupported && decoderSupported;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (decoder != null) {
                decoder.release();
            }
        }
        return canUse;
    }

    @Nullable
    public static Uri saveVideoToGallery(Context context, final String path, String outputName) {
        ContentResolver resolver = context.getContentResolver();
        File file = new File(path);
        // A missing source returns null before any MediaStore change.
        if (!file.exists()) return null;
        Uri uri = null;
        if (Build.VERSION.SDK_INT > 28) {
            uri = MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);

            ContentValues values = new ContentValues();
            //set metadata of video file
            values.put(MediaStore.Video.Media.DISPLAY_NAME, outputName);
            // IS_PENDING=1 keeps the item hidden from other apps until the copy finishes and the
            // flag is cleared below.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

            //保存到Movies/Ritmo目录
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Ritmo");
            values.put(MediaStore.Video.Media.VOLUME_NAME, "Ritmo");
            try {

                uri = resolver.insert(uri, values);

                // insert returns null when the provider rejects the row.
                if (uri == null) {
                    return null;
                }

                //write data to stream information

                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                FileOutputStream fileOutputStream =
                        new FileOutputStream(descriptor.getFileDescriptor());

                InputStream inputStream = new FileInputStream(new File(path));

                byte[] buf = new byte[1024];
                int len;

                while ((len = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }


                // 刷新此缓冲的输出流
                fileOutputStream.flush();
                // 关闭流
                fileOutputStream.close();
                inputStream.close();
                // Clearing values first makes the update change only IS_PENDING.
                values.clear();
                //标志IS_PENDING 为0
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);

                //check that the new file can be queried
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA},
                        null, null, null);

                // The Uri is returned only if a query on it yields a row; otherwise the result is
                // null even though the data was written.
                if (cursor != null && cursor.moveToNext()) {
                    return uri;
                }
                return null;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {//Android10以下
            try {
                // Copies the file by path and registers it without a callback.
                File dstFile = copyToMoviesDir(file, outputName);
                insertVideo(context, dstFile, null, null);
                uri = Uri.fromFile(dstFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }
}
