/*
 * Backs a list of saved accounts shown in a PopupWindow, with one row per User that shows the user
 * name and a clear button. Clearing a row deletes that user from UserConfigStore and drops it from
 * the list. When the list becomes empty, the popup is dismissed and Info.selectUser is hidden. The
 * list is held by reference, so removals also show in the caller's list.
 */
package com.lorlarix.jianlong.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlarix.jianlong.R;
import com.lorlarix.jianlong.entity.Info;
import com.lorlarix.jianlong.entity.User;

import java.util.List;

import org.json.JSONException;

public class GroupAdapter extends BaseAdapter {
	private   List<User>  list;
	private Context context;
	private PopupWindow popu;

	public GroupAdapter(Context context, List<User> remoteWindowItem, PopupWindow popu) {
		this.context = context;
		this.list = remoteWindowItem;
		this.popu = popu;

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes from the store before removing from the list. If deleteUser throws JSONException,
	 * the row stays and the error is logged, but the adapter is still refreshed.
	 */
	public void removeItem(int position) {
		try {
			if (list.size() > 0) {
				UserConfigStore.deleteUser(list.get(position));
				list.remove(position);
			}
			if (list.size() == 0) {
				popu.dismiss();
				Info.selectUser.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			Log.i("examplevendor",e.getMessage());
		}
		// Redraws the rows so each one is rebound with its new position after a removal.
		this.notifyDataSetChanged();
	}

	/**
	 * A single field that each getView call overwrites, so it holds the last bound row's views.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// A recycled row already has its ViewHolder stored as its tag.
		if (convertView != null) {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.jur_select_text, null);
			holder=new ViewHolder();
			holder.groupItem = (TextView) v.findViewById(R.id.groupItem);
			holder.groupClear = (ImageView) v.findViewById(R.id.groupClear);
			v.setTag(holder);
		}
		User user=list.get(position);
		
		// For a null entry, a recycled row keeps its earlier text and listener.
		if(user!=null){
			holder.groupItem.setText(user.getUsername());
			// Each bind creates a new listener that captures this row's current position.
			holder.groupClear.setOnClickListener(new lvButtonListener(position));
		}
		return v;
	}

	static class ViewHolder {
		TextView groupItem;
		ImageView groupClear;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			int vid = v.getId();
			// Compares the clicked view's id with the clear button's resource id from the last
			// bound holder; every row's button shares that id.
			if (vid == holder.groupClear.getId()) {
				removeItem(position);
			}
		}
	}

}
