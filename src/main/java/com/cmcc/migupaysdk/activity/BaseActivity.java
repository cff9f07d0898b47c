package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the pay SDK's screens: holds the screen as the context its pages hand to SsoUtils and requests.
 */
public class BaseActivity extends Activity {

    protected Context context = this;
}
