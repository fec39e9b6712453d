package com.melmenia.aextreme.afinal.utils;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * Closes each one that is not null; a failure to close is only logged.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Debug.e("closeIO", e);
                }
            }
        }
    }
}
