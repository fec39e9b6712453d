/*
 * Shows shop items as rows with a title, a price and an image, and passes row clicks to an
 * optional listener. Rows are read by position from the list given to the constructor. The
 * listener can be set at any time because it is checked on each click.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MallBean;

import java.util.List;

/**
 * 商城
 */

public class MallAdapter extends RecyclerView.Adapter<MallAdapter.ViewHolder> {
    private List<MallBean> data;
    private Context context;
    private OnItemClickListener listener;

    public MallAdapter(List<MallBean> data, Context context) {
        this.data = data;
        this.context = context;

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MallBean bean=data.get(position);
        holder.title.setText(bean.getTitle());
        // Appending an empty string turns the price into text, so a price of 30 shows as "30".
        holder.score.setText(bean.getPrice()+"");
        // The image path is appended to a fixed host prefix, and a failed load shows the
        // placeholder drawable.
        Glide.with(context)
                .load("http://travel.example"+bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // Sends the adapter position minus two, read when tapped, so the row at
                    // adapter position 5 reports 3.
                    listener.onItemClickListener(holder.getAdapterPosition()-2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class  ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        ImageView img;
        TextView title,score;
        public ViewHolder(View v) {
            super(v);
            layout=v.findViewById(R.id.layout);
            img=v.findViewById(R.id.item_mall_img);
            title=v.findViewById(R.id.item_mall_title);
            score=v.findViewById(R.id.item_mall_score);
        }
    }

    public interface OnItemClickListener{
        void onItemClickListener(int position);
    }
}
