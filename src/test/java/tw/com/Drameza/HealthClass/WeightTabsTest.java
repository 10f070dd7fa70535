/*
 * Drives the weight screens' history and trend tabs against the test web service and the local
 * weight table. Each test sets up a member, logs in, seeds readings either on the service or
 * straight into the content provider, opens the weight entry from the drawer and taps a tab. The
 * history tests check how records found only on the service, on both sides or only locally are
 * merged into one list, marked and deleted. The trend tests draw the charts into an off-screen
 * canvas and compare the texts they paint, so values and labels are checked without looking at
 * pixels.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.WeightTable;

public class WeightTabsTest extends WeightScreens {

	/**
	 * Three records are set up: one only on the service, one on both the service and the device
	 * under the same server id, and one only on the device (SID 0). The history list should fetch
	 * the first, show all three newest first, and delete local and server records in their own
	 * ways.
	 */
	@Test
	public void historyFetchesServerOnlyRecordsAndDeletes() throws Exception {
		member(170, "1980-01-01", true, 0);
		final DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		// A full reading is uploaded to the service only; serverId cuts its id out of the SOAP
		// answer so later asserts can look it up.
		String onlyOnServer = serverId(soap("Measurement", "UploadMeasureDataType2_V2", "id", ACCOUNT, "password", PASSWORD,
				"measureDate", "2024-03-02T07:00:00", "weight", "82", "bodyFat", "24.1", "TotalBodyWater", "50", "SoftLeanMass", "30",
				"RateOfBone", "3", "BasalMetabolism", "1600", "VisceralFat", "10", "PhysicalAge", "45"));
		String onBoth = serverId(soap("Measurement", "UploadMeasureDataType2_V2", "id", ACCOUNT, "password", PASSWORD,
				"measureDate", "2024-04-01T07:00:00", "weight", "70"));
		// A local row carrying the server id of the second upload, so this record is known on both
		// sides and must not be fetched a second time.
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", onBoth, "WEIGHT", 70, "BMI", 24.2, "DATE", "2024-04-01T07:00:00",
				"LastUpdated", "2024-04-01T07:00:00", "UPLOADED", 1);
		// SID 0 marks a row the service has never seen, so deleting it needs no service call.
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 0, "WEIGHT", 60, "BMI", 20.8, "DATE", "2024-05-01T07:00:00",
				"LastUpdated", "2024-05-01T07:00:00", "UPLOADED", 1);
		// An active range row (BEUSE 1) for the account whose VALUE1 of 75 lies between the 60 and
		// 82 readings that are later expected without and with a warning.
		insert(drawer, RangeDataTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "DATATYPE", 2, "USINGTYPE", 0, "TIMETYPE", 0, "VALUE1", 75,
				"VALUE2", 0, "DATE", "2024-01-01T00:00:00", "BEUSE", 1);
		openWeight(drawer);
		final Fragment history = tap(drawer, R.id.tab_history);
		final ListView list = (ListView) history.getView().findViewById(R.id.weight_history_listview);
		// Three rows means the two local rows plus the one fetched from the service; the fetch
		// runs in the background, so the test polls for it.
		waitFor("the fetched record", () -> list.getAdapter().getCount() == 3);
		// The fetched record is also written to the weight table, not only shown.
		assertEquals(3, count(drawer, WeightTable.CONTENT_URI, "ACCOUNT = ?", ACCOUNT));

		// The list is newest first, so the oldest record, the one fetched from the service, is at
		// index 2.
		View fetched = list.getAdapter().getView(2, null, list);
		assertEquals("82", text(fetched, R.id.txt_weight_value));
		assertEquals("24.1", text(fetched, R.id.txt_body_fat_value));
		// No BMI was uploaded for this reading, so 28.4 comes from the 170 cm plan height: 82 /
		// 1.7² = 82 / 2.89 ≈ 28.37, shown to one decimal.
		assertEquals("28.4", text(fetched, R.id.txt_bmi_value));
		assertEquals(View.VISIBLE, fetched.findViewById(R.id.img_warning_weight).getVisibility());
		assertEquals(drawer.getResources().getColor(R.color.over_borderline), ((TextView) fetched.findViewById(R.id.txt_bmi_value)).getCurrentTextColor());
		// Index 0 is the newest row, the 60 kg one that exists only on the device.
		View local = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, local.findViewById(R.id.img_warning_weight).getVisibility());
		assertEquals(drawer.getResources().getColor(R.color.body_fat_color), ((TextView) local.findViewById(R.id.txt_bmi_value)).getCurrentTextColor());

		// The row is clicked before its delete control, as a user would do it.
		list.performItemClick(local, 0, 0);
		local.findViewById(R.id.weight_delete).performClick();
		// The local-only row goes from both the list and the table at once, with no wait for the
		// service.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, count(drawer, WeightTable.CONTENT_URI, "ACCOUNT = ?", ACCOUNT));

		// After that delete, the fetched record has moved up from index 2 to index 1.
		fetched = list.getAdapter().getView(1, null, list);
		list.performItemClick(fetched, 1, 1);
		fetched.findViewById(R.id.weight_delete).performClick();
		// Deleting a record the service holds needs a round trip, so the test polls until the list
		// shrinks.
		waitFor("the server delete", () -> list.getAdapter().getCount() == 1);
		// Only the deleted record is gone from the service; the record shared by both sides stays
		// there.
		assertFalse(serverRecords().contains("\"MeasurementId\":\"" + onlyOnServer + "\""));
		assertTrue(serverRecords().contains("\"MeasurementId\":\"" + onBoth + "\""));
		assertEquals(0, count(drawer, WeightTable.CONTENT_URI, "SID = ?", onlyOnServer));

		// Tapping the list header opens a dialog whose web view loads a colour legend page from
		// the app's assets.
		history.getView().findViewById(R.id.header).performClick();
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/weight_colormean/weight_colormean_"));
	}

	/**
	 * A history download where one entry lacks every key except its id must skip just that entry,
	 * and a value of "-1" for body fat and water must be stored as zero.
	 */
	@Test
	public void historySkipsAServerEntryLackingAKeyAndStoresMissingFatAndWaterAsZero() throws Exception {
		member(170, "1980-01-01", true, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		openWeight(drawer);
		final WeightHistoryFragment history = (WeightHistoryFragment) tap(drawer, R.id.tab_history);
		// The fragment's own first download has to finish before a hand-made answer is given, or
		// the two would share the one pending-request code.
		waitFor("the first download", () -> history.m_intHttpCode == 0);
		// The stand-in sends every key and no "-1", so this answer to a download is handed in as the SOAP layer would.
		history.m_intHttpCode = history.HTTP_GET_RECORD;
		// The request code tells onHttpCallBack which call this answer belongs to; "0" is read as
		// the result and the JSON array as the records.
		history.onHttpCallBack(new String[] { "0", "[{\"MeasurementId\":\"77\"}, {\"MeasurementId\":\"78\",\"CreateDate\":\"2024/04/01 07:00:00\","
				+ "\"Weight\":\"60\",\"BodyFat\":\"-1\",\"BMI\":\"20.8\",\"TotalBodyWater\":\"-1\",\"SoftLeanMass\":\"-1\",\"RateOfBone\":\"-1\","
				+ "\"BasalMetabolism\":\"-1\",\"VisceralFat\":\"-1\",\"PhysicalAge\":\"-1\"}]" });
		// The entries are written through the provider on a later pass of the main looper, so it
		// is run before querying.
		idle();
		Cursor c = query(drawer, WeightTable.CONTENT_URI, null, "SID = 78");
		// If the first, incomplete entry stopped the loop, the complete one after it would be
		// missing here.
		assertTrue("the entry after one lacking a key was dropped", c.moveToFirst());
		assertEquals(0.0, c.getDouble(c.getColumnIndex("BODYFAT")), 0.001);
		assertEquals(0.0, c.getDouble(c.getColumnIndex("WATER")), 0.001);
		c.close();
	}

	/**
	 * Four readings feed the all, weekly and monthly views of each chart group. Averaging is
	 * checked with worked numbers: the first week holds 60 and 62 kg, so it shows 61, and the
	 * first month holds 60, 62 and 64 kg, so it shows 62.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void trendChartsAllWeeklyMonthlyForEachGroup() throws Exception {
		member(170, "1980-01-01", true, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		reading(drawer, "2024-04-01T07:00:00", 60, 20, 50, 30, 1500);
		reading(drawer, "2024-04-03T07:00:00", 62, 22, 52, 32, 1520);
		reading(drawer, "2024-04-10T07:00:00", 64, 24, 54, 34, 1540);
		reading(drawer, "2024-05-06T07:00:00", 66, 26, 56, 36, 1560);
		openWeight(drawer);
		Fragment trend = tap(drawer, R.id.tab_trend);
		View v = trend.getView();

		List<String> shown = draw(v);
		// In the all view each reading stands alone, so the first one is labelled with its
		// month/day and its time.
		assertTrue(shown.toString(), shown.contains("60") && shown.contains("20") && shown.contains("04/01") && shown.contains("07:00"));
		assertTrue(shown.contains(drawer.getString(R.string.str_weight)) && shown.contains(drawer.getString(R.string.str_weight_kg)));
		v.findViewById(R.id.btn_weekly).performClick();
		shown = draw(v);
		// Weekly labels are a range; the first one starts on the Sunday before the first reading
		// and ends six days later.
		assertTrue(shown.toString(), shown.contains("61") && shown.contains("21") && shown.contains("03/31-") && shown.contains("04/06"));
		v.findViewById(R.id.btn_monthly).performClick();
		shown = draw(v);
		// The monthly view labels its columns with the year, and the fat average for the first
		// month is (20 + 22 + 24) / 3 = 22.
		assertTrue(shown.toString(), shown.contains("62") && shown.contains("22") && shown.contains("2024"));

		v.findViewById(R.id.img_menu).performClick();
		// The second group in the menu dialog switches to water and muscle; the monthly view is
		// kept, so water averages (50 + 52 + 54) / 3 = 52 and muscle (30 + 32 + 34) / 3 = 32.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn2).performClick();
		shown = draw(v);
		assertTrue(shown.toString(), shown.contains("52") && shown.contains("32") && shown.contains(drawer.getString(R.string.str_weight_muscle_mass)));
		v.findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn3).performClick();
		// The third group shows basal metabolism, the value the reading helper stores in OTHER1;
		// in the all view the first reading's 1500 appears as is.
		v.findViewById(R.id.btn_all).performClick();
		shown = draw(v);
		assertTrue(shown.toString(), shown.contains("1500") && shown.contains(drawer.getString(R.string.str_weight_bmr)));
	}

	/**
	 * Two readings on nearly the same day of the month, a year apart, must land in different
	 * weekly and monthly columns, each labelled with its own year and week.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void trendKeepsReadingsAYearApartInTheirOwnWeekAndMonth() throws Exception {
		member(170, "1980-01-01", true, 0);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		reading(drawer, "2023-04-03T07:00:00", 60, 20, 50, 30, 1500);
		reading(drawer, "2024-04-01T07:00:00", 70, 20, 50, 30, 1500);
		openWeight(drawer);
		View v = tap(drawer, R.id.tab_trend).getView();
		v.findViewById(R.id.btn_weekly).performClick();
		List<String> shown = draw(v);
		// Each reading starts its own week on the Sunday before it, so the two week labels differ.
		assertTrue(shown.toString(), shown.contains("04/02-") && shown.contains("03/31-"));
		v.findViewById(R.id.btn_monthly).performClick();
		shown = draw(v);
		assertTrue(shown.toString(), shown.contains("2023") && shown.contains("2024"));
	}

	/**
	 * With the weight unit set to 1 (lb), masses in the water and muscle group are drawn
	 * converted, with the lb label; the 30 kg muscle reading is expected to appear as 66.2.
	 */
	@Test
	public void trendShowsMassesInTheChosenUnit() throws Exception {
		member(170, "1980-01-01", true, 1);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		reading(drawer, "2024-04-01T07:00:00", 60, 20, 50, 30, 1500);
		openWeight(drawer);
		View v = tap(drawer, R.id.tab_trend).getView();
		v.findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn2).performClick();
		List<String> shown = draw(v);
		assertTrue(shown.toString(), shown.contains("66.2") && shown.contains(drawer.getString(R.string.str_weight_lb)));
	}

	/**
	 * Stores a local-only reading (SID 0) with BMI, bone and the spare columns at zero and the
	 * basal metabolism in OTHER1; the date is also used as the last-update time.
	 */
	private static void reading(DrawerActivity drawer, String date, double kg, double fat, double water, double muscle, int bmr) {
		insert(drawer, WeightTable.CONTENT_URI, "ACCOUNT", ACCOUNT, "SID", 0, "WEIGHT", kg, "BODYFAT", fat, "BMI", 0, "WATER", water,
				"MUSCLE", muscle, "BONE", 0, "OTHER1", bmr, "OTHER2", 0, "OTHER3", 0, "DATE", date, "LastUpdated", date, "UPLOADED", 1);
	}

	/** The texts the scroll chart and then the value chart draw, on a 600 x 480 screen. */
	private static List<String> draw(View trend) {
		// Pending work on the main looper, such as reloading the chart data after a click, is run
		// before drawing.
		idle();
		View scroll = ((ViewGroup) trend.findViewById(R.id.chart_scrollview)).getChildAt(0);
		View values = ((ViewGroup) trend.findViewById(R.id.chart2)).getChildAt(0);
		List<String> texts = new ArrayList<String>();
		for (View chart : new View[] { scroll, values }) {
			// Each chart is measured at exactly the size of the bitmap so it lays out its columns
			// for a 600 x 480 area before drawing.
			chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			Canvas canvas = new Canvas(Bitmap.createBitmap(600, 480, Bitmap.Config.ARGB_8888));
			chart.draw(canvas);
			ShadowCanvas shadow = Shadow.extract(canvas);
			// The shadow canvas keeps every text drawn on it in order; texts are gathered from the
			// scroll chart first, then the value chart.
			for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
				texts.add(shadow.getDrawnTextEvent(i).text);
			}
		}
		return texts;
	}

	private static String serverId(String response) {
		// "<serverId>" is 10 characters long, so adding 10 skips the opening tag and the substring
		// ends just before the closing tag.
		return response.substring(response.indexOf("<serverId>") + 10, response.indexOf("</serverId>"));
	}
}
