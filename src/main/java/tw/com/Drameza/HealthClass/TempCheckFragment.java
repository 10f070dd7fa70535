/*
 * Shows the latest stored temperature reading of one kind (index 0 ear, index 1 forehead) for the
 * signed-in account, and stores new readings entered by hand or received from a Bluetooth
 * thermometer. Both sources end in updateValue, which inserts a row through saveData, may record a
 * goal or borderline warning, and then refreshes the screen through readData and showLastCheck.
 * Uploads run one row at a time: uploadData sends the newest row not yet uploaded on a worker
 * thread, and onHttpCallBack marks that row and calls uploadData again until none is left.
 * m_intUsingType selects the kind shown, m_LastCheck holds what is displayed, and
 * m_intUploadRecordID links a server reply to its local row. onAttach must run before
 * onCreateView, because it fills the type names, unit names, unit choice and goals that the view
 * code reads.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.Drameza.Provider.FileProvider;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;
import tw.com.elrevik.api.BloodGlucose_Data;
import tw.com.elrevik.api.BloodPressure_Data;
import tw.com.elrevik.api.DeviceManagerCallback;
import tw.com.elrevik.api.DeviceType;
import tw.com.elrevik.api.GoldenBLEDeviceManager;
import tw.com.elrevik.api.Temperature_Data;
import tw.com.elrevik.api.Weight_Data;

public class TempCheckFragment extends Fragment implements HttpCallBack 
{
	/**
	 * Request codes used by onActivityResult to tell the add-data screen, the share result and the
	 * system Bluetooth prompt apart.
	 */
	private static final int REQUEST_CODE_ADDDATA = 0;
	private static final int REQUEST_CODE_SHARE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Static, so one flag covers every instance of this fragment; it is set just before an upload
	 * thread starts and cleared when a non-news reply arrives in onHttpCallBack.
	 */
	private static boolean m_isUploading = false;
	private static final String TAG = "TempCheckFragment";
	
	DrawerActivity m_Activity;
	View m_View;
	IndicatorView m_IndicatorView;
	TextView m_tvName,m_tvValue,m_tvUnit,m_tvTime;
	TextView m_txtBlueTooth, m_txtBattery;
	ImageView m_imgBlueTooth, m_imgBattery;
	ImageView m_imgMenu;	
	
	/**
	 * Display unit index into m_strUnits; 1 makes the screen convert stored values with Util.C2F,
	 * so stored values are treated as the unit-0 scale.
	 */
	int m_intUnitType;
	/**
	 * Local row ID of the reading last picked by uploadData; markUploaded updates this row when
	 * the server replies.
	 */
	int m_intUploadRecordID = 0;
	/**
	 * 0 for ear, 1 for forehead; used as the row index into m_strTypes, m_dGoals and
	 * m_dBorderlines and as the TYPE column value.
	 */
	int m_intUsingType = 0;
	double m_dCheckValue = 0;
	
	String[] m_strTypes = new String[2];
	String[] m_strUnits = {"",""};
	
	/**
	 * Per kind, [0] is the low goal and [1] the high goal, filled by readTempGoals in onAttach.
	 */
	double[][] m_dGoals = new double[2][2];
	/**
	 * Warning limits are inclusive: a value equal to either end counts as outside the range.
	 */
	private double[][] m_dBorderlines = {{35, 38}, {34, 37}};//耳溫35.0~38.0℃ ,額溫34.0~37.0℃
	
	/**
	 * Reading currently on screen; replaced by every readData call and never null after
	 * onCreateView has run.
	 */
	LastCheck m_LastCheck;
	/**
	 * Posts scanDelay after a lost connection; created in onCreateView before settingBlueTooth so
	 * a disconnect callback always has a handler.
	 */
	private Handler mReScanHandler;
    /**
     * True from the moment BleScan starts a scan until onConnectStatusChange reports a connection
     * result.
     */
    private boolean mScanning = false;
    private GoldenBLEDeviceManager mBLEDeviceManage;

    private int checkCount = 0;//To track if the measurement count from temperature is the same(error or not).
	/**
	 * Caches the type and unit names, the chosen unit and the goals that the view code needs, and
	 * lets a non-guest push any readings still waiting to be uploaded.
	 */
	@Override
	public void onAttach(Activity activity) 	
	{
		super.onAttach(activity);			
		m_Activity = (DrawerActivity) activity;	
		
		m_strTypes[0] = getResources().getString(R.string.str_temp_ear_temp);
		m_strTypes[1] = getResources().getString(R.string.str_temp_forhead_temp);
		m_strUnits[0] = m_Activity.getString(R.string.str_temp_unit);
		m_strUnits[1] = m_Activity.getString(R.string.str_temp_unitF);
		
		m_intUnitType = m_Activity.getTempType();
		
		m_Activity.readTempGoals(m_dGoals);
		
		if (!m_Activity.isGuest())
		{
			uploadData();
		}
	}

	/**
	 * Builds the check screen, wires the tabs, add, share, manual and type-menu actions, starts
	 * Bluetooth setup and shows the newest reading of the current kind.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) 
	{					
		View view = inflater.inflate(R.layout.layout_temp_check, container, false);
		
		m_View = view;		
		View tabview = m_View.findViewById(R.id.fragment_tab);
		View bottom = m_View.findViewById(R.id.bottom);
		View header = m_View.findViewById(R.id.header);
		
		m_tvTime = (TextView) header.findViewById(R.id.txt_checktime);
		m_txtBlueTooth = (TextView)header.findViewById(R.id.txt_bluetooth);
        m_txtBattery = (TextView)header.findViewById(R.id.txt_battery);
        m_imgBlueTooth =  (ImageView) header.findViewById(R.id.img_bluetooth);
        m_imgBattery =  (ImageView) header.findViewById(R.id.img_battery);

		m_tvName = (TextView) m_View.findViewById(R.id.txt_name);
		m_tvValue = (TextView) m_View.findViewById(R.id.txt_value);
		m_tvUnit = (TextView) m_View.findViewById(R.id.txt_unit);
		m_imgMenu = (ImageView) m_View.findViewById(R.id.img_menu);
		
		ViewGroup viewGroup = (ViewGroup)m_View.findViewById(R.id.img_indicator);
		// The 28 to 48 range set here is replaced in showLastCheck by the range for the kind
		// shown.
		m_IndicatorView = new IndicatorView(m_Activity,R.drawable.icon_meter02,28,48); 
		viewGroup.addView(m_IndicatorView);
		
		RelativeLayout layoutAddData = (RelativeLayout) bottom.findViewById(R.id.add_data_background);
		RelativeLayout layoutShare = (RelativeLayout) bottom.findViewById(R.id.share_background);
		bottom.findViewById(R.id.instruction);
		
		Util.setFragmentTab(tabview,1,R.color.temperature_color);
		
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_temp_check_title));	
		m_Activity.SetActionBarColor(getResources().getColor(R.color.temperature_color));
		
		mReScanHandler = new Handler();
		// The header shows the disconnected state until the device callback reports a connection.
		showBlueToothStatus(false,0);
     	// Configure the temperature Bluetooth device
        settingBlueTooth();
		
		// Each tab swaps in another temperature screen through the activity.
		LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
		LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutGoal = (LinearLayout) tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);		
		
		layoutHistory.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view)
			{									
				TempHistoryFragment fragment = new TempHistoryFragment();
				m_Activity.SetFragment(fragment);
				
			}
		});
		
		layoutTrend.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
				TempTrendFragment fragment = new TempTrendFragment();
				m_Activity.SetFragment(fragment);						
			}
		});
		
		layoutGoal.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
				TempGoalFragment fragment = new TempGoalFragment();
				m_Activity.SetFragment(fragment);				
			}
		});
		
		layoutReminder.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view)
			{
				TempReminderFragment fragment = new TempReminderFragment();
				m_Activity.SetFragment(fragment);				
			}
		});	
		
		// The add screen gets the shown type name and the unit choice; its result comes back
		// through onActivityResult with REQUEST_CODE_ADDDATA.
		layoutAddData.setOnClickListener(new View.OnClickListener() 
        {           
            @Override
            public void onClick(View view) 
            {  
                Intent intent = new Intent(m_Activity, TempAddActivity.class);
                Bundle bd = new Bundle();                
                bd.putString("Name",m_tvName.getText().toString());
                bd.putInt("UnitType", m_intUnitType);
                intent.putExtras(bd);
                startActivityForResult(intent, REQUEST_CODE_ADDDATA);                           
            }
        });
		
		layoutShare.setOnClickListener(new View.OnClickListener() 
        {           
            @Override
            public void onClick(View view) 
            {        	
            	// An empty time means readData found no stored row for this kind, so there is
            	// nothing to share.
            	if (!m_LastCheck.m_strTime.isEmpty())
            	{			
					LayoutInflater inflater = m_Activity.getLayoutInflater();
					RelativeLayout vLayout = new RelativeLayout(m_Activity); 
	           		View vShare = inflater.inflate(R.layout.layout_share_temp, vLayout, true);		
	           		
	           		TextView tvName = (TextView)vShare.findViewById(R.id.txt_name);   				
		       		TextView tvValue = (TextView)vShare.findViewById(R.id.txt_value);   			
		       		TextView tvUnit = (TextView)vShare.findViewById(R.id.txt_unit); 
		       		TextView tvTime = (TextView)vShare.findViewById(R.id.txt_time); 
		       		ImageView imgWarning = (ImageView)vShare.findViewById(R.id.img_warning);
	           		
		       		tvName.setText(m_strTypes[m_LastCheck.m_intType]);	
		       		tvTime.setText(getString(R.string.str_share_check_tme) + m_LastCheck.m_strTime);
		    		
		    		double value = m_LastCheck.m_dValue;
					// Colour follows the fixed borderlines and the warning icon follows the goals,
					// both compared against the stored value before any unit change; for example
					// an ear value of 38.0 meets the upper limit 38 and is coloured as over.
					if (value <= m_dBorderlines[m_LastCheck.m_intType][0] || value >= m_dBorderlines[m_LastCheck.m_intType][1])
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
					}
					else
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.temperature_color));
					}
					
					if (value <= m_dGoals[m_LastCheck.m_intType][0] || value >= m_dGoals[m_LastCheck.m_intType][1])
					{
						imgWarning.setVisibility(View.VISIBLE);
					}
					else
					{
						imgWarning.setVisibility(View.INVISIBLE);
					}		
					
					// Conversion happens only here, after both range checks, so the checks always
					// use the stored scale.
					if (m_intUnitType == 1)
					{
						value = Util.C2F(m_LastCheck.m_dValue);
					}
					tvValue.setText(Util.doubleTrans(value));
		       		tvUnit.setText(m_strUnits[m_intUnitType]);
	           		
	           		// The detached layout is measured with no size limits and laid out at its
	           		// measured size, so it has a width and height before being drawn into the
	           		// bitmap.
	           		vLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	           		vLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	           		vLayout.layout(0, 0, vLayout.getMeasuredWidth(), vLayout.getMeasuredHeight());
	           		Bitmap bmp = Util.viewToBitmap(vLayout);

            		// save bitmap to external or internal memory 
					String filename = m_Activity.getAccount() + "_TempCheckResult.png";
            		Uri fileUri = null;
            		// External storage is tried first and shared as a plain file URI; if that
            		// returns null the image goes to internal storage, which needs a content URI
            		// from FileProvider under the given authority.
            		File shareFile = Util.saveBmpToExternal(bmp,filename);            		
            		
            		if (shareFile == null) 
	        		{
            			shareFile = Util.saveBmpToInternal(m_Activity, bmp, filename);
            			try 
            			{
            				fileUri = FileProvider.getUriForFile(m_Activity, "tw.com.Drameza.Provider.FILEPROVIDER", shareFile);
        				} 
            			catch (IllegalArgumentException e)
        				{
        					Log.d(TAG, "The file can't be shared");
        					e.printStackTrace();
        				}
	        		}
            		else
	        		{
            			fileUri = Uri.fromFile(shareFile);        					
	        		}	   
	        		
	        		// fileUri stays null when FileProvider throws for the internal file.
	        		if (fileUri == null) 
	        		{
	        			  // show an error
	        			Util.messageDialog(m_Activity, getString(R.string.str_update_data_error));
	          		}
	        		else
	        		{
	   		
	        			String strText = getString(R.string.str_share_temp_from) + "\n\n";
	        			String strLink = getString(R.string.str_share_link);
	        			
	        			Util.shareCheckResult(m_Activity, strText, strLink, fileUri);
	        		}
            	}		
            }
        });
		
		bottom.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View work)
			{				
				Intent intent = new Intent(m_Activity, ManualActivity.class);				
				Bundle bd = new Bundle();
				bd.putInt("ManualType", ManualActivity.MANUAL_TEMPERATURE);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		
		// Opens a dialog to switch between ear and forehead; either choice reloads the newest row
		// of that kind, redraws the screen and closes the dialog.
		m_imgMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				final Dialog dialog = new Dialog(m_Activity, R.style.common_dialog);
				dialog.setContentView(R.layout.layout_temp_select_data);
				
				TextView tvTitle = (TextView) dialog.findViewById(R.id.txt_title);
				tvTitle.setText(getResources().getString(R.string.str_check_select_data));
				
				final RadioButton rbtnEar = (RadioButton) dialog.findViewById(R.id.rbtn_ear);
				final RadioButton rbtnForhead = (RadioButton) dialog.findViewById(R.id.rbtn_forhead);
			
				if (m_intUsingType == 0)
				{
					rbtnEar.setChecked(true);
					rbtnForhead.setChecked(false);
				}
				else
				{
					rbtnEar.setChecked(false);
					rbtnForhead.setChecked(true);
				}
				
				rbtnEar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{	
						rbtnEar.setChecked(true);
						rbtnForhead.setChecked(false);
						m_intUsingType = 0;
						readData(m_intUsingType);
						showLastCheck();
						dialog.dismiss();
					}
				});	
				
				rbtnForhead.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{				
						rbtnEar.setChecked(false);
						rbtnForhead.setChecked(true);
						m_intUsingType = 1;
						readData(m_intUsingType);
						showLastCheck();
						dialog.dismiss();
					}
				});	
				
				dialog.show();				
			}
		});
		
		// Loads and shows the newest stored reading of the current kind when the view is first
		// built.
		readData(m_intUsingType);
		showLastCheck();
		
		return view;	
	}
	
	/**
	 * Only RESULT_OK results are handled; a cancelled add screen or a declined Bluetooth prompt
	 * changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 	
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  if (resultCode == Activity.RESULT_OK)
	  {
		  if (requestCode == REQUEST_CODE_ADDDATA)
		  {
			  // The add screen must return "Value" and "Time" extras. The value goes through
			  // updateValue with the meter location of the current type (9 ear, 2 forehead).
			  Bundle bd = data.getExtras();
			  double value = bd.getDouble("Value");
			  m_dCheckValue = value;
			  String time = bd.getString("Time");
			  updateValue(m_intUsingType == 0 ? 9 : 2, value, time);
		  }
		  else if (requestCode == REQUEST_CODE_SHARE)
		  {
			  
		  }
          else if (requestCode == REQUEST_ENABLE_BT) {
              // The user has just turned Bluetooth on through the system prompt, so scanning can
              // start.
              Log.i(TAG,"onActivityResult REQUEST_ENABLE_BT");
              BleScan();
          }
	  }
	}  
	
	/**
	 * Maps the device location code to a kind (9 to ear, 2 to forehead, any other code to
	 * forehead), stores the reading, checks it against goals or borderlines when goal reminders
	 * are on, then redisplays the newest row.
	 */
	private void updateValue(int location, double value, String time)
	{
		// map the measurement location to a using type
		if (location == 9)
		{
			m_intUsingType =0;
		}
		else if(location == 2)
		{
			m_intUsingType =1;
		}
		else
		{
			m_intUsingType = 1;
		}
		
		saveData(m_intUsingType, value, time);
		
		// Settings are read again so isGoalRemind reflects the current setting.
		m_Activity.readSetting();
		if (m_Activity.isGoalRemind())
		{
			//if the measurement is out of goal, keep the warning message in database and show up a dialog.
			boolean isWarning = false;
			int resid = 0;
			int datatype = 0;
			String message = getResources().getString(R.string.str_warning_over_goal_temp);
			
			double[][] goals = new double[2][2];
			// Goals are read again into a local array rather than using m_dGoals, which was filled
			// at attach time.
			m_Activity.readTempGoals(goals);
			
			// A low goal of -1 means no goal is set for this type, so the fixed borderlines are used
			// instead. Limits are inclusive: with no goals, an ear reading of exactly 38.0 warns.
			if (goals[m_intUsingType][0] == -1)
			{
				if (value <= m_dBorderlines[m_intUsingType][0] || value >= m_dBorderlines[m_intUsingType][1])
				{
					isWarning = true;
					// Borderline warnings are stored with datatype 23 and goal warnings with
					// datatype 33, each with its own icon and message.
					datatype = 23 ;
					resid = R.drawable.icon_warning02;
					message = getResources().getString(R.string.str_warning_over_standard_temp);
				}
			}
			else
			{
				if (value <= goals[m_intUsingType][0] || value >= goals[m_intUsingType][1])
				{
					isWarning = true;
					datatype = 33 ;
					resid = R.drawable.icon_warning01;
					message = getResources().getString(R.string.str_warning_over_goal_temp);
				}
			}
			
			// A warning adds a reminder row stamped with the current time, raises the activity's
			// reminder count and shows a dialog.
			if (isWarning)
			{				
				Uri uri = RemindDataTable.CONTENT_URI;
				ContentValues values = new ContentValues();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date now = new Date();
				String strnow = sdf.format(now);
				
				values.put("ACCOUNT" , m_Activity.getAccount());	
				values.put("DATATYPE" , datatype);
				values.put("USINGTYPE" , m_intUsingType);				
				values.put("TIMETYPE" , 0);
		        values.put("VALUE" , System.currentTimeMillis());
		        values.put("DATE" , strnow);
		        
				m_Activity.getContentResolver().insert(uri, values);
				
				m_Activity.increaseReminder();
				
				//show dialog
				Util.messageDialog(m_Activity, message, getResources().getDrawable(R.drawable.icon_temp01), getResources().getDrawable(resid));
			}
		}
		
		// The screen is refreshed from the database, so it shows the newest row by DATE, which
		// need not be the value just saved.
		readData(m_intUsingType);
		showLastCheck();
	}
	
	/**
	 * Does nothing while m_LastCheck is null, which is only the case before the first readData.
	 */
	private void showLastCheck()
	{
		if (m_LastCheck != null)
		{			
			m_tvTime.setText(m_LastCheck.m_strTime);
			m_tvName.setText(m_strTypes[m_LastCheck.m_intType]);
			if (m_intUnitType == 0)
			{
				m_tvValue.setText(Util.doubleTrans(m_LastCheck.m_dValue));
				m_tvUnit.setText(m_strUnits[0]);	
			}
			else
			{
				// Fahrenheit is shown as the raw double from C2F, without the doubleTrans
				// formatting used for Celsius.
				m_tvValue.setText(Util.C2F(m_LastCheck.m_dValue)+"");
				m_tvUnit.setText(m_strUnits[1]);		
			}
			
			// The meter range follows m_intUsingType: 28 to 48 for ear, 27 to 47 for forehead.
			if (m_intUsingType == 0)
			{
				m_IndicatorView.setValue(28,48,(float)m_LastCheck.m_dValue);	
			}
			else
			{
				m_IndicatorView.setValue(27,47,(float)m_LastCheck.m_dValue);	
			}
		}
	}
	
	/**
	 * Inserts one reading with UPLOADED 0 and SID 0 so uploadData will pick it up; returns false
	 * when the insert returns null.
	 */
	private boolean saveData(int usingtype, double value, String time)
	{
		// insert data	
		Uri uri = TemperatureTable.CONTENT_URI;
   	 	ContentValues values = new ContentValues();
   	 	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
   	 
   	 	values.put("ACCOUNT", m_Activity.getAccount());
   	 	values.put("SID", 0);
   	 	values.put("TYPE", usingtype);
   	 	// Locale.US keeps a '.' decimal separator whatever the device locale, and one decimal is
   	 	// kept, so 36.67 is stored as "36.7".
   	 	values.put("TEMP", String.format(Locale.US, "%.1f",value));
   	 	values.put("UPLOADED", 0);		
        // DATE holds the measurement time passed in, while LastUpdated holds the moment of saving.
        values.put("DATE", time);
        values.put("LastUpdated", strnow);
        
        if (m_Activity.getContentResolver().insert(uri, values) != null)
	    {
        	// Guests keep readings only locally; other accounts start an upload after each
        	// successful insert.
        	if (!m_Activity.isGuest())
            {
                uploadData();
            }
	    	return true;
	    }
	    else
	    {
	    	// insert error
	    	return false;
	    }
	}
	
	/**
	 * Sets m_LastCheck to the newest row of the given kind for the current account, or to an empty
	 * reading when there is none.
	 */
	private void readData(int type)
	{	
		String account = m_Activity.getAccount();		 	 	   	
		// The kind is built into the selection text while the account is passed as a bound
		// argument.
		String selection = "ACCOUNT= ? and TYPE = " + type;   	

		// Rows come back ordered by DATE text, newest first; with the yyyy-MM-dd'T'HH:mm:ss format
		// used here, text order matches time order.
		Cursor c = m_Activity.getContentResolver().query(TemperatureTable.CONTENT_URI, 
				TemperatureTable.Projection, 
				selection, new String[] { String.valueOf(account) }, 
				"DATE DESC");
		
		if (c.moveToFirst())
	    {
			c.moveToPosition(0);
		    // Columns 3 and 4 of TemperatureTable.Projection are read as the value and the date.
		    double value = c.getDouble(3);
		    String date = c.getString(4);
		    
		    String strTime = Util.formatLastCheckDateString(m_Activity, date);
		    
		    m_LastCheck = new LastCheck(strTime,type,value);		     
	    }
		else
		{
			// An empty time and a value of 0 mark the no-data case that the share button checks.
			m_LastCheck = new LastCheck(m_intUsingType);
		}
		c.close();
	}
	
	/**
	 * Sends the newest not-yet-uploaded reading of the account, at most one at a time; does
	 * nothing while an upload is running or when no such row exists.
	 */
	private void uploadData()
	{	
		if (!m_isUploading)
		{
			String account = m_Activity.getAccount();		 	 	   	
			String selection = "ACCOUNT = ? and UPLOADED = 0";   	

			Cursor c = m_Activity.getContentResolver().query(TemperatureTable.CONTENT_URI, 
					TemperatureTable.Projection, 
					selection, new String[] { String.valueOf(account) }, 
					"DATE DESC");
			
			if (c.moveToFirst())
		    {
				c.moveToPosition(0);
				
			    // Projection columns 0, 2, 3 and 4 are read as row ID, kind, value and date.
			    final int id = c.getInt(0);	    
			    final int type = c.getInt(2);
			    final float value = c.getFloat(3);
			    final String date = c.getString(4);
			    
			    // The row ID is recorded even without a network, but m_isUploading is set only
			    // when a request is actually started.
			    m_intUploadRecordID = id;
			    
			    if (Util.isNetworkAvailable(m_Activity))
			    {  
			    	m_isUploading = true;
			    	
			    	// The service call runs on its own thread because Android does not allow
			    	// network work on the main thread; the reply comes through onHttpCallBack.
			    	new Thread(new Runnable() 
					{	
						@Override
						public void run() 
						{	
							SOAP.addTempRecord(TempCheckFragment.this,
									m_Activity.getAccount(), 
									m_Activity.getPassword(),
									date,
									value,
									type,
									0,
									"");
						}
					}).start();
			    }
			    
			    Log.d(TAG, "Uploading record ID = " + id);
			}
			c.close();
		}					
	}
	
	/**
	 * Posts a news entry for the server record ID on a worker thread when a network is available;
	 * its reply, tagged "AddNewsForSubscription", is ignored by onHttpCallBack.
	 */
	private void addNewsForSubscription(final String RecordId)
	{		
	    if (Util.isNetworkAvailable(m_Activity))
	    {  
	    	new Thread(new Runnable() 
			{	
				@Override
				public void run() 
				{	
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					String strnow = sdf.format(new Date());
					
					SOAP.addNewsForSubscription(TempCheckFragment.this,
							m_Activity.getAccount(), 
							m_Activity.getPassword(),
							RecordId,
							3,
							strnow);
				}
			}).start();
	    }
	}
	@Override
	public void onHttpCallBack(final String[] data) 
	{	
		// The reply arrives on a worker thread. It is applied on the UI thread, and only while the
		// fragment is attached. A reply that comes after detaching only marks a kept reading as
		// uploaded and clears the upload flag.
		if (isAdded())
		{	
			m_Activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{	
					// data[0] is the reply status: "0" means success with the server record ID in
					// data[1], "1" an exception, "2" an account or password error, and other
					// values no plan.
					if (!data[0].equals("AddNewsForSubscription"))
	        		{
						// The flag is cleared before uploadData runs below, so the next pending
						// row can start.
						m_isUploading = false;
		
		        		if (data[0].equals("0"))
						{	
							markUploaded(data[1]);
														
							if (m_Activity.getPublishType() == 1)
							{
								addNewsForSubscription(data[1]);
							}
							
							// Continues with the next pending row, so successive successes upload
							// every waiting reading one after another.
							uploadData();
						}
						else if(data[0].equals("1"))
						{
							// Exception
							Log.d(TAG, "Upload Exception");
						}
						else if(data[0].equals("2"))
						{
							// Account or password error
							Log.d(TAG, "Account or password error");
							// A credential error logs the user out instead of retrying.
							m_Activity.forceLogout();
						}
						else
						{
							// no plan
							Log.d(TAG, "No plan");
						}
	        		}
				}
			});
		}
		else if (!data[0].equals("AddNewsForSubscription"))
		{
			// The service kept the reading, so its row is marked before another upload can start.
			if (data[0].equals("0"))
				markUploaded(data[1]);
			m_isUploading = false;
		}
	}

	/**
	 * Stores the server ID on the row from m_intUploadRecordID and sets UPLOADED to 1, so
	 * uploadData no longer selects it.
	 */
	private void markUploaded(String sid)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		Uri uri = TemperatureTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		
		values.put("SID", sid);
		values.put("UPLOADED", 1);
		values.put("LastUpdated", strnow);
		
		String selection = "ID = " + m_intUploadRecordID;
		
		m_Activity.getContentResolver().update(uri, values, selection, null);
		
		Log.d(TAG, "Uploaded successfully, SID = " + sid);
	}
	
	/**
	 * Shows connection state and a battery icon in steps of ten; for example, a level of 85 shows
	 * the 80 icon, only exactly 100 shows the full icon, and anything below 10 shows the empty
	 * icon.
	 */
	private void showBlueToothStatus(boolean status ,int level)
	{
		if(status)
		 {
			 m_txtBlueTooth.setText(R.string.str_check_on);
			 m_txtBlueTooth.setTextColor(getResources().getColor(R.color.turquoise));
			 m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_on);
			 m_txtBattery.setText(String.valueOf(level) + "%");
			 if (level == 100)
	         {
				 m_imgBattery.setBackgroundResource(R.drawable.icon_battery_100);
	         }else if(level >= 90)
	         {
				 m_imgBattery.setBackgroundResource(R.drawable.icon_battery_90);
	         }
	         else if(level >= 80)
	         {
	            m_imgBattery.setBackgroundResource(R.drawable.icon_battery_80);
	         }
	         else if(level >= 70)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_70);
	         }
	         else if(level >= 60)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_60);
	         }
	         else if(level >= 50)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_50);
	         }
	         else if(level >= 40)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_40);
	         }
	         else if(level >= 30)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_30);
	         }
	         else if(level >= 20)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_20);
	         }
	         else if(level >= 10)
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_10);
	         }
	         else
	         {
	             m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
	         }
		 }
		 else  
		 {
			 m_txtBlueTooth.setText(R.string.str_check_off);
			 m_txtBlueTooth.setTextColor(getResources().getColor(R.color.txt_lighter_gray));
			 m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_off);
			 // A disconnected device always shows 0% and the empty battery icon.
			 m_txtBattery.setText("0%");
			 m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
		 }
	  }
	
	    /**
	     * Receives events from the BLE device manager; only connection, battery and temperature
	     * events change the screen, the others are only logged.
	     */
	    private DeviceManagerCallback.deviceManagerCallback mdeviceManagerCallback = new DeviceManagerCallback.deviceManagerCallback() {

        @Override
        public void onDiscoverDevice(BluetoothDevice device) {
            Log.i(TAG, "onDiscoverDevice() " + device.getName());
        }

        @Override
        public void onConnectStatusChange(boolean result, boolean reScan) {
            Log.i(TAG, "onConnectStatusChange():" + result);
            // Clearing mScanning first makes a later BleScan start a new scan instead of stopping
            // one.
            mScanning = false;
            if (result) {
                // Battery shows 0% until onReceiveBatteryData reports a level, and checkCount is
                // reset so the first counted reading of this connection is accepted.
                showBlueToothStatus(true, 0);
                checkCount = 0;
            } else {
                showBlueToothStatus(false, 0);
                if (reScan) {
                    // When the manager asks for a rescan, scanDelay calls BleScan after 5000 ms.
                    mReScanHandler.postDelayed(scanDelay, 5000);
                }
            }
        }

        @Override
        public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData) {
            Log.i(TAG, "onReceiveBloodPressureMeasurementData()");
        }

        @Override
        public void onReceiveWeightMeasurementData(Weight_Data wData) {
            Log.i(TAG, "onReceiveWeightMeasurementData()");
        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData) {
            Log.i(TAG, "onReceiveBloodGlucoseMeasurementData()");
        }

        @Override
        public void onReceiveBatteryData(int level) {
            showBlueToothStatus(true, level);
        }

        @Override
        public void onReceiveTemperatureMeasurementData(Temperature_Data tData) {
            Log.i(TAG, "onReceiveTemperatureMeasurementData() " + String.valueOf(tData.getTemperature()));          
	           
	         double dTemp = 0;
	         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		     Date now = new Date();
		     // The reading is stamped with the phone's time at arrival, not a time from the
		     // device.
		     String strnow = sdf.format(now);
		     
	
		     // A count of 0 is always stored; a nonzero count is stored only when it differs from
		     // the last one seen, so counts 5, 5, 6 store the first 5 and the 6 and drop the
		     // repeat.
		     if(tData.getCount()==0){ 
		 			dTemp = tData.getTemperature();
			 		updateValue(tData.getLocation(), dTemp, strnow);
						
		 		}else{ 
		 			if(checkCount != tData.getCount()){ 
		 				checkCount = tData.getCount(); 
		 				dTemp = tData.getTemperature();
		 				updateValue(tData.getLocation(), dTemp, strnow);
		 			}//is not same count
		 		}//count != 0
	         

        }
    };   

    /**
     * Delayed rescan posted by onConnectStatusChange and removed in onDestroy.
     */
    private Runnable scanDelay = new Runnable() {
        @Override
        public void run() {
            BleScan();
        }
    };

    /**
     * Gets the BLE manager, registers the callback with the application context and scans right
     * away if Bluetooth is on; otherwise it asks the system to turn Bluetooth on and scans from
     * onActivityResult.
     */
    private void settingBlueTooth() {
        mBLEDeviceManage = GoldenBLEDeviceManager.getInstance();
        if (mBLEDeviceManage != null) {
            Log.i(TAG, "settingBlueTooth()");
            mBLEDeviceManage.Initial(getActivity().getApplicationContext(), mdeviceManagerCallback);
            if (mBLEDeviceManage.isOpenBluetooth()) {
                Log.i(TAG, "BLE open");
                BleScan();
            } else {
                Log.i(TAG, "BLE not open ");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            Log.i(TAG,"BLE not support");
        }
    }

    /**
     * Toggles scanning: starts a temperature-device scan when none is running, otherwise stops the
     * scan; mScanning stays true after a stop and returns to false only in onConnectStatusChange.
     */
    private void BleScan() {
        Log.d(TAG, "BleScan() " +mScanning);
        if (!mScanning) {
            mScanning = true;
            mBLEDeviceManage.addScanDeviceType(DeviceType.deviceType.TEMPERATURE);
            mBLEDeviceManage.scanLeDevice(true);
        } else {
            mBLEDeviceManage.scanLeDevice(false);
        }
    }
    
    /**
     * Removes any pending rescan so it cannot run after the fragment is gone, stops a running scan
     * and disconnects the device.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() ");
        if (mBLEDeviceManage != null) {
            if (mReScanHandler != null) {
                mReScanHandler.removeCallbacks(scanDelay);
            }
            if (mScanning)
                mBLEDeviceManage.scanLeDevice(false);

            mBLEDeviceManage.disconnectLeDevice(false);
        }
    }
	
	/**
	 * Reading shown on screen and used for sharing; an empty time marks that no stored reading
	 * exists for the kind.
	 */
	private class LastCheck
	{
		String m_strTime = "";
		int m_intType;
		double m_dValue;
		
		public LastCheck(int type)
		{
			m_strTime = "";
			m_intType = type;
			m_dValue = 0;
		}
		
		public LastCheck(String time,int type, double value)
		{
			m_strTime = time;
			m_intType = type;
			m_dValue = value;
		}	
	}
}
