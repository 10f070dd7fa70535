/*
 * Checks what a fired blood pressure reminder does, by adding a reminder through the app's
 * screens, choosing which app is on top and then delivering the stored alarm. With another app on
 * top, the tests expect a stored message, one notification and the next alarm a day later. With
 * this app on top, they expect a dialog and a raised reminder count instead of a notification. The
 * fields carry state from addReminder into each test: the drawer activity, the reminders fragment
 * and the expected trigger time, which the tests compare against the next scheduled alarm.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import tw.com.Drameza.Welcome.WelcomeActivity;

public class AlarmReceiverTest extends NotificationTestBase {

	private static final String ANN = "ann@example.com";
	/**
	 * Index 0 is Monday and index 6 is Sunday, the order that addReminder's day formula yields.
	 */
	private static final int[] DAY_BOXES = { R.id.check_Mon, R.id.check_Tue, R.id.check_Wed, R.id.check_Thu,
			R.id.check_Fri, R.id.check_Sat, R.id.check_Sun };

	private DrawerActivity drawer;
	private Fragment reminders;
	/**
	 * Expected trigger time, set by addReminder to the chosen day at the offered hour and minute
	 * with seconds zeroed; a test may move it before comparing.
	 */
	private Calendar remindAt;

	@Test
	public void alarmInBackgroundStoresMessageNotifiesAndSetsNextDay() throws Exception {
		ScheduledAlarm alarm = addReminder(1);
		setOnTop("com.android.launcher");
		fire(alarm);

		assertEquals(1, messageRows(ANN));
		Notification n = onlyNotification();
		assertEquals(drawer.getString(R.string.str_remind_to_blood_pressure),
				n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
		// Both sides are cut to whole seconds, so a millisecond gap between the expected time and
		// the scheduled one does not fail the check.
		assertEquals(remindAt.getTimeInMillis() / 1000, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void openingReminderNotificationShowsItsMeasurement() throws Exception {
		ScheduledAlarm alarm = addReminder(1);
		setOnTop("com.android.launcher");
		fire(alarm);
		Intent open = shadowOf(onlyNotification().contentIntent).getSavedIntent();

		// The notification's saved intent is opened through the welcome screen, as a tap on it
		// would.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
		DrawerActivity shown = next(welcome, DrawerActivity.class);
		assertEquals(ANN, shown.getAccount());
		assertTrue(shown(shown) instanceof BPCheckFragment);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void alarmInFrontShowsDialogAndCountAndWaitsAWeekForTheSameDay() throws Exception {
		ScheduledAlarm alarm = addReminder(0);
		remindAt.add(Calendar.DATE, 7); // the reminder's minute is now, so today's turn has passed
		setOnTop(drawer.getPackageName());
		fire(alarm);

		assertEquals(1, messageRows(ANN));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(drawer.getString(R.string.str_remind_to_blood_pressure),
				((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
		// outside an activity a dialog has no window token: only the system alert type is let in
		Context owner = ((ContextWrapper) dialog.getContext()).getBaseContext();
		assertTrue(owner instanceof Activity
				|| dialog.getWindow().getAttributes().type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// On this path the drawer's reminder count goes up instead of a notification being posted.
		assertEquals(1, drawer.getReminderNumber());
		assertEquals(remindAt.getTimeInMillis() / 1000, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void reminderSwitchedOffOrDeletedFiresNothing() throws Exception {
		ScheduledAlarm alarm = addReminder(1);
		setOnTop("com.android.launcher");
		row().findViewById(R.id.img_switch).performClick();
		// Switching off must cancel the alarm; the stale alarm is still fired below to show that
		// it stores nothing.
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		fire(alarm);
		assertEquals(0, messageRows(ANN));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

		row().findViewById(R.id.img_switch).performClick();
		// Switching back on schedules a fresh alarm, kept here so it can be fired after the
		// reminder is deleted.
		alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		row().findViewById(R.id.img_edit).performClick();
		idle();
		Activity edit = next(drawer, BPAddRemindActivity.class);
		edit.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, edit);
		assertEquals(0, ((ListView) reminders.getView().findViewById(R.id.reminder_listview)).getCount());
		fire(alarm);
		assertEquals(0, messageRows(ANN));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	/**
	 * Logs in, opens the blood pressure reminders and adds one for the weekday that many days
	 * from today at the time the add screen offers; returns the alarm it set.
	 */
	private ScheduledAlarm addReminder(int daysFromToday) throws Exception {
		drawer = logIn(ANN);
		leftDrawer(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE);
		reminders = tap(drawer, R.id.tab_reminder);
		reminders.getView().findViewById(R.id.header).performClick();
		idle();
		Activity add = next(drawer, BPAddRemindActivity.class);

		remindAt = Calendar.getInstance();
		remindAt.add(Calendar.DATE, daysFromToday);
		// Calendar numbers Sunday 1 to Saturday 7; adding 5 modulo 7 puts Monday (2+5=7, so 0)
		// first and Sunday (1+5=6) last, matching DAY_BOXES.
		int day = (remindAt.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		((CheckBox) add.findViewById(DAY_BOXES[day])).setChecked(true);
		// The add screen's time text is split as hour:minute, so the expectation follows whatever
		// time that screen offers.
		String[] time = ((TextView) add.findViewById(R.id.txt_time)).getText().toString().split(":");
		remindAt.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		remindAt.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		remindAt.set(Calendar.SECOND, 0);
		remindAt.set(Calendar.MILLISECOND, 0);
		add.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, add);

		return shadowOf(alarms()).peekNextScheduledAlarm();
	}

	private View row() {
		ListView list = (ListView) reminders.getView().findViewById(R.id.reminder_listview);
		// Asks the adapter for row 0 with no view to reuse, so each call returns a view whose
		// switch and edit clicks act on the first reminder as it is now.
		return list.getAdapter().getView(0, null, list);
	}
}
