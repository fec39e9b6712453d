/*
 * Holds a delivery-address response as Gson maps it: the outer data list wraps one DataBean per
 * address, with id, contact name, phone, address text and a default flag.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 收货地址 (user/delivery), built by Gson: field names are the JSON keys
 */
public class AddressBean {
    /**
     * Stays null when the JSON has no data key, because Gson leaves unmatched fields at their
     * defaults, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String phone;
        private String address;
        // 1 = the default address.
        private int is_default;

        /**
         * The empty constructor lets Gson create the row before it fills the fields by reflection.
         */
        public DataBean() {
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
