/*
 * Shows a city's sightseeing home: a category list on the left and a paged two-column grid of
 * scenic spots. At startup and on each city-change event, getCityId turns the cached city name
 * into city and province ids and stores them in ACache. It then loads the categories through
 * requestData and reports the location through updateUI. Loading the categories puts a hot entry
 * first and loads its first grid page. Picking another category, pulling to refresh and loading
 * more all go through getSpots, which appends to mGridData. The fields cId, isHot, page and
 * selectedPos carry the current query between these callbacks.
 */
package com.melmenia.xmly.ui.fgt;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.IndexGridAdapter;
import com.melmenia.xmly.adapter.IndexListAdapter;
import com.melmenia.xmly.bean.IndexGridBean;
import com.melmenia.xmly.bean.IndexListBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.insc.Act_SearchPage;
import com.melmenia.xmly.ui.act.insc.CityConquestAct;
import com.melmenia.xmly.ui.act.insc.CityPickAct;
import com.melmenia.xmly.ui.act.insc.ScenicSpotAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgt_InSiChuan extends BaseFgt implements
        IndexGridAdapter.OnItemClickListener, AdapterView.OnItemClickListener,
        XRecyclerView.LoadingListener {
    /**
     * Shows the city name read from ACache under "city"; clicking it opens the city picker.
     */
    private TextView location;

    private XRecyclerView mGridView;
    private IndexGridAdapter adapter;

    private ListView mListView;
    private IndexListAdapter listAdapter;

    private List<IndexListBean> mListData = new ArrayList<>();
    private List<IndexGridBean> mGridData = new ArrayList<>();

    /**
     * The two icon arrays run in parallel: index 0 goes to the hot entry, and indexes 1 to 9 cycle
     * over the fetched categories in getSpotCategories.
     */
    private int[] unselectedIcons;
    private int[] selectedIcons;
    private ACache aCache;
    /**
     * page is the next grid page to request, starting at 1. selectedPos is the mListData index of the
     * selected category.
     */
    private int page = 1;
    private int selectedPos = 0;
    /**
     * True while the grid shows the hot entry, in which case getSpots adds is_hot=1 to the query.
     * Refresh and load more reuse it, so they repeat the same query.
     */
    private boolean isHot = false;
    private RelativeLayout emptyLayout;
    /**
     * Sent as city_id by getSpots: the resolved city id for the hot entry, otherwise the id of the
     * chosen category.
     */
    private int cId;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_insichuan;
    }

    @Override
    public void initView() {
        hideHeader();
        location = getViewAndClick(R.id.yc_index_location);
        getViewAndClick(R.id.yc_index_conquest);
        getViewAndClick(R.id.yc_index_search);

        mListView = getView(R.id.yc_index_list_view);
        mGridView = getView(R.id.yc_index_grid_view);
        emptyLayout=getView(R.id.layout1);

        mGridView.setLayoutManager(new GridLayoutManager(context, 2));
        mGridView.setLoadingMoreProgressStyle(17);

        // This fragment handles refresh and load more for the grid as well as clicks on the
        // category list.
        mGridView.setLoadingListener(this);
        mListView.setOnItemClickListener(this);
        aCache = ACache.get(context);
        location.setText(aCache.getAsString("city"));

        // The guard keeps a repeated initView from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityChangeEvent(String city){
        // The label and the lookup below both take the city from ACache under "city", not from the
        // event value.
        location.setText(aCache.getAsString("city"));
        // the picked city's categories and hot spots, from page 1
        mListData.clear();
        mGridData.clear();
        page = 1;
        selectedPos = 0;
        // Clearing before the lookup matters because getSpotCategories appends to mListData.
        // Without it, the old categories would stay and entry 0 would keep the old city id, so the
        // hot check there would fail.
        getCityId(aCache.getAsString("city"));
    }

    @Override
    public void initData() {
        unselectedIcons = new int[]{R.drawable.icon_city_un_1, R.drawable.icon_city_un_2, R.drawable.icon_city_un_3,
                R.drawable.icon_city_un_4, R.drawable.icon_city_un_5, R.drawable.icon_city_un_6,
                R.drawable.icon_city_un_7, R.drawable.icon_city_un_8, R.drawable.icon_city_un_9,
                R.drawable.icon_city_un_10};

        selectedIcons = new int[]{R.drawable.icon_city_se_1, R.drawable.icon_city_se_2, R.drawable.icon_city_se_3,
                R.drawable.icon_city_se_4, R.drawable.icon_city_se_5, R.drawable.icon_city_se_6,
                R.drawable.icon_city_se_7, R.drawable.icon_city_se_8, R.drawable.icon_city_se_9,
                R.drawable.icon_city_se_10};
        // The loading view stays up until getSpots or an error path calls showCView.
        showLoading();
        getCityId(aCache.getAsString("city"));
    }

    private void getCityId(String city) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("city_name", city);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // Turns the city name into ids. The next steps read those ids back from ACache, so they
        // are stored before requestData and updateUI run.
        apiHttp.getToString("http://api.example/index.php/api/address-city-id?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        int id = data.optInt("id");
                        int pid = data.optInt("pid");
                        aCache.put("cityId", id + "");
                        aCache.put("pid", pid + "");
                        // cId also seeds the hot entry built in getSpotCategories, which later
                        // compares against it.
                        cId = id;
                        Debug.e("-----pid--------->" + pid);
                        Debug.e("-----cityId------>" + id);
                        requestData();
                        updateUI();
                    } else {
                        MyToast.show(context, "定位失败,请重启APP!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                showCView();
                MyToast.show(context, "定位失败,请重启APP!");
            }
        });
    }

    @Override
    public void requestData() {
        getSpotCategories();
    }

    @Override
    public void updateUI() {
        // Reports the current province, city and coordinates, with longitude read under "lot". The
        // reply is ignored and errors are only logged, so nothing on screen depends on this call.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("current_province_id", aCache.getAsString("pid"));
        apiHttp.putUrl("current_city_id", aCache.getAsString("cityId"));
        apiHttp.putUrl("lng", aCache.getAsString("lot"));
        apiHttp.putUrl("lat", aCache.getAsString("lat"));
        apiHttp.putUrl("token", aCache.getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/user/update-address?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

            }

            @Override
            public void onError(String errors) {
                Debug.e("------更新地址信息----->" + errors);
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.yc_index_search://搜索
                intent.putExtra("type", "yc");
                startAct(intent, Act_SearchPage.class);
                break;
            case R.id.yc_index_location://城市
                startAct(CityPickAct.class);
                break;
            case R.id.yc_index_conquest:
                startAct(CityConquestAct.class);
                break;

        }
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }

    /**
     * 景点网格Item点击跳转（列表带头部，位置减一）
     */
    @Override
    public void onItemClickListener(int position) {
        position = position - 1;
        Intent intent = new Intent();
        intent.putExtra("title", mGridData.get(position).getTitle());
        intent.putExtra("id", mGridData.get(position).getId());
        startAct(intent, ScenicSpotAct.class);
    }

    /**
     * 获取观光城市左边数据
     */
    private void getSpotCategories() {
        // The request carries only the province id, not the city id.
        String pid = aCache.getAsString("pid");
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("province_id", pid);
        apiHttp.putUrl("token", aCache.getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/travel/categories?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                String json = resultData.toString();
                Debug.e(json);
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray data = object.optJSONArray("data");
                    if (data != null) {
                        // Entry 0 is the added hot entry. It uses the city id and the first icon
                        // pair and starts selected, which matches selectedPos = 0.
                        mListData.add(new IndexListBean(cId, "热门景点", unselectedIcons[0], selectedIcons[0], true));
                        int id;
                        String name;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.optJSONObject(i);
                            id = o.optInt("id");
                            name = o.optString("name");
                            // Example with 12 categories: i from 0 to 8 takes icons 1 to 9, then i
                            // = 9, 10, 11 wraps back to icons 1, 2, 3. Icon 0 stays reserved for
                            // the hot entry.
                            mListData.add(new IndexListBean(id, name, unselectedIcons[i % 9 + 1], selectedIcons[i % 9 + 1], false));
                        }
                        // The adapter is built once on mListData, so later fills only need a
                        // notify.
                        if (listAdapter == null) {
                            listAdapter = new IndexListAdapter(context, mListData);
                            mListView.setAdapter(listAdapter);
                        } else {
                            listAdapter.notifyDataSetChanged();
                        }
                        Debug.e("-------listid----->" + mListData.get(0).getId() + "---cid--->" + cId);
                        // Entry 0 was just built with cId, so after a cleared list this matches
                        // and the hot spots load as the first grid page.
                        if (mListData.get(0).getId() == cId) {
                            isHot = true;
                            getSpots(cId, isHot, page);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reloads page 1 of the current category; cId and isHot are kept.
        page = 1;
        mGridData.clear();
        adapter.notifyDataSetChanged();
        getSpots(cId, isHot, page);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // page advances before the request; a failed request rolls it back.
        page++;
        getSpots(cId, isHot, page);
    }

    /**
     * 获取景点Grid数据
     */
    private void getSpots(int cityId, boolean isHot, int page) {
        // Each call appends one page to mGridData, and callers clear the list first when they
        // start a query at page 1. The page parameter shadows the field, so onError writes the
        // field through Fgt_InSiChuan.this.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("city_id", cityId);
        if (isHot) {
            apiHttp.putUrl("is_hot", "1");
        }
        apiHttp.putUrl("page", page + "");
        apiHttp.putUrl("token", aCache.getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/travel/home?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    // getJSONArray throws when "data" is missing. The catch then falls through, so
                    // the adapter and the loading state below are still updated.
                    JSONArray data = object.getJSONArray("data");
                    // The empty layout shows only when page 1 comes back empty; any non-empty
                    // reply or later page hides it.
                    if (data.length()==0&&page==1){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        String id = obj.optInt("id") + "";
                        String cityId = obj.optInt("city_id") + "";
                        String cateId = obj.optInt("cate_id") + "";
                        String title = obj.optString("title");
                        String titleEn = obj.optString("title_en");
                        String img = obj.optString("img");
                        mGridData.add(new IndexGridBean(id, cityId, cateId, title, titleEn, img));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The grid adapter is made on the first reply, bound to mGridData, with this
                // fragment as its click listener.
                if (adapter == null) {
                    adapter = new IndexGridAdapter(mGridData);
                    mGridView.setAdapter(adapter);
                    adapter.setListener(Fgt_InSiChuan.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
                showCView();
                // Both completions are called because this one callback serves both refresh and
                // load more.
                mGridView.refreshComplete();
                mGridView.loadMoreComplete();
            }

            @Override
            public void onError(String errors) {
                Debug.e("----onError------" + errors);
                // Undoes the load-more increment: after a failed page 3 the field goes back to 2,
                // so the next load more asks for page 3 again. Page 1 is never lowered.
                if (page > 1) {
                    Fgt_InSiChuan.this.page = page - 1;
                }
                showCView();
                mGridView.refreshComplete();
                mGridView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Debug.e("-------position--->" + position);
        // Clicking the category that is already selected does nothing.
        if (selectedPos != position) {
            page = 1;
            showLoading();
            mGridData.clear();
            cId = mListData.get(position).getId();
            // Position 0 is the hot entry, so only it sends is_hot; the other entries query by
            // their own category id.
            if (position == 0) {
                isHot = true;
                getSpots(cId, isHot, page);
            } else {
                isHot = false;
                getSpots(cId, isHot, page);
            }
            // The new entry is marked before the old one is cleared, and selectedPos moves last
            // because it still points at the old entry here.
            mListData.get(position).setSelect(true);
            mListData.get(selectedPos).setSelect(false);
            listAdapter.notifyDataSetChanged();
            Debug.e("-----cid--->" + mListData.get(position).getId());
            selectedPos = position;
        }

    }
    @Override
    public void onDestroy() {
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
