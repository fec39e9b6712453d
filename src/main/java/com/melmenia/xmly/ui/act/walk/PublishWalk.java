/*
 * Collects the fields of a walk activity listing (title, description, fee, head count, start
 * point, start and end times, and a cover image) and hands them to Act_EncounterEditNext once all
 * are filled. The two date rows open time pickers whose callbacks validate each choice and store
 * it in inDate or outDate as a string with seconds appended. The image row opens a dialog whose
 * camera() and photo() callbacks check a runtime permission, then start the shared ImagePicker
 * grid. The picked image comes back through onActivityResult, is uploaded, and the server's
 * returned uri becomes path. The next-step title button only proceeds when inDate, outDate and
 * path are non-empty, so the upload must finish before it.
 */
package com.melmenia.xmly.ui.act.walk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.common.GlideImageLoader;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.ui.act.find.Act_EncounterEditNext;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.pickview.TimePickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the title's text watcher, the detail field's touch listener and the click
 * target of the camera dialog.
 */
public class PublishWalk extends BaseAct implements TextWatcher, View.OnTouchListener, IosCameraDialog.OnClickCamera {

    private EditText input_title, input_desc, input_fee, input_num, input_start, input_detail;
    private TextView select_date, select_date1, input_count;
    private LoadingDialog dialog;
    private IosCameraDialog cameraDialog;
    private ImageView select_img;
    private int year;
    /**
     * path holds the uploaded cover's server uri and stays null until an upload succeeds. inDate
     * and outDate hold "yyyy-MM-dd HH:mm:00" text, or an empty string after a rejected pick, and
     * are null before any pick.
     */
    private String path, inDate, outDate;
    /**
     * Both picker launches pass this code, and onActivityResult checks it before reading returned
     * images from the intent.
     */
    private final static int REQUEST_CODE_SELECT = 100;
    private static final int IMAGE_PICKER = 100;

    @Override
    public int initLayoutId() {
        return R.layout.act_publish_walk;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.min_walk, R.string.next_step);
        input_title = getView(R.id.input_title);
        input_desc = getView(R.id.input_desc);
        input_fee = getView(R.id.input_fee);
        input_num = getView(R.id.input_num);
        input_start = getView(R.id.input_start);
        input_detail = getView(R.id.input_detail);
        input_count = getView(R.id.input_count);
        getViewAndClick(R.id.select_layout);
        getViewAndClick(R.id.select_layout1);
        select_date = getView(R.id.select_date);
        select_date1 = getView(R.id.select_date1);
        select_img = getViewAndClick(R.id.select_img);

        initImagePicker();
    }

    /**
     * Configures the process-wide ImagePicker singleton for one cropped rectangular image: the
     * crop frame is 1200 by 720 and the saved output is 1000 by 1000. The settings stay on the
     * shared instance after this screen.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(1200);
        imagePicker.setFocusHeight(720);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    public void initData() {
        // The title watcher drives the remaining-characters counter, and the touch listener lets
        // the multi-line detail field scroll inside its parent.
        input_title.addTextChangedListener(this);
        input_detail.setOnTouchListener(this);

        dialog = new LoadingDialog(context);

        // Only the current year is kept, and both date pickers offer this year and the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        year = calendar.get(Calendar.YEAR);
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
            case R.id.select_layout:
                pickStartDate();
                break;
            case R.id.select_layout1:
                // The end picker compares against inDate, so it stays blocked until a valid start
                // is stored. A rejected start pick leaves inDate empty and also stops here.
                if(TextUtils.isEmpty(inDate)){
                    MyToast.show(context, "请先选择开始时间");
                    return;
                }
                pickEndDate();
                break;
            case R.id.select_img:
                // The dialog gets this activity as its click target, so the user's choice comes
                // back through camera() or photo() below.
                cameraDialog = new IosCameraDialog(PublishWalk.this, PublishWalk.this);
                cameraDialog.show();
                break;
        }
    }

    private void pickStartDate() {
        TimePickerView pickerView = new TimePickerView(context, TimePickerView.Type.ALL);
        pickerView.setRange(year, year + 1);
        pickerView.setTitle("活动开始时间");
        pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Seconds are appended to give the "yyyy-MM-dd HH:mm:ss" form kept in inDate. A
                // pick earlier than the current time shows an error message instead and clears
                // inDate, so the next step stays blocked.
                String time = getTime(date);
                long in = TimeUtils.string2Milliseconds(time+":00");
                long mills = TimeUtils.getCurTimeMills();
                if(in<mills){
                    select_date.setText("您选择的时间有误");
                    inDate = "";
                }else{
                    select_date.setText(time);
                    inDate = time+":00";
                }
            }
        });
        pickerView.show();
    }

    private void pickEndDate() {
        TimePickerView pickerView = new TimePickerView(context, TimePickerView.Type.ALL);
        pickerView.setRange(year, year + 1);
        pickerView.setTitle("活动结束时间");
        pickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String time = getTime(date);
                long out = TimeUtils.string2Milliseconds(time+":00");
                // inDate is non-empty here because onViewClick checks it before opening this
                // picker. An end equal to the start is accepted, since only a strictly earlier end
                // is rejected, and a rejection clears outDate.
                long in = TimeUtils.string2Milliseconds(inDate);
                if(out<in){
                    select_date1.setText("您选择的时间有误");
                    outDate = "";
                }else{
                    select_date1.setText(time);
                    outDate = time+":00";
                }
            }
        });
        pickerView.show();
    }

    // Formats as "yyyy-MM-dd HH:mm"
    private String getTime(Date date) {
        // Every field is formatted with dashes so one split yields exactly five parts, which are
        // then rebuilt as date, space, hours, colon and minutes. For example, hours "09" and
        // minutes "07" end as "09:07". The year goes through Integer.parseInt and back to text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINA);
        String[] split = sdf.format(date).split("-");
        int year = Integer.parseInt(split[0]);
        return year + "-" + split[1] + "-" + split[2] + " " + split[3] + ":" + split[4];
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // All six fields are trimmed, so input made only of spaces counts as empty.
        String title = input_title.getText().toString().trim();
        String desc = input_desc.getText().toString().trim();
        String fee = input_fee.getText().toString().trim();
        String num = input_num.getText().toString().trim();
        String start = input_start.getText().toString().trim();
        String detail = input_detail.getText().toString().trim();

        // Checks run in form order, and only the first missing item is reported in a toast.
        // input_detail is read but is not required.
        if(TextUtils.isEmpty(title)){
            MyToast.show(context,"请输入标题!");
        }else if(TextUtils.isEmpty(desc)){
            MyToast.show(context,"请输入描述!");
        }else if(TextUtils.isEmpty(fee)){
            MyToast.show(context,"请输入费用!");
        }else if(TextUtils.isEmpty(num)){
            MyToast.show(context,"请输入活动人数!");
        }else if(TextUtils.isEmpty(start)){
            MyToast.show(context,"请输入活动出发点!");
        }else if(TextUtils.isEmpty(inDate)){
            MyToast.show(context,"请选择活动开始时间!");
        }else if(TextUtils.isEmpty(outDate)){
            MyToast.show(context,"请选择活动结束时间!");
        }else if(TextUtils.isEmpty(path)){
            MyToast.show(context,"请选择封面!");
        }else{
            // Values travel as string extras. cateId is a fixed category label, and path is the
            // uri returned by the upload, not a local file path.
            Intent intent = new Intent();
            intent.putExtra("cateId","结伴行");
            intent.putExtra("title",title);
            intent.putExtra("content",desc);
            intent.putExtra("path",path);
            intent.putExtra("price",fee);
            intent.putExtra("ceiling",num);
            intent.putExtra("address",start);
            intent.putExtra("start_at",inDate);
            intent.putExtra("end_at",outDate);
            startAct(intent, Act_EncounterEditNext.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Images arrive in one of two ways. When data is present, they come from the result
        // intent's extras; when data is null, they come from the selected list kept on the
        // ImagePicker singleton. Either way only the first image is uploaded, behind the loading
        // dialog.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                dialog.show(getString(R.string.in_loading));
                uploadImg(new File(images.get(0).path));
            }
            if(data==null){
                ImagePicker imagePicker = ImagePicker.getInstance();
                ArrayList<ImageItem> mImageItems = imagePicker.getSelectedImages();
                // Guards against an empty selection so get(0) cannot throw.
                if (mImageItems.size() != 0) {
                    dialog.show(getString(R.string.in_loading));
                    uploadImg(new File(mImageItems.get(0).path));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows how many of 15 characters remain; for example, 4 typed characters show 11.
        input_count.setText("" + (15 - s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.input_detail) {
            // While the text can scroll, the parent is asked not to intercept, so a drag scrolls
            // the field. The request is released on ACTION_UP so the parent handles later gestures
            // again.
            if (canVerticalScroll(input_detail)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event to the EditText's own handling.
        return false;
    }

    private boolean canVerticalScroll(EditText editText) {
        // scrollRange is the full laid-out text height and scrollExtent is the visible height
        // inside the padding. Example: text 500 tall in a 300 view with 20 padding top and bottom
        // gives an extent of 260 and a difference of 240, so at scrollY 0 the test 0 < 239 is
        // true. When the text is shorter than the view the difference is negative, and both tests
        // are false at scrollY 0.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    public void camera() {
        // The picker grid opens with the "TAKE" extra only once the camera permission is held.
        // Otherwise the permission is requested and the same launch runs from permissionGranted,
        // while a refusal does nothing.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("TAKE", true);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {
            Nammu.askForPermission(PublishWalk.this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    intent.putExtra("TAKE", true);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    @Override
    public void photo() {
        // Follows the same flow as camera(), but is gated on the external storage write permission
        // and starts the grid without the "TAKE" extra.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(context, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {
            Nammu.askForPermission(PublishWalk.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    private void uploadImg(File f) {
        ApiHttp http = new ApiHttp(context);
        // The request URL carries the value cached under "token" as a query parameter.
        http.postFile("http://api.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"), "1", "file", f, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    // The response's "uri" becomes path, the value later passed to the next
                    // screen, while "url" is used only to show the cover in select_img.
                    path = object.optString("uri");
                    Glide.with(context).load(object.optString("url")).into(select_img);
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                // On failure path keeps its previous value, so an earlier successful upload still
                // counts. The loading dialog is closed and a network error toast is shown.
                Debug.e("----" + errors);
                dialog.dismiss();
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }
}
