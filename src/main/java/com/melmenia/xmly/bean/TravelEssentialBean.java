package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 旅行必备的文章列表, same Gson shape as the other lists: field names are the JSON keys
 */
public class TravelEssentialBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String img;
        private int view_num;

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

        public int getView_num() {
            return view_num;
        }
    }
}
