/*
 * Runs one high-accuracy location request with address lookup on the Amap client and reports the
 * outcome to a callback. Both public calls go through runOnMain, so start and release run on the
 * main thread. Each start releases any client still running, and the listener ignores results from
 * a client that is no longer current. After onDestroyLocation, later start requests do nothing.
 */
package com.melmenia.xmly.maptool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melmenia.aextreme.afinal.utils.Debug;

/**
 * 单次定位（要地址）。可以从任何线程调用，定位客户端总在主线程创建，结果也回到主线程。
 */
public class LocationServer {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClient client;
    /**
     * Set by onDestroyLocation and never cleared, so the object cannot be started again.
     */
    private boolean destroyed;

    public LocationServer(Context context) {
        // The application context is kept, so the object holds no activity reference.
        this.context = context.getApplicationContext();
    }

    public void setOnceLocation(final MapLocationCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                start(callback);
            }
        });
    }

    public void onDestroyLocation() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                destroyed = true;
                release();
            }
        });
    }

    /**
     * Reached only through runOnMain.
     */
    private void start(final MapLocationCallback callback) {
        if (destroyed) {
            return;
        }
        // 上一次还没结束就重来
        release();
        // Once mode makes the client deliver a single result, which is why the listener treats any
        // callback as the end of the request.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);

        final AMapLocationClient c = new AMapLocationClient(context);
        c.setLocationOption(option);
        c.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // Identity check: a result from a client that a later start has replaced or
                // release has cleared is ignored, so only the latest request reaches a callback.
                if (c != client) {
                    return;
                }
                // 单次定位已结束，回调返回后再释放客户端
                client = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        c.stopLocation();
                        c.onDestroy();
                    }
                });
                if (callback == null) {
                    return;
                }
                // Three outcomes: a null result fails with a fixed message, error code 0 succeeds,
                // and any other code is logged and its error info passed to locationFail.
                if (loc == null) {
                    callback.locationFail("no location");
                } else if (loc.getErrorCode() == 0) {
                    callback.locationSuccess(loc);
                } else {
                    Debug.e("LocationServer", "error " + loc.getErrorCode() + ": " + loc.getErrorInfo());
                    callback.locationFail(loc.getErrorInfo());
                }
            }
        });
        // client is set before startLocation, so a result delivered at once already passes the
        // identity check.
        client = c;
        c.startLocation();
    }

    private void release() {
        if (client != null) {
            // The field is cleared before stop and destroy, so it never points at a destroyed
            // client.
            AMapLocationClient c = client;
            client = null;
            c.stopLocation();
            c.onDestroy();
        }
    }

    private void runOnMain(Runnable r) {
        // Runs inline on the main thread and otherwise posts to it; posted tasks run in the order
        // they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
