package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.adamelements.drameza.R;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.SignupStep2;
import tw.com.Drameza.Welcome.SignupStep3;
import tw.com.Drameza.Welcome.SignupStep4;
import tw.com.Drameza.Welcome.SignupStep5;
import tw.com.Drameza.Welcome.SignupStep6;
import tw.com.Drameza.Welcome.SignupStep7;
import tw.com.Drameza.Welcome.SignupStep8;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Steps the app as a user would: from the welcome screen to the drawer and its entries. */
final class DrawerSteps {

	private DrawerSteps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from.getClass().getSimpleName(), intent != null);
		assertTrue("started " + intent.getComponent() + ", not " + type.getSimpleName(),
				intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills a stand-in member's profile on the service, as sign-up would have. */
	static void profile(int port, String account, String password) throws Exception {
		soap(port, "UpdateUser", "Username", account, "oldPwd", password, "FirstName", "Ann", "DisplayName", "Annie",
				"isMale", "false", "Mail", account, "Birthday", "1980-05-06T00:00:00");
		soap(port, "UpdateMemberPlanType2_V3", "Username", account, "Password", password, "age", "40", "gender", "0",
				"height", "165", "FtWeight", "60", "TgWeight", "55", "BloodType", "A", "BloodID", "1");
	}

	/** Logs the member in from the welcome screen and opens the main screen. */
	static DrawerActivity login(String account, String password) throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// the system starts the push service with the registration id the welcome screen asked for
		Intent registration = shadowOf(welcome.getApplication()).getNextStartedService();
		if (registration != null) {
			Robolectric.buildService(PushMessageReceiver.class, registration).create().startCommand(0, 1);
			waitFor("the push registration", () -> !DBHelper.getC2DMRegId(welcome).isEmpty());
		}
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		DrawerActivity drawer = next(login, DrawerActivity.class);
		idle();
		return drawer;
	}

	/** Skips sign-up from the welcome screen as a guest, through the profile steps. */
	static DrawerActivity guest() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(welcome).clearNextStartedActivities();
		click(welcome, R.id.txt_skip);
		SignupStep2 s2 = next(welcome, SignupStep2.class);
		type(s2, R.id.edt_nickname, "Gus");
		click(s2, R.id.btn_ok);
		SignupStep3 s3 = next(s2, SignupStep3.class);
		click(s3, R.id.img_male);
		click(s3, R.id.btn_ok);
		final SignupStep4 s4 = next(s3, SignupStep4.class);
		click(s4, R.id.txt_date);
		((DatePicker) s4.findViewById(R.id.datePicker1)).updateDate(1980, 4, 6);
		click(s4, R.id.txt_done);
		click(s4, R.id.btn_ok);
		waitFor("step 5", () -> shadowOf(s4).peekNextStartedActivity() != null);
		SignupStep5 s5 = next(s4, SignupStep5.class);
		click(s5, R.id.layout_height);
		click(s5, R.id.txt_done);
		click(s5, R.id.btn_ok);
		SignupStep6 s6 = next(s5, SignupStep6.class);
		click(s6, R.id.weight);
		click(s6, R.id.txt_done);
		click(s6, R.id.btn_ok);
		SignupStep7 s7 = next(s6, SignupStep7.class);
		click(s7, R.id.bloodtype);
		click(s7, R.id.txt_done);
		click(s7, R.id.btn_ok);
		SignupStep8 s8 = next(s7, SignupStep8.class);
		DrawerActivity drawer = next(s8, DrawerActivity.class);
		idle();
		return drawer;
	}

	/** Taps a row of the left drawer. */
	static void left(DrawerActivity drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Opens the current account's group in the right drawer and taps one of its items. */
	static void right(DrawerActivity drawer, int child) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		int group = currentGroup(drawer);
		if (!list.isGroupExpanded(group)) {
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			list.performItemClick(list.getAdapter().getView(flat, null, list), flat, group);
		}
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
		idle();
	}

	static int currentGroup(DrawerActivity drawer) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		RightDrawerAdapter adapter = (RightDrawerAdapter) list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (((RightDrawerGroupItem) adapter.getGroup(i)).isCurrentUser()) {
				return i;
			}
		}
		throw new AssertionError("no current account in the right drawer");
	}

	/** The right drawer's row of the given group, as the list shows it. */
	static View groupView(DrawerActivity drawer, int group) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		return list.getExpandableListAdapter().getGroupView(group, false, null, list);
	}

	static Fragment shown(DrawerActivity drawer) {
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Sends one SOAP 1.2 call to the web service stand-in and returns its response text. */
	static String soap(int port, String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><")
				.append(method).append(" xmlns=\"http://tempuri.org/\">");
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append('<').append(params[i]).append('>').append(params[i + 1]).append("</").append(params[i]).append('>');
		}
		body.append("</").append(method).append("></soap12:Body></soap12:Envelope>");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/WebService/User.asmx")
				.openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
