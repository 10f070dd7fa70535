package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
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

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Steps shared by the temperature tests: log in, open the temperature pages, read rows and the service. */
public abstract class TempTestBase extends AppTestBase {

	protected static final String ACCOUNT = "tess@example.com";
	protected static final String PASSWORD = "secret1";

	protected DrawerActivity drawer;

	/** Logs a member in from the welcome screen and waits for the settings the main screen fetches. */
	protected DrawerActivity logIn() throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, ACCOUNT);
		type(login, R.id.edt_password, PASSWORD);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		drawer = next(login, DrawerActivity.class);
		Thread.sleep(300);
		idle();
		return drawer;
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

	/** Starts the activity the drawer started last, as the system would. */
	protected <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(drawer).getNextStartedActivity();
		}
		assertNotNull("no " + type.getSimpleName() + " started", intent);
		lastStarted = intent;
		return Robolectric.buildActivity(type, intent).setup().get();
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
}
