package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.WelcomeActivity;

/** Two members on the service stand-in, and the steps the subscription and news tests share. */
public abstract class FriendsTestBase extends AppTestBase {

	static final String ANN = "ann@example.com", BOB = "bob@example.com", PW = "secret1";

	/** Logs in from the welcome screen and returns the main screen. */
	static DrawerActivity logIn(String account, String password) throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login);
		final LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_ok);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, DrawerActivity.class);
	}

	/** Goes on as a guest from the welcome screen, through the profile steps, to the main screen. */
	static DrawerActivity guest() throws Exception {
		android.app.Activity step = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(step, R.id.txt_skip);
		Class<?>[] steps = { tw.com.Drameza.Welcome.SignupStep2.class, tw.com.Drameza.Welcome.SignupStep3.class, tw.com.Drameza.Welcome.SignupStep4.class,
				tw.com.Drameza.Welcome.SignupStep5.class, tw.com.Drameza.Welcome.SignupStep6.class, tw.com.Drameza.Welcome.SignupStep7.class,
				tw.com.Drameza.Welcome.SignupStep8.class };
		for (Class<?> next : steps) {
			@SuppressWarnings("unchecked")
			final android.app.Activity s = next(step, (Class<android.app.Activity>) next);
			if (s.isFinishing() || next == tw.com.Drameza.Welcome.SignupStep8.class) {
				step = s;
				break;
			}
			if (s.findViewById(R.id.edt_nickname) != null) {
				type(s, R.id.edt_nickname, "Guest");
			}
			for (int id : new int[] { R.id.img_male, R.id.txt_date, R.id.layout_height, R.id.weight, R.id.bloodtype, R.id.txt_done }) {
				View view = s.findViewById(id);
				if (view != null) {
					view.performClick();
					idle();
				}
			}
			click(s, R.id.btn_ok);
			waitFor("the step after " + next.getSimpleName(), () -> shadowOf(s).peekNextStartedActivity() != null);
			step = s;
		}
		return next(step, DrawerActivity.class);
	}

	/** Runs a SOAP call as the app makes it and returns what it hands its callback. */
	interface Call {
		void run(HttpCallBack callBack);
	}

	static String[] soap(Call call) {
		final String[][] answer = new String[1][];
		call.run(data -> answer[0] = data);
		return answer[0];
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** The member sets a name, a nickname and (or not) a photo, as the profile screen sends them. */
	static void profile(String account, String name, String nickname) {
		profile(account, name, nickname, true);
	}

	static void profile(String account, String name, String nickname, boolean photo) {
		if (!photo) {
			assertEquals("0", soap(cb -> SOAP.updateUser(cb, account, name, nickname, true, "", account, PW, "", PW, "1980-01-01", ""))[0]);
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		String temp = soap(cb -> SOAP.uploadProfileImageToTemp(cb, out.toByteArray(), "me.jpg"))[0];
		assertEquals("0", soap(cb -> SOAP.updateUser(cb, account, name, nickname, true, "", account, PW, temp, PW, "1980-01-01", ""))[0]);
	}

	/** The member uploads a reading of a type (0 to 3) with publishing on; returns its server id. */
	static String publish(String account, int type, Call upload) {
		String[] added = soap(upload);
		assertEquals("0", added[0]);
		assertEquals("0", soap(cb -> SOAP.addNewsForSubscription(cb, account, PW, added[1], type, now()))[1]);
		return added[1];
	}

	static String publishBP(String account, int sys, int dia, int pulse) {
		return publish(account, 0, cb -> SOAP.addBPRecord(cb, account, PW, now(), sys, dia, pulse, 0, ""));
	}

	/** follower asks to subscribe to target, and target accepts. */
	static void subscribe(String follower, String target) {
		assertEquals("0", soap(cb -> SOAP.requestFriendForSubscription(cb, follower, PW, target, 0, now(), now(), 0))[1]);
		assertEquals("0", soap(cb -> SOAP.checkForSubscription(cb, target, PW, follower, 1, now()))[1]);
	}

	/** Opens an entry of the right drawer's list under the current member. */
	static void rightDrawerEntry(DrawerActivity drawer, String title) {
		ExpandableListView list = (ExpandableListView) drawer.findViewById(R.id.right_drawer_listview);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				RightDrawerChildItem item = (RightDrawerChildItem) list.getExpandableListAdapter().getChild(g, c);
				if (item != null && title.equals(item.getFunction())) {
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, 0);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no right drawer entry " + title);
	}

	static void leftDrawerEntry(DrawerActivity drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.left_drawer_listview);
		list.performItemClick(null, position, position);
		idle();
	}

	static Fragment shown(DrawerActivity drawer) {
		idle();
		return drawer.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static SubsribeFragment openSubscribe(DrawerActivity drawer) {
		rightDrawerEntry(drawer, drawer.getString(R.string.str_subscribe));
		return (SubsribeFragment) shown(drawer);
	}

	/** The rows a list shows now, laid out as on screen. */
	static ListView laidOut(ListView list) {
		idle();
		ViewGroup root = (ViewGroup) list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		idle();
		return list;
	}

	/** The list row that shows this text in the given view. */
	static View row(ListView list, int textId, String text) {
		laidOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(textId);
			if (tv != null && text.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(R.id.txt_message) == null) {
			return "";
		}
		return ((TextView) d.findViewById(R.id.txt_message)).getText().toString();
	}

	static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle();
	}
}
