/*
 * Lets the user pick a departure date and a head count for a line, then passes the choice on to
 * the registration form. initData reads the line id, price, title and total seat count from the
 * launching intent. requestData then loads the line's dated periods into mData, which fill the
 * calendar with a remaining-seat label for each date. The selected date string and its matching
 * period id are shared state, set through findDateId both after loading and on each calendar tap.
 * The booking button checks that period id, the date's expiry and the free seats before starting
 * Act_RegFormation.
 */
package com.melmenia.xmly.ui.act.lin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.BookDetailBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.calendar.component.MonthView;
import com.melmenia.xmly.view.calendar.entity.CalendarInfo;
import com.melmenia.xmly.view.calendar.views.GridCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_BookDate extends BaseAct implements MonthView.IDateClick {
    private TextView showNum;
    private TextView tv_price;
    private GridCalendarView calendar;
    /**
     * Head count changed by the minus and plus buttons; starts at 1 and is kept between 1 and the
     * cap applied in onViewClick.
     */
    private int num = 1;
    private int id;
    private String price;
    private String title;
    /**
     * Total seats of the line, kept as the intent string and parsed wherever free seats or the
     * head-count cap are computed; a non-numeric value makes those parses throw
     * NumberFormatException.
     */
    private String copies;
    /**
     * Id of the period whose date equals date, or -1 when the selected date has none; -1 blocks
     * booking.
     */
    private int dateId = -1;
    /**
     * Selected day in zero-padded year-month-day form, the same form as the period dates it is
     * compared with.
     */
    private String date;
    private List<BookDetailBean> mData = new ArrayList<>();


    @Override
    public int initLayoutId() {
        return R.layout.act_bookdate;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.bookdate_title);

        setOnClickListener(R.id.online_booking);
        setOnClickListener(R.id.book_date_reduce);
        setOnClickListener(R.id.book_date_add);

        showNum = getView(R.id.book_date_showNum);
        tv_price = getView(R.id.book_date_price);
        calendar = getView(R.id.book_date_calendar);
        calendar.setDateClick(this);
    }

    @Override
    public void initData() {

        //线路详情获得的ID
        id = getIntent().getIntExtra("id", -1);
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        copies = getIntent().getStringExtra("copies");
        tv_price.setText("￥" + price);


        // Runs after the intent values are read, because the request needs id and the response
        // handler needs copies.
        requestData();

    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));

        apiHttp.getToString("http://app.example/index.php/api/line/periods-list?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                String json = resultData.toString();
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        // travel_at is cut at its first space, so a value of the form 'yyyy-MM-dd
                        // HH:mm:ss' keeps only 'yyyy-MM-dd', the form findDateId and the expiry
                        // check compare against.
                        mData.add(new BookDetailBean(o.optInt("id"), o.optString("travel_at").split(" ")[0],
                                o.optInt("current_copies"), o.optInt("locked_copies")));
                    }

                    //获取出有团期的日期，给calenderView

                    if (MyUtil.isEmpty(mData)) return;
                    List<CalendarInfo> list = new ArrayList<>();

                    for (int i = 0; i < mData.size(); i++) {
                        String[] dateParts = mData.get(i).getTime().split("-");
                        // Free seats are total copies minus current and locked copies; with copies
                        // "30", current_copies 10 and locked_copies 2 the label shows 18 after its
                        // prefix.
                        list.add(new CalendarInfo(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]),
                                "剩余" + (Integer.parseInt(copies) - mData.get(i).getCopies() - mData.get(i).getLocked_copies())));
                    }
                    calendar.setCalendarInfos(list);
                    Calendar cal = Calendar.getInstance();
                    int currYear = cal.get(Calendar.YEAR);
                    int currMonth = cal.get(Calendar.MONTH) + 1;
                    int currDay = cal.get(Calendar.DAY_OF_MONTH);

                    // Preselects today: month 3 and day 7 become "03-07", so today matches a
                    // period date without any tap, and dateId is set if a period exists today.
                    Act_BookDate.this.date = currYear + "-" + formatMonthDay(currMonth, currDay);
                    findDateId(Act_BookDate.this.date);

                } catch (JSONException e) {
                    // A malformed response is only logged; periods parsed before the failure stay
                    // in mData.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.book_date_reduce:
                // The count never drops below 1.
                if (num == 1) {
                    return;
                } else {
                    num--;
                    showNum.setText(String.valueOf(num));
                }

                break;
            case R.id.book_date_add:
                // The count stops at whichever of copies and 4 it reaches first; with copies "2"
                // the plus button stops at 2.
                if (num == Integer.parseInt(copies) || num == 4) {
                    return;
                } else {
                    num++;
                    showNum.setText(String.valueOf(num));
                }

                break;
            case R.id.online_booking:
                //验证选择日期是否在团期内
                if (dateId == -1) {
                    // dateId of -1 means the selected day has no period.
                    MyToast.show(context, getString(R.string.not_group));
                    return;
                } else {
                    //验证选择日期是否过期
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getId() == dateId) {
                            // The period date is taken at midnight and compared with the current
                            // time, so a period dated today already counts as past and only later
                            // dates pass.
                            long dateLong = TimeUtils.string2Milliseconds(mData.get(i).getTime() + " 00:00:00");
                            long curTimeMills = TimeUtils.getCurTimeMills();
                            if (dateLong < curTimeMills) {
                                MyToast.show(context, getString(R.string.re_select));
                                return;
                            }
                            //验证选择日期剩余名额是否够所选人数
                            int surplus = Integer.parseInt(copies) -
                                    mData.get(i).getCopies() - mData.get(i).getLocked_copies();
                            // Example: copies 30, current 20, locked 8 leaves 2 free seats, so a
                            // head count of 3 is refused.
                            if (surplus < num) {
                                MyToast.show(context, getString(R.string.not_enough));
                                return;
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("num", num);
                intent.putExtra("id", id);
                intent.putExtra("dateId", dateId);
                intent.putExtra("price", price);
                intent.putExtra("title", title);
                intent.putExtra("date", date);
                intent.putExtra("copies", copies);
                startAct(intent, Act_RegFormation.class);
                break;
        }
    }


    @Override
    public void onClickOnDate(int year, int month, int day) {
        this.date = year + "-" + formatMonthDay(month, day);

        findDateId(this.date);
    }

    /**
     * Walks mData in order: each non-matching entry sets -1, and the first match sets its id and
     * stops, so a date with no period ends at -1. With mData empty the loop never runs and dateId
     * keeps its previous value.
     */
    private void findDateId(String date) {
        for (int i = 0; i < mData.size(); i++) {
            if (date.equals(mData.get(i).getTime())) {
                dateId = mData.get(i).getId();
                break;
            } else dateId = -1;
        }
    }

    /**
     * Zero-pads month and day to two digits: month 9 and day 15 give "09-15", matching the date
     * part of travel_at.
     */
    private String formatMonthDay(int month, int day) {
        String m;
        String d;

        if (month < 10) {
            m = "0" + month;
        } else
            m = "" + month;
        if (day < 10) {
            d = "0" + day;
        } else {
            d = "" + day;
        }
        return m + "-" + d;
    }


}
