/*
 * Grid adapter that shows each TravelEditBean's bitmap in an item_travel_edit cell, keeping the
 * holder in the view's tag for reuse. Cells only display the bitmap; no click handling is set
 * here.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelEditBean;

import java.util.List;

/**
 * 发布旅行圈的图片格子；最后一格是"添加"图标，点击由页面处理
 */
public class TravelEditAdapter extends MyBaseAdapter<TravelEditBean> {

    public TravelEditAdapter(Context context, List<TravelEditBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.item_travel_edit);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the cell's bitmap, so a recycled cell never keeps the previous item's
        // image.
        holder.img.setImageBitmap(getItem(position).getBitmap());
        return convertView;
    }

    class ViewHolder {
        ImageView img;

        public ViewHolder(View v) {
            img = getView(v, R.id.item_img);
            // getView's else branch reads the holder back from this tag.
            v.setTag(this);
        }
    }
}
