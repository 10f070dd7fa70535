package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentValues;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.Before;

import java.util.List;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.SOAP.SOAP;

/** Steps shared by the temperature tests: log in, open the temperature pages, read rows and the service. */
public abstract class TempTestBase extends AppTestBase {

	protected static final String ACCOUNT = "tess@example.com";
	protected static final String PASSWORD = "secret1";

	protected DrawerActivity drawer;

	@Before
	public void addMember() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
	}

	/** Sets the member's temperature unit (0 °C, 1 °F) and publishing on the service, as another device would. */
	protected static void serviceSettings(int tempUnit, int publish) {
		serviceSettings(ACCOUNT, PASSWORD, 0, 0, 0, 0, tempUnit, 1, 1, 1, publish);
	}

	/** Logs a member in from the welcome screen and lets the main screen fetch its settings. */
	protected DrawerActivity logIn() throws Exception {
		drawer = logIn(ACCOUNT, PASSWORD);
		settle();
		return drawer;
	}

	/** Goes in as a guest from the welcome screen through the guest's profile steps. */
	protected DrawerActivity enterAsGuest() throws Exception {
		drawer = guest();
		assertTrue(drawer.isGuest());
		settle();
		return drawer;
	}

	/** Lets the app's threads answer for a while. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** A reading kept on the device: type 0 ear, 1 forehead; sid 0 for one not uploaded. */
	protected void reading(int type, String celsius, String date, int sid) {
		ContentValues values = new ContentValues();
		values.put("ACCOUNT", drawer.getAccount());
		values.put("SID", sid);
		values.put("TYPE", type);
		values.put("TEMP", celsius);
		values.put("UPLOADED", sid == 0 ? 0 : 1);
		values.put("DATE", date);
		values.put("LastUpdated", date);
		drawer.getContentResolver().insert(TemperatureTable.CONTENT_URI, values);
	}

	/** Puts a record on the service as another device of the member would; returns its server id. */
	protected static int serviceRecord(float celsius, int type, String time) {
		String[] answer = call(cb -> SOAP.addTempRecord(cb, ACCOUNT, PASSWORD, time, celsius, type, 0, ""));
		assertEquals("0", answer[0]);
		return Integer.parseInt(answer[1]);
	}

	/** Picks the temperature entry in the left drawer and returns the page it shows. */
	protected TempCheckFragment openTemperature() {
		leftDrawer(drawer, DrawerActivity.FUNCTION_TEMPERATURE);
		return (TempCheckFragment) shown(drawer);
	}

	protected <T extends Fragment> T tab(int tabId, Class<T> type) {
		Fragment f = tap(drawer, tabId);
		assertEquals(type, f.getClass());
		return type.cast(f);
	}

	/** Rows of a table for the member, each as its columns' text. */
	protected List<String[]> rows(Uri uri, String[] projection, String where) {
		return rows(drawer, uri, projection, "ACCOUNT = ?" + (where == null ? "" : " and " + where), drawer.getAccount());
	}

	/** The temperature records the service holds for the member, as GetTemperatureRecord answers. */
	protected JSONArray serviceRecords() throws Exception {
		String[] answer = call(cb -> SOAP.getTempRecord(cb, ACCOUNT, PASSWORD, ""));
		assertEquals("0", answer[0]);
		return new JSONArray(answer[1]);
	}

	/** Waits until every reading of the member is uploaded and published, so no upload is left running. */
	protected void waitForAllPublished() throws Exception {
		waitFor("the uploads", () -> rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, "UPLOADED = 0").isEmpty());
		final int count = rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null).size();
		waitFor("the news", () -> news().length() == count);
	}

	/** The news the service shows the member, own records included. */
	protected static JSONArray news() throws Exception {
		String[] answer = news(ACCOUNT, PASSWORD);
		return answer[1].equals("0") ? new JSONArray(answer[2]) : new JSONArray();
	}
}
