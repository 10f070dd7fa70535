package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;

import com.adamelements.drameza.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.UserDataTable;

public class SignUpTest extends AccountTestBase {

	@Test
	public void newMemberSignsUpThenLogsIn() throws Exception {
		WelcomeActivity welcome = welcome();
		SignupStep8 step8 = signUpToStep8(welcome, R.id.btn_new_account, "eve@example.com", "secret1", "Eve", false);
		// she skips the menstrual date
		step8.getActionBar().getCustomView().findViewById(R.id.txt_skip).performClick();
		waitForDialog(str(step8, R.string.str_signup_complete_message));

		click(welcome, R.id.btn_login);
		LoginActivity login = next(welcome, LoginActivity.class);
		logIn(login, "eve@example.com", "secret1");
		assertEquals("Eve", value(login, UserDataTable.CONTENT_URI, "eve@example.com", "Name"));
		assertEquals("Eve-nick", value(login, UserDataTable.CONTENT_URI, "eve@example.com", "NickName"));
		assertEquals("1990-03-05T00:00:00", value(login, UserDataTable.CONTENT_URI, "eve@example.com", "Birth"));
		assertEquals(165.5, Double.parseDouble(value(login, UserDataTable.CONTENT_URI, "eve@example.com", "Height")), 0.01);
		assertEquals("2", value(login, UserDataTable.CONTENT_URI, "eve@example.com", "BloodID"));
		// a skipped date is sent as today
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00",
				value(login, UserDataTable.CONTENT_URI, "eve@example.com", "Menstrual"));
	}
}
