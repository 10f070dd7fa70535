package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import tw.com.Drameza.AppTestBase;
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
 * Shared steps for the weight tests: a member on the service stand-in, logging in from the
 * welcome screen, opening the weight entry of the drawer, and handing a started screen's result
 * back to the screen that started it.
 */
public abstract class WeightScreens extends AppTestBase {

	static final String ACCOUNT = "ann@example.com";
	static final String PASSWORD = "secret1";

	/** The app keeps these for the life of its process; each test starts a fresh app. */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(Util.class, "m_SharedPreferences", null);
		ReflectionHelpers.setStaticField(WeightCheckFragment.class, "m_isUploading", false);
	}

	/** A member with a plan height, a birthday, a sex and a weight unit (0 kg, 1 lb, 2 st). */
	protected void member(double heightCm, String birthday, boolean male, int unit) throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		soap("Plan", "UpdateMemberPlanType2_V3", "Username", ACCOUNT, "Password", PASSWORD, "height", String.valueOf(heightCm));
		soap("MemberRegister", "UpdateUser", "Username", ACCOUNT, "oldPwd", PASSWORD, "FirstName", "Ann", "DisplayName", "Ann",
				"Birthday", birthday, "isMale", String.valueOf(male));
		soap("Authenticate", "SetUserSettingV3", "id", ACCOUNT, "password", PASSWORD, "SetWeight", String.valueOf(unit));
	}

	/** Logs the member in from the welcome screen and returns the main screen. */
	protected DrawerActivity login() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, ACCOUNT);
		type(login, R.id.edt_password, PASSWORD);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, DrawerActivity.class);
	}

	/** Goes on as a guest from the welcome screen through the profile steps. */
	protected DrawerActivity guest() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.txt_skip);
		SignupStep2 s2 = next(welcome, SignupStep2.class);
		type(s2, R.id.edt_nickname, "Gus");
		click(s2, R.id.btn_ok);
		SignupStep3 s3 = next(s2, SignupStep3.class);
		click(s3, R.id.img_male);
		click(s3, R.id.btn_ok);
		final SignupStep4 s4 = next(s3, SignupStep4.class);
		click(s4, R.id.txt_date);
		((DatePicker) s4.findViewById(R.id.datePicker1)).updateDate(1985, 2, 10);
		click(s4, R.id.txt_done);
		click(s4, R.id.btn_ok);
		waitFor("the height step", () -> shadowOf(s4).peekNextStartedActivity() != null);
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
		return next(s8, DrawerActivity.class);
	}

	/** Picks "weight" in the left drawer and returns the fragment it shows. */
	protected static Fragment openWeight(DrawerActivity drawer) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		View row = list.getAdapter().getView(DrawerActivity.FUNCTION_WEIGHT, null, list);
		list.performItemClick(row, DrawerActivity.FUNCTION_WEIGHT, DrawerActivity.FUNCTION_WEIGHT);
		idle();
		return shown(drawer);
	}

	protected static Fragment shown(DrawerActivity drawer) {
		drawer.getFragmentManager().executePendingTransactions();
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Clicks a view of the shown fragment and returns the fragment shown afterwards. */
	protected static Fragment tab(DrawerActivity drawer, int id) {
		shown(drawer).getView().findViewById(id).performClick();
		return shown(drawer);
	}

	/** Adds a reading on the check tab's add screen: weight first, then field id, text pairs. */
	protected static void addByHand(DrawerActivity drawer, String weight, Object... fields) {
		shown(drawer).getView().findViewById(R.id.add_data_background).performClick();
		Intent request = started(drawer);
		WeightAddActivity add = open(request, WeightAddActivity.class);
		type(add, R.id.edt_weight, weight);
		for (int i = 0; i < fields.length; i += 2) {
			type(add, (Integer) fields[i], (String) fields[i + 1]);
		}
		add.getActionBar().getCustomView().findViewById(R.id.txt_save).performClick();
		deliver(drawer, request, add);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The next screen started from the given one, skipping the system's Bluetooth prompt. */
	protected static Intent started(Activity from) {
		Intent intent = nextScreen(from);
		assertTrue("nothing started", intent != null);
		return intent;
	}

	protected static Intent nextScreen(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	protected static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it, as the system does. */
	protected static void deliver(Activity parent, Intent request, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static Cursor rows(Activity activity, Uri uri, String selection, String... args) {
		return activity.getContentResolver().query(uri, null, selection, args, "ID ASC");
	}

	protected static Uri insert(Activity activity, Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return activity.getContentResolver().insert(uri, values);
	}

	/** Calls a web method on the stand-in directly and returns the response body. */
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

	/** The member's weight records on the stand-in, as its history answers them. */
	protected String serverRecords() throws Exception {
		String response = soap("HistoryRecord", "GetWeightRecordType2", "userAccount", ACCOUNT, "password", PASSWORD, "strId", "");
		return response.substring(response.indexOf("<jsonWeight>") + 12, response.indexOf("</jsonWeight>")).replace("&quot;", "\"");
	}
}
