package tw.com.Drameza.HealthClass;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import tw.com.Drameza.AppTestBase;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;

/** Two members on the service stand-in, and the steps the subscription and news tests share. */
public abstract class FriendsTestBase extends AppTestBase {

	static final String ANN = "ann@example.com", BOB = "bob@example.com", PW = "secret1";

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** The member sets a name, a nickname and (or not) a photo, as the profile screen sends them. */
	static void profile(String account, String name, String nickname) {
		profile(account, name, nickname, true);
	}

	static void profile(String account, String name, String nickname, boolean photo) {
		if (!photo) {
			assertEquals("0", call(cb -> SOAP.updateUser(cb, account, name, nickname, true, "", account, PW, "", PW, "1980-01-01", ""))[0]);
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		String temp = call(cb -> SOAP.uploadProfileImageToTemp(cb, out.toByteArray(), "me.jpg"))[0];
		assertEquals("0", call(cb -> SOAP.updateUser(cb, account, name, nickname, true, "", account, PW, temp, PW, "1980-01-01", ""))[0]);
	}

	/** The member uploads a reading of a type (0 to 3) with publishing on; returns its server id. */
	static String publish(String account, int type, Consumer<HttpCallBack> upload) {
		String[] added = call(upload);
		assertEquals("0", added[0]);
		assertEquals("0", call(cb -> SOAP.addNewsForSubscription(cb, account, PW, added[1], type, now()))[1]);
		return added[1];
	}

	static String publishBP(String account, int sys, int dia, int pulse) {
		return publish(account, 0, cb -> SOAP.addBPRecord(cb, account, PW, now(), sys, dia, pulse, 0, ""));
	}

	/** follower asks to subscribe to target, and target accepts. */
	static void subscribe(String follower, String target) {
		assertEquals("0", call(cb -> SOAP.requestFriendForSubscription(cb, follower, PW, target, 0, now(), now(), 0))[1]);
		assertEquals("0", call(cb -> SOAP.checkForSubscription(cb, target, PW, follower, 1, now()))[1]);
	}

	static SubsribeFragment openSubscribe(DrawerActivity drawer) {
		rightDrawer(drawer, drawer.getString(R.string.str_subscribe));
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
}
