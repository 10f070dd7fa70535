/*
 * Drives the temperature screen end to end as a logged-in member, from seeding readings and
 * service records to checking what the screen, the content provider tables, the alarm manager and
 * the service then hold. Each test logs in first and opens the temperature page through the base
 * class. Most then switch to a tab and act through clicks, dialogs and the add or edit activities,
 * whose results must be handed back to the drawer before the fragments refresh. Thermometer calls
 * stand in for the Bluetooth meter, so their order matters: a connect before a measure resets its
 * reading count.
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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.elrevik.api.Thermometer;

/** Each temperature job run as a member would, from the main screen's drawer. */
public class TempJobsTest extends TempTestBase {

	/**
	 * Reads every stored reading with no filter; the tests rely on column 1 being the service id,
	 * 2 the location (0 ear, 1 forehead), 3 the Celsius value and 5 the uploaded flag.
	 */
	private List<String[]> temperatures() {
		return rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null);
	}

	@Test
	public void checkTabShowsNewestEarOrForeheadReadingInTheUnitSetWithMeterState() throws Exception {
		// These settings make the page show Fahrenheit, so the 37.0 °C ear reading appears as 37.0
		// × 1.8 + 32 = 98.6.
		serviceSettings(1, 1);
		logIn();
		// Two ear readings and one newer forehead reading; the page must pick the newest of the
		// selected location, not the newest overall.
		reading(0, "36.0", "2024-03-01T08:00:00", 101);
		reading(0, "37.0", "2024-03-02T08:00:00", 102);
		reading(1, "35.5", "2024-03-03T08:00:00", 103);
		View page = openTemperature().getView();
		// Opening the temperature page launches the manual screen with type 3 before any click.
		assertEquals(3, startedIntent(drawer, ManualActivity.class).getIntExtra("ManualType", -1));
		assertEquals(drawer.getString(R.string.str_temp_ear_temp), text(page, R.id.txt_name));
		assertEquals("98.6", text(page, R.id.txt_value));
		assertEquals(drawer.getString(R.string.str_temp_unitF), text(page, R.id.txt_unit));

		page.findViewById(R.id.img_menu).performClick();
		// The menu dialog switches the shown location; the page updates only after the main looper
		// idles.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_forhead).performClick();
		idle();
		assertEquals(drawer.getString(R.string.str_temp_forhead_temp), text(page, R.id.txt_name));
		// The newest forehead reading, 35.5 °C, converts to 35.5 × 1.8 + 32 = 95.9 °F.
		assertEquals("95.9", text(page, R.id.txt_value));

		// The meter state labels follow the thermometer's connection and battery callbacks without
		// any extra idling.
		Thermometer.connect();
		Thermometer.battery(85);
		assertEquals(drawer.getString(R.string.str_check_on), text(page, R.id.txt_bluetooth));
		assertEquals("85%", text(page, R.id.txt_battery));

		// The bottom strip reopens the same manual screen with the same type.
		page.findViewById(R.id.bottom).performClick();
		assertEquals(3, startedIntent(drawer, ManualActivity.class).getIntExtra("ManualType", -1));
	}

	@Test
	public void addingAnEarReadingByHandStoresItAndWarnsOutsideTheStandardRange() throws Exception {
		logIn();
		TempCheckFragment check = openTemperature();
		// The add screen only writes the row once its result is returned to the drawer, so the
		// check and row assertions must come after returnResult.
		check.getView().findViewById(R.id.add_data_background).performClick();
		TempAddActivity add = next(drawer, TempAddActivity.class);
		type(add, R.id.edt_value, "38.5");
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);

		// With the default Celsius settings the value is stored and shown exactly as typed, with
		// location 0 for ear.
		String[] row = temperatures().get(0);
		assertEquals("0", row[2]);
		assertEquals("38.5", row[3]);
		assertEquals("38.5", text(check.getView(), R.id.txt_value));
		// 38.5 lies above the standard range, so exactly one warning row of type 23 is written,
		// tagged with the ear location, and a dialog states the standard-range message.
		List<String[]> warnings = rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE = 23");
		assertEquals(1, warnings.size());
		assertEquals("0", warnings.get(0)[2]);
		assertEquals(drawer.getString(R.string.str_warning_over_standard_temp), dialogMessage());
		waitForAllPublished();
	}

	@Test
	public void thermometerReadingIsStoredUnderItsLocation() throws Exception {
		logIn();
		View page = openTemperature().getView();
		Thermometer.connect();
		// A forehead reading from the meter is stored with location 1 and switches the page to the
		// forehead label.
		Thermometer.measure(36.9f, Thermometer.FOREHEAD, 1);
		idle();
		String[] row = temperatures().get(0);
		assertEquals("1", row[2]);
		assertEquals("36.9", row[3]);
		assertEquals(drawer.getString(R.string.str_temp_forhead_temp), text(page, R.id.txt_name));
		assertEquals("36.9", text(page, R.id.txt_value));
		// 36.9 lies within the standard range, so no warning row of any type is written.
		assertTrue(rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, null).isEmpty());
		waitForAllPublished();
	}

	@Test
	public void memberReadingIsUploadedAndPublished() throws Exception {
		logIn();
		openTemperature();
		// No connect call is made before measuring; the reading is still taken and uploaded.
		Thermometer.measure(37.1f, Thermometer.EAR, 1);
		// The upload runs in the background, so the test polls until the stored row's uploaded
		// flag turns to 1.
		waitFor("the upload", () -> "1".equals(temperatures().get(0)[5]));
		// After upload, column 1 carries the id the service gave the record, which the stored
		// service record and the news item must both repeat.
		String sid = temperatures().get(0)[1];
		JSONObject stored = serviceRecords().getJSONObject(0);
		assertEquals(sid, stored.getString("TemperatureID"));
		assertEquals("37.1", stored.getString("Degrees"));
		assertEquals("0", stored.getString("MeasureType"));
		// News is published after the upload, as a separate step, so it is polled for on its own;
		// its type is 3 for a temperature.
		waitFor("the news", () -> news().length() == 1);
		assertEquals(3, news().getJSONObject(0).getInt("Type"));
		assertEquals(sid, news().getJSONObject(0).getString("RecordID"));
	}

	@Test
	public void historyFetchesRecordsOnlyOnTheServiceAndDeletesThroughIt() throws Exception {
		logIn();
		// One record exists only on the service; the other is seeded both there and locally with
		// the same id, so the fetch must add one row and not duplicate the other.
		int onlyThere = serviceRecord(36.4f, 1, "2024-03-02T09:30:00");
		int both = serviceRecord(36.8f, 0, "2024-03-01T09:30:00");
		reading(0, "36.8", "2024-03-01T09:30:00", both);
		openTemperature();
		TempHistoryFragment history = tab(R.id.tab_history, TempHistoryFragment.class);
		// The history tab's fetch is asynchronous; the extra idle lets the list adapter pick up
		// the new rows.
		waitFor("the records", () -> temperatures().size() == 2);
		idle();
		ListView list = (ListView) history.getView().findViewById(R.id.history_listview);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(drawer.getString(R.string.str_temp_forhead_temp), text(newest, R.id.txt_name));
		assertEquals("36.4", text(newest, R.id.txt_value));
		// The list shows the newest first, while the fetched row lands second in the table.
		assertEquals(String.valueOf(onlyThere), temperatures().get(1)[1]);

		View older = list.getAdapter().getView(1, null, list);
		// Deleting the older row goes through the service first; the local row goes only after it,
		// so the test waits for the local count.
		older.findViewById(R.id.temp_delete).performClick();
		waitFor("the delete", () -> temperatures().size() == 1);
		assertEquals(1, serviceRecords().length());
		assertEquals(String.valueOf(onlyThere), serviceRecords().getJSONObject(0).getString("TemperatureID"));
		assertEquals(1, list.getAdapter().getCount());

		// The header opens a dialog whose web view loads the English colour-meaning page from the
		// app's assets.
		history.getView().findViewById(R.id.header).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertEquals("file:///android_asset/temp_colormean/temp_colormean_eng.htm", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trendShowsTheEarAndTheForeheadChart() throws Exception {
		logIn();
		reading(1, "36.0", "2023-03-03T08:00:00", 200); // a year earlier: its own month
		reading(0, "36.5", "2024-03-01T08:00:00", 201);
		reading(0, "37.0", "2024-03-02T08:00:00", 202);
		reading(1, "35.8", "2024-03-03T08:00:00", 203);
		openTemperature();
		TempTrendFragment trend = tab(R.id.tab_trend, TempTrendFragment.class);
		// With ear selected by default, the value shown after scrolling is the newest ear reading,
		// 37.0.
		assertEquals(37.0, shownTrendValue(trend), 0.001);

		// Switching to forehead shows its newest reading, 35.8; the monthly view keeps that value
		// although an older forehead reading falls in another month.
		trend.getView().findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_forhead).performClick();
		assertEquals(35.8, shownTrendValue(trend), 0.001);
		trend.getView().findViewById(R.id.btn_monthly).performClick();
		assertEquals(35.8, shownTrendValue(trend), 0.001);
	}

	@Test
	public void trendScaleOfEqualReadingsStartsAtOneStep() throws Exception {
		logIn();
		reading(0, "36.8", "2024-03-01T08:00:00", 201);
		reading(0, "36.8", "2024-03-02T08:00:00", 202);
		openTemperature();
		TempTrendFragment trend = tab(R.id.tab_trend, TempTrendFragment.class);
		// Two equal readings still give four marks 9.2 apart, with the reading itself on the third
		// mark.
		assertEquals(Arrays.asList("18.4", "27.6", "36.8", "46.0"), trend.m_strGraduations);
	}

	/** Draws the page as the screen would, after the chart has scrolled, and gives the value its header then shows. */
	private static double shownTrendValue(TempTrendFragment trend) {
		// One second of main-looper time lets the chart's scroll finish before the value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View page = trend.getView();
		// The view must already be laid out, as a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bitmap));
		return trend.m_dCurrValue;
	}

	@Test
	public void goalsAreAddedEditedSwitchedAndDeleted() throws Exception {
		logIn();
		openTemperature();
		TempGoalFragment goals = tab(R.id.tab_goal, TempGoalFragment.class);
		goals.getView().findViewById(R.id.header).performClick();
		TempAddGoalActivity add = next(drawer, TempAddGoalActivity.class);
		add.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_forhead).performClick();
		click(add, R.id.btn_reset);
		// Reset fills in the default range for the chosen location; for forehead that is 34.0 to
		// 37.0.
		assertEquals("34.0", text(add.findViewById(android.R.id.content), R.id.txt_value1));
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		List<String[]> saved = rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3");
		assertEquals(1, saved.size());
		// Column 2 holds the location, 4 and 5 the lower and upper bounds, and 8 the on flag,
		// which a new goal gets set to 1.
		assertEquals("1", saved.get(0)[2]);
		assertEquals(34.0, Double.parseDouble(saved.get(0)[4]), 0.001);
		assertEquals(37.0, Double.parseDouble(saved.get(0)[5]), 0.001);
		assertEquals("1", saved.get(0)[8]);

		ListView list = (ListView) goals.getView().findViewById(R.id.goal_listview);
		View row = list.getAdapter().getView(0, null, list);
		// The list row is reused after each edit, so its text must change in place once the result
		// returns.
		assertEquals("34.0-37.0", text(row, R.id.txt_value));
		row.findViewById(R.id.img_edit).performClick();
		TempAddGoalActivity edit = next(drawer, TempAddGoalActivity.class);
		edit.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_ear).performClick();
		click(edit, R.id.btn_reset);
		clickBar(edit, R.id.txt_save);
		returnResult(drawer, edit);
		String[] edited = rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3").get(0);
		assertEquals("0", edited[2]);
		assertEquals(35.0, Double.parseDouble(edited[4]), 0.001);
		// Reset after switching to ear gives the ear default of 35.0 to 38.0.
		assertEquals("35.0-38.0", text(row, R.id.txt_value));

		// The switch icon turns the goal off directly in the table, with no activity in between.
		row.findViewById(R.id.img_switch).performClick();
		assertEquals("0", rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3").get(0)[8]);

		row.findViewById(R.id.img_edit).performClick();
		TempAddGoalActivity delete = next(drawer, TempAddGoalActivity.class);
		// The help link opens a dialog loading the English goal-info page from the app's assets.
		delete.findViewById(R.id.txt_how_main).performClick();
		WebView info = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertEquals("file:///android_asset/temp_goal_info/temp_goal_info_eng.htm", shadowOf(info).getLastLoadedUrl());
		click(delete, R.id.btn_delete);
		returnResult(drawer, delete);
		assertTrue(rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void remindersAreAddedEditedSwitchedAndDeletedWithTheirAlarms() throws Exception {
		logIn();
		openTemperature();
		TempReminderFragment reminders = tab(R.id.tab_reminder, TempReminderFragment.class);
		reminders.getView().findViewById(R.id.header).performClick();
		TempAddRemindActivity add = next(drawer, TempAddRemindActivity.class);
		click(add, R.id.select_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_forhead).performClick();
		assertEquals(add.getString(R.string.str_temp_forhead_temp), text(add.findViewById(android.R.id.content), R.id.txt_name));
		// Checking all seven days makes the stored day mask 127, one bit per day.
		for (int id : new int[] { R.id.check_Mon, R.id.check_Tue, R.id.check_Wed, R.id.check_Thu, R.id.check_Fri, R.id.check_Sat, R.id.check_Sun }) {
			click(add, id);
		}
		click(add, R.id.select_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
		time.setCurrentHour(7);
		time.setCurrentMinute(5);
		picker.findViewById(R.id.btn_ok).performClick();
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		String[] saved = rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE = 3").get(0);
		assertEquals("127", saved[4]);
		// The time is stored without a leading zero on the hour.
		assertEquals("7:05", saved[5]);
		assertEquals("1", saved[8]);
		AlarmManager alarms = (AlarmManager) drawer.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		// The one scheduled alarm must fall within the next 24 hours, as the reminder repeats
		// every day.
		assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600 * 1000L);

		ListView list = (ListView) reminders.getView().findViewById(R.id.reminder_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("7:05", text(row, R.id.txt_time));
		assertEquals(add.getString(R.string.str_temp_forhead_temp), text(row, R.id.txt_name));
		row.findViewById(R.id.img_edit).performClick();
		TempAddRemindActivity edit = next(drawer, TempAddRemindActivity.class);
		// Unchecking Sunday clears the 64 bit, leaving 127 − 64 = 63, and the alarm is rescheduled
		// rather than added, keeping the count at one.
		click(edit, R.id.check_Sun);
		clickBar(edit, R.id.txt_save);
		returnResult(drawer, edit);
		assertEquals("63", rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE = 3").get(0)[4]);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Switching the reminder off clears its flag and cancels its alarm.
		row.findViewById(R.id.img_switch).performClick();
		assertEquals("0", rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE = 3").get(0)[8]);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		row.findViewById(R.id.img_edit).performClick();
		TempAddRemindActivity delete = next(drawer, TempAddRemindActivity.class);
		click(delete, R.id.btn_delete);
		returnResult(drawer, delete);
		assertTrue(rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE = 3").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void checkResultIsSharedAsAnImage() throws Exception {
		// A fake mail app is registered for PNG sends so that the share dialog has an app in its
		// first slot.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.google.android.gm";
		mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
		logIn();
		shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), mail);
		reading(0, "36.6", "2024-03-01T08:00:00", 301);
		View page = openTemperature().getView();
		page.findViewById(R.id.share_background).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_app1).performClick();

		// The drawer already started other activities, such as the manual screen, so started
		// intents are skipped until the send one appears.
		Intent send = shadowOf(drawer).getNextStartedActivity();
		while (send != null && !Intent.ACTION_SEND.equals(send.getAction())) {
			send = shadowOf(drawer).getNextStartedActivity();
		}
		assertNotNull(send);
		assertEquals("com.google.android.gm", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(drawer.getString(R.string.str_share_temp_from)));
		// The shared image must resolve through the content resolver and decode to a non-empty
		// bitmap.
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		InputStream in = drawer.getContentResolver().openInputStream(image);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		assertNotNull(bitmap);
		assertTrue(bitmap.getWidth() > 0);
		// Picking an app closes the share dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
