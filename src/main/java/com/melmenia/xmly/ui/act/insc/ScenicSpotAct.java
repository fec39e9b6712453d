/*
 * Shows one scenic area on a 2D map with its markers, its map image and controls for narration
 * audio. onCreate sets up the map, and initMap then calls requestData, which reads the id that
 * initData takes from the intent, so initData must run first. A successful detail response centres
 * the map, lays the downloaded map image over two corner points, fills spotData, and then calls
 * updateUI, which fetches toilet points into restData. Narration is driven by broadcasts to
 * MusicService and by its static fields path, img, STATE and title, and LAN_CHANGE picks the
 * Chinese or English track.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.bean.MarkerBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.AudioLanDialog;
import com.melmenia.xmly.utils.MarkerRest;
import com.melmenia.xmly.utils.MarkerSpot;
import com.melmenia.xmly.utils.ShareUtils;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicSpotAct extends BaseAct implements AudioLanDialog.OnLanChangeListener {

    /**
     * Fetched once in initMap. The null check there means requestData is not sent a second time.
     */
    private AMap aMap;
    private MapView mapView;

    private TextView scenicTitle, scenicSpots, scenicToilet, scenicInterest, scenicTitleIntro, scenicFunction;
    private LinearLayout scenicLayoutFunction;


    private CircleImageView imageView;
    private ImageView scenicAudioPlay;

    /**
     * Both lists are only appended to and never cleared, so each successful response adds its
     * points to what is already held.
     */
    private List<MarkerBean> spotData = new ArrayList<>();
    private List<MarkerBean> restData = new ArrayList<>();

    /**
     * Filled from the detail response and then handed on unchanged to child screens and to
     * sharing.
     */
    private String img, desc, voicePath, voicePathEn, voicePathZh, id, extraTitle;
    private double lng, lat;
    private MarkerSpot markerSpot;
    private MarkerRest markerRest;

    private boolean isPlaying = false;
    /**
     * isInterestClick tracks whether the spot and toilet filter buttons are shown. isMoreClick
     * tracks whether the extra function layout is shown.
     */
    private boolean isInterestClick, isMoreClick;

    private MusicBoxReceiver mReceiver;
    /**
     * Static, so every instance shares it. A value of 0 selects the Chinese track and 1 the
     * English track; any other value leaves MusicService.path as it was.
     */
    public static int LAN_CHANGE = 0;

    /**
     * Clicking a marker image opens AudioAct for that point's id, together with the area's fields.
     */
    private MarkerSpot.OnImageClickListener listener = new MarkerSpot.OnImageClickListener() {
        @Override
        public void onImageClick(String mId) {
            startToAudio(mId, AudioAct.class);
        }
    };


    @Override
    public int initLayoutId() {
        return R.layout.act_scenic_spot;
    }

    @Override
    public void initView() {
        hideHeader();

        // Every id registered here with getViewAndClick has a matching case in onViewClick, so a
        // new button needs both.
        getViewAndClick(R.id.scenic_spot_back);
        getViewAndClick(R.id.scenic_spot_share);
        getViewAndClick(R.id.scenic_spot_explanation);
        getViewAndClick(R.id.scenic_spot_tourist);
        getViewAndClick(R.id.scenic_spot_ar);
        getViewAndClick(R.id.scenic_spot_ride_card);
        getViewAndClick(R.id.scenic_spot_merchants);
        getViewAndClick(R.id.scenic_spot_specialities);
        //function
        getViewAndClick(R.id.scenic_function_voice);
        getViewAndClick(R.id.scenic_function_travel);
        getViewAndClick(R.id.scenic_function_merchant);
        getViewAndClick(R.id.scenic_function_local);
        getViewAndClick(R.id.scenic_function_line);
        getViewAndClick(R.id.scenic_spot_travel);

        scenicTitle = getView(R.id.scenic_spot_title);
        scenicSpots = getViewAndClick(R.id.scenic_spot_spots);
        scenicToilet = getViewAndClick(R.id.scenic_spot_toilet);
        scenicInterest = getViewAndClick(R.id.scenic_spot_interest);
        scenicTitleIntro = getViewAndClick(R.id.scenic_spot_title_intro);
        scenicFunction = getViewAndClick(R.id.scenic_spot_other_function);


        imageView = getView(R.id.scenic_spot_circle_bg);
        scenicAudioPlay = getViewAndClick(R.id.scenic_spot_audio_play);

        scenicLayoutFunction = getView(R.id.scenic_spot_interest_layout_function);
    }

    @Override
    public void initData() {
        // The title is shown at once and reused for the intro text, for sharing and for child
        // screens.
        extraTitle = getIntent().getStringExtra("title");
        scenicTitle.setText(extraTitle);

        id = getIntent().getStringExtra("id");
        Debug.e("---------->" + id);

        // Registered here and unregistered in onDestroy. From API 33 it is registered as not
        // exported, so other apps cannot deliver to it.
        mReceiver = new MusicBoxReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xmly.musicbox.MUSICBOX_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        // Starts MusicService before any control broadcast is sent from audioPlay.
        startService(new Intent(this, MusicService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = getView(R.id.map_view);
        // The MapView must get onCreate with the saved state before getMap is called in initMap.
        // The remaining lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState
        // and onDestroy.
        mapView.onCreate(savedInstanceState);

        initMap();
    }

    /**
     * Runs only while aMap is null. It hides the zoom buttons, moves the logo to the bottom centre
     * and starts the detail request.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);
            uiSettings.setZoomControlsEnabled(false);
            showLoading();
            requestData();
        }
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // Fetches the area detail by id and token. On success the map and fields are filled and
        // the toilet request follows; on failure noInternet is shown.
        apiHttp.getToString("http://scenic.example/index.php/api/travel/detail?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    JSONObject data = object.getJSONObject("data");

                    img = data.optString("img");
                    String mapPath = data.optString("map_path");

                    desc = data.optString("desc");
                    voicePath = data.optString("address_voice_path");
                    voicePathZh = data.optString("content_voice_path_zh");
                    voicePathEn = data.optString("content_voice_path_en");

                    String ln = data.optString("lng");
                    // An empty lng parses as 0.0 instead of throwing NumberFormatException. For
                    // example, "" gives 0.0, while "118.08" gives 118.08.
                    lng = Double.parseDouble((ln == null || ln.length() == 0) ? "0.0" : ln);

                    String la = data.optString("lat");
                    lat = Double.parseDouble((la == null || la.length() == 0) ? "0.0" : la);

                    String l_lat = data.optString("l_lat"),
                            l_lng = data.optString("l_lng"),
                            r_lat = data.optString("r_lat"),
                            r_lng = data.optString("r_lng");

                    // A missing corner coordinate stays 0. For example, if only r_lat and r_lng
                    // are present, the overlay's other corner is at (0, 0).
                    double l_lats = 0, l_lngs = 0, r_lats = 0, r_lngs = 0;

                    if (!TextUtils.isEmpty(l_lat)) {
                        l_lats = Double.parseDouble(l_lat);
                    }

                    if (!TextUtils.isEmpty(l_lng)) {
                        l_lngs = Double.parseDouble(l_lng);
                    }

                    if (!TextUtils.isEmpty(r_lat)) {
                        r_lats = Double.parseDouble(r_lat);
                    }

                    if (!TextUtils.isEmpty(r_lng)) {
                        r_lngs = Double.parseDouble(r_lng);
                    }

                    JSONArray intro = data.optJSONArray("points_intro");

                    for (int i = 0; i < intro.length(); i++) {
                        JSONObject o = intro.optJSONObject(i);
                        if (TextUtils.isEmpty(o.optString("lat")) || TextUtils.isEmpty(o.optString("lng"))) continue;//没有坐标的点不上图
                        // Only points that have both lat and lng are added, as MarkerBean(id, lat,
                        // lng, img).
                        spotData.add(new MarkerBean(o.optInt("id"), Double.parseDouble(o.optString("lat")), Double.parseDouble(o.optString("lng")), o.optString("img")));
                    }

                    // Centres on the area's own lat/lng at zoom 17, before the overlay image has
                    // loaded.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lng), 17));

                    // Final copies are needed because the anonymous Glide target captures these
                    // values.
                    final double finalL_lats = l_lats;
                    final double finalL_lngs = l_lngs;
                    final double finalR_lats = r_lats;
                    final double finalR_lngs = r_lngs;
                    // The overlay is added only when Glide delivers the bitmap, so it can appear
                    // after the markers. LatLngBounds.Builder includes both points, so the same
                    // box results whichever corner is north-east.
                    Glide.with(context).load("http://scenic.example" + mapPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(new LatLng(finalL_lats, finalL_lngs))
                                    .include(new LatLng(finalR_lats, finalR_lngs))
                                    .build();
                            aMap.addGroundOverlay(new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)
                                    .transparency(0.f)
                                    .image(BitmapDescriptorFactory.fromBitmap(resource))
                                    .positionFromBounds(bounds));
                        }
                    });

                    // Sets the starting narration track from LAN_CHANGE. onLanChange repeats this
                    // switch when the language changes later.
                    switch (LAN_CHANGE) {
                        case 0:
                            MusicService.path = "http://scenic.example" + voicePathZh;
                            break;
                        case 1:
                            MusicService.path = "http://scenic.example" + voicePathEn;
                            break;
                    }

                    Glide.with(context).load("http://scenic.example" + img).error(R.drawable.icon_img_load_style1).into(imageView);
                    scenicTitleIntro.setText(extraTitle);
                    // Stored on MusicService so that onActivityResult can reload the image from
                    // MusicService.img after a child screen returns.
                    MusicService.img = img;

                    // Built only after spotData is filled from this response. The spots button
                    // later redraws from the same list.
                    markerSpot = new MarkerSpot(aMap, context, spotData, id);
                    markerSpot.setListener(listener);
                    // Chains the toilet request so that it runs only after the detail request
                    // succeeds.
                    updateUI();

                    showCView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                noInternet();
            }
        });
    }

    /**
     * Fetches toilet points for the same id into restData. It calls showCView on success and does
     * nothing on error.
     */
    @Override
    public void updateUI() {
        ApiHttp api = new ApiHttp(context);
        api.putUrl("id", id);
        api.putUrl("token", ACache.get(context).getAsString("token"));
        api.getToString("http://scenic.example/index.php/api/travel/toilet?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        if (TextUtils.isEmpty(o.optString("lat")) || TextUtils.isEmpty(o.optString("lng"))) continue;//没有坐标的点不上图
                        // Toilet points use the same MarkerBean fields as spots, and points
                        // without coordinates are skipped in the same way.
                        restData.add(new MarkerBean(o.optInt("id"), Double.parseDouble(o.optString("lat")), Double.parseDouble(o.optString("lng")), o.optString("img")));
                    }

                    showCView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    /**
     * Passes the area's fields to the target screen. voiceCh carries address_voice_path, while
     * voiceEn carries the English content track. Request code 100 is sent, but onActivityResult
     * handles every return the same way.
     */
    private void startToAudio(String mId, Class clz) {
        Intent intent = new Intent(ScenicSpotAct.this, clz);
        intent.putExtra("id", id);
        intent.putExtra("mId", mId);
        intent.putExtra("title", extraTitle);
        intent.putExtra("desc", desc);
        intent.putExtra("voiceCh", voicePath);
        intent.putExtra("voiceEn", voicePathEn);
        intent.putExtra("img", img);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onViewClick(View v) {
        // A shared empty intent used by the cases that only add the area id or coordinates. The
        // merchant and local cases build their own.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.scenic_spot_back:
                finish();
                break;
            case R.id.scenic_spot_share:
                // The share link is built from the area id. Outcomes are reported through
                // umShareListener.
                String url = "http://scenic.example/home/city/scenicshare?id=" + id;
                ShareUtils.share(context, img, extraTitle, desc, url, umShareListener);
                break;
            case R.id.scenic_spot_explanation:
                startToAudio("", ExplanationListAct.class);
                break;
            case R.id.scenic_spot_tourist:
                intent.putExtra("id", id);
                startAct(intent, TouringGuideAct.class);
                break;
            case R.id.scenic_spot_ar:
                this.startAct(ArFullSpotAct.class);
                break;
            case R.id.scenic_spot_ride_card:
                intent.putExtra("id", id);
                startAct(intent, RideCardAct.class);
                break;
            case R.id.scenic_spot_merchants:
                // lat and lng are sent as strings, so 0.0 arrives as "0.0" when the response had
                // no coordinates.
                intent.putExtra("lat", lat + "");
                intent.putExtra("lng", lng + "");
                startAct(intent, MerchantAct.class);
                break;
            case R.id.scenic_spot_specialities:
                startAct(LocalSpecialAct.class);
                break;
            case R.id.scenic_function_voice:
                AudioLanDialog lanDialog = new AudioLanDialog(context);
                lanDialog.show();
                // This activity is the listener, so a language change in the dialog calls
                // onLanChange.
                lanDialog.setListener(this);
                break;
            case R.id.scenic_function_merchant:
                Intent intent1 = new Intent();
                // cate_id is sent as an int and type as a String, with values 1 and "1" here.
                intent1.putExtra("cate_id", 1);
                intent1.putExtra("type", "1");
                startAct(intent1, LocalTypeAct.class);
                break;
            case R.id.scenic_function_local:
                Intent intent2 = new Intent();
                intent2.putExtra("cate_id", 2);
                intent2.putExtra("type", "2");
                startAct(intent2, LocalTypeAct.class);
                break;
            case R.id.scenic_function_travel:
                startAct(TravelImageAct.class);
                break;
            case R.id.scenic_function_line:
                intent.putExtra("id", id);
                startAct(intent, RouteAct.class);
                break;
            case R.id.scenic_spot_travel:
                intent.putExtra("id", id);
                startAct(intent, SpotWalkAct.class);
                break;
            case R.id.scenic_spot_spots:
                // All markers are cleared first, so only spot markers remain after this.
                clearMarker();
                markerSpot.addMarkersToMap(spotData);
                break;
            case R.id.scenic_spot_toilet:
                clearMarker();
                // The first toilet click builds MarkerRest with restData. Later clicks call
                // addMarkersToMap on the existing instance.
                if (markerRest == null) {
                    markerRest = new MarkerRest(aMap, context, restData);
                } else {
                    markerRest.addMarkersToMap(restData);
                }
                break;
            case R.id.scenic_spot_interest:
                clickInterest();
                break;
            case R.id.scenic_spot_other_function:
                clickMore();
                break;
            case R.id.scenic_spot_audio_play:
                audioPlay();
                break;
            case R.id.scenic_spot_title_intro:
                startToAudio("", AudioAct.class);
                break;
        }
    }

    /**
     * Toggles playback from MusicService.STATE. On 291 it sends 292 and shows the play icon. On
     * 290, 292 or 293 it sends 291 and shows the pause icon. Any other state does nothing. The
     * icon follows the command sent, not a reply from the service.
     */
    private void audioPlay() {
        switch (MusicService.STATE) {
            case 290:
            case 292:
            case 293:
                sendBroadcastToService(291);
                scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_pause);
                break;
            case 291:
                sendBroadcastToService(292);
                scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_play_);
                break;
        }
    }

    /**
     * Uses a different action from the one MusicBoxReceiver listens on, so these broadcasts do not
     * reach it. The state travels in the "control" extra.
     */
    protected void sendBroadcastToService(int state) {
        Intent intent = new Intent();
        intent.setAction("com.xmly.musicbox.MUSICSERVICE_ACTION");
        intent.putExtra("control", state);
        sendBroadcast(intent);
    }

    /**
     * Sends 293 and shows the play icon, then points MusicService.path at the newly chosen track.
     * The next press of the play button then sends 291 with the new path already set.
     */
    @Override
    public void onLanChange() {
        sendBroadcastToService(293);
        scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_play_);

        switch (LAN_CHANGE) {
            case 0:
                MusicService.path = "http://scenic.example" + voicePathZh;
                break;
            case 1:
                MusicService.path = "http://scenic.example" + voicePathEn;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any returning child screen refreshes the
        // audio controls from MusicService's static state.
        super.onActivityResult(requestCode, resultCode, data);

        // 291 shows the pause icon. 292 and 293 show the play icon. Any other state leaves the
        // icon unchanged.
        switch (MusicService.STATE) {
            case 291:
                scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_pause);
                isPlaying = true;
                break;
            case 292:
            case 293:
                scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_play_);
                isPlaying = false;
                break;
        }

        // The title is replaced only when MusicService.title is non-empty. Otherwise the area
        // title stays.
        if (!TextUtils.isEmpty(MusicService.title)) {
            scenicTitleIntro.setText(MusicService.title);
        }

        Glide.with(context).load("http://scenic.example" + MusicService.img).error(R.drawable.icon_img_load_style1).into(imageView);
    }

    /**
     * Removes each marker returned by getMapScreenMarkers and then requests a redraw. The filter
     * buttons call this before drawing their own set.
     */
    private void clearMarker() {
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        aMap.postInvalidate();
    }

    /**
     * Toggles the filter buttons. When open, the label text is cleared and the top icon becomes a
     * delete icon.
     */
    private void clickInterest() {
        if (isInterestClick) {
            closeInterest();
        } else {
            scenicSpots.setVisibility(View.VISIBLE);
            scenicToilet.setVisibility(View.VISIBLE);
            scenicInterest.setText("");
            // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set
            // first or the icon has no size.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_scenic_delete);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scenicInterest.setCompoundDrawables(null, drawable, null, null);
            isInterestClick = true;
        }
    }

    private void closeInterest() {
        scenicSpots.setVisibility(View.GONE);
        scenicToilet.setVisibility(View.GONE);
        scenicInterest.setText(getResources().getString(R.string.scenic_spot_interest_classification));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_scenic_interest);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scenicInterest.setCompoundDrawables(null, drawable, null, null);
        isInterestClick = false;
    }


    /**
     * Toggles the function layout. Opening it also closes the filter buttons, but opening the
     * filter buttons does not close it.
     */
    private void clickMore() {
        if (isMoreClick) {
            scenicLayoutFunction.setVisibility(View.GONE);
            scenicFunction.setText(getResources().getString(R.string.scenic_spot_function_open));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_scenic_function_open);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scenicFunction.setCompoundDrawables(null, drawable, null, null);
            isMoreClick = false;
        } else {
            scenicLayoutFunction.setVisibility(View.VISIBLE);
            scenicFunction.setText(getResources().getString(R.string.scenic_spot_function_close));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_scenic_function_close);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scenicFunction.setCompoundDrawables(null, drawable, null, null);
            isMoreClick = true;

            if (isInterestClick) {
                closeInterest();
            }
        }
    }

    /**
     * Shows a toast for success, error and cancel. On error, the throwable's message is logged
     * when present.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Debug.e("plat", "platform" + platform);
            Toast.makeText(ScenicSpotAct.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ScenicSpotAct.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ScenicSpotAct.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver registered in initData and sends 293 to the service as the screen
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        unregisterReceiver(mReceiver);
        sendBroadcastToService(293);
    }

    /**
     * Reacts only when the isComplete extra is true, which defaults to false, by resetting the
     * button to the play icon.
     */
    class MusicBoxReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isComplete = intent.getBooleanExtra("isComplete", false);
            if (isComplete) {
                scenicAudioPlay.setImageResource(R.drawable.icon_scenic_list_play_);
            }
        }
    }

}
