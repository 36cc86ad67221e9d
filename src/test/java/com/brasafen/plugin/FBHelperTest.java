package com.brasafen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;

import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.mivefen.game.AppActivity;
import org.mivefen.game.GameTest;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FBHelperTest extends GameTest {

    /**
     * Returns the intent that the login request started for a result, after checking that it used
     * the SDK's login request code, so a test can answer it with receiveResult.
     */
    private Intent login(String params) {
        PluginManager.invokeV(call("FBHelper", "login", params));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    /**
     * Answers a fresh login with resultCode and no data, then returns the newest EventFBLogin,
     * since the events of earlier logins are kept.
     */
    private JSONObject loginResult(int resultCode) throws Exception {
        shadowOf(activity).receiveResult(login("{}"), resultCode, null);
        List<JSONObject> events = events("EventFBLogin");
        return events.get(events.size() - 1);
    }

    @Test
    public void loginStartsTheLoginScreenAndReportsItsResult() throws Exception {
        start();
        // Without permissions in the params, login asks for public_profile alone; a given list
        // replaces it instead of being added to it.
        assertEquals(List.of("public_profile"), login("{}").getStringArrayListExtra("permissions"));
        assertEquals(List.of("email", "user_friends"),
                login("{\"permissions\": [\"email\", \"user_friends\"]}").getStringArrayListExtra("permissions"));

        Intent request = login("{}");
        // The token and profile are set before the result arrives, so FBHelper finds them when it
        // handles the result.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1"));
        Profile.setCurrentProfile(new Profile("42", "Ann", Uri.parse("https://facebook.com/ann")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        List<JSONObject> events = events("EventFBLogin");
        // The first two logins were never answered, so only this one produced an event.
        assertEquals(1, events.size());
        // Token, user id, name, profile link, the result "successed" and a _sender naming the
        // helper; JSONObject.toString escapes the slashes in the link.
        assertEquals("{\"token\":\"token-1\",\"userId\":\"42\",\"name\":\"Ann\",\"linkUri\":\"https:\\/\\/facebook.com\\/ann\","
                + "\"result\":\"successed\",\"_sender\":\"FBHelper\"}", events.get(0).toString());

        PluginManager.invokeV(call("FBHelper", "logout", "{}"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());

        login("{}");
        AccessToken.setCurrentAccessToken(new AccessToken("token-2"));
        Profile.setCurrentProfile(new Profile("43", "Bo", null));
        // This login gets no receiveResult, yet a second event exists after the token and profile
        // are set; a profile without a link gives a JSON null linkUri.
        assertTrue(events("EventFBLogin").get(1).isNull("linkUri"));
    }

    @Test
    public void loginFailuresAndCancelAreReported() throws Exception {
        start();
        // RESULT_CANCELED gives cancel. RESULT_OK with no current token gives failure "AccessToken
        // is Null". Any other code, here RESULT_FIRST_USER (1), gives failure with the
        // FacebookException text.
        assertEquals("cancel", loginResult(Activity.RESULT_CANCELED).getString("result"));
        JSONObject noToken = loginResult(Activity.RESULT_OK);
        assertEquals("failure", noToken.getString("result"));
        assertEquals("AccessToken is Null", noToken.getString("errormsg"));
        JSONObject error = loginResult(Activity.RESULT_FIRST_USER);
        assertEquals("failure", error.getString("result"));
        assertEquals("com.facebook.FacebookException: login failed with result 1", error.getString("errormsg"));
        // Each answered login gives exactly one event: three results, three events.
        assertEquals(3, events("EventFBLogin").size());
    }

    /**
     * Returns the single new AppEventsLogger line the call caused, or null if nothing was logged;
     * more than one new line fails the test.
     */
    private String track(String params) {
        int logged = ShadowLog.getLogsForTag("AppEventsLogger").size();
        PluginManager.invokeV(call("FBHelper", "trackEvent", params));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertTrue(logs.size() <= logged + 1);
        return logs.size() == logged ? null : logs.get(logged).msg;
    }

    @Test
    public void trackEventLogsAppEvents() {
        start();
        // register becomes the complete-registration event, with account_type as the registration
        // method.
        assertEquals("fb_mobile_complete_registration Bundle[{fb_registration_method=google}]",
                track("{\"event_key\": \"register\", \"account_type\": \"google\"}"));
        // For purchase, the tracking price and currency are logged rather than price and currency:
        // 1.5 EUR instead of 0.99 USD. order_id becomes the content id and the item count is 1.
        String purchase = track("{\"event_key\": \"purchase\", \"currency\": \"USD\", \"price\": \"0.99\","
                + " \"tracking_currency\": \"EUR\", \"tracking_price\": \"1.5\", \"order_id\": \"o-1\"}");
        assertTrue(purchase, purchase.startsWith("fb_mobile_purchase 1.5 Bundle[") && purchase.contains("fb_currency=EUR")
                && purchase.contains("fb_content_id=o-1") && purchase.contains("fb_num_items=1"));
        // finishtutorial logs tutorial completion, with id as the content id.
        String tutorial = track("{\"event_key\": \"finishtutorial\", \"id\": \"t-1\"}");
        assertTrue(tutorial, tutorial.startsWith("fb_mobile_tutorial_completion Bundle[") && tutorial.contains("fb_content_id=t-1"));
        // custome logs an event named by name, and the other fields become parameters; with no
        // other fields the line is just the name.
        assertEquals("boss_killed Bundle[{level=3}]", track("{\"event_key\": \"custome\", \"name\": \"boss_killed\", \"level\": 3}"));
        assertEquals("opened_shop", track("{\"event_key\": \"custome\", \"name\": \"opened_shop\"}"));

        // register without account_type, and purchase without tracking_price, log nothing.
        assertNull(track("{\"event_key\": \"register\"}"));
        assertNull(track("{\"event_key\": \"purchase\", \"currency\": \"USD\", \"price\": \"0.99\", \"tracking_currency\": \"EUR\"}"));
    }

    @Test
    public void openPageViewsTheFacebookPage() {
        start();
        PluginManager.invokeV(call("FBHelper", "openPage", "{\"page\": \"123\"}"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("fb://page/123"), view.getData());
    }

    @Test
    public void deferredLinkKnownBeforeInitSdkGivesOneEvent() throws Exception {
        // The link is set before start, so it is already known during initialization; getDeepLink
        // returns the same link afterwards.
        AppLinkData.setDeferredLink(Uri.parse("mivefen://gift"));
        start();
        assertEquals(1, events("EventDeepLink").size());
        assertEquals("mivefen://gift", new JSONObject(PluginManager.invokeForString(call("FBHelper", "getDeepLink", "{}")))
                .getString("deeplink"));
    }

    @Test
    public void deferredLinkFetchedAfterInitSdkGivesOneEvent() throws Exception {
        AppLinkData.setDeferredLink(Uri.parse("mivefen://later"));
        // Instead of start, the activity is created and initSdk is called directly with CONFIG.
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        PluginManager.initSdk(CONFIG);
        // Asserts that nothing was logged under the JavaScript bridge tag during this run.
        assertEquals(0, ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").size());
        List<JSONObject> events = events("EventDeepLink");
        assertEquals(1, events.size());
        assertEquals("mivefen://later", events.get(0).getString("deeplink"));
    }
}
