/*
 * Checks switching between members in the drawer and opening an account row saved without a
 * picture name. Members are first registered on the test web service with their names, then driven
 * through the login, the drawer's sign-in link and the right drawer's rows, while the isUsing
 * column of the user table shows which account is in use.
 */
package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.UserDataTable;

public class AccountsTest extends AccountTestBase {

	@Test
	public void memberAddedFromTheDrawerAndSwitchedTo() throws Exception {
		// Each member exists on the service with a display name, so the right drawer can show a
		// name after login.
		memberNamed("ann@example.com", "secret1", "Ann");
		memberNamed("bob@example.com", "secret2", "Bob");
		ActivityController<DrawerActivity> controller = logInController("ann@example.com", "secret1");
		DrawerActivity drawer = controller.get();
		assertEquals("Ann", currentUserName(drawer));

		// The sign-up link only has to open the first wizard step; the test then goes on in the
		// same drawer without finishing it.
		click(drawer, R.id.txt_sign_up);
		next(drawer, SignupStep1.class);

		signInFromDrawer(controller, "bob@example.com", "secret2");
		assertEquals("bob@example.com", drawer.getAccount());
		assertEquals("Bob", currentUserName(drawer));
		// Once the second member is in use, the first member's row gets isUsing 0 and the new one
		// 1.
		assertEquals("0", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));

		// right drawer: 0 title, 1 the organizer, 2 title, 3 on the other members
		rightDrawerGroup(drawer, 1);
		assertEquals("ann@example.com", drawer.getAccount());
		assertEquals("Ann", currentUserName(drawer));
		assertEquals("1", accountValue(drawer, UserDataTable.CONTENT_URI, "ann@example.com", "isUsing"));
		assertEquals("0", accountValue(drawer, UserDataTable.CONTENT_URI, "bob@example.com", "isUsing"));
	}

	@Test
	public void accountWithoutPictureNameOpens() throws Exception {
		memberNamed("ann@example.com", "secret1", "Ann");
		DrawerActivity first = logIn("ann@example.com", "secret1");
		// a row with no picture name, as an older version of the app left it
		ContentValues noImage = new ContentValues();
		// The picture name column is cleared to null while the rest of the account row stays.
		noImage.putNull("Image");
		first.getContentResolver().update(UserDataTable.CONTENT_URI, noImage, "Account = ?", new String[] { "ann@example.com" });

		// Starting the welcome screen again with an account in use goes straight to the drawer,
		// which must build its right drawer from the row without a picture name.
		WelcomeActivity again = welcome();
		waitForStart(again);
		DrawerActivity drawer = next(again, DrawerActivity.class);
		assertEquals("Ann", currentUserName(drawer));
	}
}
