/*
 * Lets the user enter one temperature reading with a date and time, then returns it to the calling
 * activity. The unit (0 Celsius, 1 Fahrenheit) comes from the intent and sets both the allowed
 * input pattern and the valid range. A TextWatcher rejects keystrokes that break the pattern and
 * shows or hides the Save action by range; that visibility is the validity flag the
 * keyboard-action handler later reads. Date and time start at the current moment and can be
 * changed through picker dialogs. Save builds a timestamp from the stored fields and returns the
 * value, converted when the unit is Fahrenheit.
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

public class TempAddActivity extends Activity 
{
	private static final String TAG = "DrameZa";
	
	// temperature range for Celcius and Fahrenheit
	private static final double RANGE_TEMP_LOW0  = 34.0;
	/**
	 * The Fahrenheit bounds match the Celsius ones: 34.0 * 1.8 + 32 = 93.2, and 42.2 * 1.8 + 32 =
	 * 107.96, rounded to 108.0.
	 */
	private static final double RANGE_TEMP_HIGH0 = 42.2;
	private static final double RANGE_TEMP_LOW1  = 93.2;
	private static final double RANGE_TEMP_HIGH1 = 108.0;
	
	private TextView m_txtDate, m_txtTime;
	private EditText m_edValue;
	/**
	 * Created in setCustomActionBar. Its visibility is shared state: VISIBLE only while the
	 * entered value is in range, and it is read as such by the editor action listener.
	 */
	TextView m_tvSave;
    
	// globals for current date and time
    private int m_intYear, m_intMonth, m_intDay;
	/**
	 * The seconds are taken once at start-up. The pickers never change them, but they still go
	 * into the saved timestamp.
	 */
	private int m_intHour, m_intMinute, m_intSecond;
	int m_intValidColor;
	int m_intInvalidColor;
	
	// time setting
	DatePicker m_DatePicker;
	TimePicker m_TimePicker;
	
	// for temperature type
	int m_intUnitType; // temperature unit: 0: Celcius, 1: Fahrenheit
	/**
	 * Indexed by m_intUnitType, so a UnitType other than 0 or 1 makes the tvUnit lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] m_strUnits = {"", ""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Must run before any text change reaches the watcher, because the watcher dereferences
        // m_tvSave, which is assigned here.
        setCustomActionBar();
        m_intValidColor   = getResources().getColor(R.color.temperature_color);
        m_intInvalidColor = getResources().getColor(R.color.over_borderline);
        
		// retrieve data from an intent
		Bundle bd = getIntent().getExtras();
		String strName = bd.getString("Name");
		// get correspond unit
		m_intUnitType = bd.getInt("UnitType", 0);
		m_strUnits[0] = getString(R.string.str_temp_unit);
		m_strUnits[1] = getString(R.string.str_temp_unitF);
        
        setContentView(R.layout.layout_temp_adddata);
		// views
		m_edValue = (EditText)  findViewById(R.id.edt_value);
		m_txtDate = (TextView)  findViewById(R.id.txt_date);
		m_txtTime = (TextView)  findViewById(R.id.txt_time);
		ImageView  imgDate = (ImageView) findViewById(R.id.img_date);
		ImageView  imgTime = (ImageView) findViewById(R.id.img_time);
		// for vital type name and unit
		TextView tvName = (TextView)  findViewById(R.id.txt_name);
		TextView tvUnit = (TextView)  findViewById(R.id.txt_unit);
		final View vSelectDate = findViewById(R.id.select_date);
    	final View vSelectTime = findViewById(R.id.select_time);

    	tvName.setText(strName);
		tvUnit.setText(m_strUnits[m_intUnitType]);

		// onTextChanged filters the input and afterTextChanged checks the range. Both keep their
		// state in this anonymous object.
		m_edValue.addTextChangedListener(new TextWatcher() 
		{
			// Holds the last text that matched the pattern. It starts empty, which matches both
			// patterns.
			String strCurrent = "";
        	boolean isValid = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				String strInput = s.toString();
				String strRules = "";
				// check filter rules
				if (m_intUnitType == 0)
					// Celcius input here, only 2 digits and optional 1 decimal digit
					strRules = "[0-9]{0,2}|[0-9]{0,2}\\.[0-9]{0,1}";
				else if (m_intUnitType == 1)
					// Fahrenheit input here, only 3 digits and optional 1 decimal digit
					strRules = "[0-9]{0,3}|[0-9]{0,3}\\.[0-9]{0,1}";
				// still match rule
				if (strInput.matches(strRules)) 
				{
					// Example in Celsius: "36.5" followed by another "7" gives "36.57", which
					// fails both alternatives, so the text goes back to "36.5". "365" fails
					// Celsius but passes Fahrenheit.
					strCurrent = strInput;
				}
				else 
				{
					// otherwise, restore the previous valid text
					m_edValue.setText(strCurrent);
					// setText re-enters this watcher with strCurrent, which matches, so the revert
					// stops after one level. The cursor then goes back to where the rejected edit
					// began.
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
				// Empty input stays invalid and hides Save.
				double dValue = 0;
				double dValueLow = 0, dValueHigh = 0;
				isValid = false;
				// start checking a valid value or not
		        if (s.length() > 0)
		        {
		        	// determine the range
		        	if (m_intUnitType == 0)
		        	{
		        		dValueLow = RANGE_TEMP_LOW0;
		        		dValueHigh = RANGE_TEMP_HIGH0;
		        	}
		        	else
		        	{
		        		dValueLow = RANGE_TEMP_LOW1;
		        		dValueHigh = RANGE_TEMP_HIGH1;
		        	}
		        	
		        	try
		        	{
		        		// Parses strCurrent rather than s, so the check always uses the last
		        		// accepted text, including during the nested call a revert causes. Text
		        		// such as "." fails to parse and stays 0, which is below either lower
		        		// bound and so counts as invalid.
		        		dValue = Double.parseDouble(strCurrent);
		        	}
		        	catch(Exception e){}
		        	// In a valid range or not
		    		if (dValue < dValueLow || dValue > dValueHigh)	
		    			isValid = false;
		    		else
		    			isValid = true;
		        }
		        // set color and process invalid case
		        if (isValid)
		        {
		        	m_edValue.setTextColor(m_intValidColor);
		        	// show the save button
					m_tvSave.setVisibility(View.VISIBLE);	
		        }
		        else
		        {
		        	m_edValue.setTextColor(m_intInvalidColor);
					// hide the save button when the value is invalid
					m_tvSave.setVisibility(View.INVISIBLE);
		        }
			}
		});
		
		// focus changing function, show hint when focus is moved out
		m_edValue.setOnFocusChangeListener(new View.OnFocusChangeListener() 
       	{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// cast to EditText
				EditText edt = (EditText) v;
				if (hasFocus)
				{
					// The "0" hint shows only while the field is empty and unfocused.
					edt.setHint("");
				}
				else
				{
					edt.setHint("0");
				}
			}
		});
		
		// soft keyboard action: warn when the input is out of range
        m_edValue.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // && binds tighter than ||, so the null check on event guards only the Enter-key
                // clause. IME search or done match even when event is null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                	|| actionId == EditorInfo.IME_ACTION_DONE
                	|| event != null 
                	&& event.getAction() == KeyEvent.ACTION_DOWN 
                	&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                {
                    // Shift+Enter is ignored here.
                    if (event == null || !event.isShiftPressed()) 
                    {
                		// if edit text is not empty but invalid, pop up a dialog 
                		String strText = m_edValue.getText().toString();
                		// Uses Save's visibility as the validity flag set by afterTextChanged, so
                		// the dialog shows only for non-empty, out-of-range or unparsable text.
                		if (!strText.isEmpty() && m_tvSave.getVisibility() == View.INVISIBLE)
            			{
                			// The doubles print with one decimal, e.g. "(34.0 ~ 42.2" followed by
                			// the Celsius unit string and ")".
                			String strTip = getString(R.string.str_input_reasonable_temperature) + "(";
            				if (m_intUnitType == 0)
            					strTip += RANGE_TEMP_LOW0 + " ~ " +  RANGE_TEMP_HIGH0 + getString(R.string.str_temp_unit) +")";
            				else
            					strTip += RANGE_TEMP_LOW1 + " ~ " +  RANGE_TEMP_HIGH1 + getString(R.string.str_temp_unitF) +")";
            				Util.messageDialog(TempAddActivity.this, strTip);
            			}
                        
                    }
                }
                // do not handle the action
                return false; 
            }
        });
		
		//  Use current date and time as default, and then display it
		Calendar calendar = Calendar.getInstance();
		m_intYear   = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and m_intMonth keeps it that way. It is converted with +1
		// only when validating and when building the saved timestamp.
		m_intMonth  = calendar.get(Calendar.MONTH);
		m_intDay    = calendar.get(Calendar.DAY_OF_MONTH);
		m_intHour   = calendar.get(Calendar.HOUR_OF_DAY);
		m_intMinute = calendar.get(Calendar.MINUTE);
		m_intSecond = calendar.get(Calendar.SECOND);
		// update default date and time 
		Date date = calendar.getTime();
		m_txtDate.setText(Util.getDateString(this, date));
		m_txtTime.setText(Util.getTimeString(date));
		
		// select date from here
        vSelectDate.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vSelectDate.setBackgroundResource(R.drawable.btn_03_active);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vSelectDate.setBackgroundResource(R.drawable.btn_06_normal);
		            }
		        }, 100);
		        
		        final Dialog dialog = new Dialog(TempAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_datepicker);
	
				// init date picker
				m_DatePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
				// A null listener means the picker reports nothing while scrolling; its values are
				// read only when OK is pressed.
				m_DatePicker.init(m_intYear, m_intMonth, m_intDay, null);
				
				View btn_ok = dialog.findViewById(R.id.btn_ok);
				View btn_cancel = dialog.findViewById(R.id.btn_cancel);
				
				btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// check selected time 
        				int tmpYear = m_DatePicker.getYear();
                        int tmpMonth = m_DatePicker.getMonth();
                        int tmpDay = m_DatePicker.getDayOfMonth();
                        // Receives a 1-based month, plus the currently stored hour and minute, so
                        // the new date is checked together with the time already chosen. A
                        // rejected choice leaves the dialog open.
                        if (Util.correctTimeOrNot(tmpYear, tmpMonth + 1,
                        		tmpDay, m_intHour, m_intMinute))
        				{
                        	// collect data and update texts
                        	m_intYear  = tmpYear;
                        	m_intMonth = tmpMonth;
                        	m_intDay   = tmpDay;
                        	Calendar calendar = Calendar.getInstance();
                        	// set(year, month, day) keeps the current time of day. Only the date
                        	// part is used, for the label.
                        	calendar.set(m_intYear, m_intMonth, m_intDay);
                        	Date date = calendar.getTime();
                        	m_txtDate.setText(Util.getDateString(TempAddActivity.this, date));
                            dialog.dismiss();
        				}
        				else
        				{
        					Util.messageDialog(TempAddActivity.this, getString(R.string.str_time) + " " + getString(R.string.failure));
        				}
						
					}
				});

				btn_cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
        
        // change time from here
        vSelectTime.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		            public void run() 
		            {
		            	vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
		            }
		        }, 100);
		        
		        final Dialog dialog = new Dialog(TempAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);
	
				m_TimePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
				m_TimePicker.setIs24HourView(true);	// use 24-hour view
				// update to current
				m_TimePicker.setCurrentHour(m_intHour);
				// setCurrentHour and setCurrentMinute are the older TimePicker calls; together
				// with the 24-hour view they preload the stored time.
				m_TimePicker.setCurrentMinute(m_intMinute);
				
				View btn_ok = dialog.findViewById(R.id.btn_ok);
				View btn_cancel = dialog.findViewById(R.id.btn_cancel);
				
				btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
        				int tmpHour = m_TimePicker.getCurrentHour();
                        int tmpMinute = m_TimePicker.getCurrentMinute();
                        // Checks the new time against the stored date, mirroring the date dialog's
                        // check.
                        if (Util.correctTimeOrNot(m_intYear, m_intMonth + 1,
                        		m_intDay, tmpHour, tmpMinute))
        				{
                        	// update data and show them in text box
                        	m_intHour = tmpHour; 
                        	m_intMinute = tmpMinute;
                        	// Only the minutes are zero-padded, so hour 9 and minute 5 show as
                        	// "9:05".
                        	m_txtTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
                            dialog.dismiss();
        				}
        				else 
        				{
        					Util.messageDialog(TempAddActivity.this, getString(R.string.str_time) + " " + getString(R.string.failure));
        				}
					}
				});

				btn_cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Replaces the action bar content with a custom cancel/save view tinted in the temperature
	 * colour.
	 */
	private void setCustomActionBar()
    {
    	ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
        View v = actionbar.getCustomView();
        v.setBackgroundColor(getResources().getColor(R.color.temperature_color));
        // get title item
        TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
        tvTitle.setText(getResources().getString(R.string.str_check_add_data_title));
        // get cancel and save button
        TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
        m_tvSave  = (TextView)v.findViewById(R.id.txt_save);
        // Hidden until the TextWatcher finds an in-range value, so an empty form cannot be saved.
        m_tvSave.setVisibility(View.INVISIBLE);
        // add click listener to cancel text
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
            	// Cancel returns RESULT_CANCELED with no data.
            	setResult(RESULT_CANCELED);
                finish();
            }
        });
        m_tvSave.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// get new data, time and send to original activity
				String strValue = m_edValue.getText().toString();
				m_txtDate.getText().toString();
				String strTime  = m_txtTime.getText().toString();
				
				// pass date and time back
				Intent intent = new Intent();

				// Save is shown only for in-range input, so the parse normally succeeds. If it
				// fails, the value stays 0.
				double value = 0;
				// try to parse
				try
				{
					value = Double.parseDouble(strValue);
				}
				catch(NumberFormatException e){}

				// Convert Fahrenheit to Celcius for storing
				if (m_intUnitType == 1)
					value = Util.F2C(value);
				
				// format time, sample: 2014-10-20T16:32:11 
				strTime = m_intYear + "-" + 
						  String.format("%02d", m_intMonth + 1) + "-" + 
						  String.format("%02d", m_intDay) + "T" + 
						  String.format("%02d", m_intHour) + ":" + 
						  String.format("%02d", m_intMinute) + ":" +
						  String.format("%02d", m_intSecond);
				
				// The unit-1 value went through Util.F2C above, and the timestamp is rebuilt from
				// the stored fields with zero padding: month index 0 becomes "01" and hour 9
				// becomes "09". Both are returned under the Value (double) and Time keys.
				Bundle bd = new Bundle();
				bd.putDouble("Value", value);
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
		// Returns true without inflating a menu, so no menu items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// action_settings is consumed without any action; other items go to the default handling.
		if (id == R.id.action_settings)
			return true;

		return super.onOptionsItemSelected(item);
	}
}
