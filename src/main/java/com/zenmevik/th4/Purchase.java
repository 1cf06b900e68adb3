/*
 * Parses one purchase's JSON data into its order id, sku, token and developer payload, and keeps
 * the raw text for toString.
 */
package com.zenmevik.th4;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from its purchase data. */
public class Purchase {
    String mOriginalJson, mOrderId, mSku, mToken, mDeveloperPayload;

    /**
     * Throws JSONException when the text is not a JSON object; absent fields do not throw, since
     * optString gives a default instead.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
