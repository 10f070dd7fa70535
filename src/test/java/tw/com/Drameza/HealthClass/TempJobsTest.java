package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adamelements.drameza.R;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

import tw.com.Drameza.Provider.TemperatureTable;

public class TempJobsTest extends TempTestBase {

	@Test
	public void addsAnEarReadingByHand() throws Exception {
		logIn();
		TempCheckFragment check = openTemperature();
		check.getView().findViewById(R.id.add_data_background).performClick();
		TempAddActivity add = started(TempAddActivity.class);
		type(add, R.id.edt_value, "36.5");
		clickBar(add, R.id.txt_save);
		finishInto(add);
		List<String[]> rows = rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null);
		assertEquals(1, rows.size());
		assertEquals("0", rows.get(0)[2]);
		assertEquals("36.5", rows.get(0)[3]);
		waitFor("the upload", () -> "1".equals(rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null).get(0)[5]));
		JSONArray stored = serviceRecords();
		System.out.println("STORED " + stored);
		assertEquals("36.5", text(check.getView(), R.id.txt_value));
	}
}
