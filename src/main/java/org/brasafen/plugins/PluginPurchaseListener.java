/*
 * Callbacks for purchase flows, each taking its parameters as a JSON object.
 */
package org.brasafen.plugins;

import org.json.JSONObject;

public interface PluginPurchaseListener {
    public void restorePurchases(JSONObject params);

    public void purchase(JSONObject productInfo);

    public void purchasedFinish(JSONObject productInfo);
}
