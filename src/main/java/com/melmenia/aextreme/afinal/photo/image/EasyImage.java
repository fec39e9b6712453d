/*
 * Starts a camera or picker activity for an image and turns its result into a File for the
 * screen's callbacks. The activity passes every result to handleActivityResult, which reads the
 * source and type back from the request code and routes camera results to onCameraResult and
 * picker results to a copy in the cache. The only state carried between the two calls is the
 * camera file path in preferences, saved before the camera starts and removed when its result
 * arrives.
 */
package com.melmenia.aextreme.afinal.photo.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery, and hands the screen a File.
 * <p>
 * The request code carries the source and the caller's type (base + type, type 0..255), so
 * handleActivityResult can tell its own results from the screen's and needs no state for the
 * type. The camera writes into a file in the cache dir whose path is kept in preferences until
 * the result comes back.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /**
     * Request code bases, clear of the screens' own codes (1, 10, 100, 101, 200...).
     */
    private static final int REQ_CAMERA = 0x3A00;
    private static final int REQ_GALLERY = 0x3B00;
    private static final int REQ_DOCUMENTS = 0x3C00;
    /**
     * Worked example: openGallery with type 5 uses 0x3B00 + 5 = 0x3B05. sourceOf masks off the low
     * byte to get 0x3B00, GALLERY, and the type comes back as 0x3B05 & 0xFF = 5. A type above 255
     * keeps only its low byte, so 261 also comes back as 5.
     */
    private static final int TYPE_MASK = 0xFF;

    private static final String DIR = "easy_image";
    private static final String PREFS = "easy_image";
    private static final String KEY_CAMERA_FILE = "camera_file";

    private EasyImage() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static void openCamera(Activity activity, int type) {
        File file = new File(cacheDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The path goes to preferences rather than a field so that onCameraResult can still find
        // it if this activity is recreated while the camera app is in front; apply writes it
        // asynchronously.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERA_FILE, file.getAbsolutePath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(activity, intent, REQ_CAMERA + (type & TYPE_MASK));
    }

    /**
     * The gallery app when one is there, otherwise the system document picker.
     */
    public static void openGallery(Activity activity, int type) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (pick.resolveActivity(activity.getPackageManager()) != null) {
            start(activity, pick, REQ_GALLERY + (type & TYPE_MASK));
            return;
        }
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.setType("image/*");
        content.addCategory(Intent.CATEGORY_OPENABLE);
        start(activity, content, REQ_DOCUMENTS + (type & TYPE_MASK));
    }

    /**
     * Call from onActivityResult with every result; results this class did not ask for are
     * ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        ImageSource source = sourceOf(requestCode);
        // Results with other request codes, or with no callbacks, return with no side effects; for
        // camera codes this also leaves the saved path in place.
        if (source == null || callbacks == null) {
            return;
        }
        int type = requestCode & TYPE_MASK;
        if (source == ImageSource.CAMERA) {
            onCameraResult(resultCode, data, activity, callbacks, type);
            return;
        }
        // Any result but RESULT_OK, including the user backing out, counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callbacks.onImagePickerError(new IllegalStateException("no image picked"), source, type);
            return;
        }
        try {
            // Errors from copyToCache, and also from the screen's own onImagePicked, are caught
            // here and reported through onImagePickerError.
            callbacks.onImagePicked(copyToCache(activity, uri), source, type);
        } catch (Exception e) {
            Debug.e("EasyImage", e);
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static void onCameraResult(int resultCode, Intent data, Activity activity, Callbacks callbacks, int type) {
        String path = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CAMERA_FILE, null);
        // The key is removed before the outcome is known, so each saved path serves one result
        // only.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_CAMERA_FILE).apply();
        File file = path == null ? null : new File(path);
        if (resultCode != Activity.RESULT_OK) {
            // On cancel, the file the camera may have created is deleted; a failed delete is only
            // logged.
            if (file != null && file.exists() && !file.delete()) {
                Debug.e("EasyImage", "could not delete " + file);
            }
            callbacks.onCanceled(ImageSource.CAMERA, type);
            return;
        }
        try {
            if (file == null) {
                throw new IllegalStateException("no camera file");
            }
            // some camera apps ignore EXTRA_OUTPUT and only return a thumbnail
            if (file.length() == 0 && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                // The thumbnail is written into the expected file at quality 90, so the screen
                // gets the same path either way.
                writeJpeg((Bitmap) data.getExtras().get("data"), file);
            }
            if (!file.exists() || file.length() == 0) {
                throw new IllegalStateException("camera wrote no image");
            }
            callbacks.onImagePicked(file, ImageSource.CAMERA, type);
        } catch (Exception e) {
            Debug.e("EasyImage", e);
            callbacks.onImagePickerError(e, ImageSource.CAMERA, type);
        }
    }

    private static ImageSource sourceOf(int requestCode) {
        // Clears the type byte and compares what is left with the three bases; any other code
        // gives null.
        switch (requestCode & ~TYPE_MASK) {
            case REQ_CAMERA:
                return ImageSource.CAMERA;
            case REQ_GALLERY:
                return ImageSource.GALLERY;
            case REQ_DOCUMENTS:
                return ImageSource.DOCUMENTS;
            default:
                return null;
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Debug.e("EasyImage", "no app for " + intent.getAction());
        }
    }

    private static File cacheDir(Context context) {
        File dir = new File(context.getCacheDir(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Debug.e("EasyImage", "could not create " + dir);
        }
        return dir;
    }

    /**
     * Copies the picked content into a cache file, so the screen gets a plain File.
     */
    private static File copyToCache(Activity activity, Uri uri) throws IOException {
        // A MIME type such as image/png gives png; an unknown type falls back to jpg.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(cacheDir(activity), "IMG_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // openInputStream can return null; that case becomes an IOException and ends as
            // onImagePickerError.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Closes both streams, skipping whichever was never opened; a partly written file
            // stays in the cache.
            FileUtils.closeIO(in, out);
        }
        return file;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A write that leaves the file empty is caught by the length check in onCameraResult.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            FileUtils.closeIO(out);
        }
    }
}
