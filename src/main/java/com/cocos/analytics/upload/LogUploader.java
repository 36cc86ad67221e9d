/*
 * Buffers analytics events in memory and moves them into LogDatabase for upload. A single
 * scheduler thread runs UploadTask every 30 s and HeartbeatTask every 60 s, each after an equal
 * initial delay. The same thread also runs the FlushTask queued by each enqueueEvent. Uploads go
 * to a separate single-thread executor and are tracked through uploadFuture, and LOCK guards the
 * event buffer during enqueue and flush.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.event.Event;
import com.cocos.analytics.net.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class LogUploader {
    private static final Object LOCK = new Object();

    private ScheduledExecutorService scheduler = null;
    ExecutorService executor = null;

    /**
     * Read and replaced only by tasks on the scheduler thread, so a new upload is submitted only
     * after the previous one is done.
     */
    Future uploadFuture = null;

    private JSONArray userEvents = new JSONArray();

    /**
     * Off by default, so HeartbeatTask does nothing until enableHeartbeat is called.
     */
    boolean heartbeatEnabled = false;

    public LogUploader() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new UploadTask(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60, 60, TimeUnit.SECONDS);
        executor = Executors.newSingleThreadExecutor();
    }

    private synchronized void addRecord(String key, String data) {
        // When the database is closed the record is dropped, yet flushUserEvents still clears its
        // buffer afterwards.
        if (!LogDatabase.isOpen()) {
            LogUtil.error("addRecordToDataBase, database init failed!");
            return;
        }

        LogDatabase.insert(key, toUtf8Bytes(data));
    }

    private static byte[] toUtf8Bytes(String text) {
        if (null != text) {
            try {
                return text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return null;
    }

    final void flushUserEvents() {
        if (null == userEvents) {
            return;
        }

        synchronized (LOCK) {
            for (int i = 0; i < userEvents.length(); ++i) {
                try {
                    addRecord("userEvent", userEvents.get(i).toString());
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }

            // Replacing the array under LOCK empties the buffer, so later flushes do not write the
            // same events again.
            userEvents = new JSONArray();
        }
    }

    /**
     * 销毁前将缓存的事件写入数据库
     */
    public final void destroy() {
        LogUtil.debug("destroy...");
        if (!LogDatabase.isOpen()) {
            // Opens the database first so the final flush has somewhere to write.
            LogDatabase.open();
        }
        flushUserEvents();
    }

    public final void enqueueEvent(Event event) {
        if (null == userEvents) {
            return;
        }
        synchronized (LOCK) {
            userEvents.put(event.toJson());
            scheduler.execute(new FlushTask(this));
        }
    }

    /**
     * 关闭心跳
     */
    public final void disableHeartbeat() {
        this.heartbeatEnabled = false;
    }

    /**
     * 开启心跳
     */
    public final void enableHeartbeat() {
        this.heartbeatEnabled = true;
    }
}
