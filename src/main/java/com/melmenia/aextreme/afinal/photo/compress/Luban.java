/*
 * Downscales one image file to a JPEG in the app cache, off the main thread. The builder calls
 * only store the file, gear and listener. launch copies the file and gear, runs compress on a new
 * thread and posts the outcome back through a handler on the main looper. compress reads the
 * bounds, derives a target size from the gear and decodes with a power-of-two sample size, then
 * scales exactly and turns the image upright before writing it at quality 60.
 */
package com.melmenia.aextreme.afinal.photo.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shrinks one photo to a JPEG before upload:
 * Luban.get(context).load(file).putGear(Luban.THIRD_GEAR).setCompressListener(l).launch().
 * <p>
 * onStart comes on the caller's thread; the work runs on a worker thread and onSuccess / onError
 * come on the main looper. The output goes to cacheDir/luban_disk_cache/&lt;millis&gt;.jpg.
 */
public class Luban {

    /**
     * Plain downsample to about 60% of each side.
     */
    public static final int FIRST_GEAR = 1;
    /**
     * Long side brought down to at most 1280 px (smaller photos keep their size).
     */
    public static final int THIRD_GEAR = 3;

    private static final String CACHE_DIR = "luban_disk_cache";
    private static final int MAX_SIDE = 1280;
    private static final float FIRST_GEAR_SCALE = 0.6f;
    private static final int QUALITY = 60;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private int gear = THIRD_GEAR;
    private OnCompressListener listener;

    private Luban(Context context) {
        // Prefers the application context, which the worker thread then holds instead of a screen;
        // the given context is kept only when that returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        if (listener != null) {
            listener.onStart();
        }
        // File and gear are copied here, so load or putGear calls after launch do not change the
        // running job; the listener is not copied and is read later in post.
        final File src = file;
        final int g = gear;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compress(src, g);
                    post(out, null);
                } catch (Throwable e) {
                    Debug.e("Luban", e);
                    post(null, e);
                }
            }
        }, "luban").start();
    }

    private void post(final File out, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when this runs on the main thread, so a listener cleared in
                // the meantime gets nothing.
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onSuccess(out);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    private File compress(File src, int gear) throws IOException {
        if (src == null || !src.isFile()) {
            throw new FileNotFoundException("no image file: " + src);
        }
        String path = src.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size: BitmapFactory returns no bitmap and sets outWidth
        // and outHeight, or -1 when the file can't be decoded.
        options.inJustDecodeBounds = true;
        decode(src, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("not an image: " + path);
        }

        // size wanted for this gear
        float scale;
        // Worked example: a 4000 x 3000 photo on gear 3 has long side 4000, scale 1280 / 4000 =
        // 0.32 and target 1280 x 960; on gear 1 it would be 2400 x 1800. Any gear other than 1
        // takes the gear-3 path.
        if (gear == FIRST_GEAR) {
            scale = FIRST_GEAR_SCALE;
        } else {
            int longSide = Math.max(width, height);
            scale = longSide > MAX_SIDE ? MAX_SIDE / (float) longSide : 1f;
        }
        // max(1, ...) keeps a very thin image from rounding a side to 0, which createBitmap would
        // reject.
        int targetW = Math.max(1, Math.round(width * scale));
        int targetH = Math.max(1, Math.round(height * scale));

        // decode sampled (powers of two, not below the wanted size), then scale exactly
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still stays at or above the target on
        // both sides, so the decode is never smaller than wanted. For 4000 x 3000 to 1280 x 960,
        // size 2 gives 2000 x 1500 and size 4 would give 1000 x 750, so it stops at 2.
        while (width / (options.inSampleSize * 2) >= targetW && height / (options.inSampleSize * 2) >= targetH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(src, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        int angle = readAngle(path);
        // Skipped only when the decode already has the target size and no turn is needed, e.g. a
        // 1000 x 800 photo on gear 3 with normal EXIF. With 90 or 270 degrees the output's width
        // and height swap.
        if (bitmap.getWidth() != targetW || bitmap.getHeight() != targetH || angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(targetW / (float) bitmap.getWidth(), targetH / (float) bitmap.getHeight());
            matrix.postRotate(angle);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself for an identity transform; recycling it
            // then would destroy the output.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            FileUtils.closeIO(os);
            bitmap.recycle();
        }
        return out;
    }

    /**
     * decodeFile over a stream of our own, closed here.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            FileUtils.closeIO(in);
        }
    }

    /**
     * Camera photos are often stored sideways with the turn noted in EXIF; the output is upright.
     */
    private static int readAngle(String path) {
        try {
            // Only the three plain turns give an angle; mirrored or missing orientations keep the
            // image as stored.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // no readable EXIF: keep the image as stored
            return 0;
        }
    }
}
