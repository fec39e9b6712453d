/*
 * Robolectric tests of the points screens reached from the my tab, against a StubServer started
 * before each test. historyMallPhotosAndExchangesThatTakePoints walks from the points history into
 * the mall, a good's detail and its photo viewer, exchanges the good twice through the address
 * popup, and checks the user's integral both in the store and on the my tab.
 * theMallRefreshesWhileItsBannerTurns refreshes the mall while requests fail and advances the main
 * looper's clock. tearDown clears OkGo.SERVER_PROPERTY, which the second test sets to the server's
 * /down path.
 */
package com.melmenia.xmly.ui.act.my;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.clickText;
import static com.melmenia.xmly.Harness.find;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Points and the mall, from the my tab: history, goods, a good's photos, exchanges that take points. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {
    /**
     * Fetched on every call rather than held in a field; used for string resources and Robolectric
     * shadows.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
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

    /** Logs the seeded user 1 in through the start screen and opens a row of the my tab. */
    public static Activity fromMyTab(int row) {
        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_my);
        waitFor(() -> shows(main, "小游"));
        click(main, row);
        return follow();
    }

    private View firstClickableImage(View view) {
        // Returns the first ImageView under view that has a click listener; here it opens a
        // banner's photo viewer.
        return find(view, v -> v instanceof ImageView && v.hasOnClickListeners());
    }

    private void exchange(Activity detail, String toast) {
        click(detail, R.id.exchange);
        // The exchange button opens a popup window, and its address list must load at least one
        // delivery row before the popup's exchange button is clicked.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        waitFor(() -> ((ListView) pop.getContentView().findViewById(R.id.pop_address_list)).getCount() > 0);
        pop.getContentView().findViewById(R.id.pop_address_exchange).performClick();
        waitForToast(toast);
    }

    @Test
    public void historyMallPhotosAndExchangesThatTakePoints() {
        // User 1's default delivery address, so the popup's address list has a row to show.
        JsonObject delivery = new JsonObject();
        delivery.addProperty("user_id", 1);
        delivery.addProperty("name", "小游");
        delivery.addProperty("phone", "13800000001");
        delivery.addProperty("address", "成都市武侯区武侯祠大街1号");
        delivery.addProperty("is_default", 1);
        server.store.insert("deliveries", delivery);

        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_my);
        waitFor(() -> shows(main, app().getString(R.string.mine_integral, "120")));
        click(main, R.id.my_score);
        // Kept so that a result for this request can be delivered back to the main screen at the
        // end.
        Intent opened = Harness.nextStarted(5000);
        Activity score = Harness.show(opened);
        // The history shows the balance of 120 and the entries 注册赠送 and 兑换商品.
        waitFor(() -> shows(score, "120") && shows(score, "注册赠送") && shows(score, "兑换商品"));
        click(score, R.id.score_mall);
        Activity mall = follow();
        waitFor(() -> shows(mall, "熊猫公仔") && shows(mall, "蜀绣书签") && shows(mall, "积分好礼"));
        clickText(mall.getWindow().getDecorView(), "熊猫公仔");
        Activity detail = follow();
        // The good's detail shows its price of 80 points.
        waitFor(() -> shows(detail, "熊猫公仔") && shows(detail, "80"));
        firstClickableImage(detail.findViewById(R.id.banner)).performClick();
        Activity photos = follow();
        // The viewer's counter reads "1" and "/2": the first of two photos.
        assertTrue(shows(photos, "1") && shows(photos, "/2"));

        exchange(detail, app().getString(R.string.pop_exchange_success));
        // Worked value: 120 points minus the price of 80 leaves 40.
        assertEquals(40, server.store.byId("users", 1).get("integral").getAsInt());
        // 40 points left: the second one is refused with the server's msg and takes nothing
        exchange(detail, "积分不足，还差40积分");
        assertEquals(40, server.store.byId("users", 1).get("integral").getAsInt());

        click(mall, R.id.mall_exchange);
        Activity records = follow();
        // The exchange record lists the good with its 80 points.
        waitFor(() -> shows(records, "熊猫公仔") && shows(records, "80"));
        // back on the my tab from the points screens: the points left
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        waitFor(() -> shows(main, app().getString(R.string.mine_integral, "40")));
    }

    @Test
    public void theMallRefreshesWhileItsBannerTurns() {
        Activity score = fromMyTab(R.id.my_score);
        // Waits for the points screen's layout before clicking into the mall.
        waitFor(() -> score.findViewById(R.id.score_mall) != null);
        click(score, R.id.score_mall);
        Activity mall = follow();
        waitFor(() -> shows(mall, "积分好礼"));
        // pulled down while the server fails: the banner turns on without its titles
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl() + "/down");
        ((ScoreMallActivity) mall).onRefresh();
        // Advances the main looper's clock by 1100 ms so the delayed tasks from the refresh and
        // the banner run, then settles, then runs 9 more seconds of banner turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Harness.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The mall's list must still be shown after the failed refresh and the turns.
        assertTrue(mall.findViewById(R.id.list_view).isShown());
    }
}
