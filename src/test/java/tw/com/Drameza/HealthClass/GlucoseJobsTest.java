/*
 * Tests the glucose page from end to end under Robolectric: the check tab, adding readings by hand
 * and from the meter, uploading and publishing, the history list, the trend chart, goals,
 * reminders and sharing. Each test logs in through GlucoseSteps, opens the page from the left
 * drawer, acts through views and dialogs, and then reads the local tables or calls the SOAP
 * service to check the outcome. Tests that create readings wait for the background uploads to
 * finish before they end.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.elrevik.api.GlucoseMeter;

public class GlucoseJobsTest extends GlucoseSteps {

	/** An uploaded reading kept on the device. */
	private static void addRow(Activity a, int type, int timetype, int value, String date) {
		// Marks the row as uploaded and gives it a SID of 900 plus the value, so uploaded() finds
		// nothing to wait for. For example, the value 144 gets SID 1044.
		insert(a, GlucoseTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 900 + value, "TYPE", type, "TIMETYPE", timetype, "VALUE", value,
				"UPLOADED", 1, "DATE", date);
	}

	@Test
	public void checkTabShowsNewestReadingForTimeOfDay() throws Exception {
		// login(1, 1) selects mmol/L as the unit and turns publishing on.
		DrawerActivity drawer = login(1, 1);
		addRow(drawer, 0, 0, 90, "2024-03-01T07:00:00");
		addRow(drawer, 0, 0, 100, "2024-03-02T07:00:00");
		// The after-meal 144 is the newest reading overall, so the check tab opens on after meal.
		addRow(drawer, 0, 1, 144, "2024-03-03T13:00:00");
		// On the first visit, opening the page starts ManualActivity with ManualType 1.
		Intent manual = find(openGlucose(drawer), ManualActivity.class);
		assertNotNull("manual on first visit", manual);
		assertEquals(1, manual.getIntExtra("ManualType", -1));
		assertTrue(shown(drawer) instanceof GlucoseCheckFragment);
		assertEquals(drawer.getString(R.string.str_glucose_after_meal), shownText(drawer, R.id.txt_time));
		// In mmol/L, the stored 144 is shown as 7.99.
		assertEquals("7.99", shownText(drawer, R.id.txt_glucose_number));
		assertEquals(drawer.getString(R.string.str_glucose_mmol_L), shownText(drawer, R.id.txt_unit));

		// img_menu opens the time-of-day dialog; idle() lets the tab redraw after the click.
		tap(drawer, R.id.img_menu);
		Dialog times = ShadowDialog.getLatestDialog();
		times.findViewById(R.id.btn_before_meal).performClick();
		idle();
		assertEquals(drawer.getString(R.string.str_glucose_before_meal), shownText(drawer, R.id.txt_time));
		// The later of the two before-meal rows is 100, not 90, and it shows as 5.55.
		assertEquals("5.55", shownText(drawer, R.id.txt_glucose_number));

		tap(drawer, R.id.bottom);
		Intent fromBar = find(startedIntents(drawer), ManualActivity.class);
		assertNotNull("manual from the bottom bar", fromBar);
		// Setting up ManualActivity with the intent the bar sent makes its startup run on that
		// intent.
		org.robolectric.Robolectric.buildActivity(ManualActivity.class, fromBar).setup();
	}

	@Test
	public void addByHandStoresRowAndWarnsOverLimit() throws Exception {
		// login(0, 0) selects mg/dL with publishing off.
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		tap(drawer, R.id.add_data_background);
		GlucoseAddActivity add = next(drawer, GlucoseAddActivity.class);
		((EditText) add.findViewById(R.id.edt_glucose)).setText("135");
		add.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, add);
		// substring(0, 7) keeps TYPE/TIMETYPE/VALUE and drops the SID, which changes once the
		// upload completes.
		assertEquals("0/0/135", glucoseRows(drawer, ACCOUNT).get(0).substring(0, 7));
		assertEquals("135", shownText(drawer, R.id.txt_glucose_number));
		List<String> reminders = rowTexts(drawer, RemindDataTable.CONTENT_URI, "ACCOUNT = '" + ACCOUNT + "'", "DATATYPE", "USINGTYPE", "TIMETYPE");
		// 135 is above the fixed before-meal limit of 100 that GlucoseRulesTest pins down, so a
		// reminder row is written and the standard-limit warning dialog is shown.
		assertEquals("21/0/0", reminders.get(0));
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(drawer.getString(R.string.str_warning_over_standard_glucose), ((TextView) warning.findViewById(R.id.txt_message)).getText().toString());
		// Waiting for the upload keeps the background work from running into the next test.
		uploaded(drawer, ACCOUNT);
	}

	@Test
	public void meterReadingsStoredByKind() throws Exception {
		DrawerActivity drawer = login(1, 0);
		openGlucose(drawer);
		// The first argument carries glucose and the second cholesterol, as the stored rows show:
		// TYPE 0 with 110, then TYPE 1 with 180.
		GlucoseMeter.measure(110, 0);
		idle();
		GlucoseMeter.measure(0, 180);
		idle();
		List<String> rows = glucoseRows(drawer, ACCOUNT);
		assertEquals(2, rows.size());
		// Rows come newest first, so the cholesterol reading is at index 0.
		assertTrue(rows.get(0).startsWith("1/0/180/"));
		assertTrue(rows.get(1).startsWith("0/0/110/"));
		assertEquals(drawer.getString(R.string.str_glucose_cholesterol), shownText(drawer, R.id.txt_glucose));
		// The 180 cholesterol reading, in mmol/L, shows as 4.66.
		assertEquals("4.66", shownText(drawer, R.id.txt_glucose_number));
		uploaded(drawer, ACCOUNT);
	}

	@Test
	public void uploadStoresServerIdAndPublishes() throws Exception {
		DrawerActivity drawer = login(0, 1);
		openGlucose(drawer);
		GlucoseMeter.measure(0, 230);
		uploaded(drawer, ACCOUNT);
		// The SID is the fourth "/" field and becomes non-zero once the service accepts the row.
		String sid = glucoseRows(drawer, ACCOUNT).get(0).split("/")[3];
		assertTrue(!sid.equals("0"));
		// Element 1 of the call's result is the service's record list as JSON. Consistency is -1
		// because this reading carried only cholesterol.
		String json = call(cb -> SOAP.getGlucoseRecord(cb, ACCOUNT, PASSWORD, ""))[1];
		assertTrue(json, json.contains("\"BloodSugarID\":\"" + sid + "\"") && json.contains("\"Cholesterol\":\"230\"")
				&& json.contains("\"Consistency\":\"-1\"") && json.contains("\"MeasureType\":\"1\"") && json.contains("\"BSType#\":\"13\""));
		// Publishing is on, so the record reaches the news feed with its SID as RecordID.
		waitFor("the news", () -> news(ACCOUNT, PASSWORD)[2].contains("\"RecordID\":\"" + sid + "\""));

		// none for a guest, though the service would take a record under that name
		service.addMember("guest", "", true);
		DrawerActivity guest = guest();
		openGlucose(guest);
		addByHand(guest, "95");
		// The pause gives any upload time to run, so the checks below show that none happened.
		Thread.sleep(500);
		idle();
		// The guest's row keeps SID 0 and stays local.
		assertEquals("[0/0/95/0]", glucoseRows(guest, "guest").toString());
		assertEquals(1, count(guest, GlucoseTable.CONTENT_URI, "ACCOUNT = ? and UPLOADED = 0", "guest"));
		assertEquals("[]", call(cb -> SOAP.getGlucoseRecord(cb, "guest", "", ""))[1]);
	}

	@Test
	public void historyListsFetchesAndDeletes() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		idle();
		// This row exists only locally (SID 0, UPLOADED 0) and is dated after the service record,
		// so it is listed first.
		insert(drawer, GlucoseTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 0, "TYPE", 0, "TIMETYPE", 2, "VALUE", 95, "UPLOADED", 0,
				"DATE", "2024-03-06T22:00:00");
		// The record is added only on the service; element 1 of the result is its new SID.
		String sid = call(cb -> SOAP.addGlucoseRecord(cb, ACCOUNT, PASSWORD, "2024-03-05T13:00:00", -1, 210, 1, 14, " "))[1];
		tap(drawer, R.id.tab_history);
		GlucoseHistoryFragment history = (GlucoseHistoryFragment) shown(drawer);
		// Opening the history tab pulls the service record into the local table under the same
		// SID.
		waitFor("the fetched record", () -> glucoseRows(drawer, ACCOUNT).contains("1/1/210/" + sid));
		android.widget.ListView list = (android.widget.ListView) history.getView().findViewById(R.id.history_listview);
		waitFor("both rows listed", () -> list.getAdapter().getCount() == 2);

		// the newest row was never uploaded: it goes locally
		deleteRow(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, glucoseRows(drawer, ACCOUNT).size());
		// the other is deleted on the service first
		deleteRow(list, 0);
		// Deleting an uploaded row waits on the service call, so the local row disappears later.
		waitFor("the delete", () -> glucoseRows(drawer, ACCOUNT).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("[]", call(cb -> SOAP.getGlucoseRecord(cb, ACCOUNT, PASSWORD, ""))[1]);

		// The header opens the colour-key dialog, whose WebView loads the English asset page.
		tap(drawer, R.id.header);
		Dialog colours = ShadowDialog.getLatestDialog();
		assertTrue(colours.isShowing());
		assertEquals("file:///android_asset/glucose_colormean/glucose_colormean_eng.htm",
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) colours.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	private static void deleteRow(android.widget.ListView list, int position) {
		// Builds the row view straight from the adapter, then clicks the item and the row's delete
		// button; idle() runs the work that follows.
		android.view.View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		row.findViewById(R.id.glucose_delete).performClick();
		idle();
	}

	@Test
	public void trendChartsAllAndFasting() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		addRow(drawer, 0, 0, 90, "2024-03-01T07:00:00");
		addRow(drawer, 0, 1, 150, "2024-03-01T13:00:00");
		addRow(drawer, 0, 2, 120, "2024-03-01T22:00:00");
		// Of the four glucose rows, two are before meal (TIMETYPE 0); the cholesterol row is TYPE
		// 1.
		addRow(drawer, 0, 0, 95, "2024-03-02T07:00:00");
		addRow(drawer, 1, 0, 210, "2024-03-02T08:00:00");
		tap(drawer, R.id.tab_trend);
		assertTrue(shown(drawer) instanceof GlucoseTrendFragment);
		android.view.ViewGroup scroll = (android.view.ViewGroup) shown(drawer).getView().findViewById(R.id.chart_scrollview);
		// The chart sets its own width despite the exact 600 px spec, so the width follows how
		// much it plots.
		int all = chartWidth(scroll);
		tap(drawer, R.id.btn_fasting);
		int fasting = chartWidth(scroll);
		assertEquals(900, all, 1);
		// The fasting filter plots fewer readings, giving 700 px against 900 px for all; both are
		// checked to within 1 px.
		assertEquals(700, fasting, 1);
		assertTrue(((android.widget.CheckBox) shown(drawer).getView().findViewById(R.id.btn_fasting)).isChecked());
		assertTrue(!((android.widget.CheckBox) shown(drawer).getView().findViewById(R.id.btn_all)).isChecked());
	}

	/** Lays the chart out 600 px wide, draws it, and returns its width. */
	private static int chartWidth(android.view.ViewGroup scroll) {
		android.view.View chart = scroll.getChildAt(0);
		int spec = android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY);
		chart.measure(spec, android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, chart.getMeasuredWidth(), 400);
		// Drawing on a real bitmap also runs the chart's drawing code, so an exception there fails
		// the test.
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getMeasuredWidth(), 400, android.graphics.Bitmap.Config.ARGB_8888)));
		return chart.getMeasuredWidth();
	}

	@Test
	public void goalsAddEditSwitchDelete() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		tap(drawer, R.id.tab_goal);
		String rangeRows = "ACCOUNT = '" + ACCOUNT + "' and DATATYPE = 1";
		// Adds two after-meal goals, first 150 and then 130.
		for (int value : new int[] { 150, 130 }) {
			tap(drawer, R.id.header);
			GlucoseAddGoalActivity add = next(drawer, GlucoseAddGoalActivity.class);
			add.findViewById(R.id.select_time).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_after_meal).performClick();
			add.setValue(value);
			add.findViewById(R.id.txt_save).performClick();
			returnResult(drawer, add);
		}
		// Rows are USINGTYPE/TIMETYPE/VALUE1/BEUSE, newest first. The newer goal, 130, is active
		// and the older 150 has been switched off.
		assertEquals("[0/1/130/1, 0/1/150/0]", rowTexts(drawer, tw.com.Drameza.Provider.RangeDataTable.CONTENT_URI, rangeRows, "USINGTYPE", "TIMETYPE", "VALUE1", "BEUSE").toString());

		android.widget.ListView list = (android.widget.ListView) shown(drawer).getView().findViewById(R.id.goal_listview);
		// Position 0 is the newest goal. The same row view is reused below, and its buttons act on
		// whatever goal is at that position.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("130", ((TextView) row.findViewById(R.id.txt_number)).getText().toString());
		row.findViewById(R.id.img_edit).performClick();
		idle();
		GlucoseAddGoalActivity edit = next(drawer, GlucoseAddGoalActivity.class);
		edit.setValue(140);
		edit.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, edit);
		// After the edit, the switch on the same row turns off the goal that is now 140.
		row.findViewById(R.id.img_switch).performClick();
		idle();
		assertEquals("[0/1/140/0, 0/1/150/0]", rowTexts(drawer, tw.com.Drameza.Provider.RangeDataTable.CONTENT_URI, rangeRows, "USINGTYPE", "TIMETYPE", "VALUE1", "BEUSE").toString());

		row.findViewById(R.id.img_edit).performClick();
		idle();
		GlucoseAddGoalActivity delete = next(drawer, GlucoseAddGoalActivity.class);
		delete.findViewById(R.id.txt_how_main).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("file:///android_asset/glucose_goal_info/glucose_goal_info_eng.htm",
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) info.findViewById(R.id.webView1)).getLastLoadedUrl());
		delete.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, delete);
		// Deleting from the edit screen removes only the edited goal; 150 remains.
		assertEquals("[0/1/150/0]", rowTexts(drawer, tw.com.Drameza.Provider.RangeDataTable.CONTENT_URI, rangeRows, "USINGTYPE", "TIMETYPE", "VALUE1", "BEUSE").toString());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void newGoalSwitchesOffActiveGoalOfItsTimeOutOfSight() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		tap(drawer, R.id.tab_goal);
		// a before-bed goal, pushed below the screen by eight before-meal goals, then a new before-bed goal
		for (int i = 0; i <= 9; i++) {
			tap(drawer, R.id.header);
			GlucoseAddGoalActivity add = next(drawer, GlucoseAddGoalActivity.class);
			add.findViewById(R.id.select_time).performClick();
			// The first and last goals (i = 0 and i = 9) are before bed; the eight in between are
			// before meal.
			ShadowDialog.getLatestDialog().findViewById(i == 0 || i == 9 ? R.id.btn_before_bed : R.id.btn_before_meal).performClick();
			add.setValue(100 + i);
			add.findViewById(R.id.txt_save).performClick();
			returnResult(drawer, add);
		}
		// Only the new before-bed goal, 109, is active. The earlier 100 was switched off even
		// though its row lay off screen.
		assertEquals("[109/1, 100/0]", rowTexts(drawer, tw.com.Drameza.Provider.RangeDataTable.CONTENT_URI,
				"ACCOUNT = '" + ACCOUNT + "' and DATATYPE = 1 and TIMETYPE = 2", "VALUE1", "BEUSE").toString());
	}

	@Test
	public void remindersAddEditSwitchDeleteWithAlarms() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		tap(drawer, R.id.tab_reminder);
		android.app.AlarmManager am = (android.app.AlarmManager) drawer.getSystemService(android.content.Context.ALARM_SERVICE);
		String remindRows = "ACCOUNT = '" + ACCOUNT + "' and DATATYPE = 1";
		tap(drawer, R.id.header);
		GlucoseAddRemindActivity add = next(drawer, GlucoseAddRemindActivity.class);
		for (int id : new int[] { R.id.check_Mon, R.id.check_Tue, R.id.check_Wed, R.id.check_Thu, R.id.check_Fri, R.id.check_Sat, R.id.check_Sun }) {
			((android.widget.CheckBox) add.findViewById(id)).setChecked(true);
		}
		add.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, add);
		// VALUE holds the chosen days as bits: all seven days give 127, and the reminder is on
		// with one alarm scheduled.
		assertEquals("[0/127/1]", rowTexts(drawer, RemindDataTable.CONTENT_URI, remindRows, "USINGTYPE", "VALUE", "BEUSE").toString());
		assertEquals(1, org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size());

		android.widget.ListView list = (android.widget.ListView) shown(drawer).getView().findViewById(R.id.reminder_listview);
		android.view.View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img_edit).performClick();
		idle();
		GlucoseAddRemindActivity edit = next(drawer, GlucoseAddRemindActivity.class);
		((android.widget.CheckBox) edit.findViewById(R.id.check_Sun)).setChecked(false);
		edit.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, edit);
		// Clearing Sunday gives 63, which is 127 minus 64, so Sunday is the 64 bit. The alarm is
		// rescheduled, not added twice.
		assertEquals("[0/63/1]", rowTexts(drawer, RemindDataTable.CONTENT_URI, remindRows, "USINGTYPE", "VALUE", "BEUSE").toString());
		assertEquals(1, org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size());

		row.findViewById(R.id.img_switch).performClick();
		idle();
		assertEquals("[0/63/0]", rowTexts(drawer, RemindDataTable.CONTENT_URI, remindRows, "USINGTYPE", "VALUE", "BEUSE").toString());
		// Switching the reminder off also cancels its alarm.
		assertEquals(0, org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size());

		row.findViewById(R.id.img_edit).performClick();
		idle();
		GlucoseAddRemindActivity delete = next(drawer, GlucoseAddRemindActivity.class);
		delete.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, delete);
		assertTrue(rowTexts(drawer, RemindDataTable.CONTENT_URI, remindRows, "ID").isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void shareCheckResultImage() throws Exception {
		DrawerActivity drawer = login(0, 0);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		android.content.pm.ResolveInfo mms = new android.content.pm.ResolveInfo();
		mms.activityInfo = new android.content.pm.ActivityInfo();
		mms.activityInfo.packageName = "com.example.mms";
		mms.activityInfo.name = "com.example.mms.Compose";
		mms.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		mms.activityInfo.applicationInfo.packageName = "com.example.mms";
		// Registers an app that handles ACTION_SEND for image/png, so the share dialog has a
		// target in its first slot.
		org.robolectric.Shadows.shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(send, mms);
		openGlucose(drawer);
		GlucoseMeter.measure(128, 0);
		idle();
		tap(drawer, R.id.share_background);
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_app1).performClick();
		idle();
		Intent sent = find(startedIntents(drawer), null);
		assertNotNull(sent);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mms", sent.getPackage());
		android.net.Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		java.io.File file = new java.io.File(image.getPath());
		// The shared image is a non-empty PNG named after the account.
		assertTrue(file.getName().equals(ACCOUNT + "_GlucoseCheckResult.png") && file.length() > 0);
		uploaded(drawer, ACCOUNT);
	}
}
