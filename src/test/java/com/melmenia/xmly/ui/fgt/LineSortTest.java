/*
 * Checks that choosing an option in the line tab's sort popup reloads the line list in that order,
 * against a StubServer that is stopped in the finally block. The test seeds the city cache, opens
 * MainActivity on the line tab, waits for the default first title, picks option 1 in the popup and
 * waits for the first title to change. firstTitle is polled by waitFor, so it returns a blank
 * title instead of failing while the list or its row is not yet there.
 */
package com.melmenia.xmly.ui.fgt;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The line tab's sort popup: the picked order reaches the list. */
@RunWith(RobolectricTestRunner.class)
public class LineSortTest {

    private static String firstTitle(Activity main) {
        RecyclerView list = main.findViewById(R.id.lin_Recycler);
        // Adapter position 1 is the row read as the first line; its holder is null until that row
        // is bound.
        RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(1);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.lin_title)).getText().toString();
    }

    @Test
    public void pickedSortReloadsTheLines() throws Exception {
        StubServer server = Harness.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The city and its id are cached before MainActivity starts, and the line tab loads
            // lines for them.
            ACache.get(app).put("city", "成都市");
            ACache.get(app).put("cityId", "101");
            Activity main = show(new Intent(app, MainActivity.class));
            click(main, R.id.min_line);
            waitFor(() -> "成都三日文化之旅".equals(firstTitle(main)));

            click(main, R.id.relative_sort);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView options = popup.getContentView().findViewById(R.id.pop_option_list);
            // 价格从低到高
            options.performItemClick(options.getChildAt(1), 1, 1);
            // Picking an option must close the popup.
            assertFalse(popup.isShowing());
            waitFor(() -> "熊猫基地亲子一日游".equals(firstTitle(main)));
        } finally {
            server.stop();
            System.clearProperty(OkGo.SERVER_PROPERTY);
        }
    }
}
