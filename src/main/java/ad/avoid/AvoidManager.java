/*
 * Keeps the stored no-ad flag in step with the server and computes a cdays count. One instance,
 * made and started on the first getInstance call, has an AvoidRefreshScheduler call onTick. Each
 * tick updates mTimer and detects the location through mStore. If the location changed, or eight
 * hours have passed since the last successful reply, the tick runs an AvoidHttpHandler request on
 * TaskExecutor. Only successful replies reach applyResult, which saves the flag and the heartbeat
 * time. calculateCDays stands apart and reads the stored time state.
 */
package ad.avoid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import logging.Logger;

import com.cs.bd.utils.AdTimer;

import app.valsanor.TimeSyncTask;

import java.io.File;
import java.util.TimeZone;

import statistic.CompatUtils;

import thread.TaskExecutor;

import util.StartupChecker;

/**
 * <br>Title: 屏蔽开关管理类</br>
 * <br>Description: 屏蔽开关管理器</br>
 */
public class AvoidManager implements AvoidRefreshScheduler.TickListener, AvoidHttpHandler.AvoidResultListener {
    /**
     * Assigned inside the class lock, and start runs before that lock is released, on the first
     * call only.
     */
    public static AvoidManager sInstance;
    public android.content.Context mAppContext;
    public AvoidRefreshScheduler mScheduler;

    /**
     * Time of the last successful reply. It is seeded from the stored reqTime so the eight-hour
     * rule carries over between runs.
     */
    public long mLastHeartbeat;
    public AvoidStore mStore;
    public TimeSyncTask mTimer;
    public String testFilePath;

    public static void initStore(android.content.Context context) {
        AvoidStore.initSefCal(context);
    }

    public static AvoidManager getInstance(Context c) {
        if (sInstance == null) {
            synchronized (AvoidManager.class) {
                if (sInstance == null) {
                    sInstance = new AvoidManager(c);
                    sInstance.start();
                }
            }
        }
        return sInstance;
    }

    public AvoidManager(Context c) {
        mAppContext = c.getApplicationContext();
    }

    private Context getContext() {
        return mAppContext;
    }

    /**
     * When StartupChecker refuses, this returns with mStore, mTimer and mScheduler still null and
     * schedules no ticks.
     */
    public final void start() {
        if (!StartupChecker.canStart(getContext())) {
            return;
        }

        mLastHeartbeat = AvoidStore.getReqTime(getContext());
        mStore = new AvoidStore(getContext());
        mTimer = new TimeSyncTask(getContext());
        mScheduler = new AvoidRefreshScheduler();
        mScheduler.start(getContext(), this);
    }

    @Override
    public void onTick() {
        Logger.debug("Ad_SDK", "Detect:onTick");
        mTimer.update();

        final AvoidStore.CountryState lc = mStore.detectLocation(getContext());
        // Eight hours is 28,800,000 ms. abs makes a clock moved back past the heartbeat count as
        // expired too. isChecked is true only when detectLocation saw a change.
        if (lc.isChecked() || Math.abs(System.currentTimeMillis() - mLastHeartbeat) > (1000 * 60 * 60 * 8)) {
            final Runnable task = new Runnable() {

                @Override
                public void run() {
                    // A new handler per request; the network work runs on TaskExecutor, not on the
                    // thread that delivered the tick.
                    AvoidHttpHandler comp = new AvoidHttpHandler(getContext(), AvoidManager.this);
                    comp.request(lc);
                }
            };
            TaskExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onResult(AvoidHttpHandler.AvoidResponse result) {
        if (result == null || !result.isSuccess()) {
            return;
        }
        applyResult(result);
    }

    /**
     * The heartbeat moves only here, so failed or unsuccessful replies leave the eight-hour
     * condition open and the next tick retries.
     */
    public final void applyResult(AvoidHttpHandler.AvoidResponse result) {
        AvoidStore.saveNoAd(getContext(), result.isShielded());
        mLastHeartbeat = System.currentTimeMillis();
        AvoidStore.saveReqTime(getContext(), mLastHeartbeat);
    }


    /**
     * cdays counts whole days from it to ct, plus 1, with a floor of 1. For example, ct - it =
     * 90,000,000 ms is 1 full day, so cdays is 2. A ct earlier than it gives 1.
     */
    public int calculateCDays(long installTm) {
        // Test mode needs logging on and the marker file present. It then uses now and installTm
        // with selfCal false, so the shifted install time is measured against now.
        boolean isTest = Logger.isLogEnabled() && isTestMode();
        final AvoidStore.CdaysState st = isTest
                ? new AvoidStore.CdaysState(System.currentTimeMillis(), installTm, false, false)
                : AvoidStore.loadState(getContext());
        // Without selfCal, the install time is shifted from the default zone to the Asia/Shanghai
        // zone. The current time is the stored server time, or now when that is 0.
        final long it = st.selfCal ? st.startTime : AdTimer.convertTimeZone(installTm, TimeZone.getDefault(), TimeZone.getTimeZone("Asia/Shanghai"));
        final long ct = st.selfCal || 0L != st.currentTime ? st.currentTime : System.currentTimeMillis();
        final int cdays = Math.max((int) ((ct - it) / 86400000L) + 1, 1);
        // Inverted on purpose for the report: 1 when the stored record is not valid, 0 when it is.
        final long logged = st.isRequestLogged ? 0L : 1L;

        final String values[] = new String[]{
                String.valueOf(cdays),
                String.valueOf(ct),
                String.valueOf(it),
                st.selfCal ? ((0L == st.currentTime && 1L == logged) ? "2" : "0") : "1"
        };

        /**
         * 
         * 需要收集的参数 1. 当前计算的cdays值 2. ct 3. 最后一次屏蔽请求是否成功 4. it 5. 频率控制的类型
         * 
         */

        CompatUtils.uploadCdays(mAppContext, values[0], values[1], logged, values[2], values[3]);

        if (Logger.isLogEnabled()) {
            Logger.debug("Ad_SDK", "AvoidManager:calculateCDays selfcal=" + st.selfCal + " isTest=" + isTest + " ct="
                    + st.currentTime + " it=" + it + " cdays=" + cdays);
        }
        return cdays;
    }

    /**
     * The path is built once and cached in testFilePath. Any error counts as not being in test
     * mode.
     */
    public final boolean isTestMode() {
        boolean b = false;
        try {
            if (TextUtils.isEmpty(testFilePath)) {
                testFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "devhelper" + File.separator + "csTestCdays.time";
            }
            File f = new File(testFilePath);
            b = f.exists();
        } catch (Throwable e) {
            Logger.error("Ad_SDK", "AvoidManager:isTest", e);
        }
        return b;
    }


}
