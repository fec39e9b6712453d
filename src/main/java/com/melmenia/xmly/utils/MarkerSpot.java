/*
 * Draws one marker per point on an AMap: first a plain SPOT_COLOR pin, then a round cut of the
 * point's picture once Glide delivers it. The constructor registers this object as the map's
 * marker click listener. It answers only clicks on markers in its own list and passes the point id
 * as a String to the listener. The markers list is shared by redraws, clicks and image callbacks.
 * A redraw removes and forgets the old markers, so images that arrive late for them are dropped.
 * pin and iconSize are also used by MarkerRest.
 */
package com.melmenia.xmly.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区地图上的讲解点：每个点一个圆形图标（先画底色，图片到了换成景点图），
 * 点一下回调该点的 id。
 */
public class MarkerSpot implements AMap.OnMarkerClickListener {
    private static final String IMG_HOST = "http://scenic.example";
    private static final int SPOT_COLOR = 0xFFFF8A00;
    /**
     * Icon size in dp; iconSize turns it into pixels.
     */
    private static final int ICON_DP = 40;

    private final AMap aMap;
    private final Context context;
    private final String scenicId;
    /**
     * Only the markers from the latest draw; clicks and late image callbacks are checked against
     * this list.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * May be null; clicks on this object's markers are still consumed.
     */
    private OnImageClickListener listener;

    public MarkerSpot(AMap aMap, Context context, List<MarkerBean> data, String id) {
        this.aMap = aMap;
        this.context = context;
        this.scenicId = id;
        // The listener is set on the map itself, so a later set call on the same map replaces it.
        aMap.setOnMarkerClickListener(this);
        addMarkersToMap(data);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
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
        int size = iconSize(context);
        // One placeholder bitmap is shared by every marker until its own picture arrives.
        Bitmap pin = pin(size, SPOT_COLOR, null);
        for (MarkerBean bean : data) {
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(bean.getLat(), bean.getLng()))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(pin)));
            // A point whose marker comes back null is skipped and gets no picture request.
            if (marker == null) {
                continue;
            }
            marker.setObject(bean);
            markers.add(marker);
            // The marker is added to markers before loading starts because the image callback
            // checks membership.
            loadIcon(marker, bean.getImg(), size);
        }
        Debug.e("MarkerSpot", "scenic " + scenicId + ": " + markers.size() + " spots");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for markers that are not ours lets the map's default handling run.
        if (!markers.contains(marker) || !(marker.getObject() instanceof MarkerBean)) {
            return false;
        }
        if (listener != null) {
            listener.onImageClick(String.valueOf(((MarkerBean) marker.getObject()).getId()));
        }
        return true;
    }

    /** 景点图片到了换成圆形图标；失败就留着底色图标 */
    private void loadIcon(final Marker marker, String img, final int size) {
        if (TextUtils.isEmpty(img)) {
            return;
        }
        // Relative paths are joined to IMG_HOST as they are: "/a.jpg" becomes IMG_HOST + "/a.jpg".
        // A value that already starts with http is used unchanged.
        String url = img.startsWith("http") ? img : IMG_HOST + img;
        try {
            // The target size asks Glide for a bitmap of size by size pixels.
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(size, size) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Drops the image when a redraw has already removed this marker.
                    if (!markers.contains(marker)) {
                        return;
                    }
                    try {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(round(resource, size)));
                    } catch (RuntimeException e) {
                        Debug.e("MarkerSpot", "icon: " + e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // 界面已经销毁
            Debug.e("MarkerSpot", "load: " + e);
        }
    }

    static int iconSize(Context context) {
        // Rounded to whole pixels: density 3.0 gives 120 px, density 1.5 gives 60 px.
        return Math.round(ICON_DP * context.getResources().getDisplayMetrics().density);
    }

    /** 白边圆点，中间可写字 */
    static Bitmap pin(int size, int color, String text) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(Color.WHITE);
        // A white full disc is drawn first; the colored disc on top is size/12 smaller in radius,
        // which leaves a white rim. For size 120, r is 60, the inner radius is 50 and the rim is
        // 10 px.
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(color);
        canvas.drawCircle(r, r, r - size / 12f, paint);
        if (text != null) {
            paint.setColor(Color.WHITE);
            // The text is one third of the icon size and centered horizontally on r.
            paint.setTextSize(size / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            // ascent is negative, so this moves the baseline below the center by half the glyph
            // height and centers the text vertically.
            float y = r - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, r, y, paint);
        }
        return bmp;
    }

    /** 图片裁成白边圆形 */
    private static Bitmap round(Bitmap src, int size) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        // The picture is scaled to exactly size by size before it is used as a shader.
        Bitmap scaled = Bitmap.createScaledBitmap(src, size, size, true);
        // CLAMP tiling paints the picture only inside the circle drawn next, with the same white
        // rim as pin.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r - size / 12f, paint);
        return bmp;
    }

    public interface OnImageClickListener {
        void onImageClick(String mId);
    }
}
