package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 我的评论的一条, same shape as TravelCircleCommentBean
 */
public class MyCommentBean_Tw {
    private String header;
    private String name;
    private String time;
    // Index 0 is the comment itself, the rest are its replies.
    private List<TravelCircleComment> comments;

    public MyCommentBean_Tw(String header, String name, String time, List<TravelCircleComment> comments) {
        this.header = header;
        this.name = name;
        this.time = time;
        this.comments = comments;
    }

    public String getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public List<TravelCircleComment> getComments() {
        return comments;
    }
}
