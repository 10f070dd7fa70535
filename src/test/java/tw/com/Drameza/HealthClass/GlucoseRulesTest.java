/*
 * Tests the limits the glucose page enforces: which warning a reading raises against a goal or a
 * fixed limit, the input ranges on the add screen for each kind and unit, and how uploads behave
 * when publishing is off or the password has changed. Each test logs in with a given unit, adds
 * readings by hand or from the meter, and reads back the reminder and glucose tables along with
 * the dialog text.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.elrevik.api.GlucoseMeter;

public class GlucoseRulesTest extends GlucoseSteps {

	private static void chooseTime(DrawerActivity drawer, int button) {
		tap(drawer, R.id.img_menu);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private static String warnings(DrawerActivity drawer) {
		// Lists the account's warning rows (DATATYPE 10 and above) as DATATYPE/USINGTYPE/TIMETYPE,
		// newest first.
		return rowTexts(drawer, RemindDataTable.CONTENT_URI, "ACCOUNT = '" + ACCOUNT + "' and DATATYPE >= 10", "DATATYPE", "USINGTYPE", "TIMETYPE").toString();
	}

	@Test
	public void warningFollowsGoalOfTypeAndTimeOfDayElseFixedLimit() throws Exception {
		DrawerActivity drawer = login(0, 0);
		// Sets an after-meal glucose goal of 180 and leaves before meal with no goal.
		goal(drawer, ACCOUNT, 1, 0, 1, 180, 0);
		openGlucose(drawer);

		chooseTime(drawer, R.id.btn_after_meal);
		addByHand(drawer, "150");
		assertEquals("[]", warnings(drawer));
		addByHand(drawer, "180");
		// A reading equal to the goal, 180, already triggers the goal warning; 150 does not.
		assertEquals("[31/0/1]", warnings(drawer));
		assertEquals(drawer.getString(R.string.str_warning_over_goal_glucose), dialogMessage());

		chooseTime(drawer, R.id.btn_before_meal);
		addByHand(drawer, "99");
		assertEquals("[31/0/1]", warnings(drawer));
		addByHand(drawer, "100");
		// With no before-meal goal, the fixed limit applies: 99 passes and 100 warns.
		assertEquals("[21/0/0, 31/0/1]", warnings(drawer));
		assertEquals(drawer.getString(R.string.str_warning_over_standard_glucose), dialogMessage());

		GlucoseMeter.measure(0, 199);
		idle();
		assertEquals("[21/0/0, 31/0/1]", warnings(drawer));
		GlucoseMeter.measure(0, 200);
		idle();
		// The cholesterol limit works the same way: 199 passes and 200 warns.
		assertEquals("[21/1/0, 21/0/0, 31/0/1]", warnings(drawer));
		assertEquals(drawer.getString(R.string.str_warning_over_standard_chol), dialogMessage());
		// All three warning rows add to the reminder count.
		assertEquals(3, drawer.getReminderNumber());
		uploaded(drawer, ACCOUNT);
	}

	@Test
	public void addRangeChecksByKindAndDate() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		tap(drawer, R.id.add_data_background);
		GlucoseAddActivity add = next(drawer, GlucoseAddActivity.class);
		EditText value = (EditText) add.findViewById(R.id.edt_glucose);
		View save = add.findViewById(R.id.txt_save);
		// Each pair is the typed text and the expected visibility of the save view (0 visible, 4
		// invisible), so mg/dL glucose accepts 20 to 600.
		String[][] glucose = { { "19", "4" }, { "20", "0" }, { "600", "0" }, { "601", "4" } };
		for (String[] c : glucose) {
			value.setText(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), save.getVisibility());
		}
		value.setText("6012");
		// The edit to 6012 leaves the field at 601, its previous text.
		assertEquals("601", value.getText().toString());
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Pressing done on an out-of-range value shows the allowed range in a dialog.
		assertTrue(dialogMessage(), dialogMessage().contains("20 ~ 600"));

		String shownDate = ((TextView) add.findViewById(R.id.txt_date)).getText().toString();
		add.findViewById(R.id.select_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 2);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
		picker.findViewById(R.id.btn_ok).performClick();
		// A date two days ahead is refused with a failure message, and the shown date stays as it
		// was.
		assertEquals(drawer.getString(R.string.str_time) + " " + drawer.getString(R.string.failure), dialogMessage());
		assertEquals(shownDate, ((TextView) add.findViewById(R.id.txt_date)).getText().toString());

		// a cholesterol reading last: the next add is for cholesterol, with its own range
		GlucoseMeter.measure(0, 150);
		// Switching to history and back to check reloads the tab, so it picks up the cholesterol
		// reading.
		tap(drawer, R.id.tab_history);
		tap(drawer, R.id.tab_check);
		tap(drawer, R.id.add_data_background);
		add = next(drawer, GlucoseAddActivity.class);
		value = (EditText) add.findViewById(R.id.edt_glucose);
		save = add.findViewById(R.id.txt_save);
		// Cholesterol has its own range, 100 to 400.
		String[][] chol = { { "99", "4" }, { "100", "0" }, { "400", "0" }, { "401", "4" } };
		for (String[] c : chol) {
			value.setText(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), save.getVisibility());
		}
		uploaded(drawer, ACCOUNT);
	}

	@Test
	public void addInMmolPerLitreChecksRangeAndStoresMgPerDl() throws Exception {
		DrawerActivity drawer = login(1, 0);
		openGlucose(drawer);
		tap(drawer, R.id.add_data_background);
		GlucoseAddActivity add = next(drawer, GlucoseAddActivity.class);
		EditText value = (EditText) add.findViewById(R.id.edt_glucose);
		View save = add.findViewById(R.id.txt_save);
		// In mmol/L, glucose accepts 1.11 to 33.33.
		String[][] cases = { { "1.1", "4" }, { "1.11", "0" }, { "33.33", "0" }, { "33.34", "4" } };
		for (String[] c : cases) {
			value.setText(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), save.getVisibility());
		}
		value.setText("123");
		// The edit to 123 leaves the field at 33.34, its previous text.
		assertEquals("33.34", value.getText().toString());
		value.setText("5.65");
		save.performClick();
		returnResult(drawer, add);
		// The value is stored in mg/dL: 5.65 mmol/L becomes 101.
		assertTrue(glucoseRows(drawer, ACCOUNT).get(0).startsWith("0/0/101/"));
		uploaded(drawer, ACCOUNT);
	}

	@Test
	public void uploadPublishesOnlyWhenOnAndLogsOutOnRefusedPassword() throws Exception {
		DrawerActivity drawer = login(0, 0);
		openGlucose(drawer);
		addByHand(drawer, "90");
		uploaded(drawer, ACCOUNT);
		assertTrue(!glucoseRows(drawer, ACCOUNT).get(0).endsWith("/0"));
		// The pause lets any publish finish before the news call is checked.
		Thread.sleep(300);
		assertEquals("3", news(ACCOUNT, PASSWORD)[1]);

		// The password is changed on the service only, so the app's next upload uses the old one.
		assertEquals("0", call(cb -> SOAP.updatePassword(cb, ACCOUNT, PASSWORD, "changed9"))[0]);
		GlucoseMeter.measure(95, 0);
		waitForDialog(drawer.getString(R.string.password_error));
		// After the refusal, the reading stays local with SID 0.
		assertTrue(glucoseRows(drawer, ACCOUNT).get(0).equals("0/0/95/0"));
		assertEquals(1, rowTexts(drawer, GlucoseTable.CONTENT_URI, "UPLOADED = 0", "ID").size());
	}
}
