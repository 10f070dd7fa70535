package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.com.Drameza.HealthClass.DrawerSteps.left;
import static tw.com.Drameza.HealthClass.DrawerSteps.next;
import static tw.com.Drameza.HealthClass.DrawerSteps.right;
import static tw.com.Drameza.HealthClass.DrawerSteps.shown;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.WeightTable;

public class DashboardTest extends AppTestBase {

	private static final String ANN = "ann@example.com";

	@Test
	public void chooserTilesOpenTheMeasurements() throws Exception {
		service.addMember(ANN, "secret1", true);
		DrawerSteps.profile(service.getPort(), ANN, "secret1");
		DrawerActivity drawer = DrawerSteps.login(ANN, "secret1");
		int[] tiles = { R.id.blood_pressure_background, R.id.blood_glucose_background, R.id.weight_background,
				R.id.temperature_background };
		Class<?>[] screens = { BPCheckFragment.class, GlucoseCheckFragment.class, WeightCheckFragment.class,
				TempCheckFragment.class };
		for (int i = 0; i < tiles.length; i++) {
			left(drawer, DrawerActivity.FUNCTION_DASHBOARD);
			View chooser = shown(drawer).getView();
			chooser.findViewById(tiles[i]).performClick();
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(drawer)));
		}
	}

	@Test
	public void cardsShowReadingsInTheSetUnitsWithGoalMarks() throws Exception {
		service.addMember(ANN, "secret1", true);
		DrawerSteps.profile(service.getPort(), ANN, "secret1");
		DrawerSteps.soap(service.getPort(), "SetUserSettingV3", "id", ANN, "password", "secret1", "SetBloodPressure",
				"1", "SetGlucose", "1", "SetWeight", "1", "SetHeight", "0", "SetTemperature", "1", "SetPower", "1",
				"SetRemind", "1", "SetTarget", "1", "SetPublish", "1");
		DrawerActivity drawer = DrawerSteps.login(ANN, "secret1");
		readings(drawer.getContentResolver(), ANN);
		goal(drawer.getContentResolver(), ANN, 0, 0, 0, 140, 90);
		goal(drawer.getContentResolver(), ANN, 1, 0, 1, 100, 0);
		goal(drawer.getContentResolver(), ANN, 1, 1, 1, 170, 0);
		goal(drawer.getContentResolver(), ANN, 2, 0, 0, 65, 0);
		right(drawer, 2);
		left(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		View v = shown(drawer).getView();

		View bp = v.findViewById(R.id.layout_bp);
		assertEquals("20.0/12.7", text(bp, R.id.txt_sys_dia_number));
		assertEquals(drawer.getString(R.string.str_blood_pressure_kPa), text(bp, R.id.txt_unit));
		assertEquals(View.VISIBLE, bp.findViewById(R.id.img_warning).getVisibility());
		View glucose = v.findViewById(R.id.layout_glucose);
		assertEquals("6.11", text(glucose, R.id.txt_glucose_number));
		assertEquals("4.66", text(glucose, R.id.txt_cholesterol_number));
		assertEquals(drawer.getString(R.string.str_glucose_mmol_L), text(glucose, R.id.txt_unit1));
		assertEquals(View.VISIBLE, glucose.findViewById(R.id.img_warning1).getVisibility());
		// the cholesterol goal of the reading's own time (after meal) is exceeded
		assertEquals(View.VISIBLE, glucose.findViewById(R.id.img_warning2).getVisibility());
		View weight = v.findViewById(R.id.layout_weight);
		assertEquals("154.4", text(weight, R.id.txt_weight_value));
		assertEquals(drawer.getString(R.string.str_weight_lb), text(weight, R.id.txt_weight_unit));
		assertEquals(View.VISIBLE, weight.findViewById(R.id.img_warning_weight).getVisibility());
		View temp = v.findViewById(R.id.layout_temp);
		assertEquals("98.6", text(temp, R.id.txt_value));
		assertEquals(drawer.getString(R.string.str_temp_unitF), text(temp, R.id.txt_unit));
		assertFalse(temp.findViewById(R.id.img_warning).getVisibility() == View.VISIBLE);

		weight.performClick();
		assertTrue(shown(drawer) instanceof WeightCheckFragment);
	}

	@Test
	public void guestPhotoOpensTheGuestProfile() throws Exception {
		DrawerActivity drawer = DrawerSteps.guest();
		readings(drawer.getContentResolver(), "guest");
		right(drawer, 2);
		left(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		shown(drawer).getView().findViewById(R.id.photo).performClick();
		SetProfileActivity profile = next(drawer, SetProfileActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.edt_name);
		assertEquals(drawer.getString(R.string.guest), name.getText().toString());
		assertFalse(name.isEnabled());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void readings(ContentResolver cr, String account) {
		ContentValues v = new ContentValues();
		v.put("SYS", 150);
		v.put("DIA", 95);
		v.put("BPM", 70);
		v.put("DATE", "2024-03-01T08:00:00");
		v.put("ACCOUNT", account);
		cr.insert(BloodPressureTable.CONTENT_URI, v);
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

	private static void goal(ContentResolver cr, String account, int dataType, int usingType, int timeType,
			double value1, double value2) {
		ContentValues v = new ContentValues();
		v.put("DATATYPE", dataType);
		v.put("USINGTYPE", usingType);
		v.put("TIMETYPE", timeType);
		v.put("VALUE1", value1);
		v.put("VALUE2", value2);
		v.put("ACCOUNT", account);
		v.put("BEUSE", 1);
		cr.insert(RangeDataTable.CONTENT_URI, v);
	}
}
