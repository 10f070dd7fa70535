package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.UserDataTable;

public class LoginTest extends AppTestBase {

	@Test
	public void memberLogsIn() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, "ann@example.com");
		type(login, R.id.edt_password, "secret1");
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
		Cursor c = login.getContentResolver().query(UserDataTable.CONTENT_URI, null, "Account = ?",
				new String[] { "ann@example.com" }, null);
		assertTrue(c.moveToFirst());
		c.close();
		DrawerActivity drawer = next(login, DrawerActivity.class);
		assertEquals(DrawerActivity.class, drawer.getClass());
	}
}
