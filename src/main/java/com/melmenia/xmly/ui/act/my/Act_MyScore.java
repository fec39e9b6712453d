/*
 * Shows the user's points balance and a paged history of point changes, grouped by day. initData
 * starts the first request, and onSuccess parses each page and appends rows to mData, a list the
 * adapter shares. Each day gets a header row followed by its entries, and header totals are
 * recomputed over all loaded rows after every page. Pull-to-refresh clears mData and resets page
 * to 1, while load-more increments page, and both re-request after a one-second delay.
 */
package com.melmenia.xmly.ui.act.my;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MineScoreAdapter;
import com.melmenia.xmly.bean.MineScoreBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 *
 */
public class Act_MyScore extends BaseAct implements ApiCallback,
		XRecyclerView.LoadingListener {
	private XRecyclerView mListView;

	private TextView mTotalScore,textView;
	private MineScoreAdapter adapter;

	private int index;
	private String integral;
	/**
	 * Rows shown by the adapter, mixing day header rows (flag true) with entry rows. The adapter
	 * holds this same list, so it is cleared or appended in place and never replaced.
	 */
	private List<MineScoreBean> mData = new ArrayList<MineScoreBean>();

	@Override
	public int initLayoutId() {
		return R.layout.act_explanation_list;
	}

	private int mIndex;

	@Override
	public void initView() {
		setRightTitle(R.string.score_my, R.string.score_exchange_record);
		mListView = getView(R.id.list_view);

		// The header is inflated without a parent and added as the list's header view, so the
		// balance and mall button scroll with the rows.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.head_mine_score, null);
		mTotalScore = getView(headView, R.id.total_score);
		getViewAndClick(headView, R.id.score_mall);
		textView = getView(R.id.nothing_data);
		mListView.addHeaderView(headView);
		mListView.setLayoutManager(new GridLayoutManager(context, 1));
		mListView.setLoadingMoreProgressStyle(17);
		mListView.setLoadingListener(this);
	}

	@Override
	public void initData() {
		showLoading();
		requestData();
	}

	/**
	 * Page numbers start at 1. groupDate and isFirst keep the grouping state from one page's last
	 * row into the next page.
	 */
	private int page = 1;
	private int numTotal;
	private boolean isFirst;
	private String groupDate;
	private String score;

	@Override
	public void requestData() {
		ApiHttp apiHttp = new ApiHttp(context);
		apiHttp.putUrl("page", page);
		apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
		// The response comes back through onSuccess or onError on this activity.
		apiHttp.getToString("http://host.example/index.php/api/user/integral?", "0", this);

	}

	@Override
	public void updateUI() {

	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.score_mall:// 跳转积分商城
			startAct(ScoreMallActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		startAct(ScoreExchangeActivity.class);
	}

	/**
	 * 成功
	 */
	@Override
	public void onSuccess(Object resultData) {
		showCView();
		Debug.e("--------onSuccess--------" + resultData);
		try {
			JSONObject object = new JSONObject(String.valueOf(resultData));
			JSONObject data = object.getJSONObject("data");
			integral = data.optString("integral");
			mTotalScore.setText("" + integral);
			Debug.e("--------integral--------" + integral);
			JSONArray list = data.getJSONArray("list");
			// On page 1 an empty list hides the list, shows the empty-state text and stops. On
			// later pages it only toasts, and the loop below then runs zero times.
			if (list.length() == 0 || list == null) {
				if (page == 1) {
					mListView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					return;
				} else {
					MyToast.show(
							context,
							getResources().getString(R.string.no_more_data));
				}
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject ob = list.getJSONObject(i);
				String content = ob.optString("content");
				String type = ob.optString("type");
				// A num that is not an integer throws NumberFormatException, which the
				// JSONException catch below does not handle.
				int num = Integer.parseInt(ob.optString("num"));
				String created_at = ob.optString("created_at");
				// The day key is the text of created_at before its first space.
				String created_time = created_at.split(" ")[0];
				// Any type other than "+" counts as a deduction, so type "-" with num "3" becomes
				// -3.
				if(!type.equals("+")){
					num = -num;
				}
				numTotal += num;

					// On page 1, the first row always starts a group, and later rows start one
					// only when their day differs from groupDate. On later pages, even the first
					// row is compared with the day left from the previous page, so a day spanning
					// two pages gets a single header.
					if (page == 1) {
						if (i != 0 && groupDate.equals(created_time)) {
							isFirst = false;
						} else {
							groupDate = created_time;
							isFirst = true;
							Debug.e("-----numTotal---->"+numTotal);
							numTotal =num;
						}
					}else {
						if(!groupDate.equals(created_time)){
							groupDate = created_time;
							isFirst = true;
							numTotal = num;
						}else {
							isFirst = false;
						}
				}


				// A new day adds a header row before its entry. The header's num is provisional
				// and is replaced by the recount below.
				if (isFirst) {
					mData.add(new MineScoreBean(true, "", type, ""
							+ numTotal, created_at));
					mData.add(new MineScoreBean(false, content, type, ""
							+ num, created_at));
				} else {
					mData.add(new MineScoreBean(false, content, type, ""
							+ num, created_at));
				}
			}
			// Each header's total is the sum of every loaded entry row with the same day. For
			// example, entries +5 and -3 on one day give a header of 2.
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).isFalg()) {//重头条目
					String day = mData.get(i).getCreated_at().split(" ")[0];
					int score = 0;
					for (int j = 0; j < mData.size(); j++) {
						if (!mData.get(j).isFalg()) {
							if(mData.get(j).getCreated_at().split(" ")[0].equals(day)){
								score += Integer.parseInt(mData.get(j).getNum());
							}
						}
					}
					mData.get(i).setNum(""+score);
				}
			}
			// The adapter is created on the first successful response and is only notified after
			// that.
			if (adapter == null) {
				adapter = new MineScoreAdapter(mData, this);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 失败
	 */
	@Override
	public void onError(String errors) {
		Debug.e("--------onError--------" + errors);
		showCView();
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.net_error);
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {

		// After a one-second delay, the list is emptied and page 1 is requested again. The new
		// rows arrive later through onSuccess.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mData.clear();
				page = 1;
				requestData();
				adapter.notifyDataSetChanged();
				mListView.refreshComplete();
			}

		}, 1000);

	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// The next page's rows are appended to mData by onSuccess.
				page++;
				requestData();
				mListView.loadMoreComplete();
				adapter.notifyDataSetChanged();
			}

		}, 1000);
	}

}
