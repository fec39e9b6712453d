/*
 * Robolectric tests for the home tab against a stub server: picking a city, city guides, spot
 * search, the spot page with its map and buttons, the audio guide and travel notes. Each test
 * signs in as user 1 through Harness and then follows the screens that open. Where a screen only
 * starts an intent, the intent is captured with nextStarted, checked, and started with show if the
 * test needs the screen itself. Some tests move the server out of reach through
 * ProductJobsTest.reach, so tearDown clears that property as well as stopping the server.
 */
package com.melmenia.xmly.ui.act.insc;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.find;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.nextStarted;
import static org.robolectric.Shadows.shadowOf;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.tap;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.ui.Act_StartPager;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // Waits for 武侯祠 so that callers start only after the home grid has loaded.
        Activity main = Harness.signedIn("13800000001", "123456");
        waitFor(() -> shows(main, "武侯祠"));
        return main;
    }

    /** Clicks the row (the nearest clickable parent) showing the text. */
    private static void clickText(Activity activity, String text) {
        waitFor(() -> shows(activity, text));
        View v = find(activity.getWindow().getDecorView(),
                t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
        // Climbs from the matching text view to its nearest clickable parent, so a click on the
        // row's text reaches the row's click handler.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void clickItem(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // Waits until the list has laid out a child at that position before clicking it, because
        // the rows fill in asynchronously.
        waitFor(() -> listView.getChildCount() > position);
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    @Test
    public void pickingACityReloadsTheHomeAndLinesTabs() {
        Activity main = home();
        click(main, R.id.yc_index_location);
        Activity pick = follow();
        // City row 1 is 乐山. The pick screen must close, the home grid must swap 武侯祠 for 乐山大佛, and
        // the lines tab must show only 乐山 lines.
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
        // Only guides for the current city, 成都, are listed.
        assertFalse(shows(guides, "乐山一日游攻略"));
        clickText(guides, "成都三日游攻略");
        Activity guide = follow();
        assertTrue(guide instanceof ConquestH5Act);
        settle();
        click(guide, R.id.detail_collect);
        waitForToast(app.getString(R.string.collection_success));
        // Collecting stores a collect row for user 1 that the server can find, and the second
        // click removes it.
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
        // The latin keyword "panda" must match the Chinese-named panda base and drop the hot
        // spots. "乐山" then narrows the list to 乐山大佛, whose id "4" travels to the spot page as a
        // string extra.
        type(search, R.id.search_content, "panda");
        waitFor(() -> shows(search, "成都大熊猫繁育研究基地") && !shows(search, "武侯祠"));
        type(search, R.id.search_content, "乐山");
        waitFor(() -> shows(search, "乐山大佛") && !shows(search, "成都大熊猫繁育研究基地"));
        clickItem(search, R.id.search_listview, 0);
        Activity spot = follow();
        assertTrue(spot instanceof ScenicSpotAct);
        assertEquals("4", spot.getIntent().getStringExtra("id"));
        waitFor(() -> shows(spot, "乐山大佛"));
    }

    @Test
    public void whileTheServerIsAwayTheHomeGridAndTheSearchKeepWorking() {
        Activity main = home();
        XRecyclerView grid = main.findViewById(R.id.yc_index_grid_view);
        View footer = Harness.row(find(grid, app.getString(R.string.xrv_loading_more)));
        ProductJobsTest.reach(server, false);
        // A one-pixel scroll followed by the idle state triggers load-more. The footer shows
        // during the request and hides again once the request has failed.
        grid.onScrolled(0, 1);
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, footer.getVisibility());
        settle();
        assertEquals(View.GONE, footer.getVisibility());

        click(main, R.id.yc_index_search);
        Activity search = follow();
        settle();
        // The delete click fails while the server is out of reach. Once reach is restored, the
        // same click must bring back the hot spots.
        click(search, R.id.search_delete);
        ProductJobsTest.reach(server, true);
        click(search, R.id.search_delete);
        waitFor(() -> shows(search, "乐山大佛") && shows(search, "武侯祠"));
    }

    @Test
    public void theHomeTabEndsItsLoadingWhenTheCityCannotBeHad() {
        // Writes the login preferences so the start pager can sign in by itself. Its next intent
        // is awaited for up to 10 seconds, and the server is cut off before the main screen is
        // shown.
        app.getSharedPreferences("LoginStatus", 0).edit().putBoolean("isLogin", true)
                .putString("phone", "13800000001").putString("password", "123456").commit();
        show(new Intent(app, Act_StartPager.class));
        Intent next = nextStarted(10000);
        ProductJobsTest.reach(server, false);
        Activity main = show(next);
        waitForToast("定位失败,请重启APP!");
        // When the city cannot be had, the failure toast appears and the home tab keeps 成都市.
        assertTrue(shows(main, "成都市"));
    }

    /** The spot page of 武侯祠, opened from the home grid. */
    private Activity spot() {
        Activity main = home();
        clickText(main, "武侯祠");
        Activity spot = follow();
        settle();
        return spot;
    }

    private static Intent opens(Activity from, int id, Class<?> screen) {
        // Clicks the button, waits up to 5000 ms for the next started intent and checks that it
        // targets the expected screen. The intent is returned unstarted so callers can read its
        // extras or start it with show.
        click(from, id);
        Intent next = nextStarted(5000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theSpotPageShowsItsMapAndOpensItsFunctions() {
        // a point and a toilet without a place are left off the map
        for (String table : new String[]{"scenic_points", "toilets"}) {
            JsonObject o = server.store.byId(table, 1).deepCopy();
            o.addProperty("id", 9);
            o.addProperty("lat", "");
            server.store.table(table).add(o);
        }
        ScenicSpotAct spot = (ScenicSpotAct) spot();
        AMap map = ((MapView) spot.findViewById(R.id.map_view)).getMap();
        // Two markers appear, and switching to toilets still leaves two, so the rows with empty
        // lat add none.
        assertEquals(2, map.getMapScreenMarkers().size());
        click(spot, R.id.scenic_spot_toilet);
        waitFor(() -> map.getMapScreenMarkers().size() == 2);
        click(spot, R.id.scenic_spot_share);
        waitForToast(" 分享失败啦");

        // The ride card must show the spot's English name and address. The route screen's line
        // 成都三日文化之旅 must start its screen with int id 1.
        Activity card = show(opens(spot, R.id.scenic_spot_ride_card, RideCardAct.class));
        waitFor(() -> shows(card, "Wuhou Shrine") && shows(card, "成都市武侯区武侯祠大街231号"));
        Activity route = show(opens(spot, R.id.scenic_function_line, RouteAct.class));
        clickText(route, "成都三日文化之旅");
        assertEquals(1, nextStarted(5000).getIntExtra("id", 0));
        assertEquals("1", opens(spot, R.id.scenic_spot_travel, SpotWalkAct.class).getStringExtra("id"));
        // Both buttons open LocalTypeAct and differ only in the type extra: "1" for merchants and
        // "2" for local products.
        assertEquals("1", opens(spot, R.id.scenic_function_merchant, LocalTypeAct.class).getStringExtra("type"));
        assertEquals("2", opens(spot, R.id.scenic_function_local, LocalTypeAct.class).getStringExtra("type"));
        assertEquals("1", opens(spot, R.id.scenic_spot_tourist, TouringGuideAct.class).getStringExtra("id"));
        opens(spot, R.id.scenic_spot_ar, ArFullSpotAct.class);
    }

    @Test
    public void theAudioGuidePlaysInThePickedLanguage() {
        // LAN_CHANGE is static and would otherwise carry over from an earlier test, so it is reset
        // first.
        ScenicSpotAct.LAN_CHANGE = 0;
        ScenicSpotAct spot = (ScenicSpotAct) spot();
        Robolectric.buildService(MusicService.class).create();
        String audio = "http://scenic.example/audio/point2_en.mp3";
        // Registers a 60-second media entry for the English file so the shadow MediaPlayer can
        // prepare it once the English choice makes the service play that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(spot, R.id.scenic_function_voice);
        tap(R.id.dlg_lan_en);

        Intent listIntent = opens(spot, R.id.scenic_spot_explanation, ExplanationListAct.class);
        Activity list = show(listIntent);
        clickText(list, "惠陵");
        Intent audioIntent = nextStarted(5000);
        Activity player = show(audioIntent);
        // The service must reach the state it reports as 291 on exactly the English file, while
        // the player shows the point's text.
        waitFor(() -> MusicService.STATE == 291 && audio.equals(MusicService.path));
        assertTrue(shows(player, "刘备的陵墓，古柏环绕。"));
        player.finish();
        // The results are handed back by hand, player to list and then list to spot. Afterwards
        // the spot page must show 惠陵.
        shadowOf(list).receiveResult(audioIntent, Activity.RESULT_CANCELED, null);
        list.finish();
        shadowOf(spot).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        waitFor(() -> shows(spot, "惠陵"));
    }

    @Test
    public void travelNotesListOpenCollectAndANewNoteAppears() throws Exception {
        Activity spot = spot();
        Activity notes = show(opens(spot, R.id.scenic_function_travel, TravelImageAct.class));
        // Only notes for this spot are listed.
        waitFor(() -> shows(notes, "宽窄巷子的夜") && shows(notes, "武侯祠半日游"));
        assertFalse(shows(notes, "峨眉山看云海"));
        clickText(notes, "武侯祠半日游");
        Activity note = follow();
        settle();
        click(note, R.id.detail_collect);
        waitForToast(app.getString(R.string.collection_success));
        assertNotNull(server.store.mark("collects", 1, "2", 1));

        click(notes, R.id.base_right_text);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog with an empty title gives the empty-title toast. The same dialog
        // is then given a title and confirmed, which opens the editor.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.insc_note_title_empty));
        ((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText("都江堰一日");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity edit = follow();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.edit_next_addImg);
        // The storage permission is granted first. The album choice starts a pick intent, which is
        // answered with a 40×30 JPEG written to the cache directory.
        tap(R.id.dlg_camera_album);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The picked photo is uploaded straight away, and the test waits for exactly one file on
        // the server before publishing.
        waitFor(() -> server.store.files.size() == 1);
        settle();
        click(edit, R.id.base_right_text);
        waitForToast(app.getString(R.string.release_success));
        Activity again = follow();
        waitFor(() -> shows(again, "都江堰一日"));
        // The published note is stored as id 4. Its img is the uploaded file's key and is_audit is
        // "2". Publishing also returns to a notes list that shows the new title.
        JsonObject posted = server.store.byId("travel_notes", 4);
        assertEquals(server.store.files.keySet().iterator().next(), posted.get("img").getAsString());
        assertEquals("2", posted.get("is_audit").getAsString());
    }
}
