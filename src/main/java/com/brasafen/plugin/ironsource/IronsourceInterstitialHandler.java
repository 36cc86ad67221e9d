/*
 * Loads and shows ironSource interstitials on behalf of a Callback, and reports only errors and
 * closes. Show requests arrive as Handler messages, so showing runs on the Looper of the thread
 * that built the handler. Two flags hold the state: isAdLoading stops duplicate load requests, and
 * needPlay remembers a show that was asked for before an ad was ready, so the ready callback can
 * show it. Failures schedule a reload after 30 000 ms, and a close starts the next load at once.
 */
package com.brasafen.plugin.ironsource;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronsourceInterstitialHandler extends Handler implements InterstitialListener {

    public interface Callback {
        void onInterstitialError();

        void onInterstitialClose();
    }

    private static final String TAG = "IronsourceInterstitial";
    private static final String UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";

    private static final int MESSAGE_LOAD = 1;
    private static final int MESSAGE_SHOW = 2;

    private final Callback callback;
    private boolean needPlay;
    private boolean isAdLoading;

    public IronsourceInterstitialHandler(Activity activity, Callback callback) {
        super();
        this.callback = callback;
        // The listener is set before the first load so that the ready or failed result of that
        // load reaches this object.
        IronSource.setInterstitialListener(this);
        loadInterstitialAd();
    }

    public void show() {
        sendEmptyMessage(MESSAGE_SHOW);
    }

    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOAD:
                loadInterstitialAd();
                break;
            case MESSAGE_SHOW:
                showInterstitialAd();
                break;
        }
    }

    private void loadInterstitialAd() {
        if (isAdLoading) {
            Log.i(TAG, "插屏已在加载中");
            return;
        }
        isAdLoading = true;
        Log.i(TAG, "加载插屏");
        IronSource.loadInterstitial();
    }

    private void showInterstitialAd() {
        Log.i(TAG, "准备显示插屏");
        if (isReady()) {
            Log.i(TAG, "显示插屏");
            IronSource.showInterstitial();
            // Clearing the flag here lets the load that follows the close go ahead.
            isAdLoading = false;
        } else {
            needPlay = true;
            if (!isAdLoading) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Example: show() arrives while the constructor's load is still pending, so needPlay becomes
     * true and no second load starts; when this fires, the waiting ad is shown.
     */
    @Override
    public void onInterstitialAdReady() {
        Log.i(TAG, "插屏加载成功");
        if (needPlay) {
            needPlay = false;
            showInterstitialAd();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Log.i(TAG, "插屏加载失败, ErrorCode = " + error.toString());
        isAdLoading = false;
        if (needPlay) {
            needPlay = false;
            callback.onInterstitialError();
        }
        // The retry runs through MESSAGE_LOAD, and isAdLoading was cleared above, so
        // loadInterstitialAd does not return early.
        sendEmptyMessageDelayed(MESSAGE_LOAD, 30 * 1000);
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.i(TAG, "插屏显示失败, ErrorCode = " + error.toString());
        isAdLoading = false;
        // Only a show request leads here, so the failure is always reported.
        needPlay = false;
        callback.onInterstitialError();
        sendEmptyMessageDelayed(MESSAGE_LOAD, 30 * 1000);
    }

    @Override
    public void onInterstitialAdClosed() {
        Log.i(TAG, "插屏关闭");
        callback.onInterstitialClose();
        loadInterstitialAd();
    }

    @Override
    public void onInterstitialAdClicked() {

    }
}
