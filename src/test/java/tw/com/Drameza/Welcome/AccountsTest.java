package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.UserDataTable;

public class AccountsTest extends AccountTestBase {

	@Test
	public void memberAddedFromTheDrawerAndSwitchedTo() throws Exception {
		memberNamed("ann@example.com", "secret1", "Ann");
		memberNamed("bob@example.com", "secret2", "Bob");
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		DrawerActivity drawer = controller.get();
		assertEquals("Ann", currentUserName(drawer));

		click(drawer, R.id.txt_sign_up);
		next(drawer, SignupStep1.class);

		signInFromDrawer(controller, "bob@example.com", "secret2");
		assertEquals("bob@example.com", drawer.getAccount());
		assertEquals("Bob", currentUserName(drawer));
		assertEquals("0", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));

		// right drawer: 0 title, 1 the organizer, 2 title, 3 on the other members
		rightDrawerGroup(drawer, 1);
		assertEquals("ann@example.com", drawer.getAccount());
		assertEquals("Ann", currentUserName(drawer));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		assertEquals("0", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));
	}
}
