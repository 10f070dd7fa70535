package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.RemindDataTable;

/** Shared steps for the reminder and push notification tests. */
public abstract class NotificationTestBase extends AppTestBase {

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app, hands the push registration to the app's service, and logs the member in. */
	protected DrawerActivity logIn(String account) throws Exception {
		service.addMember(account, "secret1", true);
		return logIn(account, "secret1");
	}

	/** Puts the app's screen, or another app's, on top of the running task. */
	protected static void setOnTop(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Fires an alarm as the system does: off the schedule, broadcast from outside any screen. */
	protected static void fire(ScheduledAlarm alarm) {
		alarms().cancel(alarm.operation);
		app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		idle();
	}

	protected static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	protected static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected static Notification onlyNotification() {
		assertTrue("one notification", shadowOf(notifications()).getAllNotifications().size() == 1);
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** The reminder messages stored for an account. */
	protected static int messageRows(String account) {
		return count(app(), RemindDataTable.CONTENT_URI, "ACCOUNT = ? and DATATYPE >= 10", account);
	}
}
