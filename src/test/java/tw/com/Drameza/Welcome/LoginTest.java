/*
 * Drives the login and forgotten-password screens against the test web service. The tests cover a
 * good login and the rows and preferences it writes, a login with the plain-http route removed,
 * each error dialog the login screen shows, the forgotten-password request and its errors, and
 * going straight from the welcome screen to the drawer once a member is signed in.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Util.Util;

public class LoginTest extends AccountTestBase {

	/**
	 * Opens the login screen the way a user does, from the welcome screen's login button.
	 */
	private LoginActivity loginScreen() {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		return next(welcome, LoginActivity.class);
	}

	@Test
	public void memberLogsIn() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		LoginActivity login = loginScreen();
		DrawerActivity drawer = logIn(login, "ann@example.com", "secret1");
		assertEquals("ann@example.com", drawer.getAccount());
		// A good login marks the account in use, sets Type 1 and SetPublish 1, and remembers the
		// account as the last login in the shared preferences.
		assertEquals("1", accountValue(login, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		assertEquals("1", accountValue(login, UserDataTable.CONTENT_URI, "ann@example.com", "Type"));
		assertEquals("1", accountValue(login, UserSettingTable.CONTENT_URI, "ann@example.com", "SetPublish"));
		assertEquals("ann@example.com", Util.getSharedPreferences(login).getString("Last Login Account", null));
	}

	@Test
	public void loginReachesTheServiceOnlyOverTls() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		LoginActivity login = loginScreen();
		// clearProperty returns the old value so the finally block can put it back; while it is
		// cleared, the login can only succeed over TLS.
		String plainRoute = System.clearProperty("http.proxyHost"); // plain http to the service goes nowhere
		try {
			assertEquals("ann@example.com", logIn(login, "ann@example.com", "secret1").getAccount());
		}
		finally {
			System.setProperty("http.proxyHost", plainRoute);
		}
	}

	@Test
	public void loginErrors() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		// The second member is added with false, which gives the not-activated case further down.
		service.addMember("bob@example.com", "secret2", false);
		LoginActivity login = loginScreen();

		// An empty account is refused with a format error before any service call, so the dialog
		// is read at once without waiting.
		type(login, R.id.edt_account, "");
		type(login, R.id.edt_password, "secret1");
		click(login, R.id.btn_ok);
		assertEquals(str(login, R.string.login_account_format_error), dialogMessage());

		type(login, R.id.edt_account, "ann@example.com");
		// This password is also refused on the screen itself; the dialog is read at once.
		type(login, R.id.edt_password, "12345");
		click(login, R.id.btn_ok);
		assertEquals(str(login, R.string.login_password_error), dialogMessage());

		// A wrong password that passes the screen's own checks reaches the service, so the test
		// waits for the dialog.
		type(login, R.id.edt_password, "wrong99");
		click(login, R.id.btn_ok);
		waitForDialog(str(login, R.string.password_lock_alert));

		type(login, R.id.edt_account, "nobody@example.com");
		click(login, R.id.btn_ok);
		waitForDialog(str(login, R.string.login_account_not_exist));

		// The not-activated dialog's cancel button sends a fresh activation mail, which is
		// confirmed by a second dialog.
		type(login, R.id.edt_account, "bob@example.com");
		type(login, R.id.edt_password, "secret2");
		click(login, R.id.btn_ok);
		waitForDialog(str(login, R.string.str_account_not_activated));
		Dialog notActivated = ShadowDialog.getLatestDialog();
		notActivated.findViewById(R.id.btn_cancel).performClick();
		waitForDialog(str(login, R.string.str_account_activate_email_resend));

		// None of the failed attempts may start a screen or leave an account row behind.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(accountValue(login, UserDataTable.CONTENT_URI, "ann@example.com", "Account"));
	}

	@Test
	public void forgottenPasswordMailIsRequested() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		LoginActivity login = loginScreen();
		click(login, R.id.txt_forgot_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.edt_account, "ann@example.com");
		click(forget, R.id.btn_ok);
		waitForDialog(str(forget, R.string.str_forget_password_sent));
	}

	@Test
	public void forgottenPasswordErrors() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.txt_forgot_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		// A text that is not a mail address is refused on the screen before any request.
		type(forget, R.id.edt_account, "not-a-mail");
		click(forget, R.id.btn_ok);
		assertEquals(str(forget, R.string.login_account_format_error), dialogMessage());
		type(forget, R.id.edt_account, "nobody@example.com");
		click(forget, R.id.btn_ok);
		// An unknown account makes the service answer an error, shown as the unknown-error text
		// with the code 5 appended.
		waitForDialog(str(forget, R.string.str_http_unknown_error) + "(5)");
	}

	@Test
	public void signedInMemberGoesStraightToMainScreen() throws Exception {
		// After one login the welcome screen skips the login, opens the drawer for that account,
		// and marks it as the organizer.
		service.addMember("ann@example.com", "secret1", true);
		logIn(loginScreen(), "ann@example.com", "secret1");
		WelcomeActivity again = welcome();
		waitForStart(again);
		DrawerActivity drawer = next(again, DrawerActivity.class);
		assertEquals("ann@example.com", drawer.getAccount());
		assertTrue(drawer.isOrganizer());
	}
}
