/*
 * Lets the user pick a city. It shows the stored current city and loads the city list from the
 * server. On a tap it stores the chosen name, id and pid in ACache, posts an EventBus event and
 * closes. Names go into PickCityBean rows for PickCityAdapter, while the ids sit in two parallel
 * lists filled in the same loop, so one list position indexes all three.
 */
package com.melmenia.xmly.ui.act.insc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.PickCityAdapter;
import com.melmenia.xmly.bean.PickCityBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市：列出已开通的城市，选中后写入 ACache（city、cityId、pid）并通知首页各栏目刷新
 */
public class CityPickAct extends BaseAct implements AdapterView.OnItemClickListener, ApiCallback {

    private TextView current;
    private ListView listView;
    private PickCityAdapter adapter;
    private List<PickCityBean> mData = new ArrayList<>();
    // 与 mData 同序：城市 id、省 id
    private List<String> ids = new ArrayList<>();
    private List<String> pids = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_city_pick;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.insc_city_pick);
        current = getView(R.id.city_pick_current);
        listView = getView(R.id.city_pick_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        String city = ACache.get(context).getAsString("city");
        // A null stored city is shown as an empty string, where the format would otherwise insert
        // the word null.
        current.setText(getString(R.string.insc_city_current, city == null ? "" : city));
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/address-city-list?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        // All three lists are cleared together before they are refilled, so their indices stay
        // aligned; a parse error leaves all three empty.
        mData.clear();
        ids.clear();
        pids.clear();
        try {
            JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                mData.add(new PickCityBean(o.optString("name")));
                // Ids are read as ints and turned back into strings, so a missing or non-numeric
                // id or pid is stored as "0".
                ids.add(o.optInt("id") + "");
                pids.add(o.optInt("pid") + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built over mData on the first reply; later replies only notify it that
        // mData was refilled.
        if (adapter == null) {
            adapter = new PickCityAdapter(context, mData, 1);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        showCView();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----city list onError----->" + errors);
        // Error display is left to BaseAct's noInternet(), and any list already shown stays as it
        // was.
        noInternet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position indexes mData, ids and pids alike, because no header views are added to
        // this ListView.
        String city = mData.get(position).getText();
        ACache aCache = ACache.get(context);
        aCache.put("city", city);
        aCache.put("cityId", ids.get(position));
        aCache.put("pid", pids.get(position));
        Debug.e("-----pick city----->" + city + "---cityId--->" + ids.get(position) + "---pid--->" + pids.get(position));
        // "0"：城市变了，首页、线路、特色商户按新的 cityId/pid 重新加载列表
        EventBus.getDefault().post("0");
        finish();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }
}
