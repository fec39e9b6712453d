/*
 * First step of publishing an encounter post: choose a cover, enter a title and description, and
 * optionally pick a tag. The category comes from the intent or, when missing, is fetched by
 * getCategory. requestData then loads that category's tags into two parallel lists shown in a
 * drop-down popup. The cover goes through the same pick, compress and upload chain as the image
 * editor, and its server uri is kept in path. The next-step button checks the fields and starts
 * Act_EncounterEditNext with them.
 */
package com.melmenia.xmly.ui.act.find;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.EncounterTypeListAdapter;
import com.melmenia.xmly.bean.PopEncounterBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布邂逅第一步：封面、标题、描述、标签，下一步进入正文编辑（Act_EncounterEditNext）。
 * 传入 cateId（邂逅分类 id）、type（"find"，从发现进入）；
 * 传给下一步 path（封面 uri）、title、content、tag、tagId、cateId，type 为分类 id（发布时的 cate_id）
 */
public class Act_EncounterEdit extends BaseAct implements IosCameraDialog.OnClickCamera, EncounterTypeListAdapter.OnItemClickListener {

    private ImageView iv_img;
    private TextView tv_coverTip, tv_tag;
    private EditText et_title, et_desc;
    private View tagLayout;
    private LoadingDialog dialog;
    private IosCameraDialog cameraDialog;
    private PopupWindow popupWindow;
    /**
     * Read once in initView and used by the category, tag and upload requests.
     */
    private String token;
    private String cateId;
    /**
     * Server uri of the uploaded cover; null until an upload succeeds, and onRightClick refuses to
     * continue without it.
     */
    private String path;
    /**
     * An empty tag and tagId mean no tag, which row 0 of the popup also selects.
     */
    private String tag = "";
    private String tagId = "";
    // 弹窗里的标签，第一行是“不选标签”
    private List<PopEncounterBean> tagData = new ArrayList<>();
    /**
     * Parallel to tagData: index i of both lists is the same tag, and index 0 holds "" for the
     * no-tag row.
     */
    private List<String> tagIds = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_encounter_edit;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.find_encounter, R.string.next_step);
        token = ACache.get(context).getAsString("token");
        dialog = new LoadingDialog(context);
        iv_img = (ImageView) getViewAndClick(R.id.encounter_edit_img);
        tv_coverTip = (TextView) getView(R.id.encounter_edit_cover_tip);
        et_title = (EditText) getView(R.id.encounter_edit_title);
        et_desc = (EditText) getView(R.id.encounter_edit_desc);
        tv_tag = (TextView) getView(R.id.encounter_edit_tag);
        tagLayout = getViewAndClick(R.id.encounter_edit_tag_layout);
    }

    @Override
    public void initData() {
        cateId = getIntent().getStringExtra("cateId");
        // Row 0 goes into both lists before any request, so the two lists stay the same length.
        tagData.add(new PopEncounterBean(getString(R.string.encounter_edit_no_tag)));
        tagIds.add("");
        // 没有标签时不显示标签一行
        tagLayout.setVisibility(View.GONE);
        // A missing category must be fetched first, and requestData runs only once cateId is
        // known.
        if (TextUtils.isEmpty(cateId)) {
            getCategory();
        } else {
            requestData();
        }
    }

    /**
     * 没带分类时，同邂逅列表：取“景区”分类，没有则取第一个
     */
    private void getCategory() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.example/index.php/api/find/meet-article-categories?token=" + token, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        // Row 0 always sets the id, and any later row named 景区 overwrites it, so
                        // the last 景区 wins. For example, [A id 3, 景区 id 7, B] gives 7, and [A id
                        // 3, B id 5] gives 3.
                        if (i == 0 || object.optString("name").equals("景区")) {
                            cateId = object.optString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no category found, tags are never requested, the tag row stays hidden, and
                // onRightClick stops at the cateId check.
                if (!TextUtils.isEmpty(cateId)) {
                    requestData();
                }
            }

            @Override
            public void onError(String errors) {
                // Only logged; the same outcome follows as with no category found.
                Debug.e("----errors---->" + errors);
            }
        });
    }

    /**
     * 该分类下的标签
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // Rows are appended and never cleared, so each successful call adds its tags again after
        // row 0.
        apiHttp.getToString("http://api.example/index.php/api/find/meet-article-tags?cate_id=" + cateId + "&token=" + token, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        tagData.add(new PopEncounterBean(object.optString("name")));
                        tagIds.add(object.optString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the tag row reflects whatever rows were
                // added.
                updateUI();
            }

            @Override
            public void onError(String errors) {
                Debug.e("----errors---->" + errors);
            }
        });
    }

    @Override
    public void updateUI() {
        // A size above 1 means at least one real tag besides the no-tag row.
        tagLayout.setVisibility(tagData.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // 封面
            case R.id.encounter_edit_img:
                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();
                break;
            // 选标签
            case R.id.encounter_edit_tag_layout:
                showTagPop();
                break;
        }
    }

    private void showTagPop() {
        // The popup and its adapter are rebuilt on each tap over the same tagData list.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_encounter_type, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pop_type_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        EncounterTypeListAdapter adapter = new EncounterTypeListAdapter(tagData);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Focusable, so back and touches outside close it; the transparent background lets outside
        // touches dismiss it on older platform versions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(tagLayout);
    }

    @Override
    public void onItemClickListener(int position) {
        // Row 0 clears the tag, the tag id and the shown text.
        if (position == 0) {
            tag = "";
            tagId = "";
            tv_tag.setText("");
        } else {
            // The name comes from the row and the id from the same index in tagIds.
            tag = tagData.get(position).getType();
            tagId = tagIds.get(position);
            tv_tag.setText(tag);
        }
        popupWindow.dismiss();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        String title = et_title.getText().toString().trim();
        String desc = et_desc.getText().toString().trim();
        // Checks run in this order: cover, title, description, category, and the first failure
        // shows its toast.
        if (TextUtils.isEmpty(path)) {
            MyToast.show(context, getString(R.string.encounter_edit_no_cover));
        } else if (TextUtils.isEmpty(title)) {
            MyToast.show(context, getString(R.string.encounter_edit_no_title));
        } else if (TextUtils.isEmpty(desc)) {
            MyToast.show(context, getString(R.string.hint_desc));
        } else if (TextUtils.isEmpty(cateId)) {
            // An empty cateId only happens when the category fetch failed, hence the network
            // message.
            MyToast.show(context, getString(R.string.service_net_exc));
        } else {
            Intent intent = new Intent();
            // path carries the server uri, not the display url.
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            intent.putExtra("content", desc);
            // Both are "" when no tag was chosen.
            intent.putExtra("tag", tag);
            intent.putExtra("tagId", tagId);
            intent.putExtra("cateId", cateId);
            // 下一步把 type 作为 cate_id 发布
            intent.putExtra("type", cateId);
            startAct(intent, Act_EncounterEditNext.class);
        }
    }

    @Override
    public void camera() {
        // Camera and gallery follow the same permission-then-open steps as in Act_EditImg.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            EasyImage.openCamera(this, 1);
        } else {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openCamera(Act_EncounterEdit.this, 1);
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
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {
            EasyImage.openGallery(this, 0);
        } else {
            // A refused permission only shows a toast.
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openGallery(Act_EncounterEdit.this, 0);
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
                // Only logged; the loading dialog is not shown until a file is picked.
                Debug.e("----选图失败----" + e);
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // Every later outcome must dismiss this dialog: compress's onError and both upload
                // callbacks do.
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
                        // The dialog stays up until the upload returns.
                        upload(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression keeps any earlier cover.
                        dialog.dismiss();
                        MyToast.show(context, getString(R.string.operation_failure));
                    }
                }).launch();
    }

    /**
     * 上传封面：uri 传给下一步，url 显示
     */
    private void upload(File file) {
        ApiHttp apiHttp = new ApiHttp(context);
        // The compressed file is sent as form field "file" with the token in the query string.
        apiHttp.postFile("http://api.example/index.php/api/file/upload?token=" + token, "1", "file", file, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // Dismissed first so a bad reply still closes the dialog.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    // optString gives "" for a missing uri, which onRightClick then rejects as no
                    // cover.
                    path = object.optString("uri");
                    // The tip hides once any upload reply parses, even if the preview fails to
                    // load.
                    tv_coverTip.setVisibility(View.GONE);
                    // The preview uses the reply's url and falls back to the error drawable.
                    Glide.with(context).load(object.optString("url")).error(R.drawable.icon_img_load_style1).into(iv_img);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // path keeps its earlier value, so an earlier cover still counts.
                    MyToast.show(context, getString(R.string.service_net_exc));
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("----" + errors);
                // A failed upload leaves the earlier cover and path unchanged.
                dialog.dismiss();
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }
}
