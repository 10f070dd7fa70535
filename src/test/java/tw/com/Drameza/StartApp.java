package tw.com.Drameza;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.Drameza.Welcome.WelcomeActivity;

/**
 * Starts the app as the launcher does, with the web service stand-in running, and prints what
 * the first screen shows. Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("Web service stand-in on 127.0.0.1:" + service.getPort());
		System.out.println("Screen: " + welcome.getClass().getSimpleName());
		print(welcome.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String kind = v instanceof Button ? "button" : v.isClickable() ? "link" : "text";
			System.out.println("  " + kind + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
