/*
 * Shows a web page whose address comes from the "path` intent extra. It also handles the page's
 * file-upload requests. `openFileChooser` stores the page's callback in `mUploadMessage` and sends
 * UPLOAD_IMAGE to mHandler. onHandlerMessage then opens a dialog offering the camera or the
 * gallery. onActivityResult passes either a picture Uri or null to that callback and clears it, so
 * each request is answered once. The chrome client also drives the progress bar and sends
 * JavaScript alert, confirm and prompt calls to the base class. The back key steps through web
 * history until the first recorded URL, and then closes the screen.
 */
package com.lorlarix.jianlong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorlarix.jianlong.base.BaseWebViewActivity;

import java.io.File;

import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {

	private String path;
	private static final String TAG = "acmeWebView";

	@Override
	public void initIntent(Intent intent) {
		// The same extra serves as both the display URL and the request URL.
		path = intent.getStringExtra("path");

	}

	@Override
	public String getURL() {

		return path;
	}

	@Override
	public String getRequestURL() {

		return path;
	}

	@Override
	public String getInterfaceName() {

		return null;
	}

	@Override
	public JSONObject getMSG() {

		return null;
	}

	@Override
	public JSONObject getEXT() {

		return null;
	}

	@Override
	protected void redirectNotFoundPage(String failingUrl) {
		super.redirectNotFoundPage(failingUrl);
	}

	@Override
	protected void settingWeb(WebSettings seting) {
		// The custom chrome client, with its upload and progress handling, is installed only on
		// this API level or newer. super.settingWeb runs after it in every case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			WebChromeClient mChrome = new MyWebChromeClient();
			mWebView.setWebChromeClient(mChrome);
		}
		super.settingWeb(seting);
	}

	@Override
	public JsCallJavaInterface getJsCallJavaInterface() {

		return null;
	}

	@Override
	public String getActionTitle() {
		return null;
	};

	@Override
	public View getMyActionBar() {
		return super.getMyActionBar();
	}

	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * All three overloads end here. acceptType and capture are ignored, and every request
		 * shows the same camera-or-gallery dialog.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			mHandler.sendEmptyMessage(UPLOAD_IMAGE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			this.openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			this.openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values below 100 move the bar. At 100 the bar is hidden 500 ms later instead of at
			// once.
			if (newProgress < 100) {
				mProgress.setProgress(newProgress);

			} else {
				postDelayed(new Runnable() {
					public void run() {
						mProgress.setVisibility(View.GONE);

					}
				}, 500);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// A true return from the base handler means it dealt with the dialog. Otherwise
			// WebChromeClient's default handling applies.
			return onJsCallConfirm(view, url, message, result) ? true : super
					.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return onJsCallAlert(view, url, message, result) ? true : super
					.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return onJsCallPrompt(view, url, message, defaultValue, result) ? true
					: super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	class WebViewCallJava implements JsCallJavaInterface {
		@JavascriptInterface
		public void Toast(String msg) {
			Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void usebackCall() {
		backCall(true, "anzhiBbs");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is always reported as consumed and goes to onNaviBack. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNaviBack();
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;

	}

	@Override
	public void onNaviBack() {
		// Goes back only when the WebView is visible, has history, and is not on allUrl's first
		// entry. On that first URL, back closes the activity even if canGoBack is true.
		if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
			if (allUrl.size() >= 1
					&& !mWebView.getUrl().equals(allUrl.get(0))) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Pending upload callback. It is set by openFileChooser, answered with null when the dialog is
	 * dismissed, and otherwise answered and cleared in onActivityResult.
	 */
	ValueCallback<Uri> mUploadMessage;
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	AlertDialog dialog;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Same value as REQ_CAMERA. It is used as a handler message code, while REQ_CAMERA is an
	 * activity request code, so the two do not collide.
	 */
	private static final int UPLOAD_IMAGE = REQ_CAMERA;
	String imagePaths;

	/**
	 * Stops with a toast when external storage is not mounted. Otherwise it fixes the future photo
	 * path to <external dir>/com.acme.jl/preference/<current millis>.jpg before the dialog opens.
	 */
	protected void selectImage() {
		boolean sdcardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdcardExit) {
			Toast.makeText(this, getString("no_sd"), Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getPath());
		sb.append("/com.acme.jl");
		sb.append("/preference");
		sb.append("/");
		sb.append(System.currentTimeMillis());
		sb.append(".jpg");
		imagePaths = sb.toString();
		String[] selectPicTypeStr = { getString("open_camera"),
				getString("open_pic") };
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the camera and item 1 the gallery, matching the order of
				// selectPicTypeStr.
				switch (which) {
				case 0:
					openCamera();
					break;

				case 1:
					chosePic();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString("upload_image")).setItems(
						selectPicTypeStr, onClickListener);
		dialog = builder.create();
		// Cancelling the dialog answers the page with null so it is not left waiting. openCamera
		// and chosePic remove this listener first, so that picking an item does not send null
		// before the real result arrives.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}

			}
		});
		dialog.show();
	}

	private void openCamera() {
		dialog.setOnDismissListener(null);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File imagefile = new File(imagePaths);
		// A missing file gets its parent folders made, and an old file at that path is deleted, so
		// the camera writes a fresh image there.
		if (!imagefile.exists()) {
			File parentDir = imagefile.getParentFile();
			parentDir.mkdirs();
		} else {
			imagefile.delete();
		}
		Uri imageUri = Uri.fromFile(imagefile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, REQ_CAMERA);
	}

	/**
	 * Adds the photo's path and MIME type to the external MediaStore image table.
	 */
	private void afterOpenCamera() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, imagePaths);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	}

	private void chosePic() {
		dialog.setOnDismissListener(null);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		final String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
		innerIntent.setType(IMAGE_UNSPECIFIED);
		// Passing a null title gives the system chooser its default heading.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Asks the content provider for the file path behind the picked Uri. It returns the path only
	 * when the extension is png, jpg, jpeg or gif, in any case. For example, "a.JPEG" is kept, but
	 * "a.webp" gives null and a toast. A path without a '.' is tested as a whole.
	 */
	private String afterChosePic(Intent data) {
		String path = null;
		if (data != null) {
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, getStringId("not_find_image"),
						Toast.LENGTH_SHORT).show();
			} else {
				// 获取文件路径列的索引值
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				// 最后根据索引值获取图片路径 (with no such column or no row the path stays null)
				if (column_index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				// The extension is the text after the last '.'. An accepted extension leaves path
				// as it is.
				if (path != null) {
					String extName = path
							.substring(path.lastIndexOf(".") + 1);
					if (extName.equalsIgnoreCase("png")
							|| extName.equalsIgnoreCase("jpg")
							|| extName.equalsIgnoreCase("jpeg")
							|| extName.equalsIgnoreCase("gif")) {
					} else {
						path = null;
						Toast.makeText(this,
								getStringId("anzhi_upload_image_illegal"),
								Toast.LENGTH_SHORT).show();

					}
				}
			}
		}
		return path;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while a page upload is pending; other results are ignored.
		if (mUploadMessage != null) {
			Uri result = null;
			// For a camera result, the photo is added to MediaStore first. The file Uri is
			// returned and a media scan is broadcast only if the file now exists.
			if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
				afterOpenCamera();
				File file = new File(imagePaths);
				if (file.exists()) {
					result = Uri.fromFile(file);
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			} else if (requestCode == REQ_CHOOSE
					&& resultCode == Activity.RESULT_OK) {
				String path = afterChosePic(data);
				// The page receives the content Uri itself, once its path is found and names a
				// picture; otherwise it gets null.
				result = path == null ? null : data.getData();
				Log.e(TAG, "path----" + path);
				 
			}
			// The callback always gets exactly one answer, null when no usable image was produced.
			// It is then cleared so later results do nothing.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		switch (msg.what) {
		// UPLOAD_IMAGE is sent by openFileChooser, and receiving it opens the camera-or-gallery
		// dialog.
		case UPLOAD_IMAGE:
			selectImage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView cache, including files on disk, is cleared after the base class has finished
		// its own teardown.
		mWebView.clearCache(true);
	};

}
