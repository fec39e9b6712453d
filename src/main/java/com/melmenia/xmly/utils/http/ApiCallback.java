/*
 * Reports an ApiHttp request's outcome: a result object or error text.
 */
package com.melmenia.xmly.utils.http;

public interface ApiCallback {
    void onSuccess(Object obj);
    void onError(String error);
}
