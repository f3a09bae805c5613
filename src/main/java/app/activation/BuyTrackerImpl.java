/*
 * A singleton that runs user attribution. init validates its parameters, wires a UserStore to the
 * inner TrackerListener, and calls startTracking only in the configured main process;
 * startTracking requests audit and user info and resumes activation or the day-two retention
 * check. Each network call is a RequestTask whose callback writes its result into the UserStore,
 * and TrackerListener forwards store changes to registered ActivationListeners. Activation and
 * retention progress is kept in TrackerPrefs, so the flow picks up again on a later launch. track,
 * addListener, refresh and getUserInfo call getContext first, so using them before init fails
 * fast.
 */
package app.activation;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.commerce.util.Machine;

import api.ActivationCall;
import api.AuditCall;
import app.audit.AuditRequest;
import api.RequestHelper;
import api.UserInfoCall;

import common.Preconditions;
import process.ProcessUtils;
import common.TrackerLog;

import migration.BuyChannelMigration;

import retention.RetentionTime;

import app.statistics.EventStatisticsUploader;
import stat.InstallInfoUploader;
import app.statistics.NetTimeTracker;
import app.statistics.StatisticReporter;

import storage.TrackerPrefs;

import store.UserStore;

import task.RequestTask;

public class BuyTrackerImpl implements TrackerApi {

  /**
   * Set once by init. A non-null value marks the instance as initialized, and getContext fails
   * while it is still null.
   */
  public Context appContext;

  public InitParam config;

  public UserStore userStore;
  public TrackerListener listener;
  /**
   * Created in startTracking. TrackerListener.onEvent returns without polling while this is still
   * null.
   */
  public EventStatisticsUploader attribution;
  /**
   * Assigned only in requestUserInfo. onUserInfoResponse reads it to report the request durations.
   */
  public NetTimeTracker attributionLoader;
  public RequestTask<UserInfoResponse> userInfoRequest;
  public RequestTask<UserInfoResponse> activationRequest;
  public RequestTask<AuditInfoResponse> auditRequest;
  /**
   * True when the migration helper reports an upgraded user. startTracking then reports the
   * upgrade and skips every request.
   */
  public boolean fromBuyChannel;

  public BuyTrackerImpl() {}

  /**
   * The holder class builds the instance on first access to InstanceHolder.
   */
  public static BuyTrackerImpl getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public void track(Event event) {
    // getContext throws before init, so events cannot be posted without a context.
    EventStatisticsUploader.postEvent(getContext(), event);
  }

  @Override
  public synchronized void init(Context context, InitParam initParam) {
    // A non-null context means init already ran. Because the method is synchronized, two
    // concurrent calls cannot both get past this check.
    if (appContext != null) {
      TrackerLog.warn("init-忽略重复初始化");
      return;
    }
    Preconditions.checkNotNull(context, "不能传入空的Context");
    Preconditions.checkNotNull(initParam, "InitParam");
    Preconditions.checkArgument(!TextUtils.isEmpty(initParam.getMainProcessName()), "不能传入空的MainProcessName");
    Preconditions.checkNotNull(initParam.getUploader(), "不能传入空的Statistic19Uploader");

    this.appContext = context.getApplicationContext();
    this.config = initParam;
    // The store must exist before TrackerListener is built, because that constructor reads the
    // cached user info from userStore.
    this.userStore = new UserStore();

    this.listener = new TrackerListener();
    this.userStore.setListener(listener);

    fromBuyChannel = BuyChannelMigration.getInstance(appContext).isUpgradedUser();

    // Processes other than the main one keep the context, store and listener but start no
    // requests.
    String result =
        initParam.getMainProcessName().equals(ProcessUtils.getCurrentProcessName(appContext))
            ? startTracking()
            : "not main process";
    TrackerLog.info("init-done; " + result);
  }

  @Override
  public void addListener(ActivationListener listener) {
    getContext(); // 做一次提前处理，防止没初始化的情况。
    this.listener.addListener(listener);
  }

  @Override
  public void refresh() {
    getContext(); // 做一次提前处理，防止没初始化的情况。
    // Reloads the store, then re-uploads the cached user info with the upload flag true whenever
    // the phone-state check passes, which is always the case below Android M.
    userStore.reload();

    if (hasPhoneStatePermission()) {
      // 需要 READ_PHONE_STATE 权限
      UserInfo userInfoCache = userStore.getUserInfo();
      if (userInfoCache != null) {
        InstallInfoUploader.upload(appContext, userInfoCache, true);
      }
    }
  }

  @Override
  public UserInfo getUserInfo() {
    getContext(); // 做一次提前处理，防止没初始化的情况。
    return userStore.getUserInfo();
  }

  @Override
  public void activate() {
    if (config.getMainProcessName().equals(ProcessUtils.getCurrentProcessName(appContext))) {
      // Once the response callback has stored user_has_been_activated, later calls send nothing.
      boolean hasBeenActivated =
          TrackerPrefs.get().getBoolean("user_has_been_activated", false);
      if (hasBeenActivated) {
        return;
      }
      // Stored before sending, so startTracking re-issues activation on a later launch if no
      // response ever arrived.
      TrackerPrefs.get().edit().putBoolean("user_activation_has_been_triggered", true).apply();
      RequestHelper requestHelper = new RequestHelper(userStore);
      activationRequest = new RequestTask<UserInfoResponse>(appContext);
      // Like the audit and user info requests, activation runs with no delay and a retry count of
      // one.
      activationRequest.setDelay(0);
      activationRequest.setRetryCount(1);
      activationRequest.setCallback(this::onActivationResponse);
      TrackerLog.info("发起用户激活请求...");
      activationRequest.execute(new ActivationCall(requestHelper));
    } else {
      TrackerLog.info("用户必须在主进程激活！");
    }
  }

  /**
   * Marks activation as done, keeps the first activation timestamp and checks day-two retention
   * against it.
   */
  private void onActivationResponse(UserInfoResponse response) {
    SharedPreferences sp = TrackerPrefs.get();
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("user_has_been_activated", true).apply();
    UserInfo userInfo = response.getUserInfo();
    TrackerLog.info("用户激活成功！");
    TrackerLog.info(String.valueOf(userInfo));

    long activationTime = sp.getLong("user_activated_time", -1L);
    // -1 is the default for a missing key. Only the first successful activation stores a time, and
    // later responses reuse it.
    if (activationTime == -1) {
      activationTime = System.currentTimeMillis();
      editor.putLong("user_activated_time", activationTime).apply();
    }
    checkSecondRetention(sp, activationTime);
  }

  /**
   * Acts only while retention is unreported and the current time is before RetentionTime's
   * deadline for this activation time. On the second day it reports immediately; earlier, it sets
   * an alarm for the next trigger time.
   */
  public final void checkSecondRetention(SharedPreferences sp, long activationTime) {
    boolean hasReportDay2Retention = sp.getBoolean("second_retention_tracked", false);
    if (!hasReportDay2Retention) {
      long log_deadline = (RetentionTime.getDeadline(activationTime));
      if (System.currentTimeMillis() < (log_deadline)) {
        if (RetentionTime.isSecondDay(activationTime)) {
          reportDay2Retention();
        } else {
          scheduleSecondRetention(activationTime);
        }
      }
    }
  }

  /**
   * startTracking calls this only when the store holds no audit info yet.
   */
  public void requestAudit() {
    AuditRequest request = new AuditRequest();
    auditRequest =
        new RequestTask<>(appContext);
    auditRequest.setDelay(0);
    auditRequest.setRetryCount(1);
    auditRequest.setCallback(this::onAuditResponse);
    auditRequest.execute(new AuditCall(request));
  }

  private void onAuditResponse(AuditInfoResponse response) {
    // A null response or a non-zero status is dropped, leaving the stored audit info unchanged.
    if (response == null || response.getStatus() != 0) {
      return;
    }
    AuditInfo ai = response.getAuditInfo();

    userStore.saveAuditInfo(ai);
  }

  public final void scheduleSecondRetention(long activationTime) {
    // The package-name prefix makes the action unique per app, for example
    // com.example.app.ACTION_SECONDARY_RETENTION_EVENT.
    String action = appContext.getPackageName() + ".ACTION_SECONDARY_RETENTION_EVENT";
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (action.equals(intent.getAction())) {
          reportDay2Retention();
        }
      }
    };

    // The receiver is registered at runtime on the application context. The alarm's broadcast
    // reaches reportDay2Retention only through it.
    appContext.registerReceiver(receiver, new IntentFilter(action));
    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    long nextScheduledTime = (RetentionTime.getNextTriggerTime(activationTime));

    Intent intent = new Intent(action);
    // Request code 0 together with FLAG_UPDATE_CURRENT yields the same PendingIntent for this
    // action, so scheduling again replaces the earlier alarm instead of adding a second one.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, nextScheduledTime, pendingIntent);
  }

  public final void setAlarm(
      AlarmManager alarmManager,
      int type,
      long nextScheduledTime,
      PendingIntent pendingIntent) {
    try {
      // From KitKat on, plain set may be deferred and batched, so setExact is used there. Any
      // exception from the alarm service is swallowed, so a scheduling failure never reaches the
      // caller.
      if (Machine.IS_KITKAT_OR_LATER) {
        alarmManager.setExact(type, nextScheduledTime, pendingIntent);
      } else {
        alarmManager.set(type, nextScheduledTime, pendingIntent);
      }
    } catch (Exception ignore) {
    }
  }

  public final void reportDay2Retention() {
    SharedPreferences sp = TrackerPrefs.get();
    // The alarm path and the second-day path both come through here. The flag is written after the
    // event is queued, so any later call adds nothing.
    boolean hasReportedDay2Retention = sp.getBoolean("second_retention_tracked", false);
    if (!hasReportedDay2Retention) {
      Event event = new Event.Builder("day2Retention")
          .setTimestamp(System.currentTimeMillis())
          .build();
      // The event is queued in the store rather than sent directly. The store's listener onEvent
      // then hands it to the uploader.
      userStore.addEvent(event);
      sp.edit().putBoolean("second_retention_tracked", true).apply();
    }
  }

  private void onUserInfoResponse(UserInfoResponse response) {
    // requestUserInfo assigns attributionLoader before registering this callback, so it is set
    // here.
    attributionLoader.reportDurations();

    // The result code for reportUserSource: it stays -1 for a matched user, becomes 1 for an
    // unmatched user and 3 when the server sent no userInfo.
    int successCode = -1;
    UserInfo userInfo = response.getUserInfo();
    // A missing userInfo is replaced by one with user type -1, which the log message treats as a
    // natural user.
    if (userInfo == null) {
      userInfo = new UserInfo();
      userInfo.setUserType(-1);
      successCode = 3;
      TrackerLog.info("服务器响应成功，但userInfo 为空的情况，则认为是自然用户");
    } else if (!userInfo.isMatched()) {
      successCode = 1;
    }

    userStore.saveUserInfo(userInfo);

    boolean canUploadGooglePlayInstall = hasPhoneStatePermission();
    // Install info is always uploaded, but the flag is true only when the permission is held and
    // the user is organic or in the unknown bucket. For example, an unmatched non-organic user
    // outside that bucket uploads with false.
    canUploadGooglePlayInstall = canUploadGooglePlayInstall
        && (userInfo.isOrganic() || userStore.isInUnknownBucket());
    InstallInfoUploader.upload(appContext, userInfo, canUploadGooglePlayInstall);
    StatisticReporter.reportUserSource(appContext, successCode);
    TrackerLog.info("获取用户信息成功！");
  }

  public final boolean hasPhoneStatePermission() {
    // Below Android M, this permission is granted at install, so true is returned. From M on, the
    // runtime grant is checked, which requires init to have run.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Context context = getContext();
      return context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
          context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
    return true;
  }

  public Context getContext() {
    return Preconditions.checkNotNull(appContext, "未初始化SDK!");
  }

  /**
   * 对本模块相关数据进行预取。
   */
  public final String startTracking() {
    // One RequestHelper is shared by the event uploader and the user info request; requestUserInfo
    // attaches the time tracker to it.
    RequestHelper requestHelper = new RequestHelper(userStore);
    attribution = new EventStatisticsUploader(userStore, requestHelper);

    // For an upgraded user, only the upgrade is reported. The returned text ends up in the init
    // log.
    if (fromBuyChannel) {
      StatisticReporter.reportUpgrade(appContext);
      return "识别为从BuyChannelSdk升级上来的用户，不走自归因";
    }

    if (userStore.getAuditInfo() == null) {
     requestAudit();
    }

    // User info is requested only when none was cached when TrackerListener was built and none has
    // been delivered since.
    UserInfo userInfo = listener.getUserInfo();
    boolean hasDefaultUserInfo = userInfo != null;
    if (!hasDefaultUserInfo) {
      requestUserInfo(requestHelper);
    }

    SharedPreferences preferences = TrackerPrefs.get();
    boolean hasActivated = preferences.getBoolean("user_has_been_activated", false);
    // Resume logic: an activation that was triggered but never confirmed is sent again, while a
    // confirmed one re-checks day-two retention from its stored time.
    if (!hasActivated) {
      boolean activationTriggered = preferences.getBoolean("user_activation_has_been_triggered", false);
      if (activationTriggered) {
        activate();
      }
    } else {
      long activationTime = preferences.getLong("user_activated_time", -1L);
      checkSecondRetention(preferences, activationTime);
    }

    return "track user";
  }

  public final void requestUserInfo(RequestHelper requestHelper) {
    // A fresh tracker is started before the request, so onUserInfoResponse can report the
    // durations for this request.
    attributionLoader = new NetTimeTracker();
    requestHelper.setTimeTracker(attributionLoader);
    attributionLoader.startTracking(appContext);
    userInfoRequest = new RequestTask<>(appContext);
    userInfoRequest.setDelay(0);
    userInfoRequest.setRetryCount(1);
    userInfoRequest.setCallback(this::onUserInfoResponse);
    TrackerLog.info("发起获取用户信息请求...");
    userInfoRequest.execute(new UserInfoCall(requestHelper));
  }

  public InitParam getConfig() {
    return config;
  }

  public static class InstanceHolder {
    public final static BuyTrackerImpl instance = new BuyTrackerImpl();
  }

  /**
   * A store listener that caches the latest user info and fans user and audit changes out through
   * a notifier created with autoClean true. Cached user info at construction is registered as the
   * notifier's sticky arguments.
   */
  public final class TrackerListener implements UserStore.Listener {

    public UserInfo userInfo;
    public final ActivationNotifier notifier;

    public TrackerListener() {
      userInfo = userStore.getUserInfo();
      notifier = new ActivationNotifier(true);
      if (userInfo != null) {
        notifier.setSticky(new Object[]{userInfo});
      }
    }

    // 接收到用户信息
    @Override
    public void onUserInfoChanged() {
      UserInfo info = userStore.getUserInfo();
      if (info == null) {
        return;
      }

      // The configured uploader runs only while the store's uploaded flag is unset, and
      // markUploaded prevents repeats on later changes.
      boolean hasBeenUpdated = userStore.isUploaded();
      if (!hasBeenUpdated) {
        Statistic19Uploader uploader = config.getUploader();

        uploader.upload();

        userStore.markUploaded();
      }

      userInfo = info;
      notifier.notifyListeners(userInfo);
    }

    @Override
    public void onEvent() {
      EventStatisticsUploader uploader = attribution;

      // Before startTracking creates the uploader, this returns without polling, so events stay
      // queued in the store.
      if (uploader == null) {
        return;
      }
      // Each callback polls and uploads at most one event.
      Event event = userStore.pollEvent();

      if (event == null) {
        return;
      }

      attribution.uploadEvent(event);
    }

    @Override
    public void onAuditInfoChanged() {
      AuditInfo ai = userStore.getAuditInfo();
      // Null audit info is still forwarded, but dispatch matches no type for it, so no listener is
      // called.
      notifier.notifyListeners(ai);
    }

    public UserInfo getUserInfo() {
      return userInfo;
    }

    public void addListener(ActivationListener listener) {
      // Null listeners are silently ignored.
      if (listener != null) {
        notifier.addListener(listener);
      }
    }
  }

}
