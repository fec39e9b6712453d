/*
 * Robolectric tests for the local products screens: the product list with its filter and sort
 * popups, search, paged specialities, and a product's page leading to an order with a delivery
 * address. The class also holds static helpers that MerchantJobsTest reuses. These helpers open
 * the spot page from a signed-in home tab, move the server out of reach or back, page a list, pick
 * popup options, read titles of laid-out rows, fetch a web view's page from the server and tap its
 * links. Each test gets a new stub server, and tearDown clears the server property and sticky
 * EventBus events.
 */
package com.melmenia.xmly.ui.act.insc;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.clickText;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.nextStarted;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.my.ScoreJobsTest;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.tencent.smtt.sdk.WebView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Local products: the list, its popups and search; a product's page; buying it with an address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProductJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    /** Logged in from the start, the page of the home tab's 武侯祠. */
    static Activity spot() {
        // Signs in as user 1 and waits until the home tab shows 武侯祠 before clicking it. The settle
        // lets the spot page finish its first requests before callers use it.
        Activity main = Harness.signedIn("13800000001", "123456");
        waitFor(() -> shows(main, "武侯祠"));
        clickText(main.getWindow().getDecorView(), "武侯祠");
        Activity spot = follow();
        settle();
        return spot;
    }

    /** The spot page, then the screen its button opens. */
    static Activity fromSpot(int button) {
        Activity spot = spot();
        click(spot, button);
        return follow();
    }

    /** Puts the server out of the app's reach (a closed port), or back. */
    static void reach(StubServer server, boolean on) {
        System.setProperty(OkGo.SERVER_PROPERTY, on ? server.baseUrl() : "http://127.0.0.1:1");
    }

    /** The screen's next page asked for, its one-second wait passed and the reply handed over. */
    static void more(XRecyclerView.LoadingListener screen) {
        // Drives the screen's listener directly. The second of idle time is needed because the
        // request is sent only after that delay, and settle then delivers the reply.
        screen.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Taps the list's row showing the title, and shows the screen it opens. */
    static Activity open(Activity list, String title) {
        // Waits for the title to show before clicking, because the list fills in asynchronously.
        waitFor(() -> shows(list, title));
        clickText(list.getWindow().getDecorView(), title);
        return follow();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
        // a search's sticky keyword outlives the screens a test leaves open
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Walks adapter positions from 1 and stops at the first position with no view holder. Only
     * laid-out rows count, so a list longer than the screen is cut short; the h1200dp qualifier
     * gives a tall screen. Rows without the title view are skipped.
     */
    static List<String> titles(Activity a, int list, int title) {
        RecyclerView rv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 1; rv.findViewHolderForAdapterPosition(i) != null; i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    static void pick(Activity a, int opener, int option) {
        click(a, opener);
        // The option list is read from the latest popup window the app showed, so it belongs to
        // the opener just clicked. The option index is used for the child, the position and the
        // id.
        ListView options = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_option_list);
        options.performItemClick(options.getChildAt(option), option, option);
    }

    /** The page the screen's web view loaded, as the server serves it. */
    static String page(StubServer server, Activity a) throws Exception {
        WebView web = a.findViewById(R.id.web_view);
        // Re-requests the URL that the shadow web view last loaded, routed through OkGo.route to
        // the stub. The body therefore reflects the server's current state, such as a count just
        // changed by a click.
        String url = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        HttpRequest get = HttpRequest.newBuilder(URI.create(OkGo.route(url))).build();
        return HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofString()).body();
    }

    static void tap(Activity a, String link) {
        WebView web = a.findViewById(R.id.web_view);
        // Calls the web view client's link handler directly, as a tap on the link would. Nothing
        // is loaded into the web view itself.
        web.getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    static void choose(Activity search, String text) {
        // The search screen's own first load is settled before typing. The wait then requires
        // exactly one match, which is the row that gets clicked.
        settle();
        ListView found = search.findViewById(R.id.search_listview);
        type(search, R.id.search_content, text);
        waitFor(() -> found.getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
    }

    private List<String> products(Activity list) {
        return titles(list, R.id.x_grid_view, R.id.item_local_title);
    }

    @Test
    public void theListSortsFiltersAndSearches() {
        Activity list = fromSpot(R.id.scenic_function_local);
        waitFor(() -> products(list).size() == 5);
        // Filter option 3 puts 峨眉雪芽 first among the five products. Sort option 0 then narrows the
        // list to three.
        pick(list, R.id.head_mer_filter, 3); // 价格从高到低
        waitFor(() -> products(list).size() == 5 && "峨眉雪芽".equals(products(list).get(0)));
        pick(list, R.id.head_mer_sort, 0); // 0-100元
        waitFor(() -> List.of("四川腊肠", "灯影牛肉", "熊猫基地体验券").equals(products(list)));

        ((LocalTypeAct) list).onRightClick();
        Activity search = follow();
        choose(search, "牛肉");
        waitFor(() -> List.of("灯影牛肉").equals(products(list)));
    }

    @Test
    public void aSortAndARangeArePickedAfterTheFirstLoadFailed() {
        Activity spot = spot();
        // Unlike the merchants test, the list is opened while the server is already out of reach,
        // so its first load fails. The filter pick fails too. After reach is restored, the sort
        // pick must apply both choices.
        reach(server, false);
        click(spot, R.id.scenic_function_local);
        Activity list = follow();
        settle();
        pick(list, R.id.head_mer_filter, 3);
        settle();
        reach(server, true);
        pick(list, R.id.head_mer_sort, 0);
        waitFor(() -> List.of("四川腊肠", "灯影牛肉", "熊猫基地体验券").equals(products(list)));
    }

    @Test
    public void aSpecialitiesPageThatFailedComesWithTheNextPull() {
        JsonArray rows = server.store.table("products");
        // Adds 6 clones with ids 101 to 106, for 13 products: a first page of 10 and a second page
        // of 3.
        for (int id = 101; id <= 106; id++) {
            JsonObject p = rows.get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", id);
            rows.add(p);
        }
        LocalSpecialAct special = (LocalSpecialAct) fromSpot(R.id.scenic_spot_specialities);
        RecyclerView grid = special.findViewById(R.id.x_grid_view);
        waitFor(() -> grid.getAdapter() != null);
        int first = grid.getAdapter().getItemCount();
        reach(server, false);
        // The first pull fails out of reach. The second pull, back in reach, must add exactly the
        // missing page and not a duplicate.
        more(special);
        reach(server, true);
        more(special);
        // 13 products: page 2 holds the last 3
        assertEquals(first + 3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aProductPickedInTheBookScreensSearchOpensItsList() {
        Activity book = ScoreJobsTest.fromMyTab(R.id.my_book);
        waitFor(() -> shows(book, "四川腊肠"));
        click(book, R.id.head_mer_search);
        Activity search = follow();
        settle();
        ListView found = search.findViewById(R.id.search_listview);
        // "火锅" matches nothing, so the found list is empty.
        type(search, R.id.search_content, "火锅");
        settle();
        assertEquals(0, found.getCount());
        // typed on before the first reply: only the last keyword's results, once
        type(search, R.id.search_content, "峨");
        type(search, R.id.search_content, "峨眉");
        settle();
        // After "峨" and "峨眉" are typed in quick succession, only the last keyword's two results
        // appear.
        assertEquals(2, found.getCount());
        waitFor(() -> found.getChildCount() == 2);
        found.performItemClick(found.getChildAt(1), 1, 1);
        // The started intent is taken within 5000 ms and built into a LocalTypeAct by hand. The
        // screen must list only the search hit and show the search-list title.
        ActivityController<LocalTypeAct> list = Robolectric.buildActivity(LocalTypeAct.class, nextStarted(5000)).setup();
        waitFor(() -> List.of("峨眉山温泉酒店").equals(products(list.get())));
        assertTrue(shows(list.get(), app.getString(R.string.Searchlist)));
        // back on the book screen, a category lists its own products, not the search
        list.pause().stop().destroy();
        GridView cates = book.findViewById(R.id.head_mer_grid_view);
        // The first category on the book screen must list its own three products, not the search
        // result left behind by the destroyed list.
        cates.performItemClick(cates.getChildAt(0), 0, 0);
        Activity cate = follow();
        waitFor(() -> List.of("四川腊肠", "灯影牛肉", "熊猫基地体验券").equals(products(cate)));
    }

    private void addAddress(Activity a, String name, String phone, String where) {
        click(a, R.id.address_add);
        type(a, R.id.address_name, name);
        type(a, R.id.address_phone, phone);
        type(a, R.id.address_detail, where);
        click(a, R.id.address_save);
    }

    private static void done() {
        // Settles twice so that work queued by the first round's replies also finishes.
        settle();
        settle();
    }

    private void row(Activity a, int position, int view) {
        ListView rows = a.findViewById(R.id.address_list);
        // Waits until the address list has laid out that row, then clicks the given view inside
        // it.
        waitFor(() -> rows.getChildAt(position) != null);
        rows.getChildAt(position).findViewById(view).performClick();
    }

    private String defaultName() {
        // Reads user 1's stored deliveries and returns the name of the first one with is_default
        // 1. get() throws if none is default.
        return server.store.where("deliveries", "user_id", 1).stream().filter(d -> d.get("is_default").getAsInt() == 1)
                .findFirst().get().get("name").getAsString();
    }

    @Test
    public void collectThenBuyWithAnAddressAndTheOrderStaysUnpaid() throws Exception {
        Activity list = fromSpot(R.id.scenic_function_local);
        Activity detail = open(list, "四川腊肠");
        settle();
        click(detail, R.id.detail_collect);
        waitForToast(app.getString(R.string.collection_success));
        settle();
        // The collect click toggles: a first click stores the collect row and a second removes it,
        // each time with its toast.
        assertNotNull(server.store.mark("collects", 1, "4", 1));
        click(detail, R.id.detail_collect);
        waitForToast(app.getString(R.string.cancel_collection));
        settle();
        assertNull(server.store.mark("collects", 1, "4", 1));
        click(detail, R.id.detail_share);
        // Sharing has nowhere to go in the test, so its failure toast is expected.
        waitForToast(" 分享失败啦");

        // the page's buy form for 1000克装, two of them
        assertTrue(page(server, detail).contains("name=\"price\" value=\"128\"><input type=\"hidden\" name=\"product_id\" value=\"2\">"));
        // The link mirrors the page's form: price 128, product 2, quantity 2, which gives the 256
        // checked later.
        tap(detail, "http://www.shop-service.example/?price=128&product_id=2&num=2");
        LocalTypeDetailOrderAct order = (LocalTypeDetailOrderAct) follow();
        settle();
        click(order, R.id.order_add_address);
        Activity address = follow();
        done();
        // An empty consignee and then an empty phone are each rejected with their toast. The phone
        // is then filled in on the same open form and saved, creating 王五.
        addAddress(address, "", "13800000001", "春熙路1号");
        waitForToast(app.getString(R.string.enter_consignee));
        addAddress(address, "王五", "", "春熙路1号");
        waitForToast(app.getString(R.string.enter_correct_phone));
        type(address, R.id.address_phone, "13800000001");
        click(address, R.id.address_save);
        done();
        // 赵六 becomes row 1 and is made the default. Renaming that row to 王小五 must keep it the
        // default, as the check after the deletion shows.
        addAddress(address, "赵六", "13800000009", "天府大道2号");
        done();
        row(address, 1, R.id.item_default_address);
        done();
        assertEquals("赵六", defaultName());
        row(address, 1, R.id.item_edit);
        type(address, R.id.address_name, "王小五");
        click(address, R.id.address_save);
        done();
        // Deleting row 0 (王五) requires the confirm dialog, and the default address remains.
        row(address, 0, R.id.item_delete);
        Harness.tap(R.id.dlg_confirm_ok);
        done();
        assertEquals("王小五", defaultName());
        // Clicking a row finishes the address screen with a result. That result is passed to the
        // order screen by hand under request code 100, and the consignee line must then read 王小五.
        row(address, 0, R.id.itemview);
        assertTrue(address.isFinishing());
        order.onActivityResult(100, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        settle();
        assertTrue(Harness.shows(order, app.getString(R.string.order_consignee) + "：王小五"));

        click(order, R.id.order_submit);
        Activity confirm = follow();
        assertTrue(confirm instanceof LocalTypeDetailOrderConfirmAct);
        // 128 × 2 = 256, shown with one decimal place on the confirm screen.
        assertEquals("￥256.0", ((TextView) confirm.findViewById(R.id.order_confirm_money)).getText().toString());
        click(confirm, R.id.order_confirm_go);
        // The first stored order holds the real price 256, pay_status 1 and the chosen consignee
        // in apply_user_info.
        com.google.gson.JsonObject row = server.store.rows("product_orders").get(0);
        assertEquals("256", row.get("real_price").getAsString());
        assertEquals("1", row.get("pay_status").getAsString());
        assertEquals("王小五", row.getAsJsonArray("apply_user_info").get(0).getAsJsonObject().get("name").getAsString());

        // nothing to pay: straight to Act_UserPay
        Activity freeDetail = open(list, "熊猫基地体验券");
        settle();
        assertTrue(page(server, freeDetail).contains("name=\"price\" value=\"0\"><input type=\"hidden\" name=\"product_id\" value=\"6\">"));
        tap(freeDetail, "http://www.shop-service.example/?price=0&product_id=6&num=1");
        Activity free = follow();
        settle();
        click(free, R.id.order_submit);
        assertTrue(follow() instanceof Act_UserPay);
        // The zero-price order is stored second, with pay_status 2 instead of the 1 seen for the
        // paid order.
        assertEquals("2", server.store.rows("product_orders").get(1).get("pay_status").getAsString());
    }
}
