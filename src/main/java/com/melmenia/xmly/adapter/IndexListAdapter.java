/*
 * Fills ListView rows for IndexListBean items through MyBaseAdapter. Each row shows the title and
 * one of two image resources, and the text colour depends on the bean's isSelect flag. Selection
 * lives in the beans, so the caller changes the flags and refreshes the list.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.IndexListBean;

import java.util.List;

/**
 * 首页城市Adapter
 *
 */

public class IndexListAdapter extends MyBaseAdapter<IndexListBean> {
    public IndexListAdapter(Context context, List<IndexListBean> data) {
        super(context, data);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a holder, which stores itself as the tag; a reused row
        // gets its holder back from that tag.
        if (convertView == null) {
            convertView = inflate(R.layout.item_index_city);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndexListBean bean = getItem(position);
        // Selected rows use getBg2 and #00d3aa, others use getBg1 and #999999. Both branches set
        // both values because reused rows keep the previous state.
        if (bean.isSelect()) {
            holder.img.setImageResource(bean.getBg2());
            holder.title.setTextColor(Color.parseColor("#00d3aa"));
        } else {
            holder.img.setImageResource(bean.getBg1());
            holder.title.setTextColor(Color.parseColor("#999999"));
        }
        holder.title.setText(bean.getTitle());
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;

        public ViewHolder(View v) {
            img = getView(v, R.id.image);
            title = getView(v, R.id.tv_title);
            // The else branch in getView depends on this tag being set.
            v.setTag(this);
        }
    }
}
