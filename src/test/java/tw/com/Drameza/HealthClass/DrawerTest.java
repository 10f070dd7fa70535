package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.Drameza.HealthClass.DrawerSteps.left;
import static tw.com.Drameza.HealthClass.DrawerSteps.right;
import static tw.com.Drameza.HealthClass.DrawerSteps.shown;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.Provider.UserDataTable;

public class DrawerTest extends AppTestBase {

	private static final String ANN = "ann@example.com";

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.txt_message)).getText().toString();
	}

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		// the app keeps its preferences in a static field, which would outlive this test's app
		java.lang.reflect.Field prefs = tw.com.Drameza.Util.Util.class.getDeclaredField("m_SharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		service.addMember(ANN, "secret1", true);
		DrawerSteps.profile(service.getPort(), ANN, "secret1");
		DrawerActivity drawer = DrawerSteps.login(ANN, "secret1");
		assertTrue(shown(drawer) instanceof DashboardFragment);
		Class<?>[] screens = { BPCheckFragment.class, GlucoseCheckFragment.class, WeightCheckFragment.class,
				TempCheckFragment.class, NewsFeedFragment.class };
		for (int i = 0; i < screens.length; i++) {
			left(drawer, DrawerActivity.FUNCTION_BLOOD_PRESSURE + i);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(drawer)));
			if (i < 4) {
				// the first visit to a measurement opens its manual
				int manualType = -1;
				for (Intent it; (it = shadowOf(drawer).getNextStartedActivity()) != null;) {
					if (it.getComponent() != null && it.getComponent().getClassName().equals(ManualActivity.class.getName())) {
						manualType = it.getIntExtra("ManualType", -1);
					}
				}
				assertEquals(i, manualType);
			}
		}
		left(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		assertTrue(shown(drawer) instanceof DashboardFragment);

		// with no reminders the reminder item keeps the screen
		right(drawer, 0);
		assertTrue(shown(drawer) instanceof DashboardFragment);
		right(drawer, 1);
		assertTrue(shown(drawer) instanceof SubsribeFragment);
		right(drawer, 2);
		assertTrue(shown(drawer) instanceof SettingFragment);

		right(drawer, 3);
		assertEquals(drawer.getString(R.string.logout_comfirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(!drawer.isFinishing());
		left(drawer, DrawerActivity.FUNCTION_SIGN_OUT);
		assertEquals(drawer.getString(R.string.logout_comfirm), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		DrawerSteps.waitFor("the sign-out", drawer::isFinishing);
		Cursor c = drawer.getContentResolver().query(UserDataTable.CONTENT_URI, null, "Account = ?", new String[] { ANN },
				null);
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(c.getColumnIndex("isUsing")));
		c.close();
	}

	@Test
	public void guestIsRefusedNewsFeedAndSubscriptions() throws Exception {
		DrawerActivity drawer = DrawerSteps.guest();
		Fragment before = shown(drawer);
		left(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		assertEquals(drawer.getString(R.string.str_guest_not_support), dialogText());
		assertTrue(shown(drawer) == before);
		ShadowDialog.getLatestDialog().dismiss();
		right(drawer, 1);
		assertEquals(drawer.getString(R.string.str_guest_not_support), dialogText());
		assertTrue(shown(drawer) == before);
		assertNull(shadowOf(drawer).getNextStartedActivity());
	}
}
