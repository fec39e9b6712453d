/*
 * Robolectric tests that sign the seeded user in, open the my tab of the main screen and drive its
 * screens against a StubServer started before each test and stopped after it. A test seeds rows
 * with add, clicks through with the Harness helpers, takes each newly started activity with follow
 * or nextStarted, and polls the views with waitFor. It then reads the server's store to check what
 * the requests changed. Screens built on a ViewPager with id boo_vp are read and clicked only on
 * their current page, through onPage, clickOnPage and listOnPage, because neighbouring pages stay
 * laid out beside it. serverDown flips the OkGo.SERVER_PROPERTY system property so that later
 * requests fail or succeed, and tearDown clears it.
 */
package com.melmenia.xmly.ui.act.my;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.find;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.nextStarted;
import static com.melmenia.xmly.Harness.row;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.tap;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.Act_Login;
import com.melmenia.xmly.ui.Act_StartPager;
import com.melmenia.xmly.ui.act.my.fgt_collection.Collection_Travels;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The "my" page's jobs, each from the my tab of the main window a saved login opens. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest {
    /**
     * Resolves string resources, so that waits compare against text formatted the way the app
     * formats it, and gives the Robolectric application shadow used to grant permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp; the tests seed and read its store directly.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails part-way; the system property is process-wide, so a value
        // left by serverDown would otherwise send the next test's requests to the wrong address.
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** Starts with a saved login of the seeded user and opens the my tab. */
    private Activity myTab(String phone, String password) {
        // The logout view only exists once the my tab's layout is in place, so waiting for it lets
        // callers click the tab's rows straight away.
        Activity main = Harness.signedIn(phone, password);
        click(main, R.id.min_my);
        waitFor(() -> main.findViewById(R.id.my_logout) != null);
        return main;
    }

    /** Adds a row to the server's table: fields as JSON. */
    private JsonObject add(String table, String json) {
        // The returned object is the stored row; callers read its "id" from it to check the same
        // record later.
        return server.store.insert(table, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Clicks the view of the list row that shows the text. */
    private static void clickInRow(View root, String text, int id) {
        // Finds the view showing the text, walks up to its list row and clicks the view with the
        // id inside that row, so the right item is hit even when every row has a button with the
        // same id.
        row(find(root, text)).findViewById(id).performClick();
    }

    @Test
    public void profileChangesStayAndLogOutEndsTheSavedLogin() throws Exception {
        Activity main = myTab("13800000001", "123456");
        // The header must show the nickname and the points line built from mine_integral with 120
        // before the profile screen opens.
        waitFor(() -> shows(main, "小游") && shows(main, app.getString(R.string.mine_integral, "120")));
        click(main, R.id.my_info);
        // The intent is kept because the result for this request is later delivered back to the
        // main screen.
        Intent opened = nextStarted(5000);
        Activity data = show(opened);

        click(data, R.id.personal_nickName);
        Dialog nick = ShadowDialog.getLatestDialog();
        // An empty nickname is sent first and must be refused with the dlg_nick_empty toast, then
        // the real name is typed into the same dialog.
        tap(R.id.dlg_nick_ok);
        waitForToast(app.getString(R.string.dlg_nick_empty));
        ((TextView) nick.findViewById(R.id.dlg_nick_input)).setText("阿游");
        tap(R.id.dlg_nick_ok);
        settle();
        click(data, R.id.personal_Sex);
        // Picking the female option is what the store later records as sex "2".
        tap(R.id.dlg_sex_female);
        settle();
        // the avatar from the camera: the camera app writes the photo where it was asked to
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted first so that the take-photo button can go on to start the
        // camera.
        click(data, R.id.personal_header);
        tap(R.id.dlg_camera_take);
        // The camera is started for a result, and its intent is needed to answer that result.
        Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
        // The app keeps the photo's target path in the easy_image preferences under camera_file;
        // the test writes a 40 by 40 JPEG at that path.
        String path = app.getSharedPreferences("easy_image", Context.MODE_PRIVATE).getString("camera_file", null);
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with null data, so the app has to pick the photo up from the file just
        // written.
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        JsonObject user = server.store.byId("users", 1);
        // The upload has finished once the user's img field holds a path that starts with
        // /uploads/.
        waitFor(() -> user.get("img").getAsString().startsWith("/uploads/"));
        settle();
        // later changes resend the earlier ones, so all three stay
        assertEquals("阿游", user.get("nick_name").getAsString());
        // Worked value: the female option stored as "2", and the uploaded image path is also a key
        // in the store's files.
        assertEquals("2", user.get("sex").getAsString());
        assertTrue(server.store.files.containsKey(user.get("img").getAsString()));

        data.finish();
        // Result code 200 for the profile request makes the my tab show the new nickname, which
        // the wait checks.
        shadowOf(main).receiveResult(opened, 200, null);
        waitFor(() -> shows(main, "阿游"));

        // Logging out needs the confirm dialog's OK, and it must start the login screen.
        click(main, R.id.my_logout);
        tap(R.id.dlg_confirm_ok);
        assertEquals(Act_Login.class.getName(), nextStarted(5000).getComponent().getClassName());
        // Starting the app again from the start pager must now lead to the login screen, which
        // shows the saved login was cleared.
        show(new Intent(app, Act_StartPager.class));
        assertTrue(follow() instanceof Act_Login);
    }

    @Test
    public void myPostsListTheUsersOwnAndOneIsDeleted() {
        // Every row seeded here belongs to user 1 and gets the same created_at, passed through
        // server.store.shifted.
        String at = "\"created_at\": \"" + server.store.shifted("2026-05-30 10:00:00") + "\", \"user_id\": 1";
        // The rows carry different is_audit values ("2", "1", "0"), and each of these posts is
        // still expected in its list.
        add("meet_articles", "{\"title\": \"望江楼的竹\", \"desc\": \"竹\", \"img\": \"/img/m.jpg\", \"is_audit\": \"2\", " + at + "}");
        add("travel_circle", "{\"content\": \"春熙路逛街\", \"resources\": [], \"is_audit\": \"1\", " + at + "}");
        add("travel_notes", "{\"title\": \"川西小环线\", \"img\": \"/img/n.jpg\", \"is_audit\": \"1\", " + at + "}");
        // Kept so that its server-assigned id can be checked after the delete.
        JsonObject gone = add("travel_notes", "{\"title\": \"稻城亚丁\", \"img\": \"/img/n.jpg\", \"is_audit\": \"0\", " + at + "}");
        Activity main = myTab("13800000001", "123456");

        click(main, R.id.my_encounter);
        Activity encounters = follow();
        // The encounter list shows the added post together with 锦里的糖油果子, while 邂逅九寨沟的秋 must not be
        // listed.
        waitFor(() -> shows(encounters, "锦里的糖油果子") && shows(encounters, "望江楼的竹"));
        assertFalse(shows(encounters, "邂逅九寨沟的秋"));
        clickInRow(encounters.getWindow().getDecorView(), "望江楼的竹", R.id.system_delete);
        waitFor(() -> !shows(encounters, "望江楼的竹"));
        // The added encounter is id 3; it must be gone while id 2 remains, so only the tapped
        // record was deleted.
        assertEquals(null, server.store.byId("meet_articles", 3));
        assertNotNull(server.store.byId("meet_articles", 2));

        click(main, R.id.my_travel_circle);
        Activity circle = follow();
        waitFor(() -> shows(circle, "宽窄巷子的三大炮好吃。") && shows(circle, "春熙路逛街"));
        assertFalse(shows(circle, "峨眉山的云海太美了！"));
        // Deleting a travel-circle post needs the confirm dialog, unlike the encounter and note
        // deletes.
        clickInRow(circle.getWindow().getDecorView(), "春熙路逛街", R.id.iv_delete);
        tap(R.id.dlg_confirm_ok);
        waitFor(() -> !shows(circle, "春熙路逛街"));
        assertEquals(null, server.store.byId("travel_circle", 3));

        click(main, R.id.my_travels);
        Activity travels = follow();
        waitFor(() -> shows(travels, "川西小环线") && shows(travels, "稻城亚丁"));
        clickInRow(travels.getWindow().getDecorView(), "稻城亚丁", R.id.system_delete);
        waitFor(() -> !shows(travels, "稻城亚丁"));
        // Uses gone's own id, so the check does not depend on how many notes were seeded; note 1
        // must remain.
        assertEquals(null, server.store.byId("travel_notes", gone.get("id").getAsInt()));
        assertNotNull(server.store.byId("travel_notes", 1));
        // a passed note (is_audit "1") opened from my notes can be collected
        Harness.clickText(travels.getWindow().getDecorView(), "川西小环线");
        Activity note = follow();
        settle();
        // Collecting from the note's detail must end with the collection_success toast.
        click(note, R.id.detail_collect);
        waitForToast(app.getString(R.string.collection_success));
    }

    /**
     * Moves without smooth scrolling, so the new page is current at once and onPage can check it
     * without waiting for an animation; the index counts from 0.
     */
    private static void page(Activity tabs, int index) {
        ((ViewPager) tabs.findViewById(R.id.boo_vp)).setCurrentItem(index, false);
    }

    /** The text shown on the current page of a tab screen. */
    private static boolean onPage(Activity tabs, String text) {
        ViewPager vp = tabs.findViewById(R.id.boo_vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View child = vp.getChildAt(i);
            // A ViewPager keeps neighbouring pages attached. The current page is the child whose
            // left edge equals the pager's scroll offset, so text on an off-screen neighbour never
            // counts, and the text must also be shown, not merely present.
            if (child.getLeft() == vp.getScrollX() && find(child, text) != null && find(child, text).isShown()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks only inside the current page's child, chosen by the same left-edge test as onPage; if
     * no child lines up, nothing is clicked.
     */
    private static void clickOnPage(Activity tabs, String text, int id) {
        ViewPager vp = tabs.findViewById(R.id.boo_vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                clickInRow(vp.getChildAt(i), text, id);
            }
        }
    }

    @Test
    public void commentsOnMyPostsOpenTheirThreadAndAReplyShows() {
        // Shared fields: a top-level comment (pid 0) of type 2 by user 2 on article 2, addressed
        // to user 1 through p_user_id.
        String to = "\"type\": \"2\", \"article_id\": 2, \"user_id\": 2, \"p_user_id\": 1, \"pid\": 0";
        add("comments", "{" + to + ", \"content\": \"看着就好吃\", \"created_at\": \"" + server.store.shifted("2026-05-29 09:00:00") + "\"}");
        // Kept for its id, which the reply's pid must equal.
        JsonObject asked = add("comments", "{" + to + ", \"content\": \"下次带我\", \"created_at\": \"" + server.store.shifted("2026-05-29 10:00:00") + "\"}");
        // Later article_id and p_user_id keys follow the shared ones, and the assertFalse below
        // expects this comment to stay off user 1's page.
        add("comments", "{" + to + ", \"content\": \"别人的\", \"article_id\": 1, \"p_user_id\": 2, \"created_at\": \"" + server.store.shifted("2026-05-29 10:00:00") + "\"}");
        Activity main = myTab("13800000001", "123456");
        click(main, R.id.my_message);
        Activity messages = follow();
        // Page 1 of the message screen holds the comments on the user's posts.
        page(messages, 1);
        waitFor(() -> onPage(messages, "看着就好吃") && onPage(messages, "下次带我"));
        assertFalse(onPage(messages, "别人的"));
        // Clicking the row's layout opens that comment's thread.
        clickOnPage(messages, "看着就好吃", R.id.layout);
        Activity thread = follow();
        // newest first; the small screen lays out the first row only
        waitFor(() -> shows(thread, "下次带我"));

        clickInRow(thread.getWindow().getDecorView(), "下次带我", R.id.item_content);
        // Sending with the input empty must only toast input_content, so the dialog is opened
        // again before the text is typed.
        tap(R.id.dlg_input_send);
        waitForToast(app.getString(R.string.input_content));
        clickInRow(thread.getWindow().getDecorView(), "下次带我", R.id.item_content);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_input_text)).setText("谢谢");
        tap(R.id.dlg_input_send);
        // The reply shows in the form replier回复了recipient：text.
        waitFor(() -> shows(thread, "小游回复了阿蜀：谢谢"));
        List<JsonObject> rows = server.store.rows("comments");
        // The reply is the last stored comment; its pid is the replied comment's id and its
        // p_user_id is 2, the author of that comment.
        JsonObject reply = rows.get(rows.size() - 1);
        assertEquals(asked.get("id").getAsInt(), reply.get("pid").getAsInt());
        assertEquals(2, reply.get("p_user_id").getAsInt());

        // system messages: to everyone and to this user, not another user's
        page(messages, 5);
        // Page 5 holds the system messages.
        waitFor(() -> onPage(messages, "国庆期间线路报名火热进行中") && onPage(messages, "您的实名认证已提交，请等待审核"));
        assertFalse(onPage(messages, "您有一笔订单待支付"));
    }

    /** The list of the current page of a tab screen. */
    private static RecyclerView listOnPage(Activity tabs, int id) {
        // Returns the view with the id on the current page, found by the same left-edge test as
        // onPage, or null when no child lines up with the scroll offset.
        ViewPager vp = tabs.findViewById(R.id.boo_vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    /** Sends the app's requests to a path the server does not serve (down) or back to the server. */
    private void serverDown(boolean down) {
        // Requests go to the server's base URL, or to its /down path when down is true; the
        // setting stays until it is changed again or cleared in tearDown.
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl() + (down ? "/down" : ""));
    }

    /** Swipes the list up to its end, so it asks for its next page. */
    private static void swipeToEnd(RecyclerView list) {
        // The list is brought to its top first and the wait confirms it, so the smooth scroll that
        // follows really moves it down to the end.
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Done only when the list cannot scroll further down and has stopped; reaching the end by
        // scrolling is what asks for the next page.
        waitFor(() -> !list.canScrollVertically(1) && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void aMessagePageThatFailsKeepsTheListAndComesOnTheNextTry() {
        for (int i = 0; i < 10; i++) {
            // Ten comments, 评论0 to 评论9, on user 1's article 1, all with the same created_at.
            add("comments", "{\"type\": \"2\", \"article_id\": 1, \"user_id\": 2, \"p_user_id\": 1, \"pid\": 0, \"content\": \"评论" + i
                    + "\", \"created_at\": \"" + server.store.shifted("2026-05-29 10:00:00") + "\"}");
        }
        Activity main = myTab("13800000001", "123456");
        click(main, R.id.my_message);
        Activity messages = follow();
        page(messages, 1);
        // 评论9 showing means the first page has loaded before the server is taken down.
        waitFor(() -> onPage(messages, "评论9"));
        RecyclerView list = listOnPage(messages, R.id.travel_listview);
        serverDown(true);
        swipeToEnd(list);
        // The failed page toasts net_error and the list must stay on screen.
        waitForToast(app.getString(R.string.net_error));
        assertTrue(list.isShown());
        // the seeded comment is on the second page: asked for again, not skipped
        serverDown(false);
        // Swiping again once the server is back must ask for the same page again.
        swipeToEnd(list);
        waitFor(() -> {
            // Only bound rows have views, so each poll scrolls to the last item to let the newest
            // loaded row be laid out before onPage looks for it.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return onPage(messages, "早上六点去的");
        });
    }

    @Test
    public void collectionsRefreshAfterAFailedLoadAndKeepTheirListWhenAPageFails() {
        for (int i = 0; i < 11; i++) {
            // Eleven type 2 collections for user 1: the first on article 1 and the other ten on
            // article 2.
            add("collects", "{\"user_id\": 1, \"type\": \"2\", \"article_id\": " + (i == 0 ? 1 : 2) + ", \"created_at\": \""
                    + server.store.shifted("2026-05-16 10:00:00") + "\"}");
        }
        Activity main = myTab("13800000001", "123456");
        // The server is down before the screen opens, so the first load fails and net_error shows
        // on the current page.
        serverDown(true);
        click(main, R.id.my_collection);
        Activity failed = follow();
        waitFor(() -> onPage(failed, app.getString(R.string.net_error)));
        serverDown(false);
        List<Fragment> pages = ((FragmentActivity) failed).getSupportFragmentManager().getFragments();
        // After the server is back, every fragment of the screen is cast to
        // XRecyclerView.LoadingListener and refreshed.
        for (Fragment f : pages) {
            ((XRecyclerView.LoadingListener) f).onRefresh();
        }
        // Each page's lin_Recycler gets an adapter once its refreshed data has arrived.
        waitFor(() -> pages.stream().allMatch(f -> f.getView().<RecyclerView>findViewById(R.id.lin_Recycler).getAdapter() != null));
        failed.finish();

        // The screen is opened again for the load-more half of the test.
        click(main, R.id.my_collection);
        Activity collection = follow();
        page(collection, 1);
        waitFor(() -> onPage(collection, "宽窄巷子的夜"));
        Collection_Travels travels = null;
        // The loop keeps the last Collection_Travels found among the fragments.
        for (Fragment f : ((FragmentActivity) collection).getSupportFragmentManager().getFragments()) {
            travels = f instanceof Collection_Travels ? (Collection_Travels) f : travels;
        }
        serverDown(true);
        // A load-more while the server is down toasts net_error and keeps the rows already shown.
        travels.onLoadMore();
        waitForToast(app.getString(R.string.net_error));
        assertTrue(onPage(collection, "宽窄巷子的夜"));
        serverDown(false);
        travels.onLoadMore();
        RecyclerView list = listOnPage(collection, R.id.lin_Recycler);
        // Scrolls to the last item on every poll, so the row brought by the second load-more is
        // bound and can be seen.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return onPage(collection, "武侯祠半日游");
        });
    }

    @Test
    public void collectedLinesListAndAGoneOneIsDeleted() {
        // Article 99 names no line, so its row shows 该线路已被删除; the fourth row belongs to user 2.
        add("collects", "{\"user_id\": 1, \"type\": \"1\", \"article_id\": 99, \"created_at\": \"" + server.store.shifted("2026-05-15 10:00:00") + "\"}");
        add("collects", "{\"user_id\": 1, \"type\": \"1\", \"article_id\": 1, \"created_at\": \"" + server.store.shifted("2026-05-16 10:00:00") + "\"}");
        add("collects", "{\"user_id\": 1, \"type\": \"1\", \"article_id\": 2, \"created_at\": \"" + server.store.shifted("2026-05-17 10:00:00") + "\"}");
        add("collects", "{\"user_id\": 2, \"type\": \"1\", \"article_id\": 3, \"created_at\": \"" + server.store.shifted("2026-05-17 10:00:00") + "\"}");
        Activity main = myTab("13800000001", "123456");
        click(main, R.id.my_collection);
        Activity collection = follow();
        waitFor(() -> onPage(collection, "成都三日文化之旅") && onPage(collection, "熊猫基地亲子一日游")
                && onPage(collection, "该线路已被删除"));
        // The line collected by user 2 must not be listed.
        assertFalse(onPage(collection, "乐山峨眉两日游"));
        clickOnPage(collection, "该线路已被删除", R.id.system_delete);
        waitFor(() -> !onPage(collection, "该线路已被删除"));
        // The gone line's collect is id 1, the first row inserted; four collects minus the deleted
        // one leaves 3.
        assertEquals(null, server.store.byId("collects", 1));
        assertEquals(3, server.store.rows("collects").size());
    }

    @Test
    public void wantedActivitiesListAndAGoneOneIsRemoved() {
        // Article 99 names no activity, so its row shows 该活动已被删除.
        JsonObject gone = add("wants", "{\"user_id\": 1, \"type\": \"1\", \"article_id\": 99, \"created_at\": \"" + server.store.shifted("2026-05-16 10:00:00") + "\"}");
        add("wants", "{\"user_id\": 1, \"type\": \"1\", \"article_id\": 1, \"created_at\": \"" + server.store.shifted("2026-05-17 10:00:00") + "\"}");
        Activity main = myTab("13800000001", "123456");
        click(main, R.id.my_wanting);
        Activity wanting = follow();
        waitFor(() -> onPage(wanting, "熊猫基地志愿者活动") && onPage(wanting, "青城山徒步")
                && onPage(wanting, "该活动已被删除"));
        clickOnPage(wanting, "该活动已被删除", R.id.system_delete);
        waitFor(() -> !onPage(wanting, "该活动已被删除"));
        // the tapped row's record goes, not the page's last one
        assertEquals(null, server.store.byId("wants", gone.get("id").getAsInt()));
        // One removal leaving 2 rows means the store held 3 before it.
        assertEquals(2, server.store.rows("wants").size());
    }

    @Test
    public void goodsOrdersByStatusConfirmCommentDeleteAndPayStaysPending() {
        String[] titles = {"川味腊肠", "蜀锦围巾", "竹编茶具"};
        for (int i = 0; i < 3; i++) {
            JsonObject product = add("products", "{\"title\": \"" + titles[i] + "\", \"img\": \"/img/p.jpg\", \"address\": \"成都\", \"type\": 1}");
            // Worked example: order i gets pay_status i + 1, so 川味腊肠 is "1", 蜀锦围巾 "2" and 竹编茶具
            // "3", each on a tab of its own, with distinct created_at values.
            add("product_orders", "{\"user_id\": 1, \"product_id\": " + product.get("id") + ", \"type\": 1, \"order_no\": \"G" + i
                    + "\", \"copies\": 2, \"price\": \"99\", \"total_price\": \"198\", \"real_price\": \"198\", \"pay_status\": \""
                    + (i + 1) + "\", \"apply_user_info\": [{\"name\": \"小游\", \"phone\": \"13800000001\", \"address\": \"成都\"}],"
                    + " \"created_at\": \"" + server.store.shifted("2026-05-1" + (5 + i) + " 10:00:00") + "\", \"updated_at\": \""
                    + server.store.shifted("2026-05-19 10:00:00") + "\"}");
        }
        Activity main = myTab("13800000001", "123456");
        click(main, R.id.my_order_goods);
        Activity orders = follow();
        waitFor(() -> onPage(orders, "川味腊肠"));
        clickOnPage(orders, "川味腊肠", R.id.layout);
        Activity pending = follow();
        // Submitting payment from the pending order's detail leaves its pay_status at "1".
        click(pending, R.id.order_submit);
        settle();
        assertEquals("1", server.store.byId("product_orders", 1).get("pay_status").getAsString());
        pending.finish();

        page(orders, 1);
        waitFor(() -> onPage(orders, "蜀锦围巾"));
        // The pending_fragment button on the second tab's order moves it to pay_status "3".
        clickOnPage(orders, "蜀锦围巾", R.id.pending_fragment);
        waitFor(() -> server.store.byId("product_orders", 2).get("pay_status").getAsString().equals("3"));

        page(orders, 2);
        waitFor(() -> onPage(orders, "竹编茶具"));
        clickOnPage(orders, "竹编茶具", R.id.layout);
        // The third tab's order detail opens the comment form.
        click(follow(), R.id.order_comment);
        Activity comment = follow();
        // Submitting with no content must toast input_content.
        click(comment, R.id.order_comment_submit);
        waitForToast(app.getString(R.string.input_content));
        type(comment, R.id.order_comment_content, "包装很好");
        ((RatingBar) comment.findViewById(R.id.order_comment_score)).setRating(4);
        // The rating of 4 was set on the RatingBar directly before this submit.
        click(comment, R.id.order_comment_submit);
        waitForToast(app.getString(R.string.submit_success));
        List<JsonObject> rows = server.store.rows("comments");
        JsonObject row = rows.get(rows.size() - 1);
        assertEquals("包装很好", row.get("content").getAsString());
        // The comment is stored against article 3, the third product's id, with score 4.
        assertEquals(3, row.get("article_id").getAsInt());
        assertEquals(4, row.get("score").getAsInt());

        // Deleting from the list removes order 3 from the store.
        clickOnPage(orders, "竹编茶具", R.id.system_delete);
        waitFor(() -> server.store.byId("product_orders", 3) == null);
    }

    /** Loads the second page of the first tab's orders, then opens the first row: its own order shows. */
    private static void firstRowAfterTwoPages(Activity main, int row, String newest) {
        // row is the view id of the my tab entry to open.
        click(main, row);
        Activity orders = follow();
        waitFor(() -> onPage(orders, newest));
        // getFragments().get(0) is taken as the first tab, and its load-more is called directly
        // instead of by swiping.
        Fragment tab = ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(0);
        ((XRecyclerView.LoadingListener) tab).onLoadMore();
        RecyclerView list = tab.getView().findViewById(R.id.lin_Recycler);
        // 13 is the adapter count the test waits for once both pages are in.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // newest's first-page row is clicked after the second page has loaded; the detail must
        // show that same title and not another order's.
        clickOnPage(orders, newest, R.id.layout);
        Activity detail = follow();
        assertTrue(shows(detail, newest));
    }

    @Test
    public void aFirstPageOrderOpensItselfAfterTheSecondPageLoads() {
        JsonObject older = add("products", "{\"title\": \"川味腊肠\", \"img\": \"/img/p.jpg\", \"address\": \"成都\", \"type\": 1}");
        JsonObject newer = add("products", "{\"title\": \"竹编茶具\", \"img\": \"/img/p.jpg\", \"address\": \"成都\", \"type\": 1}");
        // eleven pending orders of each kind, the newest of its own title
        for (int i = 0; i < 11; i++) {
            String order = "{\"user_id\": 1, \"pay_status\": \"1\", \"order_no\": \"N" + i + "\", \"copies\": 1, \"price\": \"9\","
                    + " \"total_price\": \"9\", \"real_price\": \"9\", \"apply_user_info\": [{\"name\": \"小游\", \"phone\": \"13800000001\"}], ";
            add("product_orders", order + "\"type\": 1, \"product_id\": " + (i < 10 ? older : newer).get("id") + "}");
            add("line_orders", order + "\"line_id\": " + (i < 10 ? 1 : 2) + "}");
        }
        Activity main = myTab("13800000001", "123456");
        firstRowAfterTwoPages(main, R.id.my_order_goods, "竹编茶具");
        // Runs for goods orders, then for line orders, on the same signed-in main screen.
        firstRowAfterTwoPages(main, R.id.my_order_line, "熊猫基地亲子一日游");
    }
}
