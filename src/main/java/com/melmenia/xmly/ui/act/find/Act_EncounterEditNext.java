/*
 * Second step of composing a post: it shows the cover image, title and description passed in by
 * the previous screen, lets the user build an ordered list of text and image blocks, and publishes
 * them to one of three endpoints. Text blocks are edited in Act_EditWord and image blocks in
 * Act_EditImg, both started with request code `code`. Their results come back through
 * onActivityResult, which matches blocks by an id drawn from the shared index counter. New photos
 * come from the camera or gallery through EasyImage, are compressed by Luban, uploaded, and added
 * as image blocks. On publish, the blocks are joined into an HTML-like content string and sent
 * with the fields that cateId selects.
 */
package com.melmenia.xmly.ui.act.find;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.photo.image.DefaultCallback;
import com.melmenia.aextreme.afinal.photo.image.EasyImage;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.RecyclerViewAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.EditBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.ui.MainActivity;
import com.melmenia.xmly.ui.act.insc.TravelImageAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.melmenia.aextreme.afinal.photo.compress.Luban;
import com.melmenia.aextreme.afinal.photo.compress.OnCompressListener;

public class Act_EncounterEditNext extends BaseAct implements RecyclerViewAdapter.OnClickListener, RecyclerViewAdapter.OnClickImgListener, IosCameraDialog.OnClickCamera {

    /**
     * desc, img and title are copied from the launching intent in initData and sent unchanged in
     * every publish request; img is a server-relative path that gets the API host prefixed only
     * for display.
     */
    private String desc;
    private String img;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter = null;
    /**
     * Ordered content blocks: each EditBean is a text block (img null) or an image block with url
     * and uri. Publishing is refused while this list is empty, and the recycler is hidden again
     * when a deletion empties it.
     */
    private List<EditBean> mData = new ArrayList<EditBean>();
    private ImageView iv_img;
    private TextView tv_title, tv_describe;
    private Button btn_type;
    private String tag;
    private String cateId;
    private String type_id;
    private LoadingDialog dialog;
    private String title;
    private IosCameraDialog cameraDialog;
    private String content;
    /**
     * Next block id. It is incremented both when a new text block is opened and when an upload
     * succeeds, so blocks created on this screen get distinct ids; for example, adding text takes
     * 0 and a photo uploaded next takes 1.
     */
    private int index = 0;
    /**
     * Set to empty when no tag was passed in; sendEncounter sends tag_id only when this is
     * non-empty.
     */
    private String tagId;

    /**
     * Request code shared by both editor screens; the result code tells them apart: code (1) for a
     * text result, 2 for an image result.
     */
    public static final int code = 1;


    @Override
    public int initLayoutId() {
        return R.layout.act_encounter_edit_next;
    }

    @Override
    public void initView() {
        dialog = new LoadingDialog(context);
        setRightTitle(R.string.find_encounter, R.string.find_travel_home_release);
        iv_img = getView(R.id.edit_next_img);
        tv_title = getView(R.id.edit_next_title);
        tv_describe = getView(R.id.edit_next_content);
        btn_type = getView(R.id.edit_next_type);
        recyclerView = getView(R.id.edit_next_recyclerView);
        getViewAndClick(R.id.edit_next_addWord);
        getViewAndClick(R.id.edit_next_addImg);

        //创建默认的线性LayoutManager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        //设置item动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_13);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        // The activity itself listens for clicks on both text and image items.
        adapter = new RecyclerViewAdapter(context, mData, this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

        // Hidden until the first block arrives, since the list starts empty.
        recyclerView.setVisibility(View.GONE);

        img = getIntent().getStringExtra("path");
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("content");
        tag = getIntent().getStringExtra("tag");
        cateId = getIntent().getStringExtra("cateId");
        type_id = getIntent().getStringExtra("type");

        // The launching intent must supply cateId, because it is compared here directly and later
        // chooses the endpoint in onRightClick; "yj" hides the description and tag button and
        // retitles the screen.
        if (cateId.equals("yj")) {

            tv_describe.setVisibility(View.GONE);
            btn_type.setVisibility(View.GONE);
            setRightTitle(R.string.travel_image_write_notes, R.string.find_travel_home_release);
        }

        if (cateId.equals("结伴行")) {

            setRightTitle(R.string.min_walk, R.string.find_travel_home_release);
        }


        // With no tag, the tag button stays hidden and tagId becomes empty so sendEncounter leaves
        // out tag_id; otherwise the tag label is shown and its id is read from the intent.
        if (TextUtils.isEmpty(tag)) {

            tagId = "";
            btn_type.setVisibility(View.GONE);
        } else {

            tagId = getIntent().getStringExtra("tagId");
            btn_type.setVisibility(View.VISIBLE);
            btn_type.setText(getIntent().getStringExtra("tag"));
        }

        // img is a relative path, so the host is prepended here; a failed load shows the
        // placeholder drawable.
        Glide.with(context).load("http://api.example" + img).error(R.drawable.icon_img_load_style1).into(iv_img);
        tv_title.setText(title);
        tv_describe.setText(desc);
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

            case R.id.edit_next_addWord:

                Intent intent = new Intent(this, Act_EditWord.class);
                intent.putExtra("word", "");
                // A new text block takes the next id now; if the editor returns no result, no
                // block is added and that id is simply skipped.
                intent.putExtra("id", index++);
                startActivityForResult(intent, code);

                break;

            case R.id.edit_next_addImg:

                cameraDialog = new IosCameraDialog(this, this);
                cameraDialog.show();

                break;

        }
    }

    @Override
    public void camera() {

        // Opens the camera at once if permission is already held, otherwise asks through Nammu and
        // opens it only when granted; a refusal does nothing.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {

            EasyImage.openCamera(this, 1);

        } else {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                    EasyImage.openCamera(Act_EncounterEditNext.this, 1);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    public void photo() {
        // The gallery follows the same pattern, gated on the external storage write permission.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PermissionChecker.PERMISSION_GRANTED) {

            EasyImage.openGallery(this, 0);

        } else {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    EasyImage.openGallery(Act_EncounterEditNext.this, 0);

                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Editor results are handled first, and only a matched update or deletion returns early;
        // everything else, including camera and gallery results, reaches EasyImage below, so
        // picked photos go on to compressWithLs.
        if (data != null) {
            // Text result: the block whose id matches gets the new word and the method returns;
            // with no match a new text block is appended. For example, editing block 3 replaces
            // its word, while a fresh block with id 5 finds no match and is added at the end.
            if (requestCode == code && resultCode == code) {
                recyclerView.setVisibility(View.VISIBLE);
                Debug.e("word---->" + data.getStringExtra("word")+",----->"+data.getIntExtra("id", -1));
                for (int i = 0; i < mData.size(); i++) {

                    if (data.getIntExtra("id", -1) == mData.get(i).getId()) {

                        mData.get(i).setWord(data.getStringExtra("word"));
                        adapter.notifyDataSetChanged();
                        return;
                    }

                }
                EditBean bean = new EditBean();
                bean.setWord(data.getStringExtra("word"));
                bean.setId(data.getIntExtra("id", -1));

                mData.add(bean);
                adapter.notifyDataSetChanged();

            } else if (requestCode == code && resultCode == 2) {

                recyclerView.setVisibility(View.VISIBLE);
                Debug.e("img---->" + data.getStringExtra("url")+",----->"+data.getIntExtra("id", -1));
                for (int i = 0; i < mData.size(); i++) {

                    if (data.getIntExtra("id", -1) == mData.get(i).getId()) {

                        if (data.getStringExtra("url")!= null) {
                            mData.get(i).setImg(data.getStringExtra("url"));
                            mData.get(i).setUri(data.getStringExtra("uri"));

                        } else {

                            // Removing inside the loop is harmless here because the method returns
                            // right after.
                            mData.remove(i);
                        }
                        adapter.notifyDataSetChanged();
                        if (mData.size() == 0) {

                            recyclerView.setVisibility(View.GONE);
                        }

                        return;
                    }

                }

            }
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                //Handle the image
                dialog.show(getResources().getString(R.string.in_loading));
                // The loading dialog opened here is dismissed in uploadImg's upload callbacks,
                // after compression and upload finish.
                compressWithLs(imageFile);
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the picked photo with Luban's THIRD_GEAR before upload. Only onSuccess continues
     * the flow; onError closes the loading dialog and says so.
     */
    private void compressWithLs(File imageFile) {

        Luban.get(this)
                .load(imageFile)
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadImg(file);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        dialog.dismiss();
                        MyToast.show(context, getString(R.string.operation_failure));
                    }
                }).launch();
    }

    /**
     * Uploads the compressed file with the stored token. On success, the response's url and uri
     * become a new image block with the next index id, appended at the end of the list. The
     * loading dialog is closed on success and on a network error; a JSON parse failure is only
     * printed.
     */
    private void uploadImg(File file) {

        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.postFile("http://api.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"), "1", "file", file, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    recyclerView.setVisibility(View.VISIBLE);
                    EditBean bean = new EditBean();
                    bean.setImg(object.optString("url"));
                    bean.setUri(object.optString("uri"));
                    bean.setId(index++);
                    mData.add(bean);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();

                } catch (JSONException e) {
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


    /**
     * Reopens the text editor with an existing block's word and id, so its result updates that
     * block instead of adding one.
     */
    @Override
    public void OnClickListener(String word, int id) {

        Intent intent = new Intent(this, Act_EditWord.class);
        intent.putExtra("word", word);
        intent.putExtra("id", id);
        startActivityForResult(intent, code);

    }

    /**
     * Opens the image editor for a block; its result (code 2) either replaces the image or, with
     * no url, deletes the block.
     */
    @Override
    public void OnClickImgListener(String url, String uri, int id) {

        Intent intent = new Intent(this, Act_EditImg.class);
        intent.putExtra("url", url);
        intent.putExtra("uri", uri);
        intent.putExtra("id", id);
        startActivityForResult(intent, code);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // Nothing is sent without at least one block, which also means the content loops in the
        // send methods always run at least once.
        if (mData.size() == 0) {

            MyToast.show(context, getResources().getString(R.string.add_content));
        } else {

            // cateId picks the endpoint: "yj" posts a travel note, "结伴行" a walk, and anything else
            // an encounter article.
            if (cateId.equals("yj")) {

                sendYouJi();
            } else if (cateId.equals("结伴行")) {

                sendWalk();
            } else {
                sendEncounter();

            }
        }
    }

    /**
     * Posts the title, cover path and content with the post_token; on success it opens
     * TravelImageAct.
     */
    private void sendYouJi() {

        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("title", title);
        apiHttp.put("img", img);
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        content = null;
        // Each block adds to content in list order: an image block (img non-null) adds "<img
        // src=URI><br/>" and a text block adds "WORD<br/>". For example, text "Hi" followed by an
        // image with uri u/1.jpg gives "nullHi<br/><img src=u/1.jpg><br/>", which the substring
        // trims to "Hi<br/><img src=u/1.jpg><br/>".
        for (int i = 0; i < mData.size(); i++) {

            if (mData.get(i).getImg() != null) {
                content += "<img src=" + mData.get(i).getUri() + "><br/>";
            } else {
                content += mData.get(i).getWord() + "<br/>";
            }
        }

        // content starts each publish as null, so the first four characters are "null"
        Debug.e("con----->" + content.substring(4, content.length()));
        apiHttp.put("content", content.substring(4, content.length()));
        apiHttp.postToString("http://api.example/index.php/api/travel/note", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

                MyToast.show(context, getResources().getString(R.string.release_success));

               startAct(TravelImageAct.class);

            }

            @Override
            public void onError(String errors) {
                Debug.e("youji--------" + errors);
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }

    /**
     * Posts the encounter article with cate_id taken from the type extra and tag_id only for a
     * tagged post; on success it starts MainActivity through startActClear with index "find" and
     * flag "encounter".
     */
    private void sendEncounter() {

        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("title", title);
        apiHttp.put("cate_id", type_id);
        if (!TextUtils.isEmpty(tagId)) {
            apiHttp.put("tag_id", tagId);
        }
        apiHttp.put("img", img);
        apiHttp.put("desc", desc);

        // Uses the same block-to-HTML build as sendYouJi: starting from null makes the string
        // begin with "null", which substring(4) below drops.
        content = null;
        for (int i = 0; i < mData.size(); i++) {

            if (mData.get(i).getImg() != null) {

                content += "<img src=" + mData.get(i).getUri() + "><br/>";

            } else {

                content += mData.get(i).getWord() + "<br/>";
            }

        }

        Debug.e("----" + title + "---" + type_id + "-tag_id--" + tagId + "--" + img + "---" + desc);
        Debug.e("con----->" + content.substring(4, content.length()));

        apiHttp.put("content", content.substring(4, content.length()));
        apiHttp.postToString("http://api.example/index.php/api/find/meet-article", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

                MyToast.show(context, getResources().getString(R.string.release_success));
                Intent intent = new Intent();
                intent.putExtra("index", "find");
                intent.putExtra("flag", "encounter");
                startActClear(intent, MainActivity.class);

            }

            @Override
            public void onError(String errors) {

                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });

    }

    /**
     * Adds the trip fields, read again from the launching intent, to the common fields; on success
     * it shows a pending-review message and returns to MainActivity with index "book". Errors are
     * only logged.
     */
    private void sendWalk() {

        Intent intent = getIntent();
        String price = intent.getStringExtra("price");
        String ceiling = intent.getStringExtra("ceiling");
        String address = intent.getStringExtra("address");
        String start_at = intent.getStringExtra("start_at");
        String end_at = intent.getStringExtra("end_at");

        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("title", title);
        apiHttp.put("desc", desc);
        apiHttp.put("img", img);
        content = null;
        for (int i = 0; i < mData.size(); i++) {

            if (mData.get(i).getImg() != null) {

                content += "<img src=" + mData.get(i).getUri() + "><br/>";

            } else {

                content += mData.get(i).getWord() + "<br/>";
            }

        }

        Debug.e("con----->" + content.substring(4, content.length()));
        apiHttp.put("content", content.substring(4, content.length()));

        apiHttp.put("price", price);
        apiHttp.put("ceiling", ceiling);
        apiHttp.put("address", address);
        apiHttp.put("start_at", start_at);
        apiHttp.put("end_at", end_at);

        Debug.e("------title->" + title + " ,desc:" + desc + " ,img:" + img + " ,content:" + content
                + " ,price:" + price + " ,ceiling:" + ceiling + " ,start_at:" + start_at + " ,end_at:" + end_at);
        apiHttp.postToString("http://api.example/index.php/api/mate", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, "发布成功,请耐心等待审核");

                Intent intent = new Intent();
                intent.putExtra("index", "book");
                startActClear(intent, MainActivity.class);

            }

            @Override
            public void onError(String errors) {

                Debug.e("------onError--->" + errors);
            }
        });

    }
}
