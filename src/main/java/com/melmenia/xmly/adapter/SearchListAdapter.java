/*
 * Binds SearchListBean entries to rows inflated from item_list_city and keeps one ViewHolder per
 * row as the view's tag so recycled rows skip the lookups. A row's border, background and selected
 * state follow the bean's hide flag, and city beans then get a grey background on top of that.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.MyBaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.SearchListBean;

import java.util.List;

/**
 * @description 搜索列表adapter
 */
public class SearchListAdapter extends MyBaseAdapter<SearchListBean>{

	public SearchListAdapter(Context context, List<SearchListBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflate(R.layout.item_list_city);
			holder = new ViewHolder(convertView);
		}else{
			// Recycled rows always carry a holder, because the ViewHolder constructor tags the
			// view it reads.
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchListBean bean = getItem(position);
		holder.title.setText(bean.getTitle());
		if(bean.isHide()){
			holder.border.setVisibility(View.VISIBLE);
			holder.title.setBackgroundColor(Color.parseColor("#F2F2F2"));
			holder.title.setSelected(true);
		}else{
			holder.border.setVisibility(View.GONE);
			holder.title.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.title.setSelected(false);
		}
		holder.title.setGravity(Gravity.CENTER);
		// This runs after the hide branch, so a city row stays grey (#F2F2F2) even when isHide is
		// false and the branch has just set it white.
		if(bean.isCity()){
			holder.title.setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView border;
		TextView title;
		public ViewHolder(View v) {
			border = getView(v, R.id.item_list_city_border);
			title = getView(v, R.id.item_list_tv);
			v.setTag(this);
		}
	}
}
