package com.lorlarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lorlarix.iplatform.iplatform;
import com.sun.net.httpserver.HttpServer;

import accountservice.AccountService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: a fresh app state for each test, and waiting on the app's threads. */
public final class TestSupport {

	/**
	 * A device as the app meets it (storage mounted, an ANDROID_ID); and the app's singletons, kept
	 * in statics that outlive one test's Application, cleared.
	 */
	public static void resetApp() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("com.lorlarix.jianlong.util.LoginWaitThread")) {
				t.join(15000); // an auto-login of the test before
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6071");
		String[][] fields = {
				{ "com.lorlarix.jianlong.LorlarixServiceHelper", "serviceHelper", "changeUsers", "token", "openUrl" },
				{ "com.lorlarix.jianlong.Helper", "helper" },
				{ "com.lorlarix.jianlong.util.UserConfigStore", "instance", "loadingDialog", "context" },
				{ "com.lorlarix.jianlong.util.ExitUtil", "instance" },
				{ "com.lorlarix.jianlong.base.AppManager", "instance" },
				{ "com.lorlarix.jianlong.FloaticonMgr", "instance" },
				{ "com.lorlarix.jianlong.GetlayoutCfg", "getlayoutCfg" },
				{ "com.lorlarix.jianlong.util.LoginWaitThread", "flg" },
				{ "com.lorlarix.jianlong.util.AlarmTask", "alarm" },
				{ "com.lorlarix.meizi.AlarmTask", "alarm" },
				{ "com.lorlarix.jianlong.util.HttpEngine", "sInstance" } };
		for (String[] f : fields) {
			Class<?> c = Class.forName(f[0]);
			for (int i = 1; i < f.length; i++) {
				Field field = c.getDeclaredField(f[i]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		}
		Field status = Class.forName("com.lorlarix.jianlong.util.LoginWaitThread").getDeclaredField("responseStatus");
		status.setAccessible(true);
		status.set(null, true);
		((Map<?, ?>) Class.forName("com.lorlarix.jianlong.util.AlarmTask").getField("mapPend").get(null)).clear();
		((Map<?, ?>) Class.forName("com.lorlarix.meizi.AlarmTask").getField("mapPend").get(null)).clear();
	}

	/** The stand-in account service on a free port of 127.0.0.1, with iplatform's login URL at it. */
	public static HttpServer startAccountService() throws Exception {
		HttpServer service = AccountService.start(0);
		iplatform.loginUrl = "http://127.0.0.1:" + service.getAddress().getPort() + "/";
		return service;
	}

	/** A saved-users file whose line is no user. */
	public static void writeUnreadableSavedUsers() throws IOException {
		File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.lorlarix.jl/preference/config.xml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "not a saved user\r\n".getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds; the app's own threads post to it. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}

	private TestSupport() {
	}
}
