/*
 * Measures three durations for the statistics reporter, each ending when reportDurations is
 * called. startTracking stamps the start time and, when NetUtil.a returns true, also the
 * network-ready time; otherwise it passes itself to the observer's h method, and callback a fills
 * in netReadyTime later. onStateChanged(0) stamps the first no-network time.
 */
package app.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.concurrent.TimeUnit;

import app.audit.NetHelper;
import app.activation.BuyTrackerImpl;

public class NetTimeTracker implements NetStateObserver.a_2, NetHelper.Listener {
    /**
     * -1 means not yet recorded; every stamp is taken from SystemClock.elapsedRealtime.
     */
    public long startTime = -1;
    public long netReadyTime = -1;
    public long noNetTime = -1;

    @Override
    public void a(boolean isAvailable) {
        if (isAvailable) {
            NetStateObserver.d(BuyTrackerImpl.getInstance().getContext()).k(this);
            // Only the first available callback sets the ready time.
            if (-1 == netReadyTime) {
                netReadyTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public void onStateChanged(int i) {
        if (i == 0) {
            recordNoNetTime();
        }
    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onResult(boolean b) {}

    @Override
    public void onProgress(int i) {
    }


    /**
     * 上报各阶段耗时，单位秒（四舍五入）
     */
    public void reportDurations() {
        long endTime = SystemClock.elapsedRealtime();
        // An unset stamp reports 0; Math.max clamps negative spans. The local netReadyTime and
        // noNetTime hold elapsed spans and shadow the fields.
        long sinceStart = startTime < 0 ? 0 : Math.max(0, endTime - startTime);
        long netReadyTime = this.netReadyTime < 0 ? 0 : Math.max(0, endTime - this.netReadyTime);
        long noNetTime = this.noNetTime < 0 ? 0 : Math.max(0, endTime - this.noNetTime);

        Context context = BuyTrackerImpl.getInstance().getContext();
        // Adding 500 ms before truncating to seconds rounds to the nearest second: 1499 ms becomes
        // 1 s, 1500 ms becomes 2 s.
        StatisticReporter.reportGetTimeFirst(context, TimeUnit.MILLISECONDS.toSeconds(sinceStart + 500));
        StatisticReporter.reportGetTimeSecond(context, TimeUnit.MILLISECONDS.toSeconds(netReadyTime + 500));
        StatisticReporter.reportGetTimeThird(context, TimeUnit.MILLISECONDS.toSeconds(noNetTime + 500));
    }

    /**
     * 记录起始时间；网络不可用时注册监听，等待网络可用
     */
    public void startTracking(Context context) {
        // Repeated calls keep the first start time.
        if (startTime != -1) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        if (NetUtil.a(context)) {
            netReadyTime = startTime;
        } else {
            NetStateObserver.d(context).h(this);
        }
    }


    /**
     * 只记录第一次的时间
     */
    public void recordNoNetTime() {
        if (noNetTime < 0) {
            noNetTime = SystemClock.elapsedRealtime();
        }
    }
}
