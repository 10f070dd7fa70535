package tw.com.Drameza.HealthClass;

import tw.com.Drameza.AppTestBase;

/** A member with a full profile on the service, logged in from the welcome screen to the drawer. */
abstract class DrawerSteps extends AppTestBase {

	/** Fills a stand-in member's profile on the service, as sign-up would have. */
	protected void profile(String account, String password) throws Exception {
		soap("MemberRegister", "UpdateUser", "Username", account, "oldPwd", password, "FirstName", "Ann", "DisplayName", "Annie",
				"isMale", "false", "Mail", account, "Birthday", "1980-05-06T00:00:00");
		soap("Plan", "UpdateMemberPlanType2_V3", "Username", account, "Password", password, "age", "40", "gender", "0",
				"height", "165", "FtWeight", "60", "TgWeight", "55", "BloodType", "A", "BloodID", "1");
	}

	/** Adds the member with a full profile to the service and logs in. */
	protected DrawerActivity member(String account, String password) throws Exception {
		service.addMember(account, password, true);
		profile(account, password);
		return logIn(account, password);
	}
}
