/*
 * Lets the user write a text post, attach photos from the camera or gallery, and publish both to
 * the server. A tap on the add button or on the last grid cell opens IosCameraDialog, which calls
 * back into camera() or photo(); these check the permission and open EasyImage. Each picked file
 * goes through onActivityResult, then compressWithLs, then uploadImg. The server's "uri" is stored
 * in uploadedPaths, and the returned "url" is loaded as a bitmap into imgData, in front of the
 * trailing add tile. requestData sends the text and uploadedPaths, and the activity itself
 * receives that publish response as the ApiCallback.
 */
package com.melmenia.xmly.ui.act.find;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.photo.image.DefaultCallback;
import com.melmenia.aextreme.afinal.photo.image.EasyImage;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.ImageUtils;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.TravelEditAdapter;
import com.melmenia.xmly.bean.TravelEditBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.ui.MainActivity;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.melmenia.aextreme.afinal.photo.compress.Luban;
import com.melmenia.aextreme.afinal.photo.compress.OnCompressListener;

/**
 * 游记编辑
 */

public class Act_TravelEdit extends BaseAct implements AdapterView.OnItemClickListener, ApiCallback, IosCameraDialog.OnClickCamera {
    private IosCameraDialog cameraDialog;
    private EditText et_content;
    private ImageView img, addImg;
    /**
     * Grid contents. The last element is always the add-image placeholder created in initData, and
     * uploaded thumbnails are inserted before it, so the number of photos is size() - 1.
     */
    private List<TravelEditBean> imgData = new ArrayList<>();
    private MyGridView gridview;
    private TravelEditAdapter adapter = null;
    /**
     * Server "uri" values from successful uploads, in completion order; requestData sends them as
     * resources[0], resources[1] and so on.
     */
    private List<String> uploadedPaths = new ArrayList<String>();
    /**
     * Shown when an image is picked; dismissed once its thumbnail is displayed or the upload
     * reports an error.
     */
    private LoadingDialog dialog;

    @Override
    public int initLayoutId() {
        return R.layout.act_travel_edit;
    }

    @Override
    public void initView() {
        dialog = new LoadingDialog(context);
        setRightTitle(R.string.find_travel_edit, R.string.find_travel_home_release);
        et_content = getView(R.id.travelEdit_content);
        img = getView(R.id.travel_edit_img);
        addImg = getViewAndClick(R.id.travel_edit_addimg);
        gridview = getView(R.id.travelEdit_gridview);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The grid stays hidden, holding only the placeholder, until the first upload's thumbnail
        // arrives; uploadImg then shows it and hides the standalone img and addImg views.
        gridview.setVisibility(View.GONE);
        imgData.add(new TravelEditBean(ImageUtils.drawable2Bitmap(getResources().getDrawable(R.mipmap.icon_addimg))));
        if (adapter == null) {
            adapter = new TravelEditAdapter(context, imgData);
            gridview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.travel_edit_addimg:
                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();
                break;
        }
    }

    @Override
    public void camera() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            //说明已经获取到摄像头权限了
            EasyImage.openCamera(this, 1);
        } else {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openCamera(Act_TravelEdit.this, 1);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    public void photo() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,

                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            //说明已经获取到存储权限了
            EasyImage.openGallery(this, 0);
        } else {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openGallery(Act_TravelEdit.this, 0);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EasyImage decides whether this result belongs to a camera or gallery request it started;
        // for a picked file it shows the loading dialog and starts compression.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                dialog.show(getResources().getString(R.string.in_loading));
                compressWithLs(imageFile);
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void compressWithLs(File imageFile) {
        // Luban compresses the image at THIRD_GEAR, and only the compressed file is uploaded; a
        // compression error is only logged.
        Luban.get(this).load(imageFile).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Debug.e("---开始---");
            }

            @Override
            public void onSuccess(File file) {
                uploadImg(file);
            }

            @Override
            public void onError(Throwable e) {
                Debug.e("---错误---");
            }
        }).launch();
    }

    //上传图片并显示
    private void uploadImg(File file) {
        ApiHttp apiHttp = new ApiHttp(context);
        // Upload authentication uses the "token" cache entry as a URL query parameter, unlike the
        // "post_token" sent when publishing.
        apiHttp.postFile("http://travel.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"), "1", "file", file, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    // The stored "uri" is kept for publishing, while the separate "url" field is
                    // only used to fetch the thumbnail below.
                    uploadedPaths.add(object.optString("uri"));
                    Glide.with(context).load(object.optString("url")).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            img.setVisibility(View.GONE);
                            addImg.setVisibility(View.GONE);
                            // Inserting at size() - 1 keeps the placeholder last, e.g. [add]
                            // becomes [photo1, add], then [photo1, photo2, add].
                            imgData.add(imgData.size() - 1, new TravelEditBean(resource));
                            gridview.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

                } catch (JSONException e) {
                    // On a malformed response nothing is added and the dialog is left as it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                dialog.dismiss();
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ten entries means nine photos plus the placeholder; at that size every tap, including
        // taps on photos, shows the upload-limit toast.
        if (imgData.size() != 10) {
            // Below the limit only the trailing placeholder cell opens the picker; taps on
            // existing thumbnails do nothing.
            if (position == (imgData.size() - 1)) {
                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();
            }
        } else {
            MyToast.show(context, getResources().getString(R.string.upload_ceiling));
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Validation order: text first, then at least one photo (size 1 means only the placeholder
        // is present), and only then the publish request.
        if (et_content.getText().toString().trim() == null || et_content.getText().toString().trim().equals("")) {
            MyToast.show(context, getResources().getString(R.string.input_content));
        } else if (imgData.size() == 1) {
            MyToast.show(context, getResources().getString(R.string.select_picture));
        } else {
            requestData();
        }
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("content", et_content.getText().toString().trim());
        apiHttp.put("resource_type", "0");
        for (int i = 0; i < uploadedPaths.size(); i++) {
            // Indexed keys send the list as an array-style form field, e.g. two uploads give
            // resources[0] and resources[1].
            apiHttp.put("resources[" + i + "]", uploadedPaths.get(i));
        }
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://travel.example/index.php/api/find/travel-circle", "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        // After a successful publish, MainActivity is opened through startActClear with index=find
        // and flag=travel.
        MyToast.show(context, getResources().getString(R.string.submit_success));
        Intent intent = new Intent();
        intent.putExtra("index", "find");
        intent.putExtra("flag", "travel");
        startActClear(intent, MainActivity.class);
    }

    @Override
    public void onError(String errors) {
        Debug.e("--------->" + errors);
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
    }

}
