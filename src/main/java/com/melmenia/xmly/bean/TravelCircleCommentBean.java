package com.melmenia.xmly.bean;

import java.util.List;

/**
 * 一个评论串: the commenter, the date and the comments
 */
public class TravelCircleCommentBean {
    private String header;
    private String name;
    // yyyy-MM-dd
    private String time;
    // Index 0 is the thread's own comment, the rest its replies; callers add replies to it.
    private List<TravelCircleComment> comments;

    public TravelCircleCommentBean(String header, String name, String time, List<TravelCircleComment> comments) {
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
