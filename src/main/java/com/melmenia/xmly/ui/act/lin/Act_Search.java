/*
 * Lets the user pick a scenic spot by first choosing a city: one list shows the cities and the
 * other the spots of the selected city. requestData loads every city with its spots in one
 * request, fills cityData and shows the first city's spots. onItemClick then switches cities, or
 * on a spot tap returns the choice to the caller and closes. Once data is loaded, cityPosition,
 * cityName and cityId describe the selected city.
 */
package com.melmenia.xmly.ui.act.lin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SearchListAdapter;
import com.melmenia.xmly.adapter.SearchListSpotAdapter;
import com.melmenia.xmly.bean.SearchListBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Search extends BaseAct implements AdapterView.OnItemClickListener {

    private ListView listCity, listSpot;

    private SearchListAdapter cityAdapter;
    private SearchListSpotAdapter spotAdapter;

    private List<SearchListBean> cityData = new ArrayList<>();
    /**
     * Spots of the selected city; spotAdapter holds this same list instance, so it is refilled in
     * place rather than replaced.
     */
    private List<SearchListBean.Scenic> spotData = new ArrayList<>();

    private String cityName;
    private int cityId;
    private int cityPosition = 0;

    @Override
    public int initLayoutId() {
        return R.layout.act_search;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.search_title);
        listCity = getView(R.id.list_city);
        listSpot = getView(R.id.list_spot);

        listCity.setOnItemClickListener(this);
        listSpot.setOnItemClickListener(this);

    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app.example/index.php/api/line/scenic-list?", Act_Search.this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                String json = resultData.toString();
                try {
                    JSONArray array = new JSONObject(json).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        JSONArray jsonArray = jsonObject.getJSONArray("scenic");
                        List<SearchListBean.Scenic> spot = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.optJSONObject(j);
                            spot.add(new SearchListBean.Scenic(object.optInt("id"), object.optString("title"), false, true));
                        }
                        // Only the first city gets true as the third argument, which matches
                        // cityPosition 0 as the starting selection that onItemClick later moves
                        // with setHide.
                        if (i == 0) {
                            cityData.add(new SearchListBean(jsonObject.optInt("id"), jsonObject.optString("name"), true, false, spot));
                        } else {
                            cityData.add(new SearchListBean(jsonObject.optInt("id"), jsonObject.optString("name"), false, false, spot));
                        }
                    }
                    // With no cities the adapters are never set, so both lists stay empty and no
                    // item clicks can occur.
                    if (cityData.isEmpty()) {
                        showCView();
                        return;
                    }
                    cityName = cityData.get(0).getTitle();
                    cityId = cityData.get(0).getId();
                    cityAdapter = new SearchListAdapter(context, cityData);
                    listCity.setAdapter(cityAdapter);

                    spotData.addAll(cityData.get(0).getList());

                    spotAdapter = new SearchListSpotAdapter(context, spotData);
                    listSpot.setAdapter(spotAdapter);

                    showCView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the city that is already selected does nothing. Otherwise the flag moves from
        // the old city to the new one: for example, going from 0 to 2 gives city 2 setHide(true),
        // city 0 setHide(false), and cityPosition becomes 2.
        if (parent == listCity && cityPosition != position) {
            cityData.get(position).setHide(true);
            cityData.get(cityPosition).setHide(false);
            cityPosition = position;
            cityAdapter.notifyDataSetChanged();

            spotData.clear();
            spotData.addAll(cityData.get(position).getList());
            spotAdapter.notifyDataSetChanged();

            cityName = cityData.get(position).getTitle();
            cityId = cityData.get(position).getId();

        }

        // The caller receives result code 0, which is the value of Activity.RESULT_CANCELED,
        // together with the selected city's name as name, its id as cId and the spot id as sId.
        if (parent == listSpot) {
            Intent intent = new Intent();
            intent.putExtra("name", cityName);
            intent.putExtra("sId", spotData.get(position).getId());
            intent.putExtra("cId", cityId);
            setResult(0, intent);
            finish();
        }
    }
}
