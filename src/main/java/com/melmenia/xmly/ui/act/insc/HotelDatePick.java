/*
 * Lets the user pick check-in and check-out days on two DatePickers, shows the night count as they
 * change, and on confirm returns both days as yyyy-MM-dd strings plus the night count. The static
 * helpers parse, format and compare calendar days, and the order screen uses them too, so every
 * comparison works on Dates set to local midnight. initData fills the pickers found by initView
 * and registers this class as their listener, so each later change comes back through
 * onDateChanged and redraws the count.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 酒店入住、离店日期选择。
 * 带入 start、end（yyyy-MM-dd，可不带：默认今天入住、明天离店），
 * 确定后 setResult(RESULT_OK) 带回 start、end 和晚数 nights。
 */
public class HotelDatePick extends BaseAct implements DatePicker.OnDateChangedListener {

    /**
     * One pattern serves both parsing the incoming extras and formatting the result, so the order
     * screen can send back the strings it receives.
     */
    private static final String PATTERN = "yyyy-MM-dd";

    private DatePicker dateIn, dateOut;
    private TextView count;

    /**
     * "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss" 转成当天零点的 Date；解析不了时取今天
     */
    public static Date getStringToDate(Context context, String time) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        if (!TextUtils.isEmpty(time)) {
            try {
                // Only the part before the first space is parsed, and the pattern has no time
                // fields, so the resulting Date falls on local midnight of that day.
                return format.parse(time.trim().split(" ")[0]);
            } catch (ParseException e) {
                Debug.e("-----HotelDatePick----->" + time + " " + e.getMessage());
            }
        }
        // Fallback for empty or unparsable input, also set to midnight so gap counts stay whole
        // days.
        return dayStart(new Date());
    }

    /**
     * 两天相隔几晚（按日历日算，离店在入住之前时为负）
     */
    public static int getGapCount(Date startDate, Date endDate) {
        long start = dayStart(startDate).getTime();
        long end = dayStart(endDate).getTime();
        // Both ends are first set to midnight, so the hour of day never matters. Rounding instead
        // of truncating absorbs days that are 23 or 25 hours long: a 23-hour span is about 0.958
        // days and still counts as 1 night. Two consecutive midnights give 86,400,000 / 86,400,000
        // = 1.
        return (int) Math.round((end - start) / (24 * 60 * 60 * 1000.0));
    }

    public static String getDateToString(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /**
     * Returns the same calendar day at 00:00:00.000 in the default time zone.
     */
    private static Date dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Override
    public int initLayoutId() {
        return R.layout.act_hotel_date_pick;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.insc_hotel_date);
        dateIn = getView(R.id.hotel_date_in);
        dateOut = getView(R.id.hotel_date_out);
        count = getView(R.id.hotel_date_count);
        getViewAndClick(R.id.hotel_date_ok);
    }

    @Override
    public void initData() {
        String start = getIntent().getStringExtra("start");
        String end = getIntent().getStringExtra("end");
        Calendar in = Calendar.getInstance();
        in.setTime(getStringToDate(context, start));
        Calendar out = Calendar.getInstance();
        // Without an end, check-out defaults to the day after check-in, which gives one night.
        if (TextUtils.isEmpty(end)) {
            out.setTime(in.getTime());
            out.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            out.setTime(getStringToDate(context, end));
        }
        // Calendar.MONTH is zero-based, which is also what DatePicker.init expects.
        dateIn.init(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH), this);
        dateOut.init(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH), this);
        showCount();
    }

    /**
     * clear() drops the current time of day that getInstance() carries, so the picked day comes
     * back as local midnight.
     */
    private Date pickedDate(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return c.getTime();
    }

    private void showCount() {
        int nights = getGapCount(pickedDate(dateIn), pickedDate(dateOut));
        // A check-out on or before check-in shows 0 here; the confirm button enforces the real
        // rule.
        count.setText(getString(R.string.insc_nights, Math.max(nights, 0)));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        showCount();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_date_ok:
                Date in = pickedDate(dateIn);
                Date out = pickedDate(dateOut);
                // Today's midnight is compared with check-in, so only days before today are
                // rejected and same-day check-in passes.
                if (getGapCount(new Date(), in) < 0) {
                    MyToast.show(context, getString(R.string.insc_date_past));
                    return;
                }
                int nights = getGapCount(in, out);
                // Zero or negative nights, meaning check-out is not after check-in, are refused
                // before any result is set.
                if (nights <= 0) {
                    MyToast.show(context, getString(R.string.insc_date_error));
                    return;
                }
                Intent intent = new Intent();
                // The order screen reads start and end back and works out the nights again on its
                // own.
                intent.putExtra("start", getDateToString(in));
                intent.putExtra("end", getDateToString(out));
                intent.putExtra("nights", nights);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
