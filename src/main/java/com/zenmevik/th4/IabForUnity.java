/*
 * Connects Google Play in-app billing to a Unity game. A single shared instance owns an IabHelper,
 * starts setup when it is constructed, and then queries owned items into an Inventory that later
 * calls read. Methods called from Unity launch purchases, consume items and re-report owned items.
 * Results go back through UnityPlayer.UnitySendMessage to the "RaldaLixSDKRoot" object's
 * PayCallBack or RestoreCallBack. The mIsDuringPurchase flag is shared by the purchase and consume
 * callbacks to block overlapping flows, and the host activity must forward its activity results to
 * handleActivityResult for the purchase callback to fire.
 */
package com.zenmevik.th4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class IabForUnity  {
    private static IabForUnity mInstance;
	
	/**
	 * Creates the shared instance lazily on the first call; later calls return it and ignore the
	 * activity passed in.
	 */
	public static IabForUnity GetInstnce(Activity ac){
		if (mInstance == null) {
			mInstance = new IabForUnity(ac);
		}
		return mInstance;
	}
	
	private void  checkInstance(Activity ac){
		if (mInstance == null) {
			mInstance = new IabForUnity(ac);
		}
	}

	/**
	 * Passed unchanged to the IabHelper constructor as the app's billing public key.
	 */
	private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo0/9/H9NVNswwNMnZtuqMVzcrgNMGBOEwv/EpQWo6n9jX5H8Ri6YhWwAD/uBO+6iA8rgpx7XX7UvsTA3uy0QYTGY39Mnryg5VR5BY9rcTE+PRjE7XKjX8zjdCJWxJxQexHPlzwDkYGamEVk3ctrx3IJhSP2lk3hoS2op5eKwgysxH0kR9KMRnzz/KQZWfxT/YRibYxql5Zacmo4D/ff5GCJOqLfHFNoezuAKopPokm5ByEXxn94Sgt+PNq7eCKs0WCdkv/M3pXPrU9k2PSdh2R9YcLDJN7LvAGbpZvVRae+MSlTjh6wCmpK4eHI2D30nlLrS6oOWb/O99zlWNo7WIwIDAQAB";

    private String mProductID = "";
    /**
     * Set when a purchase flow starts and cleared by the purchase or consume callback; while it is
     * true, new purchases and inventory re-reports answer Unity with "0".
     */
    private boolean   mIsDuringPurchase = false;

	/**
	 * Request code handed to launchPurchaseFlow; activity results carrying it reach the helper
	 * through handleActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	static final String TAG = "IabForUnity";
    private Context mContext = null;

    private Inventory mInventory = null;
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                // Cleared before the disposal check, so the flag resets even when the helper has
                // been torn down.
                mIsDuringPurchase = false;
                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    // "0" tells Unity the payment failed; a successful purchase is reported
                    // through verifyDeveloperPayload instead.
                    UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "PayCallBack", "0");
                    return ;
                }
                // Recording the purchase lets ConsumProduct, GoogleReStore and RePurchaseInventry
                // find it later by SKU.
                mInventory.addPurchase(purchase);
                if (!verifyDeveloperPayload(purchase)) return;
            }
        };

    // Callback for when the inventory query is finished
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");

                // Replaces the empty Inventory made in the constructor; until this callback
                // succeeds, lookups see no owned items.
                mInventory = inventory;
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }

        };
    //消耗完成的回调
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        // Removing the consumed SKU first means RePurchaseInventry reports the
                        // next owned item, if any, rather than this one.
                        mInventory.erasePurchase(purchase.getSku());
                        RePurchaseInventry();
                    }
                    else {
                        complain("Error while consuming: " + result);
                    }
                    // Reset only after RePurchaseInventry has run above, so that call sees the
                    // flag's earlier value.
                    mIsDuringPurchase = false;
                    Log.d(TAG, "End consumption flow.");
                }

            };

    public void ConsumProduct(String productId){
        // Only SKUs in the current Inventory are consumed; an unknown ID returns without any
        // callback to Unity.
        if(mInventory.getPurchase(productId) != null){
            mHelper.consumeAsync(mInventory.getPurchase(productId), mConsumeFinishedListener);
        }
    }

	public void onDestory(){
			mHelper.dispose();
	}
	public void Dispose(){
		onDestory();
	}

    private IabHelper mHelper;

    /** Reports a purchase to Unity through PayCallBack. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String token = p.getToken();
        String productId = p.getSku();
        String oderID = p.getOrderId();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("bid", productId);
        jsonObject.addProperty("token", token);
        // For SKU "gem10" and token "t", Unity receives 1;1;{"bid":"gem10","token":"t"};gem10;t,
        // and the method then returns true.
        String purchaseinfo = "1;1;" + jsonObject.toString() + ";" + productId + ";"+ token;
        Log.d(TAG, "purchaseInfo:" + purchaseinfo);

        UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "PayCallBack", purchaseinfo);
        return true;
    }

	public IabForUnity(Activity context) {
		mContext = context;
        Log.d(TAG, "Creating IAB helper.");
        // Setup and the first inventory query run asynchronously, so billing calls made before
        // they finish see an empty inventory.
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);
        mInventory = new Inventory();
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.flagStartAsync("refresh inventory");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Querying from inside the setup callback makes the inventory load only after
                // setup has succeeded.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
	}
	//购买商品API
    public void GoogleIabBuy(String productId,String AppendParam){
        // Creates the shared instance from Unity's current activity if none exists yet; the
        // purchase below still runs on this object.
        checkInstance(UnityPlayer.currentActivity);

        PurchaseProduct(productId, AppendParam);
    }
    //重新拉取商品， 是处理上次购买行为后的操作了
    public void GoogleRePurchases(){
        checkInstance(UnityPlayer.currentActivity);
        RePurchaseInventry();
    }
    //重新拉取商品， 是处理上次购买行为后的操作了，  
    public void GoogleReStore(){
        // Reads only the cached inventory without a new query, and reports just the first owned
        // SKU.
        List<String>  productList = mInventory.getAllOwnedSkus();
        if (productList.isEmpty()) {
            return;
        }
        verifyDeveloperPayload(mInventory.getPurchase(productList.get(0)));
    }
    public void GoogleConsumProduct(String productId){
        checkInstance(UnityPlayer.currentActivity);
        ConsumProduct(productId);
    }
	public void PurchaseProduct(String productid, String Param) {
         // A second request while one is pending gets an immediate "0" instead of starting another
         // flow.
         if(mIsDuringPurchase) {
             Log.d(TAG,"during last Purchase return..");
             UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "PayCallBack", "0");
              return ;
         }
        Log.d(TAG,"begin PurchaseProduct.");
        mProductID =productid;
        mIsDuringPurchase = true;
        // The launch is skipped when the helper reports an async operation in progress; Param
        // travels with the purchase as its developer payload.
        if (!mHelper.isAsyncInProgress())
        {
             mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, mProductID,RC_REQUEST,
                                       mPurchaseFinishedListener, Param);
        }

	}

    public void RePurchaseInventry(){
        Log.d(TAG, " Querying inventory.");

        if(mIsDuringPurchase){
        	UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "PayCallBack", "0");
            Log.d(TAG,"mIsDuringPurchase. RePurchaseInventry.return");
             return ;
        }
        // Reports the first owned SKU to RestoreCallBack as "SKU;payload", for example
        // "gem10;abc"; when nothing is owned, only a log line is written.
        boolean IsNewOrder = false;
        List<String>  productList = mInventory.getAllOwnedSkus();
        if(productList.size() > 0){
            IsNewOrder = true;
            }
        if(IsNewOrder){
            Purchase purchase = mInventory.getPurchase(productList.get(0));

            String developerPayload = purchase.getDeveloperPayload();
            String restoreInfo = purchase.getSku() + ";" + developerPayload;
            Log.d(TAG, "ResStore purchaseInfo:" + restoreInfo);
            UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "RestoreCallBack", restoreInfo);
        }
        if(!IsNewOrder){
            Log.d(TAG, "some error. RePurchaseInventry. not begin");
        }

    }
	/**
	 * Returns the helper's answer on whether the result belonged to its purchase flow; the host
	 * activity's onActivityResult must call this.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(UnityPlayer.currentActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

}
