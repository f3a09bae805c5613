/*
 * Coordinates fetching, storing and parsing of a behavior's spreadsheet of ad ids. Downloads run
 * on the cached pool through DownloadTask, which writes a randomly named file under the cache
 * directory. MoveFileTask then copies it to a per-behavior path under the files directory.
 * ParseXlsTask reads that copy and posts NotifyTask to the main thread. Moves and parses share the
 * single-thread executor, so a parse never reads the file while a move rewrites it, and parses run
 * in the order queued.
 */
package com.cs.bd.ad.manager.adcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads.behavior.KeyBehavior;

import logging.Logger;

import com.cs.bd.utils.CompatUtils;

/**
 * 关键行为管理
 */
public class KeyBehaviorManager {

    @WorkerThread
    public static String downloadFile(Context context, String strUrl) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL downloadUrl = null;
            try {
                downloadUrl = new URL(strUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (null == downloadUrl) {
                return null;
            }
            String filchName = strUrl.substring(strUrl.lastIndexOf("."));
            StringBuilder tempPath = new StringBuilder();
            String updateDir = context.getCacheDir().getAbsolutePath() + "/CommerceSdkAs/KeyBehavior";
            tempPath.append(updateDir);
            CompatUtils.createDir(updateDir);
            tempPath.append("/");
            tempPath.append("tempFile");
            Random rand = new Random();
            // Ten random digits, e.g. tempFile0384712956.xls, make it unlikely that parallel
            // downloads on the cached pool share a temp name.
            for (int i = 0; i < 10; i++) {
                tempPath.append(rand.nextInt(10));
            }
            tempPath.append(filchName);
            String downPath = tempPath.toString();
            CompatUtils.deleteFile(downPath);
            inputStream = downloadUrl.openStream();
            outputStream = new FileOutputStream(new File(downPath));
            byte[] buffer = new byte[1024]; // 一次取1024个字节
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return downPath;
        } catch (Throwable e) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            throw e;
        }
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf("/");
        if (index > 0 && index + 1 < url.length()) {
            return url.substring(index + 1);
        } else {
            return null;
        }
    }

    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    /**
     * One thread for moves and parses keeps them ordered and never concurrent.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void loadBehavior(Context context, KeyBehavior behavior, boolean notify) {
        parseInBackground(context, behavior, notify);
    }


    /**
     * With no stored file, a download starts and its parse follows. With a stored file, the old
     * copy is queued for a silent parse at once; when notify is set, a fresh download also starts.
     * Its MoveFileTask is queued after that parse, so the newer ids replace the older ones.
     */
    public static void ensureBehavior(Context context, KeyBehavior behavior, boolean notify) {
        String filePath = buildFilePath(context, behavior);
        Logger.debug("Ad_SDK" + "_behavior", "关键行为 xls文件读取和检测数据:" + behavior.toString());
        boolean isExist = CompatUtils.exists(filePath);
        if (!isExist) {
            downloadBehavior(context, behavior);
        } else {
            parseWithoutNotify(context, behavior);
            if (notify) {
                downloadBehavior(context, behavior);
            }
        }
    }

    public static String buildFilePath(Context context, KeyBehavior behavior) {
        // Per-behavior path: files dir/CommerceSdkAs/KeyBehavior/<key>/<name from the URL>; the
        // mover and the parser must agree on it, so both go through getFilePath.
        String path = context.getFilesDir().getAbsoluteFile() + "/" + "CommerceSdkAs"
                + "/" + "KeyBehavior" + "/" + behavior.getKey() + "/" + getFileName(behavior
                .adIdListUrl);
        return path;
    }

    public static String getFilePath(Context context, KeyBehavior behavior) {
        return buildFilePath(context, behavior);
    }

    public static String download(Context context, String url) throws Exception {
        return downloadFile(context, url);
    }

    public static void parseWithoutNotify(Context context, KeyBehavior behavior) {
        parseInBackground(context, behavior, false);
    }

    public static void downloadBehavior(Context context, KeyBehavior behavior) {
        String url = behavior.adIdListUrl;
        // Without a URL nothing is downloaded and no result is reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        cachedExecutor.execute(new DownloadTask(context, behavior, url));
    }

    public static void parseInBackground(Context context, KeyBehavior behavior, boolean notify) {
        singleExecutor.execute(new ParseXlsTask(context, behavior, notify));
    }
}
