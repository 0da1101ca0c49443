/*
 * Gathers device facts for the engine: build fields, telephony and Wi-Fi identifiers, CPU lines
 * from /proc/cpuinfo, memory figures from /proc/meminfo, and screen size and orientation. The
 * constructor stores its Context in a static field, then fills every instance field by calling the
 * static getters. The getters that reach a system service therefore depend on some instance having
 * been built first. Most getters catch their own failures, print them and return a fallback (null,
 * -1, an empty string or a zero point) instead of throwing. getScreenOrientation and getMacAddress
 * have no such guard.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Cocos2dxDeviceInfo {
	/**
	 * Codes returned by getCellNetworkType; -1 is kept apart from 0 so a caller can tell
	 * "telephony could not be reached" from "network type not recognised".
	 */
	public static final int cellnetwork_type_unknown = 0;
	public static final int cellnetwork_type_gprs = 1;
	public static final int cellnetwork_type_edge = 2;
	public static final int cellnetwork_type_umts = 3;
	public static final int cellnetwork_type_cdma = 4;
	public static final int cellnetwork_type_evdo_0 = 5;
	public static final int cellnetwork_type_evdo_a = 6;
	public static final int cellnetwork_type_1xrtt = 7;
	public static final int cellnetwork_type_hsdpa = 8;
	public static final int cellnetwork_type_hsupa = 9;
	public static final int cellnetwork_type_hspa = 10;
	public static final int cellnetwork_type_iden = 11;
	public static final int cellnetwork_type_evdo_b = 12;
	public static final int cellnetwork_type_lte = 13;
	public static final int cellnetwork_type_ehrpd = 14;
	public static final int cellnetwork_type_hspap = 15;
	public static final int cellnetwork_type_error = -1;
	/**
	 * Snapshot filled once by the constructor; the setters only overwrite this stored copy and do
	 * not change what the static getters report.
	 */
	private String mName;
	private String mModel;
	private String mSerial;
	private String mWifiMacAddress;
	private String mSimCountryCode;
	private String mSimSerial;
	private String mCpuSerial;
	private String mcpuModel;
	private String mSystemName;
	private String mSystemVersion;
	/**
	 * Shared by every instance and every static getter, and replaced on each construction, so the
	 * most recent Context wins. While it is null the service lookups throw NullPointerException,
	 * which the guarded getters catch and turn into their fallback values.
	 */
	private static Context mContext = null;

	public Cocos2dxDeviceInfo(Context context) {
		// Must be assigned before the calls below, since several of them look up system services
		// through it.
		Cocos2dxDeviceInfo.mContext = context;

		this.setmName(Build.PRODUCT);
		this.setmModel(Cocos2dxDeviceInfo.getDeviceModel());
		this.setmSerial(Cocos2dxDeviceInfo.getDeviceSerial());
		this.setmWifiMacAddress(Cocos2dxDeviceInfo.getWifiMacaddress());
		this.setmSimCountryCode(Cocos2dxDeviceInfo.getSimCountrycode());
		this.setmSimSerial(Cocos2dxDeviceInfo.getSimSerial());
		this.setmCpuSerial(Cocos2dxDeviceInfo.getCpuSerial());
		this.setMcpuModel(Cocos2dxDeviceInfo.getCpuModel());
		this.setmSystemName("Android");
		this.setmSystemVersion(Cocos2dxDeviceInfo.getSystemVersion());
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmModel() {
		return mModel;
	}

	public void setmModel(String mModel) {
		this.mModel = mModel;
	}

	public String getmSerial() {
		return mSerial;
	}

	public void setmSerial(String mSerial) {
		this.mSerial = mSerial;
	}

	public String getmWifiMacAddress() {
		return mWifiMacAddress;
	}

	public void setmWifiMacAddress(String mWifiMacAddress) {
		this.mWifiMacAddress = mWifiMacAddress;
	}

	public String getmSimCountryCode() {
		return mSimCountryCode;
	}

	public void setmSimCountryCode(String mSimCountryCode) {
		this.mSimCountryCode = mSimCountryCode;
	}

	public String getmSimSerial() {
		return mSimSerial;
	}

	public void setmSimSerial(String mSimSerial) {
		this.mSimSerial = mSimSerial;
	}

	public String getmCpuSerial() {
		return mCpuSerial;
	}

	public void setmCpuSerial(String mCpuSerial) {
		this.mCpuSerial = mCpuSerial;
	}

	public String getMcpuModel() {
		return mcpuModel;
	}

	public void setMcpuModel(String mcpuModel) {
		this.mcpuModel = mcpuModel;
	}

	public String getmSystemName() {
		return mSystemName;
	}

	public void setmSystemName(String mSystemName) {
		this.mSystemName = mSystemName;
	}

	public String getmSystemVersion() {
		return mSystemVersion;
	}

	public void setmSystemVersion(String mSystemVersion) {
		this.mSystemVersion = mSystemVersion;
	}

	/**
	 * Turns a null service lookup into a checked exception, so each caller's single catch block
	 * handles a missing service and a null context the same way.
	 */
	private static TelephonyManager getTelephonyManager() throws Exception {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) {
			throw new Exception("Get TelephoneyManager fail!");
		}
		return telephonyManager;
	}

	private static WifiManager getWifiManager() throws Exception {
		WifiManager wifimanager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (null == wifimanager) {
			throw new Exception("get WifiManager fail!");
		}
		return wifimanager;
	}

	/**
	 * Returns MemTotal from /proc/meminfo in the units the file gives, or -1 if the file cannot be
	 * read or no line matches. Every line is scanned without breaking, so the last line containing
	 * the text wins. Example: "MemTotal:  2048000 kB" gives 2048000 after cutting at the first
	 * colon, removing "kB" and trimming.
	 */
	public static final long getMemorySize() {
		FileReader fr = null;
		BufferedReader reader = null;
		long memtotal = -1;
		try {
			fr = new FileReader("/proc/meminfo");
			if (null != fr) {
				reader = new BufferedReader(fr, 8 * 1024);
				if (null != reader) {
					String str = null;
					while ((str = reader.readLine()) != null) {
						if (str.indexOf("MemTotal") > -1) {
							// Only IOException is caught, so a value that does not parse as a long
							// propagates NumberFormatException to the caller.
							memtotal = Long.parseLong(str.substring(
									str.indexOf(":") + 1, str.length()).replace("kB", "").trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (null != fr) {
					fr.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return memtotal;
	}

	/**
	 * Same scan and parsing as getMemorySize, applied to lines containing "MemFree"; -1 on a read
	 * failure or when nothing matches.
	 */
	public static final long getMemoryFree() {
		FileReader fr = null;
		BufferedReader reader = null;
		long memfree = -1;
		try {
			fr = new FileReader("/proc/meminfo");
			if (null != fr) {
				reader = new BufferedReader(fr, 8192);
				if (null != reader) {
					String str = null;
					while ((str = reader.readLine()) != null) {
						if (str.indexOf("MemFree") > -1) {
							memfree = Long.parseLong(str.substring(
									str.indexOf(":") + 1, str.length()).replace("kB", "").trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (null != fr) {
					fr.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return memfree;
	}

	public static final int getCellNetworkType() {
		// Starts at -1 so a failure to get the telephony service, which skips the switch entirely,
		// is reported as error rather than unknown.
		int type = Cocos2dxDeviceInfo.cellnetwork_type_error;
		try {
			TelephonyManager telManager = getTelephonyManager();
			int network_type = telManager.getNetworkType();
			switch (network_type) {
			// Each platform code maps to the constant of the same value; any other code reports
			// unknown (0).
			case TelephonyManager.NETWORK_TYPE_GPRS:
				type = cellnetwork_type_gprs;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				type = cellnetwork_type_edge;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				type = cellnetwork_type_umts;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				type = cellnetwork_type_cdma;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				type = cellnetwork_type_evdo_0;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				type = cellnetwork_type_evdo_a;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				type = cellnetwork_type_1xrtt;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				type = cellnetwork_type_hsdpa;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				type = cellnetwork_type_hsupa;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				type = cellnetwork_type_hspa;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				type = cellnetwork_type_iden;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				type = cellnetwork_type_evdo_b;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				type = cellnetwork_type_lte;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				type = cellnetwork_type_ehrpd;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				type = cellnetwork_type_hspap;
				break;
			default:
				type = cellnetwork_type_unknown;
				break;
			}
		} catch (Exception ex) {
			System.out.println("java get cell network type fail!");
			ex.printStackTrace();
		}
		return type;
	}

	public static final WindowManager getWindowManager() throws Exception {
		WindowManager windowmanger = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		if (null == windowmanger) {
			throw new Exception("get WindowManager fail!");
		}
		return windowmanger;
	}

	/**
	 * Reads the default display's metrics in pixels; any failure, including a null context or a
	 * missing window service, yields (0, 0) rather than null.
	 */
	public static final Point getScreensize() {
		Point resolution = null;
		try {
			final DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			resolution = new Point(dm.widthPixels, dm.heightPixels);
		} catch (Exception e) {
			resolution = new Point(0, 0);
			e.printStackTrace();
		}
		return resolution;
	}

	/**
	 * Values returned by getScreenOrientation; of these, that method only ever produces 0 and 3.
	 */
	public final static int SCREEN_ORIENTATION_HOME_DOWN = 0;
	public final static int SCREEN_ORIENTATION_HOME_OVER = 1;
	public final static int SCREEN_ORIENTATION_HOME_LEFT = 2;
	public final static int SCREEN_ORIENTATION_HOME_RIGHT = 3;
	public final static int SCREEN_ORIENTATION_UNKNOWN = -1;

	/**
	 * Landscape maps to 0 and portrait to 3; any other configuration value falls through to the
	 * initial 0. mContext is used outside any try block, so calling this before an instance exists
	 * throws to the caller.
	 */
	public static final int getScreenOrientation() {
		int orientation = SCREEN_ORIENTATION_HOME_DOWN;
		Configuration cfg = mContext.getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = SCREEN_ORIENTATION_HOME_DOWN;
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = SCREEN_ORIENTATION_HOME_RIGHT;
		}
		return orientation;
	}

	/**
	 * Runs cat as a child process and returns the trimmed text after the first colon on the first
	 * line containing "Serial". It returns null if no line matches or the command fails. Example:
	 * "Serial : 1234" yields "1234".
	 */
	public static String getCpuSerial() {
		String str = "", cpuAddress = null;
		InputStreamReader isr = null;
		LineNumberReader lnr = null;

		try {
			java.lang.Process process = Runtime.getRuntime().exec(
					"cat /proc/cpuinfo");
			isr = new InputStreamReader(process.getInputStream());
			lnr = new LineNumberReader(isr);

			// The match is a case-sensitive substring test, so a line containing "Serial" anywhere
			// counts, and the loop stops at the first one.
			while ((str = lnr.readLine()) != null) {
				if (str.indexOf("Serial") > -1) {
					cpuAddress = str.substring(str.indexOf(":") + 1,
							str.length()).trim();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (null != lnr) {
					lnr.close();
				}
				if (null != isr) {
					isr.close();
				}
			} catch (Exception ex) {
				System.out.println("java get cpu reader stream close exception!");
				ex.printStackTrace();
			}
		}
		return cpuAddress;
	}

	/**
	 * Same reading as getCpuSerial, but it matches the first line containing "Processor". The test
	 * is case-sensitive, so a line spelled "processor" does not match and the result stays null.
	 */
	public static final String getCpuModel() {
		String str = "", cpuAddress = null;
		InputStreamReader isr = null;
		LineNumberReader lnr = null;

		try {
			java.lang.Process process = Runtime.getRuntime().exec(
					"cat /proc/cpuinfo");
			isr = new InputStreamReader(process.getInputStream());
			lnr = new LineNumberReader(isr);
			while ((str = lnr.readLine()) != null) {
				if (str.indexOf("Processor") > -1) {
					cpuAddress = str.substring(str.indexOf(":") + 1,
							str.length()).trim();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (null != lnr) {
					lnr.close();
				}
				if (null != isr) {
					isr.close();
				}
			} catch (Exception ex) {
				System.out.println("java get cpu reader stream close exception!");
				ex.printStackTrace();
			}
		}
		return cpuAddress;
	}

	/**
	 * Always returns the empty string; the constructor takes the name from Build.PRODUCT instead
	 * of calling this.
	 */
	public static final String getDeviceName() {
		return "";
	}

	public static final String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Returns whatever TelephonyManager.getDeviceId gives, or null when the service lookup or that
	 * call throws.
	 */
	public static final String getDeviceSerial() {
		String uuid = null;
		try {
			final TelephonyManager tm = getTelephonyManager();
			uuid = tm.getDeviceId();
		} catch (Exception ex) {
			System.out.println("java get device id fail!");
			ex.printStackTrace();
		}
		return uuid;
	}

	public static final String getWifiMacaddress() {
		// Starts as the empty string, so any failure below returns "" rather than null.
		String wifiMac = "";
		try {

			WifiManager wifimanager = getWifiManager();
			if (null == wifimanager) {
				throw new Exception("get WifiManager fail!");
			}
			if (wifimanager.isWifiEnabled()) {
				WifiInfo wifiinfo = wifimanager.getConnectionInfo();
				wifiMac = wifiinfo.getMacAddress();
			} else {
				// Wi-Fi is switched on only for reading the MAC address, then off again
				wifimanager.setWifiEnabled(true);
				WifiInfo wifiinfo = wifimanager.getConnectionInfo();
				wifiMac = wifiinfo.getMacAddress();
				// If the read above throws, the catch skips this line and Wi-Fi is left switched
				// on.
				wifimanager.setWifiEnabled(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return wifiMac;
	}

	/**
	 * Uses the passed Context, not the shared one, and has no error handling, so lookup failures
	 * reach the caller. String concatenation turns a null device ID into the text "null" before
	 * the DeviceUuidFactory value is appended.
	 */
	public final static String getMacAddress(Context context) {

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		DeviceUuidFactory uuidSpecial = new DeviceUuidFactory(context);

		return tm.getDeviceId() + uuidSpecial.getDeviceUuid();
	}

	/**
	 * On failure it prints only the exception text, without a stack trace, and returns null.
	 */
	public static final String getSimSerial() {
		String simSerialNumber = null;
		try {
			simSerialNumber = getTelephonyManager().getSimSerialNumber();
		} catch (Exception ex) {
			System.out.println("java get sim serial fail!");
			System.out.println(ex.toString());
		}
		return simSerialNumber;
	}

	/**
	 * ISO country code of the registered network, whereas getSimCountrycode reads the SIM's; null
	 * on failure.
	 */
	public static final String getNetCountrycode() {
		String countryCode = null;
		try {
			countryCode = getTelephonyManager().getNetworkCountryIso();
		} catch (Exception ex) {
			System.out.println("java get sim card country code fail!");
			ex.printStackTrace();
		}
		return countryCode;
	}

	public static final String getSimCountrycode() {
		String countryCode = null;
		try {
			countryCode = getTelephonyManager().getSimCountryIso();
		} catch (Exception ex) {
			System.out.println("java get sim card country code fail!");
			ex.printStackTrace();
		}
		return countryCode;
	}

	/**
	 * Null on failure; the message it prints is the same one the country-code getters print.
	 */
	public static final String getDeviceSoftwareVersoin() {
		String version = null;
		try {
			version = getTelephonyManager().getDeviceSoftwareVersion();
		} catch (Exception ex) {
			System.out.println("java get sim card country code fail!");
			ex.printStackTrace();
		}
		return version;
	}

	/**
	 * Combines the release name and API level; for example, release "9" with SDK_INT 28 gives
	 * "9(28)".
	 */
	public static final String getSystemVersion() {
		return new StringBuilder(Build.VERSION.RELEASE)
				.append("(")
				.append(Build.VERSION.SDK_INT)
				.append(")").toString();
	}
}
