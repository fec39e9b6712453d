/*
 * Logging contract with five levels (info, debug, error, warn and verbose), each offered in a
 * plain form and in a form that carries a Throwable, and each returning an int.
 */
package com.melmenia.aextreme.afinal.view.photoview.log;

public interface Logger {
    int i(final String tag, final String message);

    /**
     * Each throwable overload lets a caller attach an exception to the same tag and message.
     */
    int i(final String tag, final String message, final Throwable throwable);

    int d(final String tag, final String message);

    int d(final String tag, final String message, final Throwable throwable);

    int e(final String tag, final String message);

    int e(final String tag, final String message, final Throwable throwable);

    int w(final String tag, final String message);

    int w(final String tag, final String message, final Throwable throwable);

    int v(final String tag, final String message);

    int v(final String tag, final String message, final Throwable throwable);
}
