/*
 * Starts the game through GameTest and checks two plugin helpers reached through PluginManager.
 * The AdjustHelper test counts the SDK's refusal lines in the Robolectric log to see which
 * trackEvent calls reach the SDK. The GoogleAdidHelper test checks that getId returns the device's
 * advertising id as JSON.
 */
package com.brasafen.plugin;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.mivefen.game.GameTest;
import org.robolectric.shadows.ShadowLog;

public class AdjustAndAdidTest extends GameTest {

    /**
     * Earlier lines stay in the log, so callers compare this exact-match count before and after a
     * call.
     */
    private static int adjustLogs(String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    /** The placeholder app token makes the SDK refuse to start, so each event it gets is refused in its log. */
    @Test
    public void adjustGetsItsConfigAndTrackedEvents() {
        start();
        assertEquals(1, adjustLogs("AdjustConfig not initialized correctly"));
        // Baseline for the counts below, because start may already have logged refusals.
        int refused = adjustLogs("Adjust not initialized correctly");
        PluginManager.invokeV(call("AdjustHelper", "trackEvent",
                "{\"event_token\": \"abc123\", \"event_params\": [{\"key\": \"level\", \"value\": \"3\"}]}"));
        // A well-formed trackEvent reaches the SDK once, which adds exactly one refusal.
        assertEquals(refused + 1, adjustLogs("Adjust not initialized correctly"));

        PluginManager.invokeV(call("AdjustHelper", "trackEvent", "{\"event_params\": []}"));
        PluginManager.invokeV(call("AdjustHelper", "trackEvent", "{\"event_token\": \"abc123\", \"event_params\": [{\"key\": \"level\"}]}"));
        // Neither the request without event_token nor the param without a value reached the SDK:
        // the count is still refused + 1.
        assertEquals(refused + 1, adjustLogs("Adjust not initialized correctly"));
        // The third line under the AdjustHelper tag holds the JSONException for the request that
        // had no event_token.
        assertEquals("org.json.JSONException: No value for event_token", ShadowLog.getLogsForTag("AdjustHelper").get(2).msg);

        // A request that gives only the method, with no helper name, still reaches the SDK once
        // (refused + 2), even though its price is "free".
        PluginManager.invokeV("{\"method\": \"trackEvent\", \"params\": {\"event_key\": \"purchase\", \"currency\": \"USD\","
                + " \"price\": \"free\", \"event_token\": \"abc123\", \"event_params\": []}}");
        assertEquals(refused + 2, adjustLogs("Adjust not initialized correctly"));
    }

    @Test
    public void getIdGivesTheAdvertisingId() throws Exception {
        start();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // getId may answer before the id has been fetched, so this polls up to 100 times, 20 ms
        // apart, which is at most 2 s.
        for (int i = 0; i < 100 && !PluginManager.invokeForString(call("GoogleAdidHelper", "getId", "{}")).contains(id); i++) {
            Thread.sleep(20);
        }
        // Reads the answer again after the loop, so a missing id fails the assertions below rather
        // than the loop.
        JSONObject result = new JSONObject(PluginManager.invokeForString(call("GoogleAdidHelper", "getId", "{}")));
        assertEquals(id, result.getString("id"));
        assertEquals("adid", result.getString("field"));
    }
}
