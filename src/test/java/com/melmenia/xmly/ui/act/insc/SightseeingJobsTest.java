package com.melmenia.xmly.ui.act.insc;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.Act_StartPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home tab's jobs: city pick, city guides, spot search, the spot page, audio guide, travel notes. */
@RunWith(RobolectricTestRunner.class)
public class SightseeingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** Logged in as user 1, the main window on the home tab with its hot spots shown. */
    private Activity home() {
        app.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true)
                .putString("phone", "13800000001").putString("password", "123456").commit();
        show(new Intent(app, Act_StartPager.class));
        Activity main = follow();
        waitFor(() -> shows(main, "武侯祠"));
        return main;
    }

    /** Clicks the row (the nearest clickable parent) showing the text. */
    private static void clickText(Activity activity, String text) {
        waitFor(() -> shows(activity, text));
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickItem(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        waitFor(() -> listView.getChildCount() > position);
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    @Test
    public void pickingACityReloadsTheHomeAndLinesTabs() {
        Activity main = home();
        click(main, R.id.yc_index_location);
        Activity pick = follow();
        clickItem(pick, R.id.city_pick_list, 1);
        assertTrue(pick.isFinishing());
        waitFor(() -> shows(main, "乐山大佛") && !shows(main, "武侯祠"));
        assertTrue(shows(main, "乐山市"));
        click(main, R.id.min_line);
        waitFor(() -> shows(main, "乐山峨眉两日游"));
        assertFalse(shows(main, "成都三日文化之旅"));
    }

    @Test
    public void aCityGuideOpensAndIsCollectedThenUncollected() {
        Activity main = home();
        click(main, R.id.yc_index_conquest);
        Activity guides = follow();
        waitFor(() -> shows(guides, "成都美食攻略") && shows(guides, "成都三日游攻略"));
        assertFalse(shows(guides, "乐山一日游攻略"));
        clickText(guides, "成都三日游攻略");
        Activity guide = follow();
        assertTrue(guide instanceof ConquestH5Act);
        settle();
        click(guide, R.id.detail_collect);
        waitForToast(app.getString(R.string.collection_success));
        assertNotNull(server.store.mark("collects", 1, "3", 2));
        click(guide, R.id.detail_collect);
        waitForToast(app.getString(R.string.cancel_collection));
        assertEquals(null, server.store.mark("collects", 1, "3", 2));
    }

    @Test
    public void searchListsMatchingSpotsAndOpensOne() {
        Activity main = home();
        click(main, R.id.yc_index_search);
        Activity search = follow();
        // no keyword yet: the hot spots
        waitFor(() -> shows(search, "乐山大佛") && shows(search, "武侯祠"));
        type(search, R.id.search_content, "panda");
        waitFor(() -> shows(search, "成都大熊猫繁育研究基地") && !shows(search, "武侯祠"));
        type(search, R.id.search_content, "乐山");
        waitFor(() -> shows(search, "乐山大佛") && !shows(search, "成都大熊猫繁育研究基地"));
        clickItem(search, R.id.search_listview, 0);
        Activity spot = follow();
        assertTrue(spot instanceof ScenicSpotAct);
        assertEquals("4", spot.getIntent().getStringExtra("id"));
        assertTrue(shows(spot, "乐山大佛"));
    }
}
