/*
 * Holds one city row of the route filter together with its nested Scenic spot rows. hide marks the
 * selected row and is the only field that changes after construction, through setHide.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 线路筛选的城市 (line/scenic-list) with its scenic spots
 */
public class SearchListBean {
    private int id;
    private String title;
    // true = the selected row.
    private boolean hide;
    // true = a spot row, drawn grey; false for the cities.
    private boolean city;
    /**
     * The list is kept by reference, so later changes to the list that was passed in show through
     * getList.
     */
    private List<Scenic> list;

    public SearchListBean(int id, String title, boolean hide, boolean city, List<Scenic> list) {
        this.id = id;
        this.title = title;
        this.hide = hide;
        this.city = city;
        this.list = list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isCity() {
        return city;
    }

    public List<Scenic> getList() {
        return list;
    }

    /**
     * A spot row with its own id, title, hide and city flags. It has no setters, so its flags stay
     * as built.
     */
    public static class Scenic {
        private int id;
        private String title;
        private boolean hide;
        private boolean city;

        public Scenic(int id, String title, boolean hide, boolean city) {
            this.id = id;
            this.title = title;
            this.hide = hide;
            this.city = city;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isHide() {
            return hide;
        }

        public boolean isCity() {
            return city;
        }
    }
}
