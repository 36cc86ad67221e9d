/*
 * Wraps the anjlab BillingProcessor to serve the game's purchase calls and report results as
 * plugin events. The constructor keeps the license key, and init creates the processor, whose
 * onBillingInitialized sets mIsInitialized and loads the owned purchases. initSdk records the
 * callback names and reports availability, but it sends success only if billing is already
 * initialized. A purchase result arrives later through onProductPurchased or onBillingError, and
 * onActivityResult must be forwarded for either of these to fire. Owned products that are restored
 * are consumed automatically.
 */
package com.brasafen.plugin.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.ApiResult;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginPurchaseListener;
import org.mivefen.game.GameActivity;

public class GoogleIABHelp extends PluginListener implements PluginPurchaseListener, BillingProcessor.IBillingHandler {
    private static String TAG = "[GoogleIABHelp]";
    private BillingProcessor bp;
    private String mLicenseKey;
    /**
     * Static, so every instance shares the same names; they stay empty until initSdk sets them.
     */
    static String mInitProductCallfunc = "";
    static String mPurchaseCallfunc = "";
    /**
     * Set by onBillingInitialized, and read by initSdk to decide whether to report success.
     */
    private boolean mIsInitialized = false;
    /**
     * Turns billing error codes into readable reasons; any code not listed becomes UNKNOWN_ERROR
     * in onBillingError.
     */
    private HashMap<Integer, String> mErrorCodeReason;

    public GoogleIABHelp(String key) {
        super();
        mLicenseKey = key;

        mErrorCodeReason = new HashMap<Integer, String>() {{
            put(0, "(0)RESPONSE_RESULT_OK");                                       //Success
            put(1, "(1)RESPONSE_RESULT_USER_CANCELED");                 //User pressed back or canceled a dialog
            put(2, "(2)RESPONSE_RESULT_SERVICE_UNAVAILABLE");     //Network connection is down
            put(3, "(3)RESPONSE_RESULT_BILLING_UNAVAILABLE");     //Billing API version is not supported for the type requested
            put(4, "(4)RESPONSE_RESULT_ITEM_UNAVAILABLE");           //Requested product is not available for purchase
            put(5, "(5)RESPONSE_RESULT_DEVELOPER_ERROR");             //Invalid arguments provided to the API
            put(6, "(6)RESPONSE_RESULT_ERROR");                                 //Fatal error during the API action
            put(7, "(7)RESPONSE_RESULT_ITEM_ALREADY_OWNED");       //Failure to purchase since item is already owned
            put(8, "(8)RESPONSE_RESULT_ITEM_NOT_OWNED");               //Failure to consume since item is not owned

            put(100, "(100)ERROR_FAILED_LOAD_PURCHASES");
            put(101, "(101)ERROR_FAILED_TO_INITIALIZE_PURCHASE");
            put(102, "(102)ERROR_INVALID_SIGNATURE");
            put(103, "(103)ERROR_LOST_CONTEXT");
            put(104, "(104)ERROR_INVALID_MERCHANT_ID");
            put(110, "(110)ERROR_OTHER_ERROR");
            put(111, "(111)ERROR_CONSUME_FAILED");
            put(112, "(112)ERROR_SKUDETAILS_FAILED");
        }};
    }

    @Override
    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity, context, savedInstanceState);
        // Relies on mActivity having been set by super.init, so this line has to come after it.
        bp = new BillingProcessor(mActivity, mLicenseKey, this);
    }

    @Override
    public void initSdk(JSONObject params) {
        Log.d(TAG, "initProducts params:" + params);
        if (params == null) {
            return;
        }
        try {
            // If init_callfunc is missing, getString throws before purchase_callfunc is read, and
            // both names keep their earlier values.
            mInitProductCallfunc = params.getString("init_callfunc");
            mPurchaseCallfunc = params.getString("purchase_callfunc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            showToast("iab service is not available!");
            notify(mInitProductCallfunc, new HashMap<String, String>() {{
                put("msg", "iab service is not available!");
                put(ApiResult.kResult, ApiResult.failure);
            }});
            return;
        }

        // When billing is not yet initialized, this call sends nothing to the init callback.
        if (mIsInitialized) {
            notify(mInitProductCallfunc, new HashMap<String, String>() {{
                put(ApiResult.kResult, ApiResult.successed);
            }});
        }
    }

    @Override
    public void restorePurchases(JSONObject params) {
        bp.loadOwnedPurchasesFromGoogle();
    }

    @Override
    public void purchase(JSONObject params) {
        Log.d(TAG, "purchase params:" + params);
        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            showToast("iab service is not available!");
            notify(mPurchaseCallfunc, new HashMap<String, String>() {{
                put("msg", "iab service is not available!");
                put(ApiResult.kResult, ApiResult.failure);
            }});
            return;
        }

        // A second gate: the service may be reachable but still lack one-time purchase support.
        if (!bp.isOneTimePurchaseSupported()) {
            showToast("iab service is not available!");
            notify(mPurchaseCallfunc, new HashMap<String, String>() {{
                put("msg", "iab service is not available!");
                put(ApiResult.kResult, ApiResult.failure);
            }});
            return;
        }

        try {
            String productid;

            productid = params.getString("purchase_id");

            // Returns at once; the outcome reaches mPurchaseCallfunc through onProductPurchased or
            // onBillingError.
            bp.purchase(mActivity, productid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void purchasedFinish(JSONObject params) {
        try {
            String productid = params.getString("purchase_id");

            // Consumes the product once the game is done with it, so that the same product can be
            // bought again.
            bp.consumePurchase(productid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Returns whether the billing processor handled this result.
        return bp.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(final String productId, final TransactionDetails details) {
        // Sends the raw purchase response data and its signature as strings, together with the
        // product id.
        notify(mPurchaseCallfunc, new HashMap<String, String>() {{
            put("result", ApiResult.successed);
            put("message", details.purchaseInfo.responseData );
            put("signature", details.purchaseInfo.signature);
            put("productid", productId);
        }});
    }

    /**
     * Restored products are consumed, not reported, so they become purchasable again.
     */
    public void onPurchasedRestored(TransactionDetails details) {
        bp.consumePurchase(details.purchaseInfo.purchaseData.productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Managed products are handled first and subscriptions second; any id without transaction
        // details is skipped.
        for (String productId: bp.listOwnedProducts()) {
            Log.d(TAG, "Owned Managed Product: " + productId);
            TransactionDetails details =  bp.getPurchaseTransactionDetails(productId);
            if (details != null) {
                this.onPurchasedRestored(details);
            }
        }

        for (String subscriptionId: bp.listOwnedSubscriptions()) {
            Log.d(TAG, "Owned Subscription: " + subscriptionId);
            TransactionDetails details =  bp.getSubscriptionTransactionDetails(subscriptionId);
            if (details != null) {
                this.onPurchasedRestored(details);
            }
        }
    }

    @Override
    public void onBillingError(final int errorCode, Throwable error) {
        // 1 is the user-canceled response code
        if (errorCode == 1) {
            notify(mPurchaseCallfunc, new HashMap<String, String>() {{
                put("result", ApiResult.cancel );
            }});
        } else {
            // Assigned exactly once in each branch, so the anonymous map below can capture it; for
            // example, code 102 yields "(102)ERROR_INVALID_SIGNATURE" and the toast "buy failure:
            // (102)ERROR_INVALID_SIGNATURE".
            String reason;
            if (mErrorCodeReason.containsKey(errorCode)) {
                reason = mErrorCodeReason.get(errorCode);
            } else {
                reason = "UNKNOWN_ERROR";
            }
            showToast("buy failure: " + reason);
            notify(mPurchaseCallfunc, new HashMap<String, String>() {{
                put("result", ApiResult.failure );
                put("reason", reason );
            }});
        }

    }

    @Override
    public void onBillingInitialized() {
        // Lets a later initSdk report success right away.
        mIsInitialized = true;
        Log.d(TAG, "loadOwnedPurchasesFromGoogle");
        bp.loadOwnedPurchasesFromGoogle();
    }
}
