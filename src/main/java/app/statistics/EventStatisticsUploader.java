/*
 * Records tracked events in a database and uploads them through retrying executors, both when they
 * are posted and at startup. The outer constructor wires an executor to the given EventHolder,
 * uploads the holder's pending event if there is one, and then creates an EventInfoUploader.
 * postEvent sends a broadcast limited to this package. The EventInfoUploader receiver takes it,
 * saves the event on its single worker thread and uploads it. Each event is deleted from the
 * database only after its own upload reports success, so rows that fail stay for the next startup
 * pass.
 */
package app.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cs.bd.buytracker.data.db.dao.DaoSession;
import com.cs.bd.buytracker.data.db.dao.EventInfoDao;
import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.audit.EventInfoRequest;
import app.audit.EventRequest;
import app.audit.NetHelper;

import logging.Logger;

import app.upload.UntilSuccessExecutor;
import app.activation.BuyTrackerImpl;
import app.db.DatabaseManager;
import app.event.EventHolder;

public class EventStatisticsUploader {

    /**
     * Built once in the constructor with a callback that notifies the holder; only the
     * single-event path in uploadEvent uses it.
     */
    public final UntilSuccessExecutor<EventUpResponse> uploader;

    public final NetHelper netHelper;

    public EventStatisticsUploader(EventHolder def, NetHelper netHelper) {
        this.netHelper = netHelper;
        // The field must exist before setCallback and uploadEvent run below, since both go through
        // it.
        uploader = newUploader(BuyTrackerImpl.getInstance().getContext());
        uploader.setCallback((response) -> {
            Logger.debug("BuyTracker_statistics", "EventStatistics upload success");
            def.onUploadSuccess();
        });
        // The holder may have nothing pending; a null event means no upload is started and
        // onUploadSuccess is not triggered from here.
        Event event = def.getEvent();
        if (event != null) {
            uploadEvent(event);
        }
        // The receiver is not kept in a field; its constructor registers it on the context and
        // queues the cached-event upload.
        new EventInfoUploader(netHelper);
    }

    /**
     * @see EventInfoUploader
     */
    @Deprecated
    public void uploadEvent(Event event) {
        EventRequest eventRequest = new EventRequest(event, netHelper);
        uploader.execute(eventRequest);
    }

    public static UntilSuccessExecutor<EventUpResponse> obtainUploader(Context context) {
        return newUploader(context);
    }

    /**
     * 初始化uploader
     */
    public static UntilSuccessExecutor<EventUpResponse> newUploader(Context context) {
        UntilSuccessExecutor<EventUpResponse> uploader = new UntilSuccessExecutor<>(context);
        // A retry interval of one minute (60000 ms).
        uploader.setRetryInterval(TimeUnit.MINUTES.toMillis(1));
        return uploader;
    }

    /**
     * The event is not stored here; onReceive of the registered EventInfoUploader saves and
     * uploads it.
     */
    public static void postEvent(Context context, Event event) {
        EventInfoUploader.sendInsertBroadcast(context, event);
    }

    /**
     * Broadcast receiver that stores incoming events, uploads them and deletes each row once its
     * upload succeeds.
     */
    public static class EventInfoUploader extends BroadcastReceiver {

        private static final String ACTION_EVENT_INSERT = "com.cs.bd.buytracker.statistics.event.insert";

        public final Context context;

        public final NetHelper netHelper;

        public EventInfoDao eventDao;
        /**
         * One worker thread runs every database load and insert in queue order, so the cached
         * upload queued in the constructor runs before any event received later is saved.
         */
        public ExecutorService executor;

        public EventInfoUploader(NetHelper netHelper) {
            this.context = BuyTrackerImpl.getInstance().getContext();
            this.netHelper = netHelper;
            DaoSession daoSession = DatabaseManager.getInstance(context).getDaoSession();
            executor = Executors.newSingleThreadExecutor();
            // With no DaoSession, eventDao stays null and uploadCachedEvents is never queued;
            // saveEvent then uploads without storing and onEventUploaded deletes nothing.
            if (daoSession != null) {
                eventDao = daoSession.getEventInfoDao();

                executor.execute(this::uploadCachedEvents);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and above the receiver is registered as not exported;
                // sendInsertBroadcast also sets the package, so only this app's broadcasts reach
                // onReceive.
                context.registerReceiver(this, new IntentFilter(ACTION_EVENT_INSERT), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, new IntentFilter(ACTION_EVENT_INSERT));
            }
        }

        private void uploadCachedEvents() {
            List<EventInfo> events = eventDao.loadAll();
            if (events != null && !events.isEmpty()) {
                Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader upload cache data");
                uploadEvents(events);
            } else {
                Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader no cache data to upload");
            }
        }

        private void saveEvent(Event event) {
            EventInfo eventInfo = new EventInfo(event);
            if (eventDao != null) {
                long result = eventDao.insert(eventInfo);
                // An insert result of -1 drops the event: it is neither stored nor uploaded.
                if (-1 == result) {
                    Logger.warn("BuyTracker_statistics", "EventStatistics-EventInfoUploader event insert fail");
                    return;
                }
                Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader event inserted");
            }
            uploadEvents(Arrays.asList(eventInfo));
        }

        /**
         * 上传成功的从数据库删除
         *
         * @param receive 是否上传成功
         * @param eventInfo request
         */
        private void onEventUploaded(boolean receive, EventInfo eventInfo) {
            // Only a successful upload with a database present removes the row by its id; a failed
            // event stays stored until a later uploadCachedEvents pass.
            if (receive && eventDao != null) {
                Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader event uploaded; delete from DB");
                eventDao.deleteByKey(eventInfo.getId());
            }
        }

        /**
         * 上传列表都完成时调用
         */
        public static void onUploadDone(EventUpResponse response) {
            Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader UntilSuccessExecutor Done");
        }

        public static void sendInsertBroadcast(Context context, Event event) {
            Intent intent = new Intent(ACTION_EVENT_INSERT);
            intent.setPackage(context.getPackageName());
            intent.putExtra("event", event);
            context.sendBroadcast(intent);
        }

        /**
         * Each call gets a fresh executor from obtainUploader, so this completion callback does
         * not replace the holder callback on the outer uploader field.
         */
        public final void uploadEvents(List<EventInfo> eventInfoList) {
            EventInfoRequest request = new EventInfoRequest(eventInfoList, netHelper);
            request.setOnEventResult(this::onEventUploaded);
            obtainUploader(context)
                    .setCallback(EventInfoUploader::onUploadDone)
                    .execute(request);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_EVENT_INSERT.equals(intent.getAction())) {
                return;
            }
            Logger.debug("BuyTracker_statistics", "EventStatistics-EventInfoUploader receive insert event action");
            Event event = intent.getParcelableExtra("event");
            // onReceive runs on the main thread, so the database insert and upload start are moved
            // to the worker thread.
            executor.execute(() -> saveEvent(event));
        }
    }
}
