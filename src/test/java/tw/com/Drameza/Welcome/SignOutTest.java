package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.SOAP;

public class SignOutTest extends AccountTestBase {

	private static final int SIGN_OUT_ROW = DrawerActivity.FUNCTION_SIGN_OUT;

	private static final Uri[] RECORD_TABLES = { BloodPressureTable.CONTENT_URI, GlucoseTable.CONTENT_URI, WeightTable.CONTENT_URI,
			TemperatureTable.CONTENT_URI, RemindDataTable.CONTENT_URI, RangeDataTable.CONTENT_URI };

	private static int count(DrawerActivity a, Uri uri, String account) {
		android.database.Cursor c = a.getContentResolver().query(uri, null, "ACCOUNT = ?", new String[] { account }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void guestSignsOutAndLeavesNoRows() throws Exception {
		DrawerActivity drawer = guestToMainScreen();
		for (Uri uri : RECORD_TABLES) {
			ContentValues v = new ContentValues();
			v.put("ACCOUNT", "guest");
			drawer.getContentResolver().insert(uri, v);
			assertEquals(1, count(drawer, uri, "guest"));
		}
		leftDrawer(drawer, SIGN_OUT_ROW);
		assertEquals(str(drawer, R.string.logout_comfirm), dialogMessage());
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		for (Uri uri : RECORD_TABLES) {
			assertEquals(uri.toString(), 0, count(drawer, uri, "guest"));
		}
		assertNull(row(drawer, UserDataTable.CONTENT_URI, "guest"));
		assertNull(row(drawer, UserSettingTable.CONTENT_URI, "guest"));
	}

	@Test
	public void memberSignsOutAndTheOrganizerIsInUseAgain() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		service.addMember("bob@example.com", "secret2", true);
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, "ann@example.com");
		type(login, R.id.edt_password, "secret1");
		click(login, R.id.btn_ok);
		ActivityController<DrawerActivity> controller = drawerFrom(login);
		signInFromDrawer(controller, "bob@example.com", "secret2");
		DrawerActivity drawer = controller.get();

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		assertEquals("2", value(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));
		assertEquals("1", value(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}

	@Test
	public void organizerSignOutDeletesThePushTokenOnTheService() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		DrawerActivity drawer = organizerWithPush("ann@example.com", "secret1").get();
		assertTrue(!serverToken("ann@example.com", "secret1").isEmpty());

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		waitFor("the logout", drawer::isFinishing);
		assertEquals("", serverToken("ann@example.com", "secret1"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(drawer).getString("Server Token", null));
		assertEquals("2", value(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}

	@Test
	public void serviceRefusingThePasswordForcesTheLogout() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, "ann@example.com");
		type(login, R.id.edt_password, "secret1");
		click(login, R.id.btn_ok);
		ActivityController<DrawerActivity> controller = drawerFrom(login);
		DrawerActivity drawer = controller.get();
		// the password is changed on another device
		SOAP.updatePassword(data -> { }, "ann@example.com", "secret1", "changed9");

		controller.pause().resume();
		waitForDialog(str(drawer, R.string.password_error));
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		assertEquals("2", value(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}
}
