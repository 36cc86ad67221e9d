/*
 * Runs on the uploader's scheduler thread right after each event is enqueued. Once the agent is
 * initialized and the log database opens, it moves buffered events into the database. If records
 * exist and no earlier upload is pending, it submits an UploadLogTask to the separate upload
 * executor.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.net.LogUtil;

final class FlushTask implements Runnable {
    private LogUploader uploader = null;

    FlushTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        LogUtil.debug("checkAndUploadLog");

        if (!CAAgent.isInited()) {
            return;
        }

        if (!LogDatabase.isOpen()) {
            LogDatabase.open();
        }

        if (!LogDatabase.isOpen()) {
            LogUtil.error("checkAndUploadLog, database is not open!");
            return;
        }

        // 将缓存的事件写入数据库
        uploader.flushUserEvents();

        if (0 == LogDatabase.getRecordCount()) {
            return;
        }

        if (uploader.uploadFuture == null || uploader.uploadFuture.isDone()) {
            uploader.uploadFuture = uploader.executor.submit(new UploadLogTask(uploader));
        }
    }
}
