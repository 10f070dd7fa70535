/*
 * Covers the weight page's goal and reminder tabs and its share action. Goals and reminders are
 * added, edited, switched and deleted through their add screens, and each step is checked both in
 * the list adapters and in the range and reminder tables, while reminders also check the alarms
 * scheduled with AlarmManager. Sharing is checked by capturing the TextViews inflated for the
 * shared image and the send intent that carries the saved PNG. openGoal, saveGoal and uses keep
 * the goal steps short.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.WeightTable;

public class WeightPlansTest extends WeightScreens {

	@Test
	public void goalsAreAddedEditedSwitchedAndDeleted() throws Exception {
		// Last argument 1 gives pounds, so goals are stored in kg but listed in lb.
		member(170, "1980-01-01", true, 1);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		openWeight(drawer);
		started(drawer);
		Fragment goals = tap(drawer, R.id.tab_goal);
		ListView list = (ListView) goals.getView().findViewById(R.id.goal_listview);

		// The header starts a new goal; its "how" link opens a dialog whose web view loads a page
		// bundled in the app's assets.
		WeightAddGoalActivity add = openGoal(goals, drawer, R.id.header);
		add.findViewById(R.id.txt_how_main).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/weight_goal_info/weight_goal_info_"));
		// One press on the add button, then save, stores a weight goal (USINGTYPE 0).
		add.findViewById(R.id.imageView_add).performClick();
		saveGoal(drawer, add);
		Cursor c = query(drawer, RangeDataTable.CONTENT_URI, null, "ACCOUNT = ? AND DATATYPE = 2", ACCOUNT);
		assertTrue(c.moveToLast());
		assertEquals(0, c.getInt(c.getColumnIndex("USINGTYPE")));
		assertEquals(60.045, c.getDouble(c.getColumnIndex("VALUE1")), 0.001);
		// The stored 60.045 kg is listed as 132.4 lb.
		assertEquals("132.4", text(list.getAdapter().getView(0, null, list), R.id.txt_number));

		add = openGoal(goals, drawer, R.id.header);
		// The type picker turns this new goal into a BMI goal.
		add.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_bmi).performClick();
		add.findViewById(R.id.imageView_add).performClick();
		saveGoal(drawer, add);
		View bmiRow = list.getAdapter().getView(1, null, list);
		assertEquals(drawer.getString(R.string.str_weight_bmi), text(bmiRow, R.id.txt_name));
		assertEquals("23.1", text(bmiRow, R.id.txt_number));
		// A BMI goal has no unit, so its unit text is hidden.
		assertEquals(View.GONE, bmiRow.findViewById(R.id.txt_unit).getVisibility());

		WeightAddGoalActivity edit = openGoal(goals, drawer, bmiRow.findViewById(R.id.img_edit));
		// One more press raises the BMI goal from 23.1 to 23.2; the row view built earlier is
		// updated in place, and VALUE1 follows.
		edit.findViewById(R.id.imageView_add).performClick();
		saveGoal(drawer, edit);
		assertEquals("23.2", text(bmiRow, R.id.txt_number));
		c = query(drawer, RangeDataTable.CONTENT_URI, null, "ACCOUNT = ? AND USINGTYPE = 1", ACCOUNT);
		assertTrue(c.moveToFirst());
		assertEquals(23.2, c.getDouble(c.getColumnIndex("VALUE1")), 0.001);

		// A third goal, again of weight; afterwards the older weight goal is off and the new one
		// on.
		saveGoal(drawer, openGoal(goals, drawer, R.id.header));
		assertEquals("0,1", uses(drawer));
		list.getAdapter().getView(0, null, list);
		// Row 1's switch reverses which weight goal is active.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_switch).performClick();
		assertEquals("1,0", uses(drawer));

		edit = openGoal(goals, drawer, list.getAdapter().getView(0, null, list).findViewById(R.id.img_edit));
		// Deleting the first row leaves one weight goal, still active, next to the BMI goal.
		edit.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, edit);
		assertEquals("1", uses(drawer));
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 is now the BMI goal; changing its type to weight makes it active and switches the
		// other weight goal off.
		edit = openGoal(goals, drawer, list.getAdapter().getView(1, null, list).findViewById(R.id.img_edit));
		edit.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_weight).performClick();
		saveGoal(drawer, edit);
		assertEquals("the BMI goal edited to a weight goal switches the active one off", "0,1", uses(drawer));
	}

	@Test
	public void remindersAreAddedEditedSwitchedAndDeletedWithAlarms() throws Exception {
		member(170, "1980-01-01", true, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		openWeight(drawer);
		started(drawer);
		Fragment reminders = tap(drawer, R.id.tab_reminder);
		ListView list = (ListView) reminders.getView().findViewById(R.id.reminder_listview);
		AlarmManager alarms = (AlarmManager) drawer.getSystemService(Context.ALARM_SERVICE);

		// The header opens the add-reminder screen.
		reminders.getView().findViewById(R.id.header).performClick();
		WeightAddRemindActivity add = next(drawer, WeightAddRemindActivity.class);
		((CheckBox) add.findViewById(R.id.check_Mon)).setChecked(true);
		((CheckBox) add.findViewById(R.id.check_Wed)).setChecked(true);
		// Saving a reminder for Monday and Wednesday stores VALUE 5 and BEUSE 1 and schedules one
		// alarm.
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
		Cursor c = query(drawer, RemindDataTable.CONTENT_URI, null, "ACCOUNT = ? AND DATATYPE = 2", ACCOUNT);
		assertTrue(c.moveToFirst());
		assertEquals(5, c.getInt(c.getColumnIndex("VALUE")));
		assertEquals(1, c.getInt(c.getColumnIndex("BEUSE")));
		int id = c.getInt(c.getColumnIndex("ID"));
		c.close();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// The alarm's pending intent carries the reminder's row ID as its "ID" extra.
		assertEquals(id, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("ID", -1));

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img_edit).performClick();
		WeightAddRemindActivity edit = next(drawer, WeightAddRemindActivity.class);
		// Changing the type to BMI sets USINGTYPE 1 in the same row and still leaves one alarm.
		edit.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_bmi).performClick();
		clickBar(edit, R.id.txt_save);
		returnResult(drawer, edit);
		assertEquals(drawer.getString(R.string.str_weight_checkbmi), text(row, R.id.txt_name));
		assertEquals(1, count(drawer, RemindDataTable.CONTENT_URI, "ID = ? AND USINGTYPE = 1", String.valueOf(id)));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Switching the reminder off sets BEUSE 0 and cancels its alarm.
		row.findViewById(R.id.img_switch).performClick();
		assertEquals(1, count(drawer, RemindDataTable.CONTENT_URI, "ID = ? AND BEUSE = 0", String.valueOf(id)));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		row.findViewById(R.id.img_edit).performClick();
		edit = next(drawer, WeightAddRemindActivity.class);
		// Delete removes the row and empties the list.
		edit.findViewById(R.id.btn_delete).performClick();
		returnResult(drawer, edit);
		assertEquals(0, count(drawer, RemindDataTable.CONTENT_URI, "ACCOUNT = ? AND DATATYPE = 2", ACCOUNT));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void checkResultIsSharedAsImage() throws Exception {
		member(160, "1990-04-01", false, 1);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 8, "WEIGHT", 64, "BODYFAT", 25.5, "BMI", 25, "WATER", 50.2,
				"MUSCLE", 40, "BONE", 2.5, "OTHER1", 1400, "OTHER2", 7, "OTHER3", 33, "DATE", "2024-05-01T08:30:00",
				"LastUpdated", "2024-05-01T08:30:00", "UPLOADED", 1);
		// A mail app is registered for ACTION_SEND with image/png, so the share dialog has an app
		// to offer as its first choice.
		ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
		shadowOf(drawer.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/png");
		shadowOf(drawer.getPackageManager()).addIntentFilterForActivity(mail, filter);
		Fragment check = openWeight(drawer);
		started(drawer);

		final Map<Integer, TextView> image = new HashMap<Integer, TextView>();
		// From here on the factory builds each inflated TextView itself and records it by id, so
		// the texts drawn into the shared image can be read; other views return null and fall back
		// to normal inflation.
		drawer.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				if (!name.equals("TextView")) {
					return null;
				}
				TextView t = new TextView(context, attrs);
				image.put(t.getId(), t);
				return t;
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		check.getView().findViewById(R.id.share_background).performClick();
		// The image shows weight as "141", without the decimal that the check tab shows.
		assertEquals("141", image.get(R.id.txt_weight_value).getText().toString());
		assertEquals("88.2", image.get(R.id.txt_muscle_mass_value).getText().toString());
		assertEquals("lb", image.get(R.id.txt_muscle_mass_unit).getText().toString());
		assertEquals("5.6", image.get(R.id.txt_bone_mass_value).getText().toString());

		// Picking the first app sends the image to that package as EXTRA_STREAM.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_app1).performClick();
		Intent send = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.google.android.gm", send.getPackage());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The PNG is written to a file named after the account and must not be empty.
		assertTrue(stream.toString(), stream.getPath().endsWith(ACCOUNT + "_WeightCheckResult.png"));
		assertTrue(new File(stream.getPath()).length() > 0);
	}

	/**
	 * Opens the add-goal screen from the view of the given id on the goals page.
	 */
	private static WeightAddGoalActivity openGoal(Fragment goals, DrawerActivity drawer, int id) {
		return openGoal(goals, drawer, goals.getView().findViewById(id));
	}

	/**
	 * Clicks the given view and returns the add-goal screen it starts.
	 */
	private static WeightAddGoalActivity openGoal(Fragment goals, DrawerActivity drawer, View button) {
		button.performClick();
		return next(drawer, WeightAddGoalActivity.class);
	}

	/**
	 * Saves and passes the screen's result back to the page that started it.
	 */
	private static void saveGoal(DrawerActivity drawer, WeightAddGoalActivity screen) {
		clickBar(screen, R.id.txt_save);
		returnResult(drawer, screen);
	}

	/** BEUSE of the weight goals, oldest first. */
	private static String uses(DrawerActivity drawer) {
		// Joins the values with commas, so "0,1" means the older goal is off and the newer one on.
		Cursor c = query(drawer, RangeDataTable.CONTENT_URI, null, "ACCOUNT = ? AND DATATYPE = 2 AND USINGTYPE = 0", ACCOUNT);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getInt(c.getColumnIndex("BEUSE")));
		}
		c.close();
		return sb.toString();
	}
}
