/*
 * Shows the latest blood pressure reading for the current account, takes new readings from a
 * manual-entry screen or a BLE meter, and saves them through a content provider. onAttach reads
 * the unit type and goals and starts an upload. onCreateView builds the views, starts Bluetooth
 * setup, then loads and shows the newest stored row. Each new reading goes through updateValue,
 * which saves it, may log a reminder and show a warning, then reloads and redraws. Uploads send
 * one unsent row at a time on a worker thread; each successful reply marks that row and starts the
 * next upload.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.FileProvider;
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

/**
 * Gets SOAP replies through onHttpCallBack, which both addBPRecord and addNewsForSubscription
 * report to.
 */
public class BPCheckFragment extends Fragment implements HttpCallBack{
	
	//Class 參數 
	private static final String TAG = "BPCheckFragment";
	/**
	 * Static, so it is shared by every instance: at most one addBPRecord call is in flight until a
	 * reply clears it.
	 */
	private static boolean m_isUploading = false;
	
	//Requestcode
	private static final int REQUEST_CODE_ADDDATA = 0;
	/**
	 * Has a case in onActivityResult but no action.
	 */
	private static final int REQUEST_CODE_SHARE = 1;
	/**
	 * Its result comes back to onActivityResult, which starts the scan once the user has turned
	 * Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * Set by uploadData to the local row ID being sent, and read by markUploaded to choose which
	 * row to update.
	 */
	int m_intUploadRecordID = 0;
	int m_intSYS = 0;
	int m_intDIA = 0;
	int m_intBPM = 0;
	/**
	 * 0 shows values as stored; any other value passes them through Util.mmHg2kPa and uses the
	 * second unit label.
	 */
	int m_intUnitType;
	View m_View;
	DrawerActivity m_Activity;			//擁有此Fragment的Activity
	/**
	 * Starts as an empty reading, and keeps its last value when readData finds no row.
	 */
	LastCheck m_LastCheck = new LastCheck();
	TextView m_txtBlueTooth;
	TextView m_txtBattery;
	ImageView m_imgBlueTooth;
	ImageView m_imgBattery;
	TextView m_tvTime;
	TextView m_tvSysDia;
	TextView m_tvUnit;
	TextView m_tvBpm;
	IndicatorView m_IndicatorView;
	/**
	 * Index 0 is the label for unit type 0 and index 1 for any other type; both are filled in
	 * onAttach.
	 */
	String[] m_strUnits = new String[]{"",""};
	ImageView imageView;
	private GoldenBLEDeviceManager mBLEDeviceManage;
	/**
	 * Filled by readBPGoals: index 0 is compared with systolic and index 1 with diastolic.
	 */
	private int[] m_intGoals = new int[2];
	private Handler mReScanHandler;
	/**
	 * Set when a scan starts and cleared only by onConnectStatusChange; onDestroy reads it to
	 * decide whether to stop scanning.
	 */
	private boolean mScanning = false;

	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DrawerActivity; every later call uses this reference
        // for account, settings and provider access.
        m_Activity = ((DrawerActivity) activity);
        
        m_strUnits[0] = m_Activity.getString(R.string.str_blood_pressure_mmhg);
        m_strUnits[1] = m_Activity.getString(R.string.str_blood_pressure_kPa);
        
        m_intUnitType = m_Activity.getBpType();
        
        m_Activity.readBPGoals(m_intGoals);
        
        if (!m_Activity.isGuest()){ //非Guest
        	// Runs before any view exists, which is fine because uploadData uses only the provider
        	// and the network.
        	uploadData();			//上傳資料
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_blood_pressure_check, container, false);
		m_View = view;
		
		View tabview = m_View.findViewById(R.id.fragment_tab);
		View bottom = m_View.findViewById(R.id.bottom);
		View header = m_View.findViewById(R.id.header);
		
		m_tvTime = (TextView)header.findViewById(R.id.txt_checktime);
		m_txtBlueTooth = (TextView) header.findViewById(R.id.txt_bluetooth);
		m_txtBattery = (TextView) header.findViewById(R.id.txt_battery);
		m_imgBlueTooth = (ImageView) header.findViewById(R.id.img_bluetooth);
		m_imgBattery = (ImageView) header.findViewById(R.id.img_battery);
		
		m_tvSysDia = (TextView) m_View.findViewById(R.id.txt_sys_dia_number);
		m_tvUnit = (TextView) m_View.findViewById(R.id.txt_unit1);
		m_tvBpm = (TextView) m_View.findViewById(R.id.txt_bpm_number);
		

		ViewGroup viewGroup = (ViewGroup) m_View.findViewById(R.id.img_indicator); 
		// The meter is built in code and added to the placeholder group; bpIndicatorType later
		// moves its needle.
		m_IndicatorView = new IndicatorView(m_Activity, R.drawable.icon_meter04, 80, 200);
		viewGroup.addView(m_IndicatorView);

		
		RelativeLayout layoutAddData = (RelativeLayout)bottom.findViewById(R.id.add_data_background);
		RelativeLayout layoutShare = (RelativeLayout)bottom.findViewById(R.id.share_background);
		bottom.findViewById(R.id.instruction);

		Util.setFragmentTab(tabview, 1, R.color.blood_pressure_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_blood_pressure_check_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.blood_pressure_color));
		
		// Created here, on the thread that runs onCreateView, so the delayed rescan runs on that
		// thread's looper.
		mReScanHandler = new Handler();
		// Starts in the disconnected state until the device manager reports a connection.
		showBlueToothStatus(false, 0);
		settingBlueTooth();
		// readData must run before showLastCheck so the views show the newest stored row rather
		// than the empty placeholder.
		readData();
		showLastCheck();
		
		LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
		LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
		
		//set layoutBPHistory onclick listener
		layoutHistory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BPHistoryFragment fragment = new BPHistoryFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		//set layoutBPTrend onclick listener
		layoutTrend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BPTrendFragment fragment = new BPTrendFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		//set layoutBPGoal onclick listener
		layoutGoal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BPGoalFragment fragment = new BPGoalFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		//set layoutBPReminder onclick listener
		layoutReminder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BPReminderFragment fragment = new BPReminderFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		//set layoutAddData onclick listener		
		layoutAddData.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes the unit type so the entry screen can work in the same unit; the reading
				// comes back in onActivityResult.
				Intent intent = new Intent(m_Activity, BPAddActivity.class);
				intent.putExtra("UnitType",m_intUnitType);
				startActivityForResult(intent, REQUEST_CODE_ADDDATA);
			}
		});
		
		//set layoutShare onclick listener
		layoutShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Nothing is shared while the time is empty, as it is before any row has been
				// loaded.
				if (!m_LastCheck.m_strTime.isEmpty()) {
					
					LayoutInflater inflater = m_Activity.getLayoutInflater();
			        RelativeLayout vLayout = new RelativeLayout(m_Activity);
			        // Inflates the share card into a detached RelativeLayout that is never put on
			        // screen and is used only to draw a bitmap.
			        View vShare  = inflater.inflate(R.layout.layout_share_bp, vLayout , true);
			        TextView tvSysDia = (TextView)vShare.findViewById(R.id.txt_value1);
			        TextView tvBpm = (TextView)vShare.findViewById(R.id.txt_value2);
			        TextView tvUnit = (TextView)vShare.findViewById(R.id.txt_unit1);
			        TextView tvTime = (TextView)vShare.findViewById(R.id.txt_time);
			        ImageView imgWarning = (ImageView)vShare.findViewById(R.id.img_warning);

			        if(m_intUnitType == 0){
			        	tvSysDia.setText(m_LastCheck.m_intSYS + "/" + m_LastCheck.m_intDIA);
			        	tvUnit.setText(m_strUnits[0]);
			        }
			        else{
			        	// Unit type 0 uses the stored values as they are; any other type converts
			        	// both before joining them with a slash.
			        	tvSysDia.setText(Util.mmHg2kPa(m_LastCheck.m_intSYS) + "/" + Util.mmHg2kPa(m_LastCheck.m_intDIA));
			        	tvUnit.setText(m_strUnits[1]);
			        }
			      	tvBpm.setText("" + m_LastCheck.m_intBPM);
			        
			      	tvTime.setText(getString(R.string.str_share_check_tme) + m_LastCheck.m_strTime);
			      	
			        // 收縮壓不在80 - 140之間或舒張壓不在60 - 90之間時將顏色加黃
			      	if ((m_LastCheck.m_intSYS >= 140) || (m_LastCheck.m_intSYS < 80) || (m_LastCheck.m_intDIA >= 90) || (m_LastCheck.m_intDIA < 60)) {
			      		// Uses the fixed 80–140 systolic and 60–90 diastolic bounds no matter what
			      		// goals are set, e.g. 138/92 turns yellow because 92 ≥ 90.
			      		tvSysDia.setTextColor(getResources().getColor(R.color.bp_borderline));
					}
			        
			        //將分享結果與目標做比對,如果只要有一個超過目標,則將警語提示打開
			        if( m_LastCheck.m_intSYS < m_intGoals[0]  &&
			        	m_LastCheck.m_intDIA < m_intGoals[1]  ){
			        	// The warning stays hidden only if both values are below their goals; with
			        	// goals 130/85, a reading of 128/86 shows it because 86 is not below 85.
			        	imgWarning.setVisibility(View.INVISIBLE);
			        }
			        else{
			        	imgWarning.setVisibility(View.VISIBLE);
			        }		        
			      
			        vLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			        // The detached view has no parent to size it, so it is measured with
			        // UNSPECIFIED specs to take its natural size.
			        vLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			        
				    // Laying it out at the origin with the measured size gives it bounds, so the
				    // bitmap gets the card's full size.
				    vLayout.layout(0, 0, vLayout.getMeasuredWidth(), vLayout.getMeasuredHeight());
					  
				    Bitmap bmp = Util.viewToBitmap(vLayout);
				    File shareFile;
				    Uri fileUri = null;
				    // The file name is built from the account, so each new share overwrites that
				    // account's last image.
				    String filename = m_Activity.getAccount() + "_BpCheckResult.png";
				    shareFile = Util.saveBmpToExternal(bmp, filename);
				    if (shareFile == null) {	//外部儲存空間存取失敗,改為存到內部
				    	// Runs only when saving to external storage returned null; the internal
				    	// file is then exposed through the FileProvider authority.
				    	shareFile = Util.saveBmpToInternal(m_Activity, bmp, filename);
				    	try {
					    	fileUri = FileProvider.getUriForFile(m_Activity, 
					    			"tw.com.Drameza.Provider.FILEPROVIDER", shareFile);
				    	} catch (IllegalArgumentException e) {
				    		Log.d(TAG, "The file can't be shared");
							e.printStackTrace();
						}
				    } else {
				    	// External files are shared as a plain file URI; internal ones need the
				    	// provider URI built above.
				    	fileUri = Uri.fromFile(shareFile);
				    }
				    
				    if (fileUri == null) {
				    	// Reached when the provider refuses the file, so an error dialog is shown
				    	// and nothing is shared.
				    	Util.messageDialog(m_Activity, getString(R.string.str_update_data_error));
				    } else {
				    	String strText = getString(R.string.str_share_bp_from) + "\n\n";
					    String strLink = getString(R.string.str_share_link);
				    	Util.shareCheckResult(m_Activity, strText, strLink, fileUri);
				    }
				}
			}
		});
		
		//set bottom onclick listener
		bottom.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tap area is the whole bottom bar, so taps on it that child views don't
				// handle open the manual.
				Intent intent = new Intent(m_Activity,ManualActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("ManualType", ManualActivity.MANUAL_BLOOD_PRESSURE);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});			
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so refusing to turn on Bluetooth leaves scanning off
		// until the fragment is created again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
	    	case REQUEST_CODE_ADDDATA://新增資料
				// Expects SYS, DIA and BPM ints and a Time string; a missing int key reads as 0.
				Bundle bd = data.getExtras();
				int intSYS = bd.getInt("SYS");
				int intDIA = bd.getInt("DIA");
				int intBPM = bd.getInt("BPM");
				String time = bd.getString("Time");
				updateValue(intSYS, intDIA, intBPM, time);				
	    		break;
	    	case REQUEST_CODE_SHARE:
	    		break;
	    	case REQUEST_ENABLE_BT://啟動藍芽
	    		Log.i(TAG, "onActivityResult REQUEST_ENABLE_BT");
	    		BleScan();
	    		break;
			}
		}	
	}

	
	//更新量測資訊
	private void updateValue(int intSYS, int intDIA, int intBPM, String time) {
		// Saves first so the new row exists, and may start uploading, before goals are checked and
		// the display refreshes.
		saveData(intSYS, intDIA, intBPM, time);
		Log.d("123", m_Activity.isGoalRemind()+"");
		// Reloads settings so a goal-reminder switch changed on another screen takes effect.
		m_Activity.readSetting();
		if(m_Activity.isGoalRemind()){
			boolean isWarning = false;
			String message = "";
			int resid = 0x00;
			int datatype = 0;
			int [] goals = new int[2];
			m_Activity.readBPGoals(goals);
			// Integer.MAX_VALUE in the systolic goal selects the fixed bounds: e.g. 145/70 warns
			// because 145 ≥ 140, with data type 20.
			if (goals[0] == Integer.MAX_VALUE) {	//國際標準
				if ((intSYS >= 140) || (intSYS < 80) || 
					(intDIA >= 90) || (intDIA < 60)) {
					isWarning = true;
					datatype = 20;
					resid = R.drawable.icon_warning02;
					message = getResources().getString(R.string.str_warning_over_standard_bp);
				}
			} else {
				// Otherwise either value at or above its goal warns: with goals 130/85, 125/85
				// warns with data type 30.
				if ((intSYS >= goals[0]) || (intDIA >= goals[1])) {	//目標值
					isWarning = true;
					datatype = 30;
					resid = R.drawable.icon_warning01;
					message = getResources().getString(R.string.str_warning_over_goal_bp);
				}
			}
			if (isWarning) {
				Uri uri = RemindDataTable.CONTENT_URI;
				ContentValues values = new ContentValues();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date now = new Date();
				String strnow = sdf.format(now);
				
				values.put("ACCOUNT", m_Activity.getAccount());
				values.put("DATATYPE", datatype);
				values.put("USINGTYPE", 0);
				values.put("TIMETYPE", 0);
				// VALUE holds epoch milliseconds, while DATE holds the same moment as a formatted
				// string.
				values.put("VALUE", System.currentTimeMillis());
				values.put("DATE", strnow);

				m_Activity.getContentResolver().insert(uri, values);
				// Each warning adds one reminder row, raises the activity's counter and shows a
				// dialog with the warning icon chosen above.
				m_Activity.increaseReminder();
				Util.messageDialog(m_Activity, message, getResources().getDrawable(R.drawable.icon_bp01), getResources().getDrawable(resid));
			}
		}
		// Reads back from the provider, not from the arguments, so the display shows the newest
		// row by DATE.
		readData();
		showLastCheck();
	}
	
	private void showLastCheck(){
		if (m_LastCheck != null) {
			m_tvTime.setText(m_LastCheck.m_strTime);
			if(m_intUnitType == 0){
				m_tvSysDia.setText(m_LastCheck.m_intSYS + "/" + m_LastCheck.m_intDIA);
				m_tvUnit.setText(m_strUnits[0]);
			}
			else{
				m_tvSysDia.setText(Util.mmHg2kPa(m_LastCheck.m_intSYS) + "/" + Util.mmHg2kPa(m_LastCheck.m_intDIA));
				m_tvUnit.setText(m_strUnits[1]);
			}
			m_tvBpm.setText("" + m_LastCheck.m_intBPM);
			
			// Both the text and the needle come from the same LastCheck, so they always show the
			// same reading.
			bpIndicatorType(m_LastCheck.m_intSYS ,m_LastCheck.m_intDIA);
		}
	}
	
	/**
	 * Checks bands in order and uses the first one both values fit: 125/82 fails the first test
	 * (125 ≥ 120) and passes the second, giving 111; 145/70 lands on 149; 180/70 fits no band and
	 * falls to the last else, also 187.
	 */
	private void bpIndicatorType(int sys ,int dia){
        if (sys < 120 && dia < 80 )      // 理想/正常
        	m_IndicatorView.setValue(92);
        else if (sys < 130 && dia < 85)  			// 稍高
        	m_IndicatorView.setValue(111);
        else if (sys < 140 && dia < 90)  		// 邊緣性高壓
        	m_IndicatorView.setValue(130);
        else if (sys < 155 && dia < 100)   	// 第一期高壓
        	m_IndicatorView.setValue(149);
        else if (sys < 170 && dia < 110)    	// 第二期高壓
        	m_IndicatorView.setValue(168);
        else if (sys >= 170 && dia >= 110)  //高於正常
        	m_IndicatorView.setValue(187);
        else                              		// 不在範圍
        	m_IndicatorView.setValue(187);
	}
	
	//---------------
	//--資料庫操作---
	//---------------
	
	//儲存資料
	private boolean saveData(int sys , int dia ,int bpm ,String time){
		boolean result = false;
		Uri uri = BloodPressureTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		// Only LastUpdated uses this clock; DATE keeps the time passed in, which is the
		// measurement time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("ACCOUNT", m_Activity.getAccount());
		// SID 0 and UPLOADED 0 mark the row as not yet known to the server, so uploadData will
		// pick it up.
		values.put("SID", 0);
		values.put("SYS", sys);
		values.put("DIA", dia);
		values.put("BPM", bpm);
		values.put("UPLOADED", 0);
		values.put("DATE", time);
		values.put("LastUpdated",strnow);
		
		// A null URI counts as failure: nothing is uploaded and false is returned.
		if (m_Activity.getContentResolver().insert(uri, values) != null) {
			if (!m_Activity.isGuest()){ //非Guest
				// Uploads the newest unsent row, which is not always the one just added if older
				// rows are still unsent.
				uploadData();			//上傳資料
			}
			result = true;
		}
		return result;
	}
	
	//讀取資料
	private void readData(){
		String account = m_Activity.getAccount();
		String selection = "ACCOUNT= ?";
		
    	// Sorted by DATE as text, newest first; with the yyyy-MM-dd'T'HH:mm:ss format, text order
    	// and time order agree.
    	Cursor c = m_Activity.getContentResolver().query(BloodPressureTable.CONTENT_URI, 
				BloodPressureTable.Projection, selection ,new String[]{account},"DATE DESC");
    	if (c.moveToFirst()) {
			c.moveToPosition(0);
			// Columns are read by position in BloodPressureTable.Projection: 0 is the row ID, 2–4
			// SYS, DIA and BPM, 5 the date.
			Integer sys = c.getInt(2);
			Integer dia = c.getInt(3);
			Integer bpm = c.getInt(4);	
			String date = c.getString(5);
			String strTime = Util.formatLastCheckDateString(m_Activity, date);
			// A new object replaces the old one only when a row exists; with no rows the previous
			// reading stays shown.
			m_LastCheck = new LastCheck(strTime, sys, dia, bpm);
    	}
    	c.close();
	}
	
	private void uploadData(){
		if (!m_isUploading) {
			String account = m_Activity.getAccount();
			// Picks only this account's rows still flagged as not uploaded, newest first, and
			// sends just the first.
			String selection = "ACCOUNT = ? and UPLOADED = 0";
	    	Cursor c = m_Activity.getContentResolver().query(BloodPressureTable.CONTENT_URI, 
					BloodPressureTable.Projection, selection ,new String[]{account},"DATE DESC");
			if (c.moveToFirst()) {
				c.moveToPosition(0);
				final Integer id = c.getInt(0);
				final Integer sys = c.getInt(2);
				final Integer dia = c.getInt(3);
				final Integer bpm = c.getInt(4);	
				final String date = c.getString(5);
				// Stored before the network check, so markUploaded later updates the row chosen
				// here.
				m_intUploadRecordID = id;
				
				// Without a network nothing is sent and the flag stays clear, so a later call can
				// retry.
				if (Util.isNetworkAvailable(m_Activity)) {
					m_isUploading = true;
			        // The SOAP call runs on its own thread; its result comes back through
			        // onHttpCallBack.
			        new Thread(new Runnable() {
			            @Override
			            public void run() {
			      			SOAP.addBPRecord(BPCheckFragment.this, 
			      					m_Activity.getAccount(), m_Activity.getPassword(), 
			      					date, sys, dia, bpm, 0, "");
			            }
			        }).start();
				}
				Log.d(TAG, "Uploading record ID = " + id);
			}
			c.close();
		}
	}	
	
	private void addNewsForSubscription(final String RecordId) {
		// Fire-and-forget: its reply is tagged AddNewsForSubscription, which onHttpCallBack skips.
		if (Util.isNetworkAvailable(m_Activity)) {
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	            	Date now = new Date();
	            	String strnow = sdf.format(now);
	      			// RecordId is the server SID from the upload reply, sent with the current
	      			// time.
	      			SOAP.addNewsForSubscription(BPCheckFragment.this, 
	      					m_Activity.getAccount(), m_Activity.getPassword(), 
	      					RecordId, 0, strnow);
	            }
	        }).start();
		}
	}
	
	/**
	 * Called on the network thread, so the work moves to the UI thread. Replies that arrive after
	 * the fragment is detached are dropped, but an upload reply still marks a kept reading as
	 * uploaded and clears the upload flag.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		if (this.isAdded()) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replies from the news call carry no upload state, so they neither touch the
					// flag nor start another upload.
					if (data[0].equals("AddNewsForSubscription")) { // 訂閱者收到消息的時間,不處理結果
					} else {
						// Cleared before uploadData below, so the follow-up upload is not blocked
						// by its own guard.
						m_isUploading = false;
		    			// data[0] is the status code: 0 is success with data[1] as the server ID,
		    			// 1 is an exception, 2 is an account or password error.
		    			if(data[0].equals("0")){
			    			markUploaded(data[1]);
			    			
			    			//當選擇publish動態顯示時，再呼叫
			    			if (m_Activity.getPublishType() == 1) {	//公佈到動態消息
			    				addNewsForSubscription(data[1]);
			    			}
			    			
			    			// Chains uploads one row per reply until the query finds no unsent
			    			// rows; any failure ends the chain until the next call.
			    			uploadData();//繼續上傳
			    			
		    			}
		    			else if(data[0].equals("1")){
		    				Log.d(TAG, "Upload Exception");
		    			}
		    			else if(data[0].equals("2")){
		    				Log.d(TAG, "Account or password error");
		    		        // On an account or password error the activity logs the user out.
		    		        m_Activity.forceLogout();
		    			}
		    			else{
		    				Log.d(TAG, "No plan");
		    			}
					}
				}
			});
		} else if (!data[0].equals("AddNewsForSubscription")) {
			// The service kept the reading, so its row is marked before another upload can start.
			if (data[0].equals("0"))
				markUploaded(data[1]);
			m_isUploading = false;
		}
	}

	/**
	 * Records the server ID on the local row, so that row no longer matches uploadData's query.
	 */
	private void markUploaded(String sid) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		Uri uri = BloodPressureTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		// On success, sid holds the server ID for the row.
		values.put("SID", sid);
		values.put("UPLOADED", 1);//設為"已上傳"
		values.put("LastUpdated",strnow);
		// Updates by local ID only, using the value uploadData stored before the request was sent.
		String selection = "ID = " + m_intUploadRecordID;
		m_Activity.getContentResolver().update(uri, values, selection, null);
		Log.d(TAG, "Uploaded successfully, SID = " + sid);
	}
	
	//儲存客戶端最後量測值
	private class LastCheck{
		/**
		 * Holds the formatted time and the raw stored values; unit conversion is done only when
		 * they are shown.
		 */
		String m_strTime = "";
		int m_intSYS = 0;
		int m_intDIA = 0;
		int m_intBPM = 0;
		
		//constructor
		public LastCheck(){
		}
		
		//constructor
		public LastCheck(String time, int sys, int dia, int bpm){
			m_strTime = time;
			m_intSYS = sys;
			m_intDIA = dia;
			m_intBPM = bpm;
		}
	}	
	
	/**
	 * Shows a connected or disconnected state; when disconnected the level is ignored and the
	 * battery shows 0%.
	 */
	private void showBlueToothStatus(boolean status, int level){
		
		if(status){
			m_txtBlueTooth.setText(R.string.str_check_on);
			m_txtBlueTooth.setTextColor(getResources().getColor(R.color.turquoise));
			m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_on);
			m_txtBattery.setText(String.valueOf(level) + "%");
			
			// Only exactly 100 gets the full icon; below that, 10-point steps round down, e.g. 95
			// shows the 90 icon and 5 shows the empty one.
			if(level==100){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_100);
			}else if (level>= 90){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_90);	
			}else if (level>= 80){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_80);
			}else if (level>= 70){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_70);
			}else if (level>= 60){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_60);
			}else if (level>= 50){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_50);	
			}else if (level>= 40){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_40);
			}else if (level>= 30){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_30);
			}else if (level>= 20){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_20);
			}else if (level>= 10){
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_10);	
			}else{
				m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
			}
		}
		else{
			m_txtBlueTooth.setText(R.string.str_check_off);
			m_txtBlueTooth.setTextColor(getResources().getColor(R.color.txt_lighter_gray));
			m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_off);
			m_txtBattery.setText("0%");
			m_imgBattery.setBackgroundResource(R.drawable.icon_battery_o);
		}
	}
	
	  private void settingBlueTooth(){
		  // A null instance means BLE is not supported, and the screen stays in the disconnected
		  // state.
		  mBLEDeviceManage = GoldenBLEDeviceManager.getInstance();
		  
		  if(mBLEDeviceManage != null){
		    	Log.i(TAG,"settingBlueTooth()");
		    	// Initialises with the application context and registers the callback that
		    	// delivers connection, battery and reading events.
		    	mBLEDeviceManage.Initial(this.getActivity().getApplicationContext() , mdeviceManagerCallback);
		    	if(mBLEDeviceManage.isOpenBluetooth()){//BLE opened
			    	Log.i(TAG,"BLE open");
		    		BleScan();
		    		
		    	}else{//not opened BLE
		    		Log.i(TAG,"BLE not open ");
			    	// Asks the system to turn Bluetooth on; scanning starts only after a RESULT_OK
			    	// reply.
			    	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    	startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);	
		    	}
		  }
		  else{
		    	Log.i(TAG,"BLE not support");
		  }
	  }
	  
	  private void BleScan(){
		  Log.d("BPCheckFragment", "BleScan() " + mScanning);
		  // A call while mScanning is set stops the scan but leaves the flag set; only
		  // onConnectStatusChange clears it.
		  if( !mScanning ){
			  
			  mScanning = true;
			  // Limits the scan to blood pressure devices before starting it.
			  mBLEDeviceManage.addScanDeviceType(DeviceType.deviceType.BLOOD_PRESSURE);
			  mBLEDeviceManage.scanLeDevice(true);
			  
		  }else{
			  mBLEDeviceManage.scanLeDevice(false);
		  }
	  }
	  
		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d(TAG, "onDestroy() ");
			
			  if(mBLEDeviceManage != null){
			  	if (mReScanHandler != null) {
					// Removes any pending rescan so scanDelay does not run after the fragment is
					// destroyed.
					mReScanHandler.removeCallbacks(scanDelay);
				}
				
				  if(mScanning){
					  mBLEDeviceManage.scanLeDevice(false);
				  }
				  // Always disconnects once the manager exists, whether or not a scan is active.
				  mBLEDeviceManage.disconnectLeDevice(false);
			  }
		}
		
		private DeviceManagerCallback.deviceManagerCallback mdeviceManagerCallback = new DeviceManagerCallback.deviceManagerCallback() {

		    @Override
		    public void onDiscoverDevice(BluetoothDevice device) {
		    	Log.i(TAG, "onDiscoverDevice() " + device.getName());
		    }

		    @Override
		    public void onConnectStatusChange(boolean result , boolean reScan) {
		    	Log.i(TAG, "onConnectStatusChange():" + result);
		    	// Any connection change ends the scanning state, so the next BleScan call starts a
		    	// new scan instead of stopping one.
		    	mScanning = false;
		    	if(result){
		    		showBlueToothStatus(true,0);
		    	}else{
		    		showBlueToothStatus(false,0);
	    			if (reScan){
	    				// After a failed connection that asks for a rescan, scanning restarts 5000
	    				// ms later through scanDelay.
	    				mReScanHandler.postDelayed(scanDelay, 5000);
	    			}
		    	}	    	
		    }

		    @Override
		    public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData) {
		    	
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date now = new Date();
				// The phone's clock at arrival is the measurement time, in the same format
				// saveData and the DATE sort use.
				String strnow = sdf.format(now);
				
		    	Log.i(TAG, "onReceiveBloodPressureMeasurementData() "
		    	+ strnow + ", "
		    	+ bData.getDBP() + ", " + bData.getSBP() + ", " + bData.getPulse());
		    	// Systolic comes first here, matching updateValue, although the log above prints
		    	// diastolic first.
		    	updateValue(bData.getSBP(), bData.getDBP(), bData.getPulse(), strnow);
		    }
		    @Override
		    public void onReceiveTemperatureMeasurementData(Temperature_Data tData) {
		    	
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
		    public void onReceiveBatteryData(int iPercentage) {
		    	// A battery report also marks the meter as connected.
		    	showBlueToothStatus(true, iPercentage);
		    }

		};

		//連線中斷後延遲重新掃描
		private Runnable scanDelay = new Runnable() {
			@Override
			public void run() {
				// Runs after the delay set in onConnectStatusChange; mScanning was cleared there,
				// so this starts a new scan.
				BleScan();
			}
		};
}
