/*
 * Wraps the billing service for setup, inventory, purchase and consume, and calls each listener on
 * the calling thread before the method returns. A purchase takes two calls: launchPurchaseFlow
 * stores the request code and listener, sets the busy flag and starts the store's screen, and
 * handleActivityResult later matches that code, verifies the returned data, clears the flag and
 * reports. Purchases from both the inventory query and a buy go through verifiedPurchase, so only
 * data signed for the app's key becomes a Purchase. startSetup must run first, since it creates
 * the service the other calls use.
 */
package com.zenmevik.th4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/** Talks to Google Play's billing service; listeners are called on the calling thread. */
public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    static final String TAG = "IabHelper";
    String mPackageName;
    /**
     * Base64 X.509 public key; verifiedPurchase rebuilds the RSA key from it on every check.
     */
    String mSignatureBase64;
    /**
     * Set by startSetup and cleared by dispose; of the calls that use it, only launchPurchaseFlow
     * checks for null.
     */
    InAppBillingService mService;
    boolean mDebugLog;
    /**
     * Set by flagStartAsync and cleared by handleActivityResult and queryInventoryAsync; while
     * false, handleActivityResult ignores every result.
     */
    boolean mAsyncInProgress;
    /**
     * Request code and listener of the pending purchase; each launched purchase overwrites both.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mPackageName = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void flagStartAsync(String operation) {
        if (mDebugLog) Log.d(TAG, "Starting async operation: " + operation);
        mAsyncInProgress = true;
    }

    public boolean isAsyncInProgress() { return mAsyncInProgress; }

    /**
     * The response code of the support check becomes the result as it stands, so 0 reports success
     * and any other code reports failure.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new InAppBillingService();
        listener.onIabSetupFinished(new IabResult(mService.isBillingSupported(mPackageName), "Setup"));
    }

    public void dispose() { mService = null; }

    /**
     * Each map entry is purchase data with its signature; entries that fail verification are left
     * out without notice, and the result is 0 even if every entry is dropped.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        for (Map.Entry<String, String> owned : mService.getPurchases(mPackageName).entrySet()) {
            Purchase p = verifiedPurchase(owned.getKey(), owned.getValue());
            if (p != null) inv.addPurchase(p);
        }
        mAsyncInProgress = false;
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh"), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // With no service or no buy intent, the listener gets response 3 and a null purchase, and
        // the busy flag is not raised.
        Intent buy = mService == null ? null : mService.getBuyIntent(mPackageName, sku, extraData);
        if (buy == null) {
            listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable to buy " + sku), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buy, requestCode);
    }

    /**
     * Returns false without touching state when the code is not the pending one or nothing is
     * pending, so the host can route other results elsewhere; for example, code 1 while 10001 is
     * pending gives false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || !mAsyncInProgress) return false;
        mAsyncInProgress = false;
        // A result other than RESULT_OK, missing data and data that fails verification all give
        // response -1002 with a null purchase.
        Purchase p = resultCode != Activity.RESULT_OK || data == null ? null : verifiedPurchase(
                data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        mPurchaseListener.onIabPurchaseFinished(new IabResult(p == null ? -1002 : 0, "Purchase"), p);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // The service's code is passed on unchanged; only 0 makes the result a success.
        int response = mService.consumePurchase(mPackageName, purchase.getToken());
        listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
    }

    /** The purchase, or null when its signature does not verify against the app's key. */
    Purchase verifiedPurchase(String signedData, String signature) {
        // Any exception, from bad Base64, null data, or purchase data that is not JSON, is logged
        // and ends in null.
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes());
            // Data is parsed into a Purchase only after its signature has verified.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(signedData);
        } catch (Exception e) {
            Log.e(TAG, "Purchase not read: " + e);
        }
        return null;
    }
}
