package com.melmenia.xmly.bean;

/**
 * EventBus event: the keyword picked on the search page, for the merchant list.
 * Unrelated to EvenBusBean on purpose: EventBus also delivers to supertype subscribers.
 */
public class EvenBusBean_Merchant {
    private String msg;

    public EvenBusBean_Merchant(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
