/*
 * Tests the news feed of subscribed friends' readings: the cards it builds, the warning marks it
 * sets against the viewer's own goals and units, paging and refresh, a single friend's own feed,
 * and the refusal shown to a guest. Each test sets up members, subscriptions and published records
 * directly on the service through FriendsTestBase, then logs in and checks the card views. Cards
 * are listed newest first.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.junit.Test;

import tw.com.Drameza.SOAP.SOAP;

public class NewsFeedTest extends FriendsTestBase {

	@Test
	public void friendsReadingsShowAsCards() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		// Bob's nickname, Bobby, is what the cards show.
		profile(BOB, "Robert Brown", "Bobby", false);
		subscribe(ANN, BOB);
		publishBP(BOB, 150, 95, 72);
		publish(BOB, 1, cb -> SOAP.addGlucoseRecord(cb, BOB, PW, now(), 130, 0, 0, 13, ""));
		publish(BOB, 2, cb -> SOAP.addWeightRecord(cb, BOB, PW, now(), 70.5f, 22.3f, 0, 0, now(), 0, 0, 0, 0, 0, 0, 0));
		publish(BOB, 3, cb -> SOAP.addTempRecord(cb, BOB, PW, now(), 38.5f, 0, 0, ""));

		final DrawerActivity drawer = logIn(ANN, PW);
		// Sets the viewer's blood-pressure goal to 140/90.
		goal(drawer, drawer.getAccount(), 0, 0, 0, 140, 90);
		// Before the feed is opened, the drawer badge counts the four unread records.
		waitFor("the count of news", () -> "4".equals(newsBadge(drawer)));

		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		final ViewGroup news = (ViewGroup) shown(drawer).getView().findViewById(R.id.ll_news);
		// Opening the feed clears the badge.
		waitFor("four cards", () -> news.getChildCount() == 4 && "".equals(newsBadge(drawer)));
		assertEquals("Bobby", text(news.getChildAt(0), R.id.tv_nickname));
		assertEquals("38.5", text(news.getChildAt(0), R.id.txt_value));
		assertEquals("70.5", text(news.getChildAt(1), R.id.txt_weight_value));
		assertEquals("130", text(news.getChildAt(2), R.id.txt_value));
		assertEquals("150 / 95", text(news.getChildAt(3), R.id.txt_value1));
		// 150/95 is over the viewer's 140/90 goal and is marked; the glucose card is not.
		assertEquals(View.VISIBLE, news.getChildAt(3).findViewById(R.id.img_warning).getVisibility());
		assertEquals(View.INVISIBLE, news.getChildAt(2).findViewById(R.id.img_warning).getVisibility());
	}

	@Test
	public void warningsAgainstTheViewersGoals() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		subscribe(ANN, BOB);
		publish(BOB, 3, cb -> SOAP.addTempRecord(cb, BOB, PW, now(), 37.0f, 0, 0, ""));
		publish(BOB, 3, cb -> SOAP.addTempRecord(cb, BOB, PW, now(), 38.5f, 0, 0, ""));
		publish(BOB, 2, cb -> SOAP.addWeightRecord(cb, BOB, PW, now(), 70.5f, 0, 0, 0, now(), 0, 0, 0, 0, 0, 0, 0));
		publish(BOB, 1, cb -> SOAP.addGlucoseRecord(cb, BOB, PW, now(), 110, 0, 0, 13, ""));
		publish(BOB, 1, cb -> SOAP.addGlucoseRecord(cb, BOB, PW, now(), 130, 0, 0, 13, ""));
		publish(BOB, 1, cb -> SOAP.addGlucoseRecord(cb, BOB, PW, now(), 110, 0, 0, 12, ""));
		publishBP(BOB, 130, 85, 60);
		final DrawerActivity drawer = logIn(ANN, PW);
		// The goals are the viewer's own, so marks depend on the viewer and not on Bob.
		goal(drawer, drawer.getAccount(), 0, 0, 0, 140, 90);
		goal(drawer, drawer.getAccount(), 1, 0, 0, 120, 0);
		goal(drawer, drawer.getAccount(), 1, 0, 2, 100, 0);
		goal(drawer, drawer.getAccount(), 2, 0, 0, 70, 0);
		goal(drawer, drawer.getAccount(), 3, 0, 0, 36, 38);
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		final ViewGroup news = (ViewGroup) shown(drawer).getView().findViewById(R.id.ll_news);
		waitFor("seven cards", () -> news.getChildCount() == 7);

		int[] warnings = new int[7];
		for (int i = 0; i < 7; i++) {
			View mark = news.getChildAt(i).findViewById(R.id.img_warning);
			// Weight cards carry img_warning1 instead of img_warning, hence the fallback.
			warnings[i] = (mark != null ? mark : news.getChildAt(i).findViewById(R.id.img_warning1)).getVisibility();
		}
		int on = View.VISIBLE, off = View.INVISIBLE;
		// Newest first, the cards are: BP 130/85 (under 140/90), glucose 110 before bed (over
		// 100), glucose 130 before meal (over 120), glucose 110 before meal (under 120), weight
		// 70.5 (over 70), temperature 38.5 and temperature 37.0.
		org.junit.Assert.assertArrayEquals(new int[] { off, on, on, off, on, on, off }, warnings);
		assertEquals(drawer.getString(R.string.str_glucose_before_bed) + " " + drawer.getString(R.string.glucose), text(news.getChildAt(1), R.id.txt_name));
		assertEquals(drawer.getString(R.string.str_glucose_before_meal) + " " + drawer.getString(R.string.glucose), text(news.getChildAt(2), R.id.txt_name));
		// The weight card's second mark stays gone.
		assertEquals(View.GONE, news.getChildAt(4).findViewById(R.id.img_warning2).getVisibility());
	}

	@Test
	public void weightInPoundsIsWarnedAgainstTheGoalInKilograms() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		subscribe(ANN, BOB);
		publish(BOB, 2, cb -> SOAP.addWeightRecord(cb, BOB, PW, now(), 40f, 0, 0, 0, now(), 0, 0, 0, 0, 0, 0, 0));
		// Sets the viewer's weight unit on the service before login.
		soap("Authenticate", "SetUserSettingV3", "id", ANN, "password", PW, "SetWeight", "1");
		final DrawerActivity drawer = logIn(ANN, PW);
		goal(drawer, drawer.getAccount(), 2, 0, 0, 70, 0);
		// 40 kg shows as 88.2 lb and is under the 70 kg goal: no warning, in the news feed and in Bob's own feed
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		final ViewGroup news = (ViewGroup) shown(drawer).getView().findViewById(R.id.ll_news);
		waitFor("the card", () -> news.getChildCount() == 1);
		assertEquals("88.2", text(news.getChildAt(0), R.id.txt_weight_value));
		assertEquals(View.INVISIBLE, news.getChildAt(0).findViewById(R.id.img_warning1).getVisibility());

		View s = openSubscribe(drawer).getView();
		final ListView list = (ListView) ((View) s.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		waitFor("bob listed", () -> row(list, R.id.tv_account, BOB) != null);
		View row = row(list, R.id.tv_account, BOB);
		// Clicking Bob's row in the subscribe list opens his own feed in NewsFeedActivity.
		list.performItemClick(row, list.getPositionForView(row), 0);
		final ViewGroup own = (ViewGroup) next(drawer, NewsFeedActivity.class).findViewById(R.id.ll_news);
		waitFor("bob's card", () -> own.getChildCount() > 0 && own.getChildAt(0).findViewById(R.id.img_warning1) != null);
		assertEquals("88.2", text(own.getChildAt(0), R.id.txt_weight_value));
		// Bob's own feed applies the same unit conversion and goal check.
		assertEquals(View.INVISIBLE, own.getChildAt(0).findViewById(R.id.img_warning1).getVisibility());
	}

	@Test
	public void noNewsThenPagesAndRefresh() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		subscribe(ANN, BOB);
		final DrawerActivity drawer = logIn(ANN, PW);
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		final View empty = shown(drawer).getView();
		// With nothing published, the empty-feed text is shown.
		waitFor("no news", () -> empty.findViewById(R.id.tv_nonews).getVisibility() == View.VISIBLE);

		for (int i = 1; i <= 9; i++) {
			publishBP(BOB, 100 + i, 70, 60);
		}
		leftDrawer(drawer, DrawerActivity.FUNCTION_DASHBOARD);
		// Leaving the feed and opening it again makes it load the nine new records.
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		final View v = shown(drawer).getView();
		final ViewGroup news = (ViewGroup) v.findViewById(R.id.ll_news);
		// A page holds eight cards, newest first.
		waitFor("the first page", () -> news.getChildCount() == 8);
		assertEquals("109 / 70", text(news.getChildAt(0), R.id.txt_value1));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_nonews).getVisibility());
		final ExtendedScrollView scroll = (ExtendedScrollView) v.findViewById(R.id.scrollView1);
		scrollToBottom(scroll);
		waitFor("the second page", () -> news.getChildCount() == 9);
		assertEquals("101 / 70", text(news.getChildAt(8), R.id.txt_value1));
		scrollToBottom(scroll);
		// The last scroll adds a tenth child with no value view, which marks the end of the feed.
		waitFor("the end of the news", () -> news.getChildCount() == 10 && news.getChildAt(9).findViewById(R.id.txt_value1) == null);

		publishBP(BOB, 120, 80, 60);
		refresh(v);
		// Refresh starts again from page one, so the feed drops back to eight cards with the new
		// 120/80 on top.
		waitFor("page 1 again", () -> news.getChildCount() == 8 && "120 / 80".equals(text(news.getChildAt(0), R.id.txt_value1)));
	}

	@Test
	public void friendsOwnFeedInPages() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		service.addMember("carl@example.com", PW, true);
		profile(BOB, "Robert Brown", "Bobby", false);
		subscribe(ANN, BOB);
		subscribe(ANN, "carl@example.com");
		for (int i = 1; i <= 9; i++) {
			publishBP(BOB, 100 + i, 70, 60);
		}
		// Carl's record must not show up in Bob's own feed.
		publish("carl@example.com", 3, cb -> SOAP.addTempRecord(cb, "carl@example.com", PW, now(), 36.5f, 0, 0, ""));
		final DrawerActivity drawer = logIn(ANN, PW);
		View s = openSubscribe(drawer).getView();
		final ListView list = (ListView) ((View) s.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		waitFor("bob listed", () -> row(list, R.id.tv_account, BOB) != null);
		View row = row(list, R.id.tv_account, BOB);
		list.performItemClick(row, list.getPositionForView(row), 0);
		NewsFeedActivity feed = next(drawer, NewsFeedActivity.class);

		final ViewGroup news = (ViewGroup) feed.findViewById(R.id.ll_news);
		waitFor("the first page", () -> news.getChildCount() == 8);
		assertEquals("Bobby", text(news.getChildAt(0), R.id.tv_nickname));
		assertEquals("109 / 70", text(news.getChildAt(0), R.id.txt_value1));
		ExtendedScrollView scroll = (ExtendedScrollView) feed.findViewById(R.id.scrollView1);
		scrollToBottom(scroll);
		waitFor("the second page", () -> news.getChildCount() == 9);
		assertEquals("101 / 70", text(news.getChildAt(8), R.id.txt_value1));
		scrollToBottom(scroll);
		waitFor("the end of the feed", () -> news.getChildCount() == 10 && news.getChildAt(9).findViewById(R.id.txt_value1) == null);
	}

	@Test
	public void guestIsRefused() throws Exception {
		DrawerActivity drawer = guest();
		assertEquals("guest", drawer.getAccount());
		String refused = drawer.getString(R.string.str_guest_not_support);
		leftDrawer(drawer, DrawerActivity.FUNCTION_NEWSFEED);
		// Opening the news feed as a guest shows a refusal, and the dashboard stays in place.
		assertEquals(refused, dialogMessage());
		okOnLastDialog();
		assertEquals(DashboardFragment.class, shown(drawer).getClass());
		// The subscribe entry in the right drawer is refused in the same way.
		rightDrawer(drawer, drawer.getString(R.string.str_subscribe));
		assertEquals(refused, dialogMessage());
		assertEquals(DashboardFragment.class, shown(drawer).getClass());
	}

	static void scrollToBottom(ExtendedScrollView scroll) {
		ViewGroup root = (ViewGroup) scroll.getRootView();
		// Measures and lays out the whole screen at 480 by 800, so the scroll view's child has a
		// real height to scroll to.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Scrolling by the child's full height reaches the bottom, which makes the feed load its
		// next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		idle();
	}

	/** Pulls the list down: runs the refresh listener the screen gave its SwipeRefreshLayout. */
	static void refresh(View screen) throws Exception {
		android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swl_refresh);
		// Reads SwipeRefreshLayout's private mListener by reflection and calls it, in place of a
		// swipe gesture.
		java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
		idle();
	}

	/** What the left drawer's news row shows beside its title; "" when nothing. */
	static String newsBadge(DrawerActivity drawer) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		// Builds the drawer row at the news position straight from the adapter; a hidden badge
		// counts as "".
		TextView badge = (TextView) list.getAdapter().getView(DrawerActivity.FUNCTION_NEWSFEED, null, list).findViewById(R.id.tv_news_count);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}
}
