/*
 * Lets the user enter one blood pressure reading (systolic, diastolic and pulse) with a date and
 * time, and returns it to the starting activity as intent extras. onCreate reads the "UnitType"
 * extra (0 selects mmHg, 1 kPa), attaches one EdtTextWatcher to each field plus a shared focus
 * listener, and seeds the date and time from the current clock. Each watcher filters keystrokes
 * with a regex, range-checks its field and writes the result into the shared m_isValids array. The
 * Save label in the custom action bar is visible only while all three flags are true. The date and
 * time dialogs change the stored fields only when Util.correctTimeOrNot accepts the combination,
 * and Save converts the input, builds a timestamp and finishes with RESULT_OK.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

import java.util.Calendar;
import java.util.Date;

import tw.com.Drameza.Util.Util;

public class BPAddActivity extends Activity {
	private static final String TAG = "DrameZa";
	/**
	 * Systolic and diastolic share these bounds. The mmHg pair is used when m_intUnitType is 0 and
	 * the kPa pair otherwise, and both ends are inclusive.
	 */
	private static final int RANGE_SYS_DIA_LOW0 = 20;	// mmHg
	private static final int RANGE_SYS_DIA_HIGH0 = 280;	// mmHg
	private static final double RANGE_SYS_DIA_LOW1 = 2.7;	// kPa
	private static final double RANGE_SYS_DIA_HIGH1 = 37.3;	// kPa
	/**
	 * Pulse bounds, which do not depend on the pressure unit.
	 */
	private static final int RANGE_BPM_LOW = 40;
	private static final int RANGE_BPM_HIGH = 195;
	
	private EditText m_edSYS; 
	private EditText m_edDIA; 
	private EditText m_edBPM; 
	private TextView m_txtDate; 
	private TextView m_txtTime;
	private TextView m_tvUnit1;
	private TextView m_tvUnit2;
	
	private int m_intYear = 0;
	private int m_intMonth = 0;
	private int m_intDay = 0;
	private int m_intHour = 0;
	private int m_intMinute = 0;
	private int m_intSecond = 0;
	/**
	 * Per-field validity flags indexed 0 SYS, 1 DIA, 2 BPM. The watchers' afterTextChanged writes
	 * them, and the focus listener and the Save visibility check read them.
	 */
	boolean[] m_isValids = {false, false, false};
	TextView m_tvSave;
	
	DatePicker m_DatePicker;
	TimePicker m_TimePicker;
	
	/**
	 * Unit labels indexed by m_intUnitType, filled in onCreate from string resources.
	 */
	String[] m_strUnits = { "", "" };
	/**
	 * Also chooses the input regex and the range in the watchers, and whether Save converts with
	 * Util.kPa2mmHg.
	 */
	int m_intUnitType; 
	
	int m_intValidColor;
	int m_intInvalidColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any text can change, because the watchers toggle m_tvSave, which this
		// call assigns.
		setCustomActionBar();
		
		setContentView(R.layout.layout_blood_pressure_adddata);
		
		
		m_strUnits[0] = getString(R.string.str_blood_pressure_mmhg); 
		m_strUnits[1] = getString(R.string.str_blood_pressure_kPa); 
		
		m_intValidColor = getResources().getColor(R.color.blood_pressure_color);
		m_intInvalidColor = getResources().getColor(R.color.over_borderline);

		Intent intent = getIntent();
		// Defaults to 0 (mmHg) when the caller passes no unit.
		m_intUnitType = intent.getIntExtra("UnitType", 0); 
		
		m_edSYS = (EditText) findViewById(R.id.edt_sys); 
		m_edDIA = (EditText) findViewById(R.id.edt_dia); 
		m_edBPM = (EditText) findViewById(R.id.edt_bpm); 
		m_txtDate = (TextView) findViewById(R.id.txt_date); 
		m_txtTime = (TextView) findViewById(R.id.txt_time);
		m_tvUnit1 = (TextView) findViewById(R.id.txt_unit1); 
		m_tvUnit2 = (TextView) findViewById(R.id.txt_unit2); 
		ImageView imgDate = (ImageView) findViewById(R.id.img_date); 
		ImageView imgTime = (ImageView) findViewById(R.id.img_time); 
		
		final View vSelectDate = findViewById(R.id.select_date);
		final View vSelectTime = findViewById(R.id.select_time);
		
		m_tvUnit1.setText(m_strUnits[m_intUnitType]);
		m_tvUnit2.setText(m_strUnits[m_intUnitType]);
		
		// Each watcher gets its field and its index into m_isValids. The tags set below carry the
		// same index for the shared focus listener.
		m_edSYS.addTextChangedListener(new EdtTextWatcher(m_edSYS, 0));
		m_edDIA.addTextChangedListener(new EdtTextWatcher(m_edDIA, 1));
		m_edBPM.addTextChangedListener(new EdtTextWatcher(m_edBPM, 2));
		m_edSYS.setTag(new Integer(0));
		m_edDIA.setTag(new Integer(1));
		m_edBPM.setTag(new Integer(2));
		m_edSYS.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edDIA.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBPM.setOnFocusChangeListener(m_OnFocusChangeListener);
		
		 
		// The month is kept zero-based as Calendar returns it, and 1 is added wherever it is
		// validated or formatted. Seconds are taken once here and no picker changes them, so the
		// saved time carries the second the screen opened.
		Calendar calendar = Calendar.getInstance();
		m_intYear = calendar.get(Calendar.YEAR); 
		m_intMonth = calendar.get(Calendar.MONTH); 
		m_intDay = calendar.get(Calendar.DAY_OF_MONTH);
		m_intHour = calendar.get(Calendar.HOUR_OF_DAY);
		m_intMinute = calendar.get(Calendar.MINUTE);
		m_intSecond = calendar.get(Calendar.SECOND);
			
		Date date = calendar.getTime();
		m_txtDate.setText(Util.getDateString(this, date));
		m_txtTime.setText(Util.getTimeString(date));
		
		
		/************************************************************************
	      		       Date Picker
	    ************************************************************************/
		vSelectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the active background and restores the normal one 100 ms later as press
				// feedback.
				vSelectDate.setBackgroundResource(R.drawable.btn_03_active);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						vSelectDate.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
				
				final Dialog dialog = new Dialog(BPAddActivity.this,
						R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_datepicker);
				
				m_DatePicker = (DatePicker)dialog.findViewById(R.id.datePicker1);
				// The picker starts at the stored date. No change listener is passed because the
				// values are read only on OK.
				m_DatePicker.init(m_intYear, m_intMonth, m_intDay, null);
				
				View btn_ok = dialog.findViewById(R.id.btn_ok);       
			    View btn_cancel = dialog.findViewById(R.id.btn_cancel);
			    
			    btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tmpYear = m_DatePicker.getYear();
						int tmpMonth = m_DatePicker.getMonth();
						int tmpDay = m_DatePicker.getDayOfMonth();
						
						// Picker months are zero-based, so 1 is added for the check, and the
						// stored hour and minute are validated together with the new date. On
						// rejection the dialog stays open so the user can pick again.
						if( Util.correctTimeOrNot(tmpYear, tmpMonth+1, tmpDay, m_intHour, m_intMinute) == true ){
							m_intYear = tmpYear; 
							m_intMonth = tmpMonth;
							m_intDay = tmpDay;
							
							Calendar calendar = Calendar.getInstance();
							// Only year, month and day are set, so hour and minute stay at the
							// current clock. The Calendar is used only to build the displayed date
							// string.
							calendar.set(m_intYear, m_intMonth, m_intDay);
							Date date = calendar.getTime();
							m_txtDate.setText(Util.getDateString(BPAddActivity.this, date));
							dialog.dismiss();
						}
						else{
							String message = BPAddActivity.this.getString(R.string.str_time)+ " " + BPAddActivity.this.getString(R.string.failure);
							Util.messageDialog(BPAddActivity.this, message);
						}
						
					}
				});
			    
			    btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			}
		});
		
		
		/************************************************************************
	      		        Time Picker
	    ************************************************************************/
		vSelectTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
				
				final Dialog dialog = new Dialog(BPAddActivity.this,
						R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);
				
				m_TimePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
				// The 24-hour view matches the HOUR_OF_DAY value stored in m_intHour.
				m_TimePicker.setIs24HourView(true);
				m_TimePicker.setCurrentHour(m_intHour);
				m_TimePicker.setCurrentMinute(m_intMinute);
			
			    View btn_ok = dialog.findViewById(R.id.btn_ok);       
			    View btn_cancel = dialog.findViewById(R.id.btn_cancel);
			    
			    btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tmpHour = m_TimePicker.getCurrentHour();
						int tmpMinute = m_TimePicker.getCurrentMinute();
						
						if( Util.correctTimeOrNot(m_intYear, m_intMonth+1, m_intDay, tmpHour, tmpMinute) == true ){
							m_intHour = tmpHour;
							m_intMinute = tmpMinute;
							// The hour is unpadded and the minute padded to two digits, so 7 and 5
							// display as 7:05. The saved timestamp pads both separately.
							m_txtTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
							dialog.dismiss();
						}
						else{
							String message = BPAddActivity.this.getString(R.string.str_time)+ " " + BPAddActivity.this.getString(R.string.failure);
							Util.messageDialog(BPAddActivity.this, message);
						}
					}
				});
			    
			    btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			    
			    dialog.show();
			}
		});
	}
	
	
    private void setCustomActionBar() {
	    ActionBar actionbar = getActionBar();
	    // Enable custom action bar
	    actionbar.setDisplayOptions(actionbar.DISPLAY_SHOW_CUSTOM);
	    actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
	    View v = actionbar.getCustomView();
	    v.setBackgroundColor(getResources().getColor(R.color.blood_pressure_color));
	    
	    TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
	    tvTitle.setText(getResources().getString(R.string.str_check_add_data_title));
	    
		TextView tvCancel = (TextView) v.findViewById(R.id.txt_cancel);
		m_tvSave = (TextView) v.findViewById(R.id.txt_save);
		// Save starts hidden, and afterTextChanged shows it only once all three fields pass their
		// range checks.
		m_tvSave.setVisibility(View.INVISIBLE);
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		setResult(RESULT_CANCELED);  	
				finish();
	    	}
	    });
		m_tvSave.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		String sys = m_edSYS.getText().toString();
	    		String dia = m_edDIA.getText().toString();
	    		String bpm = m_edBPM.getText().toString();
	    		String date = m_txtDate.getText().toString();
	    		String time = m_txtTime.getText().toString();
	    		
	        	double dsys=0, ddia=0;
	        	int ibpm=0, isys, idia;
	        	// A parse failure leaves the value at 0. Save is visible only while all three
	        	// flags are true, and the flags are true only for text that parsed into range.
	        	try{ dsys = Double.parseDouble(sys); }catch(NumberFormatException e){}   		
	        	try{ ddia = Double.parseDouble(dia); }catch(NumberFormatException e){}

	        	try{ ibpm = Integer.parseInt(bpm); }catch(NumberFormatException e){}
	        	// In mmHg the value is truncated to int, so 120 stays 120. In kPa the typed value
	        	// is passed through Util.kPa2mmHg, and its int result is what the caller receives.
	        	if( m_intUnitType == 0 ){
	        		isys = (int)dsys;
	        		idia = (int)ddia;
	        	}
	        	else{
	        		isys = Util.kPa2mmHg(dsys);
	        		idia = Util.kPa2mmHg(ddia);        		
	        	}

	    		
	    		// Builds a year-month-day T hour:minute:second string, padding each part to two
	    		// digits after shifting the zero-based month. For example, month index 2 becomes
	    		// 03 and hour 7 becomes 07.
	    		String strTime = m_intYear + "-"  + String.format("%02d", m_intMonth+1) + "-" + String.format("%02d", m_intDay) + "T"
						+ String.format("%02d", m_intHour) + ":" + String.format("%02d", m_intMinute) + ":" + String.format("%02d", m_intSecond);
	    		
	        	Intent intent = new Intent();
				Bundle bd = new Bundle();
				// These keys and the Time string are returned to the starting activity with
				// RESULT_OK.
				bd.putInt("SYS", isys);
				bd.putInt("DIA", idia);
				bd.putInt("BPM", ibpm);
				bd.putString("Time", strTime);
				intent.putExtras(bd);
	         	
	    		setResult(RESULT_OK, intent);
				finish();
	    	}
	    });
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no entries.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings id is consumed with no action, and other ids go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Shared by all three fields, and the Integer tag set in onCreate tells which field fired.
	 */
	View.OnFocusChangeListener m_OnFocusChangeListener = new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View view, boolean isFocus) {
	    	EditText edt = (EditText) view;
	    	Integer index = (Integer) edt.getTag();
	        if (isFocus) {	// focus gained
	            // The hint is cleared while editing and set back to 0 when focus leaves.
	            edt.setHint("");	        	
	        }
	        else{
	            edt.setHint("0");

	            // An empty or valid field leaves silently. Only a non-empty out-of-range value
	            // raises the dialog; for example, 300 in SYS with mmHg reports the range 20 ~ 280.
	            if (edt.getText().toString().isEmpty() || m_isValids[index]){
	            	return;
	            }
	            
	    		String message;
	    		if( index == 0 ){	// sys
	    			if( m_intUnitType == 0 ){
	    				message = getString(R.string.str_input_reasonable_sys) + 
		            			  "(" + RANGE_SYS_DIA_LOW0 + " ~ " + RANGE_SYS_DIA_HIGH0 + getString(R.string.str_blood_pressure_mmhg) +")";
	    			}
	    			else{
	    				message = getString(R.string.str_input_reasonable_sys) + 
		            			  "(" + RANGE_SYS_DIA_LOW1 + " ~ " + RANGE_SYS_DIA_HIGH1 + getString(R.string.str_blood_pressure_kPa) +")";
	    			}
				}
				else if( index == 1 ){
					if( m_intUnitType == 0 ){
						message = getString(R.string.str_input_reasonable_dia) + 
		            			  "(" + RANGE_SYS_DIA_LOW0 + " ~ " + RANGE_SYS_DIA_HIGH0 + getString(R.string.str_blood_pressure_mmhg) +")";
	    			}
	    			else{
	    				message = getString(R.string.str_input_reasonable_dia) + 
		            			  "(" + RANGE_SYS_DIA_LOW1 + " ~ " + RANGE_SYS_DIA_HIGH1 + getString(R.string.str_blood_pressure_kPa) +")";
	    			}
				}
				else{
					message = getString(R.string.str_input_reasonable_bpm) + 
		            		  "(" + RANGE_BPM_LOW + " ~ " + RANGE_BPM_HIGH + "BPM)";
				}	            
	            Util.messageDialog(BPAddActivity.this, message);	        		            	
	        }
	    }
	};
	
	
	/**
	 * One instance per field. Each instance has its own strCurrents, so only the slot at index is
	 * used, holding the last input the regex accepted.
	 */
	private class EdtTextWatcher implements TextWatcher {
		String[] strCurrents = {"", "", ""};
		int index;
		EditText edt;
		
		public EdtTextWatcher(EditText edt, int position){
			this.edt = edt;
			index = position;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String strInput = s.toString();
			String strRules;
			// In mmHg, and for pulse in any unit, up to three digits are allowed. For kPa
			// pressure, up to two digits with an optional single decimal are allowed, so 16.5
			// passes and 16.55 is rejected.
			if( index == 0 || index == 1  ){
				if( m_intUnitType == 0 )
					strRules = "[0-9]{0,3}";
				else
					strRules = "[0-9]{0,2}|[0-9]{0,2}\\.[0-9]{0,1}";
			}
			else{
				strRules = "[0-9]{0,3}";
			}
			
			if( strInput.matches(strRules) ){
				strCurrents[index] = strInput;
			}
			else{	// Control input string
				// Restoring the last accepted text re-enters this watcher with the old string,
				// which matches and is stored again. The caret goes back to where the rejected
				// edit began.
				edt.setText(strCurrents[index]);
				edt.setSelection(start);				
			}			
        }
		
		@Override
		public void afterTextChanged(Editable s) {
			// Reset first so that a failed parse or an out-of-range value leaves the field
			// invalid.
			m_isValids[index] = false;
			
			if( s.length() > 0 ){				
				// Reads strCurrents rather than s. After a rejected keystroke both hold the
				// restored text.
				String str = strCurrents[index];
				
				double dValueLow, dValueHigh;
				if( index == 0 || index == 1 ){
					if( m_intUnitType == 0 ){
						dValueLow = RANGE_SYS_DIA_LOW0;
						dValueHigh = RANGE_SYS_DIA_HIGH0;
					}
					else{
						dValueLow = RANGE_SYS_DIA_LOW1;
						dValueHigh = RANGE_SYS_DIA_HIGH1;
					}
				}
				else{
					dValueLow = RANGE_BPM_LOW;
					dValueHigh = RANGE_BPM_HIGH;
				}

				double dValue=0.0;
				try{ dValue = Double.parseDouble(str); }catch(Exception e){}		
				// Inclusive range, so BPM 40 and 195 are valid and 39 is not. A parse failure
				// leaves 0, which is below every lower bound.
				if( dValue >= dValueLow && dValue <= dValueHigh )
					m_isValids[index] = true;	
			}
			
			if(m_isValids[index]){
				edt.setTextColor(m_intValidColor);
			}
			else{
				edt.setTextColor(m_intInvalidColor);
			}
	    	
			// Save appears only when all three fields are valid at the same time, and any edit
			// that invalidates a field hides it again.
			if( m_isValids[0] && m_isValids[1] && m_isValids[2] ){
				m_tvSave.setVisibility(View.VISIBLE);
			}
			else{
				m_tvSave.setVisibility(View.INVISIBLE);
			}
		}				
	}

}
