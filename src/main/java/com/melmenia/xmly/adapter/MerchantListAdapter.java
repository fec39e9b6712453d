/*
 * Lists merchants as rows with an image, a title, a description and a want-to-go count. Row taps
 * go to an optional listener, which can be set at any time and is checked on each tap. The
 * listener gets the row's adapter position unchanged.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MerchantListBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 商家服务列表
 */

public class MerchantListAdapter extends RecyclerView.Adapter<MerchantListAdapter.ViewHolder> {
    private Context context;
    private List<MerchantListBean> data;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MerchantListAdapter(Context context, List<MerchantListBean> data) {
        this.context = context;
        this.data = data;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_list,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MerchantListBean bean=data.get(position);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getDesc());
        holder.count.setText(bean.getWant_to_go_num());
        // The image path is appended to a fixed host prefix, and a failed load shows the
        // placeholder drawable.
        Glide.with(context)
                .load("http://travel.example"+bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.layout.setOnClickListener(v->{
            if(listener!=null){
                // The position is read when tapped, so it stays right after rows move.
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder  extends RecyclerView.ViewHolder{

        RelativeLayout layout;
        ImageView img;
        TextView title,content,count;
        public ViewHolder(View v) {
            super(v);
            layout=v.findViewById(R.id.item_merchant_layout);
            img=v.findViewById(R.id.item_merchant_img);
            // Done in the constructor, so each holder's image is resized once and keeps that size
            // across rebinds.
            ImgUtil.setLayoutWidthAndHeight(context,img);
            title=v.findViewById(R.id.item_merchant_title);
            content=v.findViewById(R.id.item_merchant_content);
            count=v.findViewById(R.id.item_mer_type_count);
        }
    }

    public interface  OnItemClickListener{
        void onItemClickListener(int position);
    }
}
