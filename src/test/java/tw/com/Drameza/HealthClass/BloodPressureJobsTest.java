package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.Provider.BloodPressureTable;

/** Each blood pressure job run as a user would, from the welcome screen. */
public class BloodPressureJobsTest extends BloodPressureTestBase {

	@Test
	public void checkTabShowsNewestReadingAndManual() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		serviceSettings(1, 1, 1, 1);
		signInAndOpenExisting();
		assertEquals(0, startedIntent(ManualActivity.class).getIntExtra("ManualType", -1));

		addByHand("16.0", "10.7", "70");
		waitFor("the upload", () -> rows(BloodPressureTable.CONTENT_URI, new String[] { "UPLOADED" }).get(0)[0].equals("1"));
		assertEquals("16.0/10.7", text(R.id.txt_sys_dia_number));
		assertEquals(drawer.getString(R.string.str_blood_pressure_kPa), text(R.id.txt_unit1));
		assertEquals("70", text(R.id.txt_bpm_number));
		assertTrue(text(R.id.txt_checktime), text(R.id.txt_checktime).matches("\\d{4}/\\d\\d/\\d\\d, \\w+ \\d\\d:\\d\\d"));

		tap(R.id.bottom);
		assertEquals(0, startedIntent(ManualActivity.class).getIntExtra("ManualType", -1));
	}
}
