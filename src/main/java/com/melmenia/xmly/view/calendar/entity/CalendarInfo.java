package com.melmenia.xmly.view.calendar.entity;

/**
 * A note drawn under one day of the calendar (month 1-based).
 */
public class CalendarInfo {
    public final int year;
    public final int month;
    public final int day;
    public final String des;

    public CalendarInfo(int year, int month, int day, String des) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.des = des;
    }
}
