/*
 * Downloads one image with OkGo into a picture folder and reports the result in a toast. The
 * constructor cleans the file name. save picks the folder and starts a request tagged with the
 * context. On success it asks the media scanner to index the file so gallery apps list it.
 */
package com.melmenia.xmly.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 下载图片到系统相册目录（Pictures），完成后提示保存路径。
 */
public class PhotoDownload {
    private final Context context;
    private final String url;
    private final String fileName;

    public PhotoDownload(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        // Cleaning happens once, here, so save always uses a name without query or path
        // characters.
        this.fileName = cleanName(fileName);
    }

    public void save() {
        // An empty url fails at once with the same toast a failed download gives.
        if (TextUtils.isEmpty(url)) {
            MyToast.show(context, context.getString(R.string.photo_save_failure));
            return;
        }
        File dir = saveDir();
        // Tagging with the context lets OkGo cancel this request by that tag.
        OkGo.get(url).tag(context).execute(new FileCallback(dir.getAbsolutePath(), fileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // 让相册能看到
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{file.getAbsolutePath()}, null, null);
                MyToast.show(context, context.getString(R.string.photo_save_success, file.getAbsolutePath()));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Debug.e("PhotoDownload", "save " + url + " failed: " + e);
                MyToast.show(context, context.getString(R.string.photo_save_failure));
            }
        });
    }

    /** 公共 Pictures 目录；不能写时退到应用自己的图片目录 */
    private File saveDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public Pictures folder is used only when it exists or can be created, and can be
        // written to.
        if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir;
        }
        File own = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so a Pictures
        // folder under the internal files directory is used instead.
        return own != null ? own : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }

    /** 去掉查询串和路径符号；为空时按时间起名 */
    private static String cleanName(String name) {
        if (name != null) {
            // The query string is dropped: "a.jpg?w=200" becomes "a.jpg".
            int q = name.indexOf('?');
            if (q >= 0) {
                name = name.substring(0, q);
            }
            // Each of \ / : * " < > | becomes _, so "a/b.jpg" becomes "a_b.jpg".
            name = name.replaceAll("[\\\\/:*\"<>|]", "_").trim();
        }
        if (TextUtils.isEmpty(name)) {
            // A null name, or one that is blank after cleaning, gets a name built from the current
            // time in milliseconds.
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        return name;
    }
}
