/*
 * Shows a list of CollCommodityBean favourites in RecyclerView rows built from item_coll_travels,
 * and reports row taps and delete taps to an OnItem callback by position. Each bind reads the bean
 * at that position. When isArticle() is false, it loads the image and shows the title and
 * description; otherwise it shows the placeholder image and a deletion notice chosen from the
 * status code. Every row also shows the Favorite label with the trimmed date. setOnitem has to be
 * called before rows are tapped, since the handlers use the callback without a null check.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class Coll_TravelsAdapter extends RecyclerView.Adapter<Coll_TravelsAdapter.ViewHolder> {

    private Context context;
    private List<CollCommodityBean> data;
    private OnItem onitem;

    public Coll_TravelsAdapter(Context context, List<CollCommodityBean> data) {
        this.context = context;
        this.data = data;

    }


    @Override
    public Coll_TravelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coll_travels, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CollCommodityBean bean = data.get(position);

        if (!bean.isArticle()) {
            String img = bean.getImg();
            // The image path is appended to a fixed host, with the placeholder drawable shown if
            // loading fails.
            Glide.with(context)
                    .load("http://assets.example" + img)
                    .error(R.drawable.icon_img_load_style1)
                    .into(holder.imageView);
            holder.textView_title.setText(bean.getTitle());
            holder.textView_content.setText(bean.getDesc());
        } else {
            holder.imageView.setImageResource(R.drawable.icon_img_load_style1);
            String deletedTitle = "";
            // Status "1" to "4" each map to one fixed notice with no type check, and any other
            // status leaves the title empty.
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
                    deletedTitle = "该商品已被删除";
                    break;
            }
            holder.textView_title.setText(deletedTitle);
        }
        // This runs for every row, so getDate() must be non-null and at least 16 characters long.
        // substring keeps the first 16, so yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm.
        holder.textView_privice.setText(context.getString(R.string.Favorite) + bean.getDate().substring(0, 16));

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


    /**
     * Looks up its views once at creation, so each bind only sets values.
     */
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
            layout = itemView.findViewById(R.id.layout);
            delete = itemView.findViewById(R.id.system_delete);
            textView_privice = itemView.findViewById(R.id.textView_privice);
        }
    }

    /**
     * backItem is for a tap on the row layout, and onItemDelete is for the delete button. Both are
     * given the position from the bind call.
     */
    public interface OnItem {
        void backItem(int position);

        void onItemDelete(int position);
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }

}
