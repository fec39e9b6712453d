/*
 * One row of the comment-message list, pairing a comment (who wrote it, its text and its date)
 * with the article it was left on. The constructor fixes all eleven values and the getters return
 * them unchanged, so a row cannot be edited in place. The flag value tells the caller whether the
 * article half of the row still refers to an existing article.
 */
package com.melmenia.xmly.bean;

/**
 * 评论消息的一行 (user/comments)
 */
public class CommentMessageBean_Tw {
    // The commented article's id.
    private int id;
    // The commenter's avatar and nick name, the comment and its date.
    private String header;
    private String nick;
    private String comment;
    private String time;
    // The article's title.
    private String title;
    // The article's img, created_at and content.
    private String img;
    private String created_at;
    private String content;
    /**
     * Kept as a string, unlike the int id, and returned without parsing.
     */
    private String p_user_id;
    // true when the article still exists.
    private boolean flag;

    /**
     * Parameter order differs from field order, because title comes before time here; swapping the
     * two strings at a call site still compiles but shows the date as the title.
     */
    public CommentMessageBean_Tw(int id, String header, String nick, String comment, String title, String time,
                                 String img, String created_at, String content, String p_user_id, boolean flag) {
        this.id = id;
        this.header = header;
        this.nick = nick;
        this.comment = comment;
        this.title = title;
        this.time = time;
        this.img = img;
        this.created_at = created_at;
        this.content = content;
        this.p_user_id = p_user_id;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getNick() {
        return nick;
    }

    public String getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getImg() {
        return img;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public String getP_user_id() {
        return p_user_id;
    }

    public boolean isFlag() {
        return flag;
    }
}
