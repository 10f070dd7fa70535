/*
 * Robolectric tests of the sign-up wizard reached from WelcomeActivity: they tap through its steps
 * with helpers inherited from AccountTestBase, then check the dialogs shown, which activity is
 * started next and the values stored in the account table at UserDataTable.CONTENT_URI. The
 * service field seeds existing members so that refusals can be tested. Each test opens the welcome
 * screen with welcome() before it navigates anywhere.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.adamelements.drameza.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.UserDataTable;

public class SignUpTest extends AccountTestBase {

	@Test
	public void newMemberSignsUpThenLogsIn() throws Exception {
		WelcomeActivity welcome = welcome();
		// The helper runs the wizard from the new-account button up to step 8 with this address,
		// password and name, so every later assertion rests on the values it enters along the way.
		SignupStep8 step8 = signUpToStep8(welcome, R.id.btn_new_account, "eve@example.com", "secret1", "Eve", false);
		// she skips the menstrual date
		step8.getActionBar().getCustomView().findViewById(R.id.txt_skip).performClick();
		// Skipping on step 8 submits the sign-up; the test waits for the completion message before
		// it uses the welcome screen again.
		waitForDialog(str(step8, R.string.str_signup_complete_message));

		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		logIn(login, "eve@example.com", "secret1");
		// These values are read after logging in, so they check what the login stored in the
		// table, not just what the wizard held.
		assertEquals("Eve", accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "Name"));
		assertEquals("Eve-nick", accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "NickName"));
		assertEquals("1990-03-05T00:00:00", accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "Birth"));
		// Height is parsed and compared with a 0.01 tolerance, so stored text such as "165.5" or
		// "165.50" both pass.
		assertEquals(165.5, Double.parseDouble(accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "Height")), 0.01);
		assertEquals("2", accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "BloodID"));
		// a skipped date is sent as today
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00",
				accountValue(login, UserDataTable.CONTENT_URI, "eve@example.com", "Menstrual"));
	}

	@Test
	public void signUpRefusesBadInputAndExistingAccounts() throws Exception {
		// Ann is seeded as an existing member so that the third attempt below reaches the
		// account-exists refusal.
		service.addMember("ann@example.com", "secret1", true);
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_new_account);
		SignupStep1 step1 = next(welcome, SignupStep1.class);
		type(step1, R.id.edt_account, "not-a-mail");
		type(step1, R.id.edt_password, "secret1");
		// The first attempt pairs a bad address with a valid password, so only the format check
		// can fail; the next pairs a valid address with a five-character password, so only the
		// password check can fail.
		click(step1, R.id.btn_ok);
		assertEquals(str(step1, R.string.login_account_format_error), dialogMessage());
		type(step1, R.id.edt_account, "ann@example.com");
		type(step1, R.id.edt_password, "12345");
		click(step1, R.id.btn_ok);
		assertEquals(str(step1, R.string.login_password_error), dialogMessage());
		type(step1, R.id.edt_password, "secret1");
		click(step1, R.id.btn_ok);
		waitForDialog(str(step1, R.string.login_account_existed1));
		// Null here shows that no attempt moved on to the next step.
		assertNull(shadowOf(step1).peekNextStartedActivity());

		// the account is taken on another device while she is in the wizard
		SignupStep8 step8 = signUpToStep8(welcome, R.id.btn_new_account, "eve@example.com", "secret1", "Eve", false);
		// Eve is added only after the wizard is past step 1, so the clash can only be caught when
		// step 8 submits.
		service.addMember("eve@example.com", "other99", true);
		step8.getActionBar().getCustomView().findViewById(R.id.txt_skip).performClick();
		waitForDialog(str(step8, R.string.login_account_existed1));
		// A null Account shows that no row for Eve was written after the refusal.
		assertNull(accountValue(step8, UserDataTable.CONTENT_URI, "eve@example.com", "Account"));
	}

	/** A weight in pounds, Next, back from step 7 and Next again: step 7 gets it in kg both times. */
	@Test
	public void weightInPoundsIsConvertedOnceWhenGoingBackAndOn() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.txt_skip);
		// The skip button on the welcome screen opens SignupStep2 instead of step 1, and the
		// helper carries the wizard from there to step 6.
		SignupStep6 step6 = wizardToStep6(next(welcome, SignupStep2.class), "", true);
		step6.findViewById(R.id.weight).performClick();
		pick(step6, R.id.weight_picker, 150, 0, 1); // 150.0 lb
		click(step6, R.id.btn_ok);
		SignupStep7 step7 = next(step6, SignupStep7.class);
		// 150.0 lb is expected to arrive as 68.0 kg; if the kg value were converted a second time
		// after going back, 68 would become about 30.8 and the last assertion would fail.
		assertEquals(68.0, step7.getIntent().getDoubleExtra("Weight", 0), 0.01);
		// Going back returns to the same step6 instance, so its OK button is pressed again without
		// rebuilding the step.
		clickBar(step7, R.id.img_back);
		click(step6, R.id.btn_ok);
		assertEquals(68.0, next(step6, SignupStep7.class).getIntent().getDoubleExtra("Weight", 0), 0.01);
	}
}
