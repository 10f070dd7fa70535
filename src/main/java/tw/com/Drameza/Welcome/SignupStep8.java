/*
 * Final sign-up screen: it collects an optional menstrual-cycle date, then registers the account
 * either as a local guest or on the server. onCreate unpacks the profile gathered by earlier steps
 * and either calls addAccount at once (male) or shows a date picker whose Next button calls it.
 * For a named account, addAccount starts a worker thread that uploads the profile and photo
 * through SOAP, and onHttpCallBack receives each reply on the UI thread, writes or removes the
 * local rows and closes the screen. m_intHttpCode records which request is pending, so replies
 * that carry no method name can be matched to the request that produced them.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.Drameza.HealthClass.DrawerActivity;
import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/**
 * Implements HttpCallBack so the SOAP helpers can report results back through onHttpCallBack.
 */
public class SignupStep8 extends Activity implements HttpCallBack {
	
	private static final String TAG = "DrameZa";
	public static final String strCode = "YOUR_DATA_CODE";
	
	/**
	 * Request codes kept in m_intHttpCode; 0 means no request is pending. Replies to
	 * createNewUser2 and updateUserSetting are matched by the method name in data[0] rather than
	 * by these codes.
	 */
	private static final int HTTP_CHECK_USEREXIST = 1;
	private static final int HTTP_UPLOAD_PROFILEIMAGE = 2;
	private static final int HTTP_CREATE_NEWUSER = 3;
	private static final int HTTP_UPDATE_MEMBERPLAN = 4;
	private static final int HTTP_UPDATE_USERSETTING = 5;
	/**
	 * Passed unchanged to the SOAP create-user calls, as is strCell.
	 */
	public static final String strSecCode = "1400";
	public static final String strCell = "";
	private static final int HTTP_CREATE_NEWUSER2 = 6;
	private boolean m_isMale;
	private int m_intBirthYear;
	private int m_intBirthMonth;
	private int m_intBirthDay;
	private int m_intHeightType;
	private double m_dHeight;
	private int m_intWeightType;
	private double m_dWeight;
	private String m_strBloodType;
	private int  m_intBloodType;
	private int m_intAge;
	private String m_strUserId;
	private String m_strTempPhoto;
	private String m_strPhotoFile;
	private String m_strNow = "";
	
	/**
	 * Stays at these defaults when the picker is never shown, so for a male user m_strMc becomes
	 * "1900-01-01T00:00:00".
	 */
	private int m_intMcYear = 1900;
	private int m_intMcMonth = 1;
	private int m_intMcDay = 1;
	private String m_strBirthday = "";
	private String m_strMc = "";
	
	/**
	 * Set only when the Done button accepts a valid date; saveData stores an empty Menstrual value
	 * while it is false.
	 */
	private boolean m_isMcDateSetted = false;
	private String m_strName;
	private String m_strAccount;
	private String m_strPassword;
	private String m_strNickname;
	private Dialog m_Dialog;
	private View m_vDatePicker;
	private DatePicker m_DatePicker;
	/**
	 * Written just before each worker thread starts and reset to 0 when that request's reply is
	 * handled.
	 */
	private int m_intHttpCode = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomActionBar();
		Util.addActivity(this);
		
		// The starting Intent must carry extras, or bd is null and the reads below fail; a missing
		// int or double key reads as 0.
		Bundle bd = this.getIntent().getExtras();
		m_strAccount = bd.getString("Account");
		m_strPassword = bd.getString("Password");
		m_strName = bd.getString("Username");
		m_strNickname = bd.getString("Nickname");
		m_strPhotoFile = bd.getString("PhotoFile");
		m_isMale = bd.getBoolean("isMale");
		m_intBirthYear = bd.getInt("BirthYear");
		m_intBirthMonth = bd.getInt("BirthMonth");
		m_intBirthDay = bd.getInt("BirthDay");
		m_intHeightType = bd.getInt("HeightType");
		m_dHeight = bd.getDouble("Height");
		m_intWeightType = bd.getInt("WeightType");
		m_dWeight = bd.getDouble("Weight");
		m_strBloodType = bd.getString("BloodType");
		m_intBloodType = bd.getInt("BloodID");
		
		// Male users have no menstrual date to enter, so registration starts at once and no layout
		// is set.
		if(m_isMale){
			addAccount();
		}else{
			setContentView(R.layout.layout_signup08);
			
			TextView tvDate = (TextView) findViewById(R.id.txt_date);
			m_vDatePicker = findViewById(R.id.date_picker);
			m_DatePicker = (DatePicker) m_vDatePicker.findViewById(R.id.datePicker1);
			View vCancel = m_vDatePicker.findViewById(R.id.txt_cancel);
			View vDone = m_vDatePicker.findViewById(R.id.txt_done);
			Button btnNext = (Button) findViewById(R.id.btn_ok);
		
			// The picker opens on today's date. DatePicker months are 0-based, hence the +1 here
			// and the -1 passed to init.
			Calendar calendar = Calendar.getInstance();
			m_intMcYear = calendar.get(Calendar.YEAR);
			m_intMcMonth = calendar.get(Calendar.MONTH) + 1;
			m_intMcDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			m_DatePicker.init(m_intMcYear, m_intMcMonth - 1, m_intMcDay, null);
			
			tvDate.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					m_vDatePicker.setVisibility(View.VISIBLE);
				}
			});
			
			vCancel.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					m_vDatePicker.setVisibility(View.INVISIBLE);
				}
			});
			
			vDone.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					// Copied into the fields before validation, so a rejected date still
					// overwrites them even though m_isMcDateSetted is not set.
					m_intMcYear =  m_DatePicker.getYear();
					m_intMcMonth =  m_DatePicker.getMonth() + 1;
					m_intMcDay =  m_DatePicker.getDayOfMonth();
					
					if(Util.correctDateOrNot(m_intMcYear, m_intMcMonth, m_intMcDay)){
						// Shows the date as "Y / MM / DD"; for example, month 3 and day 7 appear
						// as "03" and "07".
						tvDate.setText(String.format("%02d", m_intMcYear) + " / " + String.format("%02d", m_intMcMonth) + " / " +String.format("%02d", m_intMcDay));
						m_isMcDateSetted = true;
						m_vDatePicker.setVisibility(View.INVISIBLE);
					}else{
						Util.messageDialog(SignupStep8.this, getString(R.string.str_time) + " " + getString(R.string.failure));
					}
				}
			});
			
			btnNext.setOnClickListener(new View.OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					// Next refuses to continue until Done has accepted a date; the action bar's
					// Skip link calls addAccount without that check.
					if(m_isMcDateSetted){
						addAccount();
					}else{
						Util.messageDialog(SignupStep8.this, getResources().getString(R.string.str_signup_menstrual_cycle_error));
					}
				}
			});
		}
	}
	
	/**
	 * Builds the timestamp strings and the age, then takes the local guest path or the server
	 * path.
	 */
	private void addAccount(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		m_strNow = sdf.format(now);
		// Zero-pads month and day into an ISO-like midnight timestamp, so month 3 and day 7 give
		// "...-03-07T00:00:00".
		m_strBirthday = m_intBirthYear + "-" + String.format("%02d", m_intBirthMonth) + "-" + String.format("%02d", m_intBirthDay) + "T00:00:00";
		m_strMc = m_intMcYear + "-" + String.format("%02d", m_intMcMonth) + "-" + String.format("%02d", m_intMcDay) + "T00:00:00";
		
		Calendar calBirthday = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		
		// age in years, from the time elapsed since the birthday measured from the epoch
		calBirthday.set(m_intBirthYear, m_intBirthMonth - 1, m_intBirthDay);
		calendar.setTimeInMillis(System.currentTimeMillis() - calBirthday.getTimeInMillis());
		// For example, 25.5 elapsed years give a calendar year of 1995, so the age is 25; the
		// partial year is dropped.
		m_intAge = calendar.get(Calendar.YEAR) - 1970;
		
		// A guest account never contacts the server; its data is kept only in the local content
		// providers.
		if(m_strAccount.equals("guest")){
			// The guest's old rows in every table are removed first, so saveData starts from a
			// blank slate.
			removeGuest();
			String selection = "Type = 1 AND isUsing != 2";
			Cursor c = getContentResolver().query(UserDataTable.CONTENT_URI, UserDataTable.Projection, selection, null, "Account DESC");
	
		
			// If no other Type 1 row exists, all user rows are cleared, and the new guest row
			// written by saveData is then marked Type 1.
			if (c.moveToFirst()) {
				saveData();
			
			} else {
				getContentResolver().delete(UserDataTable.CONTENT_URI, "" , null);//delete all account data
				saveData();
			
				ContentValues values = new ContentValues(); 
				values.put("Type", "1");
				getContentResolver().update(UserDataTable.CONTENT_URI, values, "Account = 'guest'", null);
			}
			c.close();
			Bundle bundle = new Bundle();
			bundle.putString("Account", m_strAccount);
			bundle.putString("Password", m_strPassword);
			// CLEAR_TOP with SINGLE_TOP reuses any existing DrawerActivity and drops the
			// activities above it, after which Util.exitActivity closes the sign-up screens.
			Intent intent = new Intent(SignupStep8.this, DrawerActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Util.exitActivity();
		}else{
			// The processing dialog stays up until onHttpCallBack or the photo-failure path
			// dismisses it.
			if (Util.isNetworkAvailable(this)){
				m_Dialog = new Dialog(this, R.style.common_dialog);
				m_Dialog.setContentView(R.layout.layout_processing);
				TextView tvText = (TextView) m_Dialog.findViewById(R.id.text);
				tvText.setText(getResources().getString(R.string.str_signup_processing));
				m_Dialog.show();
				
				createNewUser2();
			}else{
				// With no network, nothing is saved and the screen stays open so the user can try
				// again.
				Util.systemMessageDialog(this.getApplicationContext(), "", getResources().getString(R.string.str_http_server_error));
			}
		}
	}
	
	/**
	 * Replaces the action bar with the sign-up layout: Skip registers without a menstrual date,
	 * and Back leaves through Util.exitActivity(1).
	 */
	private void setCustomActionBar(){
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(actionbar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_signup);
		
		View v = actionbar.getCustomView();	
		View vBack = v.findViewById(R.id.img_back);
		TextView tvSkip = (TextView) v.findViewById(R.id.txt_skip);
		tvSkip.setVisibility(View.VISIBLE);
		
		tvSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAccount();
			}
		});
		
		vBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.exitActivity(1);
			}
		});
	}
	
	/**
	 * Returns true without inflating any items, so no options menu entries appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes every guest row from the settings, reminder, range and measurement tables, and
	 * finally the guest's user row.
	 */
	private void removeGuest() {
		Uri uri = UserSettingTable.CONTENT_URI;
		String selection = "Account = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = RemindDataTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		uri = RangeDataTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		uri = BloodPressureTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		uri = GlucoseTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		uri = WeightTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		uri = TemperatureTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = UserDataTable.CONTENT_URI;
		selection = "Account = 'guest'";
		getContentResolver().delete(uri, selection, null);
	}
	
	/**
	 * Replaces this account's user row and settings row; deleting before inserting keeps at most
	 * one row per account.
	 */
	private void saveData(){
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };
		ContentValues values = new ContentValues();
		
		// isUsing 2 marks the row as the one in use; the guest path's query excludes such rows.
		values.put("isUsing", 2);
		values.put("Account", m_strAccount);
		values.put("Password", m_strPassword);
		values.put("Name", m_strName);
		values.put("NickName", m_strNickname);
		values.put("BeMale", m_isMale);
		values.put("Birth", m_strBirthday);
		values.put("Image", m_strPhotoFile);
		// The account name doubles as the e-mail address.
		values.put("Email", m_strAccount);
		values.put("Height", m_dHeight);
		values.put("Weight", m_dWeight);
		values.put("BloodID", m_intBloodType);
		values.put("tempPhoto", m_strTempPhoto);
		if(m_isMcDateSetted){
			values.put("Menstrual", m_strMc);
		}else{
			values.put("Menstrual", "");
		}
		// m_strUserId is null until the server returns an id, so the guest path stores planId
		// without one.
		values.put("planId", m_strUserId);
		values.put("lastUpdated", m_strNow);
		
		getContentResolver().delete(uri, selection, selectionArgs);
		getContentResolver().insert(uri, values);
		
		// The settings row starts with default unit types 0 for blood pressure, glucose and
		// temperature, keeps the chosen weight and height units, and turns power, reminder and
		// target settings on.
		uri = UserSettingTable.CONTENT_URI;
		selection = "Account= ?";
		values.clear();
		values.put("Account", m_strAccount);
		values.put("BPType", 0);
		values.put("GlucoseType", 0);
		values.put("WeightType", m_intWeightType);
		values.put("HeightType", m_intHeightType);
		values.put("TempeType", 0);
		values.put("SetPower", 1);
		values.put("SetRemind", 1);
		values.put("SetTarget", 1);
		
		getContentResolver().delete(uri, selection, selectionArgs);
		getContentResolver().insert(uri, values);
		
	}
	
	/**
	 * Reads the stored photo, compresses it and sends the whole profile in one CreateNewUserV3
	 * request from a worker thread.
	 */
	private void createNewUser2(){
		m_intHttpCode = HTTP_CREATE_NEWUSER2;
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				byte[] byteArray = null;
				Bitmap bmp = null;
				try {
					// The photo is read from app-private storage by name; if it is missing or
					// unreadable, bmp stays null and the else branch reports the failure.
					FileInputStream fis = openFileInput(m_strPhotoFile);
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(bmp != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Re-encodes the photo as JPEG at quality 90 before upload.
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					byteArray = stream.toByteArray();
					boolean isAgreement = true;
					
					// blood type ID 4 means the blood type is unknown
					if(m_intBloodType==4)
					{
						m_strBloodType="不知道";
					}
					
					// The language type comes from a string resource and must hold an integer, or
					// Integer.valueOf throws on this worker thread.
					int languageType=Integer.valueOf(SignupStep8.this.getResources().getString(R.string.use_language_Type));
					// Starts the plan on today's date (the yyyy-MM-dd part of m_strNow plus
					// midnight) and passes the entered weight as both current and target weight;
					// the remaining numbers and timestamps are fixed values.
					SOAP.createNewUserV3(SignupStep8.this, m_strAccount , m_strName, m_strBirthday, strCode, byteArray, m_strPhotoFile, m_strNickname, m_isMale, isAgreement, strCell, m_strAccount, m_strPassword, strSecCode, -1, 
							 m_intAge, (float)m_dHeight,m_strNow.substring(0, 10)+"T00:00:00", "2220-06-19T00:00:00", (float)m_dWeight, (float)m_dWeight, 
							 (float)1, (float)1, (float)1, (float)1, (float)1, (float)1, 1, 
							 1, "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", 
							 "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", 
							 "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", 60, 0, 
							 m_strBloodType, m_strMc, 0, 0, m_intWeightType, m_intHeightType, 0, 1, 1, 1, m_intBloodType, languageType);
				}else{
					// Back on the UI thread, clears the pending code and dialog and shows the
					// photo error; the screen stays open.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							m_intHttpCode = 0;
							if(m_Dialog != null){
								m_Dialog.dismiss();
							}
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.str_signup_upload_photo_error), null);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * First step of the step-by-step flow; a reply of "0" leads on to uploadProfileImage.
	 */
	private void checkUserExist(){
		m_intHttpCode = HTTP_CHECK_USEREXIST;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SOAP.checkUserExist(SignupStep8.this, m_strAccount , m_strName, m_strBirthday, strCode);
			}
		}).start();
	}
	
	/**
	 * Uploads the photo to temporary server storage; the returned path is then passed to
	 * createNewUser. If the photo can't be decoded, no request is sent.
	 */
	private void uploadProfileImage(){
		m_intHttpCode = HTTP_UPLOAD_PROFILEIMAGE;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				byte[] byteArray = null;
				Bitmap bmp = null;
				
				try {
					FileInputStream fis = openFileInput(m_strPhotoFile);
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(bmp != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					byteArray = stream.toByteArray();
					SOAP.uploadProfileImageToTemp(SignupStep8.this, byteArray, m_strPhotoFile);
				}
			}
		}).start();
	}
	
	/**
	 * path is the temporary image location returned by the upload step.
	 */
	private void createNewUser(final String path){
		m_intHttpCode = HTTP_CREATE_NEWUSER;
		new Thread(new Runnable() {
			private boolean isAgreement = true;
			
			@Override
			public void run() {
				SOAP.createNewUser(SignupStep8.this, m_strAccount , m_strName, m_strNickname, m_isMale, isAgreement, "", m_strAccount, m_strPassword, path, m_strBirthday, strSecCode, strCode);
			}
		}).start();
	}
	
	/**
	 * Sends the member plan with the same fixed values as createNewUser2; success leads on to
	 * updateUserSetting.
	 */
	private void updateMemberPlan(){
		m_intHttpCode = HTTP_UPDATE_MEMBERPLAN;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// blood type ID 4 means the blood type is unknown
				if(m_intBloodType==4)
				{
					m_strBloodType="不知道";
				}
				
				int languageType=Integer.valueOf(SignupStep8.this.getResources().getString(R.string.use_language_Type));
				SOAP.updateMemberPlan(SignupStep8.this, m_strAccount , m_strPassword,  -1, m_intAge, m_isMale, (float)m_dHeight,m_strNow.substring(0, 10)+"T00:00:00",  "2220-06-19T00:00:00", (float)m_dWeight, (float)m_dWeight, (float)1,  
						(float)1, (float)1, (float)1, (float)1, (float)1, 1, 1, "1900-01-01T06:00:00+08:00", 
						"1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", 
						"1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", "1900-01-01T06:00:00+08:00", 60, 0, m_strBloodType,
						m_strMc, m_intBloodType, languageType);
			}
		}).start();
	}
	
	/**
	 * Sends the unit and switch settings that saveData also writes locally.
	 */
	private void updateUserSetting(){
		m_intHttpCode = HTTP_UPDATE_USERSETTING;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SOAP.setUserSettingV3(SignupStep8.this, m_strAccount, m_strPassword, 0, 0, m_intWeightType, m_intHeightType, 0, 1, 1, 1, 1);
			}
		}).start();
	}
	
	/**
	 * Deletes the local user and settings rows for this account after a server failure, leaving no
	 * half-registered account on the device.
	 */
	private void restore(){
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = new String[] { m_strAccount };
		ContentResolver cr = getContentResolver();
		
		cr.delete(uri, selection, selectionArgs);
		uri = UserSettingTable.CONTENT_URI;
		cr.delete(uri, selection, selectionArgs);
		
	}

	/**
	 * Replies may arrive off the UI thread, so all handling, dialogs included, runs through
	 * runOnUiThread.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
        // For this reply, data[1] holds the result code, and "0" means success.
        if (data[0].equals("SetUserSettingV3")){
        	 m_intHttpCode = 0;
				if(data[1].equals("0")){
					Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.str_signup_complete_message), getResources().getString(R.string.str_signup_complete_title));
				}
				else{
					restore();
					Util.systemMessageDialog(SignupStep8.this.getApplicationContext(),data[1], getResources().getString(R.string.str_signup_upload_setting_error));
				}	
        }
        else if (data[0].equals("CreateNewUserV3"))
				{
					 // data[1] is the result code, data[2] the new user id on success, and data[5]
					 // the error message otherwise; codes "50" and "51" are shown as an existing
					 // account.
					 m_intHttpCode = 0;
				
						if(data[1].equals("0")){
							m_strUserId = data[2];
							saveData();
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.str_signup_complete_message), getResources().getString(R.string.str_signup_complete_title));
	
						}
						else if (data[1].equals("50") || data[1].equals("51")){
							restore();
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.login_account_existed1), getResources().getString(R.string.login_account_existed2));
							
						}
						else {
							restore();
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(),data[5], getResources().getString(R.string.str_signup_upload_setting_error));
							
						}
								
				}	
        else
        	switch (m_intHttpCode) {
				// Replies without a method name are matched to the request recorded in
				// m_intHttpCode. Each branch that starts the next request returns early so the
				// dialog stays open; every other outcome falls through to close it.
				case HTTP_CHECK_USEREXIST:
					m_intHttpCode = 0;
					// In this flow data[0] holds the result code: "0" means the account is free,
					// and "50" and "51" mean it already exists.
					if(data[0].equals("0")){
						uploadProfileImage();
						return;
					}else{
						if(data[0].equals("50")){
							Log.d("DrameZa", "Account existed");
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.login_account_existed1), getResources().getString(R.string.login_account_existed2));
						}else if(data[0].equals("51")){
							Log.d("DrameZa", "生日 + 姓名存在");	
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.login_account_existed1), getResources().getString(R.string.login_account_existed2));
						}else{
							Log.d("DrameZa", "Message" + data[1]);
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.login_account_existed2), null);
						}
					}
					break;
				case HTTP_UPLOAD_PROFILEIMAGE:
					m_intHttpCode = 0;
					// A non-empty data[0] is the temporary photo path, which is both sent to
					// createNewUser and kept for saveData's tempPhoto column.
					if(!data[0].isEmpty()){
						createNewUser(data[0]);
						m_strTempPhoto = data[0];
					}else{
						Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.str_signup_upload_photo_error), null);
					}
					return;
				case HTTP_CREATE_NEWUSER:
					m_intHttpCode = 0;
					// Codes "0", "10" and "11" count as created: data[1] is the user id, the local
					// rows are written, and the member plan is sent next.
					if(data[0].equals("0") ||
					   data[0].equals("10") ||
					   data[0].equals("11")){
						
						m_strUserId = data[1];
						saveData();
						updateMemberPlan();
						return;
						
					}else{
						if(data[0].equals("50")){
							Log.d("DrameZa", "Account existed");
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), getResources().getString(R.string.login_account_existed1), getResources().getString(R.string.login_account_existed2));
						}else{
							Log.d("DrameZa", "Message: " + data[2]);
							Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), data[1], getResources().getString(R.string.str_signup_fail));
						}
					}
					
					break;
				case HTTP_UPDATE_MEMBERPLAN:
					m_intHttpCode = 0;
					// Only "0" continues; any other code removes the local rows written after
					// creation and shows data[1].
					if(data[0].equals("0")){
						
						updateUserSetting();
						return;

					}else{
						restore();
						Util.systemMessageDialog(SignupStep8.this.getApplicationContext(), data[1], getResources().getString(R.string.str_signup_upload_plan_error));
					}
					break;
				default:
					break;
				}

				// Reached after any finished or failed reply: the dialog closes and
				// Util.exitActivity ends the sign-up screens.
				if(m_Dialog != null){
					m_Dialog.dismiss();
				}
				Util.exitActivity();
			}
		});
		
	}
}
