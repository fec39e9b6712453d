/*
 * Shows a paged travel-circle feed with a banner header. initView sets up a one-column
 * XRecyclerView whose inflated header holds the banner and two entry buttons, and initData shows
 * loading and then starts both the banner request and the first feed page. Each feed response is
 * parsed by jsonData into two parallel lists: data holds one TravelBean per post and mList one
 * GridModel of image URLs. The TravelAdapter, created on the first response, renders both lists.
 * Refresh and load-more change page and request again after a one-second delay, and like and item
 * clicks work on the same lists by position.
 */
package com.melmenia.xmly.ui.fgt.findfrg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.TravelAdapter;
import com.melmenia.xmly.bean.TravelBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_HotTopic;
import com.melmenia.xmly.ui.act.find.Act_Master;
import com.melmenia.xmly.ui.act.find.Act_TravelCircleDetails;
import com.melmenia.xmly.ui.act.find.Act_TravelEdit;
import com.melmenia.xmly.utils.ImgUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.convenientbanner.ConvenientBanner;
import com.melmenia.xmly.view.convenientbanner.holder.CBViewHolderCreator;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.gridlayout.view.PhotoInfo;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游圈
 */

public class Frg_TravelCircle extends BaseAct implements TravelAdapter.OnClickListener, TravelAdapter.OnItemClickListener, ApiCallback, XRecyclerView.LoadingListener {
    private XRecyclerView xRecyclerView;
    private ConvenientBanner banner;
    /**
     * Holds the relative image paths from the banner response; UpdateUI adds the server host to
     * each one when it loads a page.
     */
    private List<String> imgData = new ArrayList<>();
    private TravelAdapter adapter = null;
    /**
     * data and mList are appended in the same loop pass in jsonData, and onItemClickListener reads
     * both with the same index.
     */
    private List<TravelBean> data = new ArrayList<>();
    private List<GridModel> mList = new ArrayList<>();
    private String token;
    /**
     * The 1-based page number sent with every feed request; onRefresh resets it and onLoadMore
     * advances it.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_travel_circle;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_travel);
        token = ACache.get(context).getAsString("token");
        xRecyclerView = getView(R.id.travel_listview);
        // A span count of 1 turns the staggered grid into a single vertical list, and
        // GAP_HANDLING_NONE stops the manager from moving items between spans.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setLoadingMoreProgressStyle(17);
        // The header is inflated without a parent and handed to XRecyclerView, so it scrolls with
        // the feed; its child views are found through header and not through the activity layout.
        View header = LayoutInflater.from(context).inflate(R.layout.layout_head, null);
        xRecyclerView.addHeaderView(header);
        xRecyclerView.setLoadingListener(this);
        getViewAndClick(R.id.travel_add_comment);
        //Banner
        banner = getView(header, R.id.travelCircle_banner);
        // The banner is sized by ImgUtil before setBanner gives it any pages.
        ImgUtil.setLayoutWidthAndHeight(context, banner);
        getViewAndClick(header, R.id.travel_master);
        getViewAndClick(header, R.id.travel_hot);

    }

    @Override
    public void initData() {
        // Only the feed callbacks call showCView, so the loading state ends with the feed result,
        // not the banner result.
        showLoading();
        getBanner();
        requestData();
    }

    private void getBanner() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/banner?type=3&token" + "=" + token, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    // Collects the "img" of each element of "data"; if the array is missing, no
                    // pages are added.
                    JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        imgData.add(object.optString("img"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so even after a JSONException the banner is built from
                // whatever paths were collected.
                setBanner();
            }

            @Override
            public void onError(String errors) {
                Debug.e("--errors---" + errors);
            }
        });
    }


    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // This activity is its own callback, so the page result arrives in onSuccess or onError
        // below.
        apiHttp.getToString("http://app-server.example/index.php/api/find/travel-circle?token=" + token + "&page=" + page, "1", this);
    }


    @Override
    public void onSuccess(Object resultData) {
        showCView();
        jsonData(resultData.toString());
        // The first response builds the adapter over data and mList. Later responses only notify,
        // because jsonData appends to those same list objects.
        if (adapter == null) {
            adapter = new TravelAdapter(context, data, this, this);
            adapter.setList(mList);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void jsonData(String res) {
        try {
            JSONArray jsonArray = new JSONObject(res).optJSONArray("data");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                JSONArray images = item.optJSONArray("resources");

                GridModel model = new GridModel();
                for (int j = 0; images != null && j < images.length(); j++) {
                    JSONObject imgObject = images.optJSONObject(j);
                    // Each resource path gets the host prefix and is stored twice: as a plain URL
                    // in urlList, which goes to the details screen, and as a PhotoInfo in photos.
                    model.urlList.add("http://app-server.example" + imgObject.optString("path"));
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.url = "http://app-server.example" + imgObject.optString("path");
                    model.photos.add(photoInfo);
                }
                // A model is added even when "resources" is missing or empty, which gives that
                // post an empty image grid.
                mList.add(model);

                JSONObject user = item.optJSONObject("user");
                String name, img;
                // A post without a user object shows the no_data string and gets an empty avatar
                // path.
                if (user == null) {
                    name = getResources().getString(R.string.no_data);
                    img = "";
                } else {
                    name = user.optString("nick_name");
                    img = user.optString("img");
                }


                // getJSONArray throws when "likes" is absent, and the catch then stops parsing the
                // rest of the page. isZan is true when the array has at least one entry.
                JSONArray likes = item.getJSONArray("likes");
                boolean isZan = likes.length() != 0 && likes != null;

                // created_at is cut to its first 16 characters, so "YYYY-MM-DD HH:MM:SS" becomes
                // "YYYY-MM-DD HH:MM".
                data.add(new TravelBean(item.optInt("id"), item.optInt("user_id"), img, name, item.optString("created_at").substring(0, 16), item.optString("content"), item.optString("comment_num"), item.optString("like_num"), isZan));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {
        Debug.e("----" + errors);
        showCView();
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
    }


    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.travel_add_comment:
                startAct(Act_TravelEdit.class);
                break;
            case R.id.travel_master:
                startAct(Act_Master.class);
                break;
            case R.id.travel_hot:
                startAct(Act_HotTopic.class);
                break;
        }
    }

    /**
     * setPages binds imgData to the holders, and startTurning(2000) moves to the next page every
     * 2000 ms. The first dot drawable marks unselected pages and the second the selected page.
     */
    private void setBanner() {
        banner.setPages(new CBViewHolderCreator<HomeTopImageViewHolder>() {
            @Override
            public HomeTopImageViewHolder createHolder() {
                return new HomeTopImageViewHolder();
            }
        }, imgData).startTurning(2000).
                setPageIndicator(new int[]{R.mipmap.icon_unseclet_dot,
                        R.mipmap.icon_seclet_dot})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    @Override
    public void onClickLister(final int position, int id, final boolean flag) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/find/travel-circle-like?id=" + id + "&token=" + token, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                data.get(position).setDianZan(!flag);
                if (flag) {
                    data.get(position).setDianzan((Integer.parseInt(data.get(position).getDianzan()) - 1) + "");
                } else {
                    data.get(position).setDianzan((Integer.parseInt(data.get(position).getDianzan()) + 1) + "");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("---->" + errors);
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });

    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // The click position is reduced by 2 to index data and mList, so position 2 opens the
        // first post.
        intent.putExtra("id", data.get(position - 2).getId() + "");
        intent.putExtra("user_id", data.get(position - 2).getUser_id() + "");
        intent.putExtra("header", data.get(position - 2).getHeader());
        intent.putExtra("name", data.get(position - 2).getTitle());
        intent.putExtra("time", data.get(position - 2).getTime());
        intent.putExtra("content", data.get(position - 2).getContent());
        intent.putExtra("commentNum", data.get(position - 2).getComment());
        intent.putExtra("likes", data.get(position - 2).getDianzan());
        intent.putExtra("isLike", data.get(position - 2).isDianZan());
        ArrayList<String> imgUrl = new ArrayList<>();
        // The URLs are copied into an ArrayList because putStringArrayListExtra requires that
        // type.
        imgUrl.addAll(mList.get(position - 2).urlList);
        intent.putStringArrayListExtra("img", imgUrl);
        startAct(intent, Act_TravelCircleDetails.class);
    }

    /**
     * 广告轮播图
     */
    class HomeTopImageViewHolder implements
            com.melmenia.xmly.view.convenientbanner.holder.Holder<String> {
        /**
         * One ImageView, created in createView, is reused by UpdateUI for that holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }


        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The URL is read from imgData by position instead of from the data argument, and the
            // same drawable serves as placeholder and error image.
            Glide.with(context).load("http://app-server.example" + imgData.get(position))
                    .placeholder(R.drawable.icon_img_load_style1)
                    .error(R.drawable.icon_img_load_style1)
                    .into(imageView);
        }
    }

    @Override
    public void onRefresh() {
        // After 1000 ms the lists are cleared and the adapter notified so the feed empties, and
        // then page 1 is requested. refreshComplete is called as soon as the request is sent, not
        // when it returns.
        new Handler().postDelayed(() -> {
            data.clear();
            mList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;
            requestData();
            xRecyclerView.refreshComplete();
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and the new posts are appended by jsonData to the
        // existing lists. loadMoreComplete is called right after the request is sent.
        new Handler().postDelayed(() -> {
            page++;
            requestData();
            xRecyclerView.loadMoreComplete();
        }, 1000);

    }
}
