/*
 * Lets the user submit an identity-card photo for verification. Tapping the photo opens
 * IosCameraDialog, whose camera() or photo() callback checks a permission and then starts a
 * capture or a gallery pick. onActivityResult passes the picked file to compressWithLs, which
 * shows a local preview and hands the file to uploadImg. The "uri" field from the upload reply is
 * kept in imgPath. Once the agreement box is ticked, the complete button sends imgPath through
 * requestData.
 */
package com.melmenia.xmly.ui.act.book;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.nammu.Nammu;
import com.melmenia.aextreme.afinal.nammu.PermissionCallback;
import com.melmenia.aextreme.afinal.photo.image.DefaultCallback;
import com.melmenia.aextreme.afinal.photo.image.EasyImage;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.IosCameraDialog;
import com.melmenia.xmly.dialog.LoadingDialog;
import com.melmenia.xmly.dialog.ProtocolDailog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.melmenia.aextreme.afinal.photo.compress.Luban;
import com.melmenia.aextreme.afinal.photo.compress.OnCompressListener;

/**
 * 认证
 */
public class Act_Certification extends BaseAct implements IosCameraDialog.OnClickCamera {

	private ImageView img_photo;
	private LoadingDialog dialog;
	/**
	 * imgPath holds the server "uri" from the latest successful upload and is the value that gets
	 * submitted; filePath holds the local path of the compressed file.
	 */
	private String imgPath, filePath;
	private IosCameraDialog cameraDialog;
	private CheckBox image_check;

	@Override
	public int initLayoutId() {
		return R.layout.activity_act__certification;
	}

	@Override
	public void initView() {
		setBackTitle(R.string.Certification);
		getViewAndClick(R.id.btn_complete);
		img_photo = getViewAndClick(R.id.img_takepictures);
		image_check = getViewAndClick(R.id.img_check);
		getViewAndClick(R.id.tx_tv4);
		dialog = new LoadingDialog(context);
	}

	@Override
	public void initData() {
	}

	@Override
	public void requestData() {
		ApiHttp http = new ApiHttp(context);
		// imgPath is set only by uploadImg's success callback, so this sends whatever the last
		// upload on this screen returned.
		http.put("id_card_img", imgPath);
		http.postToString("http://api.example/index.php/api/prove/apply", "0", new ApiCallback() {
			@Override
			public void onSuccess(Object resultData) {
				Debug.e("---成功---" + resultData);
				MyToast.show(context, "提交认证成功");
				finish();
			}

			@Override
			public void onError(String errors) {
				// On failure only a log line is written and the screen stays open, so the user can
				// press complete again.
				Debug.e("---失败---" + errors);
			}
		});
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.tx_tv4:
			new ProtocolDailog(context, "1、认证服务是由本公司提供的一项身份识别服务。除非本协议另有约定，一旦您的账号完成了认证，相应的身份信息和认证结果将不因任何原因被修改或取消；如果您的身份信息在完成认证后发生了变更，您应向本公司提供相应有权部门出具的凭证，由本公司协助您变更您账号的对应认证信息。\n"
					+ "2、本公司有权单方随时修改或变更本协议内容，并通过公告变更后的协议文本，无需单独通知您。本协议进行任何修改或变更后，您还继续使用支付宝服务和/或认证服务的，即代表您已阅读、了解并同意接受变更后的协议内容；您如果不同意变更后的协议内容，应立即停用账号。\n"
					+ "3、结伴游功能必须申请身份认证和微信绑定，二者缺一不可。").show();
			break;
		case R.id.img_takepictures:
			cameraDialog = new IosCameraDialog(this, this);
			cameraDialog.show();
			break;
		case R.id.btn_complete:
			// The agreement checkbox gates submission, and nothing is sent until it is ticked.
			if (!image_check.isChecked()) {
				MyToast.show(context, "您尚未同意认证协议!");
				return;
			}
			requestData();
			break;
		default:
			break;
		}
	}

	@Override
	public void camera() {
		// Nammu is asked only when the permission is missing; if the user refuses, the callback
		// does nothing and no camera opens.
		int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			EasyImage.openCamera(this, 1);
		} else {
			Nammu.askForPermission(this, "android.permission.CAMERA", new PermissionCallback() {
				@Override
				public void permissionGranted() {
					EasyImage.openCamera(Act_Certification.this, 1);
				}

				@Override
				public void permissionRefused() {
				}
			});
		}
	}

	@Override
	public void photo() {
		// Gallery access is gated on the write-storage permission, and a refusal likewise does
		// nothing.
		int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			EasyImage.openGallery(this, 0);
		} else {
			Nammu.askForPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
				@Override
				public void permissionGranted() {
					EasyImage.openGallery(Act_Certification.this, 0);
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
		// EasyImage handles both the camera and the gallery result here; picker errors are
		// ignored, so a failed pick leaves the previous photo in place.
		EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
			@Override
			public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
			}

			@Override
			public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
				// The loading dialog covers compression and is dismissed by either compression
				// callback.
				dialog.show(getString(R.string.loading_content));
				compressWithLs(imageFile);
			}
		});
	}

	private void compressWithLs(final File imageFile) {
		Luban.get(this).load(imageFile).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(File file) {
				filePath = file.getPath();
				Debug.e("--------imgPath-------" + file.getPath());
				// The upload starts before the local preview is drawn: the compressed file is
				// shown at once, and Glide later replaces it with the server copy.
				uploadImg(file);
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				img_photo.setImageBitmap(bitmap);
				// Dismissing here hides the dialog while the upload is still running; uploadImg
				// dismisses it again when the upload finishes.
				dialog.dismiss();
			}

			@Override
			public void onError(Throwable e) {
				dialog.dismiss();
			}
		}).launch();
	}

	private void uploadImg(File imageFile) {
		ApiHttp apiHttp = new ApiHttp(context);
		// The token is read from ACache and appended to the upload address as a query parameter.
		apiHttp.postFile("http://api.example/index.php/api/file/upload?token=" + ACache.get(context).getAsString("token"), "1", "file", imageFile, new ApiCallback() {
			@Override
			public void onSuccess(Object resultData) {
				Debug.e("--------getImgPath-------" + resultData);
				try {
					JSONObject object = new JSONObject(resultData.toString());
					// optString falls back to its empty default when "uri" is absent, so such a
					// reply overwrites any earlier path.
					imgPath = object.optString("uri");
					Glide.with(context).load(object.optString("url")).error(R.drawable.icon_img_load_style1).into(img_photo);
				} catch (JSONException e) {
					// A reply that is not valid JSON leaves imgPath unchanged and only prints the
					// stack trace.
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onError(String errors) {
				dialog.dismiss();
			}
		});
	}
}
