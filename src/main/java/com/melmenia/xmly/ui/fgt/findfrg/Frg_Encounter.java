/*
 * Shows a horizontal strip of encounter categories above a paged list of encounter articles.
 * initData loads the categories once through an anonymous callback and, alongside that, requests
 * page 1 of category 0. Tapping a category stores its position, clears the list and reloads page 1
 * for that category id. Refresh and load-more reuse the stored position through the shared page
 * and categoryPosition fields. Article responses go to this class's onSuccess. The scenic-area
 * category id found among the categories is passed to the list screen (right title) and to the
 * edit screen (add button).
 */
package com.melmenia.xmly.ui.fgt.findfrg;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.EncounterGridAdapter;
import com.melmenia.xmly.adapter.EncounterListAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.EncounterGridBean;
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_EncounterDetail;
import com.melmenia.xmly.ui.act.find.Act_EncounterEdit;
import com.melmenia.xmly.ui.act.find.Act_EncounterList;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.HorizontalListView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 遇见列表
 */
public class Frg_Encounter extends BaseAct implements EncounterListAdapter.OnItemClickListener, ApiCallback {
    /**
     * Filled once by the categories response. categoryPosition indexes into it.
     */
    List<EncounterGridBean> categories = new ArrayList<>();
    List<EncounterListBean> data = new ArrayList<>();
    private HorizontalListView horizontalListView;
    private EncounterGridAdapter categoryAdapter = null;
    EncounterListAdapter listAdapter = null;
    XRecyclerView xRecyclerView;
    private String token;
    int page = 1;
    /**
     * Id of the category whose name equals the scenic-area label. It stays null until the
     * categories arrive, or if no category matches, and is passed in that state to the list and
     * edit screens.
     */
    private String cateId;
    /**
     * -1 means no category has been tapped yet. Refresh and load-more then request category 0.
     */
    int categoryPosition=-1;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_encounter;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.find_encounter, R.string.find_encounter_spot);
        // The token is read once here and reused by every request this screen makes.
        token = ACache.get(context).getAsString("token");
        getViewAndClick(R.id.encounter_add_comment);
        xRecyclerView = getView(R.id.encounter_listview);
        /**
         * 使用RecyclerView
         */
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        //左侧滑入的动画效果
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        //间距
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        horizontalListView = getView(R.id.horizontalListView);
        // The tapped position is kept so that paging stays in this category. The list is cleared
        // and page reset before getData, so the first page of the new category replaces the old
        // items. Integer.parseInt needs a numeric category id.
        horizontalListView.setOnItemClickListener((parent, view, position, id) -> {
            Debug.e("------- getData(0);------------"+categories.get(position).getId());
            categoryPosition=position;
            showLoading();
            data.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            page = 1;
            getData(Integer.parseInt(categories.get(position).getId()));

        });
    }


    @Override
    public void initData() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each category cell gets one fifth of the screen width, so on a 1080-pixel-wide screen it
        // is 216 pixels and five cells fit across.
        int itemWidth = dm.widthPixels / 5;

        ApiHttp apiHttp = new ApiHttp(context);
        String url = "http://api.example/index.php/api/find/meet-article-categories?token=" + token;
        // An anonymous callback handles this response, so the category JSON never reaches the
        // article parser in onSuccess.
        apiHttp.getToString(url, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONArray array = null;
                try {
                    array = new JSONObject(o.toString()).optJSONArray("data");

                    // The loop guards against a missing "data" array. optString returns a non-null
                    // value, so the equals call does not need a null check.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject category = array.optJSONObject(i);
                        if(category.optString("name").equals("景区")){
                          cateId= category.optString("id");
                        }
                        categories.add(new EncounterGridBean(category.optString("id"), category.optString("icon"), category.optString("name")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is created on the first categories response. A repeat response would
                // only notify it.
                if (categoryAdapter == null) {
                    categoryAdapter = new EncounterGridAdapter(context, categories, itemWidth);
                    horizontalListView.setAdapter(categoryAdapter);
                } else {
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String s) {
                Debug.e("----errors---->" + s);
            }
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Same as the initial load, but after the 1000 ms delay the list is cleared and
                // page reset to 1 before fetching the stored category, or category 0 if none was
                // tapped.
                new Handler().postDelayed(() -> {
                    data.clear();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    if(categoryPosition!=-1){
                        getData(Integer.parseInt(categories.get(categoryPosition).getId()));
                    }else {
                        getData(0);
                    }
                    xRecyclerView.refreshComplete();
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // Moves to the next page of the current category, for example from 1 to 2,
                    // before requesting it.
                    page++;
                    if(categoryPosition!=-1){
                        getData(Integer.parseInt(categories.get(categoryPosition).getId()));
                    }else {
                        getData(0);
                    }
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }
        });
        showLoading();
        // Sent without waiting for the categories response, so the list first shows category 0.
        getData(0);

    }

    /**
     * Reads page when it is called, so callers set page first and pass the category id each time.
     */
    final void getData(int categoryId){
        ApiHttp apiHttp = new ApiHttp(context);
        String url = "http://api.example/index.php/api/find/meet-article?token=" + token + "&page=" + page + "&cate_id=" + categoryId;

        apiHttp.getToString(url, "1", this);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    /** 景区邂逅: the encounters of the scenic-area category */
    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent();
        intent.putExtra("index", getString(R.string.find_encounter_spot));
        // cateId may still be null if the categories have not loaded yet.
        intent.putExtra("cateId", cateId);
        startAct(intent, Act_EncounterList.class);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.encounter_add_comment:
                Intent intent = new Intent();
                // Passes the scenic-area id together with a type of "find".
                intent.putExtra("cateId",cateId);
                intent.putExtra("type","find");
                startAct(intent, Act_EncounterEdit.class);
                break;
        }
    }

    @Override
    public void onItemClickListener(int position) {
        Debug.e("---position----------" + position);
        Intent intent = new Intent();
        // Subtracts one, so click position 1 opens data[0].
        intent.putExtra("id", "" + data.get(position-1).getId());
        startAct(intent, Act_EncounterDetail.class);

    }

    @Override
    public void onSuccess(Object o) {
        showCView();
        try {
            // optJSONArray returns null for a missing "data" array. Nothing is added then, but the
            // adapter is still set up below.
            JSONArray array = new JSONObject(o.toString()).optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Keeps only the first 16 characters of created_at, which requires the value to be
                // at least that long. The last field is an empty string.
                data.add(new EncounterListBean(item.optInt("id"), item.optString("img"), item.optString("title"), item.optString("desc"),
                        item.optString("created_at").substring(0,16), ""));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is created on the first article response and only notified after that, so
        // appended pages and cleared lists both show through the same instance.
        if (listAdapter == null) {
            listAdapter = new EncounterListAdapter(context, data, Frg_Encounter.this);
            xRecyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(String s) {
        // Hides the loading view and shows a toast. The items already loaded stay on screen.
        showCView();
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
    }

}
