/*
 * Shows IndexGridBean items as grid cells, each with a title, a getTitleEn text, a level label and
 * a background image from the server. The Context comes from the parent in onCreateViewHolder, and
 * binding uses it; RecyclerView always creates a holder before binding it. The click listener is
 * optional and is set through setListener.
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
import com.melmenia.xmly.bean.IndexGridBean;

import java.util.List;

/**
 * 首页景点Adapter
 *
 */
public class IndexGridAdapter extends RecyclerView.Adapter<IndexGridAdapter.ViewHolder> {

    /**
     * Null until the first row is created, then taken from the RecyclerView.
     */
    private Context context;
    private List<IndexGridBean> data;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public IndexGridAdapter(List<IndexGridBean> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Passing the parent with attachToRoot false resolves layout params against the
        // RecyclerView but lets the RecyclerView add the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_sports, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IndexGridBean bean = data.get(position);
        String level = "";
        // cateId is parsed as an integer and repeated as that many "A" characters, so "3" gives
        // "AAA". Zero or a negative value gives an empty string, and non-numeric text throws
        // NumberFormatException.
        for (int i = 0; i < Integer.parseInt(bean.getCateId()); i++) {
            level = level + "A";
        }
        holder.level.setText(String.format(context.getString(R.string.scenic_level),level));
        holder.chinese.setText(bean.getTitle());
        holder.english.setText(bean.getTitleEn());
        // The same drawable is shown while loading and when the load fails.
        Glide.with(context).load("http://app-server.example" + bean.getImg())
                .placeholder(R.drawable.icon_img_load_style3)
                .error(R.drawable.icon_img_load_style3)
                .into(holder.img);
        holder.layout.setOnClickListener((View v)->{
            // Nothing happens on click when no listener has been set.
            if (listener!=null){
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
        TextView chinese,english,level;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.grid_layout);
            img = v.findViewById(R.id.grid_bg);
            chinese = v.findViewById(R.id.grid_chinese);
            english = v.findViewById(R.id.grid_english);
            level = v.findViewById(R.id.grid_level);
        }
    }
    public interface OnItemClickListener {
        void onItemClickListener(int pos);
    }
}
