/*
 * Stores string values as UTF-8 files under filesDir/ACache, one file a key. put writes or deletes
 * a file and getAsString reads the whole file back. get builds a new instance on each call, so all
 * instances share one static lock, which keeps reads and writes on a key from overlapping.
 */
package com.melmenia.aextreme.afinal.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * String key-value cache kept in files under the app's files directory, so values such as the
 * login token last across restarts. One file a key.
 */
public class ACache {
    private static final Object LOCK = new Object();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getFilesDir(), "ACache"));
    }

    private File file(String key) {
        // Characters other than letters, digits, underscore, dot and dash become underscores, so
        // "user/token" is stored as user_token, and keys differing only in such characters share
        // one file.
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        synchronized (LOCK) {
            write(file(key), value);
        }
    }

    private static void write(File file, String value) {
        if (value == null) {
            file.delete();
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Debug.e("ACache", e);
        } finally {
            FileUtils.closeIO(out);
        }
    }

    /** The value, or null when the key was never put. */
    public String getAsString(String key) {
        synchronized (LOCK) {
            return read(file(key));
        }
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // read can return fewer bytes than asked, hence the loop; a file that shrank ends
                // the loop early with what was read.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // An empty file gives an empty string, not null, so put(key, "") stays distinct from a
            // key that was never put.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Debug.e("ACache", e);
            return null;
        } finally {
            FileUtils.closeIO(in);
        }
    }
}
