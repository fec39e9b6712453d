/*
 * Receives one request's outcome: the location, or a failure message.
 */
package com.melmenia.xmly.maptool;

import com.amap.api.location.AMapLocation;

/**
 * 单次定位结果，回调在主线程
 */
public interface MapLocationCallback {
    void locationSuccess(AMapLocation loc);

    void locationFail(String message);
}
