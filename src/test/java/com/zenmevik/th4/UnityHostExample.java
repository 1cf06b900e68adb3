/*
 * Runs the game's side end to end: a purchase opened and cancelled, the re-purchase, restore and
 * consume requests, then a Google login that fails into the login-fail screen, printing what
 * screens opened.
 */
package com.zenmevik.th4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part: the game's activity calls the billing bridge, then the Google login. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity game = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sku can be chosen with the system property sku and is gem_pack when it is not set.
        String sku = System.getProperty("sku", "gem_pack");
        IabForUnity iab = IabForUnity.GetInstnce(game);
        iab.GoogleIabBuy(sku, "payload");
        System.out.println("screen: purchase of " + shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("sku"));
        // Request code 10001 matches the buy just launched, so this cancel ends the pending
        // purchase.
        iab.handleActivityResult(10001, Activity.RESULT_CANCELED, null);
        iab.GoogleRePurchases();
        iab.GoogleReStore();
        iab.GoogleConsumProduct(sku);
        GoogleMgrActivity.start(102);
        var login = shadowOf(game).getNextStartedActivity();
        // The login screen is built from the intent the game started, and with no Google account
        // its sign-in fails and it starts the login-fail screen, whose intent is kept here.
        var fail = shadowOf(Robolectric.buildActivity(GoogleMgrActivity.class, login).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(LoginFailActivity.class, fail).setup();
        // Prints the login screen's and the fail screen's class names and the platform recorded
        // for the failed sign-in.
        System.out.println("screens: " + login.getComponent().getShortClassName() + ", "
                + fail.getComponent().getShortClassName() + " for " + LoginFailActivity.mLoginPlatform);
    }
}
