/*
 * Drives the weight screens end to end for a logged-in member or a guest: what the check tab shows
 * from stored rows, what hand entry and scale readings write to the weight and reminder tables,
 * and how pending rows reach the service and its news. Each test first sets up the member's body
 * data with member(...), then logs in, and only then opens the weight page, which passes height,
 * age and gender to the scale when it opens. Screen, database and service checks all go through
 * helpers inherited from WeightScreens.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.elrevik.api.WeightScale;

public class WeightJobsTest extends WeightScreens {

	@Test
	public void checkTabShowsNewestReadingInPounds() throws Exception {
		// With 1 as the last argument the member sees pounds, as the "lb" unit below shows; the
		// height of 160 cm feeds the BMI worked out below.
		member(160, "1990-04-01", false, 1);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		// The older of the two rows; the check tab must ignore it and show the later one.
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 7, "WEIGHT", 50, "BMI", 19.5, "DATE", "2024-04-01T08:00:00",
				"LastUpdated", "2024-04-01T08:00:00", "UPLOADED", 1);
		// The newest row stores BMI 0, so the 25 shown below is worked out from weight and height:
		// 64 / 1.6² = 25.0.
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 8, "WEIGHT", 64, "BODYFAT", 25.5, "BMI", 0, "WATER", 50.2,
				"MUSCLE", 40, "BONE", 2.5, "OTHER1", 1400, "OTHER2", 7, "OTHER3", 33, "DATE", "2024-05-01T08:30:00",
				"LastUpdated", "2024-05-01T08:30:00", "UPLOADED", 1);

		Fragment check = openWeight(drawer);
		assertTrue(check instanceof WeightCheckFragment);
		// Opening the weight page for the first time starts the manual screen with ManualType 2.
		Intent manual = started(drawer);
		assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
		assertEquals(2, manual.getIntExtra("ManualType", -1));

		View v = check.getView();
		// Weight, muscle and bone masses are shown in pounds, while fat and water percentages,
		// BMR, fat rating and metabolic age show as stored.
		assertEquals("141.0", text(v, R.id.txt_weight_value));
		assertEquals("lb", text(v, R.id.txt_weight_unit));
		assertEquals("25.5", text(v, R.id.txt_body_fat_value));
		assertEquals("25", text(v, R.id.txt_bmi_value));
		assertEquals("50.2", text(v, R.id.txt_body_water_value));
		assertEquals("88.2", text(v, R.id.txt_muscle_mass_value));
		assertEquals("5.6", text(v, R.id.txt_bone_mass_value));
		assertEquals("1400", text(v, R.id.txt_weight_bmr_value));
		assertEquals("7", text(v, R.id.txt_fat_rating_value));
		assertEquals("33", text(v, R.id.txt_metabolic_age_value));
		// The indicator gauge holds the same recomputed BMI of 25 in its private field.
		assertEquals(25f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(check, "m_IndicatorView"), "m_fValue"), 0.001f);

		// The panel of extra values starts hidden, and each tap on "more" toggles it.
		View more = v.findViewById(R.id.layout_more);
		assertEquals(View.VISIBLE, v.findViewById(R.id.more).getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		v.findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		v.findViewById(R.id.more).performClick();
		assertEquals(View.GONE, more.getVisibility());

		// The bottom button starts the manual again with the same ManualType.
		v.findViewById(R.id.bottom).performClick();
		assertEquals(2, started(drawer).getIntExtra("ManualType", -1));

		// Leaving for the dashboard and opening the weight page a second time starts no manual.
		drawer.SelectItem(DrawerActivity.FUNCTION_DASHBOARD);
		openWeight(drawer);
		assertEquals(null, nextScreen(drawer));
	}

	@Test
	public void handEntryIsSavedAndWarnsOutsideStandardBmi() throws Exception {
		// A member 170 cm tall, whose BMI the saved row is checked against below.
		member(170, "1980-01-01", true, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		Fragment check = openWeight(drawer);
		// Takes the manual screen's start off the queue, so the next started screen is the add
		// screen.
		started(drawer);

		check.getView().findViewById(R.id.add_data_background).performClick();
		WeightAddActivity add = next(drawer, WeightAddActivity.class);
		View save = add.getActionBar().getCustomView().findViewById(R.id.txt_save);
		// Save stays hidden while the required weight is still empty.
		assertEquals(View.INVISIBLE, save.getVisibility());
		type(add, R.id.edt_weight, "80");
		type(add, R.id.edt_body_fat, "21.5");
		type(add, R.id.edt_body_water, "55");
		type(add, R.id.edt_muscle_mass, "35");
		type(add, R.id.edt_bone_mass, "3.2");
		// 3001 is above the BMR limit of 3000, so save hides again.
		type(add, R.id.edt_weight_bmr, "3001");
		assertEquals(View.INVISIBLE, save.getVisibility());
		type(add, R.id.edt_weight_bmr, "");
		assertEquals("an emptied optional field is valid again", View.VISIBLE, save.getVisibility());
		type(add, R.id.edt_weight_bmr, "1700");
		type(add, R.id.edt_fat_rating, "9");
		type(add, R.id.edt_metabolic_age, "41");
		assertEquals(View.VISIBLE, save.getVisibility());
		// Save hands its result back to the check page, which writes the row.
		save.performClick();
		returnResult(drawer, add);

		Cursor c = query(drawer, WeightTable.CONTENT_URI, null, "ACCOUNT = ?", ACCOUNT);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals(80.0, c.getDouble(c.getColumnIndex("WEIGHT")), 0.001);
		// BMI is derived when saving: 80 / 1.7² = 27.68, stored as 27.7.
		assertEquals(27.7, c.getDouble(c.getColumnIndex("BMI")), 0.001);
		assertEquals(21.5, c.getDouble(c.getColumnIndex("BODYFAT")), 0.001);
		assertEquals(3.2, c.getDouble(c.getColumnIndex("BONE")), 0.001);
		assertEquals(1700, c.getInt(c.getColumnIndex("OTHER1")));
		assertEquals(9, c.getInt(c.getColumnIndex("OTHER2")));
		assertEquals(41.0, c.getDouble(c.getColumnIndex("OTHER3")), 0.001);
		c.close();
		c = query(drawer, RemindDataTable.CONTENT_URI, null, "ACCOUNT = ?", ACCOUNT);
		assertTrue(c.moveToFirst());
		// BMI 27.7 is outside the standard range, so a warning reminder of DATATYPE 22 is written
		// and a dialog is left showing.
		assertEquals(22, c.getInt(c.getColumnIndex("DATATYPE")));
		c.close();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("80", text(shown(drawer).getView(), R.id.txt_weight_value));
		assertEquals("27.7", text(shown(drawer).getView(), R.id.txt_bmi_value));
	}

	@Test
	public void scaleReadingWithMembersBodyIsSaved() throws Exception {
		// The false third argument reaches the scale as gender 1, and the birth year gives the age
		// checked below.
		member(160, "1990-06-15", false, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		Fragment check = openWeight(drawer);
		assertEquals(160.0, WeightScale.userData("mHeight").doubleValue(), 0.001);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, WeightScale.userData("mAge").intValue());
		assertEquals(1, WeightScale.userData("mGender").intValue());

		// Connecting the scale switches the Bluetooth label to the "on" text.
		WeightScale.connect(true);
		assertEquals(drawer.getString(R.string.str_check_on), text(check.getView(), R.id.txt_bluetooth));
		WeightScale.weigh(58.9, 27.46, 51.2, 38.4, 2.4, 1290, 512);
		// Lets the main thread handle the reading before the rows are read.
		idle();

		Cursor c = query(drawer, WeightTable.CONTENT_URI, null, "ACCOUNT = ?", ACCOUNT);
		assertTrue(c.moveToFirst());
		assertEquals(58.9, c.getDouble(c.getColumnIndex("WEIGHT")), 0.001);
		// The scale's 27.46 % body fat is stored to one decimal as 27.5.
		assertEquals(27.5, c.getDouble(c.getColumnIndex("BODYFAT")), 0.001);
		// The scale gives no BMI; the app computes it: 58.9 / 1.6² = 23.0.
		assertEquals(23.0, c.getDouble(c.getColumnIndex("BMI")), 0.001);
		assertEquals(51.2, c.getDouble(c.getColumnIndex("WATER")), 0.001);
		assertEquals(22.6, c.getDouble(c.getColumnIndex("MUSCLE")), 0.001); // 38.4 % of 58.9 kg
		assertEquals(1290, c.getInt(c.getColumnIndex("OTHER1")));
		assertEquals(512.0, c.getDouble(c.getColumnIndex("OTHER4")), 0.001);
		c.close();
		assertEquals("58.9", text(check.getView(), R.id.txt_weight_value));
		// BMI 23.0 is inside the standard range, so no warning reminder is written.
		assertEquals(0, count(drawer, RemindDataTable.CONTENT_URI, "ACCOUNT = ?", ACCOUNT));
	}

	@Test
	public void pendingReadingsAreUploadedAndPublished() throws Exception {
		member(170, "1980-01-01", true, 0);
		final DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		// Two readings waiting to upload: SID 0 and UPLOADED 0.
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 0, "WEIGHT", 70.5, "BMI", 24.4, "DATE", "2024-05-01T07:00:00",
				"LastUpdated", "2024-05-01T07:00:00", "UPLOADED", 0);
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 0, "WEIGHT", 71.5, "BMI", 24.7, "DATE", "2024-05-02T07:00:00",
				"LastUpdated", "2024-05-02T07:00:00", "UPLOADED", 0);
		// Opening the weight page uploads the pending rows; waitFor polls until both are flagged
		// as uploaded.
		openWeight(drawer);
		waitFor("both uploads", () -> count(drawer, WeightTable.CONTENT_URI, "ACCOUNT = ? AND UPLOADED = 1", ACCOUNT) == 2);

		String records = serverRecords();
		assertTrue(records, records.contains("\"Weight\":\"70.5\"") && records.contains("\"Weight\":\"71.5\""));
		final Cursor c = query(drawer, WeightTable.CONTENT_URI, null, "ACCOUNT = ?", ACCOUNT);
		// After upload each row's SID holds the id the service gave it, which both the record list
		// and the news must carry.
		while (c.moveToNext()) {
			final String sid = c.getString(c.getColumnIndex("SID"));
			assertTrue(records, records.contains("\"MeasurementId\":\"" + sid + "\""));
			waitFor("news of " + sid, () -> news().contains("\"RecordID\":\"" + sid + "\""));
		}
		c.close();
	}

	@Test
	public void guestReadingStaysOnDevice() throws Exception {
		// Registers the guest account on the service so the record query below can answer for it.
		service.addMember("guest", "", true);
		DrawerActivity drawer = guest();
		openWeight(drawer);
		started(drawer);
		addByHand(drawer, "66");
		// Gives any background upload time to run before checking that none happened.
		Thread.sleep(500);
		idle();

		Cursor c = query(drawer, WeightTable.CONTENT_URI, null, "ACCOUNT = ?", "guest");
		assertTrue(c.moveToFirst());
		assertEquals(66.0, c.getDouble(c.getColumnIndex("WEIGHT")), 0.001);
		assertEquals(0, c.getInt(c.getColumnIndex("UPLOADED")));
		assertEquals(0, c.getInt(c.getColumnIndex("SID")));
		c.close();
		// The service's record list for the guest must still be empty.
		String response = soap("HistoryRecord", "GetWeightRecordType2", "userAccount", "guest", "password", "", "strId", "");
		assertTrue(response, response.contains("<jsonWeight>[]</jsonWeight>"));
	}

	/**
	 * Raw SOAP answer of the member's news feed, searched for each record's RecordID.
	 */
	private String news() throws Exception {
		return soap("Subscription", "GetAllNewsForSubscription", "Account", ACCOUNT, "password", PASSWORD, "topN", "8", "pageIndex", "1",
				"LoadingId", "0");
	}
}
