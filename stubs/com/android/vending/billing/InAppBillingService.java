// Stand-in for Google Play's in-app billing service. It answers unpaid: nothing is owned,
// a buy hands out the store's purchase screen, a consume answers 8, "item not owned".
package com.android.vending.billing;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class InAppBillingService {
    public int isBillingSupported(String packageName) { return 0; }

    /** Purchase data owned, each with its signature. */
    public Map<String, String> getPurchases(String packageName) { return new HashMap<>(); }

    public Intent getBuyIntent(String packageName, String sku, String developerPayload) {
        return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    public int consumePurchase(String packageName, String purchaseToken) { return 8; }
}
