/*
 * Turns coordinate strings into a navigation intent and launches the first map app that accepts
 * it. starMap checks the destination first. It then tries a route intent bound to the AMap
 * package, and if that cannot start, a generic geo: intent any map app may handle. A toast appears
 * when neither works. start checks that some activity resolves before launching.
 */
package com.melmenia.xmly.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;

import java.util.Locale;

/**
 * 调起手机上的地图应用导航到目的地。
 * 先试高德地图（坐标同为高德坐标系），再试任何能打开 geo: 的地图应用。
 */
public class JumpMapUtil {
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    private final Context context;

    public JumpMapUtil(Context context) {
        this.context = context;
    }

    /**
     * @param startLat 起点纬度，可为空（空时由地图应用用当前位置）
     * @param startLng 起点经度
     * @param endLat   终点纬度
     * @param endLng   终点经度
     * @param name     终点名称
     */
    public void starMap(String startLat, String startLng, String endLat, String endLng, String name) {
        double[] end = latLng(endLat, endLng);
        if (end == null) {
            MyToast.show(context, context.getString(R.string.map_no_position));
            return;
        }
        // The start point is optional; an unparsable or out-of-range start is treated the same as
        // an empty one.
        double[] start = latLng(startLat, startLng);
        String dname = TextUtils.isEmpty(name) ? "" : name;

        // The || stops at the first success, so the geo: intent is built and tried only when the
        // AMap intent could not be started.
        if (start(amapIntent(start, end, dname)) || start(geoIntent(end, dname))) {
            return;
        }
        MyToast.show(context, context.getString(R.string.map_no_app));
    }

    /** 高德地图路线规划 */
    private Intent amapIntent(double[] start, double[] end, String dname) {
        StringBuilder uri = new StringBuilder("androidamap://route?sourceApplication=")
                .append(Uri.encode(context.getString(R.string.app_name)));
        if (start != null) {
            uri.append("&slat=").append(start[0]).append("&slon=").append(start[1])
                    .append("&sname=").append(Uri.encode(context.getString(R.string.map_my_position)));
        }
        uri.append("&dlat=").append(end[0]).append("&dlon=").append(end[1])
                .append("&dname=").append(Uri.encode(dname))
                .append("&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Binding the intent to one package makes resolveActivity return null when that app is not
        // installed.
        intent.setPackage(AMAP_PACKAGE);
        return intent;
    }

    /** 通用 geo: 地址，任何地图应用 */
    private Intent geoIntent(double[] end, String dname) {
        // Locale.US keeps the dot as the decimal mark; a comma locale would make the pair
        // ambiguous. 30.5 and 120.1 become "30.500000,120.100000".
        String latLng = String.format(Locale.US, "%f,%f", end[0], end[1]);
        // The name goes in parentheses after q, as in geo:lat,lng?q=lat,lng(name); with no name
        // the label is left out.
        String uri = "geo:" + latLng + "?q=" + latLng + (dname.isEmpty() ? "" : "(" + Uri.encode(dname) + ")");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** 有应用能打开才跳转 */
    private boolean start(Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Debug.e("JumpMapUtil", "no map for " + intent.getData());
            return false;
        }
    }

    /**
     * 解析坐标，空或非法返回 null。
     */
    private static double[] latLng(String lat, String lng) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        }
        try {
            double la = Double.parseDouble(lat.trim());
            double ln = Double.parseDouble(lng.trim());
            // Coordinates outside ±90 latitude or ±180 longitude are rejected, and so is exactly
            // 0,0, which is treated as no position. For example, "91","10" returns null.
            if (Math.abs(la) > 90 || Math.abs(ln) > 180 || (la == 0 && ln == 0)) {
                return null;
            }
            return new double[]{la, ln};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
