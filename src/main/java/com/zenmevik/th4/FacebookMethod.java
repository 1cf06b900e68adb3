package com.zenmevik.th4;

import com.unity3d.player.UnityPlayer;

import signin.SignInService;

/** Logs in with Facebook over the game's activity. */
public class FacebookMethod {
    public static void FBUILogin() {
        GoogleMgrActivity.loginFinished(UnityPlayer.currentActivity, "facebook", SignInService.signIn("facebook"));
    }
}
