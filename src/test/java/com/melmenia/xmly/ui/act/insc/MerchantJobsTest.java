/*
 * Robolectric tests that drive the merchant screens, a hotel booking and the book screen against a
 * stub HTTP server, then check both what the screens show and the rows the server has stored. A
 * new server starts before each test and is stopped after it. Screens are reached through
 * ProductJobsTest's static helpers and ScoreJobsTest.fromMyTab, which handle the spot page,
 * popups, web pages and paging, and each newly started activity is picked up with follow. Some
 * tests cut the server off by pointing OkGo's server property at a closed port. tearDown clears
 * that property and the sticky EventBus events so no test inherits them.
 */
package com.melmenia.xmly.ui.act.insc;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.follow;
import static com.melmenia.xmly.Harness.settle;
import static com.melmenia.xmly.Harness.shows;
import static com.melmenia.xmly.Harness.type;
import static com.melmenia.xmly.Harness.waitFor;
import static com.melmenia.xmly.Harness.waitForToast;
import static com.melmenia.xmly.ui.act.insc.ProductJobsTest.page;
import static com.melmenia.xmly.ui.act.insc.ProductJobsTest.tap;
import static com.melmenia.xmly.ui.act.insc.ProductJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.my.ScoreJobsTest;
import com.melmenia.xmly.ui.fgt.book.Fgt_CharacteristicMerchant;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Merchants, a hotel booking and the book screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MerchantJobsTest {
    /**
     * The Robolectric application, used for string resources, permission grants and reading the
     * activities it was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final, because one test stops the server and starts a new one mid-test; tearDown must
     * stop whichever instance is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // A test may have left the app pointed at the closed port through ProductJobsTest.reach.
        // Clearing the property keeps the next test from starting out of reach.
        System.clearProperty(OkGo.SERVER_PROPERTY);
        // a search's sticky keyword outlives the screens a test leaves open
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Merchant titles of the rows laid out in the list. ProductJobsTest.titles starts at adapter
     * position 1 and skips rows that have no title view.
     */
    private static List<String> names(Activity a) {
        return titles(a, R.id.list_view, R.id.item_mer_type_title);
    }

    @Test
    public void merchantsByCategoryAndSearchWantToGoAndDial() throws Exception {
        Activity merchants = ProductJobsTest.fromSpot(R.id.scenic_spot_merchants);
        GridView[] grid = new GridView[1];
        // The one-slot array lets the lambda keep the grid it finds. The wait ends only when the
        // category grid exists and holds all three categories, so clicking child 0 opens a real
        // category.
        waitFor(() -> (grid[0] = merchants.findViewById(R.id.head_mer_grid_view)) != null && grid[0].getCount() == 3);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        Activity food = follow();
        waitFor(() -> List.of("陈麻婆豆腐", "钟水饺").equals(names(food)));
        ((android.support.v7.widget.RecyclerView) food.findViewById(R.id.list_view)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.item_mer_type_layout).performClick();
        Activity detail = follow();
        settle();
        click(detail, R.id.detail_collect);
        settle();
        // The server must now hold the want. The page is then fetched again from the server, so
        // its count of 1 shows the stored state, not a rendered copy.
        assertNotNull(server.store.mark("wants", 1, "0", 2));
        assertTrue(page(server, detail).contains("1人想去"));
        // The permission is granted before the tel link is tapped. The test then expects the
        // started activity to carry the tel: URI with the merchant's number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(detail, "http://www.app-server.example/home?tel");
        assertEquals("tel:02887312222", shadowOf(app).getNextStartedActivity().getDataString());

        // The merchants screen is still open under the detail. Its search screen gets "钟", and
        // choose clicks the single hit.
        click(merchants, R.id.head_mer_search);
        ProductJobsTest.choose(follow(), "钟");
        Activity found = follow();
        waitFor(() -> List.of("钟水饺").equals(names(found)));
    }

    @Test
    public void aCategoryFiltersByTheSpotsDistanceAfterAFailedLoad() {
        Activity merchants = ProductJobsTest.fromSpot(R.id.scenic_spot_merchants);
        GridView[] grid = new GridView[1];
        waitFor(() -> (grid[0] = merchants.findViewById(R.id.head_mer_grid_view)) != null && grid[0].getCount() == 3);
        // The category list is opened and its first load fails while the server is out of reach.
        // The filter pick at option 0 also fails, before reach is restored.
        ProductJobsTest.reach(server, false);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        Activity food = follow();
        settle();
        ProductJobsTest.pick(food, R.id.head_mer_filter, 0);
        settle();
        ProductJobsTest.reach(server, true);
        // both lie 3.4 to 3.7 km from 武侯祠
        ProductJobsTest.pick(food, R.id.head_mer_sort, 1);
        settle();
        // After reach is restored, sort option 1 leaves the list empty and option 2 lists both
        // merchants. Picks made during the failed loads therefore take effect once the server
        // answers.
        assertEquals(List.of(), names(food));
        ProductJobsTest.pick(food, R.id.head_mer_sort, 2);
        waitFor(() -> List.of("陈麻婆豆腐", "钟水饺").equals(names(food)));
    }

    @Test
    public void merchantsPageOnPastTheThirdPage() {
        JsonArray rows = server.store.table("businesses");
        // Clones the first business 31 times with ids 101 to 131, so the list holds enough rows to
        // need pages 2 to 4.
        for (int id = 101; id <= 131; id++) {
            JsonObject b = rows.get(0).getAsJsonObject().deepCopy();
            b.addProperty("id", id);
            rows.add(b);
        }
        MerchantAct merchants = (MerchantAct) ProductJobsTest.fromSpot(R.id.scenic_spot_merchants);
        RecyclerView list = merchants.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        int first = list.getAdapter().getItemCount();
        // Each more() asks for the next page, lets the one-second delay pass and settles. Three
        // pulls cover pages 2, 3 and 4.
        for (int page = 2; page <= 4; page++) {
            ProductJobsTest.more(merchants);
        }
        // 36 merchants: 10 on the first page, 26 on pages 2 to 4
        assertEquals(first + 26, list.getAdapter().getItemCount());
    }

    @Test
    public void aRoomIsBookedForTheNightsPickedAndStaysUnpaid() throws Exception {
        Activity hotels = ProductJobsTest.fromSpot(R.id.scenic_function_merchant);
        Activity hotel = ProductJobsTest.open(hotels, "宽窄巷子客栈");
        // Looks up the row that shows the hotel's name on the hotels list and checks that its
        // badge reads the hotel string.
        TextView badge = Harness.row(Harness.find(hotels.getWindow().getDecorView(), "宽窄巷子客栈")).findViewById(R.id.item_local);
        assertEquals(app.getString(R.string.hotel), badge.getText().toString());
        settle();
        // Splitting on href=" puts the text after the fourth link at index 4. The part before the
        // next quote is that URL, with &amp; turned back into & because the page is HTML-encoded.
        String link = page(server, hotel).split("href=\"")[4].split("\"")[0].replace("&amp;", "&");
        tap(hotel, link);
        HotelOrderAct order = (HotelOrderAct) follow();
        // Submitting the empty form must first toast the guest-name hint.
        click(order, R.id.hotel_order_submit);
        waitForToast(app.getString(R.string.insc_guest_name_hint));

        click(order, R.id.hotel_order_date);
        Activity dates = follow();
        // Check-in is set 10 days ahead and checkout 3 days after that, which gives the 3 nights
        // in the price. The get arguments 1, 2 and 5 are the Calendar field constants YEAR, MONTH
        // and DAY_OF_MONTH.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        ((DatePicker) dates.findViewById(R.id.hotel_date_in)).updateDate(day.get(1), day.get(2), day.get(5));
        day.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) dates.findViewById(R.id.hotel_date_out)).updateDate(day.get(1), day.get(2), day.get(5));
        click(dates, R.id.hotel_date_ok);
        // The date screen's result is handed to the order screen by hand under request code 100.
        order.onActivityResult(100, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        // One add click takes the order to the two rooms that the expected total assumes.
        click(order, R.id.hotel_order_add);
        type(order, R.id.hotel_order_name, "王五");
        type(order, R.id.hotel_order_phone, "13800000001");
        click(order, R.id.hotel_order_submit);
        Activity confirm = follow();
        // 299 × 2 rooms × 3 nights
        assertEquals("￥1794", ((TextView) confirm.findViewById(R.id.order_confirm_money)).getText().toString());
        JsonObject row = server.store.rows("product_orders").get(0);
        // The stored order must have type 2, a real price of 1794 and pay_status 1. The three
        // values are joined into one string so a single assertEquals compares them all.
        assertEquals("2 1794 1", row.get("type") + " " + row.get("real_price").getAsString() + " " + row.get("pay_status").getAsString());
    }

    @Test
    public void theBookScreenShowsProductsMerchantsAndTools() throws Exception {
        // The book screen's pager holds products, merchants and tools on pages 0, 1 and 2. Each
        // page is checked by waiting for one known title.
        Activity book = ScoreJobsTest.fromMyTab(R.id.my_book);
        waitFor(() -> shows(book, "四川腊肠"));
        ViewPager pages = book.findViewById(R.id.boo_vp);
        pages.setCurrentItem(1);
        waitFor(() -> shows(book, "陈麻婆豆腐"));
        pages.setCurrentItem(2);
        waitFor(() -> shows(book, "签证办理"));
        GridView tools = book.findViewById(R.id.grid_view);
        // The first tool opens a web screen. Its page, fetched from the server, must hold the visa
        // material list.
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        Activity web = follow();
        assertTrue(shows(web, "签证办理"));
        assertTrue(page(server, web).contains("各国签证材料清单"));
    }

    /** The book screen's added pages of this kind. */
    private static <T> List<T> tabs(Activity book, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Goes through the fragments the support manager currently holds and keeps those that are
        // instances of the type. Casting through the Class avoids an unchecked cast.
        for (Fragment f : ((FragmentActivity) book).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                out.add(type.cast(f));
            }
        }
        return out;
    }

    /** Rows of the merchants' list: its adapter less the refresh header, the head and the footer. */
    private static int merchants(Activity book) {
        RecyclerView list = book.findViewById(R.id.list_view);
        // A null adapter counts as 0 rows, so waitFor can poll before the list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 3;
    }

    /** The lists wait a second before they ask; a refresh asks for the categories, then the list. */
    private static void pulled() {
        // Idling the main looper for one second fires the delayed request. The two settles then
        // let the categories reply and the list reply arrive in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        settle();
    }

    @Test
    public void theBookListsComeWhenPulledAfterTheyFailed() throws Exception {
        Activity main = Harness.signedIn("13800000001", "123456");
        click(main, R.id.min_my);
        waitFor(() -> shows(main, "小游"));
        // the book screen opens while the network is down; pulled later, its lists come
        server.stop();
        click(main, R.id.my_book);
        Activity book = follow();
        settle();
        // Exactly two of the book screen's fragments implement the loading listener. The test
        // drives both directly rather than by scrolling.
        List<XRecyclerView.LoadingListener> lists = tabs(book, XRecyclerView.LoadingListener.class);
        assertEquals(2, lists.size());
        // With the server stopped, these load-more calls fail. The new server is then started and
        // assigned to the field so tearDown stops it, and a refresh on both lists must still bring
        // their data.
        lists.forEach(XRecyclerView.LoadingListener::onLoadMore);
        pulled();
        server = Harness.startServer();
        lists.forEach(XRecyclerView.LoadingListener::onRefresh);
        waitFor(() -> shows(book, "四川腊肠"));
        ((ViewPager) book.findViewById(R.id.boo_vp)).setCurrentItem(1);
        waitFor(() -> shows(book, "陈麻婆豆腐"));
    }

    @Test
    public void theBookMerchantsComeOnceAndPageToTheLast() {
        JsonObject first = server.store.byId("businesses", 1);
        // Adds 27 copies of business 1, for 31 merchants in all: a first page of 10, then pages 2,
        // 3 and 4.
        for (int i = 0; i < 27; i++) {
            server.store.insert("businesses", first.deepCopy());
        }
        Activity book = ScoreJobsTest.fromMyTab(R.id.my_book);
        waitFor(() -> merchants(book) == 10);
        ViewPager pages = book.findViewById(R.id.boo_vp);
        // to the merchants, back and to them again before their list comes
        pages.setCurrentItem(1);
        pages.setCurrentItem(0);
        pages.setCurrentItem(1);
        settle();
        // Switching tabs back and forth before the merchants' reply must not load the first page
        // twice, so the count stays at 10 rather than 20.
        assertEquals(10, merchants(book));
        // 31 merchants: pages 2, 3 and 4
        for (int page = 2; page <= 4; page++) {
            // The merchants fragment is looked up again on each pass, and each pass asks for one
            // more page.
            tabs(book, Fgt_CharacteristicMerchant.class).get(0).onLoadMore();
            pulled();
        }
        assertEquals(31, merchants(book));
    }
}
