/*
 * Supplies grid cells for merchant services, each showing an icon and a name, through the
 * MyBaseAdapter base. getView reuses a recycled cell when one is passed in. It finds that cell's
 * holder through the view tag that the holder constructor sets.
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

/**
 * 商家服务
 */

public class MerchantGridAdapter  extends MyBaseAdapter<MerchantGridBean.DataBean> {

    public MerchantGridAdapter(Context context, List<MerchantGridBean.DataBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh=null;
        // A cell is inflated only when there is nothing to recycle. Otherwise the holder stored on
        // the recycled cell is reused.
        if(view==null){
            view=inflate(R.layout.item_merchat_grid);
            vh=new ViewHolder(view);
        }else {
            vh=(ViewHolder)view.getTag();
        }
        MerchantGridBean.DataBean bean=getItem(position);
        vh.title.setText(bean.getName());
        String iconUrl= bean.getIcon();
        // The icon path is appended to a fixed host prefix, and a failed load shows the
        // placeholder drawable.
        Glide.with(getContext())
                .load("http://travel.example"+iconUrl)
                .error(R.drawable.icon_img_load_style1)
                .into(vh.img);
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        public ViewHolder(View v) {
            img=getView(v,R.id.item_img);
            title=getView(v,R.id.item_title);
            v.setTag(this);
        }
    }
}
