/*
 * Runs every 30 seconds on the uploader's scheduler and repeats the flush task's steps. It returns
 * early unless the agent is initialized and the database opens. It then writes buffered events to
 * the database and submits an UploadLogTask only when records exist and the previous upload future
 * is absent or done.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.net.LogUtil;

final class UploadTask implements Runnable {
    private LogUploader uploader = null;

    UploadTask(LogUploader uploader) {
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
