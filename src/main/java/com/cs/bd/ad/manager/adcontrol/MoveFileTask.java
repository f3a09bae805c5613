/*
 * Runs on the single-thread executor after a successful download. It replaces the stored file with
 * the temp copy, removes the temp file and queues a reporting parse, which runs only after this
 * move ends.
 */
package com.cs.bd.ad.manager.adcontrol;

import com.cs.bd.utils.CompatUtils;

public class MoveFileTask implements Runnable {

    public final DownloadTask task;
    public final String tempPath;

    public MoveFileTask(DownloadTask task, String tempPath) {
        this.task = task;
        this.tempPath = tempPath;
    }

    @Override
    public void run() {
        // 移动文件
        String filePath = KeyBehaviorManager.getFilePath(task.context, task.behavior);
        CompatUtils.deleteFile(filePath);
        CompatUtils.copyFile(tempPath, filePath);
        CompatUtils.deleteFile(tempPath);
        KeyBehaviorManager.loadBehavior(task.context, task.behavior, true);
    }
}
