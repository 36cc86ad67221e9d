package com.cocos.analytics.upload;

import android.database.Cursor;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.net.Config;
import com.cocos.analytics.net.LogUtil;
import com.cocos.analytics.net.ReportResponse;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the oldest records in one body with the app id; the batch is removed once the server has
 * answered for it, and kept for the next try when there was no answer.
 */
final class UploadLogTask implements Runnable {
    /**
     * At most 50 records go in one post; the rest wait for later runs.
     */
    private static final int BATCH_SIZE = 50;

    private LogUploader uploader = null;

    UploadLogTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        // Without a network the records stay in the database for a later run.
        if (!ReportResponse.isNetworkAvailable(CAAgent.sharedInstance().getContext())) {
            return;
        }

        // Stays -1 when the query returns no rows, which ends the run with no post.
        long lastId = -1;
        JSONArray events = new JSONArray();
        Cursor cursor = LogDatabase.query(BATCH_SIZE);
        try {
            while (cursor.moveToNext()) {
                // Set before the blob is parsed, so a row that is not JSON still counts as read;
                // reading stops there, and that row goes with the batch if the batch is deleted.
                lastId = cursor.getLong(0);
                events.put(new JSONObject(new String(cursor.getBlob(1), StandardCharsets.UTF_8)));
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        } finally {
            cursor.close();
        }
        if (lastId < 0) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("appID", Config.getAppID());
            body.put("events", events);
        } catch (JSONException e) {
            LogUtil.logException(e);
            return;
        }

        ReportResponse response = ReportResponse.postLog(body.toString());
        // A refused request would be refused again, so only a missing answer keeps the batch.
        if (null != response && (response.isOk() || !response.isValidRequest())) {
            // Records added while the post was out have larger ids, so they are kept.
            LogDatabase.deleteUpTo(lastId);
        }
    }
}
