package com.lorlarix.jianlong.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class AlarmTask {
	static AlarmManager alarm;
	private Calendar calendar;
	public static Map<String,PendingIntent> mapPend = new HashMap<String,PendingIntent>();
	
	
	/**
	 * delay is in seconds. The first trigger falls on a whole minute, with delay rounded up to
	 * minutes. Example: at 10:58:30 with delay 150, minute = 58 + 3 = 61, so the alarm fires at
	 * 11:01:00.
	 */
	public void startTask(Context context,int type,String message,long delay,int repeats,String key){
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int delaySeconds=(int) delay;
		// round the delay up to whole minutes
		if(delay>0&&delay<60){
			minute=minute+1;
		}else{
			minute=delaySeconds%60>0?minute+ (delaySeconds/60+1):minute+delaySeconds/60;
		}
		
		
		if(minute!=0&&minute<60){
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
		}else{
			// A whole number of hours moves to minute 0 of that hour. A minute of 0 also lands here, when
			// delay is 0 at minute 0, and stays in this hour.
			if(minute%60==0){
				calendar.set(Calendar.MINUTE, (minute%60));
				calendar.set(Calendar.HOUR_OF_DAY, (minute/60)+hour);
			}else{
				calendar.set(Calendar.MINUTE, (minute%60));
				// The hour can reach 24 or more. Calendar is lenient by default, so it rolls over
				// into the next day.
				calendar.set(Calendar.HOUR_OF_DAY, (minute/60)+hour);
			}
		}
		
		
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int uniqueRequestCode = Objects.hashCode(key);
		
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("message",message);
		intent.putExtra("type",type);
		intent.putExtra("key",key);
		PendingIntent pend;
		
		if(repeats>=1){
			
			intent.putExtra("uniqueRequestCode", uniqueRequestCode);
			intent.putExtra("FLAG_UPDATE_CURRENT", PendingIntent.FLAG_UPDATE_CURRENT);
			// End time in seconds is the first trigger plus repeats*delay. Example: delay 60 and
			// repeats 3 stops the alarm 180 s after the first trigger.
			intent.putExtra("cancelTime", (calendar.getTimeInMillis()/1000+(repeats*delay)));
			pend  = PendingIntent.getBroadcast(context,uniqueRequestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pend  = PendingIntent.getBroadcast(context,uniqueRequestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		
		if (alarm==null){
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		if(repeats<1){
			// A reused key gets the same PendingIntent, so its alarm replaces the earlier one.
			mapPend.put(key,pend);
			alarm.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() ,pend);
		}else{
			alarm.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() , 1000 * delay, pend);
			mapPend.put(key,pend);
		}
	
	}
	public static void stopTask(Context context,String key){
		if(alarm==null){
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		// The PendingIntent is built again from the key, so an alarm set before a process restart
		// (the map then empty) is cancelled too.
		alarm.cancel(PendingIntent.getBroadcast(context, Objects.hashCode(key), new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		mapPend.remove(key);
	}
	public static void stopAllTask(Context context){
		Iterator<String> iter = mapPend.keySet().iterator();
		 while (iter.hasNext()) {
			 String key = iter.next();
		     alarm.cancel(mapPend.get(key));
		     // Removing through the iterator lets the map shrink during the loop.
		     iter.remove();
		     
		   }
	}
	
	
}
