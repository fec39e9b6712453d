package com.melmenia.xmly.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.xmly.R;

/**
 * Base of every screen: a title bar (back, title, right text or icon), the screen's own layout
 * below it, and a loading view and a no-network view over that layout.
 * onCreate runs initView then initData; requestData only runs when a screen calls it.
 */
public abstract class BaseAct extends FragmentActivity implements View.OnClickListener {
    protected Context context;
    private View header, content, loading, noNet;
    private TextView titleView, rightText;
    private TextView backView;
    private ImageView rightImg;

    public abstract int initLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void requestData();

    public abstract void updateUI();

    public abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_base);
        header = findViewById(R.id.base_header);
        titleView = (TextView) findViewById(R.id.base_title);
        backView = (TextView) findViewById(R.id.base_back);
        rightText = (TextView) findViewById(R.id.base_right_text);
        rightImg = (ImageView) findViewById(R.id.base_right_img);
        loading = findViewById(R.id.base_loading);
        noNet = findViewById(R.id.base_no_net);
        ViewGroup container = (ViewGroup) findViewById(R.id.base_content);
        content = LayoutInflater.from(this).inflate(initLayoutId(), container, false);
        container.addView(content, 0);
        backView.setOnClickListener(v -> finish());
        rightText.setOnClickListener(v -> onRightClick());
        rightImg.setOnClickListener(v -> onRightClick());
        initView();
        initData();
    }

    /** The right-hand text or icon of the title bar was clicked. */
    public void onRightClick() {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /** Finds the view and routes its clicks to onViewClick. */
    public <T extends View> T getViewAndClick(int id) {
        T view = getView(id);
        view.setOnClickListener(this);
        return view;
    }

    public <T extends View> T getViewAndClick(View parent, int id) {
        T view = getView(parent, id);
        view.setOnClickListener(this);
        return view;
    }

    public void setOnClickListener(int id) {
        getViewAndClick(id);
    }

    public void startAct(Class<?> cls) {
        startAct(new Intent(), cls);
    }

    /** Starts the screen with the intent's extras; may be called from a worker thread. */
    public void startAct(final Intent intent, Class<?> cls) {
        intent.setClass(this, cls);
        runOnUiThread(() -> startActivity(intent));
    }

    /** Starts the screen on a new back stack, closing every screen before it. */
    public void startActClear(Intent intent, Class<?> cls) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startAct(intent, cls);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /************* 标题栏 *************/

    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    /** Title only, no back arrow. */
    public void setTbTitle(int resId) {
        titleView.setText(resId);
        backView.setVisibility(View.INVISIBLE);
    }

    public void setBackTitle(int resId) {
        setBackTitle(getString(resId));
    }

    public void setBackTitle(String title) {
        titleView.setText(title);
        backView.setVisibility(View.VISIBLE);
    }

    public void setRightTitle(int titleRes, int rightTextRes) {
        setBackTitle(titleRes);
        rightText.setText(rightTextRes);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setBackRightTitle(int titleRes, int rightDrawableRes) {
        setBackTitle(titleRes);
        rightImg.setImageResource(rightDrawableRes);
        rightImg.setVisibility(View.VISIBLE);
    }

    /** A title set on the activity shows in the title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    /************* 加载 / 无网络 *************/

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
        content.setVisibility(View.INVISIBLE);
    }

    public void showCView() {
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    public void noInternet() {
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
