// Stand-in for the push SDK (not served): no push service; records each call by name
// in CALLS so tests can check them.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JPushInterface {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void init(Context context) {
        CALLS.add("init");
    }

    public static void setDebugMode(boolean debug) {
        CALLS.add("setDebugMode");
    }

    public static void onResume(Context context) {
        CALLS.add("onResume");
    }

    public static void onPause(Context context) {
        CALLS.add("onPause");
    }

    public static String getRegistrationID(Context context) {
        CALLS.add("getRegistrationID");
        return "";
    }
}
