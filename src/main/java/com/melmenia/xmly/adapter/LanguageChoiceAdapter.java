/*
 * Fills ListView rows for LanguageChoiceBean items through MyBaseAdapter, showing a label and an
 * icon resource for each. Rows are reused: the holder is stored as the view's tag on first
 * inflation and read back from the tag after that.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.LanguageChoiceBean;

import java.util.List;

/**
 * 选择语言Adapter
 *
 */

public class LanguageChoiceAdapter extends MyBaseAdapter<LanguageChoiceBean> {


    public LanguageChoiceAdapter(Context context, List<LanguageChoiceBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.item_languagechoice);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanguageChoiceBean bean = getItem(position);
        // The name is followed by getYinwen in parentheses, so name "A" and yinwen "B" show as
        // "A(B)".
        holder.language.setText(bean.getName()+"("+bean.getYinwen()+")");
        holder.languageImage.setImageResource(bean.getImage());
        return convertView;
    }

    class ViewHolder {
        private ImageView languageImage;
        private TextView language;

        public ViewHolder(View view) {
            languageImage = getView(view,R.id.languageImage);
            language = getView(view,R.id.languageTV);
            // getView's reuse branch reads the holder back from this tag.
            view.setTag(this);
        }
    }


}
