/*
 * Runs on the main thread through the main handler and applies a parse result to the behavior. It
 * marks the behavior parsed, stores the ids and, only for a reporting parse, uploads result code
 * 0.
 */
package com.cs.bd.ad.manager.adcontrol;

import statistic.Statistics;

import java.util.List;

import logging.Logger;

public class NotifyTask implements Runnable {
    public final ParseXlsTask task;
    public final List siteIds;

    public NotifyTask(ParseXlsTask task, List siteIds) {
        this.task = task;
        this.siteIds = siteIds;
    }

    @Override
    public void run() {
        task.behavior.setParseSuccess(true);
        if (task.shouldNotify) {
            Statistics.uploadBehaviorResult(task.context, 0, task.behavior.advId);
        }
        task.behavior.setAdIds(siteIds);
        Logger.debug("Ad_SDK" + "_behavior", "关键行为 xls文件 读取数据成功:" + task.behavior.toString());
    }
}
