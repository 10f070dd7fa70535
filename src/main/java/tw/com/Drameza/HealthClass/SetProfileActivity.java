/*
 * Shows and edits a stored user profile: name, nickname, gender, birthday, menstrual date, height,
 * weight, blood type and photo. The profile is read from the user_data and user_setting content
 * providers, and edits are written back to them. For a signed-in account, onCreate first pulls
 * fresh data from the server through chained background SOAP calls (user info, then member plan,
 * then user setting). Each reply arrives in onHttpCallBack on the UI thread, is stored locally and
 * starts the next call. Saving validates and stores locally, then signed-in accounts push the
 * photo, user data, member plan and settings through a similar chain. m_intHttpCode records which
 * reply without a method name is awaited.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

public class SetProfileActivity extends Activity implements HttpCallBack
{
	private static final String TAG = "DrameZa";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
	 * gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_FROM_LIBRARY = 1;
    private static final int REQUEST_CODE_FROM_CAMERA = 0;
	private String m_strAccount = "";
	private String m_strPassword = "";
	/**
	 * File name of the profile JPEG in app-private storage; readData turns an empty value into the
	 * account name plus ".jpg", and saveData writes to that same name.
	 */
	private String m_strPhotoPath = "";
	/**
	 * Set from data[8] of the user info reply in saveUserData.
	 */
	private String m_strProfileUrl = "";
	/**
	 * Server path of the last uploaded photo, read from column 17 of user_data; uploadProfileImage
	 * sends it when no new picture was chosen.
	 */
	private String m_strTempPhoto;
	/**
	 * Set only by onActivityResult after a new picture is shown; it gates both the local JPEG
	 * write and the upload, and is returned to the caller on Back.
	 */
	private boolean m_isPhotoChanged = false;
	/**
	 * Progress dialog shared by the sync and save chains; a failure branch or the final step of
	 * each chain dismisses it.
	 */
	private Dialog m_Dialog;
	private View m_vLayoutPhoto;
	private ImageView m_imgPhoto;
	/**
	 * Full picked or loaded photo; the image view shows a resized circular copy, while this bitmap
	 * is what gets saved and uploaded.
	 */
	private Bitmap m_bmpPhoto;
	
	EditText m_edtName;
	EditText m_edtNickname;
	ImageView m_imgMale;
	ImageView m_imgFemale;
	TextView m_tvBirthday;
	TextView m_tvBloodType;
	TextView m_tvHeight;
	TextView m_tvHeightUnit1;
	TextView m_tvHeightUnit2;		
	TextView m_tvWeight;
	TextView m_tvMens;
	TextView m_tvSave;
	View m_vBirthday;
	View m_vBloodType;
	View m_vHeight;
	View m_vWeight;
	View m_vMens;
	
	/**
	 * Name and nickname are read back from the edit boxes only in saveData.
	 */
	String m_strName;
	String m_strNickname;
	boolean m_isMale;
	/**
	 * Both calendars are created only by readData when a user_data row exists for the account, and
	 * setupResources reads them, so that row must be present before the views are filled.
	 */
	Calendar m_calBirthday;
	Calendar m_calMens;	
	/**
	 * Plan start date from the member plan reply, trimmed in saveUserData2 and sent back by
	 * updateMemberPlan.
	 */
	String m_strPlanStartDate;
	/**
	 * Phone and email come from user_data and are passed unchanged to updateUser.
	 */
	String m_strPhone;
	String m_strEmail;
	/**
	 * Plan id from column 16 of user_data, sent with updateMemberPlan.
	 */
	int m_intPlanId;
	
	/**
	 * Height in centimetres and weight in kilograms are the values stored and sent; the per-unit
	 * fields below are split views of them.
	 */
	double m_dHeight;
	double m_dWeight;
	/**
	 * Age in whole years, recomputed whenever the birthday is loaded or picked.
	 */
	int m_intAge;
	String m_strBloodType; 
	/**
	 * Index into m_strBloodTypes from 0 to 4, where 4 is the "don't know" entry.
	 */
	int m_intBloodType;
	
	DatePicker m_dpBirthday;
	DatePicker m_dpMens;
	NumberPicker m_npHeight1;
	NumberPicker m_npHeight2;
	NumberPicker m_npHeight3;
	NumberPicker m_npWeight1;
	NumberPicker m_npWeight2;
	NumberPicker m_npWeight3;
	NumberPicker m_npBloodType;

	/**
	 * Integer part and tenths of height and weight in each unit. The picker listeners update only
	 * the set for the unit currently shown, so switching units brings back that unit's last
	 * numbers. The literals stay in use only when readData finds no row.
	 */
	private int m_intCm = 170;
	private int m_intMm = 0;
	private int m_intFoot = 6;
	private int m_intInch = 0;
	private int m_intKg = 50;
	private int m_intg = 0;
	private int m_intLb = 100;
	private int m_intLbm = 0;
	private int m_intSt = 10;
	private int m_intStm = 0;	
	/**
	 * Unit selections: weight 0 is kg, 1 lb and 2 st; height 0 is metric and 1 imperial. The other
	 * type fields are read from user_setting and sent back unchanged by updateUserSetting.
	 */
	int m_intWeightType;
	int m_intHeightType;
	int m_intBpType;
	int m_intGlucoseType;
	int m_intTempType;
	int m_intPowerType;
	int m_intRemindType;
	int m_intTargetType;
	/**
	 * True once a menstrual date has been parsed or picked; otherwise the label stays blank and an
	 * empty date is saved locally.
	 */
	boolean m_isMensSet = false;
	
	/**
	 * Guests edit and save only locally; no server call is started for them.
	 */
	boolean m_isGuest;
	boolean m_isCht;
	
	/**
	 * The last entry is replaced in setupResources with a localized string.
	 */
	String[] m_strBloodTypes = {"A", "B", "AB", "O", ""};
	/**
	 * Indexed by m_intWeightType and m_intHeightType; the height arrays ending in 0 hold the
	 * larger unit (cm, foot) and those ending in 1 the smaller one.
	 */
	String[] m_strWeightUnits = new String[3];
	String[] m_strHeightUnits0 = {"", ""};
	String[] m_strHeightUnits1 = {"", ""};
	/**
	 * Display formats chosen by m_languageDateType: 0 uses m_sdf1 with year, month and day
	 * markers, 1 uses the day-first m_sdf3, and any other value uses the month-first m_sdf2.
	 */
	SimpleDateFormat m_sdf1 = new SimpleDateFormat("yyyy'年'MM'月'dd'日'");
	SimpleDateFormat m_sdf2 = new SimpleDateFormat("MMM dd', 'yyyy");
	SimpleDateFormat m_sdf3 = new SimpleDateFormat("dd MMM ', 'yyyy");
	
	/**
	 * Tags stored in m_intHttpCode. onHttpCallBack switches only on the get-user-info, upload and
	 * update-user-data tags, because the other four replies carry their method name in data[0].
	 */
	private static final int HTTP_GET_USERINFO = 1;
	private static final int HTTP_GET_MEMBERPLAN = 2;
	private static final int HTTP_GET_USERSETTING = 3;
	private static final int HTTP_UPLOAD_PROFILEIMAGE = 4;
	private static final int HTTP_UPDATE_USERDATA = 5;
	private static final int HTTP_UPDATE_MEMBERPLAN = 6;
	private static final int HTTP_UPDATE_USERSETTING = 7;
	/**
	 * Reset to 0 by each handled reply.
	 */
	int m_intHttpCode = 0;
	/**
	 * Result of Util.languageDateType, which selects the date format for both date labels.
	 */
	int m_languageDateType = 0;
	/**
	 * Publish setting, default 1; read from the SetPublish column and sent by updateUserSetting.
	 */
	private int m_intPublishType=1;
	
	/**
	 * Takes the account, password and guest flag from the starting intent's extras, which must be
	 * present. It then builds the action bar and layout, loads local data and fills the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bd = getIntent().getExtras();
        m_strAccount = bd.getString("Account");
        m_strPassword = bd.getString("Password");
        m_isGuest = bd.getBoolean("isGuest");
        
        m_languageDateType = Util.languageDateType(this);
        // Runs after m_isGuest is known, because the action bar setup decides from it whether Save
        // starts disabled.
        setCustomActionBar();
		setContentView(R.layout.layout_setting_profile);
		// readData must come before setupResources, which fills the views and pickers from the
		// fields it loads.
		readData();
		setupResources();

		if(!m_isGuest)
		{			
			// Starts the sync chain getUserInfo, getMemberPlan, getUserSetting, and Save stays
			// disabled until the chain ends. Without a network connection nothing is started and
			// Save stays disabled.
			getUserInfo();	    //update user database
		}	    
	}
	
	/**
	 * Fills strings, views and listeners from the loaded fields. It runs from onCreate and again
	 * after the sync finishes, so every listener is set anew and the pickers are re-initialized
	 * from the refreshed values each time.
	 */
	private void setupResources()
	{
		// Get resources
		Resources res = getResources();
		// Index 4 becomes the localized "don't know" choice; the first four keep the fixed
		// letters.
		m_strBloodTypes[4] = res.getString(R.string.str_signup_idontknow);
		m_strWeightUnits[0] = res.getString(R.string.str_setting_kg);
		m_strWeightUnits[1] = res.getString(R.string.str_setting_lb);
		m_strWeightUnits[2] = res.getString(R.string.str_setting_st);
		m_strHeightUnits0[0] = res.getString(R.string.str_setting_cm);
		m_strHeightUnits0[1] = res.getString(R.string.str_setting_foot);
		m_strHeightUnits1[0] = res.getString(R.string.str_setting_mm);
		m_strHeightUnits1[1] = res.getString(R.string.str_signup_inch);
		
		m_imgPhoto = (ImageView)findViewById(R.id.img_profile);
		m_edtName = (EditText)findViewById(R.id.edt_name);
		m_edtNickname = (EditText)findViewById(R.id.edt_nickname);
		m_imgMale = (ImageView)findViewById(R.id.img_male);
		m_imgFemale = (ImageView)findViewById(R.id.img_female);		
		m_tvBirthday = (TextView)findViewById(R.id.txt_birthday);
		m_tvHeight = (TextView)findViewById(R.id.txt_height);
		m_tvWeight = (TextView)findViewById(R.id.txt_weight);
		m_tvBloodType = (TextView)findViewById(R.id.txt_blood_type);
		m_tvMens = (TextView)findViewById(R.id.txt_mens);
		m_vBirthday = findViewById(R.id.layout_birthday);
		m_vHeight = findViewById(R.id.layout_height);		
		m_vWeight = findViewById(R.id.layout_weight);		
		m_vBloodType = findViewById(R.id.layout_blood_type);
		m_vMens = findViewById(R.id.layout_mens);
		
		final View vHeightPicker = findViewById(R.id.height_picker);
		final View vWeightPicker = findViewById(R.id.weight_picker);
		final View vBloodTypePicker = findViewById(R.id.bloodtype_picker);
		final View vBirthPicker = findViewById(R.id.birthday_picker);	
		final View vMensPicker = findViewById(R.id.mens_picker);
		m_tvHeightUnit1 = (TextView)vHeightPicker.findViewById(R.id.txt_unit1);
		m_tvHeightUnit2 = (TextView)vHeightPicker.findViewById(R.id.txt_unit2);
		
		// The stored name is shown, then replaced for guests by a disabled guest label.
		m_edtName.setText(m_strName);
		if(m_isGuest)
		{
			//show 'Guest' and disable editing
			m_edtName.setText(getResources().getString(R.string.guest));
			m_edtName.setEnabled(false);
		}
		m_edtNickname.setText(m_strNickname);
			
		// Show blood type
		 m_strBloodType = m_strBloodTypes[m_intBloodType];
		// Shows the label looked up by m_intBloodType, which must be 0 to 4, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		m_tvBloodType.setText(m_strBloodType);

			// Show weight
		if(m_intWeightType == 0)
		{
			// Kilograms are rounded to one decimal: 68.27 gives round(682.7) = 683, then 68.3.
			double value = Math.round(m_dWeight * 10.0) / 10.0; 
			m_tvWeight.setText(Util.doubleTrans(value)+" "+m_strWeightUnits[0]);			
		}
		else if(m_intWeightType == 1)
		{								
			// Pound and stone labels use the integer and tenths split made in readData, not a
			// fresh conversion of m_dWeight; 150 and 5 shows as 150.5.
			m_tvWeight.setText(Util.doubleTrans(m_intLb+(double)m_intLbm/10)+" "+m_strWeightUnits[1]);			
		}
		else
		{			
			m_tvWeight.setText(Util.doubleTrans(m_intSt+(double)m_intStm/10)+" "+m_strWeightUnits[2]);
		}
			
		// Show height
		if(m_intHeightType == 0)
		{
			// Metric shows centimetres rounded to one decimal; imperial shows the whole feet and
			// inches from readData, such as 5 and 7.
			double value = Math.round(m_dHeight * 10.0) / 10.0; 
			m_tvHeight.setText(Util.doubleTrans(value)+" "+m_strHeightUnits0[0]);
		}
		else
			m_tvHeight.setText(m_intFoot+" "+m_strHeightUnits0[1]+" "+m_intInch+" "+m_strHeightUnits1[1]);
		
		// Show birthday
		Date date1 = m_calBirthday.getTime();
		Date date2 = m_calMens.getTime();
		m_isCht=(res.getConfiguration().locale.getCountry().equals("TW"));
		// The menstrual label stays blank until a date is set.
		if(m_languageDateType == 0){
			m_tvBirthday.setText(m_sdf1.format(date1));
			if(m_isMensSet)
				m_tvMens.setText(m_sdf1.format(date2));
			else
				m_tvMens.setText("");
		}else if(m_languageDateType == 1){
			m_tvBirthday.setText(m_sdf3.format(date1));
			if(m_isMensSet)
				m_tvMens.setText(m_sdf3.format(date2));
			else
				m_tvMens.setText("");
		}else{
			m_tvBirthday.setText(m_sdf2.format(date1));
			if(m_isMensSet)
				m_tvMens.setText(m_sdf2.format(date2));
			else
				m_tvMens.setText("");
		}
		
		// Show gender
		if(m_isMale)
		{
			// The menstrual row is shown only for female profiles; the two gender buttons below
			// switch it together with m_isMale.
			m_imgMale.setImageResource(R.drawable.btn_male_selected);
			m_imgFemale.setImageResource(R.drawable.btn_female_normal);
			m_vMens.setVisibility(View.GONE);
		}
		else
		{
			m_imgMale.setImageResource(R.drawable.btn_male_normal);
			m_imgFemale.setImageResource(R.drawable.btn_female_selected);
			m_vMens.setVisibility(View.VISIBLE);
		}
		
		m_imgMale.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				m_imgMale.setImageResource(R.drawable.btn_male_selected);
				m_imgFemale.setImageResource(R.drawable.btn_female_normal);
				m_vMens.setVisibility(View.GONE);
				m_isMale = true;
			}
		});
		
		m_imgFemale.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				m_imgMale.setImageResource(R.drawable.btn_male_normal);
				m_imgFemale.setImageResource(R.drawable.btn_female_selected);
				m_vMens.setVisibility(View.VISIBLE);
				m_isMale = false;
			}
		});
		
		// Loads the saved photo from app-private storage; a missing file is only logged, which
		// leaves m_bmpPhoto as it was and the layout's default image in place.
		try 
		{
			FileInputStream fis = openFileInput(m_strPhotoPath);
			m_bmpPhoto = BitmapFactory.decodeStream(fis);
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		if(m_bmpPhoto != null)
		{
			// The view gets a 230 by 230 circular copy on a turquoise background; m_bmpPhoto
			// itself is not replaced here.
			Bitmap bmp = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
			bmp = Util.cutBitmapCircle(bmp, getResources().getColor(R.color.turquoise));
			m_imgPhoto.setImageBitmap(bmp);			
		}
        m_imgPhoto.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				// Offers camera or gallery; each choice starts an activity whose result comes back
				// in onActivityResult under its own request code.
				final Dialog dialog = new Dialog(SetProfileActivity.this, R.style.common_dialog);
    			dialog.setContentView(R.layout.layout_signup_getphoto);
    			View vTakePhoto = dialog.findViewById(R.id.txt_take_photo);
    			View vFromLibrary = dialog.findViewById(R.id.txt_from_library);
    			View vCancel = dialog.findViewById(R.id.btn_cancel);
    			vCancel.setOnClickListener(new OnClickListener()
    			{
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
					}
				});
    			vTakePhoto.setOnClickListener(new OnClickListener()
    			{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
						dialog.dismiss();
					}
				});
    			vFromLibrary.setOnClickListener(new OnClickListener()
    			{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");					
						Intent destIntent = Intent.createChooser(intent, "");
						startActivityForResult(destIntent, REQUEST_CODE_FROM_LIBRARY);			
						dialog.dismiss();
					}
    			});
    			dialog.show();
			}        	
        });
        
        // Each row tap shows its own picker panel and hides the other four, so these taps leave
        // only one panel visible.
        m_vBirthday.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		vBirthPicker.setVisibility(View.VISIBLE);        	
        		vWeightPicker.setVisibility(View.INVISIBLE);
        		vHeightPicker.setVisibility(View.INVISIBLE);
        		vBloodTypePicker.setVisibility(View.INVISIBLE);
        		vMensPicker.setVisibility(View.INVISIBLE);
        	}
        });
        
        m_vWeight.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		vBirthPicker.setVisibility(View.INVISIBLE);        	
        		vWeightPicker.setVisibility(View.VISIBLE);
        		vHeightPicker.setVisibility(View.INVISIBLE);
        		vBloodTypePicker.setVisibility(View.INVISIBLE);
        		vMensPicker.setVisibility(View.INVISIBLE);
        	}
        });
        
        m_vHeight.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		vBirthPicker.setVisibility(View.INVISIBLE);        	
        		vWeightPicker.setVisibility(View.INVISIBLE);
        		vHeightPicker.setVisibility(View.VISIBLE);
        		vBloodTypePicker.setVisibility(View.INVISIBLE);
        		vMensPicker.setVisibility(View.INVISIBLE);
        	}
        });
        
        m_vBloodType.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		vBirthPicker.setVisibility(View.INVISIBLE);        	
        		vWeightPicker.setVisibility(View.INVISIBLE);
        		vHeightPicker.setVisibility(View.INVISIBLE);
        		vBloodTypePicker.setVisibility(View.VISIBLE);
        		vMensPicker.setVisibility(View.INVISIBLE);
        	}
        });        
        
        m_vMens.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		vBirthPicker.setVisibility(View.INVISIBLE);        	
        		vWeightPicker.setVisibility(View.INVISIBLE);
        		vHeightPicker.setVisibility(View.INVISIBLE);
        		vBloodTypePicker.setVisibility(View.INVISIBLE);
        		vMensPicker.setVisibility(View.VISIBLE);
        	}
        });
             
        m_dpBirthday = (DatePicker)vBirthPicker.findViewById(R.id.datePicker1);
        View vCancel = vBirthPicker.findViewById(R.id.txt_cancel);
        View vDone = vBirthPicker.findViewById(R.id.txt_done);      
        
        int intYear = m_calBirthday.get(Calendar.YEAR);
        int intMonth = m_calBirthday.get(Calendar.MONTH);
        int intDay = m_calBirthday.get(Calendar.DAY_OF_MONTH);
        // The picker starts at the stored birthday; with a null listener nothing changes until
        // Done.
        m_dpBirthday.init(intYear, intMonth, intDay, null);        
        
        vCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Cancel only hides the panel and keeps the stored birthday.
				vBirthPicker.setVisibility(View.INVISIBLE);
			}
		});
		
		vDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int intYear = m_dpBirthday.getYear();
				int intMonth = m_dpBirthday.getMonth();
				int intDay = m_dpBirthday.getDayOfMonth();
				// set replaces only year, month and day, keeping the time of day already in the
				// calendar.
				m_calBirthday.set(intYear, intMonth, intDay);
				Calendar calendar = Calendar.getInstance();
				// The time since birth is read as a date after the 1970 epoch, so its year minus
				// 1970 is the whole years: a span of 30 years and 2 months lands in 2000 and gives
				// 30.
				calendar.setTimeInMillis(System.currentTimeMillis() - m_calBirthday.getTimeInMillis());
				m_intAge = calendar.get(Calendar.YEAR) - 1970;
				Date date = m_calBirthday.getTime();
				if(m_languageDateType == 0)
					m_tvBirthday.setText(m_sdf1.format(date));
				else if(m_languageDateType == 1)
					m_tvBirthday.setText(m_sdf3.format(date));
				else
					m_tvBirthday.setText(m_sdf2.format(date));
				vBirthPicker.setVisibility(View.INVISIBLE);
			}
		});
		
		m_dpMens = (DatePicker)vMensPicker.findViewById(R.id.datePicker1);
        vCancel = vMensPicker.findViewById(R.id.txt_cancel);
        vDone = vMensPicker.findViewById(R.id.txt_done);      
        
        intYear = m_calMens.get(Calendar.YEAR);
        intMonth = m_calMens.get(Calendar.MONTH);
        intDay = m_calMens.get(Calendar.DAY_OF_MONTH);
        m_dpMens.init(intYear, intMonth, intDay, null);        
        
        vCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				vMensPicker.setVisibility(View.INVISIBLE);
			}
		});
		
		vDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Marking the date as set makes saveToDatabase and updateMemberPlan send it
				// instead of an empty string or a fixed timestamp.
				m_isMensSet = true;
				int intYear = m_dpMens.getYear();
				int intMonth = m_dpMens.getMonth();
				int intDay = m_dpMens.getDayOfMonth();
				m_calMens.set(intYear, intMonth, intDay);
				Date date = m_calMens.getTime();
				if(m_languageDateType == 0)
					m_tvMens.setText(m_sdf1.format(date));
				else if(m_languageDateType == 1)
					m_tvMens.setText(m_sdf3.format(date));
				else
					m_tvMens.setText(m_sdf2.format(date));
				vMensPicker.setVisibility(View.INVISIBLE);
			}
		});
				       
        m_npHeight1 = (NumberPicker)vHeightPicker.findViewById(R.id.number_picker1);
        m_npHeight2 = (NumberPicker)vHeightPicker.findViewById(R.id.number_picker2);
        m_npHeight3 = (NumberPicker)vHeightPicker.findViewById(R.id.number_picker3);
        vCancel = vHeightPicker.findViewById(R.id.txt_cancel);
        vDone = vHeightPicker.findViewById(R.id.txt_done);               
        // The third column chooses the unit system, 0 metric and 1 imperial, starting from the
        // saved m_intHeightType.
        String[] unittype = new String[2];
        unittype[0] = getResources().getString(R.string.str_signup_metric);
        unittype[1] = getResources().getString(R.string.str_signup_imperial);
        m_npHeight3.setMinValue(0);
        m_npHeight3.setMaxValue(1);
        m_npHeight3.setValue(m_intHeightType);
        m_npHeight3.setDisplayedValues(unittype);
        
        // While the wheel turns, the value goes to centimetres or feet, depending on the unit
        // column at that moment, so each unit keeps its own last value.
        m_npHeight1.setOnValueChangedListener(new OnValueChangeListener()
        {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) 
			{				
				if(m_npHeight3.getValue() == 0)
				{
					m_intCm = newVal;
				}
				else
				{
					m_intFoot = newVal;
				}
			}
		});
        
        // The second column is tenths of a centimetre in metric and inches in imperial.
        m_npHeight2.setOnValueChangedListener(new OnValueChangeListener()
        {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) 
			{					
				if(m_npHeight3.getValue() == 0)
				{
					m_intMm = newVal;
				}
				else
				{
					m_intInch = newVal;
				}
			}
		});        
          
        m_npHeight3.setOnValueChangedListener(new OnValueChangeListener()
        {
			@Override
			public void onValueChange(NumberPicker numberPicker, int i, int i1)
			{
				// Switching units rebuilds both number columns with the new unit's ranges and
				// stored values; m_intHeightType itself changes only on Done.
				setHeightNumberPicker();			
			}
		});        
        // This comes after m_npHeight3 has its value, because setHeightNumberPicker reads it.
        setHeightNumberPicker();          
        
        vCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				vHeightPicker.setVisibility(View.INVISIBLE);
			}
		});
		
		vDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Done commits from the wheels and derives centimetres: metric 170 and 5 gives
				// 170.5, and imperial 5 ft 7 in gives (60 + 7) * 2.54 = 170.18.
				m_intHeightType = m_npHeight3.getValue();
				if(m_intHeightType == 0)
				{
					m_intCm = m_npHeight1.getValue();
					m_intMm = m_npHeight2.getValue();
					m_dHeight = m_intCm + (double)m_intMm/10;
					
					m_tvHeight.setText(Util.doubleTrans(m_dHeight)+" "+m_strHeightUnits0[0]);
				}
				else
				{
					m_intFoot = m_npHeight1.getValue();
					m_intInch = m_npHeight2.getValue();
					m_dHeight = (m_intFoot * 12 + m_intInch) * 2.54;
					
					m_tvHeight.setText(m_intFoot+" "+m_strHeightUnits0[1]+" "+m_intInch+" "+m_strHeightUnits1[1]);
				}
				
				vHeightPicker.setVisibility(View.INVISIBLE);
			}
		});

        m_npWeight1 = (NumberPicker) vWeightPicker.findViewById(R.id.number_picker1);
		m_npWeight2 = (NumberPicker) vWeightPicker.findViewById(R.id.number_picker2);		 
		m_npWeight3 = (NumberPicker) vWeightPicker.findViewById(R.id.number_picker3);
		vCancel = vWeightPicker.findViewById(R.id.txt_cancel);
		vDone = vWeightPicker.findViewById(R.id.txt_done);

		m_npWeight1.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

				// Same scheme as height, with three units: 0 kg, 1 lb and 2 st.
				if(m_npWeight3.getValue() == 0){
					m_intKg = newVal;
				}
				else if(m_npWeight3.getValue() == 1){
					m_intLb = newVal;
				}
				else{
					m_intSt = newVal;
				}			
			}
		});

		m_npWeight2.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {	
				if(m_npWeight3.getValue() == 0){
					m_intg = newVal;
				}
				else if(m_npWeight3.getValue() == 1){
					m_intLbm = newVal;
				}
				else{
					m_intStm = newVal;
				}			
			}	
		});		

		m_npWeight3.setOnValueChangedListener(new OnValueChangeListener(){//set weight unit according to setting
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				// Unlike height, the weight unit change is stored in m_intWeightType at once,
				// because setWeightNumberPicker reads that field rather than the picker.
				m_intWeightType = newVal;
				setWeightNumberPicker();				
			}
		});
		setWeightNumberPicker();//set weight unit according to setting           

		vCancel.setOnClickListener(new OnClickListener()//set weight 
		{
			@Override
			public void onClick(View view) 
			{
				vWeightPicker.setVisibility(View.INVISIBLE);
			}
		});

		vDone.setOnClickListener(new OnClickListener()//set weight 
		{
			@Override
			public void onClick(View view) 
			{		
				// Done derives kilograms from the chosen unit, while the label keeps the entered
				// unit. For example, 150.5 lb is 150 * 0.45359237 + 5 * 0.045359237 ≈ 68.27 kg,
				// and 10.5 st is 10 * 6.35029318 + 5 * 0.635029318 ≈ 66.68 kg.
				m_intWeightType = m_npWeight3.getValue();
				if(m_intWeightType == 0)
				{
					m_intKg = m_npWeight1.getValue();
					m_intg = m_npWeight2.getValue();
					m_dWeight = m_intKg + (double)m_intg/10;
				
					m_tvWeight.setText(Util.doubleTrans(m_dWeight)+" "+m_strWeightUnits[0]);
				}
				else if(m_intWeightType == 1){
					m_intLb = m_npWeight1.getValue();
					m_intLbm = m_npWeight2.getValue();
				
					m_dWeight = m_intLb * 0.45359237 + m_intLbm * 0.045359237;
					m_tvWeight.setText(Util.doubleTrans(m_intLb+(double)m_intLbm/10)+" "+m_strWeightUnits[1]);
				}
				else{
					m_intSt = m_npWeight1.getValue();
					m_intStm = m_npWeight2.getValue();
				
					m_dWeight = m_intSt * 6.35029318 + m_intStm * 0.635029318;
					m_tvWeight.setText(Util.doubleTrans(m_intSt+(double)m_intStm/10)+" "+m_strWeightUnits[2]);
				}
			
				vWeightPicker.setVisibility(View.INVISIBLE);	
			}
		});
		
		// Blood Type
		m_npBloodType = (NumberPicker)vBloodTypePicker.findViewById(R.id.number_picker1);	
		vCancel = vBloodTypePicker.findViewById(R.id.txt_cancel);
		vDone = vBloodTypePicker.findViewById(R.id.txt_done);		
		// The blood type wheel covers indices 0 to 4 and does not wrap, so scrolling stops at both
		// ends.
		m_npBloodType.setMinValue(0);
		m_npBloodType.setMaxValue(4);
		m_npBloodType.setValue(m_intBloodType);
		m_npBloodType.setDisplayedValues(m_strBloodTypes);
		m_npBloodType.setWrapSelectorWheel(false);
		
		vCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				vBloodTypePicker.setVisibility(View.INVISIBLE);
			}
		});
		
		vDone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Committed only on Done; the index drives both the label and the value that gets
				// saved.
				m_intBloodType = m_npBloodType.getValue();
				m_strBloodType = m_strBloodTypes[m_intBloodType]; 
				m_tvBloodType.setText(m_strBloodType);
				vBloodTypePicker.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	
	/**
	 * Loads the account's profile row and setting row into fields and derives the per-unit height
	 * and weight splits. It runs at start and again after the sync has stored fresh server data.
	 */
	private void readData()
	{		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// Read user_data table  
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = {m_strAccount};
		// Columns are read mostly by position, so this depends on the user_data column order
		// (column 5 holds gender as 1 for male); only BloodID is looked up by name.
		Cursor c = getContentResolver().query(uri, null, selection, selectionArgs, "Account DESC");
		if(c.moveToFirst())
		{   
			// read value
			m_isMale =(c.getInt(5) == 1 );
			m_strName = c.getString(3);
			m_strNickname = c.getString(4);
			m_dWeight = (double)c.getDouble(12);		
			m_dHeight = (double)c.getDouble(11);
			m_intBloodType = (int)c.getInt(c.getColumnIndex("BloodID"));
			m_strPhotoPath = c.getString(8);
			m_strPhone = c.getString(10);
			m_strEmail = c.getString(9);
			m_intPlanId = c.getInt(16);
			m_strTempPhoto = c.getString(17);
			String strDate = c.getString(6);
			
			// Calculate value
			m_intCm = (int)m_dHeight;
			// Splits centimetres into whole units and tenths by truncation: 170.5 gives 170 and 5.
			m_intMm = (int)((m_dHeight - m_intCm) * 10);

			// Feet and inches by truncation: 170.18 / 30.479976 ≈ 5.583336 gives 5 ft, and
			// (int)(12 * 0.583336) gives 7 in.
			double feet = m_dHeight/30.479976;
			m_intFoot = (int)feet;
			m_intInch = (int)(12 * (feet - m_intFoot));
			// Kilograms are split the same way; the pound and stone splits come from the Util
			// conversions.
			m_intKg = (int)m_dWeight;
			m_intg = (int)((m_dWeight - m_intKg) * 10);
			
			double lb = Util.normalkg2lb(m_dWeight);
			m_intLb = (int)lb;
			m_intLbm = (int)((lb - m_intLb) * 10);

			double st = Util.kg2st(m_dWeight);
			m_intSt = (int)st;
			m_intStm = (int)((st - m_intSt) * 10);
			
			// An empty photo path falls back to the account's own JPEG name.
			if(m_strPhotoPath.isEmpty())
				m_strPhotoPath = m_strAccount + ".jpg";
			
			// Calculate age according to birthday
			Date date;
			try 
			{
				// An unparsable birthday is replaced with the current date, and the error is only
				// logged.
				date = sdf.parse(strDate);	
			} 
			catch (ParseException e)
			{
				date = new Date();
				e.printStackTrace();
			}
			m_calBirthday = Calendar.getInstance();
			m_calBirthday.setTime(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis() - m_calBirthday.getTimeInMillis());			  
			m_intAge = calendar.get(Calendar.YEAR) - 1970;	    
		    Log.d(TAG, "Birthday = " + strDate + ", Age = " + m_intAge);
		    
			// m_calMens always gets a calendar, but only female profiles parse column 14; a failed
			// parse leaves the current date with m_isMensSet false.
			m_calMens = Calendar.getInstance();
		    if(!m_isMale)
		    {
		    	strDate = c.getString(14);
		    	try 
				{
					date = sdf.parse(strDate);
					m_isMensSet = true;
				} 
				catch (ParseException e)
				{
					date = new Date();
					m_isMensSet = false;
					e.printStackTrace();
				}
		    	m_calMens.setTime(date);
		    }
		}
		c.close();
		
		// Read user_setting table
		uri = UserSettingTable.CONTENT_URI;
		selection = "Account= ?";
		c = getContentResolver().query(uri, null, selection, selectionArgs, "Account DESC");

		// The setting row is optional; without one, both unit types fall back to 0 (kg, metric)
		// and the other type fields keep their values.
		if(c.moveToFirst())
		{
			c.moveToPosition(0);
			m_intWeightType = (int)c.getInt(3);
			m_intHeightType = (int)c.getInt(4);
			m_intBpType = (int)c.getInt(1);
			m_intGlucoseType = (int)c.getInt(2);
			m_intTempType = (int)c.getInt(5);
			m_intPowerType = (int)c.getInt(6);
			m_intRemindType = (int)c.getInt(7);
			m_intTargetType = (int)c.getInt(8);
			m_intPublishType = (int)c.getInt(c.getColumnIndex("SetPublish"));
		}
		else
		{
			m_intHeightType = 0;
			m_intWeightType = 0;
		}
		c.close();
	}

	/**
	 * Checks, in this order, that the name is 1 to 10 characters and the nickname 1 to 20, showing
	 * a message for the first failure and returning false. Otherwise it writes the photo and the
	 * fields locally and returns true.
	 */
	private boolean saveData()
	{
		// Get values
		boolean isSaveSuccess = false;
		m_strName = m_edtName.getText().toString();
		m_strNickname = m_edtNickname.getText().toString();
		
		// Check value
		if(m_strName.isEmpty())
			Util.messageDialog(this, getString(R.string.str_signup_name_error));
		else if(m_strName.length()>10)
			Util.messageDialog(this, getString(R.string.str_signup_name_toolong));
		else if(m_strNickname.isEmpty())
			Util.messageDialog(this, getString(R.string.str_signup_nickname_error));
		else if(m_strNickname.length()>20)
			Util.messageDialog(this, getString(R.string.str_signup_nickname_toolong));
		else
		{
			isSaveSuccess = true;
			// Save image file
			if(m_bmpPhoto != null && m_isPhotoChanged == true)
			{
				// The JPEG (quality 90) is written only for a new picture and always under the
				// account's own file name; a write error is only logged, and the save still counts
				// as done.
				m_strPhotoPath = m_strAccount + ".jpg";
				try 
				{
					FileOutputStream fos = openFileOutput(m_strPhotoPath, MODE_PRIVATE);
					m_bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// Save to database
			saveToDatabase();
		}
		return isSaveSuccess;
	}
	
	/**
	 * Updates, rather than inserts, the account's rows, so nothing is stored when no row matches.
	 * Dates use the same pattern that readData parses.
	 */
	private void saveToDatabase()
	{
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		String[] selectionArgs = {m_strAccount};
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		String strnow = sdf.format(date);
		
		date = m_calBirthday.getTime();
		String strBirthday = sdf.format(date);
		// An unset menstrual date is stored as an empty string, which readData then fails to parse
		// and treats as unset.
		String strMens = "";
		if(m_isMensSet)
		{
			date = m_calMens.getTime();
			strMens = sdf.format(date);
		}
		
		values.put("Account", m_strAccount);
		values.put("Password", m_strPassword);
		values.put("isUsing", 1);
		values.put("Name", m_strName);
		values.put("NickName", m_strNickname);
		values.put("BeMale", m_isMale ? 1 : 0);
		values.put("Image", m_strPhotoPath);
		values.put("Birth", strBirthday);
		values.put("Weight", m_dWeight);
		values.put("Height", m_dHeight);
		values.put("Age", m_intAge);
		values.put("Menstrual", strMens);	
		values.put("BloodID", m_intBloodType);	
		values.put("lastUpdated", strnow);
		getContentResolver().update(uri, values, selection, selectionArgs);
		
		uri = UserSettingTable.CONTENT_URI;
		selection = "Account= ?";
		// Only the two unit types are then written to the user_setting row.
		values.clear();
		values.put("HeightType", m_intHeightType);	
		values.put("WeightType", m_intWeightType);		
		getContentResolver().update(uri, values, selection, selectionArgs);		
	}
	
	/**
	 * First step of the sync chain: shows the progress dialog and calls the server off the UI
	 * thread. The reply comes back through onHttpCallBack, which continues with getMemberPlan.
	 * Without a network connection nothing happens.
	 */
	private void getUserInfo()
	{
		if(Util.isNetworkAvailable(this))
		{
			m_Dialog = Util.showProcessingDialog(SetProfileActivity.this, getString(R.string.str_read_user_data));
			
			final Context context = this;
			new Thread(new Runnable()
			{
				@Override 
				public void run()
				{
					// The tag is needed because this reply is matched by m_intHttpCode, not by a
					// method name.
					m_intHttpCode = HTTP_GET_USERINFO;
					SOAP.getUserInfo(SetProfileActivity.this, m_strAccount, m_strPassword);
				}
			}).start();
		}
	}

	
	/**
	 * Second sync step, started only from the user info success branch; onHttpCallBack recognizes
	 * its reply by name.
	 */
	private void getMemberPlan()
	{
		final Context context = this;
		new Thread(new Runnable()
		{
			@Override 
			public void run()
			{
				m_intHttpCode = HTTP_GET_MEMBERPLAN;
				SOAP.getMemberPlan(SetProfileActivity.this, m_strAccount, m_strPassword);
			}
		}).start();
	}
	
	/**
	 * Last sync step. The member argument is 1, or 2 when the device locale's country is CN. Its
	 * reply triggers saveUserSetting, a full reload and the enabling of Save.
	 */
	private void getUserSetting()
	{
		final Context context = this;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int member = 1;
				Resources res = getResources();
				if(res.getConfiguration().locale.getCountry().equals("CN"))
				{
					//simplified Chinese
					member = 2;
				}
				m_intHttpCode = HTTP_GET_USERSETTING;
				SOAP.getUserSettingV2(SetProfileActivity.this,m_strAccount, m_strPassword, member);
			}
		}).start();
	}
	
	/**
	 * Stores fields of the user info reply, taken by fixed position in data, into the account's
	 * user_data row; data[9] is skipped, and data[8] is kept only in m_strProfileUrl.
	 */
	private void saveUserData(String[] data)
	{
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		String strnow = sdf.format(date);
		
		values.put("Name", data[3]);
		values.put("NickName", data[4]);
		values.put("BeMale", data[5]);
		values.put("Phone", data[6]);
		values.put("Email", data[7]);
		m_strProfileUrl = data[8];
		values.put("Birth", data[10]);	
		values.put("lastUpdated", strnow);
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});	
	}
	
	/**
	 * Stores member plan fields by fixed position, including BloodID and Menstrual, so the next
	 * readData sees the server values.
	 */
	private void saveUserData2(String[] data)
	{
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		String strnow = sdf.format(date);
		
		values.put("Age", data[2]);
		values.put("Height", data[4]);
		values.put("Weight", data[5]);
		values.put("planId", data[7]);
		values.put("BloodID", data[11]);
		values.put("Menstrual", data[9]);	
		values.put("lastUpdated", strnow);
		m_strPlanStartDate = data[10];
		// A start date longer than ten characters keeps its yyyy-MM-dd part and gets a midnight
		// time, the form updateMemberPlan sends back.
		if(m_strPlanStartDate.length() > 10)
			m_strPlanStartDate = m_strPlanStartDate.substring(0, 10)+"T00:00:00";
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});	
	}
	
	/**
	 * Records the plan id that the server returns after a member plan update.
	 */
	private void savePlanId(String strPlanId)
	{
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account= ?";
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		String strnow = sdf.format(date);		
		values.put("planId", strPlanId);
		values.put("lastUpdated", strnow);
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
	}
	
	/**
	 * Parses the setting JSON array and writes it to the account's user_setting row. Defaults are
	 * 0 for the five unit types and 1 for the other four flags. With several objects the last one
	 * wins, and an empty array keeps the defaults.
	 */
	private void saveUserSetting(String data)
	{
		Uri uri = UserSettingTable.CONTENT_URI;
		String selection = "Account= ?";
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
		try
		{
			JSONArray jsonArray = new JSONArray(data);
			for(int i=0; i<jsonArray.length(); i++)
			{
				JSONObject c = jsonArray.getJSONObject(i);
				strSetBloodPressure = c.getString("SetBloodPressure");
				strSetGlucose = c.getString("SetGlucose");	
				strSetWeight = c.getString("SetWeight");
				strSetHeight = c.getString("SetHeight");
				strSetTemperature = c.getString("SetTemperature");
				strSetPower = c.getString("SetPower");
				strSetRemind = c.getString("SetRemind");
				strSetTarget = c.getString("SetTarget");
				strSetPublish = c.getString("SetPublish");
				// The token is read but not stored. A missing key here or above throws
				// JSONException, which is only logged, and values already read stay in place.
				c.getString("token");				
				// A blank publish flag becomes 1.
				if(strSetPublish.trim().isEmpty())
					strSetPublish="1";
			}   
		}
		catch(JSONException e)
		{     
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
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
	}
	
	/**
	 * Starts the server save chain after a local save. A changed photo is uploaded first, and the
	 * path in the reply goes to updateUser; otherwise updateUser gets the path saved from an
	 * earlier upload. Without a network connection only an error message is shown.
	 */
	private void uploadProfileImage()
	{
		boolean isNetworkReady = Util.isNetworkAvailable(this);		
		if(isNetworkReady)
		{
			m_Dialog = Util.showProcessingDialog(SetProfileActivity.this, getString(R.string.str_synchronizing));	
			if(m_bmpPhoto != null && m_isPhotoChanged == true)
			{
				// Upload new profile image
				m_intHttpCode = HTTP_UPLOAD_PROFILEIMAGE;
				new Thread(new Runnable()
				{
					@Override 
					public void run()
					{
				        // The upload sends the bitmap as JPEG bytes at quality 90, named with the
				        // local file name.
				        ByteArrayOutputStream stream = new ByteArrayOutputStream();
				        m_bmpPhoto.compress(CompressFormat.JPEG, 90, stream);
						byte[] byteArray = stream.toByteArray();	
						SOAP.uploadProfileImageToTemp(SetProfileActivity.this, byteArray, m_strPhotoPath);
					}
				}).start();
			}
			else
			{
				updateUser(m_strTempPhoto);//update user's information  
			}
		}
		else
			Util.messageDialog(this, getString(R.string.str_http_network_error));
	}
	
	/**
	 * Sends the profile with the given server photo path; the reply, matched by
	 * HTTP_UPDATE_USERDATA, continues with updateMemberPlan.
	 */
	private void updateUser(final String path)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = m_calBirthday.getTime();
		// The birthday string is built on the UI thread and captured as final for the worker.
		final String strBirthday = sdf.format(date);
		
		boolean isNetworkReady = Util.isNetworkAvailable(this);		
		if(isNetworkReady)
		{
			m_intHttpCode = HTTP_UPDATE_USERDATA;
			new Thread(new Runnable()
			{
				@Override 
				public void run()
				{
					SOAP.updateUser(SetProfileActivity.this, m_strAccount, m_strName, m_strNickname, m_isMale, m_strPhone, m_strEmail, 
							m_strPassword, path, m_strPassword, strBirthday, "1400");
				}
			}).start();
		}
		else
		{
			// Without a network connection the chain ends here, closing the dialog opened by
			// uploadProfileImage.
			if(m_Dialog != null)
				m_Dialog.dismiss();
			Util.messageDialog(this, getString(R.string.str_http_network_error));
		}
	}
	
	/**
	 * Sends the plan with age, gender, height, weight, blood type and menstrual date. Its reply,
	 * recognized by name, stores the returned plan id and continues with updateUserSetting.
	 * Without a network connection only the dialog is closed.
	 */
	private void updateMemberPlan()
	{
		boolean isNetworkReady = Util.isNetworkAvailable(this);		
		if(isNetworkReady)
		{
			m_intHttpCode = HTTP_UPDATE_MEMBERPLAN;
			new Thread(new Runnable()
			{
				@Override 
				public void run()
				{
					String strMens;
					// An unset menstrual date is sent as a fixed timestamp literal instead of an
					// empty string.
					if(m_isMensSet)
					{	
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
						Date date = m_calMens.getTime();
						strMens = sdf.format(date);
					}
					else
						strMens = "1900-01-01T00:00:00";
					
					// A start date shorter than 19 characters is replaced by today at midnight, so
					// substring(0, 10) below has ten characters to take.
					if(m_strPlanStartDate.length() < 19)
					{	
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'");		
						Calendar calendar = Calendar.getInstance();
						m_strPlanStartDate = sdf.format(calendar.getTime());
					}
					// Blood type index 4 is sent as a fixed Chinese label instead of the localized
					// one; this also changes m_strBloodType in the activity.
					if(m_intBloodType == 4)
						m_strBloodType = "不知道";
					
					// use_language_Type must be a numeric string resource, or Integer.valueOf
					// throws NumberFormatException.
					int languageType = Integer.valueOf(getResources().getString(R.string.use_language_Type));
					SOAP.updateMemberPlan(SetProfileActivity.this, m_strAccount, m_strPassword, m_intPlanId, 
							m_intAge, m_isMale, (float)m_dHeight, m_strPlanStartDate.substring(0, 10)+"T00:00:00", "2220-06-19T00:00:00",
							(float)m_dWeight, (float)m_dHeight, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1, 1,"1900-01-01T06:00:00+08:00", "1900-01-01T08:00:00+08:00",
							"1900-01-01T11:00:00+08:00", "1900-01-01T13:00:00+08:00", "1900-01-01T17:00:00+08:00", "1900-01-01T19:00:00+08:00", 
							"1900-01-01T06:00:00+08:00", "1900-01-01T20:00:00+08:00","1900-01-01T06:00:00+08:00","1900-01-01T20:00:00+08:00",60,0,m_strBloodType, 
							strMens, m_intBloodType, languageType);
				}
			}).start();  
		}
		else
		{
			if(m_Dialog != null)
				m_Dialog.dismiss();
		}
	}
	
	/**
	 * Last server save step: sends all unit and flag types and the publish setting. Its reply,
	 * recognized by name, closes the dialog and reports success or failure.
	 */
	private void updateUserSetting()
	{
		boolean isNetworkReady = Util.isNetworkAvailable(this);		
		if(isNetworkReady)
		{
			m_intHttpCode = HTTP_UPDATE_USERSETTING;
			new Thread(new Runnable()
			{
				@Override 
				public void run()
				{
					SOAP.setUserSettingV3(SetProfileActivity.this, m_strAccount, m_strPassword, m_intBpType, m_intGlucoseType, 
							m_intWeightType, m_intHeightType, m_intTempType, m_intPowerType, m_intRemindType, m_intTargetType, m_intPublishType);
				}
			}).start();  
		}
		else
		{
			if(m_Dialog != null)
				m_Dialog.dismiss();
		}
	}
	
    /**
     * Builds the custom action bar with title, Back and Save. For signed-in accounts, Save starts
     * dimmed and disabled until the GetUserSettingV2 reply enables it.
     */
    private void setCustomActionBar()
    {
    	ActionBar actionbar = getActionBar();	
    	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionbar.setCustomView(R.layout.layout_actionbar_setting);		
		View v = actionbar.getCustomView();
		View vBack = v.findViewById(R.id.img_back);
		m_tvSave = (TextView)v.findViewById(R.id.txt_save);
		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
		tvTitle.setText(getResources().getString(R.string.str_setting_profile_title));
		if(!m_isGuest)
		{
			m_tvSave.setAlpha((float) 0.3);
			m_tvSave.setEnabled(false);
		}
		
		// Back returns RESULT_OK with the name and the photo-changed flag; m_strName changes only
		// in saveData or readData, so an unsaved name edit is not returned.
		vBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Bundle bundle = new Bundle();
				bundle.putString("Name", m_strName);
				bundle.putBoolean("isPhotoChanged", m_isPhotoChanged);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();    
			}
		});
		
		m_tvSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Guests stop after the local save; signed-in accounts continue with the server
				// chain from uploadProfileImage.
				if(saveData())
				{
					if(m_isGuest)
					{
						Util.messageDialog(SetProfileActivity.this, getString(R.string.str_save_success));
					}
					else
					{     
						Log.d("123", "here");
						uploadProfileImage();
					}					
				}	
			}
		});		
    }
    	
	/**
	 * Sets both number columns' ranges, values and unit labels from the unit column: metric is 0
	 * to 300 cm and 0 to 9 tenths, imperial is 0 to 9 ft and 0 to 11 in. Values come from the
	 * per-unit fields, so a unit switch restores that unit's last numbers.
	 */
	private void setHeightNumberPicker()
	{		
		if(m_npHeight3.getValue() == 0)
		{
			m_npHeight1.setMinValue(0);
			m_npHeight1.setMaxValue(300);			
			m_npHeight2.setMinValue(0);
			m_npHeight2.setMaxValue(9);		
			
			m_npHeight1.setValue(m_intCm);
			m_npHeight2.setValue(m_intMm);
			
			m_tvHeightUnit1.setText(m_strHeightUnits0[0]);
			m_tvHeightUnit2.setText(m_strHeightUnits1[0]);
		}
		else
		{   
			m_npHeight1.setMinValue(0);
			m_npHeight1.setMaxValue(9);
			m_npHeight2.setMinValue(0);
			m_npHeight2.setMaxValue(11);
			
			m_npHeight1.setValue(m_intFoot);
			m_npHeight2.setValue(m_intInch);
			
			m_tvHeightUnit1.setText(m_strHeightUnits0[1]);
			m_tvHeightUnit2.setText(m_strHeightUnits1[1]);
		}
	} 
	
	/**
	 * Sets up the weight pickers; all three units share the range 0 to 999 plus tenths shown as
	 * ".0" to ".9". Unlike height, it reads m_intWeightType rather than the unit column, so
	 * callers set that field first.
	 */
	private void setWeightNumberPicker()
	{
		m_npWeight1.setMinValue(0);
		m_npWeight1.setMaxValue(999);

		m_npWeight2.setMinValue(0);
		m_npWeight2.setMaxValue(9);
		
		String[] unit = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
		m_npWeight2.setDisplayedValues(unit);

		if(m_intWeightType == 0) {
			m_npWeight1.setValue(m_intKg);
			m_npWeight2.setValue(m_intg);
		}
		else if(m_intWeightType == 1){
			m_npWeight1.setValue(m_intLb);
			m_npWeight2.setValue(m_intLbm);
		}
		else{
			m_npWeight1.setValue(m_intSt);
			m_npWeight2.setValue(m_intStm);
		}
		
		String[] unittype = new String[3];
		unittype[0] = getResources().getString(R.string.str_signup_kg);
		unittype[1] = getResources().getString(R.string.str_signup_lb);
		unittype[2] = getResources().getString(R.string.str_signup_st);
		m_npWeight3.setDisplayedValues(unittype);
		m_npWeight3.setMinValue(0);
		m_npWeight3.setMaxValue(2);
		m_npWeight3.setValue(m_intWeightType);
	}
	
	/**
	 * No items are added; returning true lets the options menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// action_settings is consumed without any action; other items go to the default handling.
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Receives the picked or captured picture, stores it in m_bmpPhoto, shows a 230 by 230
	 * circular copy and sets m_isPhotoChanged. A cancelled request leaves everything unchanged,
	 * and so does a gallery image that fails to decode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		Bitmap bmp;
		int width, height;
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_FROM_LIBRARY) 
		{ 
            if (resultCode == RESULT_OK) 
            {               
                Uri uri = data.getData();                    
                if (uri != null) 
                {
                	// The picked content URI is turned into a file path through the media DATA
                	// column, so the bitmap can be decoded from the file. Without a path it is
                	// decoded from the content stream.
                	Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
    				cursor.moveToFirst();
    				String imageFilePath = cursor.getString(0);
    				cursor.close();
    				
    				Bitmap picked = null;
    				if(imageFilePath != null)
    					picked = BitmapFactory.decodeFile(imageFilePath);
    				else
    				{
    					try
    					{
    						InputStream is = getContentResolver().openInputStream(uri);
    						picked = BitmapFactory.decodeStream(is);
    						is.close();
    					}
    					catch(IOException e)
    					{
    						e.printStackTrace();
    					}
    				}
    				if(picked != null)
    				{
    				m_bmpPhoto = picked;
    				width = m_bmpPhoto.getWidth();
    				height = m_bmpPhoto.getHeight();
    				// Pictures wider than 230 pixels are resized before being stored, so the saved
    				// and uploaded JPEG comes from the resized bitmap.
    				if(width > 230)
    				{
    					m_bmpPhoto = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
    				}
    				bmp = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
    				bmp = Util.cutBitmapCircle(bmp, getResources().getColor(R.color.turquoise));
    				m_imgPhoto.setImageBitmap(bmp);
    				m_isPhotoChanged = true;
    				}
                }                
            }               
        } 
        else if (requestCode == REQUEST_CODE_FROM_CAMERA)
        {
            if (resultCode == RESULT_OK)
            {                    
              // With no output file requested, the camera returns only a small bitmap in the
              // "data" extra.
              m_bmpPhoto = (Bitmap) data.getExtras().get("data");               
              width = m_bmpPhoto.getWidth();
              height = m_bmpPhoto.getHeight();
              if(width > 230)
              {
            	  m_bmpPhoto = Util.resizeBitmap2(m_bmpPhoto, 230, 230);
              }
              bmp = Util.resizeBitmap2(m_bmpPhoto, 230, 230);	
	      	  bmp = Util.cutBitmapCircle(bmp, getResources().getColor(R.color.turquoise));
	      	  m_imgPhoto.setImageBitmap(bmp);
	      	  m_isPhotoChanged = true;
             
            }
        }
	}
	
	/**
	 * Writes the given isUsing flag and a fresh lastUpdated time to the account's user_data row.
	 */
	private void setUserStatus(int status)
	{
		Uri uri = UserDataTable.CONTENT_URI;
		String selection = "Account = ?";
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = new Date();
		String strnow = sdf.format(date);
		values.put("isUsing", status);
		values.put("lastUpdated", strnow);
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
	}
		
	/**
	 * Called by the SOAP layer with the reply fields; all handling runs on the UI thread. Four
	 * replies carry their method name in data[0] and a status in data[1], where "0" means success.
	 * Other replies are told apart by m_intHttpCode, and their data[0] holds the status or, for
	 * the upload, the server path.
	 */
	@Override
	public void onHttpCallBack(final String[] data)
	{
		SetProfileActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Final sync step: store the settings, reload, rebuild the views and enable Save.
				if(data[0].equals("GetUserSettingV2"))
				{
					m_intHttpCode = 0;
					if(m_Dialog != null) m_Dialog.dismiss();
					if(data[1].equals("0"))
					{
						saveUserSetting(data[2]);
						readData();
						setupResources();
						
						// Enable button
						m_tvSave.setAlpha((float) 1.0);
						m_tvSave.setEnabled(true);
					}
					else
					{		
						Log.d(TAG, "Get user setting error");
						Resources res = getResources();
						Util.messageDialog(SetProfileActivity.this, res.getString(R.string.str_update_data_error));
					}
				}
				else if(data[0].equals("SetUserSettingV3"))
				{
					// End of the server save chain: the dialog closes and success or failure is
					// reported.
					m_intHttpCode = 0;
					if(m_Dialog != null) m_Dialog.dismiss();
					if(data[1].equals("0"))
					{
						Log.d(TAG, "Update user setting result ok");
						Util.messageDialog(SetProfileActivity.this, getString(R.string.str_save_success));
					}
					else
					{						
						Log.d(TAG, "Update user setting result error: "+data[0]);
						Util.messageDialog(SetProfileActivity.this, getString(R.string.str_update_data_error));
					}
				}
				
				else if(data[0].equals("GetMemberPlanType2_V2"))
				{ 
					// Member plan reply during sync: success stores it and requests the settings,
					// while failure ends the chain with an error.
					m_intHttpCode = 0;
					if(data[1].equals("0"))
					{	
						saveUserData2(data);
						getUserSetting();
					}
					else
					{
						if(m_Dialog != null) m_Dialog.dismiss();
						Log.d(TAG, "Get member plan error");
						Resources res = getResources();
						Util.messageDialog(SetProfileActivity.this, res.getString(R.string.str_update_data_error));
					}
				}
				else if(data[0].equals("UpdateMemberPlanType2_V3"))
				{
					// Member plan update reply during save: success records the returned plan id
					// and sends the settings.
					m_intHttpCode = 0;
					if(data[1].equals("0"))
					{												
						savePlanId(data[2]);
		    			updateUserSetting();	
					}
					else
					{
						if(m_Dialog != null) m_Dialog.dismiss();
						Util.messageDialog(SetProfileActivity.this, getString(R.string.str_update_data_error));
					}
				}	
				else
				{
					// Replies without a method name; a code matching no case, such as 0, is
					// ignored.
					switch(m_intHttpCode)
					{ 
						case HTTP_GET_USERINFO:
							m_intHttpCode = 0;
							// "0" continues the sync, "2" closes the screen with a Logout result
							// for the caller, and any other status shows an error.
							if(data[0].equals("0"))
							{
								saveUserData(data);
								getMemberPlan();
							}
							else if(data[0].equals("2"))
							{
								if(m_Dialog != null) m_Dialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putBoolean("Logout", true);								
								Intent intent = new Intent();
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish(); 
							}
							else
							{	
								if(m_Dialog != null) m_Dialog.dismiss();
								Log.d(TAG, "Get user data error");
								Resources res = getResources();
								Util.messageDialog(SetProfileActivity.this, res.getString(R.string.str_update_data_error));
							}
							break;
						case HTTP_UPLOAD_PROFILEIMAGE:
							m_intHttpCode = 0;
							// A non-empty data[0] is the uploaded photo's server path. It is sent
							// through updateUser and kept in tempPhoto, so later saves without a
							// new picture reuse it.
							if(!data[0].isEmpty())
							{ 
								updateUser(data[0]);//update user's information	
								
								Uri uri = UserDataTable.CONTENT_URI;
								String selection = "Account= ?";
								ContentValues values = new ContentValues();
								values.put("tempPhoto", data[0]);
								getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
								Log.d("123","nice");
								
							}
							else
							{
								if(m_Dialog != null) m_Dialog.dismiss();
								Util.messageDialog(SetProfileActivity.this, getString(R.string.str_update_data_error));
								Log.d("123","WT...");
							}
							break;
						case HTTP_UPDATE_USERDATA:
							m_intHttpCode = 0;
							// Success continues with updateMemberPlan.
							if(data[0].equals("0"))
							{
								updateMemberPlan();								
							}
							else
							{  
								if(m_Dialog != null) m_Dialog.dismiss();
								Util.messageDialog(SetProfileActivity.this, getString(R.string.str_update_data_error));
							}							
							break;							
					}
				}			
			}			
		});
	}
}
