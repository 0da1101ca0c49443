/*
 * Shows the signed-in user's name and header picture, and sends taps on to the detail, password,
 * feedback and switch-user actions. The header bitmap is shared through the LorlarixServiceHelper
 * singleton: getData reuses the cached bitmap, or loads one with getBmpFile and caches it, and a
 * newly cropped photo replaces it. Choosing a new picture is a chain of activity results: the
 * camera (code 3) or the gallery (code 1) leads to a crop request (code 2), and the bitmap that
 * comes back is shown and cached. onResume and getData write into the views that createView looks
 * up, so createView must run first.
 */
package com.lorlarix.jianlong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.base.BaseActivity;
import com.lorlarix.jianlong.entity.User;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UserCenterActivity";
	private RelativeLayout btnViewUser;
	private RelativeLayout btnModifyPwd;
	private RelativeLayout btnChangeUser;
	private RelativeLayout btnFeedBack;
	private User user;
	private ImageView mHeader;
	/**
	 * Size limit in bytes for the encoded header: 50 * 1024 = 51200, held as a float, so int sizes
	 * widen when they are compared with it.
	 */
	public static final float HEAD_ICON_SIZE = 50 * 1024;
	private boolean refreshHeader = true;
	private View rootView;

	private TextView tv_nick;

	@Override
	protected void onResume() {
		super.onResume();
		
		// The user is read again on each resume, so changes made in screens opened from here show
		// up on return. With no user, the nickname text keeps its old value.
		user = LorlarixServiceHelper.getInstants().getUser();
		if(user != null)
			tv_nick.setText(user.getUsername());
		getData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnViewUser.getId()) {
			Intent intent = new Intent(this, UserDetailActivity.class);
			startActivity(intent);
			refreshHeader = true;
		} else if (v.getId() == btnModifyPwd.getId()) {
			Intent intent = new Intent(this, UserModifyActivity.class);
			startActivity(intent);
		} else if (v.getId() == btnChangeUser.getId()) {
			 // The static flag is raised before the host callback is told to change user. Then
			 // this screen finishes and the floating view tied to it is removed.
			 LorlarixServiceHelper.changeUsers=true;
			LorlarixServiceHelper.getInstants().callBack.changeUser();
			finish();
			LorlarixServiceHelper.getInstants().removeFloatView(this);

		} else if (v.getId() == btnFeedBack.getId()) {
			Intent intent = new Intent(this, UserFeedbackActivity.class);
			startActivity(intent);
		} else if (v.getId() == mHeader.getId()) {
			createCameraDialog();
		}

	}

	private void getData() { 
		// Prefers the bitmap cached on the singleton. Otherwise it loads from getBmpFile and
		// caches whatever comes back, even null, so a null result means the next call reads the
		// file again.
		Bitmap bmp = LorlarixServiceHelper.getInstants().getmBmpHeader();
		if(bmp != null)
			mHeader.setImageBitmap(bmp);
		else {
			bmp = getBmpFile();
			mHeader.setImageBitmap(bmp);
			LorlarixServiceHelper.getInstants().setmBmpHeader(bmp);
		}
	}

	private void createCameraDialog() { 
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getStringId("header_dialog_title_head"));
		build.setNeutralButton(getString("open_camera"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { // 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image to the header file instead of returning it, and the
				// code-3 result reopens that same file for cropping.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getHeaderBmpFile()));
				startActivityForResult(intent, 3);
				refreshHeader = true;
			}
		});
		build.setNegativeButton(getString("open_pic"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				refreshHeader = true;
			}
		});
		build.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick with null data returns here without calling super. Otherwise the image
		// goes to the system crop activity for a square 180 by 180 bitmap, returned inline as the
		// "data" extra.
		if (requestCode == 1) { // 相册
			if (data == null)
				return;
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data.getData(), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		} else if (requestCode == 2) { // 裁剪
			if (data == null)
				return;
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo == null)
					return;
				// 显示头像
				mHeader.setImageBitmap(photo);
				LorlarixServiceHelper.getInstants().setmBmpHeader(photo);

				// 缩放头像
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Worked example: a 61440-byte PNG is over 51200, so it is re-encoded as JPEG at
				// quality 90, then 80 and so on. It stops at the first size at or under 51200, and
				// quality is clamped at 0.
				photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
				int size = bos.size();
				// 缩放处理
				if (size > HEAD_ICON_SIZE) {
					int quality = 100;
					do {
						quality -= 10;
						if (quality < 0)
							quality = 0;
						bos.reset();
						photo.compress(Bitmap.CompressFormat.JPEG, quality, bos);
						size = bos.toByteArray().length;
					} while (size > HEAD_ICON_SIZE);
				}

				cachedThreadPool.execute(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(getHeaderBmpFile()), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the JSON header from the user's appkey, a createTime value and the token. If a lookup
	 * throws, the object holds only the keys put before the failure.
	 */
	private String getHeaderJson() {
		JSONObject header = new JSONObject();
		try {
			header.put("appkey", LorlarixServiceHelper.getInstants().getUser().getAppkey());
			header.put("time", LorlarixServiceHelper.getInstants().createTime());
			header.put("token", LorlarixServiceHelper.getInstants().getUback().getToken());
		} catch (Exception e) {

		}
		return header.toString();
	}

	@Override
	public View createView() {
		rootView = View.inflate(this, getLayoutId("jur_ucenter_main"), null);

		btnViewUser = (RelativeLayout) findViewByName(rootView, "layout_view_user");
		btnViewUser.setOnClickListener(this);

		btnModifyPwd = (RelativeLayout) findViewByName(rootView, "layout_modifyPwd");
		btnModifyPwd.setOnClickListener(this);

		btnChangeUser = (RelativeLayout) findViewByName(rootView, "layout_logout");
		btnChangeUser.setOnClickListener(this);

		btnFeedBack = (RelativeLayout) findViewByName(rootView, "layout_feedback");
		btnFeedBack.setOnClickListener(this);

		mHeader = (ImageView) findViewByName(rootView, "img_header");
		mHeader.setOnClickListener(this);

		tv_nick = (TextView) findViewByName(rootView, "txt_nick");

		setActionVisibility(true);
		return rootView;
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {
		// A message with what 1 carries a Bitmap in obj that replaces the header image; other
		// codes are ignored.
		switch (msg.what) {
		case 1:
			mHeader.setImageBitmap((Bitmap) msg.obj);
			break;

		default:
			break;
		}

	}

}
