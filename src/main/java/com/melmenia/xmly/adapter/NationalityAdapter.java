/*
 * ListView adapter for choosing a country calling code. Each NationlityBean fills an
 * item_nationality row with its flag drawable, its name and its area code, and the holder kept in
 * the row's tag lets recycled rows skip the view lookups.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.NationlityBean;

import java.util.List;

/**
 * 国际区号Adapter：国旗、国家名、区号
 */
public class NationalityAdapter extends MyBaseAdapter<NationlityBean> {

    public NationalityAdapter(Context context, List<NationlityBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.item_nationality);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NationlityBean bean = getItem(position);
        // getIcon is used as a drawable resource id, so it has to be a valid resource value.
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        // All three fields are set on every bind, so a recycled row shows only the current
        // country.
        holder.areaCode.setText(bean.getAreaCode());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name, areaCode;

        public ViewHolder(View v) {
            icon = getView(v, R.id.nationality_icon);
            name = getView(v, R.id.nationality_name);
            areaCode = getView(v, R.id.nationality_code);
            // getView reads this tag back for recycled rows.
            v.setTag(this);
        }
    }
}
