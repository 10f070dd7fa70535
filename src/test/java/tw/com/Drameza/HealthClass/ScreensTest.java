/*
 * Drives the app through its activities and fragments and asserts that each one it reaches gets
 * created, so a missing layout or resource fails here. The welcome buttons, the four measurement
 * sections with five tabs each, and the news feed are covered. So are the subscribe and settings
 * entries of the right drawer and the activities the settings rows start. Last come the add, goal
 * and remind activities, opened directly with one shared bundle, and then the guest sign-up path.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.Drameza.Welcome.ForgetPasswordActivity;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.SignupStep1;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Opens every screen of the app; each must inflate its layout with all its resources. */
public class ScreensTest extends DrawerSteps {

	@Test
	public void everyScreenOpens() throws Exception {
		WelcomeActivity welcome = welcome();
		// Sign-up and login are reached through the welcome screen's own buttons, and next()
		// checks which activity each click started.
		click(welcome, R.id.btn_new_account);
		next(welcome, SignupStep1.class);
		click(welcome, R.id.btn_login);
		next(welcome, LoginActivity.class);
		// ForgetPasswordActivity is built directly with an empty bundle.
		open(ForgetPasswordActivity.class, new Bundle());
		DrawerActivity drawer = member("ann@example.com", "secret1");
		assertTrue(shown(drawer) instanceof DashboardFragment);
		// Each call passes the check screen first, then history, trend, goal and reminder, in the
		// order tabs() clicks them.
		tabs(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE, BPCheckFragment.class, BPHistoryFragment.class,
				BPTrendFragment.class, BPGoalFragment.class, BPReminderFragment.class);
		tabs(drawer, DrawerActivity.FUNCTION_GLUCOSE, GlucoseCheckFragment.class, GlucoseHistoryFragment.class,
				GlucoseTrendFragment.class, GlucoseGoalFragment.class, GlucoseReminderFragment.class);
		tabs(drawer, DrawerActivity.FUNCTION_WEIGHT, WeightCheckFragment.class, WeightHistoryFragment.class,
				WeightTrendFragment.class, WeightGoalFragment.class, WeightReminderFragment.class);
		tabs(drawer, DrawerActivity.FUNCTION_TEMPERATURE, TempCheckFragment.class, TempHistoryFragment.class,
				TempTrendFragment.class, TempGoalFragment.class, TempReminderFragment.class);
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		assertTrue(String.valueOf(shown(drawer)), shown(drawer) instanceof NewsFeedFragment);
		// Right drawer position 1 gives the subscribe screen and position 2 gives settings.
		rightDrawer(drawer, 1);
		assertTrue(shown(drawer) instanceof SubsribeFragment);
		rightDrawer(drawer, 2);
		Fragment settings = shown(drawer);
		assertTrue(settings instanceof SettingFragment);
		// Each settings row must start an activity. Its class is loaded by name from the started
		// intent and built with that same intent, so it also receives any extras the settings
		// screen attached.
		for (int id : new int[] { R.id.layout_profile, R.id.layout_account, R.id.layout_unit, R.id.layout_alert,
				R.id.layout_terms, R.id.layout_about }) {
			settings.getView().findViewById(id).performClick();
			idle();
			Intent intent = shadowOf(drawer).getNextStartedActivity();
			assertNotNull(intent);
			assertNotNull(Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
		}

		// One bundle carries the extras these screens read. Keys are added as the method goes, so
		// later screens also get the earlier keys.
		Bundle b = new Bundle();
		b.putString("Account", "ann@example.com");
		b.putString("Password", "secret1");
		b.putString("FriendAccount", "ann@example.com");
		b.putString("Nickname", "Ann");
		b.putString("ImageUrl", "");
		b.putString("ImagePath", "");
		open(NewsFeedActivity.class, b);
		// ManualType 0 to 3 opens the manual screen once for each value.
		for (int i = 0; i < 4; i++) {
			b.putInt("ManualType", i);
			open(ManualActivity.class, b);
		}
		// The add, goal and remind screens of all four sections share these extra keys.
		b.putString("Name", "x");
		b.putString("TimeType", "x");
		b.putInt("Type", 0);
		b.putInt("UnitType", 0);
		for (Class<? extends Activity> type : new Class[] { BPAddActivity.class, BPAddGoalActivity.class,
				BPAddRemindActivity.class, GlucoseAddActivity.class, GlucoseAddGoalActivity.class,
				GlucoseAddRemindActivity.class, WeightAddActivity.class, WeightAddGoalActivity.class,
				WeightAddRemindActivity.class, TempAddActivity.class, TempAddGoalActivity.class,
				TempAddRemindActivity.class }) {
			open(type, b);
		}
		// sign-up steps 2 to 8, as a guest
		assertNotNull(guest());
	}

	@SafeVarargs
	private static void tabs(DrawerActivity drawer, int entry, Class<? extends Fragment>... screens) {
		leftDrawer(drawer, entry);
		assertTrue(screens[0].isInstance(shown(drawer)));
		int[] tabIds = { R.id.tab_history, R.id.tab_trend, R.id.tab_goal, R.id.tab_reminder };
		for (int i = 0; i < tabIds.length; i++) {
			// The tab bar is looked up again inside the current fragment's view each time, because
			// every click swaps the fragment shown.
			shown(drawer).getView().findViewById(R.id.fragment_tab).findViewById(tabIds[i]).performClick();
			assertTrue(screens[i + 1].getSimpleName(), screens[i + 1].isInstance(shown(drawer)));
		}
		shown(drawer).getView().findViewById(R.id.fragment_tab).findViewById(R.id.tab_check).performClick();
		assertTrue(screens[0].isInstance(shown(drawer)));
	}

	/**
	 * The extras are copied into an intent with no component; buildActivity supplies the class.
	 * idle() then runs work the screen posted during setup before the next screen opens.
	 */
	private static void open(Class<? extends Activity> type, Bundle extras) {
		Intent intent = new Intent().putExtras(extras);
		assertNotNull(Robolectric.buildActivity(type, intent).setup().get());
		idle();
	}
}
