package com.melmenia.xmly.bean;

/**
 * 一条评论或回复 in a comment thread
 */
public class TravelCircleComment {
    // The comment's id, or for a reply the p_id of its thread; "0" for a new top-level comment.
    private String commentId;
    // The author's user_id: a reply to this comment addresses it.
    private String userNameId;
    private String p_user_id;
    private String comment;
    // The author's nick name.
    private String userName;
    // The nick name replied to; may be null.
    private String comName;

    public TravelCircleComment(String commentId, String userNameId, String p_user_id, String comment, String userName,
                               String comName) {
        this.commentId = commentId;
        this.userNameId = userNameId;
        this.p_user_id = p_user_id;
        this.comment = comment;
        this.userName = userName;
        this.comName = comName;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserNameId() {
        return userNameId;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getComName() {
        return comName;
    }
}
