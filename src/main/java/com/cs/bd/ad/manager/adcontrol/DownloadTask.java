/*
 * Downloads a behavior's ad-id list on a worker thread, retrying up to three times. It then either
 * reports the failure or hands the temporary file to MoveFileTask on the single-thread executor.
 */
package com.cs.bd.ad.manager.adcontrol;

import android.content.Context;
import android.text.TextUtils;

import statistic.Statistics;

import logging.Logger;

import app.ads.behavior.KeyBehavior;

public final class DownloadTask implements Runnable {
    public final Context context;
    public final KeyBehavior behavior;
    public final String url;

    public DownloadTask(Context context, KeyBehavior behavior, String url) {
        this.context = context;
        this.behavior = behavior;
        this.url = url;
    }

    @Override
    public void run() {
        String tempDownloadPath = null;
        // i counts 2, 1, 0, giving three attempts that stop at the first non-empty path; a thrown
        // exception counts as a failed attempt.
        for (int i = 2; i >= 0; i--) {
            try {
                tempDownloadPath = KeyBehaviorManager.download(context, behavior.adIdListUrl);
            } catch (Exception e) {
                e.printStackTrace();
                tempDownloadPath = null;
            }
            if (!TextUtils.isEmpty(tempDownloadPath)) {
                break;
            }
        }
        if (TextUtils.isEmpty(tempDownloadPath)) {
            // 下载失败
            Logger.debug("Ad_SDK" + "_behavior", "关键行为 xls文件下载失败:" + url);
            // Result code 1 marks a download failure; ParseXlsTask reports 2 and NotifyTask 0.
            Statistics.uploadBehaviorResult(context, 1, behavior.advId);
        } else {
            Logger.debug("Ad_SDK" + "_behavior", "关键行为 xls文件下载成功:" + url);
            KeyBehaviorManager.getSingleExecutor().execute(new MoveFileTask(this, tempDownloadPath));
        }
    }
}
