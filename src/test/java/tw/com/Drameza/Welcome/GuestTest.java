/*
 * Checks the guest path of the sign-up wizard: reached from the welcome screen's skip link with
 * the web service stopped, and from the login screen's guest link. The guest's user and setting
 * rows are written only locally, and the drawer opened afterwards treats the account as a guest.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adamelements.drameza.R;

import org.junit.Test;

import standin.service.WebServiceStandIn;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;

public class GuestTest extends AccountTestBase {

	@Test
	public void guestIsKeptLocallyWithoutTheService() throws Exception {
		// no service to reach: the guest needs none
		service.stop();
		try {
			WelcomeActivity welcome = welcome();
			click(welcome, R.id.txt_skip);
			SignupStep2 step2 = next(welcome, SignupStep2.class);
			// A guest cannot type a name on the second step.
			assertFalse(step2.findViewById(R.id.edt_name).isEnabled());
			SignupStep8 step8 = wizardFromStep2(step2, "", true);
			// After the wizard the guest row holds isUsing 2, Type 1, the 165.5 height and weight
			// unit 0.
			assertEquals("2", accountValue(step8, UserDataTable.CONTENT_URI, "guest", "isUsing"));
			assertEquals("1", accountValue(step8, UserDataTable.CONTENT_URI, "guest", "Type"));
			assertEquals(165.5, Double.parseDouble(accountValue(step8, UserDataTable.CONTENT_URI, "guest", "Height")), 0.01);
			assertEquals("0", accountValue(step8, UserSettingTable.CONTENT_URI, "guest", "WeightType"));
			// The last wizard step finishes itself once it has started the drawer.
			assertTrue(step8.isFinishing());

			DrawerActivity drawer = next(step8, DrawerActivity.class);
			assertTrue(drawer.isGuest());
			assertEquals(str(drawer, R.string.guest), currentUserName(drawer));
		}
		finally {
			// Restarted in the finally block so later tests get a running service even when an
			// assert above fails; the port comes from the service.port system property, 18080 by
			// default.
			service = WebServiceStandIn.start(Integer.getInteger("service.port", 18080));
		}
	}

	@Test
	public void loginScreenGuestLinkStartsTheWizardAsGuest() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		click(login, R.id.txt_guest);
		SignupStep2 step2 = next(login, SignupStep2.class);
		// The guest link passes the account name "guest" to the wizard and fills the name field
		// with the guest string.
		assertEquals("guest", step2.getIntent().getStringExtra("Account"));
		assertEquals(str(step2, R.string.guest), ((android.widget.EditText) step2.findViewById(R.id.edt_name)).getText().toString());
	}
}
