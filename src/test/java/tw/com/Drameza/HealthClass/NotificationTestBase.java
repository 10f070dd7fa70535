package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.adamelements.drameza.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Shared steps for the reminder and push notification tests. */
public abstract class NotificationTestBase extends AppTestBase {

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app, hands the push registration to the app's service, and logs the member in. */
	protected DrawerActivity logIn(String account) throws Exception {
		service.addMember(account, "secret1", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		runStartedServices();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, "secret1");
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, DrawerActivity.class);
	}

	/** Runs the push intent service for every service start the app asked for. */
	protected static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			deliver(intent);
		}
	}

	/** Hands an intent to the push intent service, as the system does, and waits for it to finish. */
	protected static void deliver(Intent intent) throws Exception {
		final PushMessageReceiver receiver = Robolectric.buildService(PushMessageReceiver.class, intent)
				.create().startCommand(0, 1).get();
		waitFor("the push service", () -> shadowOf(receiver).isStoppedBySelf());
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

	protected static Fragment shownFragment(DrawerActivity drawer) {
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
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
		Cursor c = app().getContentResolver().query(RemindDataTable.CONTENT_URI, null,
				"ACCOUNT = ? and DATATYPE >= 10", new String[] { account }, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
