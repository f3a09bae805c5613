/*
 * Turns alarm 3 and network changes into onTick calls on one TickListener. start saves the
 * listener and schedules an alarm that repeats every hour, first due an hour after the stored
 * request time. Six seconds later it registers with NetStateMonitor.
 */
package ad.avoid;

import android.content.Context;
import android.text.format.DateUtils;

import base.AlarmTimer;

import com.cs.bd.utils.NetStateMonitor;

import thread.TaskExecutor;

import util.AlarmHelper;

/**
 * <br>Title: 刷新屏蔽开关状态定时</br>
 * <br>Description: 屏蔽开关状态定时器</br>
 */
public class AvoidRefreshScheduler implements AlarmTimer.OnAlarmListener, NetStateMonitor.NetStateListener {
    public static interface TickListener {
        public void onTick();
    }

    public TickListener mListener;

    public AvoidRefreshScheduler() {
    }

    @Override
    public void onAlarm(int alarmId) {
        // 3 matches getTaskId, so other alarms delivered here are ignored.
        if (3 == alarmId) {
            refresh();
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Any connectivity change, whether to connected or not, triggers a tick.
        refresh();
    }

    @Override
    public void onWifiStateChanged(boolean isConnected) {
    }

    public final void refresh() {
        if (mListener != null) {
            mListener.onTick();
        }
    }

    public final void scheduleRefresh(Context context) {
        final long lastReq = AvoidStore.getReqTime(context);
        final long nextReq = lastReq
                + (3600000L);
        final long firstMonitorDelay = 3600000L;
        final long timeFromNow = nextReq - System.currentTimeMillis();
        // If the last request was at 10:00 and it is now 10:20, the first alarm comes in 40
        // minutes. A request over an hour ago, or none (0), gives delay 0.
        final long firstDelay = Math.max(timeFromNow, 0L);

        AlarmHelper.getInstance(context).schedule(getTaskId(), firstDelay, firstMonitorDelay, true, this);
    }

    public final int getTaskId() {
        return 3;
    }

    public void start(final Context context, TickListener cb) {
        mListener = cb;
        scheduleRefresh(context);

        final Runnable registerMonitorTask = new Runnable() {

            @Override
            public void run() {
                NetStateMonitor.getInstance(context).addListener(AvoidRefreshScheduler.this);
            }
        };
        // 延迟waitT毫秒，注册网络监控监听
        long waitT = 6 * DateUtils.SECOND_IN_MILLIS;
        TaskExecutor.getInstance().executeDelayed(registerMonitorTask, waitT);
    }


}
