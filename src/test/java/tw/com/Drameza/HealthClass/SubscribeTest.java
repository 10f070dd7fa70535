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

		v.findViewById(R.id.tv_Subscribing).performClick();
		((TextView) v.findViewById(R.id.ed_search)).setText("bob@");
		v.findViewById(R.id.l_search_icon).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		waitFor("search results", () -> row(list, R.id.tv_account, BOB) != null);
		assertEquals(drawer.getString(R.string.str_subscribe_search_result) + " (1)", ((TextView) v.findViewById(R.id.tv_search_result)).getText().toString());

		TextView button = (TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe);
		assertEquals(drawer.getString(R.string.str_subscribe_action), button.getText().toString());
		button.performClick();
		waitFor("the request sent", () -> drawer.getString(R.string.str_subscribe_request_sent).equals(dialogText()));
		dialogOk();
		String[] confirm = soap(cb -> SOAP.getConfirmListForSubscription(cb, BOB, PW, "2009-01-01T00:00:00"));
		assertTrue(confirm[2], confirm[2].contains("\"Account\":\"" + ANN + "\"") && confirm[2].contains("\"Status\":0"));

		button = (TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe);
		assertEquals(drawer.getString(R.string.str_subscribe_tobeaccept), button.getText().toString());
		button.performClick();
		idle();
		dialogOk();
		waitFor("the request withdrawn", () -> drawer.getString(R.string.str_subscribe_action)
				.equals(((TextView) row(list, R.id.tv_account, BOB).findViewById(R.id.btn_subscribe)).getText().toString()));
		confirm = soap(cb -> SOAP.getConfirmListForSubscription(cb, BOB, PW, "2009-01-01T00:00:00"));
		assertTrue(confirm[2], confirm[2].contains("\"Status\":3"));
	}
}
