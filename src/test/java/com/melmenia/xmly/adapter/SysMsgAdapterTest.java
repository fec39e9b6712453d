/*
 * Checks that SysMsgAdapter reports a delete tap with the row's current position, not the position
 * its holder was bound at. Two messages are laid out, and the first is removed from the shared
 * list with only notifyItemRemoved. After a second layout, the delete view of the row now at
 * position 0 must give an index that finds the second message.
 */
package com.melmenia.xmly.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.SystemMsgBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A delete tap names the row's message as it stands now, after rows above it went. */
@RunWith(RobolectricTestRunner.class)
public class SysMsgAdapterTest {

    @Test
    public void deleteAfterARowAboveWasRemovedNamesTheRowsMessage() {
        // setup() takes the activity through create, start and resume, so the list can be laid
        // out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<SystemMsgBean> data = new ArrayList<>();
        data.add(new SystemMsgBean("/a.jpg", "报名", "线路报名火热进行中"));
        data.add(new SystemMsgBean("/b.jpg", "认证", "您的实名认证已提交"));
        // The adapter holds the same list the test edits, so data.remove(0) changes what it shows.
        SysMsgAdapter adapter = new SysMsgAdapter(data);
        int[] deleted = {-1};
        adapter.setListener(new SysMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemDelete(int position) {
                deleted[0] = position;
            }
        });
        list.setAdapter(adapter);
        layout(list);
        // No full rebind is asked for, so the surviving row can keep the holder bound at position
        // 1; reporting that position would index past the end of the now one-item list.
        data.remove(0);
        adapter.notifyItemRemoved(0);
        layout(list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.system_delete).performClick();
        assertEquals("认证", data.get(deleted[0]).getTitle());
    }

    /**
     * An exact 720x2000 measure and layout makes the RecyclerView create and bind its holders
     * without a window pass.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }
}
