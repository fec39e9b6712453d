package com.melmenia.xmly.ui.act.my;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.nextStarted;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.shows;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.Act_Login;
import com.melmenia.xmly.ui.Act_StartPager;

import java.io.File;
import java.io.FileOutputStream;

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

    /** Starts with a saved login of the seeded user and opens the my tab. */
    private Activity myTab(String phone, String password) {
        app.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true)
                .putString("phone", phone).putString("password", password).commit();
        show(new Intent(app, Act_StartPager.class));
        Activity main = follow();
        click(main, R.id.min_my);
        waitFor(() -> main.findViewById(R.id.my_logout) != null);
        return main;
    }

    /** Adds a row to the server's table: fields as JSON. */
    private JsonObject add(String table, String json) {
        return server.store.insert(table, JsonParser.parseString(json).getAsJsonObject());
    }

    /** Clicks the view of the list row that shows the text. */
    private static void clickInRow(View root, String text, int id) {
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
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

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void profileChangesStayAndLogOutEndsTheSavedLogin() throws Exception {
        Activity main = myTab("13800000001", "123456");
        waitFor(() -> shows(main, "小游") && shows(main, app.getString(R.string.mine_integral, "120")));
        click(main, R.id.my_info);
        Intent opened = nextStarted(5000);
        Activity data = show(opened);

        click(data, R.id.personal_nickName);
        Dialog nick = ShadowDialog.getLatestDialog();
        tap(R.id.dlg_nick_ok);
        waitForToast(app.getString(R.string.dlg_nick_empty));
        ((TextView) nick.findViewById(R.id.dlg_nick_input)).setText("阿游");
        tap(R.id.dlg_nick_ok);
        settle();
        click(data, R.id.personal_Sex);
        tap(R.id.dlg_sex_female);
        settle();
        // the avatar from the camera: the camera app writes the photo where it was asked to
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(data, R.id.personal_header);
        tap(R.id.dlg_camera_take);
        Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
        String path = app.getSharedPreferences("easy_image", Context.MODE_PRIVATE).getString("camera_file", null);
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        JsonObject user = server.store.byId("users", 1);
        waitFor(() -> user.get("img").getAsString().startsWith("/uploads/"));
        settle();
        // later changes resend the earlier ones, so all three stay
        assertEquals("阿游", user.get("nick_name").getAsString());
        assertEquals("2", user.get("sex").getAsString());
        assertTrue(server.store.files.containsKey(user.get("img").getAsString()));

        data.finish();
        shadowOf(main).receiveResult(opened, 200, null);
        waitFor(() -> shows(main, "阿游"));

        click(main, R.id.my_logout);
        tap(R.id.dlg_confirm_ok);
        assertEquals(Act_Login.class.getName(), nextStarted(5000).getComponent().getClassName());
        show(new Intent(app, Act_StartPager.class));
        assertTrue(follow() instanceof Act_Login);
    }

    @Test
    public void myPostsListTheUsersOwnAndOneIsDeleted() {
        String at = "\"created_at\": \"2026-12-16 10:00:00\", \"user_id\": 1";
        add("meet_articles", "{\"title\": \"望江楼的竹\", \"desc\": \"竹\", \"img\": \"/img/m.jpg\", \"is_audit\": \"2\", " + at + "}");
        add("travel_circle", "{\"content\": \"春熙路逛街\", \"resources\": [], \"is_audit\": \"1\", " + at + "}");
        add("travel_notes", "{\"title\": \"川西小环线\", \"img\": \"/img/n.jpg\", \"is_audit\": \"1\", " + at + "}");
        add("travel_notes", "{\"title\": \"稻城亚丁\", \"img\": \"/img/n.jpg\", \"is_audit\": \"0\", " + at + "}");
        Activity main = myTab("13800000001", "123456");

        click(main, R.id.my_encounter);
        Activity encounters = follow();
        waitFor(() -> shows(encounters, "锦里的糖油果子") && shows(encounters, "望江楼的竹"));
        assertFalse(shows(encounters, "邂逅九寨沟的秋"));
        clickInRow(encounters.getWindow().getDecorView(), "望江楼的竹", R.id.system_delete);
        waitFor(() -> !shows(encounters, "望江楼的竹"));
        assertEquals(null, server.store.byId("meet_articles", 3));
        assertNotNull(server.store.byId("meet_articles", 2));

        click(main, R.id.my_travel_circle);
        Activity circle = follow();
        waitFor(() -> shows(circle, "宽窄巷子的三大炮好吃。") && shows(circle, "春熙路逛街"));
        assertFalse(shows(circle, "峨眉山的云海太美了！"));
        clickInRow(circle.getWindow().getDecorView(), "春熙路逛街", R.id.iv_delete);
        tap(R.id.dlg_confirm_ok);
        waitFor(() -> !shows(circle, "春熙路逛街"));
        assertEquals(null, server.store.byId("travel_circle", 3));

        click(main, R.id.my_travels);
        Activity travels = follow();
        waitFor(() -> shows(travels, "川西小环线") && shows(travels, "稻城亚丁"));
        clickInRow(travels.getWindow().getDecorView(), "稻城亚丁", R.id.system_delete);
        waitFor(() -> !shows(travels, "稻城亚丁"));
        assertEquals(1, server.store.rows("travel_notes").size());
    }
}
