/*
 * Lists registered people for confirmation, one row per RegistrationBean, showing name, phone, ID
 * card number and remark in four text views. Rows are reused: a new view is inflated and given a
 * holder only when none is passed in, and otherwise the holder is read back from the view's tag.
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

/**确认登记人数
 */
public class RegistrastrationListAdapter extends MyBaseAdapter<RegistrationBean> {

    public RegistrastrationListAdapter(Context context, List<RegistrationBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            convertView = inflate(R.layout.item_confirmregistration_usr);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, so a reused row never keeps text from the person it
        // showed before.
        RegistrationBean bean = getItem(position);
        holder.name.setText(bean.getName());
        holder.phone.setText(bean.getPhone());
        holder.idcard.setText(bean.getIdcard());
        holder.remark.setText(bean.getRemark());
        return convertView;
    }

    class ViewHolder{
        TextView name;
        TextView phone;
        TextView idcard;
        TextView remark;
        public ViewHolder(View v) {
            name = getView(v, R.id.confirmre_name);
            phone = getView(v, R.id.confirmre_phone);
            idcard = getView(v, R.id.confirmre_idcard);
            remark = getView(v, R.id.confirmre_remark);
            // The tag lets getView recover these four views from a recycled row without looking
            // them up again.
            v.setTag(this);
        }
    }
}
