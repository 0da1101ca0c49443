/*
 * Shows and edits the current user's profile: header picture, nickname, gender, birthday, email
 * and phone. onCreate loads the header from the singleton cache or from file, attaches the session
 * token to the shared user and starts getUserInfo. getUserInfo queries the server on the thread
 * pool and posts the fields back to the main thread. Each edit dialog writes both its TextView and
 * the user object, then updateUser sends the whole object with net.modifyUser on the pool. The
 * header picture follows the same camera (3) or gallery (1), then crop (2), result chain as the
 * user center screen.
 */
package com.lorlarix.jianlong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.LorlarixServiceHelper;
import com.lorlarix.jianlong.base.BaseActivity;
import com.lorlarix.jianlong.entity.User;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;

import java.io.ByteArrayOutputStream;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imHeader;
	private TextView txt_nick;
	private TextView txt_sex;
	private TextView txt_birthday;
	private TextView txt_email;
	private TextView txt_phone;
	private User user;
	/**
	 * The same 51200-byte limit the crop handler compresses under.
	 */
	public static final float HEAD_ICON_SIZE = 50 * 1024;
	private RelativeLayout nick_layout;
	private RelativeLayout sex_layout;
	private RelativeLayout birthday_layout;
	private RelativeLayout email_layout;
	private RelativeLayout phone_layout;
	/**
	 * Created in onCreate, so getUserInfo and updateUser can only work after that point.
	 */
	private NetClient net;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init writes into imHeader, so createView must already have filled the view fields by the
		// time super.onCreate returns.
		init();
		net = new NetClientImpl();
		user = LorlarixServiceHelper.getInstants().getUser();
		// The dialogs later change and send this same User instance through updateUser, so from
		// here on it carries the current token.
		user.setToken(LorlarixServiceHelper.getInstants().getUback().getToken());
		getUserInfo();
	}

	private void init() {
		Bitmap bmp = LorlarixServiceHelper.getInstants().getmBmpHeader();
		if (bmp != null) {
			imHeader.setImageBitmap(bmp);
		} else {
			bmp = getBmpFile();
			imHeader.setImageBitmap(bmp);
			LorlarixServiceHelper.getInstants().setmBmpHeader(bmp);
		}
	}

	@Override
	public void onClick(View v) {
		// Nickname, email and phone share one text dialog. The title string passed in later
		// decides which field the entry updates.
		if (v.getId() == nick_layout.getId()) {
			createTextDialog(getString("nickname"));
		} else if (v.getId() == sex_layout.getId()) {
			createSexDialog();
		} else if (v.getId() == birthday_layout.getId()) {
			createBirthdayDialog();
		} else if (v.getId() == email_layout.getId()) {
			createTextDialog(getString("email"));
		} else if (v.getId() == phone_layout.getId()) {
			createTextDialog(getString("phone"));
		} else if (v.getId() == imHeader.getId()) {
			createCameraDialog();
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	/**
	 * The request sends the User instance as it stands when net.modifyUser runs, not a copy taken
	 * at the moment of the tap.
	 */
	public void updateUser(final User user) {
		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				net.modifyUser(user);

			}
		});
	}

	@Override
	public View createView() {
		View v = View.inflate(this, getLayoutId("jur_user_detail"), null);
		imHeader = (ImageView) findViewByName(v, "img_header");
		imHeader.setOnClickListener(this);
		txt_nick = (TextView) findViewByName(v, "txt_nick");
		txt_sex = (TextView) findViewByName(v, "txt_sex");
		txt_birthday = (TextView) findViewByName(v, "txt_birthday");
		txt_email = (TextView) findViewByName(v, "txt_email");
		txt_phone = (TextView) findViewByName(v, "txt_phone");

		nick_layout = (RelativeLayout) findViewByName(v, "layout_nick");
		nick_layout.setOnClickListener(this);

		sex_layout = (RelativeLayout) findViewByName(v, "layout_sex");
		sex_layout.setOnClickListener(this);

		birthday_layout = (RelativeLayout) findViewByName(v, "layout_birthday");
		birthday_layout.setOnClickListener(this);

		email_layout = (RelativeLayout) findViewByName(v, "layout_email");
		email_layout.setOnClickListener(this);

		phone_layout = (RelativeLayout) findViewByName(v, "layout_phone");
		phone_layout.setOnClickListener(this);

		return v;

	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same chain as the user center: a gallery pick goes to a 1:1, 180 by 180 crop whose
		// bitmap comes back in the "data" extra. A null result returns without calling super.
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
				imHeader.setImageBitmap(photo);
				LorlarixServiceHelper.getInstants().setmBmpHeader(photo);

				// 缩放头像
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encodes as lossless PNG first. Only above 51200 bytes does it step JPEG quality
				// down by 10 (90, 80, ... 0) until the result fits.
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

	private void createCameraDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getStringId("header_dialog_title_head"));
		build.setNeutralButton(getString("open_camera"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { // 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves to the header file instead of returning data, and the code-3
				// branch reopens that file for cropping.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getHeaderBmpFile()));
				startActivityForResult(intent, 3);
			}
		});
		build.setNegativeButton(getString("open_pic"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}
		});
		build.show();
	}

	private void createSexDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(getStringId("header_dialog_title"));
		// The neutral button stores gender code "1" and the negative button stores "2". The label
		// text is shown at once, while the code is what the sent user object holds.
		build.setNeutralButton("男", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txt_sex.setText("男");
				user.setGender("1");
				updateUser(user);
			}
		});
		build.setNegativeButton("女", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				txt_sex.setText("女");
				user.setGender("2");
				updateUser(user);
			}
		});
		build.show();
	}

	private void createBirthdayDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View v = View.inflate(this, getLayoutId("jur_birthday_dialog"), null);
		final Button btn = (Button) findViewByName(v, "btn_ok");
		final DatePicker datePicker = (DatePicker) findViewByName(v, "datepicker_dp");
		// Defaults used when no birthday is shown yet.
		int year = 2014;
		int month = 1;
		int day = 1;

		// 显示日期
		CharSequence birthday = txt_birthday.getText();
		// Expects year-month-day text split on "-". For example, "1990-7-15" gives 1990, 7 and 15,
		// and the zero-based DatePicker month becomes 7 - 1 = 6.
		if (birthday != null && !birthday.equals("")) {
			String st[] = birthday.toString().split("-");
			year = Integer.valueOf(st[0]);
			month = Integer.valueOf(st[1]);
			day = Integer.valueOf(st[2]);
		}
		try {
			// Any exception from init is ignored, which leaves the picker on its own default date.
			datePicker.init(year, month - 1, day, null);
		} catch (Exception e) {
		}

		final AlertDialog dialog = build.create();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the text without zero padding and adds 1 back to the month. Month index
				// 6 writes "1990-7-15", which the next dialog parses the same way.
				String date = new StringBuilder().append(datePicker.getYear())
						.append("-").append((datePicker.getMonth() + 1)).append("-").append(datePicker.getDayOfMonth())
						.toString();
				txt_birthday.setText(date);
				user.setBirthday(date);
				updateUser(user);
				dialog.cancel();
			}
		});

		// The custom layout is attached after create(). Its own OK button saves and closes, so the
		// dialog has no built-in buttons.
		dialog.setView(v);
		dialog.show();
	}

	private void createTextDialog(final String title) {
		final EditText inputServer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(
				"Cancel", null);
		builder.setPositiveButton(getString("ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picks the field by comparing the title with the same string resources used in
				// onClick, ignoring case. updateUser runs after the branch even when none matches.
				if (title.equalsIgnoreCase(getString("nickname"))) {
					txt_nick.setText(inputServer.getText().toString());
					user.setNickname(inputServer.getText().toString());
				} else if (title.equalsIgnoreCase(getString("email"))) {
					txt_email.setText(inputServer.getText().toString());
					user.setEmail(inputServer.getText().toString());
				} else if (title.equalsIgnoreCase(getString("phone"))) {
					txt_phone.setText(inputServer.getText().toString());
					user.setMobile(inputServer.getText().toString());
				}
				// 修改用户信息
				updateUser(user);
			}
		});
		builder.show();
	}

	public void getUserInfo() {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// This runs on the pool thread. The result is posted to the main looper so the
				// TextViews are changed on the UI thread.
				System.out.println("" + LorlarixServiceHelper.getInstants().getUser());
				User uu = LorlarixServiceHelper.getInstants().getUser();
				uu.setToken(LorlarixServiceHelper.getInstants().getUback().getToken());
				final User user = net.queryUser(uu);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (user != null) {
							// Status "1" only shows a toast with empty text and leaves the fields
							// alone; any other status fills them.
							if (user.getStatus().equals("1")) {
								Helper.getInstant(getApplicationContext()).Toast("");
							} else {
								// 昵称
								txt_nick.setText(user.getNickname() == null ? null
										: user.getNickname().equals("null") ? null : user.getNickname());
								txt_sex.setText(user.getGender() == null ? null : user.getGender().equals("null") ? null
										: user.getGender());
								txt_birthday.setText(user.getBirthday() == null ? null
										: user.getBirthday().equals("null") ? null : user.getBirthday());
								txt_email.setText(user.getEmail() == null ? null
										: user.getEmail().equals("null") ? null : user.getEmail());
								txt_phone.setText(user.getMobile() == null ? null
										: user.getMobile().equals("null") ? null : user.getMobile());
							}
						}
					}
				});
			}
		});
	}

}
