// Stand-in for the share SDK (not served): base of the app's share callback activity;
// no platform calls back, so it is a plain Activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
