package com.melmenia.xmly.bean;

/**
 * EventBus event: the keyword picked on the search page, for the product list.
 * Unrelated to EvenBusBean_Merchant on purpose: EventBus also delivers to supertype subscribers.
 */
public class EvenBusBean {
    private String msg;

    public EvenBusBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
