/*
 * Checks GoogleIABHelp against the billing object from GameTest, reading outcomes from the
 * EventIABPurchase and EventIABInit events. The tests cover a purchase that cannot start, owned
 * products being consumed, the purchase screen's response codes mapped to cancel or failure, and a
 * device with no billing service at all.
 */
package com.brasafen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.mivefen.game.GameTest;
import org.robolectric.RuntimeEnvironment;

public class GoogleIABHelpTest extends GameTest {
    /**
     * Request code of the helper's purchase screen; onActivityResult with this code is handled by
     * the helper and returns true.
     */
    private static final int PURCHASE_REQUEST_CODE = 32459;

    private static JSONObject lastPurchaseEvent() throws Exception {
        List<JSONObject> events = events("EventIABPurchase");
        return events.get(events.size() - 1);
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        start();
        PluginManager.invokeV(call("GoogleIABHelp", "purchase", "{\"purchase_id\": \"gems\"}"));
        JSONObject event = lastPurchaseEvent();
        assertEquals("failure", event.getString("result"));
        // The purchase of gems ends at once with failure, and the reason carries code 101.
        assertEquals("(101)ERROR_FAILED_TO_INITIALIZE_PURCHASE", event.getString("reason"));
    }

    @Test
    public void ownedProductsAreRestoredAndConsumed() throws Exception {
        billing.own(RuntimeEnvironment.getApplication().getPackageName(), "coins");
        start();
        // A product owned before start is gone after start.
        assertFalse(billing.isOwned("coins"));

        billing.own(RuntimeEnvironment.getApplication().getPackageName(), "gems");
        PluginManager.invokeV(call("GoogleIABHelp", "purchasedFinish", "{\"purchase_id\": \"gems\"}"));
        // purchasedFinish alone does not consume gems. Once restorePurchases has run, the same
        // call does.
        assertTrue(billing.isOwned("gems"));
        PluginManager.invokeV(call("GoogleIABHelp", "restorePurchases", "{}"));
        PluginManager.invokeV(call("GoogleIABHelp", "purchasedFinish", "{\"purchase_id\": \"gems\"}"));
        assertFalse(billing.isOwned("gems"));
    }

    @Test
    public void billingErrorsMapToCancelOrFailure() throws Exception {
        start();
        // Each code arrives with RESULT_CANCELED and is handled. Code 1 gives cancel, 6 gives a
        // failure whose reason names it, and 42, which has no name, gives UNKNOWN_ERROR.
        for (int code : new int[]{1, 6, 42}) {
            Intent data = new Intent().putExtra("RESPONSE_CODE", code);
            assertTrue(PluginManager.onActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, data));
        }
        List<JSONObject> events = events("EventIABPurchase");
        assertEquals("cancel", events.get(0).getString("result"));
        assertEquals("(6)RESPONSE_RESULT_ERROR", events.get(1).getString("reason"));
        assertEquals("UNKNOWN_ERROR", events.get(2).getString("reason"));
    }

    @Test
    public void withoutBillingServiceInitAndPurchaseFail() throws Exception {
        // With the resolve info for the service's bind intent removed, init reports failure, and a
        // later purchase reports the same message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE), InAppBillingService.PACKAGE);
        start();
        JSONObject init = events("EventIABInit").get(0);
        assertEquals("failure", init.getString("result"));
        assertEquals("iab service is not available!", init.getString("msg"));
        PluginManager.invokeV(call("GoogleIABHelp", "purchase", "{\"purchase_id\": \"gems\"}"));
        assertEquals("iab service is not available!", lastPurchaseEvent().getString("msg"));
    }
}
