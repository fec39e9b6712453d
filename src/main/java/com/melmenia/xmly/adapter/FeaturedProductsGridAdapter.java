/*
 * Fills grid cells with a merchant item's name and icon, reusing the encounter grid's item layout.
 * The items and the Context come from the MyBaseAdapter parent, so getItem supplies each cell's
 * data and getContext supplies Glide's context.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MerchantGridBean;

import java.util.List;

public class FeaturedProductsGridAdapter extends MyBaseAdapter<MerchantGridBean.DataBean> {

    public FeaturedProductsGridAdapter(Context context, List<MerchantGridBean.DataBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflate(R.layout.item_encounter_grid);
            holder = new ViewHolder(convertView);
        } else {
            // The ViewHolder constructor sets the tag, so every inflated cell already carries its
            // holder when it comes back for reuse.
            holder = (ViewHolder) convertView.getTag();
        }

        MerchantGridBean.DataBean dataBean = getItem(position);
        holder.title.setText(dataBean.getName());

        // The icon path is appended to a fixed host prefix, with a fallback drawable shown when
        // loading fails.
        Glide.with(getContext())
                .load("http://img-server.example" + dataBean.getIcon())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;

        public ViewHolder(View v) {
            img = getView(v, R.id.item_img);
            title = getView(v, R.id.item_title);

            v.setTag(this);
        }
    }
}
