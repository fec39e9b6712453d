/*
 * Fills a list view with currency choices, each row showing a name, an image resource and the
 * getTarg_translate() text. getView inflates item_currencychoice only when no recycled view is
 * given. The ViewHolder stores itself as the view's tag, so later calls reuse its cached lookups.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.CurrencyChoiceBean;

import java.util.List;

public class CurrencyChoiceAdapter extends MyBaseAdapter<CurrencyChoiceBean> {

    public CurrencyChoiceAdapter(Context context, List<CurrencyChoiceBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflate(R.layout.item_currencychoice);
            holder = new ViewHolder(convertView);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final CurrencyChoiceBean item = getItem(position);


        holder.language.setText(item.getName());
        // getImage() is used as a drawable resource id, so it must hold a valid one.
        holder.languageImage.setImageResource(item.getImage());
        holder.tv_name.setText(item.getTarg_translate());



        return convertView;
    }

    class ViewHolder {
        private ImageView languageImage;
        private TextView language,tv_name;

        public ViewHolder(View view) {

            languageImage = getView(view, R.id.languageImage);
            language = getView(view, R.id.languageTV);
            tv_name = getView(view,R.id.tv_name);
            // Setting the tag here is what makes the getTag cast in getView work for recycled
            // rows.
            view.setTag(this);
        }
    }

}
