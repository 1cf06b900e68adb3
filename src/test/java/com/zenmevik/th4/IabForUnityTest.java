/*
 * Drives IabForUnity from the game's activity and checks which purchase screens it opens and which
 * messages it sends to the game object.
 */
package com.zenmevik.th4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabForUnityTest {
    static final String PAY_0 = "RaldaLixSDKRoot PayCallBack 0";
    /**
     * JUnit makes a fresh instance for each test, so every test gets a new activity set as the
     * game's activity and a new bridge.
     */
    Activity game = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The message list is static and shared, so it is cleared for each instance to hold only the
     * current test's messages.
     */
    List<String> sent = UnityPlayer.messages;
    IabForUnity iab = new IabForUnity(game);
    { sent.clear(); }

    @Test
    public void buyOpensPurchaseScreenAndAnswersZeroMeanwhile() {
        IabForUnity started = IabForUnity.GetInstnce(game);
        started.GoogleIabBuy("gem", "p1");
        // The first buy opens the purchase screen with request code 10001 and the sku as an extra.
        var buy = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10001, buy.requestCode);
        assertEquals("gem", buy.intent.getStringExtra("sku"));
        started.GoogleIabBuy("gem", "p2");
        started.GoogleRePurchases();
        // The second buy while the first is pending and the re-purchase request open no screen;
        // together the three calls leave just two PayCallBack 0 messages.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(List.of(PAY_0, PAY_0), sent);
    }

    @Test
    public void cancelledOrForgedPurchaseAnswersZero() {
        iab.GoogleIabBuy("gem", "p1");
        // A result with another request code is not taken, while the pending code is taken even
        // when cancelled.
        assertFalse(iab.handleActivityResult(1, Activity.RESULT_OK, null));
        assertTrue(iab.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        iab.GoogleIabBuy("gem", "p1");
        shadowOf(game).getNextStartedActivityForResult();
        // The first pop removes the first buy's screen; a second screen shows the cancelled result
        // cleared the pending state so a new buy could start.
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        iab.handleActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}").putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));
        iab.GoogleReStore();
        iab.Dispose();
        iab.GoogleIabBuy("gem", "p1");
        // After Dispose a buy opens no screen; the whole run leaves three PayCallBack 0 messages
        // and nothing else.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(List.of(PAY_0, PAY_0, PAY_0), sent);
    }

    /** Behind the purchase check, as a verified purchase would be. */
    @Test
    public void ownedPurchaseIsReportedRestoredRequeriedAndConsumed() throws Exception {
        Purchase gem = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"t\",\"developerPayload\":\"p1\"}");
        iab.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), gem);
        iab.GoogleReStore();
        iab.GoogleRePurchases();
        iab.GoogleConsumProduct("gem");
        iab.GoogleReStore();
        iab.mConsumeFinishedListener.onConsumeFinished(gem, new IabResult(0, "OK"));
        iab.GoogleReStore();
        String paid = "RaldaLixSDKRoot PayCallBack 1;1;{\"bid\":\"gem\",\"token\":\"t\"};gem;t";
        String restore = "RaldaLixSDKRoot RestoreCallBack gem;p1";
        // The paid message carries 1;1, a JSON with the sku as bid and the token, then the sku and
        // the token; the restore message carries the sku and the developer payload.
        assertEquals(List.of(paid, paid, restore, paid), sent);
    }
}
