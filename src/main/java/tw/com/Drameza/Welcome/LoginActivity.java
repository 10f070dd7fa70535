/*
 * Logs a member or organizer in: it checks the typed credentials, then runs a chain of SOAP
 * requests on worker threads whose replies all come back through onHttpCallBack on the UI thread.
 * A successful login leads to user info, then member plan, then user setting, and organizers
 * upload a push token first. Each step stores its reply in the user data or user setting content
 * provider, and the last step opens DrawerActivity. Replies that don't name themselves in data[0]
 * are routed by m_intHttpCode, which each worker sets just before its call. One shared processing
 * dialog, m_Dialog, stays open across the chain until a final success or error.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.AutoResizeTextView;
import tw.com.Drameza.Util.Util;

/**
 * Acts as the HttpCallBack for every SOAP call it starts, so the SOAP layer reports results back
 * to this same instance.
 */
public class LoginActivity extends Activity implements HttpCallBack {

	private static final String TAG = "DrameZa";

	/**
	 * Polled on the UI thread before DrawerActivity is opened; login waits while it is true.
	 */
	private boolean m_isProfileImageDownlading=false;
	private boolean m_isSignin = false;
	private boolean m_isLoginAsOrganizer = false;
	private boolean m_isForgetPassword = false;
	/**
	 * Pending request kind: one of the HTTP_ codes below, or 0 once a reply has been handled; used
	 * only for replies whose data[0] holds a status rather than a method name.
	 */
	private int m_intHttpCode = 0;
	private static final int HTTP_LOGIN = 1;	
	private static final int HTTP_GET_USERINFO = 2;
	private static final int HTTP_GET_MEMBERPLAN = 3;
	private static final int HTTP_GET_USERSETTING = 4;	
	private static final int HTTP_REACTIVATE = 5;

	/**
	 * Key in Util's shared preferences, written after a full successful login and read back to
	 * prefill the account field.
	 */
	private static final String PREF_LAST_LOGIN_ACCOUNT = "Last Login Account";

	// 本地端錯誤代碼
	private static final int ERROR_ACCOUNT_EMPTY = 1001;
	private static final int ERROR_PASSWORD_EMPTY = 1011;	
	
	private Button m_btnLogin;
	private EditText m_edAccount;
	private EditText m_edPassword;
	private TextView m_tvForget;

	private String m_strAccount;
	private String m_strLastAccount;
	private String m_strPassword;
	private String m_strProfileUrl;
	private String m_strProfileFile;
    private String m_strName;
    private String m_strNickname;
    private String m_strBloodType;
    private int m_intMcYear;
    private int m_intMcMonth;
    private int m_intMcDay;
	private double m_dHeight;
    private double m_dWeight;
    private int m_intHeightType;
    private int m_intWeightType;
    private int m_intBirthYear;
    private int m_intBirthMonth;
    private int m_intBirthDay;
    private boolean m_isMale;
	private Dialog m_Dialog;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before setCustomActionBar because the title it picks depends on
		// m_isLoginAsOrganizer.
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		m_isSignin = intent.getBooleanExtra("isSignin", false);
		m_isLoginAsOrganizer = intent.getBooleanExtra("isLoginAsOrganizer", false);
		
		setCustomActionBar();
		
		setContentView(R.layout.layout_login);

		m_edAccount = (EditText) findViewById(R.id.edt_account);
		m_edPassword = (EditText) findViewById(R.id.edt_password);

		m_tvForget = (AutoResizeTextView) findViewById(R.id.txt_forgot_password);
		// improve the auto resize text
		m_tvForget.setMaxLines(2);		
		
		m_btnLogin = (Button) findViewById(R.id.btn_ok);
		
		TextView tvGuest = (TextView) findViewById(R.id.txt_guest);

		// Only plain logins prefill the last account; when the isSignin extra is true the field is
		// left blank.
		if (!m_isSignin) {
			SharedPreferences sp = Util.getSharedPreferences(this);
			m_strLastAccount = sp.getString(PREF_LAST_LOGIN_ACCOUNT, "");
			m_edAccount.setText(m_strLastAccount);
		}
		
		m_btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are copied into fields here because the worker threads and later save
				// steps read m_strAccount and m_strPassword, not the edit boxes.
				m_strAccount = m_edAccount.getText().toString();
				m_strPassword = m_edPassword.getText().toString();
					
				int error = CheckInput(m_strAccount, m_strPassword);
				if( error == ERROR_ACCOUNT_EMPTY ) {
					Util.messageDialog(LoginActivity.this, getResources().getString(R.string.login_account_format_error));
				}
				else if( error == ERROR_PASSWORD_EMPTY ) {
					Util.messageDialog(LoginActivity.this, getResources().getString(R.string.login_password_error));
				}
				else {
					loginServer();
				}
			}
		});

		m_tvForget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		// Guest entry skips the server login and opens SignupStep2 with account "guest" and an
		// empty password.
		tvGuest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("Account", "guest");
				bundle.putString("Password", "");

				Intent intent = new Intent(LoginActivity.this,
						SignupStep2.class);
				intent.putExtras(bundle);
				Util.addActivity(LoginActivity.this);
				startActivity(intent);	
			}
		});
	}

	/**
	 * Returns 0 when input is usable, otherwise the first local error found; the account is
	 * checked before the password.
	 */
	private int CheckInput(String account, String password) {
		
		if( account.isEmpty() ) {
			return ERROR_ACCOUNT_EMPTY;
		}
		else if( (password.isEmpty()) || (password.length()<6)) {
			// A non-empty password that is too short gets the same code, so "abc12" (length 5)
			// returns ERROR_PASSWORD_EMPTY and shows the password error.
			return ERROR_PASSWORD_EMPTY;
		}
		
		return 0;
	}
	
	/**
	 * Replaces the action bar with a custom view whose title shows the member or organizer login
	 * text, and whose action text closes this screen.
	 */
	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_welcome);
		View v = actionbar.getCustomView();		
		TextView tv1 = (TextView) v.findViewById(R.id.txt_title);
		if( m_isLoginAsOrganizer ) {
			tv1.setText(getResources().getString(R.string.str_login_organizer));
		}
		else {
			tv1.setText(getResources().getString(R.string.str_login_member));
		}

		TextView tv2 = (TextView) v.findViewById(R.id.txt_action);

		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reuses m_Dialog if one is already showing, e.g. the one opened by uploadToken; after the
	 * login reply m_Dialog is null, so a new one is created.
	 */
	private void getUserInfo() {
		if( Util.isNetworkAvailable(this) ) {
			if( m_Dialog == null ) {
				m_Dialog = Util.showProcessingDialog(this, getString(R.string.str_read_user_data));	
			}
		
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The code is set inside the worker just before the request, so the reply is
					// matched to HTTP_GET_USERINFO.
					m_intHttpCode = HTTP_GET_USERINFO;
					SOAP.getUserInfo(LoginActivity.this, m_strAccount, m_strPassword);
				}
			}).start();
		}
		else {
			Util.messageDialog(this, getResources().getString(R.string.str_http_server_error));
		}
	}	
	
	
	/**
	 * No network check or dialog here, since it is only reached from the user info reply while the
	 * shared dialog is still open.
	 */
	private void getMemberPlan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_intHttpCode = HTTP_GET_MEMBERPLAN;
				SOAP.getMemberPlan(LoginActivity.this, m_strAccount, m_strPassword);
			}
		}).start();		
		
	}
	
	private void getUserSetting() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 2 for zh-CN locales, 1 otherwise
				int device = 1;
				// For example a zh_TW locale sends 1, because the country must also be CN.
				if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
					device = 2;
				}				
				
				m_intHttpCode = HTTP_GET_USERSETTING;
				SOAP.getUserSettingV2(LoginActivity.this, m_strAccount, m_strPassword, device);		
			}
		}).start();
	}
	
	
	/**
	 * Stores the user info reply: data[3] to data[10] map to the profile columns, and the profile
	 * image URL and file are also kept in fields.
	 */
	private void saveUserData(String[] data) {
		Uri uri = UserDataTable.CONTENT_URI;
		
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
	
		boolean isHasRecord = false;
		
		// For an organizer login, a different account already stored as Type 1 causes every local
		// user row and the Subscribed, Subscribing, Newsfeed and LastUpdated tables to be emptied
		// first.
		if( m_isLoginAsOrganizer ) {
			String selection = "Type = 1";
			Cursor c = getContentResolver().query(UserDataTable.CONTENT_URI,
					UserDataTable.Projection, selection, null, "Account DESC");
			
			if( c.moveToFirst() ) {
				// Compares the stored account, read from index 1 of the projection, with the one
				// just logged in.
				String account = c.getString(1);
				if( !account.equals(m_strAccount) ) {
					// not the same, clear all users
					getContentResolver().delete(UserDataTable.CONTENT_URI, "", null);
	
					DBHelper dbHelper = new DBHelper(this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
	
					String strCmd = "DELETE FROM Subscribed";
					db.execSQL(strCmd);
	
					strCmd = "DELETE FROM Subscribing";
					db.execSQL(strCmd);
	
					strCmd = "DELETE FROM Newsfeed";
					db.execSQL(strCmd);
	
					strCmd = "DELETE FROM LastUpdated";
					db.execSQL(strCmd);
	
					db.close();
					
				}
			}
			c.close();
		}
		
		
		// Clears the isUsing flag on every row that has it, so the row written below is the only
		// one marked as in use.
		values.put("isUsing", 0);
		getContentResolver().update(uri, values, "isUsing = 1", null);
		
		values.clear();
		
		// Checks whether this account already has a row, which decides between insert and update
		// below.
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };
		Cursor c = getContentResolver().query(UserDataTable.CONTENT_URI,
				UserDataTable.Projection, selection, selectionArgs, "Account DESC");

		if (c.moveToFirst()) {
			isHasRecord = true;
		}
		c.close();
		
		values.put("Account", m_strAccount);
		values.put("Password", m_strPassword);
		values.put("isUsing", 1);
		values.put("Name", data[3]);
		values.put("NickName", data[4]);
		values.put("BeMale", data[5]);
		values.put("Phone", data[6]);
		values.put("Email", data[7]);
		m_strProfileUrl = data[8];
		values.put("ImageUrl", data[8]);
		m_strProfileFile = data[9];
		values.put("Image", data[9]);
		values.put("Birth", data[10]);
		// Local time in yyyy-MM-dd'T'HH:mm:ss form, e.g. 2020-01-31T08:05:09.
		values.put("lastUpdated", strnow);

		if( m_isLoginAsOrganizer ) {
			values.put("Type", "1");
		}
		
		// A new row gets zero or empty body data and planId 0; an existing row keeps its values,
		// since they are not in the update set.
		if (!isHasRecord) {
			values.put("Weight", 0);
			values.put("Height", 0);
			values.put("Age", 0);
			values.put("Menstrual", "");
			values.put("BloodType", "");
			values.put("planId", 0);
			
			if (getContentResolver().insert(uri, values) != null) {
				Log.d(TAG, "User data added");
			}
		} else {
			getContentResolver().update(uri, values, selection, selectionArgs);
		}

	}

	/**
	 * Stores the member plan reply (indices 2, 4, 5, 7, 9, 11) with an update only; it relies on
	 * saveUserData having created the row earlier in the chain.
	 */
	private void saveUserData2(String[] data) {
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };

		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);

		values.put("Age", data[2]);
		values.put("Height", data[4]);
		values.put("Weight", data[5]);
		values.put("planId", data[7]);
		values.put("BloodID", data[11]);
		values.put("Menstrual", data[9]);
		values.put("lastUpdated", strnow);			

		getContentResolver().update(uri, values, selection, selectionArgs);
	}	
	
	
	/**
	 * Stores the user setting JSON for this account, inserting or updating its row, with defaults
	 * of "0" for the measurement types and "1" for the switches.
	 */
	private void saveUserSetting(String data) {
		Uri uri = UserSettingTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };

		ContentValues values = new ContentValues();

		String strSetBloodPressure = "0";
		String strSetGlucose = "0";
		String strSetWeight = "0";
		String strSetHeight = "0";
		String strSetTemperature = "0";
		String strSetPower = "1";
		String strSetRemind = "1";
		String strSetTarget = "1";
		String strSetPublish = "1";
		String strToken = "";
		
		boolean isHasRecord = false;

		Cursor c = getContentResolver().query(UserSettingTable.CONTENT_URI,
				UserSettingTable.Projection, selection, selectionArgs, "Account DESC");

		if (c.moveToFirst()) {
			isHasRecord = true;
		}
		c.close();

		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);

			// Each array element overwrites the same variables, so when the array holds several
			// objects the last one wins; an empty array keeps all defaults.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				strSetBloodPressure = jo.getString("SetBloodPressure");
				strSetGlucose = jo.getString("SetGlucose");
				strSetWeight = jo.getString("SetWeight");
				strSetHeight = jo.getString("SetHeight");
				strSetTemperature = jo.getString("SetTemperature");
				strSetPower = jo.getString("SetPower");
				strSetRemind = jo.getString("SetRemind");
				strSetTarget = jo.getString("SetTarget");
				strSetPublish = jo.getString("SetPublish");
				strToken = jo.getString("token");
				
				// A blank publish setting from the server is treated as the default "1".
				if( strSetPublish.trim().isEmpty() ) {
					strSetPublish = "1";
				}
			}
		}
		catch (JSONException e) {
			// On a parse error, fields read before the failure keep their new values and the rest
			// keep their defaults; the row is still saved.
			e.printStackTrace();
		}

		values.put("Account", m_strAccount);
		values.put("BPType", strSetBloodPressure);
		values.put("GlucoseType", strSetGlucose);
		values.put("WeightType", strSetWeight);
		values.put("HeightType", strSetHeight);
		values.put("TempeType", strSetTemperature);
		values.put("SetPower", strSetPower);
		values.put("SetRemind", strSetRemind);
		values.put("SetTarget", strSetTarget);
		values.put("SetPublish", strSetPublish);
		values.put("Token", strToken);

		if (isHasRecord) {
			getContentResolver().update(uri, values, selection, selectionArgs);
		}
		else {
			if (getContentResolver().insert(uri, values) != null) {
				Log.d(TAG, "User setting added");
			}
		}

		// Only organizer logins keep the server token, under "Server Token" in the default shared
		// preferences.
		if( (!strToken.isEmpty()) && (m_isLoginAsOrganizer) ) {
	        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        sharedPrefs.edit().putString("Server Token", strToken).apply();	
		}
	}	
	
	
	/**
	 * Writes the password just used, with a fresh lastUpdated, into this account's user row.
	 */
	private void saveNewPassword() {
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };

		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);		
		
		values.put("Password", m_strPassword);
		values.put("lastUpdated", strnow);		

		getContentResolver().update(uri, values, selection, selectionArgs);
	}	
	
	
	/**
	 * Removes this account's user data and user setting rows, so a chain that fails after saving
	 * user info leaves no partial local record.
	 */
	private void restore() {
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };

		ContentResolver cr = getContentResolver();
		cr.delete(uri, selection, selectionArgs);		
		
		uri = UserSettingTable.CONTENT_URI;
		cr.delete(uri, selection, selectionArgs);
	}	
	
	private void loginServer() {
		if( Util.isNetworkAvailable(this) ) {
			// Opens a new dialog each time; it is dismissed and cleared when the login reply
			// arrives.
			m_Dialog = new Dialog(this, R.style.common_dialog);
			m_Dialog.setContentView(R.layout.layout_processing);
			TextView tvText = (TextView) m_Dialog.findViewById(R.id.text);
			tvText.setText(getResources().getString(R.string.login_processing));
			m_Dialog.show();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
				
					m_intHttpCode = HTTP_LOGIN;
					SOAP.loginByCustomer(LoginActivity.this, m_strAccount,
							m_strPassword, "116");
				}
			}).start();
		}
			else {
				Util.messageDialog(this, getResources().getString(R.string.str_http_server_error));
			}
	}
	
	/**
	 * Shown when login reports the account is not activated; the cancel button is relabelled to
	 * resend the activation email.
	 */
	private void accountActivate() {
		final Dialog dialog = new Dialog(this, R.style.common_dialog);
		dialog.setContentView(R.layout.layout_question_dialog);
		TextView tvText = (TextView) dialog.findViewById(R.id.txt_message);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.txt_message_title);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		Button btnResent = (Button) dialog.findViewById(R.id.btn_cancel);
		
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.str_account_not_activated_title));
		tvText.setText(getResources().getString(R.string.str_account_not_activated));
		btnResent.setText(getResources().getString(R.string.str_account_resent_activate_email));
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});
		
		btnResent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Util.isNetworkAvailable(LoginActivity.this)) {
					m_Dialog = new Dialog(LoginActivity.this, R.style.common_dialog);
					m_Dialog.setContentView(R.layout.layout_processing);
					TextView tvText = (TextView) m_Dialog.findViewById(R.id.text);
					tvText.setText(getResources().getString(R.string.str_account_activate_email_resending));
					m_Dialog.show();

					new Thread(new Runnable() {
						@Override
						public void run() {
							// The reply comes back through the HTTP_REACTIVATE case, which closes
							// the processing dialog and reports the result.
							m_intHttpCode = HTTP_REACTIVATE;
							SOAP.sendVerificationEmail(LoginActivity.this, m_strAccount);					
						}
					}).start();
				}
				else {
					Util.messageDialog(LoginActivity.this, getResources().getString(R.string.str_http_server_error));
				}	
				// The question dialog closes whether or not the resend started.
				dialog.dismiss();
			}
		});
		
		dialog.show();			
	}
	
	
	/**
	 * Organizer-only step between login and user info: it uploads the stored push registration id
	 * before the data chain continues.
	 */
	private void uploadToken() {
		if( Util.isNetworkAvailable(this) ) {
			m_Dialog = Util.showProcessingDialog(this, getString(R.string.str_read_user_data));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = DBHelper.getC2DMRegId(LoginActivity.this);
					if( !token.isEmpty() ) {				
						// Uses the lowercased country code, falling back to "en" when it is not in
						// the list; en_US gives "us", which becomes "en", and zh_TW gives "tw".
						String language = Locale.getDefault().getCountry().toLowerCase();
						String arrlangs[] = {"en", "tw", "cn", "jp", "es", "fr", "de", "kr", "ru"};
						if( !Arrays.asList(arrlangs).contains(language)) {
							language = "en";
						}
						
						// Only a zh language with country CN takes the PN upload; en_CN still uses
						// the GCM call.
						if( language.equals("cn") && Locale.getDefault().getLanguage().equals("zh") ) {
							SOAP.updatePNToken_V2(LoginActivity.this, m_strAccount, m_strPassword, token, language);
						}
						else {
							SOAP.updateGcmToken_V2(LoginActivity.this, m_strAccount, m_strPassword, token, language);
						}							
					}
					else {
						// With no stored token there is nothing to upload, so the chain goes
						// straight to user info.
						getUserInfo();
					}
				}
			}).start();		
		}
		else {
			Util.messageDialog(this, getResources().getString(R.string.str_http_server_error));
		}
		
	}
	
	/**
	 * Every SOAP reply lands here on a worker thread and is moved to the UI thread. Named replies
	 * carry their status in data[1]; the others carry it in data[0] and are routed by
	 * m_intHttpCode.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Final step of the chain: on success it saves the settings, remembers the account
				// for prefill, and opens DrawerActivity with this account's credentials.
				if (data[0].equals("GetUserSettingV2")) {          // GetUserSettingV2
					m_intHttpCode = 0;
					if (data[1].equals("0")) {
						
						saveUserSetting(data[2]);

						SharedPreferences sp = Util.getSharedPreferences(LoginActivity.this);
						sp.edit().putString(PREF_LAST_LOGIN_ACCOUNT, m_strAccount).apply();
						
						if( m_isForgetPassword ) {
							saveNewPassword();
						}					
						
						Bundle bundle = new Bundle();
						bundle.putString("Account", m_strAccount);
						bundle.putString("Password", m_strPassword);

						Intent intent = new Intent(LoginActivity.this,
								DrawerActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("isLoginAsOrganizer", m_isLoginAsOrganizer);
						// you should clear the history after login
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);

						while(m_isProfileImageDownlading ) {
							SystemClock.sleep(100);
						}
						
						if( m_Dialog != null ) {
							m_Dialog.dismiss();
						}					
						
						// This screen is finished before the drawer is started, so back does not
						// return to the login form.
						finish();
						startActivity(intent);

					}
					else {
						if( m_Dialog != null ) {
							m_Dialog.dismiss();
						}
						
						Log.d(TAG, "Get user setting error");
						// The data saved so far for this account is dropped before the error is
						// shown.
						restore();
						Util.messageDialog(LoginActivity.this, getResources().getString(R.string.str_update_data_error));
					}
							
				}
				else if (data[0].equals("UpdateToken_V2")) {         // UpdateToken_V2 
					// 不論是否返回錯誤，繼續執行登入(e.g. parameter error)
					getUserInfo();					
				}
				else if (data[0].equals("GetMemberPlanType2_V2")) {          // GetMemberPlanType2_V2
					m_intHttpCode = 0;
					if (data[1].equals("0")) {
						// The plan is saved before getUserSetting starts, and the dialog stays
						// open for that last step.
						saveUserData2(data);
						getUserSetting();
					}
					else {
						if( m_Dialog != null ) {
							m_Dialog.dismiss();
						}						
						Log.d(TAG, "Get user data error");
						restore();
						Util.messageDialog(LoginActivity.this, getResources().getString(R.string.str_update_data_error));
					}					
				}
				else {

					switch (m_intHttpCode) {
					case HTTP_LOGIN:
						m_intHttpCode = 0;
						// close dialog
						if (m_Dialog != null) {
							m_Dialog.dismiss();
							// Cleared so getUserInfo opens a fresh dialog for the data chain.
							m_Dialog = null;
						}

						// Status "0" means login succeeded; organizers go through uploadToken
						// first, members go straight to user info.
						if (data[0].equals("0")) {
							if( m_isLoginAsOrganizer ) {
								uploadToken();
							}
							else {
								getUserInfo();
							}
						}
						else if (data[0].equals("2")) {     // 密碼錯誤
							Log.d(TAG, "Account or password error");
							Util.messageDialog(LoginActivity.this, getResources()
									.getString(R.string.password_lock_alert));
						}
						else if (data[0].equals("4")) {		// 尚未開通帳號
							Log.d(TAG, "Account not activated");				
							accountActivate();
						}
						else if (data[0].equals("5")) {		// 查無此用戶代碼
							Log.d(TAG, "Account not exist");
							Util.messageDialog(LoginActivity.this, getResources()
									.getString(R.string.login_account_not_exist));
						}
						else if (data[0].equals("6")) {      // 帳號被鎖住
							Log.d(TAG, "Account lock");
							Util.messageDialog(LoginActivity.this, getResources()
									.getString(R.string.password_locked));
						}
						else {
							// Any other status shows the generic error with the code appended,
							// e.g. "(3)".
							Util.messageDialog(
									LoginActivity.this,
									getResources().getString(
											R.string.str_http_unknown_error)
											+ "(" + data[0] + ")");
						}

						break;

					case HTTP_GET_USERINFO:
						m_intHttpCode = 0;
						// On success the user row is written and the member plan request follows;
						// on failure the chain stops with no local rows removed.
						if (data[0].equals("0")) {
							saveUserData(data);
							getMemberPlan();
							
						}
						else {
							if( m_Dialog != null ) {
								m_Dialog.dismiss();
							}						
							Log.d(TAG, "Get user data error");
							Util.messageDialog(LoginActivity.this, getResources().getString(R.string.str_update_data_error));
						}
						
						break;
						
					case HTTP_REACTIVATE:
						m_intHttpCode = 0;
						// close dialog
						if (m_Dialog != null) {
							m_Dialog.dismiss();
						}
						
						if (data[0].equals("0")) {
							Util.messageDialog(LoginActivity.this, getResources()
									.getString(R.string.str_account_activate_email_resend));
						}
						else {
							Util.messageDialog(
									LoginActivity.this,
									getResources().getString(
											R.string.str_http_unknown_error)
											+ "(" + data[0] + ")");
						}
						break;						
					}
				}
			}
		});
	}
}
