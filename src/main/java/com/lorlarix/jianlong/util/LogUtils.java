/*
 * Static wrappers around android.util.Log that write only after setDebugable(true), since
 * sDebuggable starts false. Every tag is sTag followed by the caller's tag. The string methods
 * split long messages into pieces of at most 2048 characters, so no part of a long message is
 * lost. markStart and elapsed share one static timestamp to log the time between calls. The state
 * is static and has no locking, so setTag and setDebugable affect every caller at once.
 */
package com.lorlarix.jianlong.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {
	// Configuration debugable
	private static String sTag = "AnzhiUserCennter----";
	/**
	 * Because this starts false, every logging call in the program does nothing until
	 * setDebugable(true) is called.
	 */
	private static boolean sDebuggable = false;
	private static long sTimestamp = 0;
	/**
	 * Size of each chunk in characters; a 5000-character message becomes three entries: 0–2048,
	 * 2048–4096 and 4096–5000.
	 */
	private static final int MAX_LOG_LINE_LENGTH = 2048;

	/**
	 * Configure Log to set label
	 * 
	 * @param tag
	 */
	public static void setTag(String tag) {
		sTag = tag;
	}

	/**
	 * Output information level
	 */
	public static void i(String tag, String msg) {
		if (sDebuggable) {
			if (msg != null && msg.length() > 0) {
				int start = 0;
				int length = msg.length();
				int end = start + MAX_LOG_LINE_LENGTH;
				// The loop writes only full chunks, and the line after it writes the remainder,
				// which may be shorter; a message of exactly 2048 characters skips the loop and
				// goes out in one entry.
				while (end < length) {
					Log.i(sTag + tag, msg.substring(start, end));
					start = end;
					end += MAX_LOG_LINE_LENGTH;
				}
				Log.i(sTag + tag, msg.substring(start, length));
			}
			else
				Log.i(sTag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (sDebuggable) {
			if (msg != null && msg.length() > 0) {
				int start = 0;
				int length = msg.length();
				int end = start + MAX_LOG_LINE_LENGTH;
				while (end < length) {
					Log.v(sTag + tag, msg.substring(start, end));
					start = end;
					end += MAX_LOG_LINE_LENGTH;
				}
				Log.v(sTag + tag, msg.substring(start, length));
			}
			else
				Log.v(sTag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sDebuggable) {
			if (msg != null && msg.length() > 0) {
				int start = 0;
				int length = msg.length();
				int end = start + MAX_LOG_LINE_LENGTH;
				while (end < length) {
					Log.d(sTag + tag, msg.substring(start, end));
					start = end;
					end += MAX_LOG_LINE_LENGTH;
				}
				Log.d(sTag + tag, msg.substring(start, length));
			}
			else
				Log.d(sTag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (sDebuggable) {
			if (msg != null && msg.length() > 0) {
				int start = 0;
				int length = msg.length();
				int end = start + MAX_LOG_LINE_LENGTH;
				while (end < length) {
					Log.w(sTag + tag, msg.substring(start, end));
					start = end;
					end += MAX_LOG_LINE_LENGTH;
				}
				Log.w(sTag + tag, msg.substring(start, length));
			}
			else
				Log.w(sTag, String.valueOf(msg));
		}
	}

	public static void w(String tag, Throwable tr) {
		if (sDebuggable) {
			Log.w(sTag + tag, "", tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		// Unlike the other overloads, a null message here logs nothing, not even the throwable.
		if (sDebuggable && msg != null)
			Log.w(sTag + tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (sDebuggable) {
			if (msg != null && msg.length() > 0) {
				int start = 0;
				int length = msg.length();
				int end = start + MAX_LOG_LINE_LENGTH;
				while (end < length) {
					Log.e(sTag + tag, msg.substring(start, end));
					start = end;
					end += MAX_LOG_LINE_LENGTH;
				}
				Log.e(sTag + tag, msg.substring(start, length));
			}
			else
				Log.e(sTag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (sDebuggable) {
			Log.e(sTag + tag, "", tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sDebuggable)
			Log.e(sTag + tag, msg, tr);
	}

	public static void markStart(String msg) {
		sTimestamp = System.currentTimeMillis();
		// The timer is reset even when msg is empty; only the log line is skipped.
		if (!TextUtils.isEmpty(msg))
			e("", "[Started|" + sTimestamp + "]" + msg);
	}

	public static void elapsed(String msg) {
		long interval = System.currentTimeMillis();
		// Measured from the last markStart or elapsed call; before any markStart, sTimestamp is 0,
		// so the first result is the whole epoch time in milliseconds.
		long time = interval - sTimestamp;
		// Resetting here makes successive elapsed calls report the duration of each step, not the
		// running total.
		sTimestamp = interval;
		e("", "[Elapsed|" + time + "]" + msg);
	}

	public static boolean isDebugable() {
		return sDebuggable;
	}

	public static void setDebugable(boolean flag) {
		sDebuggable = flag;
	}

	/**
	 * Returns the full printed stack trace as text, or an empty string for null.
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}
}
