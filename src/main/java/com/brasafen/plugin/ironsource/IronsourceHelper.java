/*
 * Bridges the game's ad plugin interface to the ironSource SDK for two ad kinds, rewarded video
 * and interstitial. init configures AdSettings, starts the SDK for both ad units and creates one
 * handler per kind, with this object as their callback. isAdVaild and showAd read the "type" field
 * of the request and route it to the matching handler. The handlers report outcomes back through
 * the callback methods, and each of these is forwarded to notify as a small event map. onResume
 * and onPause pass the activity lifecycle on to the SDK.
 */
package com.brasafen.plugin.ironsource;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginAdListener;
import org.mivefen.game.GameActivity;

public class IronsourceHelper extends PluginAdListener implements IronsourceRewardedVideoHandler.Callback, IronsourceInterstitialHandler.Callback {

    private static final String TAG= "IronsourceHelper";

    private IronsourceRewardedVideoHandler rewardedVideoHandler;
    private IronsourceInterstitialHandler interstitialHandler;


    @Override
    public void init(GameActivity activity, Context context, Bundle bundle) {
        super.init(activity, context, bundle);
        AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_OFF);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // The handlers are built only after IronSource.init, because their constructors register
        // SDK listeners and the interstitial one asks the SDK to load straight away.
        rewardedVideoHandler = new IronsourceRewardedVideoHandler(this);
        interstitialHandler = new IronsourceInterstitialHandler(mActivity, this);
        IntegrationHelper.validateIntegration(activity);
    }

    /**
     * Returns false in three cases: "type" is missing (getString throws), it names neither ad
     * kind, or init has not yet created the handler. Otherwise the handler's readiness check
     * answers, and that check asks the SDK directly.
     */
    @Override
    public boolean isAdVaild(JSONObject params) {
        try {
            final String type = params.getString("type");
            if (AD_VIDEO.equals(type)) {
                if (rewardedVideoHandler != null) {
                    return rewardedVideoHandler.isLoaded();
                }
            } else if (AD_INTERSTITIAL.equals(type)) {
                if (interstitialHandler != null) {
                    return interstitialHandler.isReady();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing for a missing or unknown type. play and show only post a message, so the ad is
     * actually shown later, on the handler's thread.
     */
    @Override
    public void showAd(JSONObject params) {
        try {
            final String type = params.getString("type");
            if (AD_VIDEO.equals(type)) {
                if (rewardedVideoHandler != null) {
                    rewardedVideoHandler.play();
                }
            } else if (AD_INTERSTITIAL.equals(type)) {
                if (interstitialHandler != null) {
                    interstitialHandler.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(mActivity);
    }

    /**
     * Every callback sends the same three keys, so listeners tell events apart by type and event,
     * with help_name always this class's TAG.
     */
    @Override
    public void onRewardedVideoError() {
        notify(mAdEvent, new HashMap<String, String>(){
            {
                put("type", AD_VIDEO);
                put("event", AD_ERROR);
                put("help_name", TAG);
            }
        });
    }

    @Override
    public void onRewardedVideoCancel() {
        notify(mAdEvent, new HashMap<String, String>(){
            {
                put("type", AD_VIDEO);
                put("event", AD_CLOSE);
                put("help_name", TAG);
            }
        });
    }

    @Override
    public void onRewardedVideoComplete() {
        notify(mAdEvent, new HashMap<String, String>(){
            {
                put("type", AD_VIDEO);
                put("event", AD_COMPLETE);
                put("help_name", TAG);
            }
        });
    }

    @Override
    public void onInterstitialError() {
        notify(mAdEvent, new HashMap<String, String>(){
            {
                put("type", AD_INTERSTITIAL);
                put("event", AD_ERROR);
                put("help_name", TAG);
            }
        });
    }

    /**
     * A closed interstitial is reported as AD_COMPLETE, whereas a rewarded video closed without a
     * reward is reported as AD_CLOSE.
     */
    @Override
    public void onInterstitialClose() {
        notify(mAdEvent, new HashMap<String, String>(){
            {
                put("type", AD_INTERSTITIAL);
                put("event", AD_COMPLETE);
                put("help_name", TAG);
            }
        });
    }
}
