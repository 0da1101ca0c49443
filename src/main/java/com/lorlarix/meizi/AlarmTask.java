package com.lorlarix.meizi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Schedules AlarmReceiver broadcasts and keeps each PendingIntent under its key, so the alarm can
 * be cancelled later.
 */
public class AlarmTask {

	private  Calendar calendar;	
	static AlarmManager  alarm;
	public static Map<String,PendingIntent> mapPend = new HashMap<String,PendingIntent>();
	
	
	/**
	 * 启动一个定时任务
	 * @param context
	 * @param type
	 * @param message
	 * @param delay 延迟秒数
	 * @param repeats
	 * @param key
	 */
 public void startTask(Context context, int type, String message, long delay, int repeats,String key  ){
	  
    	       
    	           calendar = Calendar.getInstance();
				int h=calendar.get(Calendar.HOUR_OF_DAY);
				int m=calendar.get(Calendar.MINUTE);
				// The delay is rounded up to whole minutes, and the alarm fires at second 0 of
				// that minute. At 10:58:30 with delay 150: s0=30, m0=3, m=61, so it fires at
				// 11:01:00.
				int s=(int)delay;
				int s0=s%60;//会剩下的多余秒
				int m0=s/60;//整分钟
				if(s0>0){
					m0++;
					
				}
				
				calendar.setTimeInMillis(System.currentTimeMillis());//设定一个定时任务的时间
				
				// A delay of 1 to 59 seconds moves to the next minute boundary, so the real wait
				// is anywhere below 60 seconds.
				if(delay>0&&delay<60){
					m++;
				}else{
				m+=m0;
				}
				if(m>0&&m<60){
				calendar.set(Calendar.MINUTE,m);
				calendar.set(Calendar.HOUR_OF_DAY,h);
				}else if(m%60==0){
					calendar.set(Calendar.MINUTE,0);
					h+=m/60;
					calendar.set(Calendar.HOUR_OF_DAY,h);
				}else{
					int ms=m%60;
					calendar.set(Calendar.MINUTE,ms);
					h+=m/60;
					calendar.set(Calendar.HOUR_OF_DAY,h);
				}
			
				calendar.set(Calendar.SECOND, 0);
		        calendar.set(Calendar.MILLISECOND, 0);
		        
		        int uniqueRequestCode = Objects.hashCode(key);
	
		    	Intent intent = new Intent(context, AlarmReceiver.class);
		    	intent.putExtra("message", message);
		    	intent.putExtra("type", type);	
		    	intent.putExtra("key", key);
				if (repeats >= 1){					
				   
					intent.putExtra("uniqueRequestCode",uniqueRequestCode);
					intent.putExtra("FLAG_UPDATE_CURRENT", PendingIntent.FLAG_UPDATE_CURRENT);
					// In seconds: first fire time plus repeats times the interval. A first fire at
					// 1000 s with a 60 s interval and 4 repeats gives 1240.
					long cancelTime = calendar.getTimeInMillis()/1000+repeats*delay;
					intent.putExtra("cancelTime", cancelTime);
		    		
				}
				
				PendingIntent pend = PendingIntent.getBroadcast(context, uniqueRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
				if(alarm == null)
					alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				if (repeats < 1){  
					
				    // A duplicate key gets the same PendingIntent, so its alarm replaces the one
				    // held under it.
				    mapPend.put(key, pend);
					alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pend);
	                } 
				else{ 
	                // The interval in milliseconds comes from the same delay in seconds.
	                alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delay*1000, pend);
	                mapPend.put(key, pend);	             
	                 } 
         
    }

 
 public static void stopTask( Context context,String key){   
	 if(alarm == null)
		alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  
	 // The PendingIntent is built again from the key, so an alarm set before a process restart
	 // (the map then empty) is cancelled too.
	 alarm.cancel(PendingIntent.getBroadcast(context, Objects.hashCode(key), new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	 mapPend.remove(key);
    }
 
 /**
  * Relies on alarm having been set by an earlier startTask or stopTask call.
  */
 public static void stopAllTask( Context context){   
	 Iterator<String> iter = mapPend.keySet().iterator(); 
	 while (iter.hasNext()) { 
		 String key= iter.next(); 
		 alarm.cancel(mapPend.get(key));
		 iter.remove();

	 } 
	
 
    }
}
