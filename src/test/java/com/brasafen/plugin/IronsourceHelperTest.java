/*
 * Checks IronsourceHelper's ads through PluginManager, reading the results from EventAd events.
 * The SDK's listeners are called directly to produce close and error. The tests cover which ad
 * types are valid, that shown ads end as complete, and the wait before an error when no ads are
 * available.
 */
package com.brasafen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.time.Duration;
import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.mivefen.game.GameTest;

public class IronsourceHelperTest extends GameTest {

    /**
     * Asks for an ad of the given type and returns the event field of the newest EventAd, after
     * checking that it names that type and this helper.
     */
    private static String show(String type) throws Exception {
        PluginManager.invokeV(call("IronsourceHelper", "showAd", "{\"type\": \"" + type + "\"}"));
        List<JSONObject> events = events("EventAd");
        JSONObject last = events.get(events.size() - 1);
        assertEquals(type, last.getString("type"));
        assertEquals("IronsourceHelper", last.getString("help_name"));
        return last.getString("event");
    }

    @Test
    public void adsAreValidAndShowToTheirEnd() throws Exception {
        start();
        assertTrue(PluginManager.invokeZ(call("IronsourceHelper", "isAdVaild", "{\"type\": \"video\"}")));
        assertTrue(PluginManager.invokeZ(call("IronsourceHelper", "isAdVaild", "{\"type\": \"interstitial\"}")));
        // banner is never reported as a valid type.
        assertFalse(PluginManager.invokeZ(call("IronsourceHelper", "isAdVaild", "{\"type\": \"banner\"}")));

        assertEquals("complete", show("video"));
        assertEquals("complete", show("interstitial"));
        // Each show gives exactly one event, so two shows make two events.
        assertEquals(2, events("EventAd").size());
    }

    @Test
    public void videoClosedBeforeTheRewardIsCancelled() throws Exception {
        start();
        // A video that is opened and then closed with no reward in between is reported as close.
        IronSource.sRewardedVideoListener.onRewardedVideoAdOpened();
        IronSource.sRewardedVideoListener.onRewardedVideoAdClosed();
        assertEquals("close", events("EventAd").get(0).getString("event"));
    }

    @Test
    public void interstitialThatFailsToShowIsReported() throws Exception {
        start();
        // A show failure on the interstitial listener is reported as error.
        IronSource.sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(520, "Show failed"));
        assertEquals("error", events("EventAd").get(0).getString("event"));
    }

    @Test
    public void withoutAdsShowingFails() throws Exception {
        IronSource.setHasAds(false);
        start();
        // With no ads, interstitial is not valid and showing it gives error at once.
        assertFalse(PluginManager.invokeZ(call("IronsourceHelper", "isAdVaild", "{\"type\": \"interstitial\"}")));
        assertEquals("error", show("interstitial"));

        PluginManager.invokeV(call("IronsourceHelper", "showAd", "{\"type\": \"video\"}"));
        // The video request gets no event during 29 s of main-looper time and gets error once 30 s
        // have passed, so the wait ends between 29 and 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, events("EventAd").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("error", events("EventAd").get(1).getString("event"));
    }
}
