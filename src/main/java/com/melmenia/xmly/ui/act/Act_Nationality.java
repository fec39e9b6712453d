/*
 * Shows a fixed list of countries and regions, each with a flag, a name and a dialling prefix, and
 * returns the tapped prefix to the calling screen. initData builds NationlityBean rows from four
 * parallel arrays into the data list, and onItemClick reads the tapped row back from that same
 * list.
 */
package com.melmenia.xmly.ui.act;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.NationalityAdapter;
import com.melmenia.xmly.bean.NationlityBean;
import com.melmenia.xmly.common.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 国际区号编码
 */
public class Act_Nationality extends BaseAct implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * names, flagIcons, englishNames and areaCode are parallel: index i of each describes the same
	 * entry, so an entry must be added or removed in all four at once.
	 */
	private String[] names = { "澳大利亚", "英国", "加拿大", "中国", "法国", "德国", "香港", "意大利", "日本", "韩国", "澳门", "马来西亚", "新加坡", "西班牙", "台湾", "泰国", "美国" };// 记录文字
	private int[] flagIcons = { R.drawable.icon_australia, R.drawable.icon_britain, R.drawable.icon_canada, R.drawable.icon_china, R.drawable.icon_france, R.drawable.icon_germany, R.drawable.icon_hongkong, R.drawable.icon_italy, R.drawable.icon_japan, R.drawable.icon_korea, R.drawable.icon_macao, R.drawable.icon_malaysia, R.drawable.icon_singapore, R.drawable.icon_spain, R.drawable.icon_taiwan, R.drawable.icon_thailand, R.drawable.icon_usa };// 国旗图标
	private String[] englishNames = { "australia", "britain", "canada", "china", "france", "germany", "hongkong", "italy", "japan", "korea", "macao", "malaysia", "singapore", "spain", "taiwan", "thailand", "usa" };// 英文名
	/**
	 * Canada and the USA both map to "+1", so the returned code alone does not identify the
	 * country.
	 */
	private String[] areaCode = { "+61", "+44", "+1", "+86", "+33", "+49", "+852", "+39", "+81", "+82", "+853", "+60", "+65", "+34", "+886", "+66", "+1" };// 区号

	private NationalityAdapter adapter = null;
	private List<NationlityBean> data = new ArrayList<>();

	@Override
	public int initLayoutId() {
		return R.layout.act_nationality;
	}

	@Override
	public void initView() {
		setBackTitle(R.string.area_code);
		listView = getView(R.id.nationality_listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// The bound 17 is the length of each array, so changing the list means changing this bound
		// too.
		for (int i = 0; i < 17; i++) {
			data.add(new NationlityBean(englishNames[i], names[i], areaCode[i], flagIcons[i]));
		}
		// The adapter wraps the data list itself, so it can use a click position directly as an
		// index into data.
		if (adapter == null) {
			adapter = new NationalityAdapter(this, data);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void requestData() {

	}

	@Override
	public void updateUI() {

	}

	@Override
	public void onViewClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent();
		it.putExtra("areaCode", data.get(position).getAreaCode());
		// Callers must test for RESULT_FIRST_USER rather than RESULT_OK, then read the "areaCode"
		// extra, which is "+86" for China.
		setResult(RESULT_FIRST_USER, it);
		finish();
	}
}
