/*
 * Checks the limits the weight screens enforce: the add screen's accepted ranges in stone, the
 * warning reminders written for readings outside the standard BMI or an active goal, and what
 * uploads do when publishing is off or the password has changed. The add screen is built straight
 * from an intent, without logging in; the other tests use a logged-in member and feed readings
 * through WeightScale.weigh. warnings() reads the written reminders back as a comma list.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.elrevik.api.WeightScale;

public class WeightRulesTest extends WeightScreens {

	@Test
	public void addScreenAcceptsOnlyReasonableValues() throws Exception {
		// UnitType 2 selects stone, as the "st" in the range message shows.
		Intent intent = new Intent().putExtra("UnitType", 2);
		intent.setClassName("com.adamelements.drameza", WeightAddActivity.class.getName());
		WeightAddActivity add = Robolectric.buildActivity(WeightAddActivity.class, intent).setup().get();
		View save = add.getActionBar().getCustomView().findViewById(R.id.txt_save);
		EditText weight = (EditText) add.findViewById(R.id.edt_weight);

		assertEquals(View.INVISIBLE, save.getVisibility());
		// 70.1 st is above the 70.0 st limit; the message only appears once the field loses focus.
		weight.setText("70.1");
		assertEquals(View.INVISIBLE, save.getVisibility());
		weight.getOnFocusChangeListener().onFocusChange(weight, false);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message);
		assertTrue(message.getText().toString(), message.getText().toString().contains("1.0 ~ 70.0st"));
		weight.setText("70");
		assertEquals(View.VISIBLE, save.getVisibility());
		// A lone dot is not a number and hides save.
		weight.setText(".");
		assertEquals(View.INVISIBLE, save.getVisibility());
		weight.setText("11");
		assertEquals(View.VISIBLE, save.getVisibility());

		EditText bone = (EditText) add.findViewById(R.id.edt_bone_mass);
		// Bone mass 1.6 st is refused, 1.5 st accepted.
		bone.setText("1.6");
		assertEquals(View.INVISIBLE, save.getVisibility());
		bone.setText("1.5");
		EditText bmr = (EditText) add.findViewById(R.id.edt_weight_bmr);
		bmr.setText("3001");
		assertEquals(View.INVISIBLE, save.getVisibility());
		bmr.setText("3000");
		EditText fat = (EditText) add.findViewById(R.id.edt_body_fat);
		// 100 % body fat is cleared from the field rather than kept.
		fat.setText("100");
		assertEquals("", fat.getText().toString());
		fat.setText("99");
		assertEquals(View.VISIBLE, save.getVisibility());

		save.performClick();
		Intent result = shadowOf(add).getResultIntent();
		// Results go back in kg: 11 st × 6.35 = 69.85, returned as 69.9; bone 1.5 st × 6.35 =
		// 9.53, returned as 9.5.
		assertEquals(69.9, result.getDoubleExtra("Weight", 0), 0.001);
		assertEquals(9.5, result.getDoubleExtra("Bone", 0), 0.001);
		// The empty muscle field returns 0, and BMR, having no unit, comes back as typed.
		assertEquals(0.0, result.getDoubleExtra("Muscle", -1), 0.001);
		assertEquals(3000, result.getIntExtra("Bmr", 0));
	}

	@Test
	public void warningsFollowStandardBmiOrActiveGoal() throws Exception {
		member(160, "1990-06-15", false, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		openWeight(drawer);
		// At 160 cm, 45 kg is BMI 17.6 and 62 kg is 24.2, each writing a DATATYPE 22 reminder; 55
		// kg at 21.5 writes none.
		WeightScale.weigh(45, 0, 0, 0, 0, 0, 0);
		WeightScale.weigh(55, 0, 0, 0, 0, 0, 0);
		WeightScale.weigh(62, 0, 0, 0, 0, 0, 0);
		assertEquals("22,22", warnings(drawer));

		// A BMI goal alone: 58.9 kg at 160 cm is a BMI of 23.0, inside the standard range.
		insert(drawer, RangeDataTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "DATATYPE", 2, "USINGTYPE", 1, "TIMETYPE", 0, "VALUE1", 21.9,
				"VALUE2", 0, "DATE", "2024-01-01T00:00:00", "BEUSE", 1);
		// With the goal active, 55 kg (BMI 21.5) writes nothing.
		WeightScale.weigh(55, 0, 0, 0, 0, 0, 0);
		WeightScale.weigh(58.9, 0, 0, 0, 0, 0, 0);
		assertEquals("22,22,32", warnings(drawer));
		ContentValues unused = new ContentValues();
		unused.put("BEUSE", 0);
		// The BMI goal is switched off before a weight goal is added.
		drawer.getContentResolver().update(RangeDataTable.CONTENT_URI, unused, "USINGTYPE = 1", null);

		insert(drawer, RangeDataTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "DATATYPE", 2, "USINGTYPE", 0, "TIMETYPE", 0, "VALUE1", 58,
				"VALUE2", 0, "DATE", "2024-01-01T00:00:00", "BEUSE", 1);
		// Against the 58 kg goal, 57 kg writes nothing, while 58 kg writes one DATATYPE 32
		// reminder and shows a dialog.
		WeightScale.weigh(57, 0, 0, 0, 0, 0, 0);
		WeightScale.weigh(58, 0, 0, 0, 0, 0, 0);
		assertEquals("22,22,32,32", warnings(drawer));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		ContentValues off = new ContentValues();
		off.put("SetTarget", 0);
		// With SetTarget 0 even 70 kg, a BMI of 27.3, writes no warning, yet every reading is
		// still stored: 3 + 2 + 2 + 1 = 8 rows.
		drawer.getContentResolver().update(UserSettingTable.CONTENT_URI, off, "Account = ?", new String[] { ACCOUNT });
		WeightScale.weigh(70, 0, 0, 0, 0, 0, 0);
		assertEquals("22,22,32,32", warnings(drawer));
		assertEquals(8, count(drawer, WeightTable.CONTENT_URI, "ACCOUNT = ?", ACCOUNT));
	}

	@Test
	public void uploadPublishesOnlyWhenOnAndLogsOutOnChangedPassword() throws Exception {
		member(170, "1980-01-01", true, 0);
		// Publishing is turned off on the service before login.
		soap("Authenticate", "SetUserSettingV3", "id", ACCOUNT, "password", PASSWORD, "SetPublish", "0");
		final DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		openWeight(drawer);
		WeightScale.weigh(70, 0, 0, 0, 0, 0, 0);
		waitFor("the upload", () -> count(drawer, WeightTable.CONTENT_URI, "UPLOADED = 1") == 1);
		// Gives any publish call time to finish before checking that the news holds no record.
		Thread.sleep(300);
		String news = soap("Subscription", "GetAllNewsForSubscription", "Account", ACCOUNT, "password", PASSWORD, "topN", "8",
				"pageIndex", "1", "LoadingId", "0");
		assertFalse(news, news.contains("RecordID"));

		// After the password changes on the service, the next upload ends in the password error
		// dialog and the reading stays pending.
		soap("MemberRegister", "UpdatePassword", "Username", ACCOUNT, "OldPassword", PASSWORD, "NewPassword", "changed1");
		WeightScale.weigh(71, 0, 0, 0, 0, 0, 0);
		waitForDialog(drawer.getString(R.string.password_error));
		assertEquals(1, count(drawer, WeightTable.CONTENT_URI, "UPLOADED = 0"));
	}

	/** DATATYPE of the account's warning reminders, oldest first. */
	private static String warnings(DrawerActivity drawer) {
		// Runs pending main-thread work so the readings' reminders are written before the query.
		idle();
		Cursor c = query(drawer, RemindDataTable.CONTENT_URI, null, "ACCOUNT = ?", ACCOUNT);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getInt(c.getColumnIndex("DATATYPE")));
		}
		c.close();
		return sb.toString();
	}
}
