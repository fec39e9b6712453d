/*
 * Draws one month as a seven-column grid under a title and a weekday row, its height set by the
 * number of week rows needed and its width by the parent. The constructor works out the first
 * column, the day count and today's day once; setCalendarInfos keeps only the notes for this year
 * and month, keyed by day. onDraw places each day by its grid index, and a tap is mapped back from
 * x and y to a day, selected and passed to the IDateClick.
 */
package com.melmenia.xmly.view.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.view.calendar.entity.CalendarInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One month: its title, the weekday row (Sunday first) and the days, each with its note under it.
 * Tapping a day selects it and reports it (month 1-based).
 */
public class MonthView extends View {
    private static final int ACCENT = 0xFFFF8A00;

    private final int year, month;
    /**
     * firstColumn is the weekday of the 1st counted from Sunday as 0; today is the day of month
     * only when this view shows the current month, else -1.
     */
    private final int firstColumn, days, today;
    private final Map<Integer, String> notes = new HashMap<>();
    private final String[] weeks;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float titleHeight, weekHeight, cellHeight;
    private int selectedDay = -1;
    private IDateClick dateClick;

    public MonthView(Context context, int year, int month) {
        super(context);
        this.year = year;
        this.month = month;
        // Calendar months are 0-based, hence month - 1.
        Calendar first = new GregorianCalendar(year, month - 1, 1);
        firstColumn = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        boolean thisMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month - 1;
        today = thisMonth ? now.get(Calendar.DAY_OF_MONTH) : -1;
        // Labels are drawn in order from Sunday, so the array needs at least seven entries.
        weeks = context.getResources().getStringArray(R.array.cal_weeks);
        float density = getResources().getDisplayMetrics().density;
        titleHeight = 40 * density;
        weekHeight = 28 * density;
        cellHeight = 52 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /** Keeps the notes that fall in this month. */
    public void setCalendarInfos(List<CalendarInfo> infos) {
        notes.clear();
        // Expects a non-null list; a later note for the same day replaces an earlier one.
        for (CalendarInfo info : infos) {
            if (info.year == year && info.month == month) {
                notes.put(info.day, info.des);
            }
        }
        invalidate();
    }

    public void setDateClick(IDateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setSelectedDay(int day) {
        selectedDay = day;
        invalidate();
    }

    private int rows() {
        // Ceiling of the cells used over 7: a month starting in column 6 with 31 days needs (6 +
        // 31 + 6) / 7 = 6 rows.
        return (firstColumn + days + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, (int) (titleHeight + weekHeight + rows() * cellHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cellWidth = getWidth() / 7f;
        paint.setColor(0xFF333333);
        paint.setTextSize(16 * density);
        canvas.drawText(getContext().getString(R.string.cal_month, year, month), getWidth() / 2f,
                titleHeight / 2 + 6 * density, paint);
        paint.setTextSize(13 * density);
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weeks[i], cellWidth * (i + 0.5f), titleHeight + weekHeight / 2 + 5 * density, paint);
        }
        for (int day = 1; day <= days; day++) {
            // The index counts cells from the top-left: in a month starting in column 3, day 1 has
            // index 3, in row 0, and day 5 has index 7, the start of row 1.
            int index = firstColumn + day - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float top = titleHeight + weekHeight + (index / 7) * cellHeight;
            boolean selected = day == selectedDay;
            if (selected) {
                paint.setColor(ACCENT);
                canvas.drawRect(cx - cellWidth / 2 + density, top + density, cx + cellWidth / 2 - density,
                        top + cellHeight - density, paint);
            }
            // A day is past if it is earlier than today in the current month, or if the whole
            // month lies before the current one; the selected colour wins over both.
            boolean past = (today > 0 && day < today) || isPastMonth();
            paint.setColor(selected ? Color.WHITE : past ? 0xFFCCCCCC : 0xFF333333);
            paint.setTextSize(15 * density);
            canvas.drawText(String.valueOf(day), cx, top + cellHeight * 0.45f, paint);
            String note = notes.get(day);
            if (note != null) {
                paint.setColor(selected ? Color.WHITE : ACCENT);
                paint.setTextSize(10 * density);
                canvas.drawText(note, cx, top + cellHeight * 0.8f, paint);
            }
        }
    }

    private boolean isPastMonth() {
        Calendar now = Calendar.getInstance();
        // Both sides use year * 12 plus a 1-based month, so a change of year needs no special
        // case.
        return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** The day under (x, y), or -1. */
    private int dayAt(float x, float y) {
        float top = titleHeight + weekHeight;
        if (y < top || x < 0 || x >= getWidth()) {
            return -1;
        }
        // Row times 7 plus column gives the grid index, and subtracting firstColumn turns it into
        // a day; cells before the 1st or after the last day give -1.
        int index = (int) ((y - top) / cellHeight) * 7 + (int) (x / (getWidth() / 7f));
        int day = index - firstColumn + 1;
        return day >= 1 && day <= days ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int day = dayAt(event.getX(), event.getY());
                // Only the lift point is checked; the day is selected and redrawn before the
                // listener hears of it.
                if (day > 0) {
                    setSelectedDay(day);
                    performClick();
                    if (dateClick != null) {
                        dateClick.onClickOnDate(year, month, day);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface IDateClick {
        /** month is 1-based. */
        void onClickOnDate(int year, int month, int day);
    }
}
