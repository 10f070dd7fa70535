/*
 * Checks the rules beneath the temperature jobs: the accepted entry range in each unit, which
 * range decides a warning, how repeated meter counts are dropped, and how uploads, guest use,
 * failed deletes and goal switching behave. Each test logs in or enters as a guest through the
 * base class, then uses the helpers here to reach the add screen or read the reading and warning
 * tables. Warnings are read with both types 23 and 33 together, so their order in the table shows
 * which range triggered each one.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.elrevik.api.Thermometer;

/** The rules and error paths the temperature jobs rest on. */
public class TempRulesTest extends TempTestBase {

	private List<String[]> temperatures() {
		return rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null);
	}

	private List<String[]> warnings() {
		// Type 23 rows follow the standard range and type 33 rows follow an active goal, as the
		// warning test shows.
		return rows(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, "DATATYPE in (23, 33)");
	}

	private TempAddActivity openAddScreen() {
		openTemperature().getView().findViewById(R.id.add_data_background).performClick();
		return next(drawer, TempAddActivity.class);
	}

	/**
	 * Save is judged by whether the action bar's save view is visible after typing, not by trying
	 * to save.
	 */
	private static boolean saveShown(TempAddActivity add, String value) {
		type(add, R.id.edt_value, value);
		return add.getActionBar().getCustomView().findViewById(R.id.txt_save).getVisibility() == View.VISIBLE;
	}

	@Test
	public void handEntryIsCheckedAgainstTheCelsiusRange() throws Exception {
		logIn();
		TempAddActivity add = openAddScreen();
		assertEquals(drawer.getString(R.string.str_temp_unit), text(add.findViewById(android.R.id.content), R.id.txt_unit));
		// 33.9 lies below the Celsius range, so save stays hidden and pressing done shows a dialog
		// ending with the range 34.0 ~ 42.2 in the Celsius unit.
		assertFalse(saveShown(add, "33.9"));
		((EditText) add.findViewById(R.id.edt_value)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(dialogMessage().endsWith("(34.0 ~ 42.2" + drawer.getString(R.string.str_temp_unit) + ")"));
		assertFalse(saveShown(add, "42.3"));
		// Both ends of the range are accepted, and a whole number such as 34 counts as in range.
		assertTrue(saveShown(add, "34"));
		assertTrue(saveShown(add, "42.2"));
		type(add, R.id.edt_value, "36.55");
		// A value with two decimals is not taken, and the field keeps the previous 42.2.
		assertEquals("42.2", ((EditText) add.findViewById(R.id.edt_value)).getText().toString());
	}

	@Test
	public void fahrenheitEntryIsCheckedInFahrenheitAndStoredInCelsius() throws Exception {
		serviceSettings(1, 1);
		logIn();
		TempAddActivity add = openAddScreen();
		assertEquals(drawer.getString(R.string.str_temp_unitF), text(add.findViewById(android.R.id.content), R.id.txt_unit));
		// The Fahrenheit range is the Celsius one converted: 34.0 gives 93.2 and 42.2 gives
		// 107.96, so 93.1 and 108.1 fall outside it.
		assertFalse(saveShown(add, "93.1"));
		assertFalse(saveShown(add, "108.1"));
		assertTrue(saveShown(add, "93.2"));
		assertTrue(saveShown(add, "98.6"));
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		// 98.6 °F is stored as (98.6 − 32) / 1.8 = 37.0 °C and shown back as 98.6.
		assertEquals(37.0, Double.parseDouble(temperatures().get(0)[3]), 0.001);
		assertEquals("98.6", text(shown(drawer).getView(), R.id.txt_value));
		waitForAllPublished();
	}

	@Test
	public void warningFollowsTheActiveGoalElseTheStandardRange() throws Exception {
		logIn();
		openTemperature();
		Thermometer.connect();
		// With no goal, forehead 37.0 exceeds the standard range and gives one type 23 warning;
		// count 2 at 36.9 stays within it.
		Thermometer.measure(37.0f, Thermometer.FOREHEAD, 1);
		Thermometer.measure(36.9f, Thermometer.FOREHEAD, 2);
		assertEquals(1, warnings().size());
		assertEquals("23", warnings().get(0)[1]);
		assertEquals("1", warnings().get(0)[2]);

		ContentValues goal = new ContentValues();
		goal.put("ACCOUNT", ACCOUNT);
		goal.put("DATATYPE", 3);
		goal.put("USINGTYPE", 0);
		goal.put("VALUE1", 36.0);
		goal.put("VALUE2", 37.0);
		goal.put("BEUSE", 1);
		// The inserted row is an active ear goal from 36.0 to 37.0.
		drawer.getContentResolver().insert(RangeDataTable.CONTENT_URI, goal);
		// Ear 36.5 is inside the goal, so no warning is added; ear 37.5 is above it, giving a type
		// 33 warning with the goal message.
		Thermometer.measure(36.5f, Thermometer.EAR, 3);
		assertEquals(1, warnings().size());
		Thermometer.measure(37.5f, Thermometer.EAR, 4);
		assertEquals(2, warnings().size());
		assertEquals("33", warnings().get(1)[1]);
		assertEquals(drawer.getString(R.string.str_warning_over_goal_temp), dialogMessage());
		// The goal covers ear only, so forehead 37.2 is still judged by the standard range and
		// gives type 23.
		Thermometer.measure(37.2f, Thermometer.FOREHEAD, 7);
		assertEquals(3, warnings().size());
		assertEquals("23", warnings().get(2)[1]);

		goal.put("BEUSE", 0);
		// Turning the goal off sends ear readings back to the standard range: 37.5 passes and 38.0
		// gives type 23.
		drawer.getContentResolver().update(RangeDataTable.CONTENT_URI, goal, null, null);
		Thermometer.measure(37.5f, Thermometer.EAR, 5);
		assertEquals(3, warnings().size());
		Thermometer.measure(38.0f, Thermometer.EAR, 6);
		assertEquals(4, warnings().size());
		assertEquals("23", warnings().get(3)[1]);
		waitForAllPublished();
	}

	@Test
	public void thermometerSkipsARepeatedCountUntilItReconnects() throws Exception {
		logIn();
		openTemperature();
		Thermometer.connect();
		// A second reading with the same count, 4, is dropped, so only the first ear row stays.
		Thermometer.measure(36.6f, Thermometer.EAR, 4);
		Thermometer.measure(36.7f, Thermometer.EAR, 4);
		assertEquals(1, temperatures().size());
		assertEquals("0", temperatures().get(0)[2]);
		// Count 0 is never taken as a repeat, so both forehead readings are stored.
		Thermometer.measure(36.8f, Thermometer.FOREHEAD, 0);
		Thermometer.measure(36.8f, Thermometer.FOREHEAD, 0);
		assertEquals(3, temperatures().size());
		// A new connect clears the last count, so count 4 is accepted again.
		Thermometer.connect();
		Thermometer.measure(36.9f, Thermometer.EAR, 4);
		assertEquals(4, temperatures().size());
		waitForAllPublished();
	}

	@Test
	public void pendingReadingsUploadInTurnWithoutNewsWhenPublishingIsOffAndARefusedMemberIsLoggedOut() throws Exception {
		serviceSettings(0, 0);
		logIn();
		// Both seeded rows carry service id 0 and are picked up for upload when the page opens,
		// one after the other.
		reading(0, "36.1", "2024-03-01T08:00:00", 0);
		reading(1, "36.2", "2024-03-02T08:00:00", 0);
		openTemperature();
		waitFor("the uploads", () -> rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, "UPLOADED = 0").isEmpty());
		assertEquals(2, serviceRecords().length());
		// With these service settings, no news is expected once background work settles.
		settle();
		assertEquals(0, news().length());

		// Changing the member's password on the service makes the next upload be refused, which
		// shows the password error dialog and leaves that reading not uploaded.
		service.addMember(ACCOUNT, "changed", true);
		Thermometer.measure(36.3f, Thermometer.EAR, 1);
		waitForDialog(drawer.getString(R.string.password_error));
		assertEquals(1, rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, "UPLOADED = 0").size());
	}

	@Test
	public void guestReadingsStayOnTheDeviceAndAreDeletedThere() throws Exception {
		enterAsGuest();
		openTemperature();
		Thermometer.measure(36.4f, Thermometer.EAR, 1);
		settle();
		// Guest readings keep uploaded flag 0 and service id 0.
		assertEquals("0", temperatures().get(0)[5]);
		assertEquals("0", temperatures().get(0)[1]);

		TempHistoryFragment history = tab(R.id.tab_history, TempHistoryFragment.class);
		ListView list = (ListView) history.getView().findViewById(R.id.history_listview);
		assertEquals(1, list.getAdapter().getCount());
		// A guest delete removes the row locally at once, without waiting on the service.
		list.getAdapter().getView(0, null, list).findViewById(R.id.temp_delete).performClick();
		assertTrue(temperatures().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void historyKeepsARowTheServiceCannotDelete() throws Exception {
		logIn();
		// Id 999 matches no service record, so the delete request fails and the row stays both in
		// the table and the list.
		reading(0, "36.6", "2024-03-01T08:00:00", 999);
		openTemperature();
		TempHistoryFragment history = tab(R.id.tab_history, TempHistoryFragment.class);
		settle();
		ListView list = (ListView) history.getView().findViewById(R.id.history_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.temp_delete).performClick();
		// The test waits for the progress dialog to close before checking that nothing was
		// removed.
		waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, temperatures().size());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void onlyOneGoalOfAKindIsActive() throws Exception {
		logIn();
		openTemperature();
		TempGoalFragment goals = tab(R.id.tab_goal, TempGoalFragment.class);
		// Two default goals are added; each new goal becomes active and turns the earlier one off.
		for (int i = 0; i < 2; i++) {
			goals.getView().findViewById(R.id.header).performClick();
			TempAddGoalActivity add = next(drawer, TempAddGoalActivity.class);
			clickBar(add, R.id.txt_save);
			returnResult(drawer, add);
		}
		List<String[]> saved = rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3");
		assertEquals("0", saved.get(0)[8]);
		assertEquals("1", saved.get(1)[8]);

		ListView list = (ListView) goals.getView().findViewById(R.id.goal_listview);
		// Position 1 in the list is the older goal, which is the first row in the table.
		View oldest = list.getAdapter().getView(1, null, list);
		// Switching the older goal on turns the newer one off, so one goal stays active.
		oldest.findViewById(R.id.img_switch).performClick();
		saved = rows(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, "DATATYPE = 3");
		assertEquals("1", saved.get(0)[8]);
		assertEquals("0", saved.get(1)[8]);
	}

	@Test
	public void goalAtTheTopOfTheScaleCanStillBeDraggedDown() throws Exception {
		logIn();
		// Both bounds of the ear goal are set to 40, the top of the scale.
		goal(drawer, ACCOUNT, 3, 0, 0, 40, 40);
		openTemperature();
		TempGoalFragment goals = tab(R.id.tab_goal, TempGoalFragment.class);
		ListView list = (ListView) goals.getView().findViewById(R.id.goal_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_edit).performClick();
		TempAddGoalActivity edit = next(drawer, TempAddGoalActivity.class);
		GoalSelector2 selector = (GoalSelector2) ((ViewGroup) edit.findViewById(R.id.img_selector)).getChildAt(0);
		// Drawing once lays out the handle rectangles that the touch events hit.
		selector.onDraw(new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)));
		// both handles sit on the scale's right end: a drag from there to the left moves one of them
		RectF handle = ReflectionHelpers.getField(selector, "m_rectHandle2");
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Each event's time is its index; the down lands on the handle centre and the move and
			// up are 100 pixels left of it.
			selector.onTouchEvent(MotionEvent.obtain(0, i, actions[i], handle.centerX() - (i == 0 ? 0 : 100), handle.centerY(), 0));
		}
		View screen = edit.findViewById(android.R.id.content);
		// The lower bound must fall below 40 while the upper bound stays at 40.0.
		assertTrue(text(screen, R.id.txt_value1), Double.parseDouble(text(screen, R.id.txt_value1)) < 40);
		assertEquals("40.0", text(screen, R.id.txt_value2));
	}
}
