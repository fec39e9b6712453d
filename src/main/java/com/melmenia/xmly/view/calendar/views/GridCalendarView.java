/*
 * Fills a vertical LinearLayout inside the scroll view with one MonthView per month, starting at
 * the current month. Each rebuild discards the old month views, so a selected day is lost when the
 * notes are replaced. Each month reports taps through monthClick, which clears the selection in
 * the others before passing the tap on.
 */
package com.melmenia.xmly.view.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melmenia.xmly.view.calendar.component.MonthView;
import com.melmenia.xmly.view.calendar.entity.CalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Scrolling column of month grids from the current month on: at least three months, and on to
 * the last month that has a note (two years at most). One day is selected across all months.
 */
public class GridCalendarView extends ScrollView {
    private static final int MIN_MONTHS = 3;
    private static final int MAX_MONTHS = 24;

    private final LinearLayout months;
    private final List<CalendarInfo> infos = new ArrayList<>();
    private MonthView.IDateClick dateClick;

    private final MonthView.IDateClick monthClick = new MonthView.IDateClick() {
        @Override
        public void onClickOnDate(int year, int month, int day) {
            for (int i = 0; i < months.getChildCount(); i++) {
                MonthView view = (MonthView) months.getChildAt(i);
                // The tapped month has already set its own selection, so only the others are
                // cleared.
                if (view.getYear() != year || view.getMonth() != month) {
                    view.setSelectedDay(-1);
                }
            }
            if (dateClick != null) {
                dateClick.onClickOnDate(year, month, day);
            }
        }
    };

    public GridCalendarView(Context context) {
        this(context, null);
    }

    public GridCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Builds the default three months before any notes are set.
        build();
    }

    public void setDateClick(MonthView.IDateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setCalendarInfos(List<CalendarInfo> calendarInfos) {
        infos.clear();
        if (calendarInfos != null) {
            infos.addAll(calendarInfos);
        }
        build();
    }

    private void build() {
        months.removeAllViews();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int count = MIN_MONTHS;
        for (CalendarInfo info : infos) {
            // Months from the current one to a note's month, inclusive: with the current month 11
            // and a note in month 2 of the next year, 1 * 12 + 2 - 11 + 1 = 4. Notes in the past
            // give smaller counts and leave the minimum.
            count = Math.max(count, (info.year - year) * 12 + info.month - month + 1);
        }
        count = Math.min(count, MAX_MONTHS);
        for (int i = 0; i < count; i++) {
            MonthView view = new MonthView(getContext(), year, month);
            view.setCalendarInfos(infos);
            view.setDateClick(monthClick);
            months.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Steps month and year together so December rolls over to January of the next year.
            if (++month > 12) {
                month = 1;
                year++;
            }
        }
    }
}
