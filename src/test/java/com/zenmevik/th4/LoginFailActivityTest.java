/*
 * Checks where each button of the login-fail screen leads, for each platform, and what the Google
 * and Facebook retries do when sign-in fails or succeeds.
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

import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class LoginFailActivityTest {
    /** Opens the screen as the game's activity and clicks id; returns what it started. */
    Intent click(String platform, int id) {
        LoginFailActivity.mLoginPlatform = platform;
        // Setting the screen as the game's activity makes any activity it starts through that
        // activity show up on its own shadow.
        Activity screen = UnityPlayer.currentActivity = Robolectric.buildActivity(LoginFailActivity.class).setup().get();
        screen.findViewById(id).performClick();
        // The screen must finish on every click tested, whatever it starts.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    static String name(Intent started) { return started.getComponent().getShortClassName(); }

    @Test
    public void switchAndGuestRetryOpenTheirScreens() {
        // Switch leads to the login screen and a guest retry to the warning screen; a retry with
        // no platform starts nothing.
        assertEquals(".Activity_login", name(click("facebook", R.id.buttonSwitch)));
        assertEquals(".GuestWarnActivity", name(click("guest", R.id.buttonRetry)));
        assertNull(click(null, R.id.buttonRetry));
    }

    @Test
    public void googleAndFacebookRetryReopenScreenUnlessSignedIn() {
        Intent google = click("google", R.id.buttonRetry);
        // A Google retry passes request code 102 in the intent it starts.
        assertEquals(102, google.getIntExtra("requestCode", 0));
        // Cleared here so the next check proves the value is written by the Google sign-in failure
        // itself.
        LoginFailActivity.mLoginPlatform = null;
        Activity mgr = Robolectric.buildActivity(GoogleMgrActivity.class, google).setup().get();
        // With no Google account, sign-in gives null, so the screen records google as the
        // platform, opens the login-fail screen again and finishes.
        assertEquals(".LoginFailActivity", name(shadowOf(mgr).getNextStartedActivity()));
        assertEquals("google", LoginFailActivity.mLoginPlatform);
        assertTrue(mgr.isFinishing());
        assertEquals(".LoginFailActivity", name(click("facebook", R.id.buttonRetry)));
        // Cleared so only the message from the successful Facebook sign-in is checked.
        UnityPlayer.messages.clear();
        SignInService.setAccount("facebook", "bob");
        assertNull(click("facebook", R.id.buttonRetry));
        // Reset because the accounts map is static and would carry the account into other tests.
        SignInService.setAccount("facebook", null);
        assertEquals(List.of("RaldaLixSDKRoot LoginCallBack facebook;bob"), UnityPlayer.messages);
    }
}
