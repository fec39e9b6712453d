/*
 * Lets the user view and edit their nickname, sex and avatar. Initial values come from the
 * launching intent and the cached avatar. Dialogs report a new name or sex, while the avatar path
 * runs through camera or gallery pick, permission check, Luban compression, file upload and
 * finally a profile update. Every update is a PUT of all three fields built from the shared name,
 * sexCode and img fields, so each change carries the current values of the other two. Successful
 * updates refresh ACache and set result 200.
 */
package com.melmenia.xmly.ui.act.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.photo.image.DefaultCallback;
import com.melmenia.aextreme.afinal.photo.image.EasyImage;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.dialog.NickNameDialog;
import com.melmenia.xmly.dialog.SexDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.melmenia.aextreme.afinal.photo.compress.Luban;
import com.melmenia.aextreme.afinal.photo.compress.OnCompressListener;

/**
 * 个人资料
 */
public class Act_PersonalData extends BaseAct implements IosCameraDialog.OnClickCamera, SexDialog.OnSexSelectedListener, NickNameDialog.OnNameSelectedListener {
    private CircleImageView headerImage;
    private TextView nickName;
    private TextView sex;
    private IosCameraDialog cameraDialog;
    private SexDialog sexDialog;
    /**
     * Last sex code chosen in the dialog; sexCode holds the same value as a string and is what the
     * requests send.
     */
    private int num = 1;
    private ACache aCache;
    private String name;
    /**
     * Sex code as a string, 1 male and 2 female per the switch in initData; sent with every
     * profile update.
     */
    private String sexCode;
    /**
     * Stored image path sent with every profile PUT; taken from the intent and replaced by
     * putImgData once the server accepts a new upload.
     */
    private String img;
    private LoadingDialog loadingDialog;
    private File filePath = null;
    /**
     * Server-side path (the uri field) of the last upload, passed to putImgData.
     */
    private String imgPath;

    @Override
    public int initLayoutId() {
        return R.layout.act_personaldata;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.personaldata_tilte);
        setOnClickListener(R.id.personal_header);
        headerImage = getView(R.id.profile_image);
        setOnClickListener(R.id.personal_nickName);
        setOnClickListener(R.id.personal_Sex);
        nickName = getView(R.id.my_NickName);
        sex = getView(R.id.my_sex);
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void initData() {
        aCache = ACache.get(context);
        // Starting values come from the launching intent; name, sexCode and img are then kept
        // current here and resent with each update.
        name = getIntent().getStringExtra("name");
        sexCode = getIntent().getStringExtra("sex");
        img = getIntent().getStringExtra("img");
        //1为男 2为女
        switch (Integer.parseInt(sexCode)) {
            case 1:
                sex.setText(getString(R.string.setmale));
                break;
            case 2:
                sex.setText(getString(R.string.setfemale));
                break;
        }
        nickName.setText(name);
        // The cached avatar path is relative, so the API host is prepended; a failed load shows
        // the fallback drawable.
        Glide.with(context).load("http://api.example" + aCache.getAsString("img")).error(R.drawable.icon_img_load_style1).into(headerImage);

    }


    @Override
    public void requestData() {
    }

    /**
     * Sends nick_name, img and sex together, so the server receives the current values of the
     * other two fields alongside the changed one; the token goes in a header from the post_token
     * cache entry. The three put methods differ only in which cache entries they update on
     * success.
     */
    private void putNameData(String nickName, String imgPath, String num) {
        HttpParams params = new HttpParams();
        params.put("nick_name", nickName);
        params.put("img", imgPath);
        params.put("sex", num);
        OkGo.put("http://api.example/index.php/api/user/profile")
                .headers("token", aCache.getAsString("post_token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Debug.e("--------requestData-------" + response + s + call);
                        aCache.put("name", nickName);
                        // Result code 200 marks for the caller that a field was saved.
                        setResult(200);

                    }
                });
    }

    private void putSexData(String nickName, String imgPath, String num) {
        HttpParams params = new HttpParams();
        params.put("nick_name", nickName);
        params.put("img", imgPath);
        params.put("sex", num);
        Debug.e("--------putData-------" + nickName + imgPath + num);
        OkGo.put("http://api.example/index.php/api/user/profile")
                .headers("token", aCache.getAsString("post_token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Only the sex entry of ACache is refreshed here.
                        aCache.put("sex", num);
                        setResult(200);

                    }
                });
    }

    private void putImgData(String nickName, String imgPath, String num) {
        HttpParams params = new HttpParams();
        params.put("nick_name", nickName);
        params.put("img", imgPath);
        params.put("sex", num);
        Debug.e("--------putData-------" + nickName + imgPath + num);
        OkGo.put("http://api.example/index.php/api/user/profile")
                .headers("token", aCache.getAsString("post_token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Debug.e("--------requestData-------" + response + s + call);
                        aCache.put("img", imgPath);
                        // Updating img here makes later name or sex updates send the new avatar
                        // path instead of the old one.
                        img = imgPath;
                        setResult(200);
                    }
                });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.personal_header:
                //调取拍照或者相册
                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();
                break;
            case R.id.personal_nickName:
                NickNameDialog nameDialog = new NickNameDialog(context);
                nameDialog.show();
                nameDialog.setListener(this);
                break;
            case R.id.personal_Sex:
                sexDialog = new SexDialog(this);
                sexDialog.show();
                sexDialog.setListener(this);
                break;
        }
    }

    /**
     * 选择性别监听器
     */
    @Override
    public void onSexSelectedListener(String sex, int num) {
        this.sex.setText(sex);
        // Both num and sexCode change before sending, so a later name change also resends this
        // choice.
        this.num = num;
        sexCode = num + "";
        putSexData(name, img, num + "");
    }

    /**
     * 选择用户名监听器
     */
    @Override
    public void onNameSelectedListener(String nickName) {
        this.nickName.setText(nickName);
        name = nickName;
        // Sends the current sexCode and img alongside the new name.
        putNameData(nickName, img, sexCode);
    }


    @Override
    public void camera() {

        // If camera permission is already granted the camera opens at once; otherwise Nammu asks
        // and opens it only on grant, and a refusal does nothing.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openCamera(Act_PersonalData.this, 1);
        } else {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                    EasyImage.openCamera(Act_PersonalData.this, 1);

                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    public void photo() {
        // The gallery is gated on write-storage permission, with the same grant-or-ask flow as
        // camera().
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openGallery(Act_PersonalData.this, 0);
        } else {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                    EasyImage.openGallery(Act_PersonalData.this, 0);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage handles the result of either picker; a picked file shows the loading dialog,
        // which stays up through compression and upload until uploadImg dismisses it.
        EasyImage.handleActivityResult(requestCode, resultCode, data, Act_PersonalData.this, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                loadingDialog.show(getString(R.string.loading_content));
                compressWithLs(imageFile);
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }
        });
    }

    /**
     * 压缩单张图片 Listener 方式
     */
    private void compressWithLs(File imageFile) {
        // Compresses with Luban at THIRD_GEAR, then uploads the smaller file and previews it
        // locally.
        Luban.get(this)
                .load(imageFile)
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //压缩成功后调接口  返回的路径。
                        uploadImg(file);
                        filePath = file;
                        Debug.e("--------imgPath-------" + file.getPath());
                        //图片添加到View
                        headerImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    /**
     * Uploads through ApiHttp with the login token in the query; the response's uri field is the
     * path saved to the profile, while url is used only for display.
     */
    private void uploadImg(File imgFile) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.postFile("http://api.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"),
                "1", "file", imgFile, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("--------getImgPath-------" + resultData);
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    imgPath = object.optString("uri");
                    Glide.with(context).load(object.optString("url")).error(R.drawable.icon_img_load_style1).into(headerImage);
                    // The profile is updated with the new uri plus the current name and sex code.
                    putImgData(name, imgPath, sexCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing whether or not the JSON was valid; onError dismisses it
                // too.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String errors) {
                loadingDialog.dismiss();
            }
        });
    }

}
