/*
 * Maps the merchant-list response with Gson. Each DataBean is one merchant with a name,
 * description, image, want-to-go count, phone, address and coordinates, and none of them can be
 * changed after parsing.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 商户列表 (reserve/business), built by Gson: field names are the JSON keys
 */
public class MerchantTypeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * The merchant's display name comes under the name key here, not title.
         */
        private String name;
        private String desc;
        private String img;
        private String want_to_go_num;
        private String tel;
        private String address;
        /**
         * lng is declared before lat in this class; both stay strings and are null when their key
         * is absent.
         */
        private String lng;
        private String lat;

        public DataBean() {
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getImg() {
            return img;
        }

        public String getWant_to_go_num() {
            return want_to_go_num;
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
