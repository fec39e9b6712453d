/*
 * Renders SearchListBean.Scenic items with the same item_list_city row and the same styling rules
 * as the search list entries. It keeps one holder per row as the view's tag.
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
 * @description 搜索旅游景点adapter
 */
public class SearchListSpotAdapter extends MyBaseAdapter<SearchListBean.Scenic>{

	public SearchListSpotAdapter(Context context, List<SearchListBean.Scenic> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflate(R.layout.item_list_city);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchListBean.Scenic bean = getItem(position);
		holder.title.setText(bean.getTitle());
		// An item with the hide flag shows its border, turns grey and is marked selected. Every
		// other item resets all three, because a recycled row may still hold the previous item's
		// state.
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
		// This check runs last, so the grey city background overrides the white set for items
		// whose hide flag is false.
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
