/*
 * Sets up the analytics agent: init stores the app id and secret in Config, then builds one shared
 * agent holding a context and a LogUploader with its heartbeat enabled. sharedInstance stays null
 * until init has run.
 */
package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.net.Config;
import com.cocos.analytics.upload.LogUploader;

/**
 * Entry point of the analytics uploader; the game's scripts start it with init.
 */
public class CAAgent {
    private static CAAgent sInstance = null;

    private Context mContext;
    private LogUploader mUploader;

    public static void init(Context context, String appID, String appSecret) {
        Config.setAppID(appID);
        Config.setSignSecret(appSecret);

        CAAgent agent = new CAAgent();
        // The application context is kept instead of the one passed in, so the agent does not hold
        // on to an activity.
        agent.mContext = context.getApplicationContext();
        agent.mUploader = new LogUploader();
        agent.mUploader.enableHeartbeat();
        sInstance = agent;
    }

    public static boolean isInited() {
        return null != sInstance;
    }

    public static CAAgent sharedInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }
}
