/*
 * Reads the stored spreadsheet with jxl on the single-thread executor and collects the site_id
 * column of the first sheet. A failure to open, a workbook with no sheets or a missing header ends
 * the task, uploading code 2 only when shouldNotify is set. Success posts the ids to the main
 * thread as a NotifyTask.
 */
package com.cs.bd.ad.manager.adcontrol;

import android.content.Context;

import statistic.Statistics;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.ads.behavior.KeyBehavior;

import jxl.Sheet;
import jxl.Workbook;

public final class ParseXlsTask implements Runnable {

    public final Context context;
    public final KeyBehavior behavior;
    public final boolean shouldNotify;

    public ParseXlsTask(Context context, KeyBehavior behavior, boolean shouldNotify) {
        this.context = context;
        this.behavior = behavior;
        this.shouldNotify = shouldNotify;
    }

    @Override
    public void run() {
        String path = KeyBehaviorManager.getFilePath(context, behavior);
        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(new FileInputStream(path));
        } catch (Exception e) {
            if (shouldNotify) {
                Statistics.uploadBehaviorResult(context, 2, behavior.advId);
            }
            return;
        }
        //开始读取数据
        if (wb.getSheets() == null || wb.getSheets().length <= 0) {
            if (shouldNotify) {
                Statistics.uploadBehaviorResult(context, 2, behavior.advId);
            }
            return;
        }
        Sheet sheet = wb.getSheet(0);
        int index = -1;
        // Only row 0 is searched for the header; jxl's getCell takes the column first, then the
        // row.
        for (int i = 0; i < sheet.getColumns(); i++) {
            if ("site_id".equals(sheet.getCell(i, 0).getContents())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            if (shouldNotify) {
                Statistics.uploadBehaviorResult(context, 2, behavior.advId);
            }
            return;
        }
        List<String> idList = new ArrayList<>();
        // Every row under the header is kept, blanks included: a sheet with site_id in column 2
        // and four rows yields the column-2 contents of rows 1 to 3.
        for (int i = 1; i < sheet.getRows(); i++) {
            idList.add(sheet.getCell(index, i).getContents());
        }
        //关闭资源，释放内存
        wb.close();
        KeyBehaviorManager.getMainHandler().post(new NotifyTask(this, idList));
    }
}
