/*
 * Maps the line-list response with Gson. data holds one DataBean per line, and each one carries a
 * price, copy and period counts, a day length, start and end times, and nested tag and city
 * objects that hold only a name.
 */
package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 线路列表 (api/line), built by Gson: field names are the JSON keys
 */
public class LinBean {
    /**
     * Null when the response lacks a data key, because Gson leaves unmatched fields at their
     * defaults.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String img;
        private String desc;
        /**
         * Kept as the server's string, so nothing is rounded here; parse it before doing any
         * arithmetic.
         */
        private String price;
        /**
         * Any of these counts reads 0 when its key is missing, because Gson leaves int fields at
         * their default.
         */
        private int total_copies;
        private int total_periods;
        private int lowest_copies;
        private int days;
        // yyyy-MM-dd HH:mm:ss
        private String start_at;
        /**
         * Same text form as start_at; both times stay strings.
         */
        private String end_at;
        /**
         * Tag and city are nested JSON objects. Either one is null when its key is absent, so
         * check it before calling getName.
         */
        private TagBean tag;
        private CityBean city;

        public DataBean() {
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice() {
            return price;
        }

        public int getTotal_copies() {
            return total_copies;
        }

        public int getTotal_periods() {
            return total_periods;
        }

        public int getLowest_copies() {
            return lowest_copies;
        }

        public int getDays() {
            return days;
        }

        public String getStart_at() {
            return start_at;
        }

        public String getEnd_at() {
            return end_at;
        }

        public TagBean getTag() {
            return tag;
        }

        public CityBean getCity() {
            return city;
        }

        public static class TagBean {
            private String name;

            public TagBean() {
            }

            public String getName() {
                return name;
            }
        }

        public static class CityBean {
            private String name;

            public CityBean() {
            }

            public String getName() {
                return name;
            }
        }
    }
}
