package com.zenmevik.th4;

import android.app.Activity;

/** The login screen. */
public class Activity_login extends Activity {
}
