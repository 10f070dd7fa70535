package tw.com.Drameza.HealthClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.adamelements.drameza.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.SOAP;

/** Shared steps of the blood pressure tests: sign in, open the screens, enter readings. */
public abstract class BloodPressureTestBase extends AppTestBase {

	protected static final String ACCOUNT = "bp@example.com";
	protected static final String PASSWORD = "secret1";

	protected DrawerActivity drawer;

	/** Signs a new member in from the welcome screen and opens the blood pressure entry. */
	protected BPCheckFragment signInAndOpen() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		return signInAndOpenExisting();
	}

	protected BPCheckFragment signInAndOpenExisting() throws Exception {
		drawer = logIn(ACCOUNT, PASSWORD);
		return open();
	}

	/** Goes on as a guest from the welcome screen through the profile steps, and opens the blood pressure entry. */
	protected BPCheckFragment guestAndOpen() throws Exception {
		drawer = guest();
		return open();
	}

	private BPCheckFragment open() {
		leftDrawer(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE);
		return (BPCheckFragment) shown(drawer);
	}

	/** Adds a reading by hand from the check tab: opens the add screen, types and saves. */
	protected void addByHand(String sys, String dia, String bpm) {
		tap(drawer, R.id.add_data_background);
		save(next(drawer, BPAddActivity.class), sys, dia, bpm);
	}

	/** Adds a reading by hand at a chosen day (days before today) and time, set with the pickers. */
	protected void addByHandAt(int daysBefore, int hour, int minute, String sys, String dia, String bpm) {
		tap(drawer, R.id.add_data_background);
		BPAddActivity add = next(drawer, BPAddActivity.class);
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, -daysBefore);
		add.findViewById(R.id.select_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) d.findViewById(R.id.datePicker1)).updateDate(day.get(java.util.Calendar.YEAR),
				day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.btn_ok).performClick();
		setTime(add, hour, minute);
		save(add, sys, dia, bpm);
	}

	/** Adds a goal from the goal tab's add screen. */
	protected void addGoal(int dia, int sys) {
		view(drawer, R.id.header).performClick();
		BPAddGoalActivity add = next(drawer, BPAddGoalActivity.class);
		add.setValue(dia, sys);
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
	}

	/** Sets a screen's time with its time picker dialog. */
	protected static void setTime(Activity screen, int hour, int minute) {
		screen.findViewById(R.id.select_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		android.widget.TimePicker picker = (android.widget.TimePicker) d.findViewById(R.id.timePicker1);
		picker.setHour(hour);
		picker.setMinute(minute);
		d.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private void save(BPAddActivity add, String sys, String dia, String bpm) {
		type(add, R.id.edt_sys, sys);
		type(add, R.id.edt_dia, dia);
		type(add, R.id.edt_bpm, bpm);
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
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

	/** The rows of the account in use, oldest first. */
	protected List<String[]> rows(Uri uri, String[] columns) {
		return rows(drawer, uri, columns, "ACCOUNT = ?", drawer.getAccount());
	}

	/** What the service holds for the member: the GetBloodRecord answer, asked as the app asks. */
	protected static String[] serviceRecords() {
		return call(cb -> SOAP.getBPRecord(cb, ACCOUNT, PASSWORD, ""));
	}

	/** Sets the member's settings on the service before sign-in. */
	protected static void serviceSettings(int bpUnit, int remind, int target, int publish) {
		serviceSettings(ACCOUNT, PASSWORD, bpUnit, 0, 0, 0, 0, 1, remind, target, publish);
	}

	protected static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
