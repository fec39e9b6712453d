/*
 * Checks WalkMyAdapter inside an XRecyclerView, whose refresh header takes adapter position 0, so
 * item rows start at 1. The list is filled after setAdapter and laid out at a fixed size. The row
 * at position 2 must show the second item's title, and a click on its image layout must report a
 * position that, less one, finds that item in the caller's list.
 */
package com.melmenia.xmly.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.WalkMyBean;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list under XRecyclerView's refresh header: rows show their items, clicks name the right one. */
@RunWith(RobolectricTestRunner.class)
public class WalkMyAdapterTest {

    @Test
    public void clickedRowLeadsTheCallerToItsItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        activity.setContentView(list);
        // A one-span grid gives one row per line.
        list.setLayoutManager(new GridLayoutManager(activity, 1));
        List<WalkMyBean> data = new ArrayList<>();
        data.add(new WalkMyBean("7", "1", "/a.jpg", "/h.jpg", "爬峨眉", "一起看日出", "2026-12-01", "100", 0, "0"));
        data.add(new WalkMyBean("8", "2", "/b.jpg", "/h.jpg", "游青城", "问道青城山", "2026-12-02", "80", 0, "0"));
        WalkMyAdapter adapter = new WalkMyAdapter();
        int[] clicked = {-1};
        adapter.setOnItemClick(position -> clicked[0] = position);
        list.setAdapter(adapter);
        // As Fgt_MyWalk does: the same list, handed over after it is filled.
        adapter.addDatas(data);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);

        // Position 2 is the second item: the header is at 0 and the first item at 1.
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("游青城", ((TextView) second.findViewById(R.id.walk_title)).getText().toString());
        // The click goes to the image layout inside the row, the view whose click the adapter
        // reports.
        second.findViewById(R.id.travel_image_layout).performClick();
        // Fgt_MyWalk reads mData.get(position - 1).
        assertEquals("游青城", data.get(clicked[0] - 1).getTitle());
    }
}
