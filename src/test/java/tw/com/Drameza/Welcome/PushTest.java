/*
 * Checks that a push registration id delivered while the welcome screen is showing is saved
 * locally and, once the organizer logs in, uploaded to the service as the member's token and kept
 * in the default preferences as the server token.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.DBHelper;

public class PushTest extends AccountTestBase {

	@Test
	public void registrationIdIsStoredAndUploadedAtOrganizerLogin() throws Exception {
		service.addMember("ann@example.com", "secret1", true);
		WelcomeActivity welcome = welcome();
		String regId = deliverPushRegistration();
		assertFalse(regId.isEmpty());
		// The id is read back from slot 0 of the local registration store.
		assertEquals(regId, DBHelper.getC2DMRegId(welcome, 0));

		click(welcome, R.id.btn_login);
		DrawerActivity drawer = logIn(next(welcome, LoginActivity.class), "ann@example.com", "secret1");
		// The token the service holds is read back through the settings call.
		assertEquals(regId, serverToken("ann@example.com", "secret1"));
		assertEquals(regId, PreferenceManager.getDefaultSharedPreferences(drawer).getString("Server Token", null));
	}
}
