/*
 * Immutable map point. Unlike other beans, lat and lng are doubles, so it can be placed without
 * parsing.
 */
package com.melmenia.xmly.bean;

/**
 * 地图上的一个点：景点讲解点或厕所
 */
public class MarkerBean {
    private int id;
    private double lat;
    private double lng;
    private String img;

    /**
     * Watch the order: lat comes before lng.
     */
    public MarkerBean(int id, double lat, double lng, String img) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getImg() {
        return img;
    }
}
