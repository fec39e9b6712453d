/*
 * Shows one picture of a post's body in a zoomable PhotoView and lets the user replace or delete
 * it. Replace opens IosCameraDialog, which calls back camera() or photo(). Each of those checks
 * its permission before EasyImage opens the camera or the gallery. The picked file returns through
 * onActivityResult, is compressed with Luban and uploaded. The server's url and uri then go back
 * to the caller through back(). The loading dialog shown on pick is dismissed on every outcome of
 * compressing and uploading.
 */
package com.melmenia.xmly.ui.act.find;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.photo.compress.Luban;
import com.melmenia.aextreme.afinal.photo.compress.OnCompressListener;
import com.melmenia.aextreme.afinal.photo.image.DefaultCallback;
import com.melmenia.aextreme.afinal.photo.image.EasyImage;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.view.photoview.PhotoView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看正文里的一张图片：可更换、删除。
 * 传入 url（图片地址）、uri（服务器相对路径）、id（正文块 id）；
 * 更换或删除后带回 resultCode 2、id、url、uri，删除时 url 为 null。直接返回则不带结果
 */
public class Act_EditImg extends BaseAct implements IosCameraDialog.OnClickCamera {

    private PhotoView iv_img;
    /**
     * One loading dialog, created in initView and reused for each pick.
     */
    private LoadingDialog dialog;
    private IosCameraDialog cameraDialog;
    /**
     * Body block id, -1 when the extra is missing; it is echoed back unchanged so the caller can
     * tell which block changed.
     */
    private int id;

    @Override
    public int initLayoutId() {
        return R.layout.act_edit_img;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.edit_img_title);
        dialog = new LoadingDialog(context);
        iv_img = (PhotoView) getView(R.id.edit_img_img);
        getViewAndClick(R.id.edit_img_replace);
        getViewAndClick(R.id.edit_img_delete);
    }

    @Override
    public void initData() {
        id = getIntent().getIntExtra("id", -1);
        // The placeholder and error drawables are the same, so a missing or failing url leaves the
        // placeholder on screen.
        Glide.with(context).load(getIntent().getStringExtra("url"))
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(iv_img);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // 更换图片
            case R.id.edit_img_replace:
                // A new dialog is built on each tap; this activity receives its camera and photo
                // choices.
                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();
                break;
            // 删除图片：url 为 null
            case R.id.edit_img_delete:
                // Leaves at once with no confirmation; uri is null as well as url.
                back(null, null);
                break;
        }
    }

    /**
     * The only way out that sets a result: both replace and delete end here with resultCode 2 and
     * the block id.
     */
    private void back(String url, String uri) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("uri", uri);
        setResult(2, intent);
        finish();
    }

    @Override
    public void camera() {
        // Camera and gallery pass 1 and 0 as the type handed to EasyImage. The callbacks receive
        // that type but do not use it.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            EasyImage.openCamera(this, 1);
        } else {
            // When permission is refused, only a toast appears and no picker opens.
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openCamera(Act_EditImg.this, 1);
                }

                @Override
                public void permissionRefused() {
                    MyToast.show(context, getString(R.string.permission_denied));
                }
            });
        }
    }

    @Override
    public void photo() {
        // The gallery is gated on WRITE_EXTERNAL_STORAGE, unlike the camera's CAMERA check.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            EasyImage.openGallery(this, 0);
        } else {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openGallery(Act_EditImg.this, 0);
                }

                @Override
                public void permissionRefused() {
                    MyToast.show(context, getString(R.string.permission_denied));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // Only logged; the loading dialog is not up yet, so there is nothing to dismiss.
                Debug.e("----选图失败----" + e);
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // Shown here and closed by compress's onError or either upload callback, so each
                // path after this must dismiss it.
                dialog.show(getString(R.string.in_loading));
                compress(imageFile);
            }
        });
    }

    /**
     * 压缩后上传
     */
    private void compress(File file) {
        Luban.get(this)
                .load(file)
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The dialog stays open through the upload.
                        upload(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed compression no upload happens and the screen stays open.
                        dialog.dismiss();
                        MyToast.show(context, getString(R.string.operation_failure));
                    }
                }).launch();
    }

    /**
     * 上传新图，成功后带回新的 url、uri
     */
    private void upload(File file) {
        ApiHttp apiHttp = new ApiHttp(context);
        // The token comes from ACache and rides in the query string, and the compressed file is
        // sent as form field "file".
        apiHttp.postFile("http://api.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"), "1", "file", file, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // Dismissed before parsing so the dialog closes even when the response is not
                // JSON.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    // optString gives "" for a missing key, so a reply without url returns "",
                    // never the null that marks a delete.
                    back(object.optString("url"), object.optString("uri"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a bad reply the user stays here and can try again.
                    MyToast.show(context, getString(R.string.service_net_exc));
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("----" + errors);
                dialog.dismiss();
                // Any upload error shows the same generic message; the server's text goes only to
                // the log.
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }
}
