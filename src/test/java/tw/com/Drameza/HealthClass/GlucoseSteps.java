package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.adamelements.drameza.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.WelcomeActivity;
import standin.service.WebServiceStandIn;

/** Shared steps of the glucose tests: log in, open the glucose page, run the screens it starts. */
final class GlucoseSteps {

	static final String ACCOUNT = "gina@example.com";
	static final String PASSWORD = "secret9";

	private GlucoseSteps() {
	}

	/**
	 * Adds the member to the service with the given glucose unit (0 mg/dL, 1 mmol/L) and publish
	 * setting, logs in from the welcome screen and returns the main screen.
	 */
	static DrawerActivity login(WebServiceStandIn service, int unit, int publish) throws Exception {
		// static caches outlive a test in the same sandbox: start each test as a fresh install
		Field prefs = Util.class.getDeclaredField("m_SharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Field uploading = GlucoseCheckFragment.class.getDeclaredField("m_isUploading");
		uploading.setAccessible(true);
		uploading.set(null, false);
		service.addMember(ACCOUNT, PASSWORD, true);
		String[] set = call(cb -> SOAP.setUserSettingV3(cb, ACCOUNT, PASSWORD, 0, unit, 0, 0, 0, 1, 1, 1, publish));
		assertTrue(set[1].equals("0"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_login).performClick();
		idle();
		LoginActivity login = start(welcome, LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_account)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.edt_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_ok).performClick();
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		DrawerActivity drawer = start(login, DrawerActivity.class);
		until(() -> drawer.getGlucoseType() == unit);
		return drawer;
	}

	/** Chooses "glucose" in the left drawer; returns the intents started on the way. */
	static List<Intent> openGlucose(DrawerActivity drawer) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		list.performItemClick(null, DrawerActivity.FUNCTION_GLUCOSE, DrawerActivity.FUNCTION_GLUCOSE);
		idle();
		return started(drawer);
	}

	static Fragment shown(DrawerActivity drawer) {
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Clicks a view of the shown fragment. */
	static void click(DrawerActivity drawer, int id) {
		Fragment f = shown(drawer);
		assertNotNull("no view " + drawer.getResources().getResourceEntryName(id), f.getView().findViewById(id));
		f.getView().findViewById(id).performClick();
		idle();
	}

	/** Every intent started from the activity since the last call, oldest first. */
	static List<Intent> started(Activity from) {
		List<Intent> all = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			all.add(0, i);
		}
		return all;
	}

	/** The intent for the given screen, or with type null the first one naming no screen. */
	static Intent find(List<Intent> intents, Class<?> type) {
		for (Intent i : intents) {
			if (type == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Starts the screen of the given type that the activity started. */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent intent = find(started(from), type);
		assertNotNull("no " + type.getSimpleName() + " started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A screen started for a result, with the request that started it. */
	static final class Screen<T extends Activity> {
		T activity;
		Intent request;
	}

	static <T extends Activity> Screen<T> startForResult(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult r;
		Screen<T> s = new Screen<T>();
		while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(type.getName())) {
				s.request = r.intent;
			}
		}
		assertNotNull("no " + type.getSimpleName() + " started for a result", s.request);
		s.activity = Robolectric.buildActivity(type, s.request).setup().get();
		return s;
	}

	/** Hands what the finished screen set back to the one that started it. */
	static void returnResult(Activity from, Screen<?> s) {
		assertTrue(s.activity.isFinishing());
		shadowOf(from).receiveResult(s.request, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	interface Check {
		boolean holds() throws Exception;
	}

	static void until(Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (check.holds()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Rows of a table as text, one per row, from the given columns, newest first. */
	static List<String> rows(Activity a, Uri uri, String where, String... columns) {
		List<String> out = new ArrayList<String>();
		Cursor c = a.getContentResolver().query(uri, columns, where, null, "ID DESC");
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				sb.append(i == 0 ? "" : "/").append(c.getString(i));
			}
			out.add(sb.toString());
		}
		c.close();
		return out;
	}

	/** The account's glucose rows as "TYPE/TIMETYPE/VALUE/SID", newest first. */
	static List<String> glucoseRows(Activity a, String account) {
		return rows(a, GlucoseTable.CONTENT_URI, "ACCOUNT = '" + account + "'", "TYPE", "TIMETYPE", "VALUE", "SID");
	}

	/** Waits until no row of the account is left to upload. */
	static void uploaded(Activity a, String account) throws Exception {
		until(() -> rows(a, GlucoseTable.CONTENT_URI, "ACCOUNT = '" + account + "' and UPLOADED = 0", "ID").isEmpty());
	}

	/** Runs a blocking web call and returns what it handed its callback. */
	static String[] call(Consumer<HttpCallBack> request) {
		final String[][] answer = new String[1][];
		request.accept(data -> answer[0] = data);
		return answer[0];
	}

	/** Opens the add screen from the check tab, types the value and saves. */
	static void addByHand(DrawerActivity drawer, String value) {
		click(drawer, R.id.add_data_background);
		Screen<GlucoseAddActivity> add = startForResult(drawer, GlucoseAddActivity.class);
		((EditText) add.activity.findViewById(R.id.edt_glucose)).setText(value);
		add.activity.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, add);
	}
}
