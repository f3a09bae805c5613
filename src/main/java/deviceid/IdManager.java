/*
 * Produces and keeps three device ids: a random 32-digit hex goId, the Play services advertising
 * id as gaId, and an OAID from MdidSdkHelper. goId and gaId are looked up first in IdStorage and
 * then in a backup file under baseDir, and whichever copy is missing is written back. The
 * singleton needs init before any getter, because the getters use context and storage. OAID
 * arrives asynchronously: requestOaid queues callbacks until OnSupport, a five-second timeout or,
 * in a non-main process, a broadcast from the main process settles the result.
 */
package deviceid;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import storage.IdStorage;
import util.CommonUtils;

/**
 * 管理 go、ga 进行保存与本地文件备份
 *
 */
public class IdManager implements IIdentifierListener {

    /**
     * Evaluated once at class load; backup files are named by key directly inside this hidden
     * folder on external storage.
     */
    public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.csproduct/";

    /**
     * Null or empty means not loaded yet; gaId may also hold the UNABLE-TO-RETRIEVE sentinel.
     */
    public String goId;
    public String gaId;
    public String oaid;


    public Context context;

    public IdStorage storage;
    /**
     * Zero-length arrays used only as monitors for the double-checked loading in getGoId and
     * getGaId.
     */
    public final byte[] goIdLock = new byte[0];
    public final byte[] gaIdLock = new byte[0];
    /**
     * Despite its name, this guards gaId: once set, getGaId never calls fetchGaId again on this
     * instance.
     */
    public boolean oaidFetched = false;


    /**
     * Created lazily by getInstance; init must still be called on it before use.
     */
    public static IdManager instance = null;


    public static synchronized IdManager getInstance() {
        if (instance == null) {
            instance = new IdManager();
        }
        return instance;
    }

    /**
     * Asks Play services for the advertising id off the main thread; any throwable or a null info
     * yields the sentinel instead.
     */
    public static AsyncTask<Context, Void, String> advertisingIdTask = new AsyncTask<Context, Void, String>() {
        @Override
        public String doInBackground(Context... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
            } catch (Throwable ignored) {
            }
            return adInfo != null ? adInfo.getId() : "UNABLE-TO-RETRIEVE";
        }
    };

    /**
     * Guards oaidReady and callbacks across OnSupport, onOaidTimeout and requestOaid.
     */
    public final byte[] oaidLock = new byte[0];
    /**
     * True once the OAID outcome is settled by a stored value, an SDK result or error, the timeout
     * or the broadcast; after that requestOaid answers at once instead of queueing.
     */
    public boolean oaidReady = false;
    /**
     * Never set here; when true, OnSupport clears it together with ProcessHelper's pending flag.
     */
    public boolean pendingOaidNotify = false;
    /**
     * Posts the five-second OAID timeout on the main looper; OnSupport clears everything pending
     * on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ArrayList<IdCallback> callbacks = new ArrayList<>();

    /**
     * Receives the OAID or UNABLE-TO-RETRIEVE, either at once on the caller's thread or later from
     * whichever thread settles the result.
     */
    public interface IdCallback {
        void onIdAvailable(@Nullable String id);
    }


    /**
     * Must run before any getter, since storage stays null until here; it also starts the OAID
     * lookup.
     */
    public void init(Context context) {
        this.context = context;
        this.storage = new IdStorage(context);

        //启动OAID获取
        initOAIDSdk();
    }

    /**
     * Fast path without locking; the re-check inside the lock keeps two threads from generating
     * two different ids.
     */
    public String getGoId() {
        if (!TextUtils.isEmpty(goId)) {
            return goId;
        }
        synchronized (goIdLock) {
            if (!TextUtils.isEmpty(goId)) {
                return goId;
            }
            //get goId from storage
            goId = storage.query("go_id");

            boolean needUpdatePreference = false;
            boolean needReplacePreference = false;
            boolean needSaveToSdcard = false;
            if (TextUtils.isEmpty(goId)) {
                // Null from storage means there is no record, so it will be inserted; an empty
                // string means a record exists, so it will be updated instead.
                if (goId == null) {
                    needUpdatePreference = true;
                } else if (goId.length() == 0) {
                    needReplacePreference = true;
                }
                // Falls back to the external backup file; if that also yields nothing, the final
                // id must be written to the file.
                goId = readIdFromFile("statistics_go_id");

                if (TextUtils.isEmpty(goId)) {
                    needSaveToSdcard = true;
                }
            } else {
                // A stored id with a missing backup file only rewrites the file. An existing but
                // empty file counts as present.
                if (!fileExists("statistics_go_id")) {
                    needSaveToSdcard = true;
                }
            }

            // Example: storage null and no file gives a new 32-digit hex id that is inserted into
            // storage and saved to the file.
            if (TextUtils.isEmpty(goId)) {
                goId = generateId();
            }
            // Guards against generateId yielding an empty value, so nothing empty is persisted.
            if (!TextUtils.isEmpty(goId)) {
                if (needUpdatePreference) {//记录go_id
                    storage.insert("go_id", goId);
                } else {
                    if (needReplacePreference) {
                        storage.update("go_id", goId);
                    }
                }
                if (needSaveToSdcard) {
                    saveIdToSdCard("statistics_go_id", goId);
                }

            }
        }
        return goId;
    }

    /**
     * The first call runs fetchGaId under gaIdLock. While its background lookup is still running,
     * gaId is empty, so callers get the sentinel.
     */
    public String getGaId() {
        if (gaId == null) {
            synchronized (gaIdLock) {
                if (!oaidFetched) {
                    fetchGaId();
                    oaidFetched = true;
                }
            }
            if (TextUtils.isEmpty(gaId)) {
                return "UNABLE-TO-RETRIEVE";
            }
        }
        return gaId;
    }

    public String getOaid() {
        return oaid == null ? "UNABLE-TO-RETRIEVE" : oaid;
    }

    /**
     * Unlike goId, any empty stored value leads to an insert. Example: storage empty and the file
     * holding an id means the id is inserted into storage only, with no file write.
     */
    public final void fetchGaId() {
        boolean needUpdatePreference = false;
        boolean need2SavaData = false;
        gaId = storage.query("ga_id");
        if (TextUtils.isEmpty(gaId)) {
            needUpdatePreference = true;
            gaId = readIdFromFile("statistics_ga_id");
            if (TextUtils.isEmpty(gaId)) {
                need2SavaData = true;
            }
        } else {
            if (!fileExists("statistics_ga_id")) {
                need2SavaData = true;
            }
        }
        if (!TextUtils.isEmpty(gaId)) {
            if (need2SavaData) {
                saveIdToSdCard("statistics_ga_id", gaId);
            }
            if (needUpdatePreference) {
                storage.insert("ga_id", gaId);
            }
        }

        // Only when neither storage nor file has an id does it start a worker thread, so fetchGaId
        // itself returns without waiting.
        if (TextUtils.isEmpty(gaId)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Blocks only this worker for up to 10 s; a timeout or failure lands in
                        // the catch and leaves gaId empty, so the else branch stores the sentinel
                        // in memory only.
                        gaId = advertisingIdTask.execute(context).get(10000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(gaId) && !"UNABLE-TO-RETRIEVE".equals(gaId)) {
                        storage.insert("ga_id", gaId);
                        saveIdToSdCard("statistics_ga_id", gaId);
                    } else {
                        gaId = "UNABLE-TO-RETRIEVE";
                    }
                }
            }.start();
        }
    }

    /**
     * Uses a fresh Random on each call, so each call yields a new id.
     */
    public final String generateId() {
        return String.valueOf(randomHex(new Random(), 32));
    }

    /**
     * Appends n hex digits, each from nextInt(16) in the range 0 to 15; n = 32 gives a
     * 32-character string.
     */
    public final String randomHex(Random random, int n) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < n; i++) {
                builder.append(Integer.toHexString(random.nextInt(16)));
            }

            return builder.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 优先读取缓存，没有再通过 getGoId 获取
     *
     * @return goId
     */
    public String getGoIdCached() {
        // Order: memory, then storage's cached accessor, then the full getGoId path.
        if (!TextUtils.isEmpty(goId)) {
            CommonUtils.log("TestId", "sGoId: " + goId);
            return goId;
        }
        String cacheGoId = storage.getGoId();
        if (TextUtils.isEmpty(cacheGoId)) {
            cacheGoId = getGoId();
        } else {
            // NOT-READY is returned to the caller but not kept in memory, so the next call reads
            // storage again.
            if (!"NOT-READY".equals(cacheGoId)) {
                goId = cacheGoId;
            }
        }
        CommonUtils.log("TestId", "goId: " + cacheGoId);
        return cacheGoId;
    }

    public String getGaIdCached() {
        if (!TextUtils.isEmpty(gaId)) {
            return gaId;
        }
        String cacheGaId = storage.getGaId();
        if (TextUtils.isEmpty(cacheGaId)) {
            cacheGaId = getGaId();
        } else {
            // The sentinel is returned but not kept, so a later call can still pick up a real id.
            if ("UNABLE-TO-RETRIEVE".equals(cacheGaId)) {
                //该状态不缓存
            } else {
                gaId = cacheGaId;
            }
        }
        return cacheGaId;
    }

    /**
     * The sub-process receiver reads through this after the main process has stored the OAID.
     */
    public String getOaidFromStorage() {
        return storage.getOaid();
    }

    /**
     * Returns null when the file is missing, empty or unreadable; IO errors are swallowed.
     */
    public final String readIdFromFile(String key) {
        String id = null;
        Object lock;
        // Picks a lock object by key so reads and writes of the same file, here and in
        // saveIdToSdCard, are serialized.
        switch (key) {
            case "statistics_go_id":
                lock = "statistics_go_id";
                break;
            case "statistics_ga_id":
                lock = "statistics_ga_id";
                break;
            default:
                lock = "default";
        }
        synchronized (lock) {
            File file = new File(baseDir + key);
            if (file.exists()) {
                FileInputStream fis = null;
                byte[] buffer = new byte[1024];
                try {
                    fis = new FileInputStream(file);
                    // Takes whatever a single read returns, at most 1024 bytes, and decodes it as
                    // UTF-8.
                    int len = fis.read(buffer);
                    if (len > 0) {
                        byte[] data = new byte[len];
                        for (int i = 0; i < len; i++) {
                            data[i] = buffer[i];
                        }
                        id = new String(data, "utf-8");
                        // CRLF is stripped before lone LF, so "ab\r\ncd\n" becomes "abcd"; a lone
                        // CR is kept.
                        if (id.contains("\r\n")) {
                            id = id.replaceAll("\r\n", "");
                        }
                        if (id.contains("\n")) {
                            id = id.replaceAll("\n", "");
                        }
                    }
                } catch (IOException e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return id;
    }

    /**
     * Writes nothing outside the main process or without WRITE_EXTERNAL_STORAGE granted. An
     * existing file is overwritten, and IO errors are swallowed.
     */
    public void saveIdToSdCard(String key, String id) {
        if (!ProcessHelper.isMainProcess()) {
            return;
        }
        CommonUtils.print("saveIdToSdCard fileName: " + key);
        int status = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonUtils.print("saveIdToSdCard status: " + status);
        if (status != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Object lock;
        switch (key) {
            case "statistics_go_id":
                lock = "statistics_go_id";
                break;
            case "statistics_ga_id":
                lock = "statistics_ga_id";
                break;
            default:
                lock = "default";
        }

        synchronized (lock) {
            File file = new File(baseDir + key);
            CommonUtils.createFile(file.getAbsolutePath(), false);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(id.getBytes("utf-8"));
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    /**
     * Checks existence only, not content.
     */
    public final boolean fileExists(String fileName) {
        File file = new File(baseDir + fileName);
        return file.exists();
    }

    /**
     * 初始化OAID的获取
     */
    public final void initOAIDSdk() {
        oaid = storage.query("oaid");
        CommonUtils.log("IdManager", "initOAIDSdk, mOAID: " + oaid);
        if (oaid == null) {
            if (!oaidReady) {
                if (ProcessHelper.isMainProcess()) {
                    int errorCode = -1;
                    try {
                        // An exception from the SDK marks the result settled with no OAID, so
                        // later requestOaid calls get the sentinel.
                        errorCode = MdidSdkHelper.InitSdk(context, true, this);
                        CommonUtils.log("IdManager", "initOAIDSdk: " + errorCode);
                    } catch (final Exception e) {
                        oaidReady = true;
                        return;
                    }

                    // These four return codes settle the result at once without waiting for
                    // OnSupport. Any other code arms the five-second timeout.
                    if (errorCode == 1008612) {
                        oaidReady = true;
                    } else if (errorCode == 1008613) {
                        oaidReady = true;
                    } else if (errorCode == 1008611) {
                        oaidReady = true;
                    } else if (errorCode == 1008615) {
                        oaidReady = true;
                    } else {
                        // 5s 内没有 OnSupport 回调则按超时处理
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onOaidTimeout();
                            }
                        }, 5000);
                    }
                } else {
                    //Sub process waits for the main process to broadcast OAID changes
                    final String action = context.getPackageName() + "ACTION_ON_OAID_RETRIEVED";
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(action);
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (action.equals(intent.getAction())) {
                                oaidReady = true;
                                oaid = getOaidFromStorage();
                                notifyCallbacks(oaid);
                                CommonUtils.log("IdManager", "Sub process has been notified to update OAID: " + oaid);
                            }
                        }
                    }, filter);
                }
            }
        } else {
            oaidReady = true;
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        CommonUtils.log("IdManager", "OnSupport, isSupport: " + isSupport);
        synchronized (oaidLock) {
            oaidReady = true;
            // Clears every pending runnable on mainHandler, which includes the timeout, so it will
            // not fire after a real result.
            mainHandler.removeCallbacksAndMessages(null);
            // A null supplier or no support notifies waiters with the sentinel; only the main
            // process then broadcasts.
            if (idSupplier == null || !isSupport) {
                //Not support mdid
                notifyCallbacks("UNABLE-TO-RETRIEVE");
                if (!ProcessHelper.isMainProcess()) {
                    return;
                }
                sendOaidBroadcast();
                return;
            }

            oaid = idSupplier.getOAID();
            CommonUtils.log("IdManager", "OnSupport, mOAID: " + oaid);
            // Only a non-null OAID is stored; sub-processes read it from storage after the
            // broadcast.
            if (oaid != null) {
                storage.insert("oaid", oaid);
            }
            notifyCallbacks(oaid != null ? oaid : "UNABLE-TO-RETRIEVE");
            if (!ProcessHelper.isMainProcess()) {
                return;
            }
            if (pendingOaidNotify) {
                pendingOaidNotify = false;
                ProcessHelper.getInstance(context).setOaidPending(false);
            }
            sendOaidBroadcast();
        }
    }

    /**
     * Posted on the main looper. It acts only if no result arrived in five seconds and is then
     * handled like an unsupported device.
     */
    private void onOaidTimeout() {
        synchronized (oaidLock) {
            if (!oaidReady) {
                CommonUtils.log("IdManager", "Retrieve OAID timeout");
                oaidReady = true;
                notifyCallbacks("UNABLE-TO-RETRIEVE");
                sendOaidBroadcast();
            }
        }
    }

    /**
     * Three cases: a known OAID is returned, a settled result without one gives the sentinel, and
     * otherwise the callback is queued. Immediate answers run while oaidLock is held.
     */
    public void requestOaid(IdCallback callback) {
        synchronized (oaidLock) {
            if (oaid != null) {
                callback.onIdAvailable(oaid);
            } else if (oaidReady) {
                callback.onIdAvailable("UNABLE-TO-RETRIEVE");
            } else {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Each queued callback is called once and then dropped. OnSupport and onOaidTimeout call this
     * while holding oaidLock.
     */
    public final void notifyCallbacks(String oaid) {
        for (IdCallback cb : callbacks) {
            cb.onIdAvailable(oaid);
        }
        callbacks.clear();
        CommonUtils.log("IdManager", "Notify all OAIDCallbacks");
    }

    /**
     * Tells sub-processes registered in initOAIDSdk to reread the OAID from storage and drain
     * their own callbacks.
     */
    public final void sendOaidBroadcast() {
        final String action = context.getPackageName() + "ACTION_ON_OAID_RETRIEVED";
        context.sendBroadcast(new Intent(action));
    }
}
