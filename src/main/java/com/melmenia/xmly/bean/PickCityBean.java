/*
 * Wraps one city name string for a picker row, fixed at construction.
 */
package com.melmenia.xmly.bean;

/**
 * 城市选择的一行
 */
public class PickCityBean {
    private String text;

    public PickCityBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
