/*
 * Exercises the settings screens that the right drawer's position 2 leads to: profile, account
 * password, units, alerts, terms and about. Each test logs in, or enters as guest, and opens a
 * row's activity. It edits through that activity's pickers, switches and fields, then saves from
 * the action bar. The outcome is checked in up to three places: the message dialog, the provider
 * row read by row(), and the service's own record fetched by soap(). Where a screen closes back to
 * the drawer, returnResult passes its result over so that the drawer's state can be checked as
 * well.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;

public class SettingsTest extends DrawerSteps {

	private static final String ANN = "ann@example.com";

	/** Opens a row of the settings screen and the screen it starts. */
	private static <T extends Activity> T open(DrawerActivity drawer, int row, Class<T> type) {
		// Selecting position 2 first makes the settings fragment the one shown, so the row id is
		// looked up in its view.
		rightDrawer(drawer, 2);
		shown(drawer).getView().findViewById(row).performClick();
		idle();
		return next(drawer, type);
	}

	private static Cursor row(Context c, android.net.Uri uri, String account) {
		// The cursor is left on the first row whose Account matches; the caller reads columns and
		// closes it. A missing row fails the assert instead of returning an empty cursor.
		Cursor cursor = query(c, uri, null, "Account = ?", account);
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	@Test
	public void profileLoadsFromTheServiceAndSavesEdits() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		rightDrawer(drawer, 2);
		shown(drawer).getView().findViewById(R.id.layout_profile).performClick();
		idle();
		final SetProfileActivity profile = next(drawer, SetProfileActivity.class);
		final View save = profile.getActionBar().getCustomView().findViewById(R.id.txt_save);
		// Save is enabled only after the profile has arrived, so waiting on it means the fields
		// are filled before they are read.
		waitFor("the profile to load", save::isEnabled);
		assertEquals("Ann", ((TextView) profile.findViewById(R.id.edt_name)).getText().toString());
		assertEquals("Annie", ((TextView) profile.findViewById(R.id.edt_nickname)).getText().toString());
		assertEquals("165 " + profile.getString(R.string.str_setting_cm),
				((TextView) profile.findViewById(R.id.txt_height)).getText().toString());

		// names the rules refuse, each with its message
		String[][] refused = { { "", "Nan", "str_signup_name_error" }, { "Annabelle Lee", "Nan", "str_signup_name_toolong" },
				{ "Anna", "", "str_signup_nickname_error" }, { "Anna", "Nan the very long nickname", "str_signup_nickname_toolong" } };
		// Each case sets both fields and saves. The expected message is found by its resource name
		// at run time. The dialog is dismissed so that the next case's dialog becomes the latest
		// one.
		for (String[] r : refused) {
			type(profile, R.id.edt_name, r[0]);
			type(profile, R.id.edt_nickname, r[1]);
			clickBar(profile, R.id.txt_save);
			int id = profile.getResources().getIdentifier(r[2], "string", profile.getPackageName());
			assertEquals(profile.getString(id), dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}

		type(profile, R.id.edt_name, "Anna");
		type(profile, R.id.edt_nickname, "Nan");
		// Tapping male and then female leaves the profile female, which the service later reports
		// as isMale false.
		click(profile, R.id.img_male);
		click(profile, R.id.img_female);
		click(profile, R.id.layout_birthday);
		// DatePicker months count from zero, so the date set below is 8 July 1990. That matches
		// the birthday 1990-07-08 and LocalDate.of(1990, 7, 8) further down.
		View picker = profile.findViewById(R.id.birthday_picker);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(1990, 6, 8);
		picker.findViewById(R.id.txt_done).performClick();
		// The two number pickers give the whole part and the tenth, so 170 and 5 are saved as a
		// height of 170.5.
		picker = profile.findViewById(R.id.height_picker);
		((NumberPicker) picker.findViewById(R.id.number_picker1)).setValue(170);
		((NumberPicker) picker.findViewById(R.id.number_picker2)).setValue(5);
		picker.findViewById(R.id.txt_done).performClick();
		// A weight of 58 with 0 tenths, which the service's plan answer must contain.
		picker = profile.findViewById(R.id.weight_picker);
		((NumberPicker) picker.findViewById(R.id.number_picker1)).setValue(58);
		((NumberPicker) picker.findViewById(R.id.number_picker2)).setValue(0);
		picker.findViewById(R.id.txt_done).performClick();
		// A picker value of 3 is stored as BloodID 3.
		picker = profile.findViewById(R.id.bloodtype_picker);
		((NumberPicker) picker.findViewById(R.id.number_picker1)).setValue(3);
		picker.findViewById(R.id.txt_done).performClick();
		click(profile, R.id.layout_mens);
		// The zero-based month again: the date set below is 3 February 2024, which matches
		// "2024-02-03".
		picker = profile.findViewById(R.id.mens_picker);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2024, 1, 3);
		picker.findViewById(R.id.txt_done).performClick();
		click(profile, R.id.img_profile);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_photo).performClick();
		// The camera request the photo dialog started is answered with a 40×40 bitmap under
		// "data". It must end up as ANN's .jpg file and as a non-empty imgProfileFile at the
		// service.
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		clickBar(profile, R.id.txt_save);
		waitForDialog(profile.getString(R.string.str_save_success));

		Cursor c = row(profile, UserDataTable.CONTENT_URI, ANN);
		assertEquals("Anna", c.getString(c.getColumnIndex("Name")));
		assertEquals(170.5, c.getDouble(c.getColumnIndex("Height")), 0.001);
		assertEquals(3, c.getInt(c.getColumnIndex("BloodID")));
		// the age follows the picked birthday, within a day's rounding of the app's own reckoning
		assertEquals(Period.between(LocalDate.of(1990, 7, 8), LocalDate.now()).getYears(), c.getInt(c.getColumnIndex("Age")), 1);
		// Only the first ten characters, the date part, are compared.
		assertEquals("2024-02-03", c.getString(c.getColumnIndex("Menstrual")).substring(0, 10));
		c.close();
		assertTrue(profile.getFileStreamPath(ANN + ".jpg").exists());
		// Asking the service directly shows the save went over to it and not only into the
		// provider.
		String info = soap("MemberRegister", "GetUserInfo", "userAccount", ANN, "password", "secret1");
		assertTrue(info, info.contains("<FirstName>Anna</FirstName>") && info.contains("<DisplayName>Nan</DisplayName>")
				&& info.contains("<isMale>false</isMale>") && info.contains("<birthday>1990-07-08"));
		// An empty imgProfileFile element would mean the photo was not sent.
		assertFalse(info, info.contains("<imgProfileFile></imgProfileFile>"));
		String plan = soap("Plan", "GetMemberPlanType2_V2", "userAccount", ANN, "password", "secret1");
		// The plan answer must carry the picked height 170.5 and weight 58.
		assertTrue(plan, plan.contains("170.5") && plan.contains("58"));

		// back on the main screen, the account's own row in the right drawer shows the new name
		clickBar(profile, R.id.img_back);
		// The profile's result goes back to the drawer. idle() lets the drawer redraw its group
		// before groupView reads the name.
		returnResult(drawer, profile);
		idle();
		View group = groupView(drawer, currentGroup(drawer));
		assertEquals("Anna", ((TextView) group.findViewById(R.id.right_drawer_username)).getText().toString());
	}

	@Test
	public void guestProfileIsSavedOnTheDeviceOnly() throws Exception {
		DrawerActivity drawer = guest();
		SetProfileActivity profile = open(drawer, R.id.layout_profile, SetProfileActivity.class);
		// For a guest the name field is disabled, so only the nickname and the pickers are edited.
		assertFalse(profile.findViewById(R.id.edt_name).isEnabled());
		type(profile, R.id.edt_nickname, "Goose");
		pick(profile, R.id.weight_picker, 10, 0, 2); // 10 st 0
		clickBar(profile, R.id.txt_save);
		// Unlike the member case, no waitFor is used; the success message is expected right after
		// save.
		assertEquals(profile.getString(R.string.str_save_success), dialogMessage());
		// The guest's row is keyed by the account "guest".
		Cursor c = row(profile, UserDataTable.CONTENT_URI, "guest");
		assertEquals("Goose", c.getString(c.getColumnIndex("NickName")));
		// 10 stone × 6.35 gives the 63.5 kg stored.
		assertEquals(63.5, c.getDouble(c.getColumnIndex("Weight")), 0.01); // 6.35 kg a stone
		c.close();
	}

	@Test
	public void passwordChangesOnlyWhenItsChecksPass() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		SetAccountActivity account = open(drawer, R.id.layout_account, SetAccountActivity.class);
		// The rows line up with messages. An empty new password and a three-letter one both get
		// login_password_error, a wrong current password gets current_password_error, and a
		// mismatched confirmation gets confirm_password_error.
		String[][] refused = { { "secret1", "", "newpass" }, { "secret1", "new", "new" }, { "wrong12", "newpass", "newpass" },
				{ "secret1", "newpass", "other12" } };
		int[] messages = { R.string.login_password_error, R.string.login_password_error, R.string.current_password_error,
				R.string.confirm_password_error };
		for (int i = 0; i < refused.length; i++) {
			type(account, R.id.edt_current_password, refused[i][0]);
			type(account, R.id.edt_new_password, refused[i][1]);
			type(account, R.id.edt_confirm_password, refused[i][2]);
			clickBar(account, R.id.txt_save);
			assertEquals(account.getString(messages[i]), dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// After the refusals the old password still authenticates at the service, with result 0.
		assertTrue(soap("Authenticate", "LoginByCustomerV2", "userAccount", ANN, "password", "secret1")
				.contains("<LoginByCustomerV2Result>0<"));

		type(account, R.id.edt_current_password, "secret1");
		type(account, R.id.edt_new_password, "newpass");
		type(account, R.id.edt_confirm_password, "newpass");
		clickBar(account, R.id.txt_save);
		// The screen finishes after a successful save. Waiting on isFinishing covers the service
		// call that runs before it.
		waitFor("the screen to close", account::isFinishing);
		assertTrue(soap("Authenticate", "LoginByCustomerV2", "userAccount", ANN, "password", "newpass")
				.contains("<LoginByCustomerV2Result>0<"));
		Cursor c = row(account, UserDataTable.CONTENT_URI, ANN);
		// The new password is stored on the device too, and the drawer takes it from the returned
		// result.
		assertEquals("newpass", c.getString(c.getColumnIndex("Password")));
		c.close();
		returnResult(drawer, account);
		assertEquals("newpass", drawer.getPassword());
	}

	@Test
	public void unitsAreSavedAndShownOnTheMeasurementScreens() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		final SetUnitActivity units = open(drawer, R.id.layout_unit, SetUnitActivity.class);
		// Loading may show a dialog. Waiting until none is showing, or none was made, ensures the
		// current units are in place before the pickers change them.
		waitFor("the settings to load", () -> ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing());
		// rows and values line up. Each row opens the shared unit_picker, and its done button
		// applies the value.
		int[] rows = { R.id.select_bp, R.id.select_glucose, R.id.select_weight, R.id.select_height, R.id.select_temp };
		int[] values = { 1, 1, 2, 1, 1 };
		for (int i = 0; i < rows.length; i++) {
			click(units, rows[i]);
			((NumberPicker) units.findViewById(R.id.unit_picker).findViewById(R.id.number_picker1)).setValue(values[i]);
			units.findViewById(R.id.unit_picker).findViewById(R.id.txt_done).performClick();
		}
		clickBar(units, R.id.txt_save);
		waitForDialog(units.getString(R.string.str_save_success));
		Cursor c = row(units, UserSettingTable.CONTENT_URI, ANN);
		// Columns 1 to 5 of the settings row must hold the five picked values in row order.
		assertEquals("1 1 2 1 1", c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4) + " " + c.getInt(5));
		c.close();
		String stored = soap("Measurement", "GetUserSettingV2", "id", ANN, "password", "secret1", "device", "1");
		// The answer escapes quotes as &quot;, so they are turned back before looking for the JSON
		// fragment.
		assertTrue(stored, stored.replace("&quot;", "\"").contains("\"SetBloodPressure\":\"1\",\"SetGlucose\":\"1\",\"SetWeight\":\"2\",\"SetHeight\":\"1\",\"SetTemperature\":\"1\""));

		clickBar(units, R.id.img_back);
		returnResult(drawer, units);
		idle();
		// After the save, blood pressure shows the kPa label and temperature shows the
		// str_temp_unitF label.
		leftDrawer(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE);
		assertEquals(drawer.getString(R.string.str_blood_pressure_kPa),
				((TextView) shown(drawer).getView().findViewById(R.id.txt_unit1)).getText().toString());
		leftDrawer(drawer, DrawerActivity.FUNCTION_TEMPERATURE);
		assertTrue(((TextView) shown(drawer).getView().findViewById(R.id.txt_unit)).getText().toString()
				.contains(drawer.getString(R.string.str_temp_unitF)));
	}

	@Test
	public void alertSwitchesAreSavedAndReminderAlarmsFollow() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		// One active reminder (BEUSE 1) at 7:30, the only alarm expected while measurement
		// reminders are on.
		ContentValues v = new ContentValues();
		v.put("DATATYPE", 0);
		v.put("VALUE", 127);
		v.put("TIME", "7:30");
		v.put("ACCOUNT", ANN);
		v.put("BEUSE", 1);
		drawer.getContentResolver().insert(RemindDataTable.CONTENT_URI, v);
		AlarmManager am = (AlarmManager) drawer.getSystemService(Context.ALARM_SERVICE);

		SetAlertActivity alert = open(drawer, R.id.layout_alert, SetAlertActivity.class);
		waitFor("the settings to load", () -> ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing());
		// The token row is shown for a member.
		assertEquals(View.VISIBLE, alert.findViewById(R.id.layout_token).getVisibility());
		click(alert, R.id.img_switch_measurement); // measurement reminders off
		click(alert, R.id.img_switch_battery);
		click(alert, R.id.img_switch_token); // push off
		clickBar(alert, R.id.txt_save);
		waitForDialog(alert.getString(R.string.str_save_success));
		Cursor c = row(alert, UserSettingTable.CONTENT_URI, ANN);
		// After the three toggles, columns 6 to 8 must read 0, 0 and 1.
		assertEquals("0 0 1", c.getInt(6) + " " + c.getInt(7) + " " + c.getInt(8));
		c.close();
		String stored = soap("Measurement", "GetUserSettingV2", "id", ANN, "password", "secret1", "device", "1")
				.replace("&quot;", "\"");
		// The service shows SetPower and SetRemind at 0 and an empty token, and with reminders off
		// no alarm is scheduled.
		assertTrue(stored, stored.contains("\"SetPower\":\"0\",\"SetRemind\":\"0\"") && stored.contains("\"token\":\"\""));
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// The success dialog is dismissed so waitForDialog waits on the next save's dialog, not
		// this one.
		ShadowDialog.getLatestDialog().dismiss();
		click(alert, R.id.img_switch_measurement); // and on again
		click(alert, R.id.img_switch_token);
		clickBar(alert, R.id.txt_save);
		waitForDialog(alert.getString(R.string.str_save_success));
		// Turning reminders on schedules one alarm for the one active row. Turning the push switch
		// back on leaves the service token non-empty.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		stored = soap("Measurement", "GetUserSettingV2", "id", ANN, "password", "secret1", "device", "1")
				.replace("&quot;", "\"");
		assertFalse(stored, stored.contains("\"token\":\"\""));

		ShadowDialog.getLatestDialog().dismiss();
		click(alert, R.id.img_switch_measurement); // off once more cancels the alarm set
		clickBar(alert, R.id.txt_save);
		waitForDialog(alert.getString(R.string.str_save_success));
		// The alarm scheduled above is gone again.
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void termsAboutAndContactOpen() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		assertTrue(open(drawer, R.id.layout_terms, TermsActivity.class) != null);
		assertTrue(open(drawer, R.id.layout_about, AboutUsActivity.class) != null);
		// The contact row starts a mailto view intent instead of one of the app's activities.
		shown(drawer).getView().findViewById(R.id.layout_contact).performClick();
		Intent mail = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getDataString(), mail.getDataString().contains("to=support@app-support.example"));
	}
}
