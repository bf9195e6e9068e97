package com.belrevo.lock;

import android.app.Activity;

/**
 * The app's settings screens.
 */
public class BaseActivity extends Activity {
}
