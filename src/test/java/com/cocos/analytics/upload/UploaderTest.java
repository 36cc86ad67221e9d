/*
 * Runs the analytics uploader against a local ReportServer under Robolectric. Each test clears the
 * database handle, points the report URL at the server, calls CAAgent.init and reaches the private
 * uploader and scheduler by reflection. Tests wait for queued work with settle before checking
 * what the server accepted and what is left in LogDatabase. They cover upload and removal, the
 * heartbeat switch, writing buffered events on destroy, refused and unanswered batches, a missing
 * network, and session expiry.
 */
package com.cocos.analytics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.net.Config;
import com.cocos.analytics.net.ReportResponse;
import com.cocos.analytics.net.StoreEngine;
import com.cocos.analytics.server.ReportServer;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mivefen.game.GameTest;
import org.robolectric.RuntimeEnvironment;

/** The analytics jobs, from CAAgent.init as the game's scripts call it, against the report server. */
public class UploaderTest extends GameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private LogUploader uploader;
    private ExecutorService scheduler;

    @Before
    public void startAgent() throws Exception {
        // Clears the static handle so that no database is reused from an earlier test.
        Field database = LogDatabase.class.getDeclaredField("sDatabase");
        database.setAccessible(true);
        database.set(null, null);
        server = new ReportServer("app-1", "secret-1");
        // getReportUrl reads this property on every call, so setting it to the server's address
        // before init sends every upload to the server.
        System.setProperty(Config.REPORT_URL_PROPERTY, server.start());
        // Same id and secret as the server, so its requests are accepted.
        CAAgent.init(context, "app-1", "secret-1");
        // mUploader and scheduler are private and are read by reflection; executor and
        // uploadFuture are read directly from this package.
        Field field = CAAgent.class.getDeclaredField("mUploader");
        field.setAccessible(true);
        uploader = (LogUploader) field.get(CAAgent.sharedInstance());
        field = LogUploader.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        scheduler = (ExecutorService) field.get(uploader);
    }

    @After
    public void stopAgent() throws Exception {
        // Both executors are stopped and awaited before the server stops, each for at most 10 s.
        for (ExecutorService executor : new ExecutorService[]{scheduler, uploader.executor}) {
            executor.shutdownNow();
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        server.stop();
    }

    /** Waits until the uploader's threads have nothing left to do. */
    private void settle() throws Exception {
        // Waits for an empty task on the scheduler and then for the latest upload, each for at
        // most 10 s.
        scheduler.submit(() -> { }).get(10, TimeUnit.SECONDS);
        if (uploader.uploadFuture != null) {
            uploader.uploadFuture.get(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Sums the events in all accepted bodies, because two events may arrive in one batch or in
     * two.
     */
    private int acceptedEvents() {
        int count = 0;
        for (JSONObject body : server.getAccepted()) {
            count += body.optJSONArray("events").length();
        }
        return count;
    }

    @Test
    public void enqueuedEventsAreUploadedSignedAndRemoved() throws Exception {
        // Holding the LogDatabase class lock keeps other threads' database calls waiting while
        // both events are enqueued.
        synchronized (LogDatabase.class) {
            uploader.enqueueEvent(new HeartbeatEvent(context));
            uploader.enqueueEvent(new HeartbeatEvent(context));
        }
        settle();
        assertEquals(2, acceptedEvents());
        JSONObject body = server.getAccepted().get(0);
        assertEquals("app-1", body.getString("appID"));
        assertEquals("heartbeat", body.getJSONArray("events").getJSONObject(0).getString("event"));
        // Accepted batches are deleted, which leaves the table empty.
        assertEquals(0, LogDatabase.getRecordCount());
    }

    @Test
    public void heartbeatSendsOnlyWhileEnabled() throws Exception {
        // HeartbeatTask is run directly. The second run, after disableHeartbeat, sends nothing, so
        // the count stays at 1.
        new HeartbeatTask(uploader).run();
        settle();
        assertEquals(1, acceptedEvents());
        uploader.disableHeartbeat();
        new HeartbeatTask(uploader).run();
        settle();
        assertEquals(1, acceptedEvents());
    }

    @Test
    public void destroyWritesBufferedEvents() throws Exception {
        synchronized (LogDatabase.class) {
            // The database is opened here, inside the lock, so the record destroy writes is
            // counted before any upload thread can delete it.
            LogDatabase.open();
            uploader.enqueueEvent(new HeartbeatEvent(context));
            uploader.destroy();
            assertEquals(1, LogDatabase.getRecordCount());
        }
    }

    @Test
    public void refusedBatchIsDroppedAndUnansweredBatchKept() throws Exception {
        // With the wrong secret the server refuses the batch, and UploadLogTask deletes refused
        // batches: the table ends empty and nothing is accepted.
        Config.setSignSecret("wrong-secret");
        uploader.enqueueEvent(new HeartbeatEvent(context));
        settle();
        assertEquals(0, LogDatabase.getRecordCount());
        assertEquals(0, acceptedEvents());

        // With the server stopped there is no answer, so the batch is kept as one record.
        server.stop();
        uploader.enqueueEvent(new HeartbeatEvent(context));
        settle();
        assertEquals(1, LogDatabase.getRecordCount());
    }

    @Test
    public void withoutNetworkNothingIsPosted() throws Exception {
        // With no active network UploadLogTask returns before reading, so the record stays and
        // nothing is posted.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        uploader.enqueueEvent(new HeartbeatEvent(context));
        settle();
        assertEquals(1, LogDatabase.getRecordCount());
        assertEquals(0, acceptedEvents());
    }

    @Test
    public void sessionExpiresAnHourAfterItsSavedTime() {
        // The new session id is 32 characters long and is saved under session_id; a fresh session
        // is not expired.
        String sessionId = ReportResponse.createSession(context);
        assertEquals(32, sessionId.length());
        assertEquals(sessionId, new StoreEngine(context).getString("session_id", null));
        assertFalse(ReportResponse.isSessionExpired(context));

        // A pause_time 3601 s in the past, one second over the hour, makes the session expired;
        // after saveSessionTime it is live again.
        new StoreEngine(context).putLong("pause_time", System.currentTimeMillis() / 1000 - 3601);
        assertTrue(ReportResponse.isSessionExpired(context));
        ReportResponse.saveSessionTime(context);
        assertFalse(ReportResponse.isSessionExpired(context));
    }
}
