package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.SignupStep2;
import tw.com.Drameza.Welcome.SignupStep3;
import tw.com.Drameza.Welcome.SignupStep4;
import tw.com.Drameza.Welcome.SignupStep5;
import tw.com.Drameza.Welcome.SignupStep6;
import tw.com.Drameza.Welcome.SignupStep7;
import tw.com.Drameza.Welcome.SignupStep8;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Steps shared by the temperature tests: log in, open the temperature pages, read rows and the service. */
public abstract class TempTestBase extends AppTestBase {

	protected static final String ACCOUNT = "tess@example.com";
	protected static final String PASSWORD = "secret1";

	protected DrawerActivity drawer;

	@Before
	public void addMember() throws Exception {
		freshProcess(tw.com.Drameza.Util.Util.class, "m_SharedPreferences", null);
		freshProcess(TempCheckFragment.class, "m_isUploading", false);
		service.addMember(ACCOUNT, PASSWORD, true);
	}

	/** Gives a static field the value a newly started app process has; earlier tests ran in this JVM. */
	private static void freshProcess(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Sets the member's temperature unit (0 °C, 1 °F) and publishing on the service, as another device would. */
	protected static void serviceSettings(int tempUnit, int publish) {
		SOAP.setUserSettingV3(new HttpCallBack() {
			@Override
			public void onHttpCallBack(String[] data) {
				assertEquals("0", data[1]);
			}
		}, ACCOUNT, PASSWORD, 0, 0, 0, 0, tempUnit, 1, 1, 1, publish);
	}

	/** Logs a member in from the welcome screen and lets the main screen fetch its settings. */
	protected DrawerActivity logIn() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, ACCOUNT);
		type(login, R.id.edt_password, PASSWORD);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		drawer = next(login, DrawerActivity.class);
		settle();
		return drawer;
	}

	/** Goes in as a guest from the welcome screen through the guest's profile steps. */
	protected DrawerActivity enterAsGuest() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.txt_skip);
		SignupStep2 step2 = next(welcome, SignupStep2.class);
		type(step2, R.id.edt_nickname, "Guest");
		click(step2, R.id.btn_ok);
		SignupStep3 step3 = next(step2, SignupStep3.class);
		click(step3, R.id.img_male);
		click(step3, R.id.btn_ok);
		final SignupStep4 step4 = next(step3, SignupStep4.class);
		click(step4, R.id.txt_date);
		click(step4, R.id.txt_done);
		click(step4, R.id.btn_ok);
		waitFor("the height step", () -> shadowOf(step4).peekNextStartedActivity() != null);
		SignupStep5 step5 = next(step4, SignupStep5.class);
		click(step5, R.id.layout_height);
		click(step5, R.id.txt_done);
		click(step5, R.id.btn_ok);
		SignupStep6 step6 = next(step5, SignupStep6.class);
		click(step6, R.id.weight);
		click(step6, R.id.txt_done);
		click(step6, R.id.btn_ok);
		SignupStep7 step7 = next(step6, SignupStep7.class);
		click(step7, R.id.bloodtype);
		click(step7, R.id.txt_done);
		click(step7, R.id.btn_ok);
		SignupStep8 step8 = next(step7, SignupStep8.class);
		drawer = next(step8, DrawerActivity.class);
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
		final AtomicReference<String[]> answer = new AtomicReference<String[]>();
		SOAP.addTempRecord(new HttpCallBack() {
			@Override
			public void onHttpCallBack(String[] data) {
				answer.set(data);
			}
		}, ACCOUNT, PASSWORD, time, celsius, type, 0, "");
		assertEquals("0", answer.get()[0]);
		return Integer.parseInt(answer.get()[1]);
	}

	/** Picks the temperature entry in the left drawer and returns the page it shows. */
	protected TempCheckFragment openTemperature() {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		int position = DrawerActivity.FUNCTION_TEMPERATURE;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return (TempCheckFragment) shown();
	}

	protected Fragment shown() {
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected <T extends Fragment> T tab(int tabId, Class<T> type) {
		shown().getView().findViewById(tabId).performClick();
		Fragment f = shown();
		assertEquals(type, f.getClass());
		return type.cast(f);
	}

	/** The intent of the activity of this type the drawer started last. */
	protected Intent startedIntent(Class<? extends Activity> type) {
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
			intent = shadowOf(drawer).getNextStartedActivity();
		}
		assertNotNull("no " + type.getSimpleName() + " started", intent);
		return intent;
	}

	/** Starts the activity of this type the drawer started, as the system would. */
	protected <T extends Activity> T started(Class<T> type) {
		lastStarted = startedIntent(type);
		return Robolectric.buildActivity(type, lastStarted).setup().get();
	}

	private Intent lastStarted;

	/** Hands what the finished activity set as its result back to the page that started it. */
	protected void finishInto(Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(drawer).receiveResult(lastStarted, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static void clickBar(Activity activity, int id) {
		View v = activity.getActionBar().getCustomView().findViewById(id);
		assertTrue(v.getVisibility() == View.VISIBLE);
		v.performClick();
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Rows of a table for the member, each as its columns' text. */
	protected List<String[]> rows(Uri uri, String[] projection, String where) {
		Cursor c = drawer.getContentResolver().query(uri, projection, "ACCOUNT = ?" + (where == null ? "" : " and " + where),
				new String[] { drawer.getAccount() }, "ID ASC");
		List<String[]> rows = new ArrayList<String[]>();
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** The temperature records the service holds for the member, as GetTemperatureRecord answers. */
	protected JSONArray serviceRecords() throws Exception {
		final AtomicReference<String[]> answer = new AtomicReference<String[]>();
		SOAP.getTempRecord(new HttpCallBack() {
			@Override
			public void onHttpCallBack(String[] data) {
				answer.set(data);
			}
		}, ACCOUNT, PASSWORD, "");
		assertEquals("0", answer.get()[0]);
		return new JSONArray(answer.get()[1]);
	}

	/** Waits until every reading of the member is uploaded and published, so no upload is left running. */
	protected void waitForAllPublished() throws Exception {
		waitFor("the uploads", () -> rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, "UPLOADED = 0").isEmpty());
		final int count = rows(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, null).size();
		waitFor("the news", () -> news().length() == count);
	}

	/** The news the service shows the member, own records included. */
	protected static JSONArray news() throws Exception {
		final AtomicReference<String[]> answer = new AtomicReference<String[]>();
		SOAP.getAllNewsForSubscription(new HttpCallBack() {
			@Override
			public void onHttpCallBack(String[] data) {
				answer.set(data);
			}
		}, ACCOUNT, PASSWORD, 8, 1, 0);
		return answer.get()[1].equals("0") ? new JSONArray(answer.get()[2]) : new JSONArray();
	}
}
