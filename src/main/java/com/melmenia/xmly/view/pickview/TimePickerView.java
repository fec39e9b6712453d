package com.melmenia.xmly.view.pickview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melmenia.xmly.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom date-time picker: wheels for the fields of its Type, starting at now; confirming
 * reports the picked date as it is (wheels the Type hides keep today's values).
 */
public class TimePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    private final Dialog dialog;
    private final TextView title;
    private final NumberPicker year, month, day, hour, minute;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        title = (TextView) view.findViewById(R.id.picker_title);
        year = (NumberPicker) view.findViewById(R.id.picker_year);
        month = (NumberPicker) view.findViewById(R.id.picker_month);
        day = (NumberPicker) view.findViewById(R.id.picker_day);
        hour = (NumberPicker) view.findViewById(R.id.picker_hour);
        minute = (NumberPicker) view.findViewById(R.id.picker_minute);

        Calendar now = Calendar.getInstance();
        setup(year, now.get(Calendar.YEAR) - 50, now.get(Calendar.YEAR) + 50, now.get(Calendar.YEAR));
        setup(month, 1, 12, now.get(Calendar.MONTH) + 1);
        setup(day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        setup(hour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        setup(minute, 0, 59, now.get(Calendar.MINUTE));
        year.setWrapSelectorWheel(false);
        NumberPicker.OnValueChangeListener monthChange = (picker, oldVal, newVal) -> fitDays();
        year.setOnValueChangedListener(monthChange);
        month.setOnValueChangedListener(monthChange);

        boolean ymd = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
        year.setVisibility(ymd ? View.VISIBLE : View.GONE);
        month.setVisibility(type == Type.HOURS_MINS ? View.GONE : View.VISIBLE);
        day.setVisibility(type == Type.HOURS_MINS || type == Type.YEAR_MONTH ? View.GONE : View.VISIBLE);
        boolean hm = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
        hour.setVisibility(hm ? View.VISIBLE : View.GONE);
        minute.setVisibility(hm ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.picker_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.picker_submit).setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelect(getDate());
            }
            dialog.dismiss();
        });
    }

    private static void setup(NumberPicker picker, int min, int max, int value) {
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        if (max < 100) {
            picker.setFormatter(v -> String.format(Locale.CHINA, "%02d", v));
        }
    }

    // days of the picked month, leap years included
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue(), 0);
        return c.getTime();
    }

    /** Years offered by the year wheel, both ends included. */
    public void setRange(int startYear, int endYear) {
        year.setMinValue(0);
        year.setMaxValue(endYear);
        year.setMinValue(startYear);
        fitDays();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
