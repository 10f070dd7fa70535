/*
 * Fourth signup screen: it receives the fields gathered so far plus isMale, lets the user choose a
 * birthday in an overlay date picker, and then either checks the account with the server or, for
 * the guest account, goes straight to SignupStep5. The Done button copies the picker's date into
 * m_intYear, m_intMonth and m_intDay and sets m_isBirthdaySetted, which the Next button requires.
 * For other accounts, Next starts a background thread that calls SOAP.checkUserExist with this
 * activity as the HttpCallBack. onHttpCallBack then moves on when the status is "0" and shows a
 * dialog for any other status.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

public class SignupStep4 extends Activity implements HttpCallBack{
	
	private static final String TAG = "DrameZa";
	
	// 帳號、密碼、名字、暱稱、照片、性別、生日
	private String m_strAccount = "";
	private String m_strPassword = "";
	private boolean m_isMale;
	
	/**
	 * Starting date for the picker. m_intMonth starts 0-based for DatePicker.init but holds a
	 * 1-based month once Done has been pressed.
	 */
	private int m_intYear = 1990;
	private int m_intMonth = 0;
	private int m_intDay = 1;
	
	/**
	 * Set only when Done accepts a date; Next refuses to continue while it is false.
	 */
	boolean m_isBirthdaySetted = false;
	
	private String m_strName;
	private String m_strNickname;
	private String m_strPhotoFile;
	
	View m_vDatePicker;
	DatePicker m_DatePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup04);
		Util.addActivity(this);
		
		Bundle bundle = this.getIntent().getExtras();
		m_strAccount = bundle.getString("Account");
		m_strPassword = bundle.getString("Password");
		m_strName = bundle.getString("Username");
		m_strNickname = bundle.getString("Nickname");
		m_strPhotoFile = bundle.getString("PhotoFile");
		m_isMale = bundle.getBoolean("isMale");
		
		final TextView tvDate = (TextView) findViewById(R.id.txt_date);
		
		final Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		m_vDatePicker = (View) findViewById(R.id.date_picker);
		m_DatePicker = (DatePicker) m_vDatePicker.findViewById(R.id.datePicker1);
		View vCancel = m_vDatePicker.findViewById(R.id.txt_cancel);
		View vDone = m_vDatePicker.findViewById(R.id.txt_done);
		
		// No change listener is given, so the chosen date is read from the picker only when Done
		// is tapped.
		m_DatePicker.init(m_intYear, m_intMonth, m_intDay, null);
		
		tvDate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_vDatePicker.setVisibility(View.VISIBLE);
			}
		});
		vCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_vDatePicker.setVisibility(View.INVISIBLE);
			}
		});
		vDone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_intYear = m_DatePicker.getYear();
				// DatePicker months run from 0 to 11, so 1 is added: March comes back as 2 and is
				// stored as 3.
				m_intMonth = m_DatePicker.getMonth()+1;
				m_intDay = m_DatePicker.getDayOfMonth();
				if(Util.correctDateOrNot(m_intYear, m_intMonth, m_intDay)){
					// Shown as year / month / day with a two-digit month and day, e.g. 1990 / 03 /
					// 05; for a date that Util.correctDateOrNot rejects, the overlay stays open
					// and a dialog is shown instead.
					tvDate.setText(""+m_intYear + " / " + String.format("%02d", m_intMonth) + " / " + String.format("%02d", m_intDay));
					m_isBirthdaySetted = true;
					m_vDatePicker.setVisibility(View.INVISIBLE);
				}else Util.messageDialog(SignupStep4.this, getString(R.string.str_time)+" "+getString(R.string.failure));
			}
		});
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(m_isBirthdaySetted){
					// Both the guest path and the server check run only when
					// Util.isNetworkAvailable returns true; otherwise a network error dialog is
					// shown.
					if(Util.isNetworkAvailable(SignupStep4.this)){
						new Thread(new Runnable(){
							// This is built when the Runnable is created, so it uses the date as
							// it stood at the click: 1990, 3 and 5 give 1990-03-05T00:00:00.
							String birthday = ""+m_intYear + "-" + String.format("%02d", m_intMonth) + "-" + String.format("%02d", m_intDay) + "T00:00:00";
							@Override
							public void run() {
								// The literal account "guest" skips the existence check and
								// forwards the data directly; any other account waits for
								// onHttpCallBack to decide.
								if (!m_strAccount.equals("guest"))
								    SOAP.checkUserExist(SignupStep4.this, m_strAccount, m_strName, birthday, "YOUR_SERVICE_KEY");
								else {
									Bundle bundle2 = new Bundle();
									bundle2.putString("Account", m_strAccount);
									bundle2.putString("Password", m_strPassword);
									bundle2.putString("Username", m_strName);
									bundle2.putString("Nickname", m_strNickname);
									bundle2.putString("PhotoFile", m_strPhotoFile);
									bundle2.putBoolean("isMale", m_isMale);
									// The birth month sent from here on is 1-based, as stored by
									// the Done button.
									bundle2.putInt("BirthYear", m_intYear);
									bundle2.putInt("BirthMonth", m_intMonth);
									bundle2.putInt("BirthDay", m_intDay);
									Intent it = new Intent();
									it.setClass(SignupStep4.this, SignupStep5.class);
									it.putExtras(bundle2);
									SignupStep4.this.startActivity(it);
								}
							}
						}).start();
					}else Util.messageDialog(SignupStep4.this, "", getResources().getString(R.string.str_http_network_error));
				}else Util.messageDialog(SignupStep4.this, getResources().getString(R.string.str_signup_birthday_error));
			}
		});
	}
	
	private void setCustomActionBar(){
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_signup);
		
		View v = actionbar.getCustomView();
		v.findViewById(R.id.img_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.exitActivity(1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onHttpCallBack(final String[] data) {
		// runOnUiThread posts the dialogs and startActivity to the main thread, whichever thread
		// calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// data[0] holds a status code: "0" moves on to SignupStep5 with the same extras as
				// the guest path, "50" and "51" show the account-existed dialog, and any other
				// code logs data[1] and shows a single-message dialog.
				if (data[0].equals("0")) {
					Bundle bundle2 = new Bundle();
					bundle2.putString("Account", m_strAccount);
					bundle2.putString("Password", m_strPassword);
					bundle2.putString("Username", m_strName);
					bundle2.putString("Nickname", m_strNickname);
					bundle2.putString("PhotoFile", m_strPhotoFile);
					bundle2.putBoolean("isMale", m_isMale);
					bundle2.putInt("BirthYear", m_intYear);
					bundle2.putInt("BirthMonth", m_intMonth);
					bundle2.putInt("BirthDay", m_intDay);
					Intent it = new Intent();
					it.setClass(SignupStep4.this, SignupStep5.class);
					it.putExtras(bundle2);
					SignupStep4.this.startActivity(it);
				} else if (data[0].equals("50")) {
					Log.d(TAG, "Account existed");
					Util.messageDialog(SignupStep4.this,
							getResources().getString(R.string.login_account_existed1),
							getResources().getString(R.string.login_account_existed2));
				} else if (data[0].equals("51")) {
					Log.d(TAG, "生日 + 姓名存在");
					Util.messageDialog(SignupStep4.this,
							getResources().getString(R.string.login_account_existed1),
							getResources().getString(R.string.login_account_existed2));
				} else {
					Log.d(TAG, "Message" + data[1]);
					Util.messageDialog(SignupStep4.this,
							getResources().getString(R.string.login_account_existed2));			
				}
			}
		});
	}
}
