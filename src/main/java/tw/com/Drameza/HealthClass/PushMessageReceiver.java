/*
 * Handles Google Cloud Messaging callbacks for the app. onRegistered stores the device
 * registration id through DBHelper, and onMessage later reads it back. onMessage picks a user row
 * from UserDataTable, loads that account's stored server token from UserSettingTable, and posts a
 * notification only when the two tokens match. Tapping the notification opens WelcomeActivity with
 * the GCM function code, the account and the notification id, while onError and onUnregistered
 * only log.
 */
package tw.com.Drameza.HealthClass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.adamelements.drameza.R;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;

import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Welcome.WelcomeActivity;

public class PushMessageReceiver extends GCMBaseIntentService
{
	private static final String TAG = "DrameZa";	 
	
	public PushMessageReceiver()
	{  
		super("YOUR_GCM_SENDER_ID");	
	}
	
	public PushMessageReceiver(String senderId)
	{  
		super(senderId);	
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Log.d(TAG, "GCM message received!");
		
		Bundle extras = intent.getExtras();
	    // Messages without extras are ignored, and without a "msg" key the notification text stays
	    // empty.
	    if (extras != null) 
	    {
	        String msg = "";
	        if (extras.containsKey("msg")) 
	        {
	            msg = extras.getString("msg");
	        }
	        
		    String selection = null;
			ContentResolver resolver = this.getContentResolver();
			Cursor c;
			
			// Selects users of Type 1 whose isUsing is not 2. When several rows match, the Account
			// DESC order puts the greatest account first.
			selection = "Type = 1 AND isUsing != 2";
			c = resolver.query(UserDataTable.CONTENT_URI, UserDataTable.Projection, selection, null,
				                  "Account DESC");	
			if (c.moveToFirst())
			{
				String account;
				String servertoken;
				// Column 1 of UserDataTable.Projection holds the account name.
				account = c.getString (1);
				// Closed here because c is reassigned to the settings query next.
				c.close();
				
				// 伺服器推播的token存在資料庫
				selection = "Account= ?";
				c = resolver.query(UserSettingTable.CONTENT_URI, null, selection, new String[] { account },
			                       "Account DESC");
				if (c.moveToFirst())
				{
					// servertoken is the token the server stored for this account's login device.
					servertoken = c.getString (c.getColumnIndex("Token"));
					
					// 若push notification裝置與使用者登入id的裝置相同 , 才能接受收此訊息
					String devicetoken = DBHelper.getC2DMRegId (context);
					
					// A null stored token fails this comparison, so no notification is posted.
					if (devicetoken.equals(servertoken))
					{	
						// 依時間產生 Notify 的ID
						Calendar ca; 
						int notifyId;
						ca = Calendar.getInstance();
						// Example: day 100 at 13:45:07 gives (100*24+13)*60+45 = 144825. Then
						// 144825*60 + 7 = 8689507. The largest value, about 31.7 million, fits
						// in an int.
						notifyId = (ca.get (Calendar.DAY_OF_YEAR)*24  + ca.get (Calendar.HOUR_OF_DAY))*60 +
							   ca.get (Calendar.MINUTE); 
						// The full seconds are added, so ids repeat only within one second, and a
						// repeated id replaces the earlier notification.
						notifyId = notifyId*60 + ca.get (Calendar.SECOND);
							
						Intent it;
						PendingIntent pi;
						it = new Intent(context, WelcomeActivity.class);
						// These extras carry the GCM function code, the account and the
						// notification id to WelcomeActivity.
						it.putExtra("Function", DrawerActivity.FUNCTION_CODE_ANDROIDGCM);
						it.putExtra("Account", account);
						it.putExtra("ID", notifyId);
						// notifyId is also the request code, so each notification gets its own
						// PendingIntent. With the same code, FLAG_UPDATE_CURRENT overwrites the
						// older intent's extras.
						pi = PendingIntent.getActivity(context,	notifyId, it, PendingIntent.FLAG_UPDATE_CURRENT);
							
						//指定通知種類
						NotificationCompat.Builder notify;  
						notify = new NotificationCompat.Builder(context)
									.setSmallIcon(R.drawable.gohealth)
									.setContentTitle (context.getResources().getString (R.string.app_name))
									.setContentInfo(msg)			   	   
									.setDefaults(Notification.DEFAULT_ALL)
									.setContentIntent(pi);
								
						//送出通知
						NotificationManager nm;	  
						nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.notify (notifyId, notify.build());					
					}	
				}
			}		
			// Closes whichever cursor c holds last: the user query when it found no row, otherwise
			// the settings query.
			c.close();  
	    }  
	}
	
	@Override  
	public void onError(Context context, String errorId) 
	{  
		// Registration errors are only logged, and errorId is not used.
		Log.v (TAG,"C2DMReceiver error 失敗");
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId)  
	{  
		Log.v (TAG,"C2DMReceiver Register 成功");
		Log.v (TAG,"C2DMReceiver registrationId = " + registrationId);
		// onMessage later compares this stored id with the server token; the third argument is
		// passed as 0.
		DBHelper.insertC2DMRegId(context, registrationId, 0);
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{  
		Log.v (TAG,"C2DMReceiver UnRegister 沒註冊");  
	  
	}
	
	
}
