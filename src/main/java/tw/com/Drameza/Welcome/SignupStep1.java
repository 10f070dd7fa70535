/*
 * Checks the typed account and password, then asks the server on a worker thread whether the
 * account is free, with this activity as the callback. The answer arrives in onHttpCallBack, which
 * switches to the UI thread and either opens SignupStep2 or shows a dialog. The account and
 * password fields are set in the click handler before the thread starts and read again in the
 * callback, so the values passed on are the ones typed at the moment of the click.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.adamelements.drameza.R;

import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/**
 * First signup step: takes the account (an e-mail address) and the password, asks the server
 * whether the account is still free, and opens SignupStep2 on success.
 */
public class SignupStep1 extends Activity implements HttpCallBack{
	
	private static final String TAG = "DrameZa";
	
	// 帳號、密碼
	private String m_strAccount = "";
	private String m_strPassword = "";
	
	private EditText m_edtAccount;
	private EditText m_edtPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup_step1);
		Util.addActivity(this);
		
		m_edtAccount = (EditText) findViewById(R.id.edt_account);
		m_edtPassword = (EditText) findViewById(R.id.edt_password);
		final Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the account is trimmed. The password is kept exactly as typed, with any
				// spaces counting toward the 6 characters.
				m_strAccount = m_edtAccount.getText().toString().trim();
				m_strPassword = m_edtPassword.getText().toString();
				
				// The account is sent as the mail address, so it must be one. The password needs
				// at least 6 characters, as the login asks.
				if(!Util.checkEmailAddress(m_strAccount)){
					Util.messageDialog(SignupStep1.this, getResources().getString(R.string.login_account_format_error));
				}else if(m_strPassword.length() < 6){
					Util.messageDialog(SignupStep1.this, getResources().getString(R.string.login_password_error));
				}else if(Util.isNetworkAvailable(SignupStep1.this)){
					// The check is a network call, so it runs off the UI thread, where Android
					// does not allow network access.
					new Thread(new Runnable(){
						@Override
						public void run() {
							SOAP.checkUserExistByUsername(SignupStep1.this, m_strAccount);
						}
					}).start();
				}else Util.messageDialog(SignupStep1.this, getResources().getString(R.string.str_http_network_error));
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
	public void onHttpCallBack(final String[] data) {
		// The callback may come on the worker thread, so the dialogs and the next activity are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "0" means the account is free and signup goes on. "50" means it already exists.
				if (data[0].equals("0")) {
					Bundle bundle2 = new Bundle();
					// SignupStep2 reads these two keys from its extras in onCreate, so both must
					// be set.
					bundle2.putString("Account", m_strAccount);
					bundle2.putString("Password", m_strPassword);
					Intent it = new Intent();
					it.setClass(SignupStep1.this, SignupStep2.class);
					it.putExtras(bundle2);
					SignupStep1.this.startActivity(it);
				} else if (data[0].equals("50")) {
					Log.d(TAG, "Account existed");
					Util.messageDialog(SignupStep1.this,
							getResources().getString(R.string.login_account_existed1),
							getResources().getString(R.string.login_account_existed2));
				} else {
					Log.d(TAG, "Message" + data[1]);
					// Any other code is shown after the generic error text in parentheses, so an
					// answer of "12" appears as "(12)".
					Util.messageDialog(SignupStep1.this,
							getResources().getString(R.string.str_http_unknown_error) + "(" + data[0] + ")");
				}
			}
		});
	}
}
