package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MyWantingBean;

import java.util.List;

/**
 * Shows a list of wanted places, each with an image, a title, a description and an optional
 * address. It keeps the list passed to the constructor and reads it directly in onBindViewHolder
 * and getItemCount. Each bind sends row taps and delete taps to one OnItem callback, passing the
 * bound position.
 */
public class WantingAdapter extends RecyclerView.Adapter<WantingAdapter.ViewHolder> {

    private Context context;
    private List<MyWantingBean> data;
    private OnItem onitem;

    /**
     * The list reference is kept as given, so changes the caller makes to it appear here after a
     * notify call.
     */
    public WantingAdapter(Context context, List<MyWantingBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflater ignores the item root's layout_* attributes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wanting, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
            //条目点击事件
            holder.layout.setOnClickListener(v -> onitem.backItem(position));
            // Both lambdas read onitem at click time, so setOnitem must be called before the user
            // taps a row or a delete button.
            holder.delete.setOnClickListener(v -> onitem.onItemDelete(position));


            MyWantingBean bean = data.get(position);
            holder.tv_title.setText(bean.getTitle());
            holder.tv_content.setText(bean.getDesc());
            // TextUtils.isEmpty treats both null and "" as empty. The else branch resets VISIBLE
            // because a recycled holder may still be hidden from an earlier bind.
            if (TextUtils.isEmpty(bean.getAddress())) {
                holder.tv_addres.setVisibility(View.GONE);
            } else {
                holder.tv_addres.setVisibility(View.VISIBLE);
                holder.tv_addres.setText(bean.getAddress());
            }
            //加载图片
            Glide.with(context)
                    .load("http://travel.example" + bean.getImg())
                    .error(R.drawable.icon_img_load_style1)
                    .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so a null list passed to the constructor fails
        // here.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_title, tv_content, tv_addres;
        private LinearLayout layout;
        Button delete;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView3);
            tv_title = itemView.findViewById(R.id.textView_title);
            tv_content = itemView.findViewById(R.id.textView_content);
            tv_addres = itemView.findViewById(R.id.textView_address);
            layout = itemView.findViewById(R.id.layout);
            delete = itemView.findViewById(R.id.system_delete);
        }
    }

    /**
     * One callback carries two events: backItem for tapping the row and onItemDelete for the
     * delete button.
     */
    public interface OnItem {
        void backItem(int position);
        void onItemDelete(int position);
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }
}
