/*
 * The button trims the typed address and checks it locally. Only a valid address is sent to the
 * server, and only when a network is available. A background thread makes the SOAP call with this
 * activity as its callback. onHttpCallBack then moves to the UI thread, closes the processing
 * dialog kept in m_Dialog and shows the result. m_strEmail is written by the click and read by the
 * thread.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/**
 * Forgotten password: takes the account's e-mail address and asks the server to send a mail for
 * resetting the password.
 */
public class ForgetPasswordActivity extends Activity implements HttpCallBack {

	private EditText m_edtEmail;
	private String m_strEmail;
	private Dialog m_Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_forget_password);

		m_edtEmail = (EditText) findViewById(R.id.edt_account);
		Button btnSend = (Button) findViewById(R.id.btn_ok);

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strEmail = m_edtEmail.getText().toString().trim();
				if( !Util.checkEmailAddress(m_strEmail) ) {
					Util.messageDialog(ForgetPasswordActivity.this, getResources().getString(R.string.login_account_format_error));
				}
				else {
					sendEmail();
				}
			}
		});
	}

	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		// Only the custom view is shown, so the back arrow and title come from the inflated
		// layout.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_setting);
		View v = actionbar.getCustomView();
		View vBack = v.findViewById(R.id.img_back);
		TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
		TextView tvSave = (TextView) v.findViewById(R.id.txt_save);

		tvTitle.setText(getResources().getString(R.string.str_forget_password_title));
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Nothing to save here: the mail is sent with the button under the address.
		tvSave.setVisibility(View.GONE);
	}

	private void sendEmail() {
		if( Util.isNetworkAvailable(this) ) {
			// Kept in a field so that onHttpCallBack can close it when the answer comes.
			m_Dialog = Util.showProcessingDialog(this, getString(R.string.str_processing));

			new Thread(new Runnable() {
				@Override
				public void run() {
					// customer id "116" as at login
					int languageType = Integer.valueOf(getResources().getString(R.string.use_language_Type));
					// The answer comes back through onHttpCallBack, not as a return value.
					SOAP.sendEmailToResetPassword(ForgetPasswordActivity.this, m_strEmail, "116", languageType);
				}
			}).start();
		}
		else {
			// No request is made without a network, so no processing dialog is left open.
			Util.messageDialog(this, getResources().getString(R.string.str_http_server_error));
		}
	}

	@Override
	public void onHttpCallBack(final String[] data) {
		// The callback may come from the worker thread, so the dialog and message work is posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared after dismissing, so a second callback does not dismiss an already
				// closed dialog.
				if( m_Dialog != null ) {
					m_Dialog.dismiss();
					m_Dialog = null;
				}

				// "0" means the mail has been sent.
				if( data[0].equals("0") ) {
					Util.messageDialog(ForgetPasswordActivity.this, getResources().getString(R.string.str_forget_password_sent));
				}
				else {
					// Any other status code is shown after the unknown-error text, for example
					// "(50)".
					Util.messageDialog(ForgetPasswordActivity.this,
							getResources().getString(R.string.str_http_unknown_error) + "(" + data[0] + ")");
				}
			}
		});
	}
}
