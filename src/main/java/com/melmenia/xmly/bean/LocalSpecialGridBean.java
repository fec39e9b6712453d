/*
 * Maps the list of local specialties and hotels with Gson. Each DataBean is one item, and its type
 * separates hotels from other products. It also carries the price, sales count, phone, address and
 * coordinates.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 特产/酒店列表 (reserve/product), built by Gson: field names are the JSON keys
 */
public class LocalSpecialGridBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        // 2 = hotel.
        private int type;
        private String title;
        private String desc;
        private String img;
        /**
         * The price and sell_num stay in the server's string form and are never parsed here.
         */
        private String price;
        private String sell_num;
        private String tel;
        private String address;
        /**
         * Coordinates come as strings, so parse them, for example with Double.parseDouble, before
         * placing a marker. Expect null when a key is missing.
         */
        private String lng;
        private String lat;

        public DataBean() {
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getSell_num() {
            return sell_num;
        }

        public String getTel() {
            return tel;
        }

        public String getAddress() {
            return address;
        }

        public String getLng() {
            return lng;
        }

        public String getLat() {
            return lat;
        }
    }
}
