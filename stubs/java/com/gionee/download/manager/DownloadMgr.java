// Stand-in for the Gionee download library's com.gionee.download.manager.DownloadMgr: downloads over HTTP
// (HttpURLConnection, resuming with a Range header) on background threads into each request's file path, keeps
// the tasks in a small SQLite table of its own, and tells its observers on the main thread. A task not allowed on
// mobile data waits (status 1) while the phone is on mobile data or offline, and starts when the network changes.
package com.gionee.download.manager;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gionee.download.core.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private static final String TABLE = "downloads";
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static DownloadMgr sInstance;

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final SQLiteOpenHelper mDb;
    private final List<DownloadInfo> mTasks = new ArrayList<DownloadInfo>();
    private final Map<Integer, Worker> mWorkers = new HashMap<Integer, Worker>();
    private final List<IDownloadObserver> mObservers = new CopyOnWriteArrayList<IDownloadObserver>();

    public static synchronized DownloadMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadMgr(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    private DownloadMgr(Context context) {
        mContext = context;
        mDb = new SQLiteOpenHelper(context, "gionee_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                        + " path TEXT, status INTEGER, reason INTEGER, total INTEGER, progress INTEGER,"
                        + " succeed_time INTEGER, allow_mobile INTEGER, extras TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        load();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                startWaitingTasks();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        startWaitingTasks();
    }

    public void registerObserver(IDownloadObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /** Safe to call from inside an observer callback. */
    public void unregisterObserver(IDownloadObserver observer) {
        mObservers.remove(observer);
    }

    public synchronized void enqueue(final DownloadRequest request) {
        for (final DownloadInfo info : mTasks) {
            if (info.getUrl().equals(request.mUrl) && info.getLocalPath().equals(request.mLocalPath)) {
                postResult(request, true, info);
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("url", request.mUrl);
        values.put("title", request.mTitle);
        values.put("path", request.mLocalPath);
        values.put("extras", new JSONObject(request.mExtras).toString());
        int id = (int) mDb.getWritableDatabase().insert(TABLE, null, values);
        DownloadInfo info = new DownloadInfo(id, request.mUrl, request.mTitle, request.mLocalPath,
                new HashMap<String, String>(request.mExtras));
        info.setTotal(-1);
        info.setAllowMobileNet(request.mAllowByMobileNet);
        mTasks.add(info);
        setStatus(info, DownloadInfo.STATUS_PENDING, 0);
        postResult(request, false, info);
        schedule(info);
    }

    public synchronized void pauseTask(int id) {
        DownloadInfo info = find(id);
        if (info != null && (info.getStatus() == DownloadInfo.STATUS_PENDING
                || info.getStatus() == DownloadInfo.STATUS_RUNNING)) {
            stopWorker(id);
            setStatus(info, DownloadInfo.STATUS_PAUSED, 0);
        }
    }

    public synchronized void startTask(int id) {
        DownloadInfo info = find(id);
        if (info != null && info.getStatus() != DownloadInfo.STATUS_SUCCESSFUL && !mWorkers.containsKey(id)) {
            setStatus(info, DownloadInfo.STATUS_PENDING, 0);
            schedule(info);
        }
    }

    /** Starts the task again from the first byte. */
    public synchronized void reDownload(int id) {
        DownloadInfo info = find(id);
        if (info != null) {
            stopWorker(id);
            new File(info.getLocalPath()).delete();
            info.setProgress(0);
            info.setTotal(-1);
            setStatus(info, DownloadInfo.STATUS_PENDING, 0);
            schedule(info);
        }
    }

    public synchronized void deleteTask(int id, boolean deleteFile) {
        DownloadInfo info = find(id);
        if (info == null) {
            return;
        }
        stopWorker(id);
        mTasks.remove(info);
        mDb.getWritableDatabase().delete(TABLE, "_id=?", new String[] {String.valueOf(id)});
        if (deleteFile) {
            new File(info.getLocalPath()).delete();
        }
        post(2, info);
    }

    public synchronized void setAllowByMobileNet(DownloadInfo info, boolean allow) {
        DownloadInfo task = find(info.getDownId());
        if (task != null) {
            task.setAllowMobileNet(allow);
            save(task);
        }
        info.setAllowMobileNet(allow);
    }

    /** A new list on each call, in enqueue order. */
    public synchronized List<DownloadInfo> getUncompletedList() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : mTasks) {
            if (info.getStatus() != DownloadInfo.STATUS_SUCCESSFUL) {
                list.add(info);
            }
        }
        return list;
    }

    /** A new list on each call, in enqueue order. */
    public synchronized List<DownloadInfo> getCompleteList() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : mTasks) {
            if (info.getStatus() == DownloadInfo.STATUS_SUCCESSFUL) {
                list.add(info);
            }
        }
        return list;
    }

    private DownloadInfo find(int id) {
        for (DownloadInfo info : mTasks) {
            if (info.getDownId() == id) {
                return info;
            }
        }
        return null;
    }

    private void load() {
        Cursor c = mDb.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Map<String, String> extras = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject(c.getString(c.getColumnIndexOrThrow("extras")));
                    for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                        String key = keys.next();
                        extras.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "bad extras", e);
                }
                DownloadInfo info = new DownloadInfo(c.getInt(c.getColumnIndexOrThrow("_id")),
                        c.getString(c.getColumnIndexOrThrow("url")), c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("path")), extras);
                int status = c.getInt(c.getColumnIndexOrThrow("status"));
                // A task that was running when the process ended waits to resume.
                info.setStatus(status == DownloadInfo.STATUS_RUNNING ? DownloadInfo.STATUS_PENDING : status);
                info.setReason(c.getInt(c.getColumnIndexOrThrow("reason")));
                info.setTotal(c.getInt(c.getColumnIndexOrThrow("total")));
                info.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
                info.setSucceedTime(c.getLong(c.getColumnIndexOrThrow("succeed_time")));
                info.setAllowMobileNet(c.getInt(c.getColumnIndexOrThrow("allow_mobile")) != 0);
                mTasks.add(info);
            }
        } finally {
            c.close();
        }
    }

    private void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("status", info.getStatus());
        values.put("reason", info.getReason());
        values.put("total", info.getTotal());
        values.put("progress", info.getProgress());
        values.put("succeed_time", info.getSucceedTime());
        values.put("allow_mobile", info.isAllowMobileNet() ? 1 : 0);
        mDb.getWritableDatabase().update(TABLE, values, "_id=?", new String[] {String.valueOf(info.getDownId())});
    }

    private void setStatus(DownloadInfo info, int status, int reason) {
        info.setStatus(status);
        info.setReason(reason);
        info.setSpeedBPerS(0);
        if (status == DownloadInfo.STATUS_SUCCESSFUL) {
            info.setSucceedTime(System.currentTimeMillis());
        }
        save(info);
        post(0, info);
    }

    private synchronized void startWaitingTasks() {
        for (DownloadInfo info : mTasks) {
            if (info.getStatus() == DownloadInfo.STATUS_PENDING) {
                schedule(info);
            }
        }
    }

    /** Starts a pending task unless it is already started or the network does not allow it yet. */
    private void schedule(DownloadInfo info) {
        if (mWorkers.containsKey(info.getDownId())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()
                || (net.getType() == ConnectivityManager.TYPE_MOBILE && !info.isAllowMobileNet())) {
            return;
        }
        Worker worker = new Worker(info);
        mWorkers.put(info.getDownId(), worker);
        mExecutor.execute(worker);
    }

    private void stopWorker(int id) {
        Worker worker = mWorkers.remove(id);
        if (worker != null) {
            worker.stop();
        }
    }

    private synchronized boolean onWorkerStart(Worker worker) {
        if (worker.mStopped) {
            return false;
        }
        setStatus(worker.mInfo, DownloadInfo.STATUS_RUNNING, 0);
        return true;
    }

    private synchronized void onWorkerEnd(Worker worker, int status, int reason) {
        if (worker.mStopped) {
            return;
        }
        mWorkers.remove(worker.mInfo.getDownId());
        setStatus(worker.mInfo, status, reason);
    }

    private void postResult(final DownloadRequest request, final boolean exists, final DownloadInfo info) {
        if (request.mCallback != null) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    request.mCallback.onResult(exists, info);
                }
            });
        }
    }

    /** kind 0: status, 1: progress, 2: delete. */
    private void post(final int kind, final DownloadInfo info) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver observer : mObservers) {
                    List<DownloadInfo> list = new ArrayList<DownloadInfo>();
                    list.add(info);
                    if (kind == 0) {
                        observer.onStatusChange(list);
                    } else if (kind == 1) {
                        observer.onProgressChange(list);
                    } else {
                        observer.onDelete(list);
                    }
                }
            }
        });
    }

    private class Worker implements Runnable {
        final DownloadInfo mInfo;
        volatile boolean mStopped;

        Worker(DownloadInfo info) {
            mInfo = info;
        }

        /** After this returns the worker writes nothing more to the file. */
        synchronized void stop() {
            mStopped = true;
        }

        @Override
        public void run() {
            if (!onWorkerStart(this)) {
                return;
            }
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                File file = new File(mInfo.getLocalPath());
                File dir = file.getAbsoluteFile().getParentFile();
                dir.mkdirs();
                long done = file.length();
                conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getContentLengthLong();
                mInfo.setTotal(length < 0 ? -1 : (int) (done + length));
                if (length > 0 && dir.getUsableSpace() < length) {
                    onWorkerEnd(this, DownloadInfo.STATUS_FAILED, DownloadInfo.REASON_NO_SPACE);
                    return;
                }
                mInfo.setProgress((int) done);
                in = conn.getInputStream();
                out = new FileOutputStream(file, done > 0);
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastDone = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (mStopped) {
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                    done += n;
                    mInfo.setProgress((int) done);
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        mInfo.setSpeedBPerS((int) ((done - lastDone) * 1000 / (now - lastTime)));
                        lastTime = now;
                        lastDone = done;
                        post(1, mInfo);
                    }
                }
                out.close();
                out = null;
                if (mInfo.getTotal() < 0) {
                    mInfo.setTotal((int) done);
                }
                onWorkerEnd(this, DownloadInfo.STATUS_SUCCESSFUL, 0);
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + mInfo.getUrl(), e);
                String msg = String.valueOf(e.getMessage());
                onWorkerEnd(this, DownloadInfo.STATUS_FAILED,
                        msg.contains("ENOSPC") ? DownloadInfo.REASON_NO_SPACE : DownloadInfo.REASON_UNKNOWN);
            } finally {
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void close(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Log.w(TAG, "close", e);
                }
            }
        }
    }
}
