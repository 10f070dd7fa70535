package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Stack;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.HealthClass.PushMessageReceiver;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/** Drives the welcome, sign-up and login screens as a user would. */
public abstract class AccountTestBase extends AppTestBase {

	/** The app keeps its activity stack and preferences in static fields; each test starts clean. */
	@Before
	public void clearAppStatics() throws Exception {
		Field stack = Util.class.getDeclaredField("m_ActivityStack");
		stack.setAccessible(true);
		((Stack<?>) stack.get(null)).clear();
		Field prefs = Util.class.getDeclaredField("m_SharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	protected static WelcomeActivity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	protected static void waitForStart(final Activity from) throws Exception {
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/** The message of the dialog shown last, once one with a message is up. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		TextView tv = (TextView) d.findViewById(R.id.txt_message);
		return tv == null ? null : tv.getText().toString();
	}

	protected static String waitForDialog(final String text) throws Exception {
		waitFor("a dialog saying " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && text.equals(dialogMessage());
		});
		return dialogMessage();
	}

	protected static String str(Activity a, int id) {
		return a.getString(id);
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
	 * Steps 2 to 7 of the wizard from the name screen: name, gender, birthday 1990-03-05,
	 * height 165.5 cm, weight 55.0 kg, blood type AB. Returns step 8.
	 */
	protected static SignupStep8 wizardFromStep2(SignupStep2 step2, String name, boolean male) throws Exception {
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
		SignupStep6 step6 = next(step5, SignupStep6.class);
		step6.findViewById(R.id.weight).performClick();
		pick(step6, R.id.weight_picker, 55, 0);
		click(step6, R.id.btn_ok);
		SignupStep7 step7 = next(step6, SignupStep7.class);
		step7.findViewById(R.id.bloodtype).performClick();
		pick(step7, R.id.bloodtype_picker, 2);
		click(step7, R.id.btn_ok);
		return next(step7, SignupStep8.class);
	}

	/** Welcome screen "new account", step 1 with the account and password, then steps 2 to 7. */
	protected static SignupStep8 signUpToStep8(Activity from, int newAccountButton, String account, String password, String name,
			boolean male) throws Exception {
		click(from, newAccountButton);
		SignupStep1 step1 = next(from, SignupStep1.class);
		type(step1, R.id.edt_account, account);
		type(step1, R.id.edt_password, password);
		click(step1, R.id.btn_ok);
		waitForStart(step1);
		return wizardFromStep2(next(step1, SignupStep2.class), name, male);
	}

	/** Types the account and password on the login screen and waits for the main screen. */
	protected static DrawerActivity logIn(final LoginActivity login, String account, String password) throws Exception {
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitForStart(login);
		return next(login, DrawerActivity.class);
	}

	/** Logs in from a fresh welcome screen, as the organizer of this device. */
	protected static DrawerActivity organizerLogsIn(String account, String password) throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		return logIn(next(welcome, LoginActivity.class), account, password);
	}

	/** Welcome screen "skip", steps 2 to 8 as a man, then the main screen. */
	protected static DrawerActivity guestToMainScreen() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.txt_skip);
		SignupStep8 step8 = wizardFromStep2(next(welcome, SignupStep2.class), "", true);
		return next(step8, DrawerActivity.class);
	}

	/** A member the service holds under this name, as if given on another device. */
	protected void memberNamed(String account, String password, String name) {
		service.addMember(account, password, true);
		SOAP.updateUser(data -> { }, account, name, name + "-nick", true, "", account, "", "", password, "1980-01-01T00:00:00", "");
	}

	protected static void okOnLastDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}

	/** Picks a row of the left drawer as a tap would. */
	protected static void leftDrawer(DrawerActivity drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Taps a group row (an account) of the right drawer. */
	protected static void rightDrawerGroup(DrawerActivity drawer, int group) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		View v = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		idle();
	}

	/** The name on the right drawer's row marked as the account in use. */
	protected static String currentUserName(DrawerActivity drawer) {
		idle();
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		String name = null;
		for (int g = 1; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View v = list.getExpandableListAdapter().getGroupView(g, false, null, list);
			if (v.findViewById(R.id.right_drawer_item_background).getVisibility() == View.VISIBLE
					&& v.findViewById(R.id.right_drawer_icon_current).getVisibility() == View.VISIBLE) {
				assertNull("two rows in use", name);
				name = ((TextView) v.findViewById(R.id.right_drawer_username)).getText().toString();
			}
		}
		return name;
	}

	/** Runs the push intent service with the registration the app asked for, as the system would. */
	protected static String deliverPushRegistration(Activity from) {
		Intent intent = shadowOf(from.getApplication()).getNextStartedService();
		assertNotNull("no push registration asked for", intent);
		Robolectric.buildIntentService(PushMessageReceiver.class, intent).create().handleIntent();
		return intent.getStringExtra("registration_id");
	}

	/** Starts the app, lets the push registration arrive, and logs the organizer in. */
	protected static ActivityController<DrawerActivity> organizerWithPush(String account, String password) throws Exception {
		WelcomeActivity welcome = welcome();
		deliverPushRegistration(welcome);
		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		return drawerFrom(login);
	}

	/** The push token the service holds for the member, as its settings answer it. */
	protected static String serverToken(String account, String password) throws Exception {
		final String[] json = new String[1];
		SOAP.getUserSettingV2(data -> json[0] = data[2], account, password, 1);
		return new org.json.JSONArray(json[0]).getJSONObject(0).getString("token");
	}

	/** The main screen the given screen started, kept with its controller. */
	protected static ActivityController<DrawerActivity> drawerFrom(Activity from) throws Exception {
		waitForStart(from);
		return Robolectric.buildActivity(DrawerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Signs in another member from the drawer's "sign in" link; the login hands back to the same drawer. */
	protected static void signInFromDrawer(ActivityController<DrawerActivity> drawer, String account, String password)
			throws Exception {
		click(drawer.get(), R.id.txt_sign_in);
		LoginActivity login = next(drawer.get(), LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitForStart(login);
		drawer.newIntent(shadowOf(login).getNextStartedActivity());
		idle();
	}

	protected static Cursor row(Activity a, Uri uri, String account) {
		Cursor c = a.getContentResolver().query(uri, null, "Account = ?", new String[] { account }, null);
		return c.moveToFirst() ? c : null;
	}

	protected static String value(Activity a, Uri uri, String account, String column) {
		Cursor c = row(a, uri, account);
		if (c == null) {
			return null;
		}
		String v = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		return v;
	}

	protected static void put(Activity a, Uri uri, String account, String column, String v) {
		ContentValues values = new ContentValues();
		values.put(column, v);
		a.getContentResolver().update(uri, values, "Account = ?", new String[] { account });
	}
}
