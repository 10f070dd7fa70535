/*
 * Checks how a push reaches a logged-in member. A push intent with a message becomes the single
 * notification, whose info text is that message; its tap intent, replayed through WelcomeActivity,
 * ends on the news feed for the same account. In the second case a registration intent with a new
 * id arrives before the message, and then no notification may appear.
 */
package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.Drameza.Welcome.WelcomeActivity;

public class PushMessageTest extends NotificationTestBase {

	/**
	 * The text goes under the "msg" extra, and the first test expects that same text back as the
	 * notification's info text.
	 */
	private static Intent push(String message) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message);
	}

	@Test
	public void pushToThisDeviceNotifiesAndOpensNewsFeed() throws Exception {
		logIn("ann@example.com");
		deliverPush(push("Bob shared a reading"));

		Notification n = onlyNotification();
		assertEquals("Bob shared a reading", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
		// The pending intent's saved intent is used to start WelcomeActivity, so the test follows
		// the whole route from the tap to the screen that is shown.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
		DrawerActivity shown = next(welcome, DrawerActivity.class);
		assertEquals("ann@example.com", shown.getAccount());
		assertTrue(shown(shown) instanceof NewsFeedFragment);
	}

	@Test
	public void pushAfterThisDeviceGotAnotherRegistrationShowsNothing() throws Exception {
		logIn("ann@example.com");
		// A registration intent with a fresh id is delivered first. After it, the message below
		// must leave the notification list empty.
		deliverPush(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "renewed-id"));
		deliverPush(push("Bob shared a reading"));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
