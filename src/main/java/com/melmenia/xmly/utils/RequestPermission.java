/*
 * Checks a group of runtime permissions and asks for the whole group when any one is missing. Each
 * public method names its group and hands off to request. request returns true only when every
 * permission is already granted. false means a request was started, or that none could be started.
 */
package com.melmenia.xmly.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melmenia.aextreme.afinal.utils.Debug;

/**
 * 运行时权限：已授权返回 true；否则发起申请并返回 false，结果回到 Activity 的
 * onRequestPermissionsResult(reqCode, ...)，grantResults[0] 是第一项权限。
 */
public class RequestPermission {

    private RequestPermission() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /** 定位 */
    public static boolean locationPermission(Context context, int reqCode) {
        return request(context, reqCode,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** 存储（保存图片） */
    public static boolean storagePermission(Context context, int reqCode) {
        // Android 10 起写自己的图片不再需要存储权限，13 起这项权限也不再授予
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later, true is returned without checking anything.
            return true;
        }
        return request(context, reqCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** 拨打电话 */
    public static boolean callPhonePermission(Context context, int reqCode) {
        return request(context, reqCode, Manifest.permission.CALL_PHONE);
    }

    private static boolean request(Context context, int reqCode, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // The loop stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            return true;
        }
        if (context instanceof Activity) {
            // The whole group is requested, including permissions that are already granted.
            ActivityCompat.requestPermissions((Activity) context, permissions, reqCode);
        } else {
            // Without an Activity no dialog appears and no result callback follows; the caller
            // only sees false.
            Debug.e("RequestPermission", "cannot request without an Activity: " + context);
        }
        return false;
    }
}
