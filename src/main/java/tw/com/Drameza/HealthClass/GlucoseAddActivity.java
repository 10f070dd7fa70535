/*
 * Lets the user enter one glucose or cholesterol reading with its date and time, and returns it to
 * the launching screen as an activity result. The intent extras pick the measurement type and
 * unit. A text watcher limits what can be typed and checks the value against the range for that
 * type and unit. That check decides whether the Save label in the custom action bar is shown. The
 * date and time dialogs write into the shared m_int date fields, which both Save and the dialogs'
 * validity checks read. Save converts the value to an integer in mg/dL and returns it with a
 * timestamp string.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

import java.util.Calendar;
import java.util.Date;

import tw.com.Drameza.Util.Util;

public class GlucoseAddActivity extends Activity 
{
	/**
	 * Save label in the custom action bar, assigned in setCustomActionBar; the text watcher makes
	 * it visible only while the typed value lies inside the allowed range.
	 */
	TextView m_tvSave;
	private EditText m_edValue;
	private TextView m_txtDate, m_txtTime;
	/**
	 * Date and time of the reading, set to the current clock in onCreate; the month is zero-based
	 * as Calendar returns it, and the seconds are never changed by the pickers.
	 */
	private int m_intYear, m_intMonth, m_intDay, m_intHour, m_intMinute, m_intSecond;
	
	/**
	 * Text colours for the value field: the first while the value is in range, the second while it
	 * is empty or out of range.
	 */
	int m_intValidColor, m_intInvalidColor;
	
	/**
	 * The mmol/L limits (suffix 1) apply when m_intUnitType is 1 and the mg/dL limits (suffix 0)
	 * when it is 0; both ends are inclusive.
	 */
	private static final double RANGE_GLUCOSE_LOW1 = 1.11;	// 血糖(mmol/L)低標
	private static final double RANGE_GLUCOSE_HIGH1 = 33.33;	// 血糖(mmol/L)高標
	private static final double RANGE_CHOL_LOW1 = 2.59;			// 膽固醇(mmol/L)低標	
	private static final double RANGE_CHOL_HIGH1 = 10.35;			// 膽固醇(mmol/L)高標
	private static final int RANGE_GLUCOSE_LOW0 = 20;			// 血糖低標
	private static final int RANGE_GLUCOSE_HIGH0 = 600;		// 血糖高標
	private static final int RANGE_CHOL_LOW0 = 100;			// 膽固醇低標
	private static final int RANGE_CHOL_HIGH0 = 400;			// 膽固醇高標
	public static final int INVALID_VALUE_GLUCOSE = 200;
	public static final int INVALID_VALUE_CHOL = 300;
	private static final String TAG = "DrameZa";
	
	/**
	 * Zero selects the glucose limits and messages; any other value selects the cholesterol ones.
	 */
	private int m_intType;
	/**
	 * Zero means mg/dL and one means mmol/L; it indexes m_strUnits, so no other value works.
	 */
	int m_intUnitType;
	private String[] m_strUnits = new String[2];
	
	DatePicker m_DatePicker;
	TimePicker m_TimePicker;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before the text watcher is attached, because the watcher toggles m_tvSave,
		// which this call assigns.
		setCustomActionBar();
		
		m_intValidColor = getResources().getColor(R.color.glucose_color);
		m_intInvalidColor = getResources().getColor(R.color.over_borderline);
		
		// The launching intent must carry extras: Name and TimeType only label the screen, Type
		// picks the measurement, and UnitType falls back to 0 when absent.
		Bundle bd = getIntent().getExtras();
		String strName = bd.getString("Name");
		String strTimeType = bd.getString("TimeType");
		m_intType = bd.getInt("Type");
		m_intUnitType = bd.getInt("UnitType", 0);
		m_strUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		
		
		setContentView(R.layout.layout_glucose_adddata);
		
		m_edValue = (EditText)findViewById(R.id.edt_glucose);
		m_txtDate = (TextView)findViewById(R.id.txt_date);
		m_txtTime = (TextView)findViewById(R.id.txt_time);
		ImageView imgDate = (ImageView)findViewById(R.id.img_date);
		ImageView imgTime = (ImageView)findViewById(R.id.img_time);
		TextView tvName = (TextView)findViewById(R.id.txt_glucose);
		final TextView tvTimeType = (TextView)findViewById(R.id.txt_timetype);
		TextView tvUnit = (TextView)findViewById(R.id.txt_unit);
		final View vSelectDate = findViewById(R.id.select_date);
		final View vSelectTime = findViewById(R.id.select_time);

		tvName.setText(strName);
		tvUnit.setText(m_strUnits[m_intUnitType]);
		tvTimeType.setText(strTimeType);
		
		
		//限制EditText的輸入只能輸入三個數字或者小數點前面兩個數字+點+小數點後面兩個數字
		m_edValue.addTextChangedListener(new TextWatcher() {

 		    // Holds the last text that passed the format rule, so a rejected keystroke can be
 		    // undone; isValid holds the result of the latest range check.
 		    String strCurrent = "";
 		   boolean isValid = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
 		        // In mg/dL up to three digits are allowed, so typing a fourth digit after "123"
 		        // restores "123". In mmol/L up to two digits, an optional point and up to two
 		        // decimals are allowed, so "5.55" passes but "5.555" and "123" do not. An empty
 		        // string passes both rules. Restoring the text calls this watcher again, but the
 		        // restored text matches, so it does not loop.
 		        String strInput = s.toString();
 		        String strRules;
 		        if (m_intUnitType == 0)
 		        	strRules = "[0-9]{0,3}";
 		        else
 		        	strRules = "[0-9]{0,2}|[0-9]{0,2}\\.[0-9]{0,2}";

 		        if (strInput.matches(strRules) == true)
 		        	strCurrent = strInput;
 		        else {
 		            m_edValue.setText(strCurrent);
 		            m_edValue.setSelection(start);
 		        }
			}
 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
 		{
 		}

 		@Override
 		public void afterTextChanged(Editable s) 
 		{
 			// 檢查是否合理的範圍
			isValid = false;
			// Parses strCurrent rather than s; after a rejected edit the two are equal again. A
			// lone "." fails to parse and leaves 0, which is below every low limit. For example,
			// mg/dL glucose "20" is valid and "19" is not, and mmol/L cholesterol "2.59" is valid
			// because the bounds are inclusive.
			if ( s.length() > 0 )
			{
				double dValueLow = 0, dValueHigh = 0;
 		        if (m_intUnitType == 0) {
 		        	if (m_intType == 0) {
 		        		dValueLow = RANGE_GLUCOSE_LOW0;
 		        		dValueHigh = RANGE_GLUCOSE_HIGH0;
 		        	} else {
 		        		dValueLow = RANGE_CHOL_LOW0;
 		        		dValueHigh = RANGE_CHOL_HIGH0;
 		        	}
 		        } else {
 		        	if (m_intType == 0) {
 		        		dValueLow = RANGE_GLUCOSE_LOW1;
 		        		dValueHigh = RANGE_GLUCOSE_HIGH1;
 		        	} else {
 		        		dValueLow = RANGE_CHOL_LOW1;
 		        		dValueHigh = RANGE_CHOL_HIGH1;
 		        	}
 		        }
 		        double dValue = 0.0;
 		        try {
 		        	dValue = Double.parseDouble(strCurrent);
 		        }
 		        catch (Exception ex) {}
				if ( (dValue >= dValueLow) && (dValue <= dValueHigh) )
					isValid = true;
 		    }
		
			// 根據檢查的結果改變顯示的顏色
			if (isValid) {
				m_edValue.setTextColor(m_intValidColor);
		        m_tvSave.setVisibility(View.VISIBLE);
			}
			else {
				m_edValue.setTextColor(m_intInvalidColor);
		        m_tvSave.setVisibility(View.INVISIBLE);
			}
 		}
		});
		
		// 改變 focus 時的 hint 表示
		m_edValue.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				// The "0" hint appears only while the field is unfocused, so it does not sit under
				// the cursor while typing.
				EditText edt = (EditText) view;
				if (b) {
					edt.setHint("");
				} else {
					edt.setHint("0");
				}
			}
		});

		// 支援使用 Hard keyboard Enter/Done 鍵
		m_edValue.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Reacts to the Search or Done action, or to a hardware Enter key-down, but not
				// Shift+Enter. When the text is non-empty and Save is hidden, the range check
				// failed, so a dialog shows the allowed range in the current unit, for example
				// "(20 ~ 600" followed by the mg/dL label. Both paths return false, so other
				// handlers still receive the event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{
					// the user is done typing.
					if (event == null || !event.isShiftPressed()) 
					{
						if ( !m_edValue.getText().toString().isEmpty() &&
								(m_tvSave.getVisibility() == View.INVISIBLE) ) {
							String strMessage;
							if (m_intType == 0) {
								strMessage = getString(R.string.str_input_reasonable_glucose) + "(";
 							   if(m_intUnitType == 0)
 								  strMessage += RANGE_GLUCOSE_LOW0 + " ~ " + RANGE_GLUCOSE_HIGH0 + getString(R.string.str_glucose_mg_dl) + ")";
 							   else 
 								  strMessage += RANGE_GLUCOSE_LOW1 + " ~ " + RANGE_GLUCOSE_HIGH1 + getString(R.string.str_glucose_mmol_L) + ")";
							} else {
								strMessage = getString(R.string.str_input_reasonable_cholesterol) + "(";
 							   if(m_intUnitType == 0)
 								  strMessage += RANGE_CHOL_LOW0 + " ~ " + RANGE_CHOL_HIGH0 + getString(R.string.str_glucose_mg_dl) + ")";
 							   else 
 								  strMessage += RANGE_CHOL_LOW1 + " ~ " + RANGE_CHOL_HIGH1 + getString(R.string.str_glucose_mmol_L) + ")";
							}
							Util.messageDialog(GlucoseAddActivity.this, strMessage);
						}
						return false;
					}
				}
				return false; // pass on to other listeners.
			}
		});
		
		
		
		Calendar calendar = Calendar.getInstance();
        m_intYear = calendar.get(Calendar.YEAR);
        m_intMonth = calendar.get(Calendar.MONTH);
        m_intDay = calendar.get(Calendar.DATE);
        m_intHour = calendar.get(Calendar.HOUR_OF_DAY);
        m_intMinute = calendar.get(Calendar.MINUTE);
        m_intSecond = calendar.get(Calendar.SECOND);

        Date date = calendar.getTime();
        m_txtDate.setText(Util.getDateString(this, date));
        m_txtTime.setText(Util.getTimeString(date));
        
        // 選取日期
        vSelectDate.setOnClickListener(new View.OnClickListener() 
        {
            @Override
			public void onClick(View view) 
			{
            	// Shows the pressed background and restores the normal one after 100 ms, as a tap
            	// effect.
            	vSelectDate.setBackgroundResource(R.drawable.btn_03_active);
            	Handler handler = new Handler();
				Runnable mRunnable = new Runnable()
				{
			        public void run() 
			        {
			        	vSelectDate.setBackgroundResource(R.drawable.btn_06_normal);
			        }
			    };
			    handler.postDelayed(mRunnable, 100);

				final Dialog dialog = new Dialog(GlucoseAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_datepicker);
		        m_DatePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		        // The picker opens at the stored date; no change listener is attached, so only OK
		        // reads it back.
		        m_DatePicker.init(m_intYear, m_intMonth, m_intDay, null);
		        final View btn_ok = (View) dialog.findViewById(R.id.btn_ok);
		        final View btn_cancel = (View) dialog.findViewById(R.id.btn_cancel);

		        btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						int tmpYear = m_DatePicker.getYear(), tmpMonth = m_DatePicker.getMonth(), tmpDay = m_DatePicker.getDayOfMonth();
						// Util.correctTimeOrNot takes a one-based month, hence the +1. The new
						// date is checked together with the stored hour and minute. On failure the
						// fields keep their old values, a message is shown, and the dialog stays
						// open.
						if ( Util.correctTimeOrNot(tmpYear, tmpMonth+1, tmpDay, m_intHour, m_intMinute) )
						{
							m_intYear = tmpYear;
							m_intMonth = tmpMonth;
							m_intDay = tmpDay;
		
							Calendar calendar = Calendar.getInstance();
					        // set(year, month, day) replaces only the date fields; hour and minute
					        // keep the current clock values, not the stored ones.
					        calendar.set(m_intYear, m_intMonth, m_intDay);
					        Date date = calendar.getTime();
					        m_txtDate.setText(Util.getDateString(GlucoseAddActivity.this, date));
					        dialog.dismiss();
						}
						else {
							String strTmp = getString(R.string.str_time);
							strTmp += " " + getString(R.string.failure);
							Util.messageDialog(GlucoseAddActivity.this, strTmp);
						}
					}
				});

		        btn_cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
					}
				});
		        
		        
				dialog.show();

				
			}
        });
        
        // 選取時間
        vSelectTime.setOnClickListener(new View.OnClickListener() 
        {
            @Override
			public void onClick(View v) 
			{
            	vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
            	Handler handler = new Handler();
				Runnable mRunnable = new Runnable()
				{
			        public void run() 
			        {
			        	vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
			        }
			    };
			    handler.postDelayed(mRunnable, 100);

				final Dialog dialog = new Dialog(GlucoseAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);
		        m_TimePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		        // A 24-hour view matches m_intHour, which holds an HOUR_OF_DAY value from 0 to 23.
		        m_TimePicker.setIs24HourView(true);
		        m_TimePicker.setCurrentHour(m_intHour);
		        m_TimePicker.setCurrentMinute(m_intMinute);
		        
		        final View btn_ok = (View) dialog.findViewById(R.id.btn_ok);
		        final View btn_cancel = (View) dialog.findViewById(R.id.btn_cancel);

		        btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						int tmpHour = m_TimePicker.getCurrentHour(), tmpMinute = m_TimePicker.getCurrentMinute();
						// Checks the picked time against the stored date, again passing a
						// one-based month.
						if ( Util.correctTimeOrNot(m_intYear, m_intMonth+1, m_intDay, tmpHour, tmpMinute) )
						{
							m_intHour = tmpHour;
							m_intMinute = tmpMinute;
					        // The hour is written unpadded and the minute as two digits, so 9 and
					        // 5 display as "9:05".
					        m_txtTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
					        dialog.dismiss();
						}
						else {
							String strTmp = getString(R.string.str_time);
							strTmp += " " + getString(R.string.failure);
							Util.messageDialog(GlucoseAddActivity.this, strTmp);
						}
					}
				});

		        btn_cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
					}
				});
		        
				dialog.show();
			}
        });
	}
	
	private void setCustomActionBar()
	{
        ActionBar actionbar = getActionBar();

        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                
        actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);        
        View v = actionbar.getCustomView();
        v.setBackgroundColor(getResources().getColor(R.color.glucose_color));
        
        TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
        tvTitle.setText(getResources().getString(R.string.str_check_add_data_title));
        
        TextView tvCancel = (TextView) v.findViewById(R.id.txt_cancel);
        m_tvSave = (TextView) v.findViewById(R.id.txt_save);
        // Starts hidden; it appears only after the text watcher finds a value in range.
        m_tvSave.setVisibility(View.INVISIBLE);
        
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view) 
			{
				// Cancelling returns no data to the caller.
				setResult(RESULT_CANCELED);
				finish();
			}
        });
        
        m_tvSave.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view) 
			{
				String strValue = m_edValue.getText().toString();
				String strDate = m_txtDate.getText().toString();
				String strTime = m_txtTime.getText().toString();
				
				int value = 0;
				double dvalue = 0.0;
				try {
					dvalue = Double.parseDouble(strValue);
				} catch(NumberFormatException e) {}
				
				// The result is always an integer in mg/dL. In mg/dL the value is truncated, so
				// "123" gives 123. In mmol/L, Util converts using the measurement type. If parsing
				// fails, the value stays 0.
				if (m_intUnitType == 0)
					value = (int) dvalue;
				else {
					if (m_intType == 0)
						value = Util.glucosemmolL2mgdL(dvalue);
					else if (m_intType == 1)
						value = Util.cholesterolmmolL2mgdL(dvalue);
				}
				
				// Time string returned to the caller (yyyy-MM-ddTHH:mm:ss)
				strTime = m_intYear + "-" + String.format("%02d", m_intMonth+1) + "-" + String.format("%02d", m_intDay) + "T" +
						String.format("%02d", m_intHour) + ":" + String.format("%02d", m_intMinute) + ":" + String.format("%02d", m_intSecond);

				Intent intent = new Intent();
				Bundle bd = new Bundle();
				// The caller reads the extras "Value" and "Time" only when the result code is
				// RESULT_OK.
				bd.putInt("Value", value);
				bd.putString("Time", strTime);
				intent.putExtras(bd);
				setResult(RESULT_OK, intent);
				finish();
			}
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
