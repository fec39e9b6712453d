/*
 * Callback contract reporting start, resulting file, or failure of a compression.
 */
package com.melmenia.aextreme.afinal.photo.compress;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
