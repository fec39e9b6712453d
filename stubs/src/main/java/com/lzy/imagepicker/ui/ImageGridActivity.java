// Stand-in for the image picker library (not served): lists image files from Pictures
// and DCIM; tapping one selects it and returns it as RESULT_CODE_ITEMS.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImageGridActivity extends Activity {

    private static final int MAX_DEPTH = 4;

    private final List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the "TAKE" (camera) extra is ignored: only existing files are offered
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        // Files come from walking these two folders up to MAX_DEPTH levels deep, not from the
        // media store the library queries. Images kept elsewhere are never offered, and width and
        // height stay 0.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0);
        Collections.sort(mFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        if (mFiles.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images found");
            empty.setGravity(Gravity.CENTER);
            setContentView(empty);
            return;
        }

        List<String> names = new ArrayList<>();
        for (File f : mFiles) {
            names.add(f.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> pick(mFiles.get(position)));
        setContentView(list);
    }

    private void pick(File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.size = file.length();
        item.addTime = file.lastModified();
        item.mimeType = mimeType(file.getName());

        ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
        // The selection is always replaced by this one file and no crop step follows, whatever
        // ImagePicker's multiMode, selectLimit or crop say.
        selected.clear();
        selected.add(item);

        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(selected));
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private void scan(File dir, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH) scan(f, depth + 1);
            } else if (mimeType(f.getName()) != null) {
                mFiles.add(f);
            }
        }
    }

    // null when the name is not an image
    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".bmp")) return "image/bmp";
        return null;
    }
}
