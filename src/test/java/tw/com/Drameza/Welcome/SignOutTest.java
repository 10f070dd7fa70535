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

	@Test
	public void guestSignsOutAndLeavesNoRows() throws Exception {
		DrawerActivity drawer = guest();
		for (Uri uri : RECORD_TABLES) {
			ContentValues v = new ContentValues();
			v.put("ACCOUNT", "guest");
			drawer.getContentResolver().insert(uri, v);
			assertEquals(1, count(drawer, uri, "ACCOUNT = ?", "guest"));
		}
		leftDrawer(drawer, SIGN_OUT_ROW);
		assertEquals(str(drawer, R.string.logout_comfirm), dialogMessage());
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		for (Uri uri : RECORD_TABLES) {
			assertEquals(uri.toString(), 0, count(drawer, uri, "ACCOUNT = ?", "guest"));
		}
		assertNull(accountValue(drawer, UserDataTable.CONTENT_URI, "guest", "Account"));
		assertNull(accountValue(drawer, UserSettingTable.CONTENT_URI, "guest", "Account"));
	}

	@Test
	public void memberSignsOutAndTheOrganizerIsInUseAgain() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		service.addMember("bob@example.com", "secret2", true);
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		signInFromDrawer(controller, "bob@example.com", "secret2");
		DrawerActivity drawer = controller.get();

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}

	@Test
	public void organizerSignOutDeletesThePushTokenOnTheService() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		DrawerActivity drawer = logIn("ann@example.com", "secret1");
		assertTrue(!serverToken("ann@example.com", "secret1").isEmpty());

		leftDrawer(drawer, SIGN_OUT_ROW);
		okOnLastDialog();
		waitFor("the logout", drawer::isFinishing);
		assertEquals("", serverToken("ann@example.com", "secret1"));
		assertNull(PreferenceManager.getDefaultSharedPreferences(drawer).getString("Server Token", null));
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}

	@Test
	public void serviceRefusingThePasswordForcesTheLogout() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		DrawerActivity drawer = controller.get();
		// the password is changed on another device
		SOAP.updatePassword(data -> { }, "ann@example.com", "secret1", "changed9");

		controller.pause().resume();
		waitForDialog(str(drawer, R.string.password_error));
		okOnLastDialog();
		assertTrue(drawer.isFinishing());
		assertEquals("2", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
	}
}
