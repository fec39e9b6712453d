/*
 * Shows a mixed list of text and image entries from EditBean in one RecyclerView. getItemViewType
 * picks the kind of each row from whether its bean has an image, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it and wires taps to one of the two listeners given
 * to the constructor. A text row's edit button reports its word and id, and an image row's picture
 * reports its image, uri and id.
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
import com.melmenia.xmly.bean.EditBean;

import java.util.List;

/**整合适配器
 *
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Both listeners are called without a null check, so each one must be supplied whenever rows
     * of its kind are present.
     */
    private OnClickListener listener;
    private OnClickImgListener imgListener;
    private Context context;
    private List<EditBean> data;
    private LayoutInflater mLayoutInflater;
    public RecyclerViewAdapter(Context context,List<EditBean> data,OnClickListener listener,OnClickImgListener imgListener){
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.imgListener = imgListener;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the ITEM1 ordinal (0) gives the text layout; every other view type, here ITEM2 (1),
        // gives the image layout.
        return  viewType == ITEM_TYPE.ITEM1.ordinal() ?
                new Item1ViewHolder(mLayoutInflater.inflate(R.layout.item_edit_word, parent, false)) :
                new Item2ViewHolder(mLayoutInflater.inflate(R.layout.item_edit_img, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen by onCreateViewHolder from the view type, decides which
        // fields are filled.
        if(holder instanceof Item1ViewHolder){
            ((Item1ViewHolder)holder).mTextView.setText(data.get(position).getWord());
            ((Item1ViewHolder)holder).edit.setOnClickListener(v -> listener.OnClickListener(data.get(position).getWord(),data.get(position).getId()));
        }else if(holder instanceof Item2ViewHolder){
            // The image value is passed to Glide as it is, without a host prefix, and the default
            // drawable is shown on failure.
            Glide.with(context)
                    .load(data.get(position).getImg())
                    .error(R.drawable.icon_img_load_style1)
                    .into(((Item2ViewHolder)holder).img);
            ((Item2ViewHolder)holder).img.setOnClickListener(v -> imgListener.OnClickImgListener(data.get(position).getImg(),data.get(position).getUri(),data.get(position).getId()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null image value makes the row an image row; only a null image makes it a text
        // row.
        return data.get(position).getImg() != null ? ITEM_TYPE.ITEM2.ordinal() : ITEM_TYPE.ITEM1.ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind or view-type lookup runs against it.
        return data == null ? 0 : data.size();
    }

    /**
     * Only the ordinals are used, as view type ids: ITEM1 is 0 for text and ITEM2 is 1 for images.
     */
    public enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    public static class Item1ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        TextView edit;
        public Item1ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.item_content);
            edit = itemView.findViewById(R.id.item_edit);
        }
    }

    public static class Item2ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        public Item2ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.item_img);
        }
    }

    public interface OnClickListener {//样式1文本编辑
        void OnClickListener(String word,int id);
    }
    public interface OnClickImgListener{//样式2图片
        void OnClickImgListener(String img,String uri,int id);
    }
}
