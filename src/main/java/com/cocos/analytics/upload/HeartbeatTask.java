/*
 * Runs every 60 seconds on the uploader's scheduler. When heartbeats are enabled and the agent has
 * a context, it enqueues a HeartbeatEvent, and that enqueue in turn schedules a flush.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.net.LogUtil;

final class HeartbeatTask implements Runnable {
    private LogUploader uploader = null;

    HeartbeatTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        if (!this.uploader.heartbeatEnabled) {
            return;
        }

        LogUtil.debug("send heartbeat event");
        Context context = CAAgent.sharedInstance().getContext();
        if (null != context) {
            uploader.enqueueEvent(new HeartbeatEvent(context));
        }
    }
}
