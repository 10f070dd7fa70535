/*
 * Runs each blood pressure job through the app's screens, from sign-in to the check, history,
 * trend, goal, reminder and share tabs. Each test then checks the results in the content provider
 * tables, the shown views, the alarm manager and the test service. Rows are read with the fixed
 * column lists below, so assertions pick columns by position. Uploads and fetches finish off the
 * main thread, so tests poll with waitFor. Two tests hold the service's lock to keep its reply
 * back while they act on the screen.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.elrevik.api.BloodPressureMeter;

/** Each blood pressure job run as a user would, from the welcome screen. */
public class BloodPressureJobsTest extends BloodPressureTestBase {

	/**
	 * Column order for reading blood pressure rows: index 3 is the SID that the service record
	 * carries, 4 the uploaded flag ("1" once sent), and 5 the date.
	 */
	private static final String[] BP = { "SYS", "DIA", "BPM", "SID", "UPLOADED", "DATE" };
	/**
	 * Goal columns: VALUE1 holds systolic and VALUE2 diastolic, as addGoal(85, 130) storing "130"
	 * then "85" shows.
	 */
	private static final String[] GOAL = { "VALUE1", "VALUE2", "BEUSE", "DATATYPE" };
	/**
	 * Reminder columns: VALUE is a weekday bit mask and TIME an "h:mm" text.
	 */
	private static final String[] REMIND = { "DATATYPE", "VALUE", "TIME", "BEUSE" };

	@Test
	public void checkTabShowsNewestReadingAndManual() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		// With these service settings the check tab is expected to show kPa, so the readings
		// entered below are kPa values.
		serviceSettings(1, 1, 1, 1);
		signInAndOpenExisting();
		assertEquals(0, startedIntent(drawer, ManualActivity.class).getIntExtra("ManualType", -1));

		addByHand("16.0", "10.7", "70");
		// Polls until the uploaded flag of the newest row turns "1".
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, BP).get(0)[4].equals("1"));
		assertEquals("16.0/10.7", shownText(drawer, R.id.txt_sys_dia_number));
		assertEquals(drawer.getString(R.string.str_blood_pressure_kPa), shownText(drawer, R.id.txt_unit1));
		assertEquals("70", shownText(drawer, R.id.txt_bpm_number));
		// Expects a four-digit year, slashed month and day, a weekday word, then hours and
		// minutes.
		assertTrue(shownText(drawer, R.id.txt_checktime), shownText(drawer, R.id.txt_checktime).matches("\\d{4}/\\d\\d/\\d\\d, \\w+ \\d\\d:\\d\\d"));

		tap(drawer, R.id.bottom);
		assertEquals(0, startedIntent(drawer, ManualActivity.class).getIntExtra("ManualType", -1));
	}

	@Test
	public void addByHandSavesAndWarnsOutsideStandard() throws Exception {
		signInAndOpen();
		addByHand("150", "95", "72");
		List<String[]> saved = rows(BloodPressureTable.CONTENT_URI, BP);
		assertEquals(1, saved.size());
		assertEquals("150", saved.get(0)[0]);
		assertEquals("95", saved.get(0)[1]);
		assertEquals("72", saved.get(0)[2]);
		// The stored date carries no zone: year-month-day, a T, then hours, minutes and seconds.
		assertTrue(saved.get(0)[5].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		List<String[]> reminders = rows(RemindDataTable.CONTENT_URI, REMIND);
		assertEquals(1, reminders.size());
		// A reading outside the standard adds one reminder row whose data type is "20", alongside
		// the warning dialog.
		assertEquals("20", reminders.get(0)[0]);
		assertEquals(drawer.getString(R.string.str_warning_over_standard_bp), dialogMessage());
		assertEquals("150/95", shownText(drawer, R.id.txt_sys_dia_number));
	}

	@Test
	public void meterReadingIsSavedAndStatesShow() throws Exception {
		signInAndOpen();
		BloodPressureMeter.connect(true, false);
		BloodPressureMeter.battery(85);
		assertEquals(drawer.getString(R.string.str_check_on), shownText(drawer, R.id.txt_bluetooth));
		assertEquals("85%", shownText(drawer, R.id.txt_battery));

		BloodPressureMeter.measure(160, 100, 88);
		// The meter's reading is handled through the main looper, so it is flushed before the
		// tables are read.
		idle();
		List<String[]> saved = rows(BloodPressureTable.CONTENT_URI, BP);
		assertEquals(1, saved.size());
		assertEquals("160", saved.get(0)[0]);
		assertEquals("100", saved.get(0)[1]);
		assertEquals("88", saved.get(0)[2]);
		assertEquals("20", rows(RemindDataTable.CONTENT_URI, REMIND).get(0)[0]);
		assertEquals("160/100", shownText(drawer, R.id.txt_sys_dia_number));

		BloodPressureMeter.connect(false, false);
		assertEquals(drawer.getString(R.string.str_check_off), shownText(drawer, R.id.txt_bluetooth));
		// Disconnecting resets the battery display to "0%", not to the last value.
		assertEquals("0%", shownText(drawer, R.id.txt_battery));
	}

	@Test
	public void newReadingIsUploadedAndPublished() throws Exception {
		signInAndOpen();
		addByHand("118", "76", "64");
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, BP).get(0)[4].equals("1"));
		String sid = rows(BloodPressureTable.CONTENT_URI, BP).get(0)[3];
		String[] records = serviceRecords();
		assertEquals("0", records[0]);
		// The service's record text must contain both the local SID and the systolic value, so the
		// upload is tied to this row.
		assertTrue(records[1], records[1].contains("\"BloodPressureID\":\"" + sid + "\"") && records[1].contains("\"Systolic\":\"118\""));
		// The upload also has to appear in the news feed under the same SID.
		waitFor("the news", () -> news(ACCOUNT, PASSWORD)[2].contains("\"RecordID\":\"" + sid + "\""));
	}

	@Test
	public void readingsStillUploadAfterTheCheckTabWasLeftMidUpload() throws Exception {
		signInAndOpen();
		// Holding the lock keeps the upload pending until the check tab has been replaced, so its
		// reply arrives at a fragment no longer shown.
		synchronized (service) { // the service answers nothing while held
			addByHand("118", "76", "64");
			tap(drawer, R.id.tab_trend); // the check tab is gone before the reply
		}
		waitFor("the service to keep it", () -> serviceRecords()[1].contains("\"Systolic\":\"118\""));
		// No thread still inside SOAP.addBPRecord means the held reply has been handled by the
		// app.
		waitFor("the reply to reach the app", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> java.util.Arrays.toString(stack).contains("SOAP.addBPRecord")));
		tap(drawer, R.id.tab_check);
		addByHand("121", "79", "66");
		waitFor("both uploaded", () -> rows(BloodPressureTable.CONTENT_URI, BP).stream().allMatch(r -> r[4].equals("1")));
		// Split with limit -1 keeps trailing empty strings, so pieces minus one counts every
		// match. For example, "a X b X" split on X gives three pieces, so 2 matches; without -1
		// the trailing piece is dropped and only 1 is counted.
		assertEquals(1, serviceRecords()[1].split("\"Systolic\":\"118\"", -1).length - 1); // kept once, not sent again
	}

	@Test
	public void historyListsFetchesAndDeletes() throws Exception {
		signInAndOpen();
		// This record goes straight to the service, not into the app, so only the history fetch
		// can bring it in.
		SOAP.addBPRecord(data -> { }, ACCOUNT, PASSWORD, "2020-01-02T08:30:00", 150, 95, 70, 0, "");
		// With the network off, the hand-entered reading stays local, so the history holds one
		// local and one fetched row.
		network(false);
		addByHand("120", "80", "66");
		network(true);

		BPHistoryFragment history = (BPHistoryFragment) tap(drawer, R.id.tab_history);
		waitFor("the fetched record", () -> rows(BloodPressureTable.CONTENT_URI, BP).size() == 2);
		idle();
		ListView list = (ListView) view(drawer, R.id.blood_pressure_history_listview);
		assertEquals(2, list.getAdapter().getCount());
		View today = row(list, 0);
		assertEquals("120 / 80", ((TextView) today.findViewById(R.id.txt_sys_dia_number)).getText().toString());
		// 120/80 is expected in the normal color and 150/95 in the borderline color.
		assertEquals(drawer.getResources().getColor(R.color.bp_normal), ((TextView) today.findViewById(R.id.txt_sys_dia_number)).getCurrentTextColor());
		View old = row(list, 1);
		assertEquals("150 / 95", ((TextView) old.findViewById(R.id.txt_sys_dia_number)).getText().toString());
		assertEquals("08:30", ((TextView) old.findViewById(R.id.txt_time)).getText().toString());
		assertEquals(drawer.getResources().getColor(R.color.bp_borderline), ((TextView) old.findViewById(R.id.txt_sys_dia_number)).getCurrentTextColor());

		list.performItemClick(today, 0, 0);
		today.findViewById(R.id.bp_delete).performClick();
		idle();
		// The local reading is deleted right away; the fetched one below needs the service, so
		// that case is polled instead.
		assertEquals(1, rows(BloodPressureTable.CONTENT_URI, BP).size());
		assertEquals(1, list.getAdapter().getCount());

		old = row(list, 0);
		list.performItemClick(old, 0, 0);
		old.findViewById(R.id.bp_delete).performClick();
		waitFor("the delete", () -> rows(BloodPressureTable.CONTENT_URI, BP).isEmpty());
		// After the second delete the service's record list is empty.
		assertEquals("[]", serviceRecords()[1]);
		assertEquals(0, list.getAdapter().getCount());

		view(drawer, R.id.header).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertEquals("file:///android_asset/bp_colormean/bp_colormean_eng.htm", shadowOf(page).getLastLoadedUrl());
		assertNotNull(history);
	}

	@Test
	public void deleteTappedWhileHistoryLoadsIsIgnored() throws Exception {
		signInAndOpen();
		SOAP.addBPRecord(data -> { }, ACCOUNT, PASSWORD, "2020-01-02T08:30:00", 150, 95, 70, 0, "");
		addByHand("120", "80", "66");
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, BP).get(0)[4].equals("1"));
		ListView list;
		synchronized (service) { // the download waits while held
			tap(drawer, R.id.tab_history);
			list = (ListView) view(drawer, R.id.blood_pressure_history_listview);
			View today = row(list, 0);
			list.performItemClick(today, 0, 0);
			today.findViewById(R.id.bp_delete).performClick();
			idle();
			// The sleep gives any delete request that was sent time to queue on the held service,
			// so a wrong delete would show after the lock is released.
			Thread.sleep(300); // a delete request, if one was sent, reaches the service too
		}
		// Both rows surviving, and no dialog left open, show the tap during loading was ignored.
		waitFor("the server record listed", () -> rows(BloodPressureTable.CONTENT_URI, BP).size() == 2 && list.getAdapter().getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void trendDrawsAllAmAndPm() throws Exception {
		signInAndOpen();
		// Readings at 8:00, 9:00 and 20:00: three in all, two in the morning and one in the
		// evening.
		addByHandAt(2, 8, 0, "120", "80", "60");
		addByHandAt(1, 9, 0, "130", "85", "70");
		addByHandAt(1, 20, 0, "140", "90", "80");
		tap(drawer, R.id.tab_trend);
		ViewGroup scroll = (ViewGroup) view(drawer, R.id.chart_scrollview);
		// Steps are readings minus one, so all, AM and PM expect 2, 1 and 0.
		assertEquals(3 - 1, chartSteps(scroll));
		tap(drawer, R.id.btn_am);
		assertEquals(2 - 1, chartSteps((ViewGroup) view(drawer, R.id.chart_scrollview)));
		tap(drawer, R.id.btn_pm);
		assertEquals(1 - 1, chartSteps((ViewGroup) view(drawer, R.id.chart_scrollview)));
		assertTrue(((CheckBox) view(drawer, R.id.btn_pm)).isChecked());
		assertFalse(((CheckBox) view(drawer, R.id.btn_am)).isChecked());
	}

	/** Steps between the plotted readings: the chart is one screen wide plus a sixth per step. */
	private static int chartSteps(ViewGroup scroll) {
		View chart = scroll.getChildAt(0);
		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888);
		chart.layout(0, 0, chart.getMeasuredWidth(), 400);
		chart.draw(new android.graphics.Canvas(bmp));
		return Math.round((chart.getMeasuredWidth() - 600) / 100f);
	}

	@Test
	public void trendInKpaPlotsPointsAgainstItsAxis() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		serviceSettings(1, 1, 1, 1);
		signInAndOpenExisting();
		addByHand("16.0", "10.7", "70");
		addByHand("18.7", "12.0", "75");
		BPTrendFragment trend = (BPTrendFragment) tap(drawer, R.id.tab_trend);
		// The kPa axis is expected to carry graduations 10 to 40.
		assertEquals("[10, 20, 30, 40]", trend.m_strGraduations.toString());
		View chart = ((ViewGroup) view(drawer, R.id.chart_scrollview)).getChildAt(0);
		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, chart.getMeasuredWidth(), 400);
		List<Float> ys = new java.util.ArrayList<Float>();
		// This canvas records the y of every circle instead of drawing it, so the plotted points
		// can be compared with the axis.
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getMeasuredWidth(), 400, android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
				ys.add(cy);
			}
		});
		// The plot area is the 400-pixel height less the trend fragment's bottom strip; step is
		// one graduation's height and zero is the axis base.
		float height = 400 - trend.getBottomHeight();
		float step = trend.getDataItemHeight(height);
		float zero = trend.getSysDiaAreaHeight(height);
		// Screen y grows downward, so the smallest y is the highest point.
		float top = java.util.Collections.min(ys);
		// 18.7 kPa lies between the ticks of 10 (one step up) and 20 (two steps up)
		assertTrue("highest point at " + top + ", not between " + (zero - 2 * step) + " and " + (zero - step),
				top > zero - 2 * step && top < zero - step);
	}

	@Test
	public void goalsAddEditSwitchDelete() throws Exception {
		signInAndOpen();
		tap(drawer, R.id.tab_goal);
		addGoal(85, 130);
		addGoal(80, 120);
		List<String[]> goals = rows(RangeDataTable.CONTENT_URI, GOAL);
		assertEquals(2, goals.size());
		assertEquals("130", goals.get(0)[0]);
		assertEquals("85", goals.get(0)[1]);
		assertEquals("0", goals.get(0)[2]);
		assertEquals("0", goals.get(0)[3]);
		// Only the newer goal is in use at first; switching list row 1 then moves the in-use flag
		// to table row 0.
		assertEquals("1", goals.get(1)[2]);

		ListView list = (ListView) view(drawer, R.id.goal_listview);
		View second = row(list, 1);
		second.findViewById(R.id.img_switch).performClick();
		goals = rows(RangeDataTable.CONTENT_URI, GOAL);
		assertEquals("1", goals.get(0)[2]);
		assertEquals("0", goals.get(1)[2]);

		row(list, 1).findViewById(R.id.img_edit).performClick();
		BPAddGoalActivity edit = next(drawer, BPAddGoalActivity.class);
		edit.setValue(88, 135);
		clickBar(edit, R.id.txt_save);
		returnResult(drawer, edit);
		// Editing list row 1 changes table row 0, so the list shows goals in the reverse of table
		// order.
		assertEquals("135", rows(RangeDataTable.CONTENT_URI, GOAL).get(0)[0]);
		assertEquals("135/88", ((TextView) row(list, 1).findViewById(R.id.txt_sys_dia_number)).getText().toString());

		row(list, 0).findViewById(R.id.img_edit).performClick();
		edit = next(drawer, BPAddGoalActivity.class);
		edit.findViewById(R.id.txt_how_main).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertEquals("file:///android_asset/bp_goal_info/bp_goal_info_eng.htm", shadowOf(page).getLastLoadedUrl());
		edit.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, edit);
		goals = rows(RangeDataTable.CONTENT_URI, GOAL);
		assertEquals(1, goals.size());
		// Deleting list row 0 removed table row 1, leaving the edited 135 goal.
		assertEquals("135", goals.get(0)[0]);
		assertEquals(1, ((ListView) view(drawer, R.id.goal_listview)).getAdapter().getCount());
	}

	@Test
	public void remindersAddEditSwitchDeleteWithAlarm() throws Exception {
		signInAndOpen();
		tap(drawer, R.id.tab_reminder);
		view(drawer, R.id.header).performClick();
		BPAddRemindActivity add = next(drawer, BPAddRemindActivity.class);
		((CheckBox) add.findViewById(R.id.check_Mon)).setChecked(true);
		((CheckBox) add.findViewById(R.id.check_Thu)).setChecked(true);
		setTime(add, 7, 5);
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		List<String[]> reminders = rows(RemindDataTable.CONTENT_URI, REMIND);
		assertEquals(1, reminders.size());
		// Monday is bit 0 and Thursday bit 3, so the mask is 1+8 = 9; the hour is stored without a
		// leading zero.
		assertEquals("0", reminders.get(0)[0]);
		assertEquals("9", reminders.get(0)[1]);
		assertEquals("7:05", reminders.get(0)[2]);
		assertEquals("1", reminders.get(0)[3]);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) drawer.getSystemService(Context.ALARM_SERVICE));
		assertEquals(expectedAlarm(9, 7, 5), alarms.getNextScheduledAlarm().triggerAtTime / 1000);

		ListView list = (ListView) view(drawer, R.id.reminder_listview);
		row(list, 0).findViewById(R.id.img_edit).performClick();
		BPAddRemindActivity edit = next(drawer, BPAddRemindActivity.class);
		((CheckBox) edit.findViewById(R.id.check_Sun)).setChecked(true);
		setTime(edit, 21, 30);
		clickBar(edit, R.id.txt_save);
		returnResult(drawer, edit);
		reminders = rows(RemindDataTable.CONTENT_URI, REMIND);
		// Adding Sunday, bit 6, gives 9+64 = 73.
		assertEquals("73", reminders.get(0)[1]);
		assertEquals("21:30", reminders.get(0)[2]);
		// Saving an edit replaces the alarm rather than adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(expectedAlarm(73, 21, 30), alarms.getNextScheduledAlarm().triggerAtTime / 1000);

		row(list, 0).findViewById(R.id.img_switch).performClick();
		assertEquals("0", rows(RemindDataTable.CONTENT_URI, REMIND).get(0)[3]);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		row(list, 0).findViewById(R.id.img_switch).performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());

		row(list, 0).findViewById(R.id.img_edit).performClick();
		edit = next(drawer, BPAddRemindActivity.class);
		edit.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, edit);
		assertTrue(rows(RemindDataTable.CONTENT_URI, REMIND).isEmpty());
		assertEquals(0, ((ListView) view(drawer, R.id.reminder_listview)).getAdapter().getCount());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** The next time (in seconds) on a day of the mask (bit 0 Monday) at hour:minute, after now. */
	private static long expectedAlarm(int mask, int hour, int minute) {
		Calendar now = Calendar.getInstance();
		// Eight days, 0 to 7, so a day in the mask whose time has already passed today is found
		// again a week later. For mask 9 at 7:05 on a Monday after 7:05, Thursday is hit at i = 3.
		for (int i = 0; i <= 7; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, i);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			// Same mapping as the reminder screen: Monday gives (2+5)%7 = 0 and Sunday gives
			// (1+5)%7 = 6.
			int bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			if ((mask & (1 << bit)) != 0 && c.after(now)) {
				return c.getTimeInMillis() / 1000;
			}
		}
		throw new AssertionError("no day in mask " + mask);
	}

	@Test
	public void shareOffersTheDrawnResult() throws Exception {
		signInAndOpen();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.mms";
		app.activityInfo.name = "org.example.mms.Send";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "org.example.mms";
		// A made-up app that takes ACTION_SEND for image/png, so the share chooser has an entry to
		// show in its first slot.
		shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), app);

		addByHand("125", "82", "71");
		tap(drawer, R.id.share_background);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.share_app1).getVisibility());
		chooser.findViewById(R.id.share_app1).performClick();
		Intent sent = startedIntentFor("org.example.mms");
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(uri);
		// A file URI gives the path directly; otherwise the image is looked up under the app's
		// files in shareimages by the name the app uses.
		File image = uri.getScheme().equals("file") ? new File(uri.getPath())
				: new File(new File(drawer.getFilesDir(), "shareimages"), ACCOUNT + "_BpCheckResult.png");
		assertTrue(image + " not saved", image.length() > 0);
		assertTrue(image.getName().equals(ACCOUNT + "_BpCheckResult.png"));
	}

	private Intent startedIntentFor(String pkg) {
		Intent intent;
		// Drains the started activities until one is addressed to the package, skipping any
		// started before the share.
		while ((intent = shadowOf(drawer).getNextStartedActivity()) != null) {
			if (pkg.equals(intent.getPackage())) {
				return intent;
			}
		}
		throw new AssertionError("nothing sent to " + pkg);
	}
}
