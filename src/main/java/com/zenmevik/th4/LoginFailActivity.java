/*
 * Shows a screen after a failed login that offers two buttons. Switch opens the login activity.
 * Retry repeats the login on the platform named by the static mLoginPlatform: "google", "facebook"
 * or "guest". Any click handled here ends this activity afterwards.
 */
package com.zenmevik.th4;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class LoginFailActivity extends AppCompatActivity implements View.OnClickListener {

    Button mButtonSwitch;
    Button mButtonRetry;

    /**
     * Static and public so the code that ran the failed login can set it before this screen opens;
     * with any other value, retry just closes the screen.
     */
    public static String mLoginPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_fail);


        mButtonSwitch = findViewById(R.id.buttonSwitch);
        mButtonSwitch.setOnClickListener(this);

        mButtonRetry = findViewById(R.id.buttonRetry);
        mButtonRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSwitch: {
                Intent intent = new Intent();
                intent.setClass(this, Activity_login.class);
                startActivity( intent);

                break;
            }
            case R.id.buttonRetry: {
                if ("google".equals(mLoginPlatform)) {
                    GoogleMgrActivity.start(102);
                    Log.d("oversea", "google login");
                } else if ("facebook".equals(mLoginPlatform)) {
                    FacebookMethod.FBUILogin();
                    Log.d("oversea", "facebook login");
                } else if ("guest".equals(mLoginPlatform)) {
                    // A guest retry goes through the guest warning screen rather than logging in
                    // directly.
                    Intent intent = new Intent();
                    intent.setClass(this, GuestWarnActivity.class);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
        // Runs for both buttons, so this screen closes whether the user switches or retries.
        finish();
    }
}
