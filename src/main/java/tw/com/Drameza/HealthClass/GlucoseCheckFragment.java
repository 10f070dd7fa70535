/*
 * Shows the newest glucose or cholesterol reading for the signed-in account and stores new
 * readings in the GlucoseTable provider. Readings come from a manual-entry activity or from a BLE
 * meter callback, and both paths go through updateValue. That method saves the row, may log a
 * reminder when the value reaches a goal or fixed limit, and then refreshes the display. Pending
 * rows are sent to the SOAP service one at a time: uploadData starts a send, onHttpCallBack marks
 * the row and calls uploadData again, and a static flag plus the saved row id keep the chain to
 * one send in flight. The share button draws the last reading into an off-screen layout and shares
 * it as a PNG.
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.FileProvider;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RemindDataTable;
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

public class GlucoseCheckFragment extends Fragment implements HttpCallBack{
	private static final int REQUEST_CODE_ADDDATA = 0;
	private static final int REQUEST_CODE_SHARE = 1;
	private static final String TAG = "GlucoseCheckFragment";
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Static, so it is shared by every instance of this fragment. While one instance waits for a
	 * SOAP reply, uploadData in any instance does nothing.
	 */
	private static boolean m_isUploading = false;
	
	DrawerActivity m_Activity;
	/**
	 * ID of the row most recently picked by uploadData; markUploaded uses it to decide which row
	 * to update when the reply says "0".
	 */
	int  m_intUploadRecordID = 0;
	/**
	 * Index into m_strTypes and the first index of m_intGoals and m_intBorderlines. readData()
	 * overwrites it from the newest row, and the menu resets it to 0.
	 */
	int m_intType = 0;
	/**
	 * Index into m_strCheckTimes and the second index of m_intGoals. It is set by readData() and
	 * by the buttons in selectCheckTime.
	 */
	int m_intTimeType = 0;
	/**
	 * Index into m_strUnits: 0 shows the stored integer as-is, and 1 shows it after the Util
	 * mmol/L conversion for its type.
	 */
	int m_intUnitType;
    private String[] m_strTimes = new String[3];
    private String[] m_strTypes = new String[2];
    private String[] m_strUnits = new String[2];
    private String[] m_strCheckTimes = new String[3];
    /**
     * Goals indexed [type][time type], filled by the activity in onAttach. A slot holding
     * Integer.MAX_VALUE is never reached by an int reading, so the share image shows no warning
     * icon for it.
     */
    private int[][] m_intGoals = new int[2][3];    
    /**
     * Fixed limit per type, used only to pick the value colour of the share image; updateValue
     * keeps its own copy of the same numbers.
     */
    private int[] m_intBorderlines = {100, 200};
    /**
     * Set by BleScan when a scan starts and cleared in onConnectStatusChange. While true, a
     * further BleScan call stops the scan instead of starting one.
     */
    private boolean mScanning = false; 
	private Handler mReScanHandler;
	private GoldenBLEDeviceManager mBLEDeviceManage;
    
    ImageView m_imgBlueTooth;
    ImageView m_imgBattery;
    ImageView m_imgMenu;
	TextView m_txtBlueTooth;
	TextView m_txtBattery;
	TextView m_tvLastCheckTime;
	TextView m_tvName;
	TextView m_tvCheckTime;
	TextView m_tvValue;
	TextView m_tvUnit;
	LastCheck m_LastCheck;
	View m_View;
	IndicatorView m_IndicatorView;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		m_Activity = (DrawerActivity)activity;
		m_strTimes[0] = getResources().getString(R.string.str_glucose_before_meal);
		m_strTimes[1] = getResources().getString(R.string.str_glucose_after_meal);
		m_strTimes[2] = getResources().getString(R.string.str_glucose_before_bed);
		m_strTypes[0] = m_Activity.getResources().getString(R.string.glucose);
		m_strTypes[1] = m_Activity.getResources().getString(R.string.str_glucose_cholesterol);
		m_strUnits[0] = m_Activity.getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = m_Activity.getResources().getString(R.string.str_glucose_mmol_L);
		m_strCheckTimes[0] = m_Activity.getResources().getString(R.string.str_glucose_before_meal);
		m_strCheckTimes[1] = m_Activity.getResources().getString(R.string.str_glucose_after_meal);
		m_strCheckTimes[2] = m_Activity.getResources().getString(R.string.str_glucose_before_bed);
		m_intUnitType = m_Activity.getGlucoseType();
		m_Activity.readGlucoseGoals(m_intGoals);
		if(!(m_Activity.isGuest()))
			uploadData();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.layout_glucose_check, container, false);
		m_View = layout;
		// The tab bar, bottom bar and header are separate sub-layouts, so their child views are
		// looked up inside each one rather than from the root.
		View tabview = m_View.findViewById(R.id.fragment_tab);
		View bottom = m_View.findViewById(R.id.bottom);
		View header = m_View.findViewById(R.id.header);
		
		m_tvLastCheckTime = (TextView) header.findViewById(R.id.txt_checktime);
		m_txtBlueTooth = (TextView) header.findViewById(R.id.txt_bluetooth);
		m_txtBattery = (TextView) header.findViewById(R.id.txt_battery);
		m_imgBlueTooth = (ImageView) header.findViewById(R.id.img_bluetooth);
		m_imgBattery = (ImageView) header.findViewById(R.id.img_battery);
		
		m_tvName = (TextView) m_View.findViewById(R.id.txt_glucose);
		m_tvCheckTime = (TextView) m_View.findViewById(R.id.txt_time);
		m_tvValue = (TextView) m_View.findViewById(R.id.txt_glucose_number);
		m_tvUnit = (TextView) m_View.findViewById(R.id.txt_unit);
		m_imgMenu = (ImageView) m_View.findViewById(R.id.img_menu);
		
		ViewGroup viewGroup = (ViewGroup) m_View.findViewById(R.id.img_indicator);
		m_IndicatorView = new IndicatorView(m_Activity, R.drawable.icon_meter02, 0f, 200f);
		viewGroup.addView(m_IndicatorView);
		
		RelativeLayout layoutAddData = (RelativeLayout) bottom.findViewById(R.id.add_data_background);
		RelativeLayout layoutShare = (RelativeLayout) bottom.findViewById(R.id.share_background);
		View instruction = (View) bottom.findViewById(R.id.instruction);
		
		Util.setFragmentTab(tabview, 1, R.color.glucose_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_glucose_check_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.glucose_color));
		
		mReScanHandler = new Handler();
        // The header shows the disconnected state until the device callback reports a connection
        // or battery level.
        showBlueToothStatus(false, 0);
        // This may start a scan at once, or open the system Bluetooth-enable screen whose answer
        // comes back in onActivityResult.
        settingBlueTooth();
		LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
		LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutGoal = (LinearLayout) tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);
		layoutHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GlucoseHistoryFragment fragment = new GlucoseHistoryFragment();
				m_Activity.SetFragment(fragment);	
			}
		});
		
		layoutTrend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GlucoseTrendFragment fragment = new GlucoseTrendFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		layoutGoal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GlucoseGoalFragment fragment = new GlucoseGoalFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		layoutReminder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GlucoseReminderFragment fragment = new GlucoseReminderFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		// The add screen gets the current type and time slot. Its result returns to
		// onActivityResult under REQUEST_CODE_ADDDATA and is stored under the same fields.
		layoutAddData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(m_Activity, GlucoseAddActivity.class);
				Bundle bd = new Bundle();
				bd.putString("Name", m_strTypes[m_intType]);
				bd.putString("TimeType", m_strCheckTimes[m_intTimeType]);
				bd.putInt("Type", m_intType);
				bd.putInt("UnitType", m_intUnitType);
				intent.putExtras(bd);
				startActivityForResult(intent, REQUEST_CODE_ADDDATA);
			}
		});
		
		layoutShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// m_LastCheck is set by readData before the view is returned, so it is not null
				// here. An empty time means the account has no stored reading, and the click does
				// nothing.
				if(!(m_LastCheck.m_strTime.isEmpty()))
				{		
					LayoutInflater inflater = m_Activity.getLayoutInflater();
					RelativeLayout vLayout = new RelativeLayout(m_Activity);
					View vShare = inflater.inflate(R.layout.layout_share_glucose, vLayout, true);
					TextView tvName = (TextView) vShare.findViewById(R.id.txt_name);
					TextView tvValue = (TextView) vShare.findViewById(R.id.txt_value);
					TextView tvUnit = (TextView) vShare.findViewById(R.id.txt_unit);
					TextView tvTime = (TextView) vShare.findViewById(R.id.txt_time);
					ImageView imgWarning = (ImageView) vShare.findViewById(R.id.img_warning);					
					tvName.setText(m_strTimes[m_LastCheck.m_intTimeType] + " " +m_strTypes[m_LastCheck.m_intType]);
					tvTime.setText(getString(R.string.str_share_check_tme) + m_LastCheck.m_strTime);
					// Example: a glucose value of 120 is at least 100, so the value is drawn in
					// the over-borderline colour; a cholesterol value of 150 is below 200 and
					// keeps the normal colour.
					if(m_LastCheck.m_intValue >= m_intBorderlines[m_LastCheck.m_intType])
						tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
					else
						tvValue.setTextColor(view.getResources().getColor(R.color.glucose_color));
					// The warning icon compares against the goal for this type and slot. With a
					// goal of 110, the value 110 already shows the icon because the test is >=.
					if(m_LastCheck.m_intValue >= m_intGoals[m_LastCheck.m_intType][m_LastCheck.m_intTimeType])
						imgWarning.setVisibility(View.VISIBLE);
					else
						imgWarning.setVisibility(View.INVISIBLE);
					// Values are stored in mg/dL. When unit type 1 is selected, the number is
					// converted per type before it is formatted for the image.
					double value = (double)m_LastCheck.m_intValue;
					if(m_intUnitType == 1){
						if(m_LastCheck.m_intType == 0)
							value = Util.glucosemgdL2mmolL(m_LastCheck.m_intValue);
						else if(m_LastCheck.m_intType == 1)
							value = Util.cholesterolmgdL2mmolL(m_LastCheck.m_intValue);
					}					
					tvValue.setText(Util.doubleTrans((double)value));
					tvUnit.setText(m_strUnits[m_intUnitType]);
					// The layout is never attached to a window. It is measured with UNSPECIFIED
					// specs and laid out at its natural size so that viewToBitmap has a non-zero
					// size to draw.
					vLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));					
					vLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					vLayout.layout(0, 0, vLayout.getMeasuredWidth(), vLayout.getMeasuredHeight());
					Bitmap bmp = Util.viewToBitmap(vLayout);
					// The file name contains only the account, so each share for an account writes
					// over the same file.
					String filename = new StringBuilder().append(m_Activity.getAccount()).append("_GlucoseCheckResult.png").toString();	
					Uri fileUri = null;
					File shareFile =  null;
					// External storage is tried first and gives a plain file URI. If that returns
					// null, the image goes to internal storage and is exposed through FileProvider
					// with this authority. A failed lookup leaves fileUri null, and the error
					// dialog is shown below.
					if((shareFile = Util.saveBmpToExternal(bmp, filename)) == null)
					{
						shareFile = Util.saveBmpToInternal(m_Activity, bmp,  filename);					
						try
						{
							fileUri = FileProvider.getUriForFile(m_Activity, "tw.com.Drameza.Provider.FILEPROVIDER", shareFile);
						}
						catch(IllegalArgumentException e)
						{
							Log.d(TAG, "The file can't be shared");
							e.printStackTrace();
						}
					}
					else
						fileUri = Uri.fromFile(shareFile);				
					if(fileUri == null){
						Util.messageDialog(m_Activity, getString(R.string.str_update_data_error));								
					}
					else{
						String strText = new StringBuilder().append(getString(R.string.str_share_glucose_from)).append("\n\n").toString();
						String strLink =  getString(R.string.str_share_link);
						Util.shareCheckResult(m_Activity, strText, strLink, fileUri);
					}	
				}
			}
		});
		bottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
	            Intent intent = new Intent(m_Activity, ManualActivity.class);
	            Bundle bd = new Bundle();
	            bd.putInt("ManualType", ManualActivity.MANUAL_GLUCOSE);
	            intent.putExtras(bd);
	            startActivity(intent);
			}
		});
		
		// The menu always switches to type 0 before asking for a slot, so cholesterol readings
		// cannot be chosen from here.
		m_imgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_intType = 0;
				selectCheckTime();						
			}
		});
		
		readData();
		showLastCheck();		
		return layout;
	}
	
	// 選擇量測時段（餐前、餐後、睡前）
	private void selectCheckTime(){
		// Each button stores its slot index (0, 1 or 2), reloads the newest row for the current
		// type and that slot, redraws, and closes the dialog.
		final Dialog dialog = new Dialog(m_Activity, R.style.common_dialog);
		dialog.setContentView(R.layout.layout_glucose_select_time);
		View btnBeforeMeal = dialog.findViewById(R.id.btn_before_meal);
		View btnAfterMeal = dialog.findViewById(R.id.btn_after_meal);
		View btnBeforeBed = dialog.findViewById(R.id.btn_before_bed);
		btnBeforeMeal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_intTimeType = 0;
				readData(m_intType, m_intTimeType);
				showLastCheck();
				dialog.dismiss();
			}
		});
		
		btnAfterMeal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_intTimeType = 1;
				readData(m_intType, m_intTimeType);
				showLastCheck();
				dialog.dismiss();
			}
		});
		
		btnBeforeBed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				m_intTimeType = 2;
				readData(m_intType, m_intTimeType);
				showLastCheck();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
    //處理子畫面回傳的結果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ADDDATA changes data: it reads the Value and Time extras and stores them under the
        // fields' current type and slot. ENABLE_BT starts a scan only when the user turned
        // Bluetooth on. SHARE is accepted and ignored.
        switch (requestCode)
        {
	        //如果是資料新增的回覆
	        case REQUEST_CODE_ADDDATA:
	        	if(resultCode == Activity.RESULT_OK){	        		
	        		Bundle bd = data.getExtras();
					int value = bd.getInt("Value");
					String time = bd.getString("Time");					
	                updateValue(m_intType, m_intTimeType, value, time);
	        	}
                break;
            // 如果是分享的回覆
            case REQUEST_CODE_SHARE:
            	break;
            // 如果是請求開啟藍芽的事件
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK)
                    BleScan();
                break;
        }
    }	
	
	/**
	 * Stores the reading first, so the upload and the later re-read see the new row. The warning
	 * check runs only when goal reminders are on. The display is then reloaded for the given type
	 * and slot.
	 */
	private void updateValue(int m_intType, int m_intTimeType, int value, String time){
	    saveData(m_intType, m_intTimeType, value, time);			
		// Reloads settings so isGoalRemind reflects the current preference rather than one cached
		// when the fragment attached.
		m_Activity.readSetting();
		if(m_Activity.isGoalRemind()){
			boolean isWarning = false;
			String message = "";
			int resid = 0;
			int datatype = 0;
		    int[] intBorderlines = {100, 200};
		    // Goals are read again here instead of using m_intGoals, which was filled only once in
		    // onAttach.
		    int[][] goals = new int[2][3];
			m_Activity.readGlucoseGoals(goals);
			// Integer.MAX_VALUE in the goal slot of this type and time selects the fixed
			// borderlines: 100 for type 0, 200 for type 1. Otherwise that goal applies. A value
			// equal to the limit already counts as a warning. The fixed branch stores datatype 21
			// and the goal branch stores 31.
			if(goals[m_intType][m_intTimeType] == Integer.MAX_VALUE){	
				if(value >= intBorderlines[m_intType]){
					isWarning = true;	
					datatype = 21;
					resid = R.drawable.icon_warning02;
					if(m_intType == 0)
						message = getResources().getString(R.string.str_warning_over_standard_glucose);
				    else
				    	message = getResources().getString(R.string.str_warning_over_standard_chol);	
				}					
			}
			else{
				if(value >= goals[m_intType][m_intTimeType]){
					isWarning = true;
					datatype = 31;
					resid = R.drawable.icon_warning01;
					if(m_intType == 0)
				    	message = getResources().getString(R.string.str_warning_over_goal_glucose);
				    else
				    	message = getResources().getString(R.string.str_warning_over_goal_chol);	
				}				
			}		
			if(isWarning){
				Uri uri = RemindDataTable.CONTENT_URI;
				ContentValues values = new ContentValues();				
				// The reminder row's DATE is the time of the check, not the reading's own time.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				java.util.Date now = new java.util.Date(); 
				String strnow = sdf.format(now);
				values.put("ACCOUNT", m_Activity.getAccount());
				values.put("DATATYPE", datatype);
				values.put("USINGTYPE", m_intType);
				values.put("TIMETYPE", m_intTimeType);
				// The VALUE column of the reminder gets the current time in milliseconds, not the
				// reading.
				values.put("VALUE", System.currentTimeMillis());
				values.put("DATE", strnow);				
			    m_Activity.getContentResolver().insert(uri, values);	 
			    // The activity's reminder count is raised only when a reminder row was inserted.
			    m_Activity.increaseReminder();
				Util.messageDialog(m_Activity, message, getResources().getDrawable(R.drawable.icon_glucose01), getResources().getDrawable(resid));	 
			}				
		}			
		// Rows are ordered by DATE descending. If the entered time is older than an existing row
		// of the same type and slot, that newer row stays on screen.
		readData(m_intType, m_intTimeType);
		showLastCheck();
	}
	
	/**
	 * Does nothing before readData has run. Otherwise it copies the snapshot into the text views,
	 * and the indicator always receives the mg/dL integer whatever unit is shown.
	 */
	private void showLastCheck(){
		if(m_LastCheck != null){
			m_tvLastCheckTime.setText(m_LastCheck.m_strTime);
			m_tvName.setText(m_strTypes[m_LastCheck.m_intType]);
			m_tvCheckTime.setText(m_strCheckTimes[m_LastCheck.m_intTimeType]);
			if(m_intUnitType == 0){
				m_tvValue.setText("" + m_LastCheck.m_intValue);
				m_tvUnit.setText(m_strUnits[0]);
			}
			else{
				if(m_LastCheck.m_intType == 0)
					m_tvValue.setText("" + Util.glucosemgdL2mmolL(m_LastCheck.m_intValue));
				else if(m_LastCheck.m_intType == 1)
					m_tvValue.setText("" + Util.cholesterolmgdL2mmolL(m_LastCheck.m_intValue));		
				m_tvUnit.setText(m_strUnits[1]);
			}					
			m_IndicatorView.setValue(m_LastCheck.m_intValue);
		}		
	}
	
	/**
	 * The row is inserted with SID 0 and UPLOADED 0, which is exactly what uploadData selects.
	 * DATE holds the reading's time and LastUpdated holds the save time. It returns true only when
	 * the provider returned a URI, and only then is an upload started.
	 */
	private boolean saveData(int usingtype, int timetype, int value, String time){		
		boolean ret = false;
		Uri uri = GlucoseTable.CONTENT_URI;
		ContentValues values = new ContentValues();		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		java.util.Date now = new java.util.Date(); 
		String strnow = sdf.format(now);
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("SID", 0);
		values.put("TYPE", usingtype);
		values.put("TIMETYPE", timetype);
		values.put("VALUE", value);
		values.put("UPLOADED", 0);
		values.put("DATE", time);		
		values.put("LastUpdated", strnow);	
	    Uri resUri = m_Activity.getContentResolver().insert(uri, values);	    
        if (resUri != null)
        {	     
        	if(!(m_Activity.isGuest()))
    			uploadData();
            ret = true;
        }
		return ret;
	}

	/**
	 * Takes the newest row of the account across both types and slots. It copies that row's type
	 * and slot into m_intType and m_intTimeType, so the add screen and the menu start from them.
	 * With no rows, an empty snapshot keeps the current fields.
	 */
	private void readData(){				
		String account = m_Activity.getAccount();
		String selection = "ACCOUNT= ?";
		// For dates in the yyyy-MM-dd'T'HH:mm:ss pattern written here, text order matches time
		// order, so DATE DESC puts the newest first.
		Cursor c =  m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI,GlucoseTable.Projection, selection, new String[]{String.valueOf(account)},"DATE DESC");
		if (c.moveToFirst()) {      		
    		c.moveToPosition(0);
    		// Columns are read by position in GlucoseTable.Projection: 2 type, 9 time type, 3
    		// value, 5 date. The same positions are used in the other queries.
    		m_intType = c.getInt(2);
    		m_intTimeType = c.getInt(9);
    		int value = c.getInt(3);
    		String date = c.getString(5);
    		String strTime = Util.formatLastCheckDateString(m_Activity, date);
    		m_LastCheck =  new LastCheck(strTime, m_intType, m_intTimeType, value);  		
		}		
		else
    		m_LastCheck =  new LastCheck(m_intType, m_intTimeType);  
		c.close();
	}
	
	/**
	 * Same as readData() but limited to one type and time slot. The two ints are joined into the
	 * selection text, so only digits enter it.
	 */
	private void readData(int type, int timetype){				
		String account = m_Activity.getAccount();
		String selection = "ACCOUNT= ? and TYPE = " + type + " and TIMETYPE = "+timetype;
		Cursor c =  m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI,GlucoseTable.Projection, selection, new String[]{String.valueOf(account)},"DATE DESC");
		if (c.moveToFirst()) {      		
    		c.moveToPosition(0);
    		int value = c.getInt(3);
    		String date = c.getString(5);
    		String strTime = Util.formatLastCheckDateString(m_Activity, date);
    		m_LastCheck =  new LastCheck(strTime, type, timetype, value);     			
		}		
		else
    		m_LastCheck =  new LastCheck(m_intType, m_intTimeType);  
		c.close();
	}
	
	/**
	 * Sends at most one row per call: the newest row with UPLOADED = 0. The follow-up call from
	 * onHttpCallBack sends the next row, so the rows go out newest first.
	 */
	private void uploadData(){
		if(!m_isUploading){
			String account = m_Activity.getAccount();
			String selection = "ACCOUNT = ? and UPLOADED = 0";
			Cursor c =  m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI,GlucoseTable.Projection, selection, new String[]{String.valueOf(account)}, "DATE DESC");
	        if(c.moveToFirst()) {    		
	    		c.moveToPosition(0);	    		
	    		final int id = c.getInt(0);
	    		final int type = c.getInt(2);
	    		final int timetype = c.getInt(9);
	    		final int value = c.getInt(3);
	    		final String date = c.getString(5);
	    		// The id is stored even when the network is down. In that case the flag stays
	    		// false, and the next call picks the same row again.
	    		m_intUploadRecordID = id;
	    		if(Util.isNetworkAvailable(m_Activity)){
	    				// The flag is set on the UI thread before the worker starts, so a second
	    				// call made before the reply cannot pick the same row.
	    				m_isUploading = true;		    
		    			new Thread(new Runnable() {
		        			@Override
							public void run() {
		        				// The service takes both fields. The type not being sent is passed
		        				// as -1, and only the matching type gets the value.
		        				int glu = -1;
		        				int cho =-1;
		        				if(type == 0)
		        					glu = value;
		        				else
		        					cho = value;
		        				// 轉換為伺服器端的時段代碼
		        				int newtimetype;
		        				// Example: slot 1 is sent as 14; any slot other than 0 or 1 is
		        				// sent as 12.
		        				if(timetype == 0)
		        					newtimetype = 13;
		        				else if(timetype == 1)
		        					newtimetype = 14;
		        				else
		        					newtimetype = 12;
		        			    SOAP.addGlucoseRecord(GlucoseCheckFragment.this, m_Activity.getAccount(), m_Activity.getPassword(), date, glu, cho, type, newtimetype, " ");
		        			}
		        		}).start();
	    		}
	    		Log.d(TAG, "Uploading record ID = " + id);
			}
	        c.close();
		}
	}
	
    /**
     * Runs only when the network is available. The reply arrives in onHttpCallBack as
     * "AddNewsForSubscription", which is ignored and leaves the upload flag alone.
     */
    private void addNewsForSubscription(final String RecordId){
    	if(Util.isNetworkAvailable(m_Activity)){
    		new Thread(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					java.util.Date now = new java.util.Date(); 
					String strnow = sdf.format(now);
				    SOAP.addNewsForSubscription(GlucoseCheckFragment.this, m_Activity.getAccount(), m_Activity.getPassword(), RecordId, 1, strnow);
				}
			}).start();
    	}
    }
	
	/**
	 * Snapshot of the reading shown on screen. The two-argument constructor means "no reading":
	 * its time is empty and its value is 0, and the share handler tests for that empty time.
	 */
	private class LastCheck{
		String m_strTime;
		int m_intType;
		int m_intTimeType;
		int m_intValue;
	
		public LastCheck(int type, int timetype){
			m_strTime = "";
			m_intType =type; 
			m_intTimeType = timetype;
			m_intValue= 0;		
		}
	
		public LastCheck(String time, int type, int timetype, int value){
			m_strTime = time;
			m_intType =type; 
			m_intTimeType = timetype;
			m_intValue= value;
		}
	}

	/**
	 * This runs on the worker thread that made the SOAP call. If the fragment is no longer
	 * attached, only m_isUploading is cleared; otherwise the rest is posted to the UI thread. Every reply except
	 * "AddNewsForSubscription" clears m_isUploading. Only "0" goes on to the next pending row, so
	 * after a failure the remaining rows wait for the next uploadData call.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		if (isAdded()) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (data[0].equals("AddNewsForSubscription")) {
						// 訂閱新聞的回覆不需處理
					}
					else if (data[0].equals("0")) {   // account等資料都正確，資料上傳成功           		        		
	            		// The row is marked before the flag is cleared and uploadData is called.
	            		// Otherwise the next query would return the same row and send it twice.
	            		markUploaded(data[1]);
	            		m_isUploading = false;
	            		// The subscription notice is sent only when the activity's publish type is
	            		// 1, and it carries the server id returned for this row.
	            		if(m_Activity.getPublishType() == 1)
	            			addNewsForSubscription(data[1]);
	            		uploadData();
					}
					else if (data[0].equals("1")) {
						m_isUploading = false;
						Log.d(TAG, "Upload Exception");
					}
					else if (data[0].equals("2")) {
					    // account或password有錯誤			    
						m_isUploading = false;
						Log.d(TAG, "Account or password error");     
						// A rejected account or password ends the session through the activity,
						// and the pending rows stay unsent.
						m_Activity.forceLogout();
					}
					else {
					    // 此為沒有訂閱方案的用戶	            		  		    
						m_isUploading = false;
						Log.d(TAG, "No plan");
					}
				}
			});
		}
		else if (!data[0].equals("AddNewsForSubscription")) {
			// The service kept the reading, so its row is marked before another upload can start.
			if (data[0].equals("0"))
				markUploaded(data[1]);
			m_isUploading = false;
		}
	}

	/**
	 * Updates the row by m_intUploadRecordID rather than by a value in the reply. This depends on
	 * only one upload being in flight, which the static flag enforces.
	 */
	private void markUploaded(String sid) {
		SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		java.util.Date now = new java.util.Date();
		String strnow = sdf.format(now);
		Uri uri = GlucoseTable.CONTENT_URI;
		ContentValues values = new ContentValues(); 
		// sid is the server id for the row. Setting UPLOADED to 1 keeps the row out of the next
		// uploadData query.
		values.put("SID", sid);
		values.put("UPLOADED", 1);	
		values.put("LastUpdated", strnow);	
		String selection = "ID = " + m_intUploadRecordID;
		m_Activity.getContentResolver().update(uri, values, selection, null);
		Log.d(TAG, "Uploaded successfully, SID = " + sid);
	}
    /**
     * When connected, the battery icon is picked in steps of ten. Example: 95 gives the 90 icon,
     * only exactly 100 gives the 100 icon, and anything under 10 gives the empty icon. When
     * disconnected, the level argument is ignored and 0% is shown.
     */
    private void showBlueToothStatus(boolean status, int level)
    {
        if(status)
        {
            m_txtBlueTooth.setText(R.string.str_check_on);
            m_txtBlueTooth.setTextColor(getResources().getColor(R.color.turquoise));
            m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_on);
            m_txtBattery.setText(new StringBuilder().append(String.valueOf(level)).append("%").toString());
            if(level == 100)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_100);
            else if(level >= 90)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_90);
            else if(level >= 80)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_80);
            else if(level >= 70)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_70);
            else if(level >= 60)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_60);
            else if(level >= 50)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_50);
            else if(level >= 40)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_40);
            else if(level >= 30)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_30);
            else if(level >= 20)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_20);
            else if(level >= 10)
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_10);
            else
                m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
        }
        else
        {
            m_txtBlueTooth.setText(R.string.str_check_off);
            m_txtBlueTooth.setTextColor(getResources().getColor(R.color.txt_lighter_gray));
            m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_off);
            m_txtBattery.setText("0%");
            m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
        }
    }

    private DeviceManagerCallback.deviceManagerCallback mdeviceManagerCallback = new DeviceManagerCallback.deviceManagerCallback()
    {
        @Override
        public void onReceiveBatteryData(int level)
        {
            // A battery report also switches the header to the connected state.
            showBlueToothStatus(true, level);
        }

        @Override
        public void onDiscoverDevice(BluetoothDevice device)
        {
            Log.i(TAG, "onDiscoverDevice() " + device.getName());
        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData)
        {
            Log.i(TAG, "onReceiveBloodGlucoseMeasurementData()");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date now = new Date();
            String strnow = sdf.format(now);
            Log.i(TAG, "onReceiveBloodGlucoseMeasurementData() " + strnow + ", " + String.valueOf(gData.getGLU()) + ", " + String.valueOf(gData.getCHOL()));
            // Glucose is checked first. A packet with GLU above 0 is stored as type 0, otherwise
            // CHOL above 0 is stored as type 1, and a packet with neither is dropped. Either way
            // it uses the current slot and the time of receipt.
            if (gData.getGLU() > 0)
                updateValue(0, m_intTimeType, gData.getGLU(), strnow);
            else if (gData.getCHOL() > 0)
                updateValue(1, m_intTimeType, gData.getCHOL(), strnow);
        }

        @Override
        public void onReceiveWeightMeasurementData(Weight_Data wData)
        {
            Log.i(TAG, "onReceiveWeightMeasurementData()");
        }

        @Override
        public void onReceiveTemperatureMeasurementData(Temperature_Data tData)
        {

        }

        @Override
        public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData)
        {

        }

        @Override
        public void onConnectStatusChange(boolean result, boolean reScan)
        {
            Log.i(TAG, "onConnectStatusChange():" + result);
            // The scan is over once a connection result arrives, so the next BleScan call starts a
            // new scan instead of stopping one.
            mScanning = false;
            if (result)
                showBlueToothStatus(true, 0);
            else {
                showBlueToothStatus(false, 0);
                // After a failed connection with reScan set, a new scan is tried 5000 ms later
                // through scanDelay. onDestroy removes any retry still waiting.
                if (reScan)
                    mReScanHandler.postDelayed(scanDelay, 5000); // 5秒後再次搜尋
            }
        }
    };

    private Runnable scanDelay=new Runnable()
    {
        @Override
        public void run()
        {
            BleScan();
        }
    };

    private void settingBlueTooth()
    {
        // A null instance means BLE is not available, and the header stays in the off state.
        mBLEDeviceManage = GoldenBLEDeviceManager.getInstance();
        if (mBLEDeviceManage != null)
        {
            Log.i(TAG, "settingBlueTooth()");
            // The manager is given the application context and this fragment's callback; all later
            // device events arrive through mdeviceManagerCallback.
            mBLEDeviceManage.Initial(this.getActivity().getApplicationContext(), mdeviceManagerCallback);
            if (mBLEDeviceManage.isOpenBluetooth())
            {
                Log.i(TAG, "BLE open");
                BleScan();
            }
            else
            {
                Log.i(TAG, "BLE not open ");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        else
        {
            Log.i(TAG, "BLE not support");
        }
    }

    /**
     * Acts as a toggle: when idle it registers blood glucose as the device type and starts
     * scanning. When already scanning, it only stops the scan, and mScanning stays true until
     * onConnectStatusChange clears it.
     */
    private void BleScan()
    {
        Log.d(TAG, "BleScan() " + mScanning);
        if (!(mScanning))
        {
            mScanning = true;
            mBLEDeviceManage.addScanDeviceType(DeviceType.deviceType.BLOOD_GLUCOSE);
            mBLEDeviceManage.scanLeDevice(true);
        }
        else
        {
            mBLEDeviceManage.scanLeDevice(false);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy() ");
        if (mBLEDeviceManage != null)
        {
            if (mReScanHandler != null)
                mReScanHandler.removeCallbacks(scanDelay);
            if (mScanning)
                mBLEDeviceManage.scanLeDevice(false);
            mdeviceManagerCallback = null;
            mBLEDeviceManage.disconnectLeDevice(false);
        }
    }

}
