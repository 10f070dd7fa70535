/*
 * Tests the subscribe screen's tabs against the service: the subscribed list it opens on, search,
 * requests to me, and who subscribed to me. Each test seeds members and links through the service
 * or SOAP calls, logs in and opens the fragment. It then taps through the screen and waits with
 * waitFor for each asynchronous answer before reading rows with row(). The outcome is confirmed by
 * asking the service over SOAP, whose Status values the asserts compare. The last two tests let
 * answers arrive after a tab change or after leaving the screen, and check that the screen copes.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.SOAP.SOAP;

public class SubscribeTest extends FriendsTestBase {

	@Test
	public void searchRequestAndWithdraw() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		DrawerActivity drawer = logIn(ANN, PW);
		final SubsribeFragment f = openSubscribe(drawer);
		View v = f.getView();

		// tv_Subscribing switches to the search tab. Searching "bob@" must give exactly one
		// result.
		v.findViewById(R.id.tv_Subscribing).performClick();
		((TextView) v.findViewById(R.id.ed_search)).setText("bob@");
		v.findViewById(R.id.l_search_icon).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		// Search results arrive asynchronously, so the test polls until BOB's row appears.
		waitFor("search results", () -> row(list, R.id.tv_account, BOB) != null);
		assertEquals(drawer.getString(R.string.str_subscribe_search_result) + " (1)", ((TextView) v.findViewById(R.id.tv_search_result)).getText().toString());

		TextView button = (TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe);
		assertEquals(drawer.getString(R.string.str_subscribe_action), button.getText().toString());
		button.performClick();
		// The request is confirmed by a dialog, and BOB's confirm list then shows ANN with Status
		// 0. Element 2 of call's answer holds that list as text.
		waitFor("the request sent", () -> drawer.getString(R.string.str_subscribe_request_sent).equals(dialogMessage()));
		okOnLastDialog();
		String[] confirm = call(cb -> SOAP.getConfirmListForSubscription(cb, BOB, PW, "2009-01-01T00:00:00"));
		assertTrue(confirm[2], confirm[2].contains("\"Account\":\"" + ANN + "\"") && confirm[2].contains("\"Status\":0"));

		// The button is read again from the current row. It now reads to-be-accepted, and tapping
		// it and confirming withdraws the request, which turns the Status to 3.
		button = (TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe);
		assertEquals(drawer.getString(R.string.str_subscribe_tobeaccept), button.getText().toString());
		button.performClick();
		idle();
		okOnLastDialog();
		waitFor("the request withdrawn", () -> drawer.getString(R.string.str_subscribe_action)
				.equals(((TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe)).getText().toString()));
		confirm = call(cb -> SOAP.getConfirmListForSubscription(cb, BOB, PW, "2009-01-01T00:00:00"));
		assertTrue(confirm[2], confirm[2].contains("\"Status\":3"));
	}

	@Test
	public void searchByNameNicknameAndMorePages() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		// BOB gets a name and a nickname so that each search mode has something to match.
		profile(BOB, "Robert Brown", "Bobby");
		// Sixteen accounts that contain "pal", from pal01 to pal16. The header count reaches 16
		// only after the second page loads.
		for (int i = 1; i <= 16; i++) {
			service.addMember(String.format("pal%02d@example.com", i), PW, true);
		}
		DrawerActivity drawer = logIn(ANN, PW);
		final View v = openSubscribe(drawer).getView();
		v.findViewById(R.id.tv_Subscribing).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		final String results = drawer.getString(R.string.str_subscribe_search_result);

		// In name mode "robert" finds the name "Robert Brown". In nickname mode "bobby" finds
		// "Bobby", but "Robert" finds nothing, since only the name holds it.
		v.findViewById(R.id.ll_switch_name).performClick();
		search(v, "robert");
		waitFor("a name found", () -> row(list, R.id.tv_name, "Robert Brown") != null);
		v.findViewById(R.id.ll_switch_nickname).performClick();
		search(v, "bobby");
		waitFor("a nickname found", () -> row(list, R.id.tv_nickname, "Bobby") != null);
		search(v, "Robert");
		waitFor("no nickname found", () -> (results + " (0)").equals(((TextView) v.findViewById(R.id.tv_search_result)).getText().toString()));

		// after an empty result the list's end has been seen, so the next search asks for its
		// second page only when scrolled to, not while the first is still on its way
		v.findViewById(R.id.ll_switch_account).performClick();
		search(v, "pal");
		// The view at position 0, taken right after the search starts, must be visible once both
		// pages are in.
		final View footer = list.getAdapter().getView(0, null, list);
		waitFor("the first page", () -> list.getCount() >= 16);
		// Selecting the last position scrolls to the list's end, which is what asks for the second
		// page.
		laidOut(list).setSelection(list.getCount() - 1);
		waitFor("the second page", () -> laidOut(list) != null
				&& (results + " (16)").equals(((TextView) v.findViewById(R.id.tv_search_result)).getText().toString()));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void acceptAndSkipRequests() throws Exception {
		final String carl = "carl@example.com";
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		service.addMember(carl, PW, true);
		// Two requests to BOB are made directly at the service, each answered with "0".
		assertEquals("0", call(cb -> SOAP.requestFriendForSubscription(cb, ANN, PW, BOB, 0, now(), now(), 0))[1]);
		assertEquals("0", call(cb -> SOAP.requestFriendForSubscription(cb, carl, PW, BOB, 0, now(), now(), 0))[1]);
		DrawerActivity drawer = logIn(BOB, PW);
		View v = openSubscribe(drawer).getView();
		v.findViewById(R.id.tv_subscribe_requested).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		waitFor("both requests", () -> row(list, R.id.tv_account, ANN) != null && row(list, R.id.tv_account, carl) != null);

		// Accepting removes ANN's row and skipping removes carl's. The service then reports Status
		// "1" for ANN's link and "2" for carl's.
		row(list, R.id.tv_account, ANN).findViewById(R.id.btn_accept).performClick();
		waitFor("ann accepted", () -> row(list, R.id.tv_account, ANN) == null);
		row(list, R.id.tv_account, carl).findViewById(R.id.btn_skip).performClick();
		waitFor("carl skipped", () -> row(list, R.id.tv_account, carl) == null);

		String[] annFollows = call(cb -> SOAP.getFriendProfileListForSubscription(cb, ANN, PW, "2009-01-01T00:00:00"));
		assertTrue(annFollows[2], annFollows[2].contains("\"Status\":\"1\""));
		String[] carlFollows = call(cb -> SOAP.getFriendProfileListForSubscription(cb, carl, PW, "2009-01-01T00:00:00"));
		assertTrue(carlFollows[2], carlFollows[2].contains("\"Status\":\"2\""));
	}

	@Test
	public void blockAndUnblockFollower() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		subscribe(ANN, BOB);
		DrawerActivity drawer = logIn(BOB, PW);
		View v = openSubscribe(drawer).getView();
		v.findViewById(R.id.tv_subscribe_who).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		final String followers = drawer.getString(R.string.str_subscribe_who_subscribed_me), blocked = drawer.getString(R.string.str_subscribe_block);
		waitFor("ann following", () -> row(list, R.id.tv_account, ANN) != null);
		// Section headings are rows of the same list and carry their count in parentheses.
		assertTrue(row(list, R.id.tv_title, followers + " (1)") != null);

		// The hidden button first reads block. After OK, ANN moves from followers (0) to blocked
		// (1), and her link reads Status "5".
		TextView hidden = openRow(list, ANN);
		assertEquals(blocked, hidden.getText().toString());
		hidden.performClick();
		idle();
		okOnLastDialog();
		waitFor("ann blocked", () -> row(list, R.id.tv_title, blocked + " (1)") != null);
		assertTrue(row(list, R.id.tv_title, followers + " (0)") != null);
		String[] annFollows = call(cb -> SOAP.getFriendProfileListForSubscription(cb, ANN, PW, "2009-01-01T00:00:00"));
		assertTrue(annFollows[2], annFollows[2].contains("\"Status\":\"5\""));

		// On a blocked row the same button reads withdraw. Tapping it unblocks without a dialog,
		// so followers return to 1 and the Status to "1".
		hidden = openRow(list, ANN);
		assertEquals(drawer.getString(R.string.str_subscribe_withdraw), hidden.getText().toString());
		hidden.performClick();
		waitFor("ann unblocked", () -> row(list, R.id.tv_title, followers + " (1)") != null && row(list, R.id.tv_title, blocked + " (1)") == null);
		annFollows = call(cb -> SOAP.getFriendProfileListForSubscription(cb, ANN, PW, "2009-01-01T00:00:00"));
		assertTrue(annFollows[2], annFollows[2].contains("\"Status\":\"1\""));
	}

	@Test
	public void subscribedListOpensFeedAndCancels() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		profile(BOB, "Robert Brown", "Bobby");
		profile(ANN, "Ann", "Annie");
		subscribe(ANN, BOB);
		final DrawerActivity drawer = logIn(ANN, PW);
		// her own photo, no longer on the device, is fetched again for the screen's header
		final java.io.File own = new java.io.File(drawer.getFilesDir(), drawer.getImagePath());
		waitFor("her photo saved", () -> own.length() > 0);
		assertTrue(own.delete());
		final View v = openSubscribe(drawer).getView();
		waitFor("her photo fetched again", () -> own.length() > 0);
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		waitFor("bob listed", () -> row(list, R.id.tv_account, BOB) != null);
		// The heading shows the count in parentheses, and after the cancel below it shows the bare
		// label.
		assertEquals(drawer.getString(R.string.str_subscribe_friend) + " (1)", ((TextView) v.findViewById(R.id.tv_friends)).getText().toString());
		assertEquals("Robert Brown", ((TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.tv_name)).getText().toString());
		// BOB's photo must be saved as his account name plus .jpg and set on his row.
		waitFor("bob's photo", () -> new java.io.File(drawer.getFilesDir(), BOB + ".jpg").length() > 0
				&& ((android.widget.ImageView) row(list, R.id.tv_account, BOB).findViewById(R.id.iv_photo)).getDrawable() != null);

		View row = row(list, R.id.tv_account, BOB);
		int position = list.getPositionForView(row);
		// Tapping a row opens NewsFeedActivity for that friend, passing FriendAccount and
		// Nickname.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		android.content.Intent feed = org.robolectric.Shadows.shadowOf(drawer).getNextStartedActivity();
		assertEquals(NewsFeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(BOB, feed.getStringExtra("FriendAccount"));
		assertEquals("Bobby", feed.getStringExtra("Nickname"));

		// A sideways swipe opens a popup whose first child is cancel. A confirm dialog follows,
		// and after OK the row goes, with Status "3" at the service.
		swipe(list, row(list, R.id.tv_account, BOB));
		android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
		TextView cancel = (TextView) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0);
		assertEquals(drawer.getString(R.string.cancel), cancel.getText().toString());
		cancel.performClick();
		idle();
		assertEquals(drawer.getString(R.string.str_cancel_subscribed_confirm), dialogMessage());
		okOnLastDialog();
		waitFor("bob gone", () -> row(list, R.id.tv_account, BOB) == null);
		assertEquals(drawer.getString(R.string.str_subscribe_friend), ((TextView) v.findViewById(R.id.tv_friends)).getText().toString());
		String[] annFollows = call(cb -> SOAP.getFriendProfileListForSubscription(cb, ANN, PW, "2009-01-01T00:00:00"));
		assertTrue(annFollows[2], annFollows[2].contains("\"Status\":\"3\""));
	}

	@Test
	public void searchLeavesOutSelfAndBlockersAndStaleAnswersSayTryLater() throws Exception {
		final String carl = "carl@example.com";
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		service.addMember(carl, PW, true);
		// BOB follows ANN, then ANN sets status 5 on that link, and carl requests BOB. Searching
		// "example.com" as BOB must list only carl, leaving out BOB and ANN.
		subscribe(BOB, ANN);
		assertEquals("0", call(cb -> SOAP.checkForSubscription(cb, ANN, PW, BOB, 5, now()))[1]);
		assertEquals("0", call(cb -> SOAP.requestFriendForSubscription(cb, carl, PW, BOB, 0, now(), now(), 0))[1]);
		final DrawerActivity drawer = logIn(BOB, PW);
		final View v = openSubscribe(drawer).getView();
		v.findViewById(R.id.tv_Subscribing).performClick();
		final ListView list = users(v);
		search(v, "example.com");
		waitFor("the results", () -> row(list, R.id.tv_account, carl) != null);
		assertEquals(drawer.getString(R.string.str_subscribe_search_result) + " (1)", ((TextView) v.findViewById(R.id.tv_search_result)).getText().toString());

		v.findViewById(R.id.tv_subscribe_requested).performClick();
		final ListView requests = users(v);
		waitFor("carl's request", () -> row(requests, R.id.tv_account, carl) != null);
		// carl's request is set to 3 at the service while the screen still shows it. Accepting it
		// then brings the try-later dialog, and the row disappears.
		assertEquals("0", call(cb -> SOAP.requestFriendForSubscription(cb, carl, PW, BOB, 3, now(), now(), 0))[1]);
		row(requests, R.id.tv_account, carl).findViewById(R.id.btn_accept).performClick();
		waitFor("try later", () -> drawer.getString(R.string.str_subscribe_trylatter).equals(dialogMessage()));
		okOnLastDialog();
		waitFor("the withdrawn request gone", () -> row(requests, R.id.tv_account, carl) == null);
	}

	/** A cancel sent from the first tab and a request sent from the search tab, each answered after a tab change. */
	@Test
	public void answersArrivingAfterATabChange() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		subscribe(ANN, BOB);
		final DrawerActivity drawer = logIn(ANN, PW);
		final View v = openSubscribe(drawer).getView();
		final ListView list = users(v);
		waitFor("bob listed", () -> row(list, R.id.tv_account, BOB) != null);
		swipe(list, row(list, R.id.tv_account, BOB));
		((android.view.ViewGroup) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		v.findViewById(R.id.tv_Subscribing).performClick(); // before the answer is handled
		joinAppThreads(); // the app's call, whose answer then waits on the main looper
		idle();

		search(v, "bob@");
		final ListView found = users(v);
		waitFor("search results", () -> row(found, R.id.tv_account, BOB) != null);
		row(found, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe).performClick();
		v.findViewById(R.id.tv_subscribe_requested).performClick(); // before the answer is handled
		waitFor("the request sent", () -> drawer.getString(R.string.str_subscribe_request_sent).equals(dialogMessage()));
	}

	@Test
	public void listArrivingAfterTheScreenWasLeft() throws Exception {
		service.addMember(ANN, PW, true);
		DrawerActivity drawer = logIn(ANN, PW);
		// Settings is opened while this block still holds the lock, so the subscribe fragment has
		// already been left when its list answer is handled. The screen must stay on settings.
		synchronized (service) { // the list's answer comes once the screen is shown and left
			openSubscribe(drawer);
			tapRightDrawer(drawer, 2); // settings
		}
		joinAppThreads(); // the app's call, whose answer then waits on the main looper
		idle();
		assertTrue(shown(drawer) instanceof SettingFragment);
	}

	private static ListView users(View subscribe) {
		// The list is looked up again after each tab change instead of being kept.
		return (ListView) ((View) subscribe.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
	}

	/** Drags a finger sideways over a row. */
	private static void swipe(ListView list, View row) {
		// The swipe runs along the row's vertical middle, from x 300 to 100 over 100 ms. All three
		// events share one down time, as one gesture.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, y, 0));
		idle();
	}

	/** Taps a follower's row, which shows the row's hidden button. */
	private static TextView openRow(ListView list, String account) {
		// The tap passes the row's own position and id, as a real tap would. The hidden button
		// must then be VISIBLE.
		View row = row(list, R.id.tv_account, account);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
		TextView hidden = (TextView) row.findViewById(R.id.btn_hidden_button);
		assertEquals(View.VISIBLE, hidden.getVisibility());
		return hidden;
	}

	private static void search(View v, String text) {
		((TextView) v.findViewById(R.id.ed_search)).setText(text);
		v.findViewById(R.id.l_search_icon).performClick();
		idle();
	}
}
