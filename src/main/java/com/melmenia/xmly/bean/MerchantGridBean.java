/*
 * Maps merchant or product category lists with Gson. Each DataBean holds a category id, a name and
 * an icon.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 商户/特产分类 (reserve/business-categories, reserve/product-categories), built by Gson: field names are the JSON keys
 */
public class MerchantGridBean {
    private List<DataBean> data;

    /**
     * Null when the response has no data key, because Gson leaves the field unset.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String icon;

        public DataBean() {
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
