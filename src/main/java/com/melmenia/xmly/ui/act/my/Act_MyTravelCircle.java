/*
 * Lists the user's own travel-circle posts page by page and lets them open, like or delete a post.
 * requestData fetches a page, and jsonData appends one TravelBean to data and one GridModel of
 * image URLs to gridModels per post. These two lists stay index-aligned and must always be added
 * to and removed from together. The adapter is wrapped once in a scale-in animation adapter and
 * afterwards only notified of changes. Click, like and delete callbacks from the adapter and
 * DeleteDialog reach the lists by position.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.TravelAdapter_Tw;
import com.melmenia.xmly.bean.TravelBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.DeleteDialog;
import com.melmenia.xmly.ui.act.find.Act_TravelCircleDetails;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_MyTravelCircle extends BaseAct implements ApiCallback,
		TravelAdapter_Tw.OnItemClickListener, TravelAdapter_Tw.OnClickListener,
		DeleteDialog.OnConfirmListener {

	XRecyclerView xRecyclerView;

	/**
	 * Stays null until the first successful response. The refresh callback calls
	 * notifyDataSetChanged on it.
	 */
	TravelAdapter_Tw adapter = null;
	List<TravelBean> data = new ArrayList<TravelBean>();
	List<GridModel> gridModels = new ArrayList<GridModel>();
	/**
	 * Page numbers start at 1. Refresh resets the page to 1, and load-more increments it.
	 */
	int page = 1;
	private String token;
	private TextView textView;

	@Override
	public int initLayoutId() {
		return R.layout.act_my_travel_circle;
	}

	@Override
	public void initView() {
		// The token is read once here and reused for the list and like requests.
		token = ACache.get(context).getAsString("token");
		setBackTitle(R.string.my_trip);
		textView = getView(R.id.nothing_data);
		xRecyclerView = getView(R.id.travel_listview);
		xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
		xRecyclerView.setLoadingMoreProgressStyle(17);
		xRecyclerView.setItemAnimator(new SlideInLeftAnimator());

	}

	@Override
	public void initData() {
		// Both actions run after a one-second delay through a Handler on the calling thread's
		// looper.
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						// Refresh clears both parallel lists before requesting page 1 again, so
						// indexes stay aligned.
						data.clear();
						gridModels.clear();
						page = 1;
						requestData();
						adapter.notifyDataSetChanged();
						xRecyclerView.refreshComplete();
					}

				}, 1000);

			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						page++;
						requestData();
						xRecyclerView.loadMoreComplete();
					}

				}, 1000);
			}
		});
		showLoading();
		requestData();

	}

	@Override
	public void requestData() {
		ApiHttp apiHttp = new ApiHttp(context);
		apiHttp.putUrl("page", page + "");
		apiHttp.putUrl("type", "2");
		apiHttp.putUrl("token", token);
		apiHttp.getToString("http://host.example/index.php/api/user/article?", "0", this);

	}

	@Override
	public void onSuccess(Object resultData) {
		showCView();
		jsonData(resultData.toString());
		// The first success builds the adapter and wraps it in an animation adapter. That wrapper
		// animates each item only the first time it appears, over 500 ms with a 0.5 overshoot
		// tension.
		if (adapter == null) {
			adapter = new TravelAdapter_Tw(context, data, this, this);
			ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(
					adapter);
			mAdapter.setFirstOnly(true);
			mAdapter.setDuration(500);
			mAdapter.setInterpolator(new OvershootInterpolator(.5f));
			// The image lists are handed to the adapter separately from the posts on every
			// response.
			adapter.setList(gridModels);
			xRecyclerView.setAdapter(mAdapter);
		} else {
			adapter.setList(gridModels);
			adapter.notifyDataSetChanged();
		}
	}

	private void jsonData(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.optJSONArray("data");
			// A missing or empty array shows the empty-state text on page 1; on later pages it
			// only toasts.
			if (array == null || array.length() == 0) {
				/**
				 * 首页无数据显示暂无数据提示
				 * */
				if (page == 1) {
					textView.setVisibility(View.VISIBLE);
					xRecyclerView.setVisibility(View.GONE);
				} else {
					MyToast.show(context,
							getResources().getString(R.string.no_more_data));
				}
			}
			// A missing array stops parsing, while an empty one falls through to a loop of zero
			// iterations.
			if (array == null) {
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				// Each post's resources become one GridModel, with every path prefixed by the
				// server address.
				JSONArray jsonArray = jsonObject.optJSONArray("resources");
				GridModel model = new GridModel();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject imgObject = jsonArray.optJSONObject(j);
					model.urlList.add("http://host.example" + imgObject.optString("path"));
				}
				gridModels.add(model);
				// isZan is true whenever likes_count is non-zero.
				boolean isZan = false;
				if (jsonObject.optInt("likes_count") == 0) {
					isZan = false;
				}else {
					isZan = true;
				}
				// Avatar and name come from the cached current-user values for every post.
				// created_at is cut to its first 16 characters, so a shorter value makes substring
				// throw.
				TravelBean bean = new TravelBean(jsonObject.optInt("id"),jsonObject.optInt("user_id"), ACache.get(context).getAsString("img"), ACache.get(context).getAsString("name"), 
						jsonObject.optString("created_at").substring(0, 16),jsonObject.optString("content"),jsonObject.optString("comment_num"), jsonObject.optString("like_num"), isZan);
				data.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String errors) {
		Debug.e("----" + errors);
		showCView();
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.net_error);
		xRecyclerView.setVisibility(View.GONE);
	}

	@Override
	public void updateUI() {

	}

	@Override
	public void onViewClick(View v) {

	}

	@Override
	public void onItemClickListener(int position) {
		Intent intent = new Intent();
		// The position is one more than the index in data and gridModels, so position 1 reads
		// index 0.
		intent.putExtra("id", "" + data.get(position - 1).getId());
		intent.putExtra("user_id", "" + data.get(position - 1).getUser_id());
		intent.putExtra("header", data.get(position - 1).getHeader());
		intent.putExtra("name", data.get(position - 1).getTitle());
		intent.putExtra("time", data.get(position - 1).getTime());
		intent.putExtra("content", data.get(position - 1).getContent());
		intent.putExtra("commentNum", data.get(position - 1).getComment());
		intent.putExtra("likes", data.get(position - 1).getDianzan());
		intent.putExtra("isLike", data.get(position - 1).isDianZan());
		ArrayList<String> imgUrl = new ArrayList<String>();
		imgUrl.addAll(gridModels.get(position - 1).urlList);
		intent.putStringArrayListExtra("img", imgUrl);
		startAct(intent, Act_TravelCircleDetails.class);
	}

	@Override
	public void onDelete(int pos) {
		// The dialog keeps the adapter position and returns it to onConfirmListener.
		DeleteDialog deleteDialog = new DeleteDialog(context,
				getString(R.string.dele), pos);
		deleteDialog.show();
		deleteDialog.setListener(this);
	}

	/**
	 * pos is an index into data and gridModels. On success both lists drop that index together,
	 * which keeps them aligned.
	 */
	private void delete(final int pos) {
		ApiHttp apihttp = new ApiHttp(context);
		apihttp.put("id", "" + data.get(pos).getId());
		apihttp.put("type", "2");
		apihttp.put("page", "");
		// Nothing is removed locally unless the server reports success, and an error response
		// leaves the list unchanged.
		apihttp.postToString("http://host.example/index.php/api/user/delete-article", "0",new ApiCallback() {
					@Override
					public void onSuccess(Object result) {
						MyToast.show(context,
								getString(R.string.successfullydeleted));
						data.remove(pos);
						gridModels.remove(pos);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String errors) {
					}
				});
	}

	@Override
	public void onClickLister(final int position, final int id,
			final boolean isLike) {
		ApiHttp apiHttp = new ApiHttp(context);
		apiHttp.getToString("http://host.example/index.php/api/find/travel-circle-like?id=" + id
				+ "&token=" + token, "1", new ApiCallback() {
			@Override
			public void onSuccess(Object resultData) {
				// isLike is the state before the tap. A liked post loses one like and an unliked
				// one gains one, so "7" liked becomes "6" and unliked. The position here indexes
				// data directly, with no offset.
				data.get(position).setDianZan(!isLike);
				if (isLike) {
					data.get(position).setDianzan(
							"" + (Integer.parseInt(data.get(position)
									.getDianzan()) - 1));
				} else {
					data.get(position).setDianzan(
							"" + (Integer.parseInt(data.get(position)
									.getDianzan()) + 1));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String errors) {
				Debug.e("---->" + errors);
				MyToast.show(context,
						getResources().getString(R.string.service_net_exc));
			}
		});
	}

	@Override
	public void onConfirmListener(int flag, int pos) {
		// Only flag 0 deletes, and the dialog's position is shifted down by one to index data.
		if (flag == 0) {
			delete(pos - 1);
		}

	}
}
