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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
        return main;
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
}
