/*
 * ListView adapter that puts each SearchBean's content text into the tv_title view of an
 * item_city_txt row, reusing rows through a ViewHolder kept in the view's tag.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.SearchBean;

import java.util.List;

/**
 * 搜索结果Adapter，每行一个名称
 */
public class SearchAdapter extends MyBaseAdapter<SearchBean> {

    public SearchAdapter(Context context, List<SearchBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.item_city_txt);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind only sets the text, which replaces whatever a recycled row showed before.
        holder.title.setText(getItem(position).getContent());
        return convertView;
    }

    class ViewHolder {
        TextView title;

        public ViewHolder(View v) {
            title = getView(v, R.id.tv_title);
            // getView's else branch reads the holder back from this tag.
            v.setTag(this);
        }
    }
}
