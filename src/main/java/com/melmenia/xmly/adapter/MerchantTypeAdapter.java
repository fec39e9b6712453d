/*
 * Binds merchant-type entries to list rows, filling each row's title, description and want-to-go
 * count and loading its image through Glide. Row clicks go to an optional listener set through
 * setListener, which receives the adapter position at the moment of the click.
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
import com.melmenia.xmly.bean.MerchantTypeBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

public class MerchantTypeAdapter extends RecyclerView.Adapter<MerchantTypeAdapter.ViewHolder> {

    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener listener;
    private Context context;
    private List<MerchantTypeBean.DataBean> data;

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MerchantTypeAdapter(Context context, List<MerchantTypeBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the layout's root parameters resolve
        // while RecyclerView keeps control of adding the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mer_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MerchantTypeBean.DataBean bean = data.get(position);
        holder.title.setText(bean.getName());
        holder.content.setText(bean.getDesc());
        // Appending an empty string turns the numeric count into text; passing a bare int to
        // setText would be read as a string resource id.
        holder.count.setText(bean.getWant_to_go_num()+"");
        // The image path from the bean is appended to a fixed host prefix; if loading fails, the
        // fallback drawable is shown instead.
        Glide.with(context).load("http://images.example"+bean.getImg()).error(R.drawable.icon_img_load_style1).into(holder.img);
        holder.layout.setOnClickListener(v -> {
            if (listener != null) {
                // The position is looked up when the click happens rather than captured at bind
                // time, so it stays correct after items shift without a rebind.
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView img;
        TextView title, content, count;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_mer_type_layout);
            img = v.findViewById(R.id.item_mer_type_img);
            // Sizing happens once per holder at creation, so recycled rows keep the size without
            // repeating the call in onBindViewHolder.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            title = v.findViewById(R.id.item_mer_type_title);
            content = v.findViewById(R.id.item_mer_type_content);
            count = v.findViewById(R.id.item_mer_type_count);
        }
    }
}
