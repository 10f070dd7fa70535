package tw.com.Drameza.Welcome;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import com.adamelements.drameza.R;

import org.robolectric.android.controller.ActivityController;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.SOAP.SOAP;

/** Drives the welcome, sign-up and login screens as a user would. */
public abstract class AccountTestBase extends AppTestBase {

	protected static String str(Activity a, int id) {
		return a.getString(id);
	}

	/** Welcome screen "new account", step 1 with the account and password, then steps 2 to 7. */
	protected static SignupStep8 signUpToStep8(Activity from, int newAccountButton, String account, String password, String name,
			boolean male) throws Exception {
		click(from, newAccountButton);
		SignupStep1 step1 = next(from, SignupStep1.class);
		type(step1, R.id.edt_account, account);
		type(step1, R.id.edt_password, password);
		click(step1, R.id.btn_ok);
		waitForStart(step1);
		return wizardFromStep2(next(step1, SignupStep2.class), name, male);
	}

	/** A member the service holds under this name, as if given on another device. */
	protected void memberNamed(String account, String password, String name) {
		service.addMember(account, password, true);
		SOAP.updateUser(data -> { }, account, name, name + "-nick", true, "", account, "", "", password, "1980-01-01T00:00:00", "");
	}

	/** The name on the right drawer's row marked as the account in use. */
	protected static String currentUserName(DrawerActivity drawer) {
		idle();
		int groups = ((ExpandableListView) drawer.findViewById(R.id.right_drawer_listview)).getExpandableListAdapter().getGroupCount();
		String name = null;
		for (int g = 1; g < groups; g++) {
			View v = groupView(drawer, g);
			if (v.findViewById(R.id.right_drawer_item_background).getVisibility() == View.VISIBLE
					&& v.findViewById(R.id.right_drawer_icon_current).getVisibility() == View.VISIBLE) {
				assertNull("two rows in use", name);
				name = text(v, R.id.right_drawer_username);
			}
		}
		return name;
	}

	/** The push token the service holds for the member, as its settings answer it. */
	protected static String serverToken(String account, String password) throws Exception {
		String json = call(cb -> SOAP.getUserSettingV2(cb, account, password, 1))[2];
		return new org.json.JSONArray(json).getJSONObject(0).getString("token");
	}

	/** Signs in another member from the drawer's "sign in" link; the login hands back to the same drawer. */
	protected static void signInFromDrawer(ActivityController<DrawerActivity> drawer, String account, String password)
			throws Exception {
		click(drawer.get(), R.id.txt_sign_in);
		LoginActivity login = next(drawer.get(), LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitForStart(login);
		drawer.newIntent(shadowOf(login).getNextStartedActivity());
		idle();
	}

	/** A column of the account's row in a table of accounts, or null when it has none. */
	protected static String accountValue(Context c, Uri uri, String account, String column) {
		return value(c, uri, column, "Account = ?", account);
	}
}
