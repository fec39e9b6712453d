package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melmenia.xmly.R;

/**
 * The filter / sort popups: the options of one string-array dropped down under the anchor
 * (the list header). A tap hands its position to onPick and closes; a tap outside only closes.
 * Callers watch the closing through setOnDismissListener, so this class sets none.
 */
abstract class OptionPopwin extends PopupWindow {
    private View anchor;

    OptionPopwin(Context context, View anchor, int optionsId) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_option_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        ListView list = (ListView) getContentView().findViewById(R.id.pop_option_list);
        list.setAdapter(new ArrayAdapter<>(context, R.layout.item_pop_option,
                context.getResources().getStringArray(optionsId)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
                dismiss();
            }
        });
    }

    /** 展示在头部下方 */
    public void show() {
        showAsDropDown(anchor);
    }

    abstract void onPick(int position);
}
