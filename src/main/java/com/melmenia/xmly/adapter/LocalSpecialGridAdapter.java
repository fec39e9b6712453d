/*
 * Binds product entries to grid cells, each showing a title, a price, a sales count and a remotely
 * loaded image. Holders read the value given to setType when they are built, so setType has to be
 * called before the list first lays out. onBindViewHolder fills each cell from the entry at its
 * position, and clicks go to an optional listener with the position shifted down by one.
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
import com.melmenia.xmly.bean.LocalSpecialGridBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 当地特产
 */

public class LocalSpecialGridAdapter extends RecyclerView.Adapter<LocalSpecialGridAdapter.ViewHolder> {
    private List<LocalSpecialGridBean.DataBean> data;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Compared with "1" by equals in every holder constructor, so it must be non-null by then.
     */
    private String type;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public LocalSpecialGridAdapter(Context context, List<LocalSpecialGridBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_special, parent, false);
        return new ViewHolder(view);
    }

    //type 为 "1" 时按比例设置图片宽高
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LocalSpecialGridBean.DataBean dataBean = data.get(position);
        holder.title.setText(dataBean.getTitle());
        // Type 2 entries get a literal yuan sign and show the item_local view, and any other type
        // uses the money string resource and hides it.
        if(dataBean.getType()==2){
            holder.price.setText("￥"+ dataBean.getPrice());
            holder.item_local.setVisibility(View.VISIBLE);
        }else {
            holder.price.setText(context.getString(R.string.money)+dataBean.getPrice());
            holder.item_local.setVisibility(View.GONE);
        }

        // Count first, then the localized suffix: 15 becomes "15" followed by the peoplepay
        // string.
        holder.count.setText(dataBean.getSell_num() + context.getString(R.string.peoplepay));
        // The stored path is appended to a fixed host prefix, and a failed load shows the
        // placeholder drawable.
        Glide.with(context)
                .load("http://travel.example" + dataBean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.layout.setOnClickListener(v -> {
            if (listener != null) {
                // Sends one less than the adapter position read at click time, so the cell at
                // adapter position 3 reports 2.
                listener.onItemClickListener(holder.getAdapterPosition() - 1);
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
        TextView title, price, count,item_local;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.grid_layout);
            img = v.findViewById(R.id.item_local_img);
            // Only type "1" resizes the image through ImgUtil, while other types keep the layout's
            // own size.
            if (type.equals("1")) {
                ImgUtil.setLayoutWidthAndHeight(context, img);
            }
            title = v.findViewById(R.id.item_local_title);
            price = v.findViewById(R.id.item_local_price);
            count = v.findViewById(R.id.item_local_count);
            item_local=v.findViewById(R.id.item_local);
        }
    }


    public interface OnItemClickListener {
        void onItemClickListener(int pos);
    }


}
