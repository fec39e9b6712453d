/*
 * Serves two modes chosen by the "flag" intent extra. With "1" it hides the weather layout and
 * loads the "pathImg" URL in the WebView, titled by the "title" extra or a default title. With any
 * other value, including a missing extra, it requests the weather for the city cached in ACache
 * and fills the text views plus one row per forecast day. The loading overlay shown in initData is
 * cleared by showCView when a page finishes, when the path is empty, or when the weather reply
 * arrives. In web mode, Back first walks the WebView history.
 */
package com.melmenia.xmly.ui.act.my;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * flag "0"：当前城市的天气（旅行小工具）
 * flag "1"：打开 pathImg 网页（积分商城轮播图、旅行必备文章）
 */
public class Act_WeatherQuery extends BaseAct implements ApiCallback {
    /**
     * Read from the intent in initView and tested in initData; any value other than "1", or null,
     * means weather mode.
     */
    private String flag;
    private LinearLayout weatherLayout, futureLayout;
    private TextView city, weather, temperature, wind, humidity;
    private WebView webView;

    @Override
    public int initLayoutId() {
        return R.layout.act_weather_query;
    }

    @Override
    public void initView() {
        flag = getIntent().getStringExtra("flag");
        weatherLayout = getView(R.id.weather_layout);
        futureLayout = getView(R.id.weather_future);
        city = getView(R.id.weather_city);
        weather = getView(R.id.weather_type);
        temperature = getView(R.id.weather_temperature);
        wind = getView(R.id.weather_wind);
        humidity = getView(R.id.weather_humidity);
        webView = getView(R.id.weather_web);
    }

    @Override
    public void initData() {
        showLoading();
        if ("1".equals(flag)) {
            String title = getIntent().getStringExtra("title");
            // A missing or empty title falls back to the generic page title string.
            if (TextUtils.isEmpty(title)) {
                setBackTitle(R.string.weather_page_title);
            } else {
                setBackTitle(title);
            }
            weatherLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadPage(getIntent().getStringExtra("pathImg"));
        } else {
            setBackTitle(R.string.weather_title);
            requestData();
        }
    }

    /**
     * Settings and the client are set before loadUrl so that the first page already uses them and
     * reports its finish.
     */
    private void loadPage(String path) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every page that finishes, including links followed inside the WebView,
                // and ends the loading state.
                showCView();
            }
        });
        // The literal text "null" counts as no path: the overlay is dismissed and nothing is
        // loaded.
        if (TextUtils.isEmpty(path) || path.equals("null")) {
            showCView();
            return;
        }
        // 后台给的可能是相对路径
        if (!path.startsWith("http")) {
            // Joins with exactly one slash, so "a/b.html" and "/a/b.html" both become the host
            // followed by "/a/b.html".
            path = "http://api.example" + (path.startsWith("/") ? "" : "/") + path;
        }
        webView.loadUrl(path);
    }

    @Override
    public void requestData() {
        ACache aCache = ACache.get(context);
        String cityName = aCache.getAsString("city");
        ApiHttp apiHttp = new ApiHttp(context);
        // The city name is URL-encoded because it goes into the query string; the city id and
        // token are passed as cached.
        apiHttp.putUrl("city", encode(cityName));
        apiHttp.putUrl("city_id", aCache.getAsString("cityId"));
        apiHttp.putUrl("token", aCache.getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/tool/weather?", "0", this);
    }

    /**
     * Returns "" for null, so the parameter is still sent but empty. UTF-8 support is required on
     * every Java platform, so the raw-value fallback is not expected to run.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        try {
            // getJSONObject throws when "data" is absent, which skips every update below. The
            // optString calls put "" in any field the reply lacks.
            JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
            city.setText(data.optString("city"));
            weather.setText(data.optString("weather"));
            temperature.setText(data.optString("temperature"));
            wind.setText(data.optString("wind"));
            humidity.setText(data.optString("humidity"));
            // Cleared first so that a second successful reply replaces the forecast rows instead
            // of stacking more rows below them.
            futureLayout.removeAllViews();
            JSONArray future = data.optJSONArray("future");
            // The null test in the loop condition turns a missing "future" array into zero rows.
            for (int i = 0; future != null && i < future.length(); i++) {
                JSONObject day = future.optJSONObject(i);
                TextView textView = new TextView(context);
                textView.setTextSize(15);
                textView.setTextColor(getResources().getColor(R.color.txt_color));
                textView.setPadding(0, 10, 0, 10);
                // Each day becomes one line made of date, weather and temperature, separated by
                // four spaces.
                textView.setText(day.optString("date") + "    " + day.optString("weather") + "    " + day.optString("temperature"));
                futureLayout.addView(textView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {
        Debug.e("------天气-----" + errors);
        noInternet();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // History is used only while web mode is visible and can go back; otherwise Back closes
        // the screen as usual.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
