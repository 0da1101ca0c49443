/*
 * Keeps saved login accounts in a config.xml file, one JSON object per line, and shows or hides a
 * shared loading dialog. State is static: getInstant stores the Context and readUsers derives
 * configDir from it. The save, delete and update methods then read and rewrite the file under that
 * directory, so readUsers must run first. Delete and update rebuild the file by writing the first
 * user in mode "m" and appending the rest through the duplicate-checking mode.
 */
package com.lorlarix.jianlong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lorlarix.jianlong.entity.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigStore {

	/**
	 * Replaced by each getInstant call; readUsers and getDialog use whichever Context was passed
	 * last.
	 */
	private static Context context;
	/**
	 * Assigned only in readUsers; saveUser, deleteUser and updateAutoLogin build their paths from
	 * it.
	 */
	public static String configDir;
	public static Dialog loadingDialog;
	private static UserConfigStore instance = null;

	public synchronized static UserConfigStore getInstant(Context con) {
		if (instance == null) {
			instance = new UserConfigStore();

		}
		// Set on every call, not only on first creation, so a later caller's Context replaces the
		// earlier one.
		context = con;

		return instance;
	}

	
	/**
	 * read all user
	 * @return
	 * @throws JSONException
	 */
	public static List<User> readUsers() throws JSONException {
		// Both branches stay inside the app's internal files directory; a mounted external card
		// only selects the preference subfolder.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			configDir = context.getFilesDir().getAbsolutePath()
					+ "/com.lorlarix.jl/preference";
		}else{
			configDir = context.getFilesDir().getAbsolutePath();
		}
		return readFileByLines(configDir);
	}

	/**
	 * each user parser entity user 
	 * A line that cannot be parsed ends the reading; the users before it are returned.
	 */
	public static List<User> readFileByLines(String dirPath)
			throws JSONException {
		File file = new File(dirPath);
		BufferedReader reader = null;
		String tempString = null;
		List<User> slist = new ArrayList<User>();
		try {
			JSONObject json = null;
			// With no file yet, the result is an empty list rather than an error.
			if (!new File(file + "/config.xml").exists())
				return slist;
			reader = new BufferedReader(
					new FileReader(file + "/config.xml"));
			while ((tempString = reader.readLine()) != null) {
				// Each line must be a full JSON object with all four keys; a blank line or a
				// missing key throws here.
				json = new JSONObject(tempString);
				User user = new User();
				user.setUsername(json.getString("username"));
				user.setPassword(json.getString("password"));
				user.setAutoLogin(json.getBoolean("autoLogin"));
				user.setCreate_time(json.getLong("create_time"));
				slist.add(user);
			}
			// Reached only when every line parsed; after a parse error the partial list comes back
			// unsorted.
			Collections.sort(slist, new ComparatorUser()); 
			reader.close();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return slist;
	}

	
	/**
	 * writes a user to config.xml; mode "m" rewrites the file, any other mode appends the user if not present
	 * @param user
	 * @param mode 
	 * @return
	 */
	public static boolean saveUser(User user, String mode) {
		try {
			File path = new File(configDir);
			File file = new File(configDir + "/config.xml");
			// A missing directory means a fresh file, so the user becomes its first line whatever
			// the mode.
			if (!path.exists()) {
				path.mkdirs();
				boolean flag=file.createNewFile();
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				if(flag){
				// create_time is stamped in seconds at write time, so every rewrite gives the user
				// a new value.
				writer.write("{\"username\":" + JSONObject.quote(user.getUsername()) + ","
						+ "\"password\":" + JSONObject.quote(user.getPassword()) + ","
						+ "\"autoLogin\":" + user.getAutoLogin() + ","
						+ "\"create_time\":"
						+ System.currentTimeMillis() / 1000 + "}\r\n");
				writer.close();
				}
			} else {
				//add user if not present
				if (!mode.equals("m")) {
					// Re-reads the whole file; an entry with the same username and password counts
					// as already saved, and nothing is appended.
					List<User> ulist = readFileByLines(configDir);
					for (User ust : ulist) {
						if (ust.getUsername().equals(user.getUsername())&&ust.getPassword().equals(user.getPassword()))
							return true;
					}
					BufferedWriter writer = new BufferedWriter(new FileWriter(
							file, true));
					writer.write("{\"username\":" + JSONObject.quote(user.getUsername()) + ","
							+ "\"password\":" + JSONObject.quote(user.getPassword()) + ","
							+ "\"autoLogin\":" + user.getAutoLogin() + ","
							+ "\"create_time\":"
							+ System.currentTimeMillis() / 1000 + "}\r\n");
					writer.close();
				}
				//rewrite, or clear when user is null
				else {
					// deleteUser relies on this when no account remains; the empty file later
					// reads back as an empty list.
					if(user==null){
						FileWriter  fw=new FileWriter(file);
						fw.write("");
						fw.close();
					}else{
						BufferedWriter writer = new BufferedWriter(new FileWriter(
								file));
						writer.write("{\"username\":" + JSONObject.quote(user.getUsername()) + ","
								+ "\"password\":" + JSONObject.quote(user.getPassword()) + ","
								+ "\"autoLogin\":" + user.getAutoLogin() + ","
								+ "\"create_time\":"
								+ System.currentTimeMillis() / 1000 + "}\r\n");
						writer.close();
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param delete
	 * @return
	 * @throws JSONException
	 */
	public static boolean deleteUser(User delete) throws JSONException {
		// Every entry whose name matches ignoring case is dropped, e.g. deleting "Bob" also drops
		// "bob".
		List<User> ulist = readFileByLines(configDir);
		List<User> liUser = new ArrayList<User>();
		for (User user : ulist) {
			if (!user.getUsername().equalsIgnoreCase(delete.getUsername())) {
				liUser.add(user);
			}
		}
		if (liUser != null && liUser.size() > 0) {
			for (User user : liUser) {
				// For remaining [a, b], a is written with "m", truncating the file to one line,
				// then b is appended with mode "i".
				saveUser(user, liUser.indexOf(user) == 0 ? "m" : "i");
			}
		} else {
			saveUser(null, "m");
		}
		return true;

	}

	/**
	 * 
	 * @param user
	 * @return
	 * @throws JSONException
	 */
	public static boolean updateAutoLogin(User user) throws JSONException {
		List<User> ulist = readFileByLines(configDir);
		for (User saveUser : ulist) {
			if (saveUser.getUsername().equalsIgnoreCase(user.getUsername())) {
				saveUser.setAutoLogin(user.getAutoLogin());
			}
			// Every user is rewritten, changed or not, in the order readFileByLines returned; an
			// empty list leaves the file untouched.
			saveUser(saveUser, ulist.indexOf(saveUser) == 0 ? "m" : "i");
		}
		return true;

	}

	/*
	 * show loading dialog
	 */
	public void getDialog() {
		// The style and layout are looked up by name at runtime, so they must exist in the
		// resources of the Context's package; the dialog is kept static so closeDialog can dismiss
		// it.
		loadingDialog = new Dialog(context, context.getResources().getIdentifier("Transparent_no_fullscreen", "style", context.getPackageName()));
		View contentView = View.inflate(context, context.getResources().getIdentifier("jur_loading_process_dialog_anim", "layout", context.getPackageName()), null);
		loadingDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
	}
	
	
	// static close dialog
	public static void closeDialog() {
		// Does nothing when no dialog has been shown or it is already dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
}
