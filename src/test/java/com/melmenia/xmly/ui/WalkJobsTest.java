/*
 * Exercises companion walks against the stub server: the walk tab's list and a spot's own walks,
 * publishing a walk with a cover and text and picture blocks, signing up registrants up to the
 * walk's size and paying, and the my-walks screen with joined walks, refunds and failed loads.
 * walkTab logs in as user 1 and waits for the walk list; myWalks opens my page and then its walk
 * screen; row reads one row from a tab of that screen. Results are checked both on screen and in
 * the stub's tables mates, mate_orders and mate_refunds.
 */
package com.melmenia.xmly.ui;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.find.Act_EncounterEditNext;
import com.melmenia.xmly.ui.act.insc.LocalTypeDetailOrderConfirmAct;
import com.melmenia.xmly.ui.act.insc.SpotWalkAct;
import com.melmenia.xmly.ui.fgt.Fgt_Walk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Companion walks from the walk tab and my page: list, publish, join, my walks. */
@RunWith(RobolectricTestRunner.class)
public class WalkJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Camera and storage permissions let the cover and photo picks go ahead without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** The main window of user 1 (saved login), on the walk tab. */
    private Activity walkTab() {
        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_book);
        waitFor(() -> shows(main, "九寨沟自驾拼车"));
        return main;
    }

    private static File jpeg(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40 by 30 JPEG at quality 80; every call overwrites the same cover.jpg in
            // the cache.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** Picks a date on the picker the row opens: next year, 1 March, at the hour. */
    private static void pickDate(Activity screen, int row, int hour) {
        click(screen, row);
        // The latest dialog is the date picker that the row just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.picker_day)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.picker_hour)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.picker_minute)).setValue(0);
        picker.findViewById(R.id.picker_submit).performClick();
    }

    @Test
    public void listShowsReviewedWalksAndASpotShowsOnlyItsOwn() {
        Activity main = walkTab();
        assertTrue(shows(main, "宽窄巷子夜游"));
        // Only reviewed walks are listed, so this one stays hidden.
        assertFalse(shows(main, "丽江古城摄影"));
        // all three fit on the first page
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Asking the walk fragment for another page brings the no-more-data toast.
            if (f instanceof Fgt_Walk) {
                ((Fgt_Walk) f).onLoadMore();
            }
        }
        waitForToast(app.getString(R.string.no_more_data));

        // home tab → search → 九寨沟's page → its walks
        click(main, R.id.min_insichuan);
        click(main, R.id.yc_index_search);
        Activity search = follow();
        settle();
        type(search, R.id.search_content, "九寨");
        ListView found = search.findViewById(R.id.search_listview);
        // Typing 九寨 narrows the search results to one match, which is then tapped.
        waitFor(() -> found.getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        Activity page = follow();
        settle();
        click(page, R.id.scenic_spot_travel);
        Activity spot = follow();
        assertTrue(spot instanceof SpotWalkAct);
        waitFor(() -> shows(spot, "九寨沟自驾拼车"));
        // The spot screen lists only 九寨沟's walks, so this other walk is absent.
        assertFalse(shows(spot, "周末一起爬峨眉"));
    }

    @Test
    public void publishAWalkWithTextAndPictureBlocks() throws Exception {
        Activity main = walkTab();
        click(main, R.id.walk_publish);
        Activity publish = follow();
        click(publish, R.id.base_right_text);
        // Publishing with nothing filled in asks for a title first.
        waitForToast("请输入标题!");

        click(publish, R.id.select_img);
        tap(R.id.dlg_camera_album);
        ImageItem cover = new ImageItem();
        cover.path = jpeg(app).getAbsolutePath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(cover);
        // The album request is answered as the image picker answers it: its items result code with
        // a list holding one ImageItem whose path is the generated JPEG.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        settle();
        type(publish, R.id.input_title, "青城山一日徒步");
        type(publish, R.id.input_desc, "前山进后山出");
        type(publish, R.id.input_fee, "80");
        type(publish, R.id.input_num, "3");
        type(publish, R.id.input_start, "青城山站");
        pickDate(publish, R.id.select_layout, 8);
        // The start is at 08:00 and the end at 18:00, on the same day.
        pickDate(publish, R.id.select_layout1, 18);
        // With every field set, the right-hand button moves on to the block editor.
        click(publish, R.id.base_right_text);
        Activity edit = follow();
        assertTrue(edit instanceof Act_EncounterEditNext);

        click(edit, R.id.edit_next_addWord);
        Intent wordIntent = shadowOf(edit).getNextStartedActivity();
        Activity word = show(wordIntent);
        type(word, R.id.edit_word_content, "八点青城山站集合");
        click(word, R.id.base_right_text);
        shadowOf(edit).receiveResult(wordIntent, shadowOf(word).getResultCode(), shadowOf(word).getResultIntent());
        click(edit, R.id.edit_next_addImg);
        tap(R.id.dlg_camera_take);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        // The take-photo choice leaves its target path in the easy_image preferences, and the test
        // puts a JPEG there before returning RESULT_OK, as a camera would.
        String photo = edit.getSharedPreferences("easy_image", Context.MODE_PRIVATE).getString("camera_file", "");
        // renameTo returns true only if the fresh JPEG now sits at that path.
        assertTrue(jpeg(app).renameTo(new File(photo)));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Two uploads are expected here: the cover and the camera photo.
        waitFor(() -> shows(edit, "八点青城山站集合") && server.store.files.size() == 2);
        settle();
        click(edit, R.id.base_right_text);
        waitForToast("发布成功,请耐心等待审核");

        Activity back = follow();
        waitFor(() -> shows(back, "青城山一日徒步"));
        Activity mine = myWalks(back);
        waitFor(() -> shows(mine, "青城山一日徒步"));
        // The new walk is mate 5; its price comes from the fee field, and its content is the text
        // block and then the uploaded picture, each followed by <br/>.
        JsonObject mate = server.store.byId("mates", 5);
        assertEquals("80", mate.get("price").getAsString());
        assertTrue(mate.get("content").getAsString().matches("八点青城山站集合<br/><img src=/\\S+><br/>"));
    }
    /** Fills registrant row i of RegFormationWalk. */
    private static void registrant(Activity reg, int i, String name, String phone) {
        // Every registrant gets the same ID-card number; only the name and phone differ.
        View row = ((ViewGroup) reg.findViewById(R.id.reg_layout)).getChildAt(i);
        ((TextView) row.findViewById(R.id.item_feName)).setText(name);
        ((TextView) row.findViewById(R.id.item_fePhone)).setText(phone);
        ((TextView) row.findViewById(R.id.item_feIDCard)).setText("11010519491231002X");
    }

    @Test
    public void joinAWalkUpToItsPlacesAndTheServerPricesTheOrder() {
        Activity main = walkTab();
        RecyclerView list = main.findViewById(R.id.walk_list);
        // the newest walk: 九寨沟自驾拼车, 1200 a person, 4 people, 1 place taken
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = follow();
        // The test waits for the sign button to be enabled before clicking it.
        waitFor(() -> detail.findViewById(R.id.walk_detail_sign).isEnabled());
        click(detail, R.id.walk_detail_sign);
        Activity reg = follow();
        for (int i = 0; i < 4; i++) {
            // The screen caps rows at the walk's size of 4, so the fourth tap shows the limit
            // toast; the server, counting the one place taken, later refuses four people and says
            // 3 are left.
            click(reg, R.id.base_right_img);
        }
        waitForToast("人数已达上限");
        assertEquals(4, ((ViewGroup) reg.findViewById(R.id.reg_layout)).getChildCount());
        for (int i = 0; i < 4; i++) {
            registrant(reg, i, "游客" + i, "1380000001" + i);
        }
        // The agreement box is checked before moving on to the order.
        click(reg, R.id.reg_cb);
        click(reg, R.id.reg_enter);
        Activity confirm = follow();
        click(confirm, R.id.confirm_cb_pay);
        click(confirm, R.id.confirm_submit);
        waitForToast("名额不足，还剩3人");

        // Closing the confirm screen returns to the registrants, where the fourth row is removed.
        confirm.finish();
        ((ViewGroup) reg.findViewById(R.id.reg_layout)).getChildAt(3).findViewById(R.id.reg_delete).performClick();
        click(reg, R.id.reg_enter);
        Activity confirm3 = follow();
        // Three people at 1200 each make ￥3600.00.
        assertTrue(shows(confirm3, "￥3600.00"));
        click(confirm3, R.id.confirm_cb_pay);
        click(confirm3, R.id.confirm_submit);
        Activity pay = follow();
        assertTrue(pay instanceof LocalTypeDetailOrderConfirmAct);
        click(pay, R.id.order_confirm_cb);
        click(pay, R.id.order_confirm_go);
        // Order 3 is the new one: the server priced it at 3600, kept all three registrants and set
        // pay_status to 1.
        JsonObject order = server.store.byId("mate_orders", 3);
        assertEquals("3600", order.get("real_price").getAsString());
        assertEquals(3, order.get("apply_user_info").getAsJsonArray().size());
        assertEquals("1", order.get("pay_status").getAsString());
    }
    /** The row view at the adapter position of the tab's list (position 1 is the first row). */
    private static View row(Activity myWalk, int tab, int position) {
        // The tab index picks the fragment by its place in the fragment manager; the tests use 1
        // for joined walks and 2 for refunds.
        Fragment page = ((FragmentActivity) myWalk).getSupportFragmentManager().getFragments().get(tab);
        RecyclerView list = page.getView().findViewById(R.id.recycle_view);
        // The test waits for the row's view holder to exist before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Activity myWalks(Activity main) {
        click(main, R.id.min_my);
        // My page is ready once the user's name shows.
        waitFor(() -> shows(main, "小游"));
        click(main, R.id.my_walk);
        return follow();
    }

    @Test
    public void myWalksStartedJoinedAndARefundTriedAgain() {
        Activity myWalk = myWalks(walkTab());
        waitFor(() -> shows(myWalk, "宽窄巷子夜游"));
        // joined: the newest first; the older one has a refund, so it stays
        row(myWalk, 1, 2).findViewById(R.id.system_delete).performClick();
        waitForToast("不能删除此订单");
        // Opening the older joined walk shows a detail whose sign button stays disabled.
        row(myWalk, 1, 2).findViewById(R.id.travel_image_layout).performClick();
        Activity detail = follow();
        waitFor(() -> shows(detail, "九寨沟自驾拼车"));
        assertFalse(detail.findViewById(R.id.walk_detail_sign).isEnabled());
        // The newest joined order has no refund, so deleting it removes mate_orders row 2.
        row(myWalk, 1, 1).findViewById(R.id.system_delete).performClick();
        waitFor(() -> server.store.byId("mate_orders", 2) == null);

        // refunds: a failed one cannot be deleted, and is tried again
        row(myWalk, 2, 1).findViewById(R.id.system_delete).performClick();
        waitForToast("订单正在处理中");
        row(myWalk, 2, 1).findViewById(R.id.tx_Secondrefund).performClick();
        // Confirming the dialog sends the refund again, after which order 1 has pay_status 3.
        tap(R.id.dlg_confirm_ok);
        waitForToast("退款成功");
        assertEquals("3", server.store.byId("mate_orders", 1).get("pay_status").getAsString());

        // Reopening my walks reloads the refund list, where the retried refund no longer offers a
        // retry and can be deleted.
        Activity again = myWalks(walkTab());
        View refunded = row(again, 2, 1);
        assertEquals(View.GONE, refunded.findViewById(R.id.tx_Secondrefund).getVisibility());
        refunded.findViewById(R.id.system_delete).performClick();
        waitFor(() -> server.store.byId("mate_refunds", 1) == null);
    }

    @Test
    public void myWalksEndTheirLoadingWhenTheListsFail() {
        Activity main = walkTab();
        click(main, R.id.min_my);
        waitFor(() -> shows(main, "小游"));
        // the server answers every request with an error
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl() + "/down");
        click(main, R.id.my_walk);
        Activity myWalk = follow();
        settle();
        // Both list tabs must have hidden their loading view after their requests failed.
        for (int tab = 0; tab < 2; tab++) {
            Fragment page = ((FragmentActivity) myWalk).getSupportFragmentManager().getFragments().get(tab);
            assertEquals(View.GONE, page.getView().findViewById(R.id.base_loading).getVisibility());
        }
    }
}
