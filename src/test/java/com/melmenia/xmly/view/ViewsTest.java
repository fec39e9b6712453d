/*
 * Robolectric tests that drive an XRecyclerView and a MonthView inside a real activity. The list
 * test counts listener calls in a two-slot array while it issues refresh, fling and complete
 * calls. It checks that each kind of request reaches the listener only once until its matching
 * complete call. The calendar test taps computed points of the month grid and collects the dates
 * the view reports. Both tests use Harness.waitFor so that layout and scrolling can run before the
 * assertions.
 */
package com.melmenia.xmly.view;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.xmly.view.calendar.component.MonthView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list and calendar rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity to
     * hold its view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Adapter of plain 100-pixel TextView rows. count is not final, so the load-more test can grow
     * the list from 30 to 60 rows before it notifies the list.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 30;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setHeight(100);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void xRecyclerViewRefreshesAndLoadsMoreOnceUntilComplete() {
        XRecyclerView list = new XRecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Rows rows = new Rows();
        list.setAdapter(rows);
        // calls[0] counts onRefresh and calls[1] counts onLoadMore. The anonymous listener can
        // only change shared state through a final reference, which is why an array is used.
        int[] calls = new int[2];
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        list.refresh();
        // A second refresh while the first is not completed must not reach the listener, so the
        // count stays at 1. After refreshComplete, a new refresh is delivered again.
        list.refresh();
        assertEquals(1, calls[0]);
        list.refreshComplete();
        list.refresh();
        assertEquals(2, calls[0]);
        list.refreshComplete();

        // Waiting for laid-out children means the fling has rows to scroll through.
        waitFor(() -> list.getChildCount() > 0);
        list.fling(0, 20000);
        waitFor(() -> calls[1] == 1);
        // Scrolling back up and then flinging to the end again, without loadMoreComplete, must not
        // ask for another page. The count must still be 1 once scrolling has stopped.
        list.fling(0, -2000);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        list.fling(0, 20000);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, calls[1]);
        // the next page came: the list may ask again
        rows.count = 60;
        rows.notifyDataSetChanged();
        // Growing the rows and then calling loadMoreComplete arms load-more again. The next fling
        // to the new end gives the second call.
        list.loadMoreComplete();
        list.fling(0, 20000);
        waitFor(() -> calls[1] == 2);
    }

    @Test
    public void monthGridPlacesDaysUnderTheirWeekdaysAndReportsTheTappedDate() {
        // February 2028 starts on a Tuesday and, a leap year, has 29 days.
        MonthView month = new MonthView(activity, 2028, 2);
        activity.setContentView(month);
        List<String> picked = new ArrayList<>();
        month.setDateClick((year, m, day) -> picked.add(year + "-" + m + "-" + day));
        waitFor(() -> month.getHeight() > 0);
        // The grid has seven equal columns, and cell * (k + 0.5) is the centre of column k. Column
        // 1 is Monday and column 2 is Tuesday, so column 0 is Sunday.
        float cell = month.getWidth() / 7f;
        // Rows are taken as 52 dp, converted to pixels with the display density. The week rows are
        // taken to sit at the bottom of the view, so top is the height less five rows, with
        // anything else above them.
        float rowHeight = 52 * activity.getResources().getDisplayMetrics().density;
        // February 2028 fills five rows: 2 blank cells plus 29 days use 31 of 35 cells. The 29th
        // is cell index 30, which is row 4 and column 2. A 30th would fall in column 3 of that
        // row, which is empty.
        float top = month.getHeight() - 5 * rowHeight;
        tap(month, cell * 1.5f, top + rowHeight / 2);        // Monday before the 1st: nothing
        tap(month, cell * 2.5f, top + rowHeight / 2);        // Tuesday: the 1st
        tap(month, cell * 2.5f, top + 4.5f * rowHeight);     // the 29th
        tap(month, cell * 3.5f, top + 4.5f * rowHeight);     // no 30th
        // Only the taps on real days report, in tap order. The month is reported as 2, the same
        // value the constructor was given.
        assertEquals("[2028-2-1, 2028-2-29]", picked.toString());
    }

    /**
     * Sends a down and an up at the same point and time, which the view has to treat as one tap.
     * The coordinates are relative to the view.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
