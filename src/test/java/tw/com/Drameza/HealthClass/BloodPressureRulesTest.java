/*
 * Exercises the blood pressure screens end to end on the member signed in by the base class: the
 * range checks of the add screen in mmHg and kPa, the warning reminders against the standard range
 * and an active goal, the meter needle, deleting with and without the network, guest and
 * no-publish uploads, and reminder alarms. Readings go in through addByHand or the meter, and
 * results are read back from the provider tables, the service, dialogs and views. assertWarning
 * leaves the text of the last warning dialog in lastWarning for the test that called it.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.elrevik.api.BloodPressureMeter;

/** The rules and error paths the blood pressure jobs rest on. */
public class BloodPressureRulesTest extends BloodPressureTestBase {

	/**
	 * Projection for the reminder table: only the reminder type is read, to count new reminders
	 * and check the type of the newest one.
	 */
	private static final String[] REMIND = { "DATATYPE" };

	@Test
	public void addScreenRefusesEmptyAndOutOfRangeValues() throws Exception {
		signInAndOpen();
		tap(drawer, R.id.add_data_background);
		BPAddActivity add = next(drawer, BPAddActivity.class);
		View save = add.getActionBar().getCustomView().findViewById(R.id.txt_save);
		EditText sys = (EditText) add.findViewById(R.id.edt_sys);
		EditText dia = (EditText) add.findViewById(R.id.edt_dia);
		EditText bpm = (EditText) add.findViewById(R.id.edt_bpm);

		sys.setText("281");
		dia.setText("20");
		bpm.setText("195");
		// 281 is one over the systolic limit of 280; dia 20 and bpm 195 are their range ends.
		assertEquals(View.INVISIBLE, save.getVisibility());
		leave(sys);
		assertEquals(add.getString(R.string.str_input_reasonable_sys) + "(20 ~ 280" + add.getString(R.string.str_blood_pressure_mmhg) + ")", dialogMessage());
		dismiss();
		sys.setText("280");
		// With 280/20/195, all at the ends of their ranges, save shows again, so both bounds are
		// inclusive.
		assertEquals(View.VISIBLE, save.getVisibility());
		dia.setText("19");
		assertEquals(View.INVISIBLE, save.getVisibility());
		leave(dia);
		assertEquals(add.getString(R.string.str_input_reasonable_dia) + "(20 ~ 280" + add.getString(R.string.str_blood_pressure_mmhg) + ")", dialogMessage());
		dismiss();
		dia.setText("90");
		bpm.setText("39");
		assertEquals(View.INVISIBLE, save.getVisibility());
		leave(bpm);
		assertEquals(add.getString(R.string.str_input_reasonable_bpm) + "(40 ~ 195BPM)", dialogMessage());
		dismiss();
		bpm.setText("");
		assertEquals(View.INVISIBLE, save.getVisibility());
		leave(bpm);
		// An empty pulse gives no range dialog, though save stays hidden.
		assertNull(dialogMessage());
		bpm.setText("40");
		assertEquals(View.VISIBLE, save.getVisibility());
	}

	@Test
	public void addScreenInKpaChecksKpaRangeAndSavesMmHg() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		serviceSettings(1, 1, 1, 1);
		signInAndOpenExisting();
		tap(drawer, R.id.add_data_background);
		BPAddActivity add = next(drawer, BPAddActivity.class);
		View save = add.getActionBar().getCustomView().findViewById(R.id.txt_save);
		type(add, R.id.edt_sys, "37.4");
		type(add, R.id.edt_dia, "2.7");
		type(add, R.id.edt_bpm, "60");
		assertEquals(View.INVISIBLE, save.getVisibility());
		leave((EditText) add.findViewById(R.id.edt_sys));
		assertEquals(add.getString(R.string.str_input_reasonable_sys) + "(2.7 ~ 37.3" + add.getString(R.string.str_blood_pressure_kPa) + ")", dialogMessage());
		type(add, R.id.edt_sys, "18.7");
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		String[] row = rows(BloodPressureTable.CONTENT_URI, new String[] { "SYS", "DIA" }).get(0);
		// The 18.7 kPa systolic is stored as 140 and the 2.7 kPa diastolic as 20.
		assertEquals("140", row[0]);
		assertEquals("20", row[1]);
	}

	@Test
	public void warningsOutsideStandardRangeWithoutGoal() throws Exception {
		signInAndOpen();
		assertWarning("139", "89", null);
		assertWarning("80", "60", null);
		assertWarning("140", "70", "20");
		assertWarning("79", "70", "20");
		assertWarning("120", "90", "20");
		assertWarning("120", "59", "20");
	}

	@Test
	public void warningsAtOrOverTheActiveGoal() throws Exception {
		signInAndOpen();
		tap(drawer, R.id.tab_goal);
		addGoal(85, 130);
		tap(drawer, R.id.tab_check);
		assertWarning("129", "84", null);
		assertWarning("130", "70", "30");
		assertWarning("110", "85", "30");
		// lastWarning holds the dialog of the 110/85 reading, the last one that warned.
		assertEquals(drawer.getString(R.string.str_warning_over_goal_bp), lastWarning);

		tap(drawer, R.id.tab_history);
		ListView list = (ListView) view(drawer, R.id.blood_pressure_history_listview);
		assertEquals(3, list.getAdapter().getCount());
		int marked = 0;
		for (int i = 0; i < 3; i++) {
			if (row(list, i).findViewById(R.id.img_warning).getVisibility() == View.VISIBLE) {
				marked++;
			}
		}
		// Of the three readings in the history, only the two over the goal carry the warning mark.
		assertEquals(2, marked);
	}

	@Test
	public void meterNeedleFollowsTheBands() throws Exception {
		signInAndOpen();
		assertNeedle(118, 78, 92);
		assertNeedle(125, 70, 111);
		assertNeedle(135, 88, 130);
		assertNeedle(150, 95, 149);
		assertNeedle(165, 105, 168);
		assertNeedle(180, 115, 187);
	}

	@Test
	public void historyDeleteOfAnUploadedRowNeedsTheNetwork() throws Exception {
		signInAndOpen();
		addByHand("122", "81", "70");
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, new String[] { "UPLOADED" }).get(0)[0].equals("1"));
		tap(drawer, R.id.tab_history);
		// Waits until no dialog is left showing, so the dialog read after the delete is the
		// delete's own.
		waitFor("the history", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) view(drawer, R.id.blood_pressure_history_listview);
		// The network is turned off only after the upload and the history load, so only the delete
		// meets it.
		network(false);
		View row = row(list, 0);
		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.bp_delete).performClick();
		idle();
		assertEquals(drawer.getString(R.string.str_http_network_error), dialogMessage());
		assertEquals(1, rows(BloodPressureTable.CONTENT_URI, new String[] { "ID" }).size());
		assertEquals(1, list.getAdapter().getCount());
		// The service still holds the reading with systolic 122.
		assertTrue(serviceRecords()[1].contains("\"Systolic\":\"122\""));
	}

	@Test
	public void guestUploadsNothingAndDeletesLocally() throws Exception {
		service.addMember("guest", "", true);
		guestAndOpen();
		addByHand("121", "79", "68");
		// Gives any upload time to run before the checks that none took place.
		Thread.sleep(500);
		idle();
		String[] row = rows(BloodPressureTable.CONTENT_URI, new String[] { "SID", "UPLOADED" }).get(0);
		assertEquals("0", row[0]);
		assertEquals("0", row[1]);
		assertEquals("[]", call(cb -> tw.com.Drameza.SOAP.SOAP.getBPRecord(cb, "guest", "", ""))[1]);

		tap(drawer, R.id.tab_history);
		ListView list = (ListView) view(drawer, R.id.blood_pressure_history_listview);
		assertEquals(1, list.getAdapter().getCount());
		View item = row(list, 0);
		list.performItemClick(item, 0, 0);
		item.findViewById(R.id.bp_delete).performClick();
		idle();
		assertTrue(rows(BloodPressureTable.CONTENT_URI, new String[] { "ID" }).isEmpty());
	}

	@Test
	public void nothingIsPublishedWhenPublishingIsOff() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		serviceSettings(0, 1, 1, 0);
		signInAndOpenExisting();
		addByHand("119", "77", "66");
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, new String[] { "UPLOADED" }).get(0)[0].equals("1"));
		Thread.sleep(500);
		assertEquals("[]", news(ACCOUNT, PASSWORD)[2]);
	}

	@Test
	public void reminderForTodayAtAPassedTimeRingsNextWeek() throws Exception {
		signInAndOpen();
		tap(drawer, R.id.tab_reminder);
		java.util.Calendar now = java.util.Calendar.getInstance();
		int[] boxes = { R.id.check_Mon, R.id.check_Tue, R.id.check_Wed, R.id.check_Thu, R.id.check_Fri, R.id.check_Sat, R.id.check_Sun };
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to the Monday-first boxes: Monday 2 gives
		// (2+5)%7 = 0, Sunday 1 gives 6.
		int today = (now.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
		view(drawer, R.id.header).performClick();
		BPAddRemindActivity add = next(drawer, BPAddRemindActivity.class);
		((android.widget.CheckBox) add.findViewById(boxes[today])).setChecked(true);
		setTime(add, 0, 0);
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		java.util.Calendar expected = (java.util.Calendar) now.clone();
		expected.add(java.util.Calendar.DATE, 7);
		expected.set(java.util.Calendar.HOUR_OF_DAY, 0);
		expected.set(java.util.Calendar.MINUTE, 0);
		expected.set(java.util.Calendar.SECOND, 0);
		android.app.AlarmManager am = (android.app.AlarmManager) drawer.getSystemService(android.content.Context.ALARM_SERVICE);
		long at = org.robolectric.Shadows.shadowOf(am).getNextScheduledAlarm().triggerAtTime;
		// Compared in whole seconds, so the milliseconds of now and of the alarm do not matter.
		assertEquals(expected.getTimeInMillis() / 1000, at / 1000);
	}

	/**
	 * Text of the latest warning dialog seen by assertWarning; null until a reading warns.
	 */
	private String lastWarning;

	/** Adds a reading by hand; expects a warning reminder of the given type, or none. */
	private void assertWarning(String sys, String dia, String type) {
		int before = rows(RemindDataTable.CONTENT_URI, REMIND).size();
		addByHand(sys, dia, "70");
		java.util.List<String[]> reminders = rows(RemindDataTable.CONTENT_URI, REMIND);
		if (type == null) {
			// The reading's sys/dia pair labels each failure message.
			assertEquals(sys + "/" + dia, before, reminders.size());
			assertNull(sys + "/" + dia, dialogMessage());
		}
		else {
			assertEquals(sys + "/" + dia, before + 1, reminders.size());
			assertEquals(sys + "/" + dia, type, reminders.get(reminders.size() - 1)[0]);
			lastWarning = dialogMessage();
			assertTrue(sys + "/" + dia, lastWarning != null);
			// Closes the warning, so it is not still showing when the next reading is checked.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			idle();
		}
	}

	private void assertNeedle(int sys, int dia, float expected) throws Exception {
		Thread.sleep(1100); // a later reading time, to the second, than the one before
		// Sends a reading from the meter with a pulse of 70, instead of typing it on the add
		// screen.
		BloodPressureMeter.measure(sys, dia, 70);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Readings outside the range open a warning, which is closed before the needle is read.
		if (d != null && d.isShowing()) {
			d.findViewById(R.id.btn_ok).performClick();
		}
		BPCheckFragment check = (BPCheckFragment) shown(drawer);
		// Reads the needle value from the indicator's private field by reflection, within 0.01.
		assertEquals(sys + "/" + dia, expected, (Float) field(field(check, "m_IndicatorView"), "m_fValue"), 0.01f);
	}

	private static void dismiss() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Moves the focus away from a field, as tapping the next one does. */
	private static void leave(EditText edt) {
		// The listener gets a gain and then a loss of focus; the range dialog shows on the loss.
		edt.getOnFocusChangeListener().onFocusChange(edt, true);
		edt.getOnFocusChangeListener().onFocusChange(edt, false);
		idle();
	}
}
