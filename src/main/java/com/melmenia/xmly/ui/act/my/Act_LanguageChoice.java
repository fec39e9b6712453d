/*
 * Lists destination countries for the user to pick and returns the choice to the calling screen.
 * Four parallel arrays supply the flag icon, display name, key and target-language code. initData
 * zips them by index into beans for LanguageChoiceAdapter. A row tap packs the chosen bean's
 * fields into result code 5 and finishes the screen.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.LanguageChoiceAdapter;
import com.melmenia.xmly.bean.LanguageChoiceBean;
import com.melmenia.xmly.common.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class Act_LanguageChoice extends BaseAct implements AdapterView.OnItemClickListener {

    private List<LanguageChoiceBean> datas = new ArrayList<LanguageChoiceBean>();
    /**
     * countries, countryIcons, yiwen and targ_translate must stay the same length (17) and in the
     * same order. initData reads all four at index i up to yiwen.length.
     */
    String countries[] = {"澳大利亚", "英国", "加拿大", "中国", "法国", "德国", "香港", "意大利", "日本", "韩国", "澳门", "马来西亚", "新加坡", "西班牙", "台湾", "泰国", "美国"};
    int countryIcons[] = {R.drawable.icon_australia, R.drawable.icon_britain, R.drawable.icon_canada, R.drawable.icon_china, R.drawable.icon_france, R.drawable.icon_germany, R.drawable.icon_hongkong, R.drawable.icon_italy, R.drawable.icon_japan, R.drawable.icon_korea, R.drawable.icon_macao, R.drawable.icon_malaysia, R.drawable.icon_singapore, R.drawable.icon_spain, R.drawable.icon_taiwan, R.drawable.icon_thailand, R.drawable.icon_usa};
    String yiwen[] = {"australia","britain","canada","china","france","germany","hongkong","italy","japan","korea","macao","malaysia","singapore", "spain","taiwan","thailand","usa"};
    String targ_translate[] = {"en","en","en","zh","fra","de","zh","it","jp","kor","zh","en","en","spa","zh","th","en"};
    private LanguageChoiceAdapter adapter;
    private ListView myListView;

    @Override
    public int initLayoutId() {
        return R.layout.act_languagechoice;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.LanguageChoice_title);
        myListView = getView(R.id.languagechoice_ListView);
    }

    @Override
    public void initData() {
        for (int i = 0; i < yiwen.length; i++) {
            // Each bean takes icon, name, key and language code from the same index. For example,
            // index 3 gives the China icon, "中国", "china" and "zh".
            LanguageChoiceBean bean = new LanguageChoiceBean(countryIcons[i],countries[i],yiwen[i],targ_translate[i]);
            datas.add(bean);
        }
        adapter = new LanguageChoiceAdapter(this,datas);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);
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
        Intent intent = new Intent();
        intent.putExtra("language",datas.get(position).getYinwen());
        intent.putExtra("lan",datas.get(position).getName());
        intent.putExtra("targ_translate",datas.get(position).getTarg_translate());
        // img carries the row position as text, not the drawable id. For example, tapping the
        // fourth row sends "3" along with "china", "中国" and "zh".
        intent.putExtra("img",position+"");
        Debug.e("----------"+datas.get(position).getImage());
        // Callers must check for result code 5 to read these extras.
        setResult(5,intent);
        finish();

    }
}
