/*
 * Robolectric tests for identity certification: reading the state, applying with an ID photo that
 * must be uploaded smaller than the picked file, applying again after a rejection, and ending the
 * loading view on bad input or a failed request. Each test starts the stub server itself, and
 * tearDown stops it and clears the OkGo server property. pick grants storage access, opens the
 * album option and hands a file back as the picker's result; pickPhoto builds a large JPEG, picks
 * it and checks the upload.
 */
package com.melmenia.xmly.ui.act.my;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.show;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.tap;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static com.melmenia.xmly.ui.act.my.ScoreJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.book.Act_Certification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Identity certification from the my tab: the state, applying with a compressed ID photo, applying again. */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobTest {
    /**
     * Stub server assigned at the start of each test; it records uploaded files by key in
     * store.files.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /**
     * Picks a 1600x1000 JPEG at quality 100 and checks that a non-empty upload smaller than that
     * file reached the server, so the photo is compressed before sending.
     */
    private void pickPhoto(Activity cert) throws Exception {
        File photo = new File(app().getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        pick(cert, photo);
        // Waits for the first upload, then lets the rest of the work settle before reading it.
        waitFor(() -> !server.store.files.isEmpty());
        Harness.settle();
        byte[] sent = server.store.files.values().iterator().next();
        assertTrue(sent.length > 0 && sent.length < photo.length());
    }

    /**
     * Opens the album from the photo dialog and hands the file back as the picker's result, with
     * its content served from the file through the content resolver shadow.
     */
    private void pick(Activity cert, File file) throws Exception {
        // Storage permission is granted first, so the album choice starts the picker.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(cert, R.id.img_takepictures);
        tap(R.id.dlg_camera_album);
        ShadowActivity.IntentForResult picker = shadowOf(cert).getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(file);
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        shadowOf(cert).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a file that is no photo does not decode
    public void aPickedFileThatIsNoPhotoEndsTheLoading() throws Exception {
        server = Harness.startServer();
        Activity cert = show(new Intent(app(), Act_Certification.class));
        File note = new File(app().getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no photo".getBytes());
        pick(cert, note);
        // The latest dialog is the loading shown while the pick is processed; it must close even
        // though decoding fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void stateApplyWithTheIdPhotoAndApplyAgainWhenRejected() throws Exception {
        server = Harness.startServer();
        Activity identity = ScoreJobsTest.fromMyTab(R.id.my_identity);
        // The stored state starts as not passed, with WeChat not yet bound.
        waitFor(() -> shows(identity, "未通过") && shows(identity, "绑定微信"));
        // binding WeChat: the share service answers that it is not installed
        click(identity, R.id.is_wx);
        waitForToast("认证失败了");

        // Deleting the certification opens the form and finishes the identity screen.
        click(identity, R.id.is_delete);
        Activity cert = follow();
        assertTrue(cert instanceof Act_Certification && identity.isFinishing());
        pickPhoto(cert);
        // Submitting before the agreement box is checked only toasts; once checked it succeeds.
        click(cert, R.id.btn_complete);
        waitForToast("您尚未同意认证协议!");
        ((CheckBox) cert.findViewById(R.id.img_check)).setChecked(true);
        click(cert, R.id.btn_complete);
        waitForToast("提交认证成功");
        JsonObject user = server.store.byId("users", 1);
        // Status 2 is under review, and the stored ID image key names an uploaded file.
        assertEquals(2, user.get("auth_status").getAsInt());
        assertTrue(server.store.files.containsKey(user.get("id_card_img").getAsString()));

        Activity reviewing = show(new Intent(app(), Act_Identity.class));
        waitFor(() -> shows(reviewing, "正在审核"));
        // once rejected, the same user applies again
        user.addProperty("auth_status", 0);
        user.addProperty("fail_reason", "照片不清晰");
        Activity rejected = show(new Intent(app(), Act_Identity.class));
        waitFor(() -> shows(rejected, "未通过"));
        // The earlier form is reused for the new application, which sets the status back to 2.
        cert.findViewById(R.id.btn_complete).performClick();
        waitFor(() -> user.get("auth_status").getAsInt() == 2);
    }

    @Test
    public void aFailedStateRequestEndsTheLoading() throws Exception {
        server = Harness.startServer();
        // the server answers every request with an error
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl() + "/down");
        Activity identity = show(new Intent(app(), Act_Identity.class));
        Harness.settle();
        // Even with an error answer, the loading view ends up gone.
        assertEquals(View.GONE, identity.findViewById(R.id.base_loading).getVisibility());
    }
}
