/*
 * Lets a user change their password. The old password and the account arrive as intent extras.
 * Save runs CheckAccount against the three input fields, and a valid entry starts
 * SOAP.updatePassword on a worker thread with this activity as the callback. onHttpCallBack then
 * either stores the new password through UserDataTable and returns it to the caller, returns a
 * logout flag, or shows a server error. m_intHttpCode connects the request to its reply, so it
 * must be set before the request is sent.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adamelements.drameza.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

public class SetAccountActivity extends Activity implements HttpCallBack{
	private final static String TAG = "SetAccountActivity";
	private String m_strAccount = "";
	private String m_strPassword = "";
	private String m_strNewPassword = "";
	
	private Dialog m_Dialog;
	
	/**
	 * Tag for the pending request; onHttpCallBack acts only while m_intHttpCode holds it.
	 */
	private final static int HTTP_CHANGEPASSWORD  	= 1; 
	
	/**
	 * Codes from CheckAccount; 0 means every check passed.
	 */
	private final static int ERROR_PASSWORD_EMPTY   = 1011; 
	private final static int ERROR_PASSWORD_LENTH   = 1012; 
	private final static int ERROR_CURRENT_PASSWORD = 1013; 
	private final static int ERROR_CONFIRM_PASSWORD = 1014; 
	
	int m_intHttpCode = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setCustomActionBar();
		setContentView(R.layout.layout_setting_account);
		
        // The extras must hold Account and Password; the stored Password is what the
        // current-password field must equal.
        Bundle bd=this.getIntent().getExtras();
        m_strAccount = bd.getString("Account");
        m_strPassword = bd.getString("Password");
        
        //widget 
		TextView tvAccount 	= (TextView) findViewById(R.id.edt_account);
		tvAccount.setText(m_strAccount);
		
	}
	
    private void setCustomActionBar() {
		ActionBar actionbar= getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_setting);
	 
		View v = actionbar.getCustomView();
		View vBack 			= v.findViewById(R.id.img_back);
		TextView tvSave 	= (TextView) v.findViewById(R.id.txt_save);
		TextView tvTitle 	= (TextView) v.findViewById(R.id.txt_title);
		tvTitle.setText(getResources().getString(R.string.account_info));
		
		// Back leaves with RESULT_CANCELED and sends no request.
		vBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();  			
			}
		});
		
		tvSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				// Empty and too-short input share one message; the other two failures each have
				// their own.
				int result = CheckAccount();
				switch(result) {
				case ERROR_PASSWORD_EMPTY:
					Util.messageDialog(SetAccountActivity.this,getResources().getString(R.string.login_password_error));
					break;
				case ERROR_PASSWORD_LENTH:
					Util.messageDialog(SetAccountActivity.this,getResources().getString(R.string.login_password_error));
					break;
				case ERROR_CURRENT_PASSWORD:
					Util.messageDialog(SetAccountActivity.this,getResources().getString(R.string.current_password_error));
					break;
				case ERROR_CONFIRM_PASSWORD:
					Util.messageDialog(SetAccountActivity.this,getResources().getString(R.string.confirm_password_error));
					break;
				case 0:
					// Without a network connection the click ends here with no message.
					if(Util.isNetworkAvailable(SetAccountActivity.this)){
						m_Dialog = Util.showProcessingDialog(SetAccountActivity.this, getResources().getString(R.string.str_synchronizing));
						new Thread(new Runnable() { 	// network request, run it off the UI thread
				              @Override 
				              public void run() 
				              { 
				            	  // Set before the request starts so the reply is recognized in
				            	  // onHttpCallBack.
				            	  m_intHttpCode = HTTP_CHANGEPASSWORD;
				            	  SOAP.updatePassword(SetAccountActivity.this,m_strAccount,m_strPassword,m_strNewPassword);		
		 	            	  
				              } 
				        }).start();		
					}
					break;
				}
			}
		}); 		
	}
    
    
    /**
     * Checks run in a fixed order and the first failure wins. For example, current "abc12", new
     * "secret1", confirm "secret2" fails on length, because "abc12" has only 5 characters, before
     * the mismatch is ever compared.
     */
    private int CheckAccount(){
    	int result = 0;
    	EditText edtCurrentPassword	= (EditText)findViewById(R.id.edt_current_password);
    	EditText edtNewPassword		= (EditText)findViewById(R.id.edt_new_password);
    	EditText edtConfirmPassword	= (EditText)findViewById(R.id.edt_confirm_password);
        
        String strCurrentPassword 	= edtCurrentPassword.getText().toString();
        String strNewPassword 		= edtNewPassword.getText().toString();
        String strConfirmPassword 	= edtConfirmPassword.getText().toString();
        
        if(	strCurrentPassword.isEmpty() 	|| 
        	strNewPassword.isEmpty()        ||
			strConfirmPassword.isEmpty() ){		
        	result = ERROR_PASSWORD_EMPTY;    
		}else{
        	
			if(  strCurrentPassword.length()  < 6 	||
				 strNewPassword.length()      < 6 	||
				 strConfirmPassword.length()  < 6 ){
				result = ERROR_PASSWORD_LENTH;
			}else{
				if( !strCurrentPassword.equals(m_strPassword)){
	        		result = ERROR_CURRENT_PASSWORD;
	        	}else if( !strNewPassword.equals(strConfirmPassword) ){
				        	result = ERROR_CONFIRM_PASSWORD;
			    }else {
			    	// m_strNewPassword is set only here, on success; the worker thread and
			    	// saveUserData both read it.
			    	m_strNewPassword = strNewPassword;
			    	result = 0;
			    }
			}                     		
		}    	
    	return result;
    	
    }
	
	/**
	 * Writes the new password and a local-time lastUpdated stamp to every row that matches the
	 * account.
	 */
	private void saveUserData(){
		Uri uri 			= UserDataTable.CONTENT_URI;
        String selection 	= "Account= ?";
        String datetime_format 	= "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdf 	= new SimpleDateFormat(datetime_format);
        Date now = new Date();
        String strnow = sdf.format(now);
        
		ContentValues values = new ContentValues();
   		values.put("Password", m_strNewPassword);	        		
   		values.put("lastUpdated", strnow);
   		getContentResolver().update(uri, values, selection, new String[]{ m_strAccount });	
   		
	}


	@Override
	public void onHttpCallBack(final String[] data) {
		// The reply is handled on the UI thread, because it touches the dialog, toasts and
		// finish().
		runOnUiThread(new Runnable(){ 
            @Override 
            public void run() { 
            	if(m_intHttpCode == HTTP_CHANGEPASSWORD){
            		// Cleared first, so a later callback with no request pending is ignored.
            		m_intHttpCode = 0;
            		if(m_Dialog != null) m_Dialog.dismiss();
            		// A reply of "0" saves locally and returns NewPassword; "2" returns
            		// Logout=true with RESULT_OK; any other value leaves the activity open with an
            		// error dialog.
            		if( data[0].equals("0") ){
            			saveUserData();
        				Toast.makeText(getApplicationContext(), getString(R.string.str_save_success), Toast.LENGTH_SHORT).show();
                    	Bundle bundle = new Bundle();
                    	bundle.putString("NewPassword", m_strNewPassword);			        	
    		        	Intent intent =new Intent();
    		        	intent.putExtras(bundle);
                    	setResult(RESULT_OK, intent);
                    	finish();
            		}else if(data[0].equals("2")){
            			Bundle bundle = new Bundle();
		        		bundle.putBoolean("Logout",true);						        					        		
						Intent intent =new Intent();
						intent.putExtras(bundle);
		        		setResult(RESULT_OK, intent);
		        		finish();
		        		
					}else{
						Util.messageDialog(SetAccountActivity.this,getResources().getString(R.string.str_http_server_error));
					}	        	
            					        	      
            	}
            }			
		});
	}
}
