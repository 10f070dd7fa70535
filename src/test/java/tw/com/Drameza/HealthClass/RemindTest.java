/*
 * Tests the reminder message list that the right drawer's first entry opens. Rows are written
 * straight into the remind table with DATATYPE 10 or more, which is the filter messages() counts
 * with, and then a member logs in. The badge on the drawer's current group, the list's order and
 * texts, single and bulk delete, and the cap on stored messages are each checked on the screen and
 * in the table.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.Drameza.Provider.RemindDataTable;

public class RemindTest extends DrawerSteps {

	private static final String ANN = "ann@example.com";

	/** A message row as a reminder alarm or a reading over a limit leaves it. */
	private static void message(int dataType, int usingType, long time) {
		// Every row belongs to ANN, so both the badge and messages() see it. VALUE carries the
		// time the tests reason about, while DATE is the same fixed text on every row.
		ContentValues v = new ContentValues();
		v.put("ACCOUNT", ANN);
		v.put("DATATYPE", dataType);
		v.put("USINGTYPE", usingType);
		v.put("VALUE", time);
		v.put("DATE", "2024-03-01T08:00:00");
		RuntimeEnvironment.getApplication().getContentResolver().insert(RemindDataTable.CONTENT_URI, v);
	}

	private static View badge(DrawerActivity drawer) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		// The badge is read from the first child of the group the drawer marks as current. That
		// child is built fresh from the adapter with no view to reuse, so it shows the adapter's
		// present data.
		View child = list.getExpandableListAdapter().getChildView(currentGroup(drawer), 0, false, null, list);
		return child.findViewById(R.id.right_drawer_reminder_number);
	}

	private static int messages(DrawerActivity drawer) {
		return count(drawer, RemindDataTable.CONTENT_URI, "ACCOUNT = ? and DATATYPE >= 10", ANN);
	}

	@Test
	public void reminderListShowsAndDeletesMessages() throws Exception {
		// Two hours and one minute before now. The third row's time text is expected to read 2
		// hours.
		long twoHoursAgo = System.currentTimeMillis() - 2 * 3600000L - 60000;
		message(10, 0, twoHoursAgo); // measure blood pressure
		message(11, 1, twoHoursAgo); // measure cholesterol
		message(30, 0, twoHoursAgo); // blood pressure over its goal
		DrawerActivity drawer = member(ANN, "secret1");
		// Three rows, all with DATATYPE of 10 or more, so the badge reads "3".
		assertEquals("3", ((TextView) badge(drawer)).getText().toString());

		rightDrawer(drawer, 0);
		assertTrue(shown(drawer) instanceof RemindFragment);
		ListView list = (ListView) shown(drawer).getView().findViewById(R.id.reminder_listview);
		// All three rows share the same time, yet the list shows the type 30 over-goal warning
		// first, then type 11, then type 10. Only the warning row shows img_warning.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(drawer.getString(R.string.str_warning_over_goal_bp), text(first, R.id.txt_remind_message));
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_warning).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(drawer.getString(R.string.str_remind_to_cholesterol), text(second, R.id.txt_remind_message));
		View third = list.getAdapter().getView(2, null, list);
		assertEquals(drawer.getString(R.string.str_remind_to_blood_pressure), text(third, R.id.txt_remind_message));
		assertEquals("2" + drawer.getString(R.string.str_reminder_hours_ago), text(third, R.id.txt_time));

		// a tap shows the row's delete button, which deletes it
		list.performItemClick(second, 1, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.delete).getVisibility());
		second.findViewById(R.id.delete).performClick();
		idle();
		// After one delete, the list, the table and the badge all drop to 2. This shows the delete
		// reaches the provider and the badge is redrawn.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, messages(drawer));
		assertEquals("2", ((TextView) badge(drawer)).getText().toString());

		shown(drawer).getView().findViewById(R.id.delete_all).performClick();
		idle();
		// Delete all asks first in a dialog, and only its OK button empties the list and the
		// table. With no messages left the badge is hidden as INVISIBLE instead of reading "0".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, messages(drawer));
		assertEquals(View.INVISIBLE, badge(drawer).getVisibility());
	}

	@Test
	public void countKeepsTheNewestFiftyMessages() throws Exception {
		long now = System.currentTimeMillis();
		// This writes 52 rows of type 12, one minute apart. At i = 0 the time is now − 52 min, and
		// at i = 51 it is now − 1 min.
		for (int i = 0; i < 52; i++) {
			message(12, 0, now - (52 - i) * 60000L);
		}
		DrawerActivity drawer = member(ANN, "secret1");
		// After login only 50 remain, both on the badge and in the table.
		assertEquals("50", ((TextView) badge(drawer)).getText().toString());
		assertEquals(50, messages(drawer));
		Cursor c = drawer.getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection,
				"ACCOUNT = ?", new String[] { ANN }, "ID ASC");
		assertTrue(c.moveToFirst());
		// Column 4 of the lowest ID left equals now − 50 min, the value written at i = 2. The rows
		// from i = 0 and i = 1, the two oldest, are the ones removed.
		assertEquals(now - 50 * 60000L, c.getLong(4));
		c.close();
	}
}
