/*
 * Exercises the find screens behind the main window's centre button (travel circle, masters, hot
 * topics, encounters and activities) against the stub server, checking both what shows and the
 * rows the stub stores. find() logs in and opens one part; text() and row() locate shown list
 * items; comment() fills and sends the newest input dialog; pick() answers the gallery request
 * with a generated JPEG. failedFirstLoad() reopens a screen while the server address points at a
 * closed port, then restores it. count() tallies likes, comments or wants in the store by type and
 * article id.
 */
package com.melmenia.xmly.ui;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.row;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.tap;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_ImgSee;
import com.melmenia.xmly.ui.act.find.Act_MasterHome;
import com.melmenia.xmly.view.gridlayout.view.ImagePagerActivity;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The find jobs, from the centre button's screen: travel circle, masters, hot topics, encounters, activities. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Storage permissions are granted up front so the picture picking and saving steps are not
        // stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** Logs in from the start and opens the find screen, then the part of it. */
    private Activity find(int part) {
        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_find);
        // The first follow() gives the find screen the centre button opened, and the second gives
        // the screen of the chosen part.
        Activity add = follow();
        click(add, part);
        return follow();
    }

    /** The shown text view with this text (waited for). */
    private static TextView text(Activity a, String text) {
        waitFor(() -> shows(a, text));
        // Only a shown view counts, so a hidden view with the same text elsewhere in the tree is
        // skipped.
        return (TextView) Harness.find(a.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown());
    }

    /** Waits for the text in the comment list, scrolled to its end (past the post above it). */
    private static void below(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.listview);
        // the host's web view never reports its page finished, which is when the screen shows
        ((BaseAct) a).showCView();
        waitFor(() -> {
            // Each try scrolls to the last item, because a RecyclerView only lays out rows near
            // the visible area; before an adapter is set it scrolls to 0.
            list.scrollToPosition(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1);
            return shows(a, text);
        });
    }

    /** Sends the latest comment box with this text. */
    private static void comment(String content) {
        // The latest dialog is the input box that the preceding click opened.
        ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.dlg_input_text).setText(content);
        tap(R.id.dlg_input_send);
        settle();
    }

    /** Picks a picture from the gallery through the camera dialog the view opens. */
    private void pick(Activity a, int view) throws Exception {
        click(a, view);
        tap(R.id.dlg_camera_album);
        // The album choice starts the gallery for a result, and its intent is needed to answer
        // that same request.
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        File jpeg = new File(app.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A 40 by 30 JPEG at quality 90 is written to the cache, so the picked Uri points at a
            // real, decodable picture.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The step is done once the stub has received an upload and the loading dialog has gone.
        waitFor(() -> server.store.files.size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    /** Takes the network down, or brings it back. */
    private void offline(boolean down) {
        // Port 1 on localhost is expected to refuse connections, so requests fail quickly; passing
        // false restores the stub's base URL.
        System.setProperty(OkGo.SERVER_PROPERTY, down ? "http://127.0.0.1:1" : server.baseUrl());
    }

    /** The screen opened again while the network is down; the network then comes back. */
    private Activity failedFirstLoad(Activity a) {
        offline(true);
        // A copy of the intent opens a fresh instance of the same screen with the same extras.
        Activity again = show(new Intent(a.getIntent()));
        // Settling before the network comes back lets the first load fail, leaving the screen in
        // its failed state.
        settle();
        offline(false);
        return again;
    }

    private int count(String table, String type, int articleId) {
        // Each row's type is compared as a string with the article id as an int; for example,
        // count("comments", "2", 2) counts travel-circle comments on post 2.
        return (int) server.store.rows(table).stream().filter(r -> r.get("type").getAsString().equals(type)
                && r.get("article_id").getAsInt() == articleId).count();
    }

    @Test
    public void travelCircleLikeOpenPicturesAndComment() {
        Activity circle = find(R.id.add_travel);
        // row() gives the list item that holds the post's text, so its like button and picture
        // grid are found inside that item only.
        View mine = row(text(circle, "宽窄巷子的三大炮好吃。"));
        TextView like = mine.findViewById(R.id.item_dian_zan);
        like.performClick();
        // The like count goes from 0 to 1 and back, and the likes table follows it with type
        // circle on article 2.
        waitFor(() -> "1".equals(like.getText().toString()));
        assertEquals(1, count("likes", "circle", 2));
        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertEquals(0, count("likes", "circle", 2));

        ((ViewGroup) mine.findViewById(R.id.item_img_gridview)).getChildAt(0).performClick();
        assertEquals(ImagePagerActivity.class.getName(), Harness.nextStarted(5000).getComponent().getClassName());

        mine.performClick();
        Activity detail = follow();
        text(detail, "小游");
        click(detail, R.id.input);
        // An empty comment ends with the service_net_exc toast and stores nothing; the dialog
        // itself still passes empty text on.
        comment("");
        waitForToast(app.getString(R.string.service_net_exc));
        assertEquals(0, count("comments", "2", 2));
        click(detail, R.id.input);
        comment("好想去");
        // A typed comment is stored as a type "2" comment on post 2.
        assertEquals(1, count("comments", "2", 2));

        // the first post's thread: a comment and its reply
        Activity first = show(new Intent(detail.getIntent()).putExtra("id", "1"));
        // Post 1's seeded comment sits at the end of the list, below the post.
        below(first, "云海真壮观！");
        text(first, "阿蜀回复了小游：早上六点去的");
    }

    @Test
    public void postToTheCircleThenSeeAndSaveItsPicture() throws Exception {
        Activity circle = find(R.id.add_travel);
        click(circle, R.id.travel_add_comment);
        Activity edit = follow();
        pick(edit, R.id.travel_edit_addimg);
        click(edit, R.id.base_right_text);
        // A post with a picture but no text is refused until content is typed.
        waitForToast(app.getString(R.string.input_content));
        type(edit, R.id.travelEdit_content, "春熙路夜景");
        click(edit, R.id.base_right_text);
        waitForToast(app.getString(R.string.submit_success));
        // A submitted post starts the main window, which is shown so the travel circle can be
        // opened afresh with the new post in it.
        show(Harness.nextStarted(5000));
        click(follow(), R.id.add_travel);
        Activity again = follow();
        row(text(again, "春熙路夜景")).performClick();
        Activity detail = follow();
        // the pictures sit in the comment list's header, laid out with the list
        waitFor(() -> detail.findViewById(R.id.gridview) != null);
        ((ViewGroup) detail.findViewById(R.id.gridview)).getChildAt(0).performClick();
        Activity see = follow();
        assertTrue(see instanceof Act_ImgSee);
        click(see, R.id.btn_save);
        // The toast begins with the six characters 图片已保存至, so substring(6) is the saved file's
        // path, and that file must not be empty.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(6)).length() > 0);
    }

    @Test
    public void mastersAndHotTopics() {
        Activity circle = find(R.id.add_travel);
        text(circle, "宽窄巷子的三大炮好吃。");
        circle.findViewById(R.id.travel_master).performClick();
        Activity masters = follow();
        row(text(masters, "阿蜀")).performClick();
        Activity home = follow();
        row(text(home, "峨眉山的云海太美了！")).performClick();
        text(follow(), "阿蜀");
        // opened with the master's id alone, the post still names its author
        Activity bare = show(new Intent(app, Act_MasterHome.class).putExtra("id", home.getIntent().getStringExtra("id")));
        row(text(bare, "峨眉山的云海太美了！")).performClick();
        Activity post = follow();
        // The test waits for the name view to exist before reading it.
        waitFor(() -> post.findViewById(R.id.name) != null);
        assertEquals("阿蜀", post.<TextView>findViewById(R.id.name).getText().toString());

        circle.findViewById(R.id.travel_hot).performClick();
        Activity topics = follow();
        View topic = row(text(topics, "成都最好吃的火锅是哪家？"));
        topic.performClick();
        Activity detail = follow();
        click(detail, R.id.input);
        comment("小龙坎");
        // Hot-topic comments are stored as type "5", here on topic 2, the one opened.
        assertEquals(1, count("comments", "5", 2));
        // Reopened with id 1, the topic shows its seeded comment at the end of the list.
        below(show(new Intent(detail.getIntent()).putExtra("id", "1")), "推荐西岭雪山");
        // the first load failed; pulling to refresh brings the comments
        Activity failed = failedFirstLoad(detail);
        ((XRecyclerView) failed.findViewById(R.id.listview)).refresh();
        below(failed, "小龙坎");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture that cannot be read fails only with real decoding
    public void encountersLikeCommentAndPublish() throws Exception {
        Activity list = find(R.id.add_encounter);
        text(list, "邂逅九寨沟的秋");
        // the first load failed; pulling to refresh brings the list
        Activity failed = failedFirstLoad(list);
        ((XRecyclerView) failed.findViewById(R.id.encounter_listview)).refresh();
        text(failed, "邂逅九寨沟的秋");
        AdapterView<?> cates = list.findViewById(R.id.horizontalListView);
        // Waits until the category strip holds more than one entry, then picks the one at position
        // 1 (id 2).
        waitFor(() -> cates.getAdapter() != null && cates.getAdapter().getCount() > 1);
        cates.performItemClick(null, 1, 2);
        text(list, "锦里的糖油果子");
        row(text(list, "锦里的糖油果子")).performClick();
        Activity detail = follow();
        settle();
        click(detail, R.id.encounter_detail_dian_zan);
        // One like on encounter 2 is already stored, so this like brings the meet likes on it to
        // two.
        waitFor(() -> count("likes", "meet", 2) == 2);
        click(detail, R.id.image_comment);
        Activity comments = follow();
        click(comments, R.id.encounter_detail_comment);
        comment("看着就好吃");
        // Encounter comments are stored as type "3".
        assertEquals(1, count("comments", "3", 2));
        // failed (is_audit "0") or under review ("2") from my posts: no like, no comment
        Activity mine = show(new Intent(detail.getIntent()).putExtra("is_audit", "0"));
        click(mine, R.id.encounter_detail_dian_zan);
        waitForToast(app.getString(R.string.notpraise));
        // The refused like leaves the count at two.
        assertEquals(2, count("likes", "meet", 2));
        click(show(new Intent(detail.getIntent()).putExtra("is_audit", "2")), R.id.image_comment);
        waitForToast(app.getString(R.string.notcomment));

        click(list, R.id.encounter_add_comment);
        Activity edit = follow();
        waitFor(() -> edit.findViewById(R.id.encounter_edit_tag_layout).isShown());
        pick(edit, R.id.encounter_edit_img);
        type(edit, R.id.encounter_edit_title, "峨眉山的猴子");
        type(edit, R.id.encounter_edit_desc, "抢走了我的香蕉");
        click(edit, R.id.base_right_text);
        // On this screen the right-hand button moves on to the step where text and picture blocks
        // are added.
        Activity next = follow();
        click(next, R.id.edit_next_addWord);
        // The text screen is started for a result, shown by hand, and its result code and intent
        // are passed back to the same request.
        Intent wordIntent = shadowOf(next).getNextStartedActivityForResult().intent;
        Activity word = show(wordIntent);
        type(word, R.id.edit_word_content, "金顶的猴子很多");
        click(word, R.id.base_right_text);
        shadowOf(next).receiveResult(wordIntent, shadowOf(word).getResultCode(), shadowOf(word).getResultIntent());
        // a picture that cannot be read: said so, and the loading dialog goes
        File bad = new File(app.getCacheDir(), "bad.jpg");
        Files.write(bad.toPath(), "not a picture".getBytes());
        click(next, R.id.edit_next_addImg);
        tap(R.id.dlg_camera_album);
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(bad)));
        waitForToast(app.getString(R.string.operation_failure));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the first publish fails with the network down, the second one sends the body once
        offline(true);
        click(next, R.id.base_right_text);
        settle();
        offline(false);
        click(next, R.id.base_right_text);
        waitForToast(app.getString(R.string.release_success));
        // The new encounter is row 3, and its content holds only the text block followed by <br/>,
        // with no trace of the unreadable picture.
        assertEquals("金顶的猴子很多<br/>", server.store.byId("meet_articles", 3).get("content").getAsString());
        // A successful publish starts the main window, from which the encounter list is opened
        // again to find the new title.
        Activity main = show(Harness.nextStarted(5000));
        click(follow(), R.id.add_encounter);
        text(follow(), "峨眉山的猴子");
        // passed ("1"), opened from my encounters beside my other post: it can be liked
        click(main, R.id.min_my);
        waitFor(() -> main.findViewById(R.id.my_encounter) != null);
        click(main, R.id.my_encounter);
        Activity my = follow();
        text(my, "锦里的糖油果子");
        // clickText taps the view that shows the new title in my encounters.
        Harness.clickText(my.getWindow().getDecorView(), "峨眉山的猴子");
        click(follow(), R.id.encounter_detail_dian_zan);
        // The like lands on article 3, the new encounter.
        waitFor(() -> count("likes", "meet", 3) == 1);
    }

    @Test
    public void activitiesWantSignUpAndComment() {
        Activity list = find(R.id.add_active);
        row(text(list, "熊猫基地志愿者活动")).performClick();
        Activity detail = follow();
        settle();
        click(detail, R.id.active_detail_dian_zan);
        // The want button toggles: one row of type "1" on activity 1, then none.
        waitFor(() -> count("wants", "1", 1) == 1);
        click(detail, R.id.active_detail_dian_zan);
        waitFor(() -> count("wants", "1", 1) == 0);

        click(detail, R.id.image_signup);
        // The sign-up screen is started for a result; its result is later handed back to the
        // detail, which then refuses a second sign-up.
        Intent signupIntent = Harness.nextStarted(5000);
        Activity signup = show(signupIntent);
        click(signup, R.id.signup_submit);
        // Submitting with nothing filled in asks for a name first.
        waitForToast(app.getString(R.string.hint_name));
        type(signup, R.id.signup_name, "张三");
        type(signup, R.id.signup_num, "2");
        click(signup, R.id.signup_submit);
        waitForToast(app.getString(R.string.submit_success));
        // The stored application keeps the typed head count of 2.
        assertEquals(2, server.store.rows("activity_applies").get(0).get("num").getAsInt());
        shadowOf(detail).receiveResult(signupIntent, shadowOf(signup).getResultCode(), null);
        settle();
        click(detail, R.id.image_signup);
        waitForToast(app.getString(R.string.registration));
        // Activity 2 is opened by id, and its sign-up is refused with the Eventhas message.
        Activity started = show(new Intent(detail.getIntent()).putExtra("id", "2"));
        settle();
        click(started, R.id.image_signup);
        waitForToast(app.getString(R.string.Eventhas));

        click(detail, R.id.image_comment);
        Activity comments = follow();
        text(comments, "带孩子可以去吗？");
        click(comments, R.id.active_detail_comment);
        comment("报名了");
        // Activity comments are type "4"; one is seeded on activity 1, so the new one makes two.
        assertEquals(2, count("comments", "4", 1));
        // the first load failed; a comment sent then is kept
        Activity failed = failedFirstLoad(comments);
        click(failed, R.id.active_detail_comment);
        comment("几点集合？");
        // The comment sent from the screen whose first load failed still reaches the store, making
        // three.
        assertEquals(3, count("comments", "4", 1));
    }
}
