/*
 * Launches AppActivity the way the launcher does and checks what start-up leaves behind: the game
 * view as the window's content, a saved version code of 1, and the app's old external data folder
 * removed.
 */
package com.lorlarix.yaow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's start, the way Android launches it; it prints what the game's window holds. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherIntentStartsTheGameView() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File stale = new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorlarix.yaow/res/old.bin");
		// Both calls must succeed, so the stale file really exists before launch and its absence
		// afterwards means something.
		assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());

		// Resolved from the manifest, so this also checks that AppActivity is the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("AppActivity window holds: " + content.getClass().getName());
		assertTrue(content instanceof LuaGLSurfaceView);
		assertEquals(1, activity.getSharedPreferences("config_shared_pref", Context.MODE_PRIVATE).getInt("version_code", 0));
		// The grandparent of stale is Android/data/com.lorlarix.yaow, so the whole folder must be
		// gone, not just res.
		assertFalse(stale.getParentFile().getParentFile().exists());
		assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
	}
}
