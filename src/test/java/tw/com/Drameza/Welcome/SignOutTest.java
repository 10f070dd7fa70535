/*
 * Checks signing out from the left drawer for a guest, for a second member and for the organizer,
 * and the forced logout when the service no longer accepts the saved password. After each sign-out
 * the tests look at the local tables, the isUsing column of the user table, the push token on the
 * service and in preferences, and the reminder alarms left scheduled.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.Drameza.HealthClass.BPAddRemindActivity;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.SOAP;

public class SignOutTest extends AccountTestBase {

	/**
	 * The left drawer row that starts the sign-out, chosen through its function constant.
	 */
	private static final int SIGN_OUT_ROW = DrawerActivity.FUNCTION_SIGN_OUT;

	/**
	 * The six record tables a guest's sign-out must clear.
	 */
	private static final Uri[] RECORD_TABLES = { BloodPressureTable.CONTENT_URI, GlucoseTable.CONTENT_URI, WeightTable.CONTENT_URI,
			TemperatureTable.CONTENT_URI, RemindDataTable.CONTENT_URI, RangeDataTable.CONTENT_URI };

	/**
	 * One row per record table is inserted for the guest; after confirming the sign-out, every one
	 * of them and the guest's user and setting rows must be gone.
	 */
	@Test
	public void guestSignsOutAndLeavesNoRows() throws Exception {
		DrawerActivity drawer = guest();
		for (Uri uri : RECORD_TABLES) {
			ContentValues v = new ContentValues();
			v.put("ACCOUNT", "guest");
			drawer.getContentResolver().insert(uri, v);
			assertEquals(1, count(drawer, uri, "ACCOUNT = ?", "guest"));
		}
		leftDrawer(drawer, SIGN_OUT_ROW);
		// The confirmation dialog appears at once, with no service call before it.
		assertEquals(str(drawer, R.string.logout_comfirm), dialogMessage());
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		for (Uri uri : RECORD_TABLES) {
			assertEquals(uri.toString(), 0, count(drawer, uri, "ACCOUNT = ?", "guest"));
		}
		assertNull(accountValue(drawer, UserDataTable.CONTENT_URI, "guest", "Account"));
		assertNull(accountValue(drawer, UserSettingTable.CONTENT_URI, "guest", "Account"));
	}

	/**
	 * Two reminders are added for each of two members, then the second member signs out. The
	 * organizer should be in use again, and the only scheduled alarms left should be the
	 * organizer's, one per reminder.
	 */
	@Test
	public void memberSignsOutAndTheOrganizerIsInUseAgain() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		service.addMember("bob@example.com", "secret2", true);
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		DrawerActivity drawer = controller.get();
		addReminder(drawer);
		addReminder(drawer);
		signInFromDrawer(controller, "bob@example.com", "secret2");
		addReminder(drawer);
		addReminder(drawer);

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		// The signed-out member is left with isUsing 2 and the organizer goes back to 1.
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		// the member's alarms are gone, and each of the organizer's reminders has its alarm again
		List<String> alarmIds = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) drawer.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Each alarm's pending intent carries a request code, which is compared as text with
			// the reminder IDs.
			alarmIds.add(String.valueOf(shadowOf(alarm.operation).getRequestCode()));
		}
		Collections.sort(alarmIds);
		List<String> annIds = new ArrayList<>();
		for (String[] row : rows(drawer, RemindDataTable.CONTENT_URI, new String[] { "ID" }, "ACCOUNT = ?", "ann@example.com")) {
			annIds.add(row[0]);
		}
		Collections.sort(annIds);
		assertEquals(2, annIds.size());
		// Equal sorted lists mean each of the organizer's two reminders has exactly one alarm
		// whose request code is its ID, and none of the other member's alarms remain.
		assertEquals(annIds, alarmIds);
	}

	/** Adds a Monday blood pressure reminder at the time the add screen offers. */
	private static void addReminder(DrawerActivity drawer) {
		leftDrawer(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE);
		tap(drawer, R.id.tab_reminder);
		// On the reminder tab the header opens the add-reminder screen; idle lets that start be
		// recorded before next reads it.
		view(drawer, R.id.header).performClick();
		idle();
		BPAddRemindActivity add = next(drawer, BPAddRemindActivity.class);
		((CheckBox) add.findViewById(R.id.check_Mon)).setChecked(true);
		clickBar(add, R.id.txt_save);
		// The add screen's result is handed back to the drawer so the new reminder is saved and
		// its alarm set.
		returnResult(drawer, add);
		// the first visit's manual is left unopened
		shadowOf(drawer).clearNextStartedActivities();
	}

	/**
	 * The organizer's sign-out must wait for the service to clear the push token, then drop the
	 * local server-token preference and set the account's isUsing to 2.
	 */
	@Test
	public void organizerSignOutDeletesThePushTokenOnTheService() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		DrawerActivity drawer = logIn("ann@example.com", "secret1");
		assertTrue(!serverToken("ann@example.com", "secret1").isEmpty());

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		// The drawer finishes only after the logout call to the service returns, so the test polls
		// for it.
		waitFor("the logout", drawer::isFinishing);
		assertEquals("", serverToken("ann@example.com", "secret1"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(drawer).getString("Server Token", null));
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}

	/**
	 * Once the password is changed through the service, the next resume of the drawer must find
	 * the saved password refused, show the password error, and log the member out when it is
	 * confirmed.
	 */
	@Test
	public void serviceRefusingThePasswordForcesTheLogout() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		DrawerActivity drawer = controller.get();
		// the password is changed on another device
		SOAP.updatePassword(data -> { }, "ann@example.com", "secret1", "changed9");

		// Pausing and resuming the drawer makes it check the account against the service again.
		controller.pause().resume();
		waitForDialog(str(drawer, R.string.password_error));
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		// The forced logout leaves the account row with isUsing 2, as a normal sign-out does.
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}
}
