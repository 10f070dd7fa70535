package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.adamelements.drameza.R;

import java.util.ArrayList;
import java.util.List;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.GlucoseTable;

/** Shared steps of the glucose tests: log in, open the glucose page, read the glucose rows. */
abstract class GlucoseSteps extends AppTestBase {

	static final String ACCOUNT = "gina@example.com";
	static final String PASSWORD = "secret9";

	/**
	 * Adds the member to the service with the given glucose unit (0 mg/dL, 1 mmol/L) and publish
	 * setting, logs in from the welcome screen and returns the main screen.
	 */
	DrawerActivity login(int unit, int publish) throws Exception {
		service.addMember(ACCOUNT, PASSWORD, true);
		serviceSettings(ACCOUNT, PASSWORD, 0, unit, 0, 0, 0, 1, 1, 1, publish);
		DrawerActivity drawer = logIn(ACCOUNT, PASSWORD);
		waitFor("the glucose unit", () -> drawer.getGlucoseType() == unit);
		return drawer;
	}

	/** Chooses "glucose" in the left drawer; returns the intents started on the way. */
	static List<Intent> openGlucose(DrawerActivity drawer) {
		leftDrawer(drawer, DrawerActivity.FUNCTION_GLUCOSE);
		return startedIntents(drawer);
	}

	/** Rows of a table as text, "/" between the given columns, newest first. */
	static List<String> rowTexts(Activity a, Uri uri, String where, String... columns) {
		List<String> out = new ArrayList<String>();
		for (String[] row : rows(a, uri, columns, where)) {
			out.add(0, String.join("/", row));
		}
		return out;
	}

	/** The account's glucose rows as "TYPE/TIMETYPE/VALUE/SID", newest first. */
	static List<String> glucoseRows(Activity a, String account) {
		return rowTexts(a, GlucoseTable.CONTENT_URI, "ACCOUNT = '" + account + "'", "TYPE", "TIMETYPE", "VALUE", "SID");
	}

	/** Waits until no row of the account is left to upload. */
	static void uploaded(Activity a, String account) throws Exception {
		waitFor("the uploads", () -> rowTexts(a, GlucoseTable.CONTENT_URI, "ACCOUNT = '" + account + "' and UPLOADED = 0", "ID").isEmpty());
	}

	/** Opens the add screen from the check tab, types the value and saves. */
	static void addByHand(DrawerActivity drawer, String value) {
		tap(drawer, R.id.add_data_background);
		GlucoseAddActivity add = next(drawer, GlucoseAddActivity.class);
		((EditText) add.findViewById(R.id.edt_glucose)).setText(value);
		add.findViewById(R.id.txt_save).performClick();
		returnResult(drawer, add);
	}
}
