/*
 * Walks the left and right drawers of a signed-in member: each entry shows its page, the first
 * visit to each measurement also starts the manual with that measurement's type, and sign-out asks
 * for confirmation before it finishes the drawer and marks the account. A guest is refused the
 * news feed and subscriptions, and the page shown and the drawer highlight stay as they were.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.UserDataTable;

public class DrawerTest extends DrawerSteps {

	private static final String ANN = "ann@example.com";

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		DrawerActivity drawer = member(ANN, "secret1");
		assertTrue(shown(drawer) instanceof DashboardFragment);
		Class<?>[] screens = { BPCheckFragment.class, GlucoseCheckFragment.class, WeightCheckFragment.class,
				TempCheckFragment.class, NewsFeedFragment.class };
		for (int i = 0; i < screens.length; i++) {
			// Relies on the measurement and news entries having consecutive numbers from
			// FUNCTION_BLOOD_PRESSURE, in the order of screens.
			leftDrawer(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE + i);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(drawer)));
			if (i < 4) {
				// the first visit to a measurement opens its manual
				int manualType = -1;
				// Drains every started activity and keeps the ManualType of the last manual seen.
				for (Intent it; (it = shadowOf(drawer).getNextStartedActivity()) != null;) {
					if (it.getComponent() != null && it.getComponent().getClassName().equals(ManualActivity.class.getName())) {
						manualType = it.getIntExtra("ManualType", -1);
					}
				}
				// The manual type is the measurement's place: blood pressure 0, glucose 1, weight
				// 2, temperature 3.
				assertEquals(i, manualType);
			}
		}
		leftDrawer(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		assertTrue(shown(drawer) instanceof DashboardFragment);

		// with no reminders the reminder item keeps the screen
		rightDrawer(drawer, 0);
		assertTrue(shown(drawer) instanceof DashboardFragment);
		rightDrawer(drawer, 1);
		assertTrue(shown(drawer) instanceof SubsribeFragment);
		rightDrawer(drawer, 2);
		assertTrue(shown(drawer) instanceof SettingFragment);

		// The last right item asks before signing out; cancel leaves the drawer running.
		rightDrawer(drawer, 3);
		assertEquals(drawer.getString(R.string.logout_comfirm), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(!drawer.isFinishing());
		leftDrawer(drawer, DrawerActivity.FUNCTION_SIGN_OUT);
		assertEquals(drawer.getString(R.string.logout_comfirm), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor("the sign-out", drawer::isFinishing);
		Cursor c = drawer.getContentResolver().query(UserDataTable.CONTENT_URI, null, "Account = ?", new String[] { ANN },
				null);
		assertTrue(c.moveToFirst());
		// After sign-out the account's isUsing column is 2.
		assertEquals(2, c.getInt(c.getColumnIndex("isUsing")));
		c.close();
	}

	@Test
	public void guestIsRefusedNewsFeedAndSubscriptions() throws Exception {
		DrawerActivity drawer = guest();
		Fragment before = shown(drawer);
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		assertEquals(drawer.getString(R.string.str_guest_not_support), dialogMessage());
		// The page shown is the same fragment instance, so no page change took place.
		assertTrue(shown(drawer) == before);
		ShadowDialog.getLatestDialog().dismiss();
		// the left drawer still highlights the dashboard, the page shown
		ListView left = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		View dashboard = left.getAdapter().getView(DrawerActivity.FUNCTION_DASHBOARD, null, left).findViewById(R.id.drawer_item_background);
		// The dashboard item keeps the white background of the selected entry.
		assertEquals(drawer.getResources().getColor(R.color.white), ((ColorDrawable) dashboard.getBackground()).getColor());
		rightDrawer(drawer, 1);
		assertEquals(drawer.getString(R.string.str_guest_not_support), dialogMessage());
		assertTrue(shown(drawer) == before);
		// The refused subscriptions item starts no activity.
		assertNull(shadowOf(drawer).getNextStartedActivity());
	}
}
