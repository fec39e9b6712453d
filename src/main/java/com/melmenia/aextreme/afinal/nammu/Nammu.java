package com.melmenia.aextreme.afinal.nammu;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melmenia.aextreme.afinal.utils.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions with a callback. askForPermission answers at once when the permission is
 * already held; otherwise it asks the system under a request code of its own, and the activity
 * forwards the answer to onRequestPermissionsResult (BaseAct does that for every screen).
 */
public class Nammu {

    /**
     * Request codes handed out here: 0x4E00..0x4EFF. They stay in the low 16 bits
     * (FragmentActivity refuses others) and clear of the screens' own codes (101-103).
     */
    private static final int REQUEST_BASE = 0x4E00;
    private static final int REQUEST_COUNT = 0x100;

    private static final Map<Integer, PermissionCallback> CALLBACKS = new HashMap<>();
    private static int next = 0;

    private Nammu() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.permissionGranted();
            }
            return;
        }
        int requestCode = REQUEST_BASE + next;
        next = (next + 1) % REQUEST_COUNT;
        CALLBACKS.put(requestCode, callback);
        Debug.e("Nammu", "ask " + permission + " (" + requestCode + ")");
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Answers the callback of a request made here; other request codes are left alone.
     * An empty result (the dialog was dismissed) counts as refused.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!CALLBACKS.containsKey(requestCode)) {
            return;
        }
        PermissionCallback callback = CALLBACKS.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (allGranted(grantResults)) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
