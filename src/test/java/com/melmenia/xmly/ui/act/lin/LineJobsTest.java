/*
 * Robolectric tests that drive the lines tab, a line's detail, booking and coupon screens against
 * a stub server, then check both the shown text and the rows the server stored. setUp starts the
 * server and signs in, giving the main activity whose tab buttons each test clicks. Each step
 * clicks a view and takes the next started activity with follow, waiting on text or toasts before
 * moving on. The helpers tap a calendar day by coordinates, fill a registrant row, and open a line
 * from the tab. tearDown stops the server and clears the OkGo server property, so a value a test
 * set does not reach the next test.
 */
package com.melmenia.xmly.ui.act.lin;

import static com.melmenia.xmly.Harness.click;
import static com.melmenia.xmly.Harness.clickText;
import static com.melmenia.xmly.Harness.find;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.insc.Act_UserPay;
import com.melmenia.xmly.ui.act.insc.LocalTypeDetailOrderConfirmAct;
import com.melmenia.xmly.view.calendar.component.MonthView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Lines: the tab and its search, a line's page, booking it with registrants and a coupon, my coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LineJobsTest {
    /**
     * Application used to read string resources and to reach the latest popup window through its
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stub server whose store holds the rows the app reads and writes; tests edit it to set up
     * cases and read it to check results.
     */
    private StubServer server;
    /**
     * Activity returned by the sign-in; the lines and my tabs are opened from it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        main = Harness.signedIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** Taps the day ("yyyy-MM-dd") in the booking calendar, as a finger does. */
    private static void tapDay(Activity book, String date) {
        String[] ymd = date.split("-");
        int year = Integer.parseInt(ymd[0]), month = Integer.parseInt(ymd[1]), day = Integer.parseInt(ymd[2]);
        Calendar now = Calendar.getInstance();
        // The calendar's first child holds one MonthView per month, and the index arithmetic below
        // assumes they start at the current month.
        ViewGroup months = (ViewGroup) ((ViewGroup) book.findViewById(R.id.book_date_calendar)).getChildAt(0);
        // Month offset from now: for the current year and month 8 while Calendar.MONTH is 7,
        // (0)*12 + 8 - 1 - 7 = 0, the first month view.
        MonthView view = (MonthView) months.getChildAt((year - now.get(Calendar.YEAR)) * 12 + month - 1
                - now.get(Calendar.MONTH));
        float d = book.getResources().getDisplayMetrics().density;
        // Cell index in a Sunday-first grid: DAY_OF_WEEK of the 1st minus 1 gives its column, then
        // the day adds on; for a month starting on a Wednesday (4), day 25 gives 3 + 24 = 27.
        int index = new java.util.GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // Index 27 sits in column 27 % 7 = 6, so x is the centre of the seventh of seven equal
        // columns.
        float x = view.getWidth() / 7f * (index % 7 + 0.5f);
        // Row 27 / 7 = 3, so y is 68dp of header plus 3.5 rows of 52dp, the centre of the fourth
        // row.
        float y = 68 * d + 52 * d * (index / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap that the month view handles as a day
        // selection.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Sets name, phone and ID card on the given row of the registrant form; rows are the children
     * of reg_layout in order.
     */
    private static void fill(Activity reg, int row, String name, String phone, String idCard) {
        View v = ((ViewGroup) reg.findViewById(R.id.reg_layout)).getChildAt(row);
        ((TextView) v.findViewById(R.id.item_feName)).setText(name);
        ((TextView) v.findViewById(R.id.item_fePhone)).setText(phone);
        ((TextView) v.findViewById(R.id.item_feIDCard)).setText(idCard);
    }

    /**
     * Opens the lines tab, waits until the title is listed, taps it and returns the line's detail
     * activity.
     */
    private Activity openLine(String title) {
        click(main, R.id.min_line);
        waitFor(() -> shows(main, title));
        clickText(main.getWindow().getDecorView(), title);
        return follow();
    }

    @Test
    public void linesTabListsTheCityFilteredByCategoryAndBySearchedSpot() {
        // With no filter, both lines of the city are listed.
        click(main, R.id.min_line);
        waitFor(() -> shows(main, "成都三日文化之旅") && shows(main, "熊猫基地亲子一日游"));
        // Choosing the first category in the filter popup leaves only the culture tour.
        click(main, R.id.relative_screen);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_option_list))
                .performItemClick(null, 0, 0);
        waitFor(() -> shows(main, "成都三日文化之旅") && !shows(main, "熊猫基地亲子一日游"));
        // The switch opens the city and spot search; its result goes back to main by hand below,
        // since Robolectric does not deliver activity results on its own.
        click(main, R.id.lin_switch);
        Intent searchIntent = nextStarted(5000);
        Activity search = show(searchIntent);
        ListView cities = search.findViewById(R.id.list_city);
        // Five cities come from the server before the list is used.
        waitFor(() -> cities.getCount() == 5);
        // Picking the second city and then its second spot finishes the search with a result.
        cities.performItemClick(null, 1, 1);
        ((ListView) search.findViewById(R.id.list_spot)).performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // After the result, only lines of the chosen spot and its city name show.
        waitFor(() -> shows(main, "乐山峨眉两日游") && shows(main, "乐山市"));
        assertFalse(shows(main, "成都三日文化之旅"));
    }

    @Test
    public void lineBookedWithRegistrantsAndACouponIsPlacedUnpaid() {
        Activity detail = openLine("成都三日文化之旅");
        settle();
        // Collecting adds a mark row to the store and collecting again removes it.
        click(detail, R.id.line_detail_collect);
        waitForToast(app.getString(R.string.collection_success));
        assertNotNull(server.store.mark("collects", 1, "1", 1));
        click(detail, R.id.line_detail_collect);
        waitForToast(app.getString(R.string.cancel_collection));
        assertNull(server.store.mark("collects", 1, "1", 1));
        // Sharing fails because no share service is present.
        click(detail, R.id.line_detail_share);
        waitForToast(" 分享失败啦");

        click(detail, R.id.online_booking);
        Activity book = follow();
        settle();
        // The 24th is refused with the not_group toast; the 25th goes on to the registrant form.
        tapDay(book, server.store.shifted("2027-08-24"));
        click(book, R.id.online_booking);
        waitForToast(app.getString(R.string.not_group));
        tapDay(book, server.store.shifted("2027-08-25"));
        click(book, R.id.online_booking);
        Activity reg = follow();
        // Two taps add two registrant rows, three in all; rows 0 and 2 are filled and row 1 is
        // left empty.
        click(reg, R.id.base_right_img);
        click(reg, R.id.base_right_img);
        fill(reg, 0, "张三", "13800000009", "110101900307451");
        fill(reg, 2, "李四", "13800000008", "110101900307452");
        click(reg, R.id.reg_enter);
        // The empty second row blocks submitting; deleting it leaves two filled rows.
        waitForToast("您的报名人2,尚未填写-姓名信息");
        ((ViewGroup) reg.findViewById(R.id.reg_layout)).getChildAt(1).findViewById(R.id.reg_delete).performClick();
        click(reg, R.id.reg_enter);

        Activity confirm = follow();
        settle();
        // Two registrants give 2560.0 before any coupon.
        waitFor(() -> shows(confirm, "￥2560.0"));
        click(confirm, R.id.confirm_coupon);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        waitFor(() -> find(pop, "满2000减300") != null);
        // The specialty coupon is not offered for a line; the 300-off coupon brings 2560 down to
        // 2260.00.
        assertNull(find(pop, "特产满100减20"));
        clickText(pop, "满2000减300");
        assertTrue(shows(confirm, "￥2260.00"));
        click(confirm, R.id.confirm_cb_pay);
        click(confirm, R.id.confirm_submit);
        Activity pay = follow();
        assertTrue(pay instanceof LocalTypeDetailOrderConfirmAct);
        click(pay, R.id.order_confirm_go);
        settle();
        // The stored order keeps the discounted price, an unpaid status of 1, both registrants in
        // order, and locks two copies on period 3.
        JsonObject order = server.store.rows("line_orders").get(0);
        assertEquals("2260", order.get("real_price").getAsString());
        assertEquals("1", order.get("pay_status").getAsString());
        assertEquals("李四", order.getAsJsonArray("apply_user_info").get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(2, server.store.byId("line_periods", 3).get("locked_copies").getAsInt());
    }

    @Test
    public void aCouponCoveringTheWholeAmountLeadsToUserPayAndShowsUsedInMyCoupons() {
        Activity detail = openLine("成都三日文化之旅");
        click(detail, R.id.online_booking);
        Activity book = follow();
        settle();
        tapDay(book, server.store.shifted("2027-08-25"));
        click(book, R.id.online_booking);
        Activity reg = follow();
        fill(reg, 0, "王五", "13800000007", "110101900307453");
        click(reg, R.id.reg_enter);
        Activity confirm = follow();
        settle();
        click(confirm, R.id.confirm_coupon);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // A 2000 voucher is chosen for a single registrant; per the test name it covers the whole
        // amount, so submitting leads to Act_UserPay and not to the order confirmation.
        waitFor(() -> find(pop, "线路抵用券2000元") != null);
        clickText(pop, "线路抵用券2000元");
        click(confirm, R.id.confirm_cb_pay);
        click(confirm, R.id.confirm_submit);
        assertTrue(follow() instanceof Act_UserPay);
        // Pay status 2 marks the order as settled by the coupon.
        assertEquals("2", server.store.rows("line_orders").get(0).get("pay_status").getAsString());

        click(main, R.id.min_my);
        waitFor(() -> main.findViewById(R.id.my_coupon) != null);
        click(main, R.id.my_coupon);
        Activity coupons = follow();
        waitFor(() -> shows(coupons, "线路抵用券2000元") && shows(coupons, "特产满100减20"));
        // Rows are counted by look: a coupon_bac drawn from icon_coupon4 counts as used, a shown
        // coupon_dxpired as expired.
        int used = 0;
        int expired = 0;
        ViewGroup list = coupons.findViewById(R.id.coupon_Recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View bac = row.findViewById(R.id.coupon_bac);
            used += bac != null && shadowOf(((android.widget.ImageView) bac).getDrawable()).getCreatedFromResId()
                    == R.drawable.icon_coupon4 ? 1 : 0;
            expired += bac != null && row.findViewById(R.id.coupon_dxpired).isShown() ? 1 : 0;
        }
        // The two coupons used in this test count as used, and one stored coupon shows as expired.
        assertEquals(2, used);
        assertEquals(1, expired);
    }

    @Test
    public void aSortPickedAfterTheFirstLinesFailedLoadsThem() {
        String live = System.getProperty(OkGo.SERVER_PROPERTY);
        // Port 1 on the loopback address refuses connections, so the first load of the lines fails
        // and the failure layout beside the list shows.
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:1");
        click(main, R.id.min_line);
        waitFor(() -> main.findViewById(R.id.lin_Recycler) != null
                && ((View) main.findViewById(R.id.lin_Recycler).getParent()).findViewById(R.id.layout1).isShown());
        // The live address is restored before the sort is picked, so only the reload after the
        // failure reaches the server.
        System.setProperty(OkGo.SERVER_PROPERTY, live);
        click(main, R.id.relative_sort);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_option_list))
                .performItemClick(null, 0, 0);
        waitFor(() -> shows(main, "成都三日文化之旅"));
    }

    @Test
    public void aDateWithTwoPlacesLeftTakesTwoPersonsNotFour() {
        // Period 3 gets 18 current copies; per the test name this leaves two places.
        server.store.byId("line_periods", 3).addProperty("current_copies", 18);
        Activity detail = openLine("成都三日文化之旅");
        click(detail, R.id.online_booking);
        Activity book = follow();
        settle();
        tapDay(book, server.store.shifted("2027-08-25"));
        // Three adds take the count to four persons, which the not_enough toast refuses; two
        // reduces bring it to two, which opens the registrant form.
        for (int i = 0; i < 3; i++) {
            click(book, R.id.book_date_add);
        }
        click(book, R.id.online_booking);
        waitForToast(app.getString(R.string.not_enough));
        click(book, R.id.book_date_reduce);
        click(book, R.id.book_date_reduce);
        click(book, R.id.online_booking);
        assertTrue(follow() instanceof Act_RegFormation);
    }

    @Test
    public void myCouponsPulledAfterTheLastIsGoneShowNoData() {
        click(main, R.id.min_my);
        waitFor(() -> main.findViewById(R.id.my_coupon) != null);
        click(main, R.id.my_coupon);
        Activity coupons = follow();
        waitFor(() -> shows(coupons, "特产满100减20"));
        settle();
        // The coupon table is emptied after the first load, so the pulled refresh gets no rows and
        // shows the no-data view.
        server.store.table("user_coupons").asList().clear();
        ((XRecyclerView) coupons.findViewById(R.id.coupon_Recycler)).refresh();
        waitFor(() -> coupons.findViewById(R.id.nothing_data).isShown());
    }

    @Test
    public void spotSearchWithNoSpotOnALineShowsAnEmptyList() {
        click(main, R.id.min_line);
        waitFor(() -> shows(main, "成都三日文化之旅"));
        // The lines were loaded first; clearing every line's scenic_ids afterwards means the
        // search finds no city with a spot and shows an empty list.
        for (JsonObject line : server.store.rows("lines")) {
            line.add("scenic_ids", new JsonArray());
        }
        click(main, R.id.lin_switch);
        Activity search = show(nextStarted(5000));
        ListView cities = search.findViewById(R.id.list_city);
        waitFor(cities::isShown);
        assertEquals(0, cities.getCount());
    }
}
