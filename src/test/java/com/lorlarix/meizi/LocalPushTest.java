/*
 * Robolectric tests of local push. A game-side pushMessage must leave one AlarmManager alarm per
 * key, reachable through the PendingIntent that the static AlarmTask.mapPend holds under that key.
 * Broadcasting that alarm's saved intent must post a notification only when the game's process is
 * missing from the running list, and must cancel the alarm once its cancelTime has passed. The
 * com.lorlarix.jianlong.util AlarmTask is held to the same rules. Each test starts from
 * TestSupport.resetApp and a fresh AppActivity, then compares the shadow alarm list with trigger
 * times rounded to whole minutes.
 */
package com.lorlarix.meizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorlarix.TestSupport;
import com.lorlarix.yaow.AppActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local push: the game's pushMessage through iplatform and meizi, and the SDK's own alarms. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private AppActivity activity;
	/**
	 * Captured once per test; every alarm count and lookup below reads this shadow's scheduled
	 * list.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() throws Exception {
		TestSupport.resetApp();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void pushMessageSchedulesARepeatingAlarmAtTheNextWholeMinute() throws Exception {
		// unit (3 minutes, 2 hours, 1 day, 0 seconds), time, the delay in seconds it stands for;
		// the last reaches minute 0 two hours on
		int toTwoHours = 120 - Calendar.getInstance().get(Calendar.MINUTE);
		// Tracing the last case at 10:25: toTwoHours is 95, so the push asks for 95 minutes, 5700
		// seconds, and the alarm must land at 12:00:00. The 30-second case rounds up to the start
		// of the next minute.
		int[][] cases = { { 3, 2, 120 }, { 2, 1, 3600 }, { 1, 1, 86400 }, { 0, 30, 30 }, { 3, toTwoHours, toTwoHours * 60 } };
		for (int[] c : cases) {
			// Each case has its own key, so the wait never passes early on an entry an earlier
			// case left in the static map.
			final String key = "key" + c[0] + "-" + c[1];
			// The alarm is only awaited, and the minute may turn between the call and the alarm.
			// The expected time is therefore taken both before and after, and either one is
			// accepted.
			long before = wholeMinutesFromNow(c[2]);
			AppActivity.pushMessage(1, "message", c[1], c[0], key);
			TestSupport.waitFor("alarm " + key, () -> AlarmTask.mapPend.containsKey(key));
			long after = wholeMinutesFromNow(c[2]);

			ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(AlarmTask.mapPend.get(key));
			assertTrue(alarm.triggerAtTime == before || alarm.triggerAtTime == after);
			// The repeat interval is the delay in milliseconds, for example 3600 seconds gives
			// 3,600,000.
			assertEquals(c[2] * 1000L, alarm.interval);
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals("message", fired.getStringExtra("message"));
			// cancelTime is in seconds: the first trigger plus four intervals, so the hourly case
			// ends 14,400 seconds after its first alarm.
			assertEquals(alarm.triggerAtTime / 1000 + 4L * c[2], fired.getLongExtra("cancelTime", 0));
		}
	}

	@Test
	public void firedAlarmNotifiesWhenTheGameIsNotRunningAndEndsPastItsCancelTime() throws Exception {
		AppActivity.pushMessage(1, "come back", 1, 3, "daily");
		TestSupport.waitFor("alarm", () -> AlarmTask.mapPend.containsKey("daily"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(AlarmTask.mapPend.get("daily"));
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// With the game's process listed, the broadcast must post nothing and must leave the alarm
		// scheduled.
		running(AlarmReceiver.class, true);
		activity.sendBroadcast(fired);
		// Runs the work the broadcast queued on the main looper, so the receiver has acted before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(1, alarms.getScheduledAlarms().size());

		running(AlarmReceiver.class, false);
		// A copy with cancelTime 0, a time already past, so this firing must both notify and
		// cancel the repeating alarm.
		activity.sendBroadcast(new Intent(fired).putExtra("cancelTime", 0L));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("妹子", shadowOf(n).getContentTitle());
		assertEquals("赶紧进入游戏", shadowOf(n).getContentText());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** Both AlarmTasks instrumented: their System.currentTimeMillis() is Robolectric's clock, which stands still. */
	@Test
	@Config(instrumentedPackages = { "com.lorlarix.meizi", "com.lorlarix.jianlong.util" })
	public void pushesInOneMillisecondEachKeepAnAlarmThatRemovePushCancels() throws Exception {
		// The clock stands still, so all three pushes fall in the same millisecond, and each must
		// still keep its own alarm.
		for (final String key : new String[] { "a", "b", "c" }) {
			AppActivity.pushMessage(1, key, 1, 3, key);
			TestSupport.waitFor("alarm " + key, () -> AlarmTask.mapPend.containsKey(key));
		}
		assertEquals(3, alarms.getScheduledAlarms().size());

		AppActivity.removePush("a");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// With its map entry gone, removePush has no stored PendingIntent; the count falling from
		// 2 to 1 shows the alarm is cancelled all the same.
		AlarmTask.mapPend.remove("b"); // as after a restart of the process
		AppActivity.removePush("b");
		assertEquals(1, alarms.getScheduledAlarms().size());
		AppActivity.removeAllPush();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertTrue(AlarmTask.mapPend.isEmpty());

		// The SDK's AlarmTask must follow the same rule: three keys give three alarms, and
		// stopTask still cancels after its map is cleared.
		com.lorlarix.jianlong.util.AlarmTask task = new com.lorlarix.jianlong.util.AlarmTask();
		for (String key : new String[] { "s1", "s2", "s3" }) {
			task.startTask(activity, 1, "sdk", 60, 2, key);
		}
		assertEquals(3, alarms.getScheduledAlarms().size());
		com.lorlarix.jianlong.util.AlarmTask.mapPend.clear();
		com.lorlarix.jianlong.util.AlarmTask.stopTask(activity, "s1");
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void bothLocalPushServicesPostTheirNotification() {
		Robolectric.buildService(com.lorlarix.meizi.LocalPushService.class).create().get().showNotification();
		Robolectric.buildService(com.lorlarix.jianlong.util.LocalPushService.class).create().get().showNotification();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		// The notification is picked by its icon, not by its place in the list. Its content intent
		// must open AppActivity.
		assertEquals(AppActivity.class.getName(),
				shadowOf(posted.get(posted.get(0).icon == com.lorlarix.yaow.R.drawable.jur__gray_button__focused ? 0 : 1)
						.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sdkAlarmsStartStopAndNotify() throws Exception {
		com.lorlarix.jianlong.util.AlarmTask task = new com.lorlarix.jianlong.util.AlarmTask();
		task.startTask(activity, 1, "sdk", 60, 2, "s1");
		task.startTask(activity, 1, "sdk", 90, 0, "s2");
		int toTwoHours = 120 - Calendar.getInstance().get(Calendar.MINUTE);
		long before = wholeMinutesFromNow(toTwoHours * 60);
		task.startTask(activity, 1, "sdk", toTwoHours * 60, 0, "s3");
		long at = alarmOf(com.lorlarix.jianlong.util.AlarmTask.mapPend.get("s3")).triggerAtTime;
		assertTrue(at == before || at == wholeMinutesFromNow(toTwoHours * 60));
		ShadowAlarmManager.ScheduledAlarm repeating = alarmOf(com.lorlarix.jianlong.util.AlarmTask.mapPend.get("s1"));
		assertEquals(60000L, repeating.interval);
		// 90 seconds rounds up to two minutes: at 10:25:40 the expected trigger is 10:27:00.
		assertEquals(wholeMinutesFromNow(90), alarmOf(com.lorlarix.jianlong.util.AlarmTask.mapPend.get("s2")).triggerAtTime);

		com.lorlarix.jianlong.util.AlarmTask.stopTask(activity, "s2");
		assertEquals(2, alarms.getScheduledAlarms().size());
		Intent fired = shadowOf(repeating.operation).getSavedIntent();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		running(com.lorlarix.jianlong.util.AlarmReceiver.class, true);
		activity.sendBroadcast(fired);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		running(com.lorlarix.jianlong.util.AlarmReceiver.class, false);
		activity.sendBroadcast(new Intent(fired).putExtra("cancelTime", 0L));
		shadowOf(Looper.getMainLooper()).idle();
		// Past its cancelTime, s1's firing cancels s1, so only s3 is left.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(com.lorlarix.yaow.R.drawable.jur_logo, shadowOf(nm).getAllNotifications().get(0).icon);

		com.lorlarix.jianlong.util.AlarmTask.stopAllTask(activity);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** The receiver's own process, as the manifest gives it, runs; the game's too when it is running. */
	private void running(Class<?> receiver, boolean game) throws Exception {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// Read from the receiver's manifest entry, so the list always holds the receiver's own
		// process.
		String own = activity.getPackageManager().getReceiverInfo(new ComponentName(activity, receiver), 0).processName;
		// The second argument is a pid; 2 and 1 only keep the two entries apart.
		processes.add(new ActivityManager.RunningAppProcessInfo(own, 2, null));
		if (game) {
			processes.add(new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null));
		}
		// Replaces the whole list, so passing false drops a game entry set by an earlier call.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	private ShadowAlarmManager.ScheduledAlarm alarmOf(PendingIntent pend) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation.equals(pend)) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm for " + pend);
	}

	/** Second 0 of the minute that a delay of this many seconds, rounded up to minutes, reaches. */
	private static long wholeMinutesFromNow(long seconds) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// (seconds + 59) / 60 rounds up: 30 gives 1 minute, 90 gives 2, 120 gives 2 and 86400
		// gives 1440. Seconds are zeroed first, so 120 seconds from 10:25:40 is 10:27:00.
		c.add(Calendar.MINUTE, (int) ((seconds + 59) / 60));
		return c.getTimeInMillis();
	}
}
