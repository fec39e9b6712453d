/*
 * Gives each fragment the shared act_base frame. onCreateView inflates the frame, adds the
 * subclass layout to the content container and hides the back button. It then calls initView and
 * initData in that order, so both can already find views through getView. context is stored in
 * onAttach, which runs before onCreateView, and the intent helpers use it. showLoading and
 * showCView switch between the loading view and the content, hiding the no-network view in both
 * cases; clicks wired through getViewAndClick reach onViewClick.
 */
package com.melmenia.xmly.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmenia.xmly.R;

/**
 * Base of every fragment: the same frame as BaseAct (title bar, content, loading and no-network
 * views). onCreateView runs initView then initData; context is set on attach.
 */
public abstract class BaseFgt extends Fragment implements View.OnClickListener {
    protected Context context;
    private View root, content, loading, noNet;

    public abstract int initLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void requestData();

    public abstract void updateUI();

    public abstract void onViewClick(View v);

    /** A message from the host. */
    public abstract void sendMsg(int flag, Object obj);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.act_base, container, false);
        loading = root.findViewById(R.id.base_loading);
        noNet = root.findViewById(R.id.base_no_net);
        ViewGroup frame = (ViewGroup) root.findViewById(R.id.base_content);
        content = inflater.inflate(initLayoutId(), frame, false);
        // Adding at index 0 puts the layout before any children the container already has, so
        // those draw above it.
        frame.addView(content, 0);
        // Fragments get no back arrow; the back view is made invisible but keeps its space in the
        // header.
        root.findViewById(R.id.base_back).setVisibility(View.INVISIBLE);
        initView();
        initData();
        return root;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // root is null until onCreateView runs, so calling this earlier throws a
        // NullPointerException.
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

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

    public void startAct(Intent intent, Class<?> cls) {
        // Needs the context set in onAttach, so call this only while the fragment is attached.
        intent.setClass(context, cls);
        startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(context, cls), requestCode);
    }

    public void hideHeader() {
        root.findViewById(R.id.base_header).setVisibility(View.GONE);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
        // content becomes INVISIBLE rather than GONE, so it keeps its layout size while the
        // loading view shows.
        content.setVisibility(View.INVISIBLE);
    }

    public void showCView() {
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }
}
