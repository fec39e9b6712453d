/*
 * Immutable record of one departure period of a line: its id, date, total copies and locked
 * copies, all set once by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 线路的一期 (line/periods-list)
 */
public class BookDetailBean {
    private int id;
    // yyyy-MM-dd
    private String time;
    private int copies;
    private int locked_copies;

    /**
     * Arguments follow field order, and the two counts are stored exactly as given, with no check
     * between them.
     */
    public BookDetailBean(int id, String time, int copies, int locked_copies) {
        this.id = id;
        this.time = time;
        this.copies = copies;
        this.locked_copies = locked_copies;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public int getCopies() {
        return copies;
    }

    public int getLocked_copies() {
        return locked_copies;
    }
}
