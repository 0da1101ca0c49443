package com.lorlarix.jianlong.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlarix.jianlong.R;

/**
 * Rows of the feedback type popup. A row's index is the type sent with the feedback, so args
 * keeps its order.
 */
public class FeedBackGroupAdapter extends BaseAdapter {
	public static String[] args = { "游戏问题", "账号问题", "充值问题", "意见建议", "其他" };
	private Context context;

	public FeedBackGroupAdapter(Context context, PopupWindow popu) {
		this.context = context;
	}

	public int getCount() {
		return args.length;
	}

	public Object getItem(int position) {
		return args[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.jur_feedback_field, null);
		}
		((TextView) v.findViewById(R.id.jur_fb_type)).setText(args[position]);
		return v;
	}
}
