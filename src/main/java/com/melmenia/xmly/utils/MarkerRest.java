/*
 * Keeps one set of toilet markers on an AMap. Each is drawn with MarkerSpot's pin helper as a disc
 * with "WC" text, at three quarters of the spot icon size. The constructor draws the first set,
 * and each later addMarkersToMap call removes the previous markers before drawing. No click
 * listener is set here; each marker carries its MarkerBean as its object.
 */
package com.melmenia.xmly.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melmenia.xmly.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区地图上的厕所：每个点一个蓝色 "WC" 图标。
 */
public class MarkerRest {
    private static final int REST_COLOR = 0xFF2D8CF0;

    private final AMap aMap;
    private final Context context;
    /**
     * Only the markers from the latest draw, kept so the next draw can remove them.
     */
    private final List<Marker> markers = new ArrayList<>();

    public MarkerRest(AMap aMap, Context context, List<MarkerBean> data) {
        this.aMap = aMap;
        this.context = context;
        addMarkersToMap(data);
    }

    /** 去掉上次画的点，再按 data 画一遍 */
    public void addMarkersToMap(List<MarkerBean> data) {
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        if (data == null) {
            return;
        }
        // One bitmap is shared by every marker in a draw. With a 120 px spot icon, this icon is 90
        // px.
        Bitmap icon = MarkerSpot.pin(MarkerSpot.iconSize(context) * 3 / 4, REST_COLOR, "WC");
        for (MarkerBean bean : data) {
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(bean.getLat(), bean.getLng()))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));
            if (marker != null) {
                marker.setObject(bean);
                markers.add(marker);
            }
        }
    }
}
