/*
 * Handles a reminder alarm. It looks up the enabled reminder named by the intent's ID, writes a
 * new row for it through the RemindDataTable provider, alerts the user, and arms the next alarm.
 * The alert is a dialog plus a handler message to DrawerActivity when the top task belongs to this
 * package, and otherwise a system notification that opens WelcomeActivity. The reminder's value is
 * read as a weekday bit mask and its time as hour:minute. Each firing schedules only the next one,
 * so a missing or disabled reminder stops the chain.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.adamelements.drameza.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Util.Util;
import tw.com.Drameza.Welcome.WelcomeActivity;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Action put on the re-armed intent, so the next alarm comes back to this receiver.
	 */
	public static final String AL_ACTION = "tw.com.Drameza.action.AL_ACTION";
	public static final String PREF_NEXT_REMIND_TIME= "Next remind time";
	private static final String TAG = "DrameZa";
	boolean m_hasNext = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String[] strMessages = new String[6];
		int dataType = 0, usingType = 0, timeType = 0, value = 0;
		int remindId = -1, newRemindId = 0;
		String strAccount = "", strTime = "";
		String strMessage, strTitle;
		boolean isRemind = false;
		
		remindId = intent.getIntExtra("ID", -1);
		strMessages[0] = "";
		strMessages[1] = context.getResources().getString(R.string.str_remind_to_blood_pressure);
		strMessages[2] = context.getResources().getString(R.string.str_remind_to_blood_glucose);
		strMessages[3] = context.getResources().getString(R.string.str_remind_to_cholesterol);
		strMessages[4] = context.getResources().getString(R.string.str_remind_to_weight);
		strMessages[5] = context.getResources().getString(R.string.str_remind_to_temperature);
		
		Calendar calendar = Calendar.getInstance();
		// Day index with Monday as 0 and Sunday as 6
		int dayOfWeekNow = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
		int minuteNow = calendar.get(Calendar.MINUTE);
		
		// An intent without an ID searches for -1; only an enabled (BEUSE = 1) row can match.
		String selection = "ID = " + remindId + " and BEUSE = 1";
		Cursor c = context.getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection,
				selection, null, "ID DESC");
		if (c.moveToFirst())
		{
			isRemind = true;
			// Columns are read by position in RemindDataTable.Projection, so that order must match
			// these indices.
			dataType = c.getInt(1);
			usingType = c.getInt(2);
			timeType = c.getInt(3);
			value = c.getInt(4);
			strTime = c.getString(5);
			strAccount = c.getString(7);
		}
		
		c.close();		
		
		if(isRemind)
		{	
			//Add remind message into DB		
			Uri uri = RemindDataTable.CONTENT_URI;
			ContentValues values = new ContentValues();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date now = new Date();
		
			String strnow = sdf.format(now);
		
			values.put("ACCOUNT", strAccount);
			// The new row's DATATYPE is the reminder's type plus 10, and its VALUE holds the
			// current time in milliseconds.
			values.put("DATATYPE", dataType + 10);
			values.put("USINGTYPE", usingType);
			values.put("TIMETYPE", timeType);
			values.put("VALUE", System.currentTimeMillis());
			values.put("DATE", strnow);
		
			uri = context.getContentResolver().insert(uri, values);
			
			// The provider's row id becomes the notification id and the ID extra. It stays 0 when
			// the insert returns null.
			if(uri != null)
				newRemindId = Integer.valueOf(uri.getLastPathSegment());
			
			strTitle = context.getResources().getString(R.string.str_remind_title);
			
			// The message is chosen like this: type 0 uses strMessages[1]; type 1 uses [2] or [3]
			// by usingType; type 2 uses [4]; any other type uses [5]. Entry [0] is never picked.
			if(dataType == 0)
				strMessage = strMessages[1];
			else if(dataType == 1)
			{
				if(usingType == 0)
					strMessage = strMessages[2];
				else
					strMessage = strMessages[3];
			}
			else if (dataType == 2)
				strMessage = strMessages[4];
			else
				strMessage = strMessages[5];
			
			if(isForeground(context))
			{
				DrawerActivity.getHandler().sendEmptyMessage(1);
				Util.systemMessageDialog(context, strMessage, strTitle);
			}
			else
			{
				Intent it = new Intent(context, WelcomeActivity.class);
				it.putExtra("Account", strAccount);
				it.putExtra("Function", dataType + 2);
				it.putExtra("ID", newRemindId);
				
				// The request code is dataType + 2, and FLAG_UPDATE_CURRENT is set. Reminders of
				// the same type therefore share one PendingIntent, and the newest extras replace
				// the older ones.
				PendingIntent pi = PendingIntent.getActivity(context, dataType + 2, it, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				int smallicon;
				
				smallicon = R.drawable.gohealth;
				
				NotificationCompat.Builder notify = new NotificationCompat.Builder(context)
				.setSmallIcon(smallicon)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentInfo(strMessage)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pi);
				
				NotificationManager nm = 
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(newRemindId, notify.build());
			}
			
			new Intent();
			
			//Set next remind
				intent.setAction(AL_ACTION);
				intent.putExtra("ID", remindId);
				// The same request code (remindId) is reused with flags 0, so an existing matching
				// PendingIntent is returned instead of a new one.
				PendingIntent pi = 
						PendingIntent.getBroadcast(context, remindId, intent, 0);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// strTime must have a colon and is split at the first one, so "08:05" gives hour 8
				// and minute 5.
				String strHour = strTime.substring(0, strTime.indexOf(":"));
				String strMinute = strTime.substring(strTime.indexOf(":") + 1);
				int hour = Integer.parseInt(strHour);
				int minute = Integer.parseInt(strMinute);
				
				int iDaysAfter = 8, day = -1;
				
				// Find the first enabled weekday (bit mask in value) whose remind time is still ahead
				for(int i = 0; i < 8; i++)
				{
					day = (i + dayOfWeekNow) % 7;
					// This compares minutes from the start of today. For example, on Monday (index
					// 0) at 09:30 (570), with an 08:00 reminder and only bit 0 set: i = 0 gives
					// 480, which is not greater than 570. For i = 1 to 6 no bit is set. At i = 7
					// the index wraps to Monday, and 10560 > 570, so the alarm is set 7 days
					// ahead. Any i ≥ 1 gives at least 1440, which is past the latest time of day.
					if( (1 << day & value) == (1 << day) &&
							(i * 24 + hour) * 60 + minute > hourNow * 60 + minuteNow )
					{
						iDaysAfter = i;
						break;
					}
				}
				
				Log.d(TAG, "Remind after " + iDaysAfter + " days");
				
				// iDaysAfter stays 8 only when no weekday bit is set, and then no further alarm is
				// set.
				if(iDaysAfter < 8)
				{
					// The alarm moves by whole calendar days, and the time is then set to the
					// reminder's hour and minute with zero seconds.
					calendar.add(Calendar.DATE, iDaysAfter);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					
					Log.d(TAG, "Remind time: " + calendar.getTime().toString());
					
					long lTime = calendar.getTimeInMillis();
					am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
				}
		}
		
	}
	
	/**
	 * Asks only for the most recent task and compares the package of its top activity.
	 */
	public boolean isForeground(Context context){		
		ActivityManager am = (ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo =
				am.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getPackageName().equals("com.adamelements.drameza");
	}

}
