/*
 * Collects a user's problem report and sends it to the server. Tapping the problem-type row opens
 * a popup list; the picked row sets both the label text and `type`. Tapping submit checks that the
 * description has at least 10 characters. It then builds a FeedBack from the form on
 * `cachedThreadPool` and passes it to `NetClient.addSug`. The returned object is read back on the
 * main looper: status 0 shows a toast and closes the screen, and any other status shows a
 * different toast. The popup is built on first use and reused after that.
 */
package com.lorlarix.jianlong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.base.BaseActivity;
import com.lorlarix.jianlong.entity.FeedBack;
import com.lorlarix.jianlong.service.INet.NetClient;
import com.lorlarix.jianlong.service.NetClientImpl;
import com.lorlarix.jianlong.util.FeedBackGroupAdapter;
import com.lorlarix.jianlong.util.UserConfigStore;

import org.json.JSONException;

public class UserFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnSave;

	/**
	 * Created lazily by showWindow on the first tap and kept, so the list and adapter are built
	 * only once. removeView sets it back to null.
	 */
	public PopupWindow popupWindow;
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	private LinearLayout problem_layout;

	private RadioButton rb_fb;
	private TextView txt_type;
	private EditText txt_fb;
	private EditText txt_phone;

	private ListView lv;

	public FeedBack feed;
	private NetClient net;

	private View rootView;

	/**
	 * Row index picked in the popup list; copied into the FeedBack on submit.
	 */
	private Integer type;

	@Override
	public void onClick(View v) {
		// Both the type row and the submit button share this listener, so the view id picks the
		// branch.
		if (v.getId() == problem_layout.getId()) {
			try {
				showWindow(v);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (v.getId() == btnSave.getId()) {

			final String desc = txt_fb.getText().toString();
			final String phone = txt_phone.getText().toString();
			if (desc == null || phone == null) {
				Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd*\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd\ufffd\ufffd");
			} else if (desc.length() < 10) {
				Helper.getInstant(getApplicationContext()).Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\ufffd\ufffd\ufffd10\ufffd\ufffd\ufffd\ufffd");
			} else {
				// The network call runs on the base class's thread pool; the form values are
				// copied into final locals first so the worker can read them.
				cachedThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						feed = new FeedBack();
						feed.setContent(desc);
						feed.setMobile(phone);
						feed.setType(type);
						feed.setUsername("acme");
						feed.setAppid("YOUR_APP_ID");
						feed.setAppkey("YOUR_APP_KEY");
						net = new NetClientImpl();
						// The request object is replaced by the server's reply, and that reply's
						// status is what the main-thread check below reads through the shared
						// `feed` field.
						feed = net.addSug(feed);
						// Toasts and finish must run on the UI thread, so the result is handled
						// through a Handler on the main looper.
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										if (feed.getStatus() == 0) {
											Helper.getInstant(
													getApplicationContext())
													.Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
											finish();

										} else {
											Helper.getInstant(
													getApplicationContext())
													.Toast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
										}
									}
								});
					}
				});

			}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	@Override
	public View createView() {
		rootView = View.inflate(this, getLayoutId("jur_user_feedback"), null);
		txt_fb = (EditText) findViewByName(rootView, "jur_fb_problem");
		txt_phone = (EditText) findViewByName(rootView, "jur_my_phone");
		txt_type = (TextView) findViewByName(rootView,
				"jur_fb_problem_type");
		// Each edit of the phone field reaches changeButtonStatusByInput through the base watcher.
		txt_phone.addTextChangedListener(mWatcher);
		btnSave = (Button) findViewByName(rootView, "jur_feedback_submit");
		btnSave.setOnClickListener(this);
		problem_layout = (LinearLayout) findViewByName(rootView,
				"jur_fb_problem_type_layout");
		problem_layout.setOnClickListener(this);
		return rootView;
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	/**
	 * Removes the floating layout only when both the window manager and the layout are set. Any
	 * exception from removal is swallowed.
	 */
	public void removeView() {
		try {
			if (mWindowManager != null && mFloatLayout != null) {
				mWindowManager.removeView(mFloatLayout);
				popupWindow = null;
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void changeButtonStatusByInput(int id, CharSequence s) {
		if (id == txt_phone.getId()) {
			// Only phone-field edits are handled: the base class's changeButtonStatus gets
			// btnSave, the current text and 11.
			changeButtonStatus(btnSave, s, 11);
		}
	}

	@SuppressLint("InlinedApi")
	private void showWindow(View parent) throws JSONException {

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflate = layoutInflater.inflate(
					R.layout.jur_feedback_listview, null);
			lv = (ListView) inflate.findViewById(R.id.jur_feedback_list);
			UserConfigStore.getInstant(this);
			UserConfigStore.readUsers();
			// The popup width comes from the dimension's string form, cut at the first '.'. For
			// example, "470.0dip" becomes "470", which gives 470 pixels. The string must contain a
			// '.', or substring fails.
			popupWindow = new PopupWindow(inflate,
					Integer.parseInt(getString(R.dimen.size_470).substring(0,
							getString(R.dimen.size_470).indexOf('.'))),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			FeedBackGroupAdapter feedBackGroupAdapter = new FeedBackGroupAdapter(
					this, popupWindow);
			lv.setAdapter(feedBackGroupAdapter);

		}
		// These settings are reapplied on every show, including reuse of an existing popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0,
				0);

		// The click listener is set again on each show. Row position indexes
		// FeedBackGroupAdapter.args, so args needs an entry for every row. For example, tapping
		// row 2 shows args[2] and sets type to 2.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				txt_type.setText(FeedBackGroupAdapter.args[position]);
				
				type=position;
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}
}
