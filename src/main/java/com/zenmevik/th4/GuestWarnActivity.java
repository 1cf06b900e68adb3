package com.zenmevik.th4;

import android.app.Activity;

/** The guest login's warning screen. */
public class GuestWarnActivity extends Activity {
}
