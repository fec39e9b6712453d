/*
 * Fills cells from FragMoreBean items with an image and a title. Each cell is inflated once and
 * then reused through the ViewHolder stored in its tag. Every getView call fills the cell from
 * getItem at the given position.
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
import com.melmenia.xmly.bean.FragMoreBean;

import java.util.List;

public class FragMoreAdapter extends MyBaseAdapter<FragMoreBean> {

    private List<FragMoreBean> data;
    /**
     * The same context that is passed to the parent constructor, kept here for Glide loads in
     * getView.
     */
    private Context context;

    public FragMoreAdapter(Context context, List<FragMoreBean> data) {
        super(context, data);

        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflate(R.layout.item_frg_more);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FragMoreBean fragMoreBean = getItem(position);

        Glide.with(context)
                .load("http://img-server.example" + fragMoreBean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        // Items come from getItem, which reads the list handed to the parent constructor.
        holder.title.setText(fragMoreBean.getTitle());

        return convertView;
    }

    class ViewHolder{
        ImageView img;
        TextView title;

        public ViewHolder(View v) {
            img = getView(v, R.id.item_frag_more_img);
            title = getView(v, R.id.item_frag_more_title);

            // Storing the holder as the tag here is what lets getView read it back from a recycled
            // convertView.
            v.setTag(this);
        }
    }
}
