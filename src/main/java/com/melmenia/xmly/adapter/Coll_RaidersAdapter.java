/*
 * Binds a list of CollCommodityBean favourites into RecyclerView rows and forwards row taps and
 * delete-button taps to an OnItem callback by position. onCreateViewHolder inflates
 * item_coll_raiders, and the ViewHolder caches its views once; onBindViewHolder then fills them
 * from the bean at that position. Beans whose isArticle() returns false show a remote image, a
 * title and a description. The rest show the placeholder image and a deletion notice picked from
 * the status code. setOnitem must be called before any row is tapped, because both click handlers
 * call the callback without a null check.
 */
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
import com.melmenia.xmly.bean.CollCommodityBean;

import java.util.List;

public class Coll_RaidersAdapter extends RecyclerView.Adapter<Coll_RaidersAdapter.ViewHolder> {

    private Context context;
    private List<CollCommodityBean> data;
    private OnItem onitem;

    public Coll_RaidersAdapter(Context context, List<CollCommodityBean> data) {
        this.context = context;
        this.data = data;

    }

    @Override
    public Coll_RaidersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coll_raiders, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CollCommodityBean bean = data.get(position);
        String img = bean.getImg();
        if (!bean.isArticle()) {
            // The image path is appended to a fixed host, and if loading fails Glide shows the
            // placeholder drawable instead.
            Glide.with(context)
                    .load("http://assets.example" + img)
                    .error(R.drawable.icon_img_load_style1)
                    .into(holder.imageView);
            holder.textView_title.setText(bean.getTitle());
            holder.textView_content.setText(bean.getDesc());
        } else {
            holder.imageView.setImageResource(R.drawable.icon_img_load_style1);
            String deletedTitle = "";
            // Status "1", "2" and "3" each map to one fixed notice. "4" picks between two notices
            // by getType(), 2 versus any other value. Any other status leaves the title empty.
            switch (bean.getStatas()) {
                case "1":
                    deletedTitle = "该线路已被删除";
                    break;
                case "2":
                    deletedTitle = "该游记已被删除";
                    break;
                case "3":
                    deletedTitle = "该攻略已被删除";
                    break;
                case "4":
                    if (bean.getType() == 2) {
                        deletedTitle = "该酒店已被删除";
                    } else {
                        deletedTitle = "该商品已被删除";
                    }
                    break;
            }
            holder.textView_title.setText(deletedTitle);
        }
        String created_at = bean.getDate();
        // The favourite line is only set when a date is present, and that date must then have at
        // least 16 characters. substring keeps the first 16, so a value shaped like yyyy-MM-dd
        // HH:mm:ss is shown as yyyy-MM-dd HH:mm after the Favorite label.
        if (!TextUtils.isEmpty(created_at)) {
            holder.textView_privice.setText(context.getString(R.string.Favorite) + created_at.substring(0, 16));
        }


        // Both lambdas capture the position passed to this bind call and hand it to the callback
        // unchanged.
        holder.layout.setOnClickListener(view -> {
            onitem.backItem(position);
        });
        holder.delete.setOnClickListener(view -> {

            onitem.onItemDelete(position);
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView_title, textView_content, textView_privice;
        private LinearLayout layout;


        Button delete;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView3);
            textView_title = itemView.findViewById(R.id.textView_title);
            textView_content = itemView.findViewById(R.id.textView_content);
            textView_privice = itemView.findViewById(R.id.textView_privice);
            layout = itemView.findViewById(R.id.layout);
            delete = itemView.findViewById(R.id.system_delete);

        }
    }

    /**
     * Implemented by the host screen: backItem fires on a tap on the row layout, and onItemDelete
     * fires on the delete button. Each receives the bound position.
     */
    public interface OnItem {
        void backItem(int position);

        void onItemDelete(int position);
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }


}
