/*
 * Shows TravelEssentialBean.DataBean items in a RecyclerView with an image, a title and a view
 * count. Taps on a row are reported through the OnItem callback registered with setOnitem. The
 * context passed to the constructor serves image loading, image sizing and string lookup.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelEssentialBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

public class TraEssentialAdapter extends RecyclerView.Adapter<TraEssentialAdapter.ViewHolder> {

    private OnItem onitem;

    private List<TravelEssentialBean.DataBean> data;
    private Context context;

    public TraEssentialAdapter(List<TravelEssentialBean.DataBean> data, Context context) {
        super();
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the XML root's layout params are dropped and
        // RecyclerView supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_traessential, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The handler reports the position captured at bind time. setOnitem must be called before
        // any row is tapped.
        holder.itemView.setOnClickListener((v) -> {
            onitem.backItem(position);
        });
        TravelEssentialBean.DataBean bean = data.get(position);
        // Sizing runs on every bind, before Glide loads into the view, so recycled rows are
        // resized too.
        ImgUtil.setLayoutWidthAndHeight(context, holder.imageView);
        Glide.with(context)
                .load("http://travel.app.example" + bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.imageView);

        holder.tv_title.setText(bean.getTitle());
        // The count is the raw view number followed by the people string; for example, a view_num
        // of 120 shows as 120 followed by that resource's text.
        holder.tv_counts.setText(bean.getView_num() + context.getString(R.string.people));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_title;
        private TextView tv_counts;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView2);
            tv_title = itemView.findViewById(R.id.textView_title);
            tv_counts = itemView.findViewById(R.id.textView_conts);
        }
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }

    public interface OnItem {
        void backItem(int position);
    }
}
