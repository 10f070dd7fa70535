package tw.com.Drameza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.service.WebServiceStandIn;
import tw.com.Drameza.HealthClass.BPCheckFragment;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.HealthClass.GlucoseCheckFragment;
import tw.com.Drameza.HealthClass.PushMessageReceiver;
import tw.com.Drameza.HealthClass.TempCheckFragment;
import tw.com.Drameza.HealthClass.WeightCheckFragment;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.SignupStep2;
import tw.com.Drameza.Welcome.SignupStep3;
import tw.com.Drameza.Welcome.SignupStep4;
import tw.com.Drameza.Welcome.SignupStep5;
import tw.com.Drameza.Welcome.SignupStep6;
import tw.com.Drameza.Welcome.SignupStep7;
import tw.com.Drameza.Welcome.SignupStep8;
import tw.com.Drameza.Welcome.WelcomeActivity;

/**
 * Runs the app under Robolectric with the web service stand-in on the ports that the
 * surefire configuration points the JVM's HTTP and HTTPS proxies at, and holds the steps the
 * tests share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public abstract class AppTestBase {

	protected WebServiceStandIn service;

	private Set<Thread> threadsBefore;

	@Before
	public void startService() {
		threadsBefore = Thread.getAllStackTraces().keySet();
		service = WebServiceStandIn.start(Integer.getInteger("service.port", 18080));
	}

	/** The app's calls still on their way end against this test's service, not the next test's. */
	@After
	public void stopService() throws InterruptedException {
		joinAppThreads();
		service.stop();
	}

	/** Waits for the threads the app started in this test; answers they post wait on the main looper. */
	protected void joinAppThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(5000);
			}
		}
	}

	/**
	 * The app keeps its cached preferences, its activity stack and each measurement's upload flag
	 * in static fields, which outlive a test's app: each test starts as a fresh install.
	 */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(Util.class, "m_SharedPreferences", null);
		((Stack<?>) ReflectionHelpers.getStaticField(Util.class, "m_ActivityStack")).clear();
		for (Class<?> check : new Class<?>[] { BPCheckFragment.class, GlucoseCheckFragment.class, WeightCheckFragment.class,
				TempCheckFragment.class }) {
			ReflectionHelpers.setStaticField(check, "m_isUploading", false);
		}
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Screens

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	/** The activity that the given one started last, started as the system would, with its controller. */
	protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from.getClass().getSimpleName(), intent != null);
		assertTrue("started " + intent.getComponent() + ", not " + type.getSimpleName(),
				intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static void waitForStart(final Activity from) throws Exception {
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/** Every intent the activity started since the last call, oldest first. */
	protected static List<Intent> startedIntents(Activity from) {
		List<Intent> all = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			all.add(0, i);
		}
		return all;
	}

	/** The first intent for the given screen, or with type null the first one naming no screen; null if none. */
	protected static Intent find(List<Intent> intents, Class<?> type) {
		for (Intent i : intents) {
			if (type == null ? i.getComponent() == null
					: i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The intent for the given screen among those the activity started since the last call. */
	protected static Intent startedIntent(Activity from, Class<?> type) {
		Intent intent = find(startedIntents(from), type);
		assertNotNull("no " + type.getSimpleName() + " started", intent);
		return intent;
	}

	/** Hands what a finished screen set as its result back to the screen that started it, as the system does. */
	protected static void returnResult(Activity to, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		idle();
	}

	/** Clicks a view of an activity's action bar. */
	protected static void clickBar(Activity activity, int id) {
		View v = activity.getActionBar().getCustomView().findViewById(id);
		assertTrue(activity.getResources().getResourceEntryName(id) + " is hidden", v.getVisibility() == View.VISIBLE);
		v.performClick();
		idle();
	}

	/** The text a view under the given one shows. */
	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
		return ((TextView) v).getText().toString();
	}

	// Dialogs

	/** The message of the dialog shown last, or null when it is gone or has none. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView tv = (TextView) d.findViewById(R.id.txt_message);
		return tv == null ? null : tv.getText().toString();
	}

	protected static String waitForDialog(final String text) throws Exception {
		try {
			waitFor("a dialog saying " + text, () -> text.equals(dialogMessage()));
		}
		catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", the screen says " + dialogMessage());
		}
		return dialogMessage();
	}

	protected static void okOnLastDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	// The welcome screen: logging in and signing up

	protected static WelcomeActivity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** Hands an intent to the push intent service, as the system does, and waits for it to finish. */
	protected static void deliverPush(Intent intent) throws Exception {
		final ServiceController<PushMessageReceiver> receiver = Robolectric.buildService(PushMessageReceiver.class, intent);
		receiver.create().startCommand(0, 1);
		waitFor("the push service", () -> shadowOf(receiver.get()).isStoppedBySelf());
	}

	/** Runs the push intent service for every service start the app asked for. */
	protected static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			deliverPush(intent);
		}
	}

	/** Runs the push intent service with the registration the app asked for; returns the registration id. */
	protected static String deliverPushRegistration() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no push registration asked for", intent);
		deliverPush(intent);
		return intent.getStringExtra("registration_id");
	}

	/** Types the account and password on the login screen and starts the main screen it opens. */
	protected static ActivityController<DrawerActivity> signIn(LoginActivity login, String account, String password)
			throws Exception {
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitForStart(login);
		ActivityController<DrawerActivity> drawer = nextController(login, DrawerActivity.class);
		idle();
		return drawer;
	}

	protected static DrawerActivity logIn(LoginActivity login, String account, String password) throws Exception {
		return signIn(login, account, password).get();
	}

	/** Starts the app, lets the push registration arrive, and logs the member in from the welcome screen. */
	protected static ActivityController<DrawerActivity> logInController(String account, String password) throws Exception {
		WelcomeActivity welcome = welcome();
		runStartedServices();
		click(welcome, R.id.btn_login);
		return signIn(next(welcome, LoginActivity.class), account, password);
	}

	protected static DrawerActivity logIn(String account, String password) throws Exception {
		return logInController(account, password).get();
	}

	protected static void pickDate(Activity a, int year, int month0, int day) {
		View picker = a.findViewById(R.id.date_picker);
		a.findViewById(R.id.txt_date).performClick();
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, month0, day);
		picker.findViewById(R.id.txt_done).performClick();
	}

	protected static void pick(Activity a, int pickerId, int... values) {
		View picker = a.findViewById(pickerId);
		int[] ids = { R.id.number_picker1, R.id.number_picker2, R.id.number_picker3 };
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) picker.findViewById(ids[i])).setValue(values[i]);
		}
		picker.findViewById(R.id.txt_done).performClick();
	}

	/**
	 * Steps 2 to 7 of the sign-up from the name screen: name, gender, birthday 1990-03-05,
	 * height 165.5 cm, weight 55.0 kg, blood type AB. Returns step 8.
	 */
	protected static SignupStep8 wizardFromStep2(SignupStep2 step2, String name, boolean male) throws Exception {
		SignupStep6 step6 = wizardToStep6(step2, name, male);
		step6.findViewById(R.id.weight).performClick();
		pick(step6, R.id.weight_picker, 55, 0);
		click(step6, R.id.btn_ok);
		SignupStep7 step7 = next(step6, SignupStep7.class);
		step7.findViewById(R.id.bloodtype).performClick();
		pick(step7, R.id.bloodtype_picker, 2);
		click(step7, R.id.btn_ok);
		return next(step7, SignupStep8.class);
	}

	/** Steps 2 to 5 of the sign-up, as wizardFromStep2 takes them. Returns step 6. */
	protected static SignupStep6 wizardToStep6(SignupStep2 step2, String name, boolean male) throws Exception {
		if (step2.findViewById(R.id.edt_name).isEnabled()) {
			type(step2, R.id.edt_name, name);
		}
		type(step2, R.id.edt_nickname, name + "-nick");
		click(step2, R.id.btn_ok);
		SignupStep3 step3 = next(step2, SignupStep3.class);
		click(step3, male ? R.id.img_male : R.id.img_female);
		click(step3, R.id.btn_ok);
		SignupStep4 step4 = next(step3, SignupStep4.class);
		pickDate(step4, 1990, 2, 5);
		click(step4, R.id.btn_ok);
		waitForStart(step4);
		SignupStep5 step5 = next(step4, SignupStep5.class);
		step5.findViewById(R.id.layout_height).performClick();
		pick(step5, R.id.height_picker, 165, 5);
		click(step5, R.id.btn_ok);
		return next(step5, SignupStep6.class);
	}

	/** Welcome screen "skip", the sign-up steps as a man, then the main screen. */
	protected static DrawerActivity guest() throws Exception {
		WelcomeActivity welcome = welcome();
		// with a member signed in the welcome screen goes on to the main screen, which the steps skip
		shadowOf(welcome).clearNextStartedActivities();
		click(welcome, R.id.txt_skip);
		SignupStep8 step8 = wizardFromStep2(next(welcome, SignupStep2.class), "", true);
		DrawerActivity drawer = next(step8, DrawerActivity.class);
		idle();
		return drawer;
	}

	// The main screen's drawers and the screen it shows

	/** Picks a row of the left drawer as a tap would. */
	protected static void leftDrawer(DrawerActivity drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static ExpandableListView rightList(DrawerActivity drawer) {
		return (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
	}

	/** The right drawer's group of the account in use: the only one with entries. */
	protected static int currentGroup(DrawerActivity drawer) {
		ExpandableListAdapter adapter = rightList(drawer).getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if (adapter.getChildrenCount(g) > 0) {
				return g;
			}
		}
		throw new AssertionError("no current account in the right drawer");
	}

	/** The right drawer's row of the given group, as the list shows it. */
	protected static View groupView(DrawerActivity drawer, int group) {
		ExpandableListView list = rightList(drawer);
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	/** Taps a group row (an account) of the right drawer. */
	protected static void rightDrawerGroup(DrawerActivity drawer, int group) {
		ExpandableListView list = rightList(drawer);
		list.performItemClick(groupView(drawer, group), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		idle();
	}

	/** Opens the current account's group in the right drawer and taps one of its entries. */
	protected static void rightDrawer(DrawerActivity drawer, int child) {
		tapRightDrawer(drawer, child);
		idle();
	}

	/** Taps an entry as rightDrawer does, leaving what the tap queues on the main looper. */
	protected static void tapRightDrawer(DrawerActivity drawer, int child) {
		ExpandableListView list = rightList(drawer);
		int group = currentGroup(drawer);
		if (!list.isGroupExpanded(group)) {
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			list.performItemClick(list.getAdapter().getView(flat, null, list), flat, group);
		}
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
	}

	/** Taps the current account's right drawer entry with this title. */
	protected static void rightDrawer(DrawerActivity drawer, String title) {
		ExpandableListView list = rightList(drawer);
		int group = currentGroup(drawer);
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
			View v = list.getExpandableListAdapter().getChildView(group, c, false, null, list);
			if (title.equals(text(v, R.id.right_drawer_function))) {
				rightDrawer(drawer, c);
				return;
			}
		}
		throw new AssertionError("no right drawer entry " + title);
	}

	/** The fragment in the content frame, after pending transactions ran. */
	protected static Fragment shown(DrawerActivity drawer) {
		idle();
		drawer.getFragmentManager().executePendingTransactions();
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A view of the screen the main screen shows. */
	protected static View view(DrawerActivity drawer, int id) {
		View v = shown(drawer).getView().findViewById(id);
		assertNotNull("no view " + drawer.getResources().getResourceEntryName(id), v);
		return v;
	}

	/** Clicks a view of the screen the main screen shows, and returns the screen shown then. */
	protected static Fragment tap(DrawerActivity drawer, int id) {
		view(drawer, id).performClick();
		return shown(drawer);
	}

	/** The text a view of the screen the main screen shows. */
	protected static String shownText(DrawerActivity drawer, int id) {
		return text(shown(drawer).getView(), id);
	}

	// Rows behind the content URIs

	/** A cursor over the rows of a content URI that the selection picks, oldest first. */
	protected static Cursor query(Context c, Uri uri, String[] columns, String selection, String... args) {
		return c.getContentResolver().query(uri, columns, selection, args, "rowid ASC");
	}

	/** The rows a selection picks, oldest first, each as the text of the columns asked for (all when null). */
	protected static List<String[]> rows(Context c, Uri uri, String[] columns, String selection, String... args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = query(c, uri, columns, selection, args);
		while (cursor.moveToNext()) {
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	protected static int count(Context c, Uri uri, String selection, String... args) {
		Cursor cursor = query(c, uri, null, selection, args);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** A column of the first row the selection picks, or null when it picks none. */
	protected static String value(Context c, Uri uri, String column, String selection, String... args) {
		Cursor cursor = query(c, uri, new String[] { column }, selection, args);
		String v = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return v;
	}

	/** Adds a row of column, value pairs. */
	protected static Uri insert(Context c, Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return c.getContentResolver().insert(uri, values);
	}

	/** An active goal of the account, as the goal screens keep it. */
	protected static void goal(Context c, String account, int dataType, int usingType, int timeType, double value1, double value2) {
		ContentValues cv = new ContentValues();
		cv.put(RangeDataTable.DATATYPE, dataType);
		cv.put(RangeDataTable.USINGTYPE, usingType);
		cv.put(RangeDataTable.TIMETYPE, timeType);
		cv.put(RangeDataTable.VALUE1, value1);
		cv.put(RangeDataTable.VALUE2, value2);
		cv.put(RangeDataTable.ACCOUNT, account);
		cv.put(RangeDataTable.BEUSE, 1);
		c.getContentResolver().insert(RangeDataTable.CONTENT_URI, cv);
	}

	// The web service

	/** Runs a web call as the app makes it and returns what it handed its callback. */
	protected static String[] call(Consumer<HttpCallBack> request) {
		final String[][] answer = new String[1][];
		request.accept(data -> answer[0] = data);
		return answer[0];
	}

	/** Sets the member's units and switches on the service, as another device would. */
	protected static void serviceSettings(String account, String password, int bp, int glucose, int weight, int height, int temp,
			int power, int remind, int target, int publish) {
		assertEquals("0", call(cb -> SOAP.setUserSettingV3(cb, account, password, bp, glucose, weight, height, temp, power, remind,
				target, publish))[1]);
	}

	/** The first page of news the service shows the member, as GetAllNewsForSubscription answers. */
	protected static String[] news(String account, String password) {
		return call(cb -> SOAP.getAllNewsForSubscription(cb, account, password, 8, 1, 0));
	}

	/** Calls a web method on the stand-in directly, with name, value pairs, and returns the response body. */
	protected String soap(String asmx, String method, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><" + method
				+ " xmlns=\"http://tempuri.org/\">");
		for (int i = 0; i < pairs.length; i += 2) {
			body.append('<').append(pairs[i]).append('>').append(pairs[i + 1]).append("</").append(pairs[i]).append('>');
		}
		body.append("</").append(method).append("></soap12:Body></soap12:Envelope>");
		URL url = new URL("http://127.0.0.1:" + service.getPort() + "/WebService/" + asmx + ".asmx");
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		String response = new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace("&quot;", "\"");
		assertTrue(method + " answered " + response, response.contains("<" + method + "Result>"));
		return response;
	}
}
