/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.melmenia.xmly;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.melmenia.xmly.permission.JPUSH_MESSAGE";
    }
}
