/*
 * ListView adapter that shows the name, phone number and ID card number of each RegistrationBean
 * in an item_confirm_order row. Rows are recycled through a ViewHolder stored as the view's tag,
 * so the three view lookups happen only when a row is first inflated.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.RegistrationBean;

import java.util.List;

/**
 * 结伴行确认订单的报名人（没有备注）
 */
public class ConfirmOrderAdapter extends MyBaseAdapter<RegistrationBean> {

    public ConfirmOrderAdapter(Context context, List<RegistrationBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.item_confirm_order);
            holder = new ViewHolder(convertView);
        } else {
            // A reused row carries the holder that the ViewHolder constructor stored, which saves
            // the lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets all three texts, so nothing from the item a recycled row showed before
        // remains visible.
        RegistrationBean bean = getItem(position);
        holder.name.setText(bean.getName());
        holder.phone.setText(bean.getPhone());
        holder.idcard.setText(bean.getIdcard());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView idcard;

        public ViewHolder(View v) {
            name = getView(v, R.id.confirmre_name);
            phone = getView(v, R.id.confirmre_phone);
            idcard = getView(v, R.id.confirmre_idcard);
            // getView's else branch relies on this tag to get the holder back.
            v.setTag(this);
        }
    }
}
