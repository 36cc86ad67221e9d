/*
 * Manages ironSource rewarded video for a Callback and turns SDK events into error, cancel and
 * complete results. play and load post messages, so the work runs on the Looper of the thread that
 * built this handler. needPlay keeps a play request made while no video was available. That
 * request is served when availability turns true, or dropped with an error once the delayed
 * MESSAGE_CANCEL_PLAY fires. isAdComplete records that a reward was granted, so the close event
 * can tell a finished video from a cancelled one.
 */
package com.brasafen.plugin.ironsource;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronsourceRewardedVideoHandler extends Handler implements RewardedVideoListener {

    public interface Callback {
        void onRewardedVideoError();

        void onRewardedVideoCancel();

        void onRewardedVideoComplete();
    }

    private static final String TAG = "IronsourceRewardedVideo";

    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_PLAY = 2;
    private static final int MESSAGE_CANCEL_PLAY = 3;

    private final Callback callback;

    private boolean isAdLoading;
    /**
     * Set to true only by onRewardedVideoAdRewarded and reset on every close, so each showing
     * starts out unrewarded.
     */
    private boolean isAdComplete;
    private boolean needPlay;

    public IronsourceRewardedVideoHandler(Callback callback) {
        super();
        this.callback = callback;
        IronSource.setRewardedVideoListener(this);
        loadRewardedVideo();
    }

    public void load() {
        sendEmptyMessage(MESSAGE_LOAD);
    }

    public void play() {
        sendEmptyMessage(MESSAGE_PLAY);
    }

    public boolean isLoaded() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOAD:
                loadRewardedVideo();
                break;
            case MESSAGE_PLAY:
                playRewardedVideo();
                break;
            // Fires when no availability change has removed it within 30 000 ms of a play request;
            // the pending request is dropped and reported as an error.
            case MESSAGE_CANCEL_PLAY:
                needPlay = false;
                callback.onRewardedVideoError();
                break;
        }
    }

    private void loadRewardedVideo() {
        if (isAdLoading) {
            Log.i(TAG, "视频已在加载中");
            return;
        }
        isAdLoading = true;
        Log.i(TAG, "加载视频");
    }

    private void playRewardedVideo() {
        Log.i(TAG, "准备显示视频");
        if (isLoaded()) {
            Log.i(TAG, "显示视频");
            IronSource.showRewardedVideo();
            isAdLoading = false;
        } else {
            needPlay = true;
            // Give up on the pending play request if no video becomes available in time
            sendMessageDelayed(obtainMessage(MESSAGE_CANCEL_PLAY), 30 * 1000);
            if (!isAdLoading) {
                loadRewardedVideo();
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "视频关闭");
        // The reward callback must arrive before the close for the result to count as complete.
        if (isAdComplete) {
            callback.onRewardedVideoComplete();
        } else {
            callback.onRewardedVideoCancel();
        }
        isAdComplete = false;
        loadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        if (available) {
            Log.i(TAG, "视频加载成功");
            if (needPlay) {
                // Example: play() at 0 ms schedules the cancel for 30 000 ms. If a video becomes
                // available at 10 000 ms, the cancel is removed before playing, so no error
                // follows the shown ad. removeMessages drops every queued cancel, including extra
                // ones from repeated play calls.
                removeMessages(MESSAGE_CANCEL_PLAY);
                needPlay = false;
                playRewardedVideo();
            }
        } else {
            Log.i(TAG, "视频加载失败");
            isAdLoading = false;
            if (needPlay) {
                removeMessages(MESSAGE_CANCEL_PLAY);
                needPlay = false;
                callback.onRewardedVideoError();
            }
            sendEmptyMessageDelayed(MESSAGE_LOAD, 30 * 1000);
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.i(TAG, "视频开始显示");
    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.i(TAG, "视频播放完成");
        isAdComplete = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.i(TAG, "视频播放失败, ErrorCode = " + error.toString());
        callback.onRewardedVideoError();
        loadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }
}
