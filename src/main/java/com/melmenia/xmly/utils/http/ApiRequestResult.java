package com.melmenia.xmly.utils.http;

/**
 * A parsed reply: its msg (the error text) and data as lists and maps.
 */
public class ApiRequestResult {
    private final String errors;
    private final Object listMapObject;

    public ApiRequestResult(String errors, Object listMapObject) {
        this.errors = errors;
        this.listMapObject = listMapObject;
    }

    public String getErrors() {
        return errors;
    }

    public Object getListMapObject() {
        return listMapObject;
    }
}
