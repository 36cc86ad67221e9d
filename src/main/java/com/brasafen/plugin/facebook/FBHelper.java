/*
 * Bridges the Facebook SDK to the game's plugin events: it delivers deferred deep links, runs
 * login, opens a Facebook page and logs app events. init starts the SDK and a deferred app-link
 * fetch whose result is kept in mDeepLink, while initSdk supplies the callback names.
 * notifyDeepLink fires only once both the link and the deep-link callback name are known, so the
 * event goes out whichever of the two arrives second. login lazily registers a CallbackManager and
 * a ProfileTracker and keeps its params as a pending-request marker. notifyLogin reports success
 * only while that marker is set and both token and profile exist, and onActivityResult must
 * forward results to the CallbackManager for any login callback to run.
 */
package com.brasafen.plugin.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.ApiResult;
import org.brasafen.plugins.PluginEvent;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginTrackListener;
import org.brasafen.plugins.TrackEventName;
import org.mivefen.game.GameActivity;

public class FBHelper extends PluginListener implements PluginTrackListener {

    public static String TAG = "FBHelper";
    public static String FBShareEvent = "EventFBShareCallBack";
    /**
     * Callback name used for every login result event (success, cancel and failure alike).
     */
    private String mLoginEvent = null;
    private String mDeepLinkEvent = null;
    /**
     * Written from the app-link completion handler while holding the lock on this helper.
     */
    private String mDeepLink = null;
    /**
     * Non-null means a login request is pending; notifyLogin acts only then, and success, cancel
     * and error each clear it, so at most one result is reported per request.
     */
    private JSONObject mLoginParams = null;

    /**
     * Created on the first login and null before it, which is why onActivityResult checks it
     * before forwarding.
     */
    private CallbackManager callbackManager = null;
    private ProfileTracker profileTracker = null;

    public FBHelper() {
        super();
    }

    @Override
    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity, context, savedInstanceState);
        // The SDK is initialized here so that the app-link fetch and later logins find it ready.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        // The handler can run after init has returned, so the link is stored and only sent once
        // initSdk has supplied the callback name.
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {

            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // Process app link data
                Log.d(TAG, "deeplink appLinkData:" + appLinkData);
                if (appLinkData != null) {
                    // Same monitor as the synchronized initSdk, so storing the link and reading
                    // the callback name cannot interleave and the event is sent from a consistent
                    // state.
                    synchronized (FBHelper.this) {
                        mDeepLink = appLinkData.getTargetUri().toString();
                        Log.d(TAG, "deeplink:" + mDeepLink);
                        notifyDeepLink();
                    }
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // The tracker exists only after the first login call, so it is null if login never ran.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public synchronized void initSdk(JSONObject params) {
        if (params == null) {
            return;
        }
        // optString yields an empty string rather than null for a missing key, so after any
        // non-null params notifyDeepLink treats the callback name as set.
        mDeepLinkEvent = params.optString("deep_link_callfunc");
        mLoginEvent = params.optString("login_callfunc");
        notifyDeepLink();
    }

    /**
     * Builds the same event that notifyDeepLink pushes, but returns its string form to a
     * synchronous caller; before the fetch completes the deeplink value is null.
     */
    public String getDeepLink(JSONObject params) {
        Log.d(TAG, "FBHelper getDeepLink:" + mDeepLink);
        // The fields declared on the anonymous subclass carry the payload, and mDeepLink is
        // captured at the moment the event is built.
        PluginEvent event = new PluginEvent(mDeepLinkEvent) {
            String deeplink = mDeepLink;
        }.putResult(ApiResult.successed);
        Log.d(TAG, "FBHelper getDeepLink2:" + event.toString());
        return event.toString();
    }

    public void login(JSONObject params) {
        mLoginParams = params;
        // The callback and tracker are registered only once, and later logins reuse them with
        // fresh params.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            // onSuccess can arrive before the profile has loaded, in which case notifyLogin
            // returns false; the tracker retries when the profile changes, and this time the
            // pending marker is still set.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    FBHelper.this.notifyLogin();
                }
            };

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A success without a token is reported as a failure, with errorcode -1.
                    if (loginResult.getAccessToken() != null) {
                        FBHelper.this.notifyLogin();
                    } else {
                        PluginEvent event = new PluginEvent(mLoginEvent) {
                            int errorcode = -1;
                            String errormsg = "AccessToken is Null";
                        }.putResult(ApiResult.failure);
                        FBHelper.this.notify(event);
                    }
                }

                @Override
                public void onCancel() {
                    // Clearing the marker stops a later profile change from reporting a login that
                    // was cancelled.
                    mLoginParams = null;
                    PluginEvent event = new PluginEvent(mLoginEvent) {

                    }.putResult(ApiResult.cancel);
                    FBHelper.this.notify(event);
                }

                @Override
                public void onError(FacebookException exception) {
                    mLoginParams = null;
                    PluginEvent event = new PluginEvent(mLoginEvent) {
                        String errormsg = exception.toString();
                    }.putResult(ApiResult.failure);
                    FBHelper.this.notify(event);
                }
            });
        }

        // With no permissions key only public_profile is requested; if the array is malformed, the
        // entries read before the error are kept and login still proceeds with them.
        ArrayList<String> permissions = new ArrayList<String>();
        if (params.has("permissions")) {
            try {
                JSONArray permsarr = params.getJSONArray("permissions");

                for (int i = 0; i < permsarr.length(); i++) {
                    String per = permsarr.getString(i);
                    permissions.add(per);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            permissions.add("public_profile");
        }
        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
    }

    public void logout(JSONObject params) {
        LoginManager.getInstance().logOut();
    }

    public void openPage(JSONObject params) {
        // A missing page key leaves an empty id, so the links open the bare app scheme or the site
        // root.
        String pageid = "";
        if (params.has("page")) {
            pageid = params.optString("page");
        }
        // Fall back to the web page when the Facebook app cannot open the link
        try {
            // If no installed app handles the fb scheme, startActivity throws and the catch opens
            // the same id on the website.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageid));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + pageid)));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // The superclass result is returned even after the callback manager has consumed the
        // result.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void trackEvent(JSONObject params) {
        try {
            String event_key = params.getString("event_key");

            if (event_key.equals(TrackEventName.EVENTNAME_REGISTER)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle paramsfb = new Bundle();
                paramsfb.putString("fb_registration_method",
                        params.getString("account_type"));
                logger.logEvent("fb_mobile_complete_registration", paramsfb);

            } else if (event_key.equals(TrackEventName.EVENTNAME_LOGIN)) {
                // no implement
            } else if (event_key.equals(TrackEventName.EVENTNAME_PURCHASE)) {

                String currency, price;

                // The tracking_* pair takes precedence, and both keys of the chosen pair must be
                // present.
                if (params.has("tracking_currency")) {
                    currency = params.getString("tracking_currency");
                    price = params.getString("tracking_price");
                } else {
                    currency = params.getString("currency");
                    price = params.getString("price");
                }

                AppEventsLogger loggerpur = AppEventsLogger.newLogger(mActivity);
                Bundle parampur = new Bundle();
                parampur.putString("fb_currency", currency);
                parampur.putString("fb_content_type", "product");
                // When order_id is absent the content id is the literal "unknown", and every
                // purchase is logged as a single item.
                parampur.putString("fb_content_id", params.optString("order_id", "unknown"));
                parampur.putInt("fb_num_items", 1);
                // A price that is not a number is caught below, like a missing key.
                loggerpur.logEvent("fb_mobile_purchase", Double.parseDouble(price), parampur);
            } else if (event_key.equals(TrackEventName.EVENTNAME_FINISHTUTORIAL)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle paramsfb = new Bundle();
                paramsfb.putString("fb_content_id", params.getString("id"));
                paramsfb.putInt("fb_success",
                        1);
                logger.logEvent("fb_mobile_tutorial_completion", paramsfb);
            } else if (event_key.equals(TrackEventName.EVENTNAME_CUSTOME)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle paramsfb = new Bundle();

                String name = params.getString("name");

                // Every key other than name and event_key becomes a string parameter; for example
                // {"event_key":..,"name":"level_up","level":5} logs level_up with level="5".
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.equals("name") && !key.equals("event_key")) {
                        paramsfb.putString(key, params.getString(key));
                    }
                }
                // With no extra keys the event is logged without a parameter bundle.
                if (paramsfb.isEmpty()) {
                    logger.logEvent(name);
                } else {
                    logger.logEvent(name, paramsfb);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a success event was actually sent, and false while either the token
     * or the profile is still missing.
     */
    private boolean notifyLogin() {
        if (mLoginParams == null) {
            return false;
        }
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final Profile currentProfile =  Profile.getCurrentProfile();

        if (accessToken == null || currentProfile == null) {
            return false;
        }

        // The marker is cleared before notify so that a repeated onSuccess or profile change does
        // not send a second success.
        mLoginParams = null;
        PluginEvent event = new PluginEvent(mLoginEvent) {
            String token = accessToken.getToken();
            String userId = currentProfile.getId();
            String name = currentProfile.getName();
            // A profile may have no link, in which case linkUri is sent as null.
            String linkUri = currentProfile.getLinkUri() == null ? null : currentProfile.getLinkUri().toString();
        }.putResult(ApiResult.successed);
        notify(event);

        return true;
    }

    private void notifyDeepLink() {
        if (mDeepLink == null || mDeepLinkEvent == null) {
            return;
        }

        PluginEvent event = new PluginEvent(mDeepLinkEvent) {
            String deeplink = mDeepLink;
        }.putResult(ApiResult.successed);
        notify(event);
    }
}
