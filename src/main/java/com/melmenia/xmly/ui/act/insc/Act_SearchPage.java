/*
 * Searches one of three server endpoints, chosen by the "type" intent extra: "yc" searches travel
 * entries, "products" and "LocalSpecialAct" search products, and "characterist" and "MerchantAct"
 * search businesses. Each edit runs afterTextChanged, which stores keyWord, clears mData and sends
 * the matching request. Every request captures the keyword at send time and drops its response if
 * keyWord has changed since, so only the newest query fills the list. All three requests append to
 * the shared mData and use one SearchAdapter, created on the first response. Tapping a row either
 * opens ScenicSpotAct or posts a sticky EventBus event carrying the row's text, and then finishes.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.LocalSpecialGridAdapter;
import com.melmenia.xmly.adapter.SearchAdapter;
import com.melmenia.xmly.bean.EvenBusBean;
import com.melmenia.xmly.bean.EvenBusBean_Merchant;
import com.melmenia.xmly.bean.LocalSpecialGridBean;
import com.melmenia.xmly.bean.SearchBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_SearchPage extends BaseAct implements TextWatcher, AdapterView.OnItemClickListener {
    private EditText content;//输入查询内容
    private ListView listView;
    private SearchAdapter adapter = null;
    /**
     * Must be present in the launching intent: initData, afterTextChanged and onItemClick all call
     * methods on it, so a missing extra throws NullPointerException.
     */
    private String type;
    private List<SearchBean> mData = new ArrayList<>();
    private int page = 0;
    /**
     * Current query text, updated on every edit; responses compare against it to discard stale
     * results.
     */
    private String keyWord = "";// 搜索关键字
    private LocalSpecialGridAdapter recycleAdapter;
    private List<LocalSpecialGridBean.DataBean> mRecycleData = new ArrayList<>();//商品列表数据

    @Override
    public int initLayoutId() {
        return R.layout.act_search_page;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.line_search);
        content = getView(R.id.search_content);
        content.addTextChangedListener(this);
        getViewAndClick(R.id.search_delete);
        listView = getView(R.id.search_listview);
        listView.setOnItemClickListener(this);
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initData() {
        // Only "yc" loads default results on open, using the empty keyword; the switch below does
        // the same for the product and business types, and any other type starts with an empty
        // list.
        if (type.equals("yc")) {
            requestData();//获取源城默认数据
        }

switch (type){
    case "products":
        case "LocalSpecialAct":
        getProduct();//商品数据
        break;
        case "characterist":
        case "MerchantAct":
            getMerchants();//商家数据
            break;
}
    }

    //获取商品列表数据
    private void getProduct() {
        Intent intent = getIntent();
        ApiHttp apiHttp = new ApiHttp(context);
        // Keyword captured at send time. If the user types "a" and then "ab", the response for "a"
        // arrives with word "a" while keyWord is "ab", so it is ignored.
        final String word = keyWord;
        // Product search is limited to the category passed as the "c_id" intent extra.
        apiHttp.putUrl("cate_id", intent.getStringExtra("c_id"));
        apiHttp.putUrl("keyword", keyWord);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/product?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                if (!word.equals(keyWord)) return;//已改了关键字，旧的结果不要
                Debug.e("---------------" + resultData);
                try {
                    JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        // Product rows carry only the title; id and city id are 0 because product
                        // clicks pass on only the text.
                        mData.add(new SearchBean(o.optString("title"), 0, 0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is created lazily on the first response and bound to mData, so later
                // responses only need to notify it.
                if (adapter == null) {
                    adapter = new SearchAdapter(context, mData);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("---------------" + errors);
            }
        });
    }

    private void getMerchants() {
        ApiHttp apiHttp = new ApiHttp(context);
        final String word = keyWord;
        apiHttp.putUrl("keyword", keyWord);
        // Business search is narrowed to the province and city ids cached under "pid" and
        // "cityId".
        apiHttp.putUrl("province_id", ACache.get(context).getAsString("pid"));
        apiHttp.putUrl("city_id", ACache.get(context).getAsString("cityId"));
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/business?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                if (!word.equals(keyWord)) return;//已改了关键字，旧的结果不要
                try {
                    JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        mData.add(new SearchBean(o.optString("name"), 0, 0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adapter == null) {
                    adapter = new SearchAdapter(context, mData);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    @Override
    public void requestData() {//查询游城数据
        ApiHttp apiHttp = new ApiHttp(context);
        final String word = keyWord;
        apiHttp.putUrl("keyword", keyWord);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/travel/search?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                if (!word.equals(keyWord)) return;//已改了关键字，旧的结果不要
                try {
                    JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        // Only travel results keep id and city_id, because the "yc" click handler
                        // passes the id to ScenicSpotAct.
                        mData.add(new SearchBean(o.optString("title"), o.optInt("id"), o.optInt("city_id")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adapter == null) {
                    adapter = new SearchAdapter(context, mData);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (!mData.isEmpty()) {
                    Debug.e("------------>" + mData.get(0).getId());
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
        switch (v.getId()) {
            case R.id.search_delete://清空查询
                // setText("") fires afterTextChanged right away, which empties keyWord and sends a
                // new request; its results can fill the list again after the clear below.
                content.setText("");
                mData.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        keyWord = editable.toString();
        // Clearing before the request means results from earlier queries never mix with the new
        // ones, since stale responses are also dropped.
        mData.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        Debug.e("----------onTextChanged------->");

        if (type.equals("yc")) {
            requestData();//获取搜索数据
        }
        if (type.equals("products")) {
            getProduct();//商品数据
        }
        if (type.equals("characterist")) {
            getMerchants();//商家数据
        }
        if (type.equals("LocalSpecialAct")) {
            getProduct();//商品数据
        }
        if (type.equals("MerchantAct")) {
            getMerchants();//商家数据
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (type.equals("yc")) {
            // The id is passed as a string, built by concatenating it with "".
            intent.putExtra("title", mData.get(position).getContent());
            intent.putExtra("id", mData.get(position).getId() + "");
            startAct(intent, ScenicSpotAct.class);
            finish();
        }
        if (type.equals("products")) {
            // A sticky event stays stored in EventBus, so a subscriber that registers later still
            // receives the chosen text; for "products" this screen simply finishes and returns to
            // the caller.
            EventBus.getDefault().postSticky(new EvenBusBean(mData.get(position).getContent()));
            finish();
        }
        if (type.equals("characterist")) {
            // "characterist" and "MerchantAct" behave the same way: a merchant event with the row
            // text, then MerchantTypeAct.
            EventBus.getDefault().postSticky(new EvenBusBean_Merchant(mData.get(position).getContent()));
            startAct(intent, MerchantTypeAct.class);
            finish();
        }
        if (type.equals("LocalSpecialAct")) {
            EventBus.getDefault().postSticky(new EvenBusBean(mData.get(position).getContent()));
            // The product result for LocalSpecialAct also opens LocalTypeAct, with type set to
            // "2".
            intent.putExtra("type", "2");
            startAct(intent, LocalTypeAct.class);
            finish();
        }
        if (type.equals("MerchantAct")) {
            EventBus.getDefault().postSticky(new EvenBusBean_Merchant(mData.get(position).getContent()));
            startAct(intent, MerchantTypeAct.class);
            finish();
        }
    }
}
