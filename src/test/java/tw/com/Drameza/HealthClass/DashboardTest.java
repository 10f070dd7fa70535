/*
 * Checks the dashboard: its chooser tiles open the four measurement screens, its cards show the
 * latest readings converted to the member's units with goal warning marks, and a guest's photo
 * opens a read-only guest profile. The readings are written straight into the provider tables by
 * readings(), with one of each kind under the given account.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.WeightTable;

public class DashboardTest extends DrawerSteps {

	private static final String ANN = "ann@example.com";

	@Test
	public void chooserTilesOpenTheMeasurements() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		int[] tiles = { R.id.blood_pressure_background, R.id.blood_glucose_background, R.id.weight_background,
				R.id.temperature_background };
		Class<?>[] screens = { BPCheckFragment.class, GlucoseCheckFragment.class, WeightCheckFragment.class,
				TempCheckFragment.class };
		for (int i = 0; i < tiles.length; i++) {
			leftDrawer(drawer, DrawerActivity.FUNCTION_DASHBOARD);
			View chooser = shown(drawer).getView();
			chooser.findViewById(tiles[i]).performClick();
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(drawer)));
		}
	}

	@Test
	public void cardsShowReadingsInTheSetUnitsWithGoalMarks() throws Exception {
		service.addMember(ANN, "secret1", true);
		profile(ANN, "secret1");
		// The first number after the password sets blood pressure to kPa, as the card below shows.
		serviceSettings(ANN, "secret1", 1, 1, 1, 0, 1, 1, 1, 1, 1);
		DrawerActivity drawer = logIn(ANN, "secret1");
		// The readings are written after login, under the signed-in account.
		readings(drawer.getContentResolver(), ANN);
		goal(drawer, ANN, 0, 0, 0, 140, 90);
		goal(drawer, ANN, 1, 0, 1, 100, 0);
		goal(drawer, ANN, 1, 1, 1, 170, 0);
		goal(drawer, ANN, 2, 0, 0, 65, 0);
		// Going to the settings page (right item 2) and back shows the dashboard anew, after the
		// readings and goals were written.
		rightDrawer(drawer, 2);
		leftDrawer(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		View v = shown(drawer).getView();

		View bp = v.findViewById(R.id.layout_bp);
		// The stored 150/95 mmHg is shown in kPa with one decimal.
		assertEquals("20.0/12.7", text(bp, R.id.txt_sys_dia_number));
		assertEquals(drawer.getString(R.string.str_blood_pressure_kPa), text(bp, R.id.txt_unit));
		// 150/95 is over the 140/90 goal written above.
		assertEquals(View.VISIBLE, bp.findViewById(R.id.img_warning).getVisibility());
		View glucose = v.findViewById(R.id.layout_glucose);
		// 110 and 180 (mg/dL) are shown in mmol/L as 6.11 and 4.66, with two decimals.
		assertEquals("6.11", text(glucose, R.id.txt_glucose_number));
		assertEquals("4.66", text(glucose, R.id.txt_cholesterol_number));
		assertEquals(drawer.getString(R.string.str_glucose_mmol_L), text(glucose, R.id.txt_unit1));
		assertEquals(View.VISIBLE, glucose.findViewById(R.id.img_warning1).getVisibility());
		// the cholesterol goal of the reading's own time (after meal) is exceeded
		assertEquals(View.VISIBLE, glucose.findViewById(R.id.img_warning2).getVisibility());
		View weight = v.findViewById(R.id.layout_weight);
		// The stored weight of 70 is shown in pounds as 154.4.
		assertEquals("154.4", text(weight, R.id.txt_weight_value));
		assertEquals(drawer.getString(R.string.str_weight_lb), text(weight, R.id.txt_weight_unit));
		// The weight is over the goal of 65 written above.
		assertEquals(View.VISIBLE, weight.findViewById(R.id.img_warning_weight).getVisibility());
		View temp = v.findViewById(R.id.layout_temp);
		// 37.0 degrees Celsius is shown as 98.6 Fahrenheit.
		assertEquals("98.6", text(temp, R.id.txt_value));
		assertEquals(drawer.getString(R.string.str_temp_unitF), text(temp, R.id.txt_unit));
		assertFalse(temp.findViewById(R.id.img_warning).getVisibility() == View.VISIBLE);

		// Tapping the weight card opens its measurement screen.
		weight.performClick();
		assertTrue(shown(drawer) instanceof WeightCheckFragment);
	}

	@Test
	public void guestPhotoOpensTheGuestProfile() throws Exception {
		DrawerActivity drawer = guest();
		readings(drawer.getContentResolver(), "guest");
		rightDrawer(drawer, 2);
		leftDrawer(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		shown(drawer).getView().findViewById(R.id.photo).performClick();
		SetProfileActivity profile = next(drawer, SetProfileActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.edt_name);
		assertEquals(drawer.getString(R.string.guest), name.getText().toString());
		assertFalse(name.isEnabled());
	}

	/**
	 * Inserts one reading of each kind on the same day, an hour apart: blood pressure 150/95, two
	 * glucose rows, weight and temperature.
	 */
	private static void readings(ContentResolver cr, String account) {
		ContentValues v = new ContentValues();
		v.put("SYS", 150);
		v.put("DIA", 95);
		v.put("BPM", 70);
		v.put("DATE", "2024-03-01T08:00:00");
		v.put("ACCOUNT", account);
		cr.insert(BloodPressureTable.CONTENT_URI, v);
		// TYPE 0 gets 110 and TYPE 1 gets 180, both with TIMETYPE 1.
		for (int type = 0; type < 2; type++) {
			v = new ContentValues();
			v.put("TYPE", type);
			v.put("VALUE", type == 0 ? 110 : 180);
			v.put("TIMETYPE", 1);
			v.put("DATE", "2024-03-01T09:00:00");
			v.put("ACCOUNT", account);
			cr.insert(GlucoseTable.CONTENT_URI, v);
		}
		v = new ContentValues();
		v.put("WEIGHT", 70);
		v.put("BMI", 25.7);
		v.put("DATE", "2024-03-01T10:00:00");
		v.put("LastUpdated", "2024-03-01T10:00:00");
		v.put("ACCOUNT", account);
		cr.insert(WeightTable.CONTENT_URI, v);
		v = new ContentValues();
		v.put("TYPE", 0);
		v.put("TEMP", 37.0);
		v.put("DATE", "2024-03-01T11:00:00");
		v.put("LastUpdated", "2024-03-01T11:00:00");
		v.put("ACCOUNT", account);
		cr.insert(TemperatureTable.CONTENT_URI, v);
	}
}
