package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.adamelements.drameza.R;

import tw.com.Drameza.AppTestBase;

/** Shared steps for the weight tests: a member on the service stand-in and the weight entry of the drawer. */
public abstract class WeightScreens extends AppTestBase {

	static final String ACCOUNT = "ann@example.com";
	static final String PASSWORD = "secret1";

	/** A member with a plan height, a birthday, a sex and a weight unit (0 kg, 1 lb, 2 st). */
	protected void member(double heightCm, String birthday, boolean male, int unit) throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		soap("Plan", "UpdateMemberPlanType2_V3", "Username", ACCOUNT, "Password", PASSWORD, "height", String.valueOf(heightCm));
		soap("MemberRegister", "UpdateUser", "Username", ACCOUNT, "oldPwd", PASSWORD, "FirstName", "Ann", "DisplayName", "Ann",
				"Birthday", birthday, "isMale", String.valueOf(male));
		soap("Authenticate", "SetUserSettingV3", "id", ACCOUNT, "password", PASSWORD, "SetWeight", String.valueOf(unit));
	}

	/** Picks "weight" in the left drawer and returns the fragment it shows. */
	protected static Fragment openWeight(DrawerActivity drawer) {
		leftDrawer(drawer, DrawerActivity.FUNCTION_WEIGHT);
		return shown(drawer);
	}

	/** Adds a reading on the check tab's add screen: weight first, then field id, text pairs. */
	protected static void addByHand(DrawerActivity drawer, String weight, Object... fields) {
		tap(drawer, R.id.add_data_background);
		WeightAddActivity add = next(drawer, WeightAddActivity.class);
		type(add, R.id.edt_weight, weight);
		for (int i = 0; i < fields.length; i += 2) {
			type(add, (Integer) fields[i], (String) fields[i + 1]);
		}
		clickBar(add, R.id.txt_save);
		returnResult(drawer, add);
	}

	/** The next screen started from the given one, skipping the system's Bluetooth prompt. */
	protected static Intent started(Activity from) {
		Intent intent = nextScreen(from);
		assertTrue("nothing started", intent != null);
		return intent;
	}

	protected static Intent nextScreen(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** The member's weight records on the stand-in, as its history answers them. */
	protected String serverRecords() throws Exception {
		String response = soap("HistoryRecord", "GetWeightRecordType2", "userAccount", ACCOUNT, "password", PASSWORD, "strId", "");
		return response.substring(response.indexOf("<jsonWeight>") + 12, response.indexOf("</jsonWeight>")).replace("&quot;", "\"");
	}
}
