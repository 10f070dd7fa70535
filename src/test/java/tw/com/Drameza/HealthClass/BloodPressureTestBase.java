package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Shared steps of the blood pressure tests: sign in, open the screens, enter readings. */
public abstract class BloodPressureTestBase extends AppTestBase {

	protected static final String ACCOUNT = "bp@example.com";
	protected static final String PASSWORD = "secret1";

	protected DrawerActivity drawer;

	/** Each test starts as a fresh install in a fresh process: no cached settings, no upload under way. */
	@org.junit.Before
	public void freshProcess() throws Exception {
		java.lang.reflect.Field prefs = tw.com.Drameza.Util.Util.class.getDeclaredField("m_SharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		java.lang.reflect.Field uploading = BPCheckFragment.class.getDeclaredField("m_isUploading");
		uploading.setAccessible(true);
		uploading.set(null, false);
	}

	/** Signs a new member in from the welcome screen and opens the blood pressure entry. */
	protected BPCheckFragment signInAndOpen() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		return signInAndOpenExisting();
	}

	protected BPCheckFragment signInAndOpenExisting() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, ACCOUNT);
		type(login, R.id.edt_password, PASSWORD);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		drawer = next(login, DrawerActivity.class);
		idle();
		ListView left = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		left.performItemClick(null, DrawerActivity.FUNCTION_BLOOD_PRESSURE, 0);
		return (BPCheckFragment) shown();
	}

	/** Goes on as a guest from the welcome screen through the profile steps, and opens the blood pressure entry. */
	protected BPCheckFragment guestAndOpen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.txt_skip);
		tw.com.Drameza.Welcome.SignupStep2 step2 = next(welcome, tw.com.Drameza.Welcome.SignupStep2.class);
		type(step2, R.id.edt_nickname, "Gus");
		click(step2, R.id.btn_ok);
		tw.com.Drameza.Welcome.SignupStep3 step3 = next(step2, tw.com.Drameza.Welcome.SignupStep3.class);
		click(step3, R.id.img_male);
		click(step3, R.id.btn_ok);
		final tw.com.Drameza.Welcome.SignupStep4 step4 = next(step3, tw.com.Drameza.Welcome.SignupStep4.class);
		click(step4, R.id.txt_date);
		((android.widget.DatePicker) step4.findViewById(R.id.datePicker1)).updateDate(1980, 4, 6);
		click(step4, R.id.txt_done);
		click(step4, R.id.btn_ok);
		waitFor("the height step", () -> shadowOf(step4).peekNextStartedActivity() != null);
		tw.com.Drameza.Welcome.SignupStep5 step5 = next(step4, tw.com.Drameza.Welcome.SignupStep5.class);
		click(step5, R.id.layout_height);
		click(step5, R.id.txt_done);
		click(step5, R.id.btn_ok);
		tw.com.Drameza.Welcome.SignupStep6 step6 = next(step5, tw.com.Drameza.Welcome.SignupStep6.class);
		click(step6, R.id.weight);
		click(step6, R.id.txt_done);
		click(step6, R.id.btn_ok);
		tw.com.Drameza.Welcome.SignupStep7 step7 = next(step6, tw.com.Drameza.Welcome.SignupStep7.class);
		click(step7, R.id.bloodtype);
		click(step7, R.id.txt_done);
		click(step7, R.id.btn_ok);
		tw.com.Drameza.Welcome.SignupStep8 step8 = next(step7, tw.com.Drameza.Welcome.SignupStep8.class);
		clickBar(step8, R.id.txt_skip);
		drawer = next(step8, DrawerActivity.class);
		idle();
		ListView left = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		left.performItemClick(null, DrawerActivity.FUNCTION_BLOOD_PRESSURE, 0);
		return (BPCheckFragment) shown();
	}

	/** The fragment in the content frame, after pending transactions ran. */
	protected Fragment shown() {
		idle();
		drawer.getFragmentManager().executePendingTransactions();
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected View screen(int id) {
		View v = shown().getView().findViewById(id);
		assertNotNull("no view " + drawer.getResources().getResourceEntryName(id), v);
		return v;
	}

	protected String text(int id) {
		return ((TextView) screen(id)).getText().toString();
	}

	/** Clicks a view of the shown screen and returns the screen shown then. */
	protected Fragment tap(int id) {
		screen(id).performClick();
		return shown();
	}

	/** The latest intent the drawer started for the given class; those started after it are dropped. */
	protected Intent startedIntent(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(drawer).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " started");
	}

	/** Starts the activity the shown fragment asked for, checking its class. */
	protected <T extends Activity> T started(Class<T> type) {
		ShadowActivity.IntentForResult request = shadowOf(drawer).peekNextStartedActivityForResult();
		assertNotNull("nothing started", request);
		assertTrue("started " + request.intent.getComponent(), request.intent.getComponent() != null
				&& request.intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	/** Hands the result a finished activity set back to the drawer, as the system does. */
	protected void deliver(Activity finished) {
		ShadowActivity.IntentForResult request = shadowOf(drawer).getNextStartedActivityForResult();
		ShadowActivity done = shadowOf(finished);
		assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
		shadowOf(drawer).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
		idle();
	}

	/** Clicks a view of an activity's action bar. */
	protected static void clickBar(Activity activity, int id) {
		View v = activity.getActionBar().getCustomView().findViewById(id);
		assertTrue(activity.getResources().getResourceEntryName(id) + " is hidden", v.getVisibility() == View.VISIBLE);
		v.performClick();
		idle();
	}

	/** Adds a reading by hand from the check tab: opens the add screen, types and saves. */
	protected void addByHand(String sys, String dia, String bpm) {
		tap(R.id.add_data_background);
		BPAddActivity add = started(BPAddActivity.class);
		type(add, R.id.edt_sys, sys);
		type(add, R.id.edt_dia, dia);
		type(add, R.id.edt_bpm, bpm);
		clickBar(add, R.id.txt_save);
		deliver(add);
	}

	/** Adds a reading by hand at a chosen day (days before today) and time, set with the pickers. */
	protected void addByHandAt(int daysBefore, int hour, int minute, String sys, String dia, String bpm) {
		tap(R.id.add_data_background);
		BPAddActivity add = started(BPAddActivity.class);
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, -daysBefore);
		add.findViewById(R.id.select_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) d.findViewById(R.id.datePicker1)).updateDate(day.get(java.util.Calendar.YEAR),
				day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btn_ok).performClick();
		add.findViewById(R.id.select_time).performClick();
		d = ShadowDialog.getLatestDialog();
		android.widget.TimePicker picker = (android.widget.TimePicker) d.findViewById(R.id.timePicker1);
		picker.setHour(hour);
		picker.setMinute(minute);
		d.findViewById(R.id.btn_ok).performClick();
		idle();
		type(add, R.id.edt_sys, sys);
		type(add, R.id.edt_dia, dia);
		type(add, R.id.edt_bpm, bpm);
		clickBar(add, R.id.txt_save);
		deliver(add);
	}

	/** Turns the network off or on, as the app sees it. */
	protected void network(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) drawer.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, on, on));
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, 0, on, on));
	}

	/** The row view the list shows at a position. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected List<String[]> rows(Uri uri, String[] columns) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = drawer.getContentResolver().query(uri, columns, "ACCOUNT = ?", new String[] { drawer.getAccount() }, "ID ASC");
		while (c.moveToNext()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** The message of the dialog shown last, or null. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView tv = (TextView) d.findViewById(R.id.txt_message);
		return tv == null ? null : tv.getText().toString();
	}

	/** What the service holds for the member: the GetBloodRecord answer, asked as the app asks. */
	protected static String[] serviceRecords() {
		final String[][] answer = new String[1][];
		SOAP.getBPRecord(data -> answer[0] = data, ACCOUNT, PASSWORD, "");
		return answer[0];
	}

	/** Sets the member's settings on the service before sign-in. */
	protected static void serviceSettings(int bpUnit, int remind, int target, int publish) {
		SOAP.setUserSettingV3(data -> { }, ACCOUNT, PASSWORD, bpUnit, 0, 0, 0, 0, 1, remind, target, publish);
	}

	protected static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
