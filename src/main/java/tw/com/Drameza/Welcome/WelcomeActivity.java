/*
 * Serves as the entry screen: it either signs a stored user in automatically or offers a new
 * account, login or guest signup. onCreate reads an optional account, function code and
 * notification ID from the launching intent. Each onResume makes sure a push registration exists
 * for the device's region. It then queries the user-data content provider, whose isUsing column
 * marks the active account, to pick an account. When it finds one, it opens DrawerActivity with
 * the account, password and function code.
 */
package tw.com.Drameza.Welcome;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adamelements.drameza.R;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidpn.client.ServiceManager;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Util.Util;

public class WelcomeActivity extends Activity {
	
	Button m_BtnNewAccount;
	Button m_BtnLogin;
	TextView m_TvSkip;
	
	/**
	 * Nonzero function codes make onResume choose the account by special rules; the code is reset
	 * to 0 once it has been handed on.
	 */
	int m_intFunction;
	String m_strAccount;
	int m_intIdRemind;
	
	private static final String TAG = "DrameZa";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get intent
		Intent intent = getIntent();
		m_strAccount = intent.getStringExtra("Account");
		m_intFunction = intent.getIntExtra("Function", 0);
		m_intIdRemind = intent.getIntExtra("ID", 0);
		// The notification with the given ID is cancelled only when an account extra was passed;
		// the ID defaults to 0.
		if (m_strAccount != null)
		{
			NotificationManager nm = (NotificationManager) 
					getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(m_intIdRemind);
		}
		
		setContentView(R.layout.layout_welcome);
		m_BtnNewAccount	= (Button)findViewById(R.id.btn_new_account);
		m_BtnLogin	= (Button)findViewById(R.id.btn_login);
		m_TvSkip = (TextView)findViewById(R.id.txt_skip);
		
		//Setting image
		ImageView imgIcon = (ImageView) 
				findViewById(R.id.imageView1);
		Bitmap bmpIcon = 
				BitmapFactory.decodeResource(getResources(), R.drawable.icon_adam);
		
		// Scales the icon to 70% times the ratio of the dp1 dimension to Util's pixel size for one
		// dp; if both report the same pixels, a 200-pixel-wide bitmap becomes 140 wide.
		double dScreenFactor = getResources().getDimension(R.dimen.dp1);
		double dDpSize = Util.dpToPx(this, 1.0F);
		bmpIcon = Util.resizeBitmap(bmpIcon, 
				(int) (bmpIcon.getWidth()*0.7*dScreenFactor/dDpSize), 
				(int) (bmpIcon.getHeight()*0.7*dScreenFactor/dDpSize));
		imgIcon.setImageBitmap(bmpIcon);
		
		m_BtnNewAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, SignupStep1.class);
				startActivity(intent);
			}
		});
		m_BtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				intent.putExtra("isLoginAsOrganizer", true);
				startActivity(intent);
			}
		});
		
		m_TvSkip.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Skipping starts signup at step two under the fixed account "guest" with an empty
				// password, bypassing step one.
				bundle.putString("Account", "guest");
				bundle.putString("Password", "");
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, SignupStep2.class);
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});
	} //END onCreate(Bundle savedInstanceState)
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// type 1 selects the registration stored for mainland-China locales and 0 covers all
		// others, matching the service setRegID picks; registration runs only while the ID for the
		// current region is empty.
		int type = 0;
		if (Locale.getDefault().getLanguage().equals("zh")
				&& Locale.getDefault().getCountry().equals("CN")) //Mainland
			type = 1;
		if (DBHelper.getC2DMRegId(this, type).isEmpty())
			setRegID();
		
		Uri uri = UserDataTable.CONTENT_URI;
		ContentValues cvalues = new ContentValues();
		String selection="";
		Cursor c;
		String strAccount="";
		String strPassword="";
		boolean isLogined=false;
		SimpleDateFormat sdf = 
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		//Check function from notification
		Log.d(TAG, "Function = "+m_intFunction+", Account = "+m_strAccount);
		// As written by this method, isUsing 1 marks the signed-in account, 0 a signed-out regular
		// account and 2 a signed-out guest; rows are read with column 1 as account and column 2 as
		// password.
		if (m_intFunction > 0)
		{
			// For push-message functions, the first Type 1 account not marked 2, by descending
			// account, is signed in; the account holding isUsing 1 is demoted first, so the active
			// mark moves to the chosen one.
			if (m_intFunction == DrawerActivity.FUNCTION_CODE_ANDROIDGCM || m_intFunction == DrawerActivity.FUNCTION_CODE_ANDROIDPN)
			{
				selection = "Type = 1 AND isUsing != 2";
				c = getContentResolver().query(UserDataTable.CONTENT_URI, 
			    	UserDataTable.Projection, selection, null, "Account DESC");
				if (c.moveToFirst()) {
				    isLogined = true;
				    m_strAccount = c.getString(1);
				    strPassword = c.getString(2);
				    
				    //Update DB
					Cursor cUsing = getContentResolver().query(UserDataTable.CONTENT_URI, 
							UserDataTable.Projection, "isUsing = 1", null, "Account DESC");
					if (cUsing.moveToFirst())
						strAccount = cUsing.getString(1);
					cUsing.close();
					selection = "isUsing = 1";
		        	if (strAccount.equals("guest"))
		        		cvalues.put("isUsing", 2);
		        	else
		        		cvalues.put("isUsing", 0);
					cvalues.put("lastUpdated", strnow);
					// The selection "isUsing = 1" demotes every currently active row at once, but
					// the value (2 or 0) is decided from the first such row only.
					getContentResolver().update(uri, cvalues, selection, null);
					cvalues.clear();
					
					//Update DB for new sign-in account
		        	selection = "Account = ?";
		        	cvalues.put("isUsing", 1);
		        	cvalues.put("lastUpdated", strnow);
					getContentResolver().update(uri, cvalues, selection,
							new String[] { m_strAccount });
				}
				c.close();
				
			}
			else
			{
				// Other functions name a specific account. If it is already active it is used as
				// is; if it is 0, the active account is demoted and this one promoted; a row with
				// 2 or no row leaves isLogined false, so this screen stays.
				selection = "Account = ?";
				c = getContentResolver().query(UserDataTable.CONTENT_URI, 
						UserDataTable.Projection, selection,
						new String[] { String.valueOf(m_strAccount) }, "Account DESC");
				if (c.moveToFirst()) 
				{
					int isUsing = c.getInt(0);
					if (isUsing == 1)
					{
						isLogined = true;
						strPassword = c.getString(2);
					}					
					else if (isUsing == 0)
					{
						isLogined = true;
						strPassword = c.getString(2);
						c.close();
						selection = "isUsing = 1";
						c = getContentResolver().query(UserDataTable.CONTENT_URI, 
				            	UserDataTable.Projection, selection, null, "Account DESC");
						if (c.moveToFirst()) 
						{
							strAccount = c.getString(1);
							selection = "Account = ?";
				        	if (strAccount.equals("guest"))
				        		cvalues.put("isUsing", 2);
				        	else
				        		cvalues.put("isUsing", 0);
							cvalues.put("lastUpdated", strnow);
							getContentResolver().update(uri, cvalues, selection,
									new String[] { strAccount });
						}
						c.close();
						selection = "Account = ?";
						cvalues.clear();
						cvalues.put("isUsing", 1);
						cvalues.put("lastUpdated", strnow);
						getContentResolver().update(uri, cvalues, selection,
								new String[] { String.valueOf(m_strAccount) });
						
					}
				}
				c.close();
			}
		} 
		else
		{
			// With no function code, automatic sign-in needs at least one Type 1 row and then uses
			// the row marked isUsing 1; without one, the buttons stay on screen.
			selection = "Type = 1";
			c = getContentResolver().query(UserDataTable.CONTENT_URI, 
			    	UserDataTable.Projection, selection, null, "Account DESC");
					
			if (c.moveToFirst()) {
				c.close();
				selection = "isUsing = 1";
			    c = getContentResolver().query(UserDataTable.CONTENT_URI, 
			    	UserDataTable.Projection, selection, null, "Account DESC");
			    if (c.moveToFirst()) {
				    isLogined = true;
				    m_strAccount = c.getString(1);
				    strPassword = c.getString(2);
			    }
			}		
		}
		c.close();
		
		if (isLogined)
		{
			Bundle bundle = new Bundle();
			bundle.putString("Account", m_strAccount);
			bundle.putString("Password", strPassword);
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, DrawerActivity.class);
			intent.putExtra("Function", m_intFunction);
			// Reset before starting, so a later onResume on this activity takes the plain branch
			// instead of repeating the notification handling.
			m_intFunction = 0;
			intent.putExtras(bundle);
			// CLEAR_TOP with SINGLE_TOP reuses an existing DrawerActivity in the task and removes
			// activities above it, rather than stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
		
	}
	
	/**
	 * Registers for push messages: zh-CN locales start the androidpn ServiceManager with the
	 * gohealth icon, and every other locale registers with GCM under SENDER_ID.
	 */
	private void setRegID()
	{
		//Check region for setting GCM or androidpn
		if (Locale.getDefault().getLanguage().equals("zh")
				&& Locale.getDefault().getCountry().equals("CN"))
		{	
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.gohealth);
			serviceManager.startService();
		}
		else
		{
			GCMRegistrar.register(this, SENDER_ID);
		}		
	}

}
