/*
 * Shows city names in a list, with each row a single text view filled from PickCityBean.getText.
 * The text color is fixed for the whole adapter by the type given to the constructor, and rows are
 * recycled through a holder kept in the row's tag.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.PickCityBean;

import java.util.List;

public class PickCityAdapter extends MyBaseAdapter<PickCityBean> {

    /**
     * A value of 1 selects near-black text (#1a1a1a); any other value gives mid grey (#666666).
     */
    private int type;
    public PickCityAdapter(Context context, List<PickCityBean> data,int type) {
        super(context, data);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and given a holder only when there is no view to reuse; a reused
        // view already carries its holder as its tag.
        if (convertView == null){
            convertView = inflate(R.layout.item_city_txt);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        PickCityBean pickCityBean = getItem(position);
        holder.title.setText(pickCityBean.getText());
        if(type==1){
            holder.title.setTextColor(Color.parseColor("#1a1a1a"));
        }else{
            holder.title.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }

    class ViewHolder{
        TextView title;

        public ViewHolder(View v) {
            title = getView(v, R.id.tv_title);
            // Stores the holder on the row so that later getView calls on the same view skip the
            // lookup.
            v.setTag(this);
        }
    }
}
