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

	@Test
	public void searchByNameNicknameAndMorePages() throws Exception {
		service.addMember(ANN, PW, true);
		service.addMember(BOB, PW, true);
		profile(BOB, "Robert Brown", "Bobby");
		for (int i = 1; i <= 16; i++) {
			service.addMember(String.format("pal%02d@example.com", i), PW, true);
		}
		DrawerActivity drawer = logIn(ANN, PW);
		final View v = openSubscribe(drawer).getView();
		v.findViewById(R.id.tv_Subscribing).performClick();
		final ListView list = (ListView) ((View) v.findViewById(R.id.rl_users)).findViewById(R.id.lv_users);
		final String results = drawer.getString(R.string.str_subscribe_search_result);

		v.findViewById(R.id.ll_switch_name).performClick();
		search(v, "robert");
		waitFor("a name found", () -> row(list, R.id.tv_name, "Robert Brown") != null);
		v.findViewById(R.id.ll_switch_nickname).performClick();
		search(v, "Robert");
		waitFor("no nickname found", () -> (results + " (0)").equals(((TextView) v.findViewById(R.id.tv_search_result)).getText().toString()));
		search(v, "bobby");
		waitFor("a nickname found", () -> row(list, R.id.tv_nickname, "Bobby") != null);

		v.findViewById(R.id.ll_switch_account).performClick();
		search(v, "pal");
		final View footer = list.getAdapter().getView(0, null, list);
		waitFor("the first page", () -> list.getCount() > 1);
		laidOut(list).setSelection(list.getCount() - 1);
		waitFor("the second page", () -> laidOut(list) != null
				&& (results + " (16)").equals(((TextView) v.findViewById(R.id.tv_search_result)).getText().toString()));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	private static void search(View v, String text) {
		((TextView) v.findViewById(R.id.ed_search)).setText(text);
		v.findViewById(R.id.l_search_icon).performClick();
		idle();
	}
}
