/*
 * Extracts still frames from a video range and delivers each one as a Bitmap on the main thread.
 * extractFrames creates a fresh directory under the external cache and registers a
 * FrameFileObserver for it in observers. It then builds an ffmpeg-style argument array with
 * buildFfmpegArguments and hands it to q0.d.c with a callback into onExtractionFinished. For each
 * .jpg closed in that directory, the observer derives a frame index, decodes the file on the
 * shared executor, deletes it and posts the result through mainHandler to the listener. The
 * activeExtractions counter and the observers map are shared by extractFrames,
 * onExtractionFinished and cancelAll.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import q0.j;
import q0.k;

public class FrameExtractor2 {

    public interface FrameExtractionListener {
        /**
         * called when a frame bitmap extracted
         * @param index zero-based index of the frame
         * @param bitmap bitmap of the decoded frame
         */
        @UiThread
        void onFrameExtracted(int index, Bitmap bitmap);
    }


    private static final int KEEP_ALIVE_DURATION = 10;
    private static final int CORE_THREAD_COUNT = 1;
    private static final int MAX_THREAD_COUNT = 2;
    /**
     * Pool that decodes frame files for every FrameFileObserver. ThreadPoolExecutor adds threads
     * beyond the core count only when the queue refuses a task, and an unbounded
     * LinkedBlockingQueue never does. Decodes therefore run one at a time on a single thread, even
     * though MAX_THREAD_COUNT is 2.
     */
    public static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(
                CORE_THREAD_COUNT,
                MAX_THREAD_COUNT,
                KEEP_ALIVE_DURATION, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        // Lets the lone core thread end after KEEP_ALIVE_DURATION seconds idle, so no thread
        // lingers between extractions; the next task starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }


    public static final Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static final FrameExtractor2 instance = new FrameExtractor2();

    public static FrameExtractor2 getInstance() {
        return instance;
    }

    /**
     * Counts extractions handed off by extractFrames and not yet settled by onExtractionFinished;
     * cancelAll calls q0.d.b only while it is above zero.
     */
    public static final AtomicInteger activeExtractions = new AtomicInteger();

    /**
     * Observers keyed by the absolute path of their output directory; entries leave through
     * onExtractionFinished, or all at once in cancelAll.
     */
    public final Map<String, FrameFileObserver> observers = new HashMap<>();

    /**
     * query frames from a start time, to a end time
     * @param context context used to resolve the cache directory and the video uri
     * @param filePath uri of the video
     * @param startTime start time of query range in milliseconds
     * @param endTime end time of query range in milliseconds
     * @param srcWidth width of the output frames
     * @param srcHeight height of the output frames
     * @param fps frame rate for decode, the bigger the more frequent
     * @param listener call back when decode a frame from video
     */
    @UiThread
    public void extractFrames(Context context, Uri filePath, float fps, long startTime, long endTime,
                              int srcWidth, int srcHeight, FrameExtractionListener listener) {
        Log.d("FrameExtractor", "extract for --- start:" + startTime + ", end:" + endTime +
                ", width:" + srcWidth + ", height:" + srcHeight + ", fps:" + fps);
        // A nanoTime-based subdirectory per call keeps the frame files of concurrent extractions
        // apart, so each observer sees only its own numbered files.
        String timeSuffix = String.valueOf(System.nanoTime());
        File dir = new File(getThumbnailDirectory(context), timeSuffix);
        if (!dir.exists()) dir.mkdirs();
        // use a FileObserver to monitor new generated jpg file in the out directory
        // when a new generated file is written FileObserver will notify the callback to decode the file
        // then delete the file
        FrameFileObserver observer = new FrameFileObserver(dir, listener);
        observers.put(dir.getAbsolutePath(), observer);

        // The pattern puts a number before .jpg in each file name, and FrameFileObserver.onEvent
        // reads that number back as the frame index.
        String outFormat = dir.getAbsolutePath() + "/%3d.jpg";
        String source = FFmpegKitConfig.j(context, filePath);
        // Times arrive in milliseconds and are passed as seconds: a start of 1500 and an end of
        // 4000 give a seek of "1.5" and a duration of "2.5".
        String[] command = buildFfmpegArguments(source, outFormat, fps, srcWidth, srcHeight,
                String.valueOf(startTime / 1000F), String.valueOf((endTime - startTime) / 1000F));
        // Watching starts before the command is handed off because FileObserver reports only
        // events that occur after startWatching, so early frames are not missed.
        observer.startWatching();
        // The counter rises before the hand-off so cancelAll sees this extraction at once; the
        // callback forwards the session object it receives, with this call's observer and
        // directory, to onExtractionFinished.
        activeExtractions.incrementAndGet();
        q0.d.c(command, session -> this.onExtractionFinished(observer, dir, session));
    }

    /**
     * Returns the shared parent folder, creating it when absent; if a plain file already holds the
     * name, the file is deleted and a directory is made in its place.
     */
    public File getThumbnailDirectory(Context context) {
        File dir = new File(context.getExternalCacheDir(), "clip_thumbnail");
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Builds the arguments in ffmpeg command-line order with the output pattern last. For example,
     * fps 2 with a size of 160 by 90 yields "fps=2.0" and "160x90", because the float is
     * concatenated with its decimal part.
     */
    public static String[] buildFfmpegArguments(String filePath, String outputPattern,
                                                float fps, int outWidth, int outHeight, String seekFrom, String duration) {
        List<String> arguments = new ArrayList<>();
        arguments.add("-i");
        arguments.add(filePath);
        arguments.add("-f");
        arguments.add("image2");
        arguments.add("-vf");
        arguments.add("fps=" + fps);
        arguments.add("-s");
        arguments.add(outWidth + "x" + outHeight);
        arguments.add("-ss");
        arguments.add(seekFrom);
        arguments.add("-t");
        arguments.add(duration);
        arguments.add("-q:v");
        arguments.add("10");
        arguments.add(outputPattern);
        String[] command = new String[arguments.size()];
        for (int i = 0; i < arguments.size(); i++) {
            command[i] = arguments.get(i);
        }
        return command;
    }

    @UiThread
    public void cancelAll() {
        for (FrameFileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
        if (activeExtractions.get() > 0) {
            q0.d.b();
        }
    }


    /**
     * Reads the session's result with g(). If j.d returns true for it, this directory's observer
     * stops, its map entry is removed and the counter drops. Otherwise, if the result is non-null
     * and its b() is true, only the counter drops and the observer keeps watching; any other
     * result changes nothing.
     */
    private void onExtractionFinished(FrameFileObserver observer, File dirPath, k executeResult) {
        j returnCode = executeResult.g();
        if (j.d(returnCode)) {
            observer.stopWatching();
            observers.remove(dirPath.getAbsolutePath());
            activeExtractions.decrementAndGet();
        } else if (returnCode != null && returnCode.b()) {
            activeExtractions.decrementAndGet();
        }
    }

    /**
     * Watches one output directory and turns each finished .jpg into a Bitmap for its listener;
     * onEvent runs on FileObserver's own thread, decodeFrame on the shared executor and
     * notifyFrame on the main thread.
     */
    public static class FrameFileObserver extends FileObserver {

        public final FrameExtractionListener callback;
        public final String directoryPath;

        public FrameFileObserver(@NonNull File path, @NonNull FrameExtractionListener callback) {
            // The mask is CLOSE_WRITE only, so an event fires once a writer closes a file, and the
            // JPEG is complete by the time it is decoded.
            super(path.getAbsolutePath(), FileObserver.CLOSE_WRITE);
            this.callback = callback;
            this.directoryPath = path.getAbsolutePath();
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            if (path == null) return;
            if (!path.endsWith(".jpg")) return; // ignore other files
            // path is the name relative to the watched directory; stripping ".jpg" and subtracting
            // one turns "12.jpg" into index 11, while a name that fails to parse or parses to 0 or
            // less is dropped.
            String indexString = path.substring(0, path.length() - 4);
            // The index sits in a one-element array that both the executor lambda and the
            // main-thread lambda read.
            Integer[] index = new Integer[1];
            try {
                index[0] = Integer.parseInt(indexString) - 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                index[0] = -1;
            }
            if (index[0] < 0) return; // ignore invalid file name
            Log.d("FrameExtractor", "catch file index:" + index[0]);
            // Decoding moves off the observer's thread onto the shared pool.
            getExecutor().execute(() -> decodeFrame(path, index));
        }

        private void decodeFrame(String fileName, Integer[] index) {
            File file = new File(directoryPath, fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves
            // bitmap memory and drops alpha, something JPEG does not carry.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            try {
                // The file is removed whether or not decoding worked, and decodeFile returns null
                // for an undecodable file, so the listener may receive a null bitmap.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getMainHandler().post(() -> notifyFrame(index, bitmap));
        }

        private void notifyFrame(Integer[] index, Bitmap bitmap) {
            callback.onFrameExtracted(index[0], bitmap);
        }
    }
}
