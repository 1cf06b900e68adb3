package com.zenmevik.th4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import signin.SignInService;

/** Signs in with Google over the game's activity, then finishes. */
public class GoogleMgrActivity extends Activity {
    public static void start(int requestCode) {
        Activity ac = UnityPlayer.currentActivity;
        ac.startActivity(new Intent(ac, GoogleMgrActivity.class).putExtra("requestCode", requestCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginFinished(this, "google", SignInService.signIn("google"));
        finish();
    }

    /** Tells the game of the account, or opens the login-fail screen when there is none. */
    static void loginFinished(Activity ac, String platform, String account) {
        if (account != null) {
            UnityPlayer.UnitySendMessage("RaldaLixSDKRoot", "LoginCallBack", platform + ";" + account);
            return;
        }
        LoginFailActivity.mLoginPlatform = platform;
        ac.startActivity(new Intent(ac, LoginFailActivity.class));
    }
}
