/*
 * Collects one body-composition record by hand and returns it to the calling activity: a required
 * weight, eight optional measurements, a date and a time. Each of the nine input fields has its
 * own text watcher. The watcher first rejects keystrokes that break a character pattern, then
 * range-checks the value in the unit given by the launching intent. It records the outcome in a
 * shared validity array, which also sets the field's text colour. The Save action is visible only
 * while every entry in that array is true. Pressing Save parses the fields, converts masses to
 * kilograms and packs everything into the result bundle. Date and time pickers in dialogs change
 * the stored timestamp only when the chosen moment passes a utility check.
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

public class WeightAddActivity extends Activity
{	
	private static final String TAG = "DrameZa";
	/**
	 * The suffix 0, 1 or 2 matches m_intUnitType. Muscle mass is checked against these same weight
	 * limits.
	 */
	private static final double RANGE_WEIGHT_LOW0 = 1, RANGE_WEIGHT_HIGH0 = 450; // kg
	private static final double RANGE_WEIGHT_LOW1 = 1, RANGE_WEIGHT_HIGH1 = 999; // lb
	private static final double RANGE_WEIGHT_LOW2 = 1, RANGE_WEIGHT_HIGH2 = 70; // st
	/**
	 * Bone mass limits per unit, using the same suffix scheme as the weight limits.
	 */
	private static final double RANGE_BONEMASS_LOW0 = 0, RANGE_BONEMASS_HIGH0 = 10; // kg
	private static final double RANGE_BONEMASS_LOW1 = 0, RANGE_BONEMASS_HIGH1 = 20; // lb
	private static final double RANGE_BONEMASS_LOW2 = 0, RANGE_BONEMASS_HIGH2 = 1.5; // st
	/**
	 * Shared limits for body fat, body water, BMI, visceral fat rating and age, all of which fall
	 * to the default branch of the range check.
	 */
	private static final int RANGE_OTHERS_LOW = 0, RANGE_OTHERS_HIGH = 99;
	private static final int RANGE_BMR_LOW = 0, RANGE_BMR_HIGH = 3000;
	/**
	 * Each index is both the slot in m_isValids and the tag of its EditText, which the focus
	 * listener reads back to pick a message.
	 */
	private static final int WEIGHT = 0, BODYFAT = 1, BMI = 2, BODYWATER = 3, MUSCLEMASS = 4,	BONEMASS = 5, BMR = 6, VFRATING = 7, AGE = 8;
	private EditText m_edWeight, m_edBodyFat, m_edBmi, m_edBodyWater, m_edMuscleMass, m_edBoneMass, m_edBmr, m_edVFRating, m_edAge;
	private TextView m_txtDate, m_txtTime;
	TextView m_tvSave;
	
	/**
	 * Timestamp of the record, initialised to the current moment in onCreate. The month is
	 * zero-based as in Calendar, and the pickers never change the seconds.
	 */
	private int m_intYear ;
	private int m_intMonth ;
	private int m_intDay ;
	private int m_intHour ;
	private int m_intMinute ;
	private int m_intSecond ;
	DatePicker m_DatePicker;
	TimePicker m_TimePicker;
	int m_intValidColor, m_intInvalidColor;
	/**
	 * One flag per field index, nine in all; Save is shown only when every flag is true.
	 */
	boolean[] m_isValids = new boolean[9];
	String[] m_strUnits = {"", "", ""};
	/**
	 * Selects kg, lb or st for the unit labels, the range limits and the conversion done on save.
	 */
	int m_intUnitType;
	
	// shows the allowed range when a field with an invalid value loses focus
	View.OnFocusChangeListener m_OnFocusChangeListener = new View.OnFocusChangeListener() 
	{
		@Override
		public void onFocusChange(View view, boolean isFocus) 
		{
			EditText edt = (EditText)view;
			Integer index = (Integer)edt.getTag();
			// The hint is cleared while the user types and set back to "0" when the field loses
			// focus.
			if(isFocus)
			{
				edt.setHint("");
				return;
			}
			else
			{
				edt.setHint("0");
			}
			// Empty fields and fields the watcher already marked valid produce no message, so a
			// message only follows a failed range check.
			if(edt.getText().toString().isEmpty() || m_isValids[index]) return;
			String text = "";
			switch(index)
			{
			// Example: in kg, a weight of 500 fails, and the message shows "(1.0 ~ 450.0" followed
			// by the kg label, because the double limits print with a decimal.
			case WEIGHT: 
				if(m_intUnitType == 0) text = 
						getString(R.string.str_input_reasonable_weight) + "(" + RANGE_WEIGHT_LOW0
						+ " ~ " + RANGE_WEIGHT_HIGH0 + getString(R.string.str_weight_kg) + ")";
				else if(m_intUnitType == 1) text = 
						getString(R.string.str_input_reasonable_weight) + "(" + RANGE_WEIGHT_LOW1
						+ " ~ " + RANGE_WEIGHT_HIGH1 + getString(R.string.str_weight_lb) + ")";
				else text = 
						getString(R.string.str_input_reasonable_weight) + "(" + RANGE_WEIGHT_LOW2
						+ " ~ " + RANGE_WEIGHT_HIGH2 + getString(R.string.str_weight_st) + ")";
				break;
			case BODYFAT: text = 
					getString(R.string.str_input_reasonable_body_fat) + "(" + RANGE_OTHERS_LOW
					+ " ~ " + RANGE_OTHERS_HIGH + getString(R.string.str_weight_unit_percentage) + ")";
				break;
			// BMI, visceral fat rating and age get no message here, although their watcher still
			// range-checks them and can keep Save hidden.
			case BMI: 
				return;
			case BODYWATER: text = 
					getString(R.string.str_input_reasonable_body_water) + "(" + RANGE_OTHERS_LOW
					+ " ~ " + RANGE_OTHERS_HIGH + getString(R.string.str_weight_unit_percentage) + ")";
				break;
			case MUSCLEMASS: 
				if(m_intUnitType == 0) text = 
				getString(R.string.str_input_reasonable_muscle_mass) + "(" + RANGE_WEIGHT_LOW0
							+ " ~ " + RANGE_WEIGHT_HIGH0 + getString(R.string.str_weight_kg) + ")";
				else if(m_intUnitType == 1) text = 
				getString(R.string.str_input_reasonable_muscle_mass) + "(" + RANGE_WEIGHT_LOW1
							+ " ~ " + RANGE_WEIGHT_HIGH1 + getString(R.string.str_weight_lb) + ")";
				else text = 
				getString(R.string.str_input_reasonable_muscle_mass) + "(" + RANGE_WEIGHT_LOW2
							+ " ~ " + RANGE_WEIGHT_HIGH2 + getString(R.string.str_weight_st) + ")";
				break;
			case BONEMASS: 
				if(m_intUnitType == 0) text = 
				getString(R.string.str_input_reasonable_bone_mass) + "(" + RANGE_BONEMASS_LOW0
							+ " ~ " + RANGE_BONEMASS_HIGH0 + getString(R.string.str_weight_kg) + ")";
				else if(m_intUnitType == 1) text = 
				getString(R.string.str_input_reasonable_bone_mass) + "(" + RANGE_BONEMASS_LOW1
							+ " ~ " + RANGE_BONEMASS_HIGH1 + getString(R.string.str_weight_lb) + ")";
				else text = 
				getString(R.string.str_input_reasonable_bone_mass) + "(" + RANGE_BONEMASS_LOW2
							+ " ~ " + RANGE_BONEMASS_HIGH2 + getString(R.string.str_weight_st) + ")";
				break;
			case BMR: text = 
					getString(R.string.str_input_reasonable_bmr) + "(" + RANGE_BMR_LOW
					+ " ~ " + RANGE_BMR_HIGH + "kcal)";
				break;
			case VFRATING: 
				return;
			case AGE: 
				return;
			}
			Util.messageDialog(WeightAddActivity.this, text);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The action bar must be built first because it assigns m_tvSave, which every text watcher
		// touches as soon as text changes.
		setCustomActionBar();
		setContentView(R.layout.layout_weight_adddata);

		// only the weight is required; optional fields start out valid
		for(int i = 0; i < m_isValids.length; i++) m_isValids[i] = true;
		// An empty weight counts as invalid, so Save starts hidden until a weight in range is
		// entered.
		m_isValids[0] = false;
		m_strUnits[0] = getString(R.string.str_weight_kg);
		m_strUnits[1] = getString(R.string.str_weight_lb);
		m_strUnits[2] = getString(R.string.str_weight_st);
		m_intValidColor = getResources().getColor(R.color.body_fat_color);
		m_intInvalidColor = getResources().getColor(R.color.over_borderline);
		// The value must be 0, 1 or 2. It indexes the three-element m_strUnits below, so any other
		// value throws there. The range checks treat any value other than 0 or 1 as stone.
		m_intUnitType = getIntent().getIntExtra("UnitType", 0); // 0-kg, 1-lb, 2-st
		
		m_edWeight = (EditText)findViewById(R.id.edt_weight);
		m_edBodyFat = (EditText)findViewById(R.id.edt_body_fat);
		m_edBmi = (EditText)findViewById(R.id.edt_bmi);
		m_edBodyWater = (EditText)findViewById(R.id.edt_body_water);
		m_edMuscleMass = (EditText)findViewById(R.id.edt_muscle_mass);
		m_edBoneMass = (EditText)findViewById(R.id.edt_bone_mass);
		m_edBmr = (EditText)findViewById(R.id.edt_weight_bmr);
		m_edVFRating = (EditText)findViewById(R.id.edt_fat_rating);
		m_edAge = (EditText)findViewById(R.id.edt_metabolic_age);
			
		m_txtDate = (TextView)findViewById(R.id.txt_date);
		m_txtTime = (TextView)findViewById(R.id.txt_time);
		ImageView imgDate = (ImageView)findViewById(R.id.img_date);
		ImageView imgTime = (ImageView)findViewById(R.id.img_time);
		final View vSelectDate = findViewById(R.id.select_date);
		final View vSelectTime = findViewById(R.id.select_time);
		TextView txtName = (TextView)findViewById(R.id.txt_name);
		TextView tvWeightUnit = (TextView)findViewById(R.id.txt_weight_unit);
		TextView tvBoneMassUnit = (TextView)findViewById(R.id.txt_bone_mass_unit);
		TextView tvMuscleMassUnit = (TextView)findViewById(R.id.txt_muscle_mass_unit);

		// Each watcher keeps its own EditText and index, so one class serves all nine fields.
		m_edWeight.addTextChangedListener(new EdtTextWatcher(m_edWeight, WEIGHT));
		m_edBodyFat.addTextChangedListener(new EdtTextWatcher(m_edBodyFat, BODYFAT));
		m_edBmi.addTextChangedListener(new EdtTextWatcher(m_edBmi, BMI));
		m_edBodyWater.addTextChangedListener(new EdtTextWatcher(m_edBodyWater, BODYWATER));
		m_edMuscleMass.addTextChangedListener(new EdtTextWatcher(m_edMuscleMass, MUSCLEMASS));
		m_edBoneMass.addTextChangedListener(new EdtTextWatcher(m_edBoneMass, BONEMASS));
		m_edBmr.addTextChangedListener(new EdtTextWatcher(m_edBmr, BMR));
		m_edVFRating.addTextChangedListener(new EdtTextWatcher(m_edVFRating, VFRATING));
		m_edAge.addTextChangedListener(new EdtTextWatcher(m_edAge, AGE));

		// The ints are boxed to Integer here and cast back in the focus listener, so each tag must
		// equal the field's index constant.
		m_edWeight.setTag(WEIGHT);
		m_edBodyFat.setTag(BODYFAT);
		m_edBmi.setTag(BMI);
		m_edBodyWater.setTag(BODYWATER);
		m_edMuscleMass.setTag(MUSCLEMASS);
		m_edBoneMass.setTag(BONEMASS);
		m_edBmr.setTag(BMR);
		m_edVFRating.setTag(VFRATING);
		m_edAge.setTag(AGE);
		m_edWeight.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBodyFat.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBmi.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBodyWater.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edMuscleMass.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBoneMass.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edBmr.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edVFRating.setOnFocusChangeListener(m_OnFocusChangeListener);
		m_edAge.setOnFocusChangeListener(m_OnFocusChangeListener);
		
		// The default timestamp is the moment the screen opens. This is the only place the seconds
		// are set.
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
		tvWeightUnit.setText(m_strUnits[m_intUnitType]);
		tvBoneMassUnit.setText(m_strUnits[m_intUnitType]);
		tvMuscleMassUnit.setText(m_strUnits[m_intUnitType]);
		vSelectDate.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v)
			{
				// Gives press feedback: the active background is restored to normal 100 ms later
				// by a Handler on the main thread.
				vSelectDate.setBackgroundResource(R.drawable.btn_03_active);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run()
					{
						vSelectDate.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
		
				final Dialog dialog = new Dialog(WeightAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_datepicker);
				m_DatePicker = (DatePicker)dialog.findViewById(R.id.datePicker1);
				// The picker opens on the stored date. It has no change listener, so nothing is
				// stored until OK is pressed.
				m_DatePicker.init(m_intYear, m_intMonth, m_intDay, null);
				final View btn_ok = (View)dialog.findViewById(R.id.btn_ok);
			
				final View btn_cancel = (View)dialog.findViewById(R.id.btn_cancel);
				btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						int tmpYear = m_DatePicker.getYear();
						int tmpMonth = m_DatePicker.getMonth();
						int tmpDay = m_DatePicker.getDayOfMonth();
						// The picker's month is zero-based, so it is shifted by one before the
						// check. The new date is checked together with the stored hour and minute.
						// On failure the dialog stays open and the stored date is unchanged.
						if(Util.correctTimeOrNot(tmpYear,  tmpMonth + 1, tmpDay,  m_intHour,  m_intMinute))
						{
							m_intYear  = tmpYear;
							m_intMonth = tmpMonth;
							m_intDay   = tmpDay;
							Calendar calendar = Calendar.getInstance();
							// Only year, month and day are set, so the calendar keeps the current
							// clock time, but only the date string is displayed.
							calendar.set(m_intYear, m_intMonth, m_intDay);
							Date date = calendar.getTime();  
							m_txtDate.setText(Util.getDateString(WeightAddActivity.this, date));
							dialog.dismiss();
						}
						else
							Util.messageDialog(WeightAddActivity.this, getString(R.string.str_time) + " " + getString(R.string.failure)); 
					}
				});
				
				btn_cancel.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.show();  	
			}
		});
		
		vSelectTime.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v)
			{
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run()
					{
						vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
			
				final Dialog dialog = new Dialog(WeightAddActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);
				m_TimePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
				// The 24-hour view makes the picker hour 0 to 23, matching HOUR_OF_DAY stored in
				// m_intHour.
				m_TimePicker.setIs24HourView(true);
				m_TimePicker.setCurrentHour(m_intHour);
				m_TimePicker.setCurrentMinute(m_intMinute);
				final View btn_ok = (View)dialog.findViewById(R.id.btn_ok);
				final View btn_cancel = (View)dialog.findViewById(R.id.btn_cancel);
				btn_ok.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v)
					{
						int tmpHour = m_TimePicker.getCurrentHour();
						int tmpMinute = m_TimePicker.getCurrentMinute();
						
						// The chosen time is checked against the stored date, with the month
						// shifted to one-based as in the date dialog.
						if(Util.correctTimeOrNot(m_intYear,  m_intMonth + 1, m_intDay,  tmpHour,  tmpMinute))
						{
							m_intHour  = tmpHour;
							m_intMinute   = tmpMinute;
							// The hour is unpadded and the minute padded to two digits, so hour 9
							// and minute 5 show as "9:05".
							m_txtTime.setText(m_intHour+":"+String.format("%02d", m_intMinute));
							dialog.dismiss();
						}
						else
							Util.messageDialog(WeightAddActivity.this, getString(R.string.str_time) + " " + getString(R.string.failure)); 
					}
				});
				
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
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
		// Replaces the standard title bar with a custom layout holding a title, Cancel and Save.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.body_fat_color));
		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
		tvTitle.setText(getResources().getString(R.string.str_check_add_data_title));
		TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
		m_tvSave = (TextView)v.findViewById(R.id.txt_save);
		// Save starts invisible; afterTextChanged makes it visible only once all fields validate.
		m_tvSave.setVisibility(View.INVISIBLE);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cancel returns no data to the caller.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		m_tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// get string
				String strWeight = m_edWeight.getText().toString();
				String strBodyFat = m_edBodyFat.getText().toString();
				String strBmi = m_edBmi.getText().toString();
				String strBodyWater = m_edBodyWater.getText().toString();
				String strMuscleMass = m_edMuscleMass.getText().toString();
				String strBoneMass = m_edBoneMass.getText().toString();
				String strBmr = m_edBmr.getText().toString();
				String strVFRating = m_edVFRating.getText().toString();
				String strAge = m_edAge.getText().toString();
				m_txtDate.getText().toString();
				m_txtTime.getText().toString();
				
				double dWeight = 0, dBodyFat = 0, dBmi = 0, dBodyWater = 0, dMuscleMass = 0, dBoneMass = 0, dAge = 0;
				int intBmr = 0, intVFRating = 0;
				// An empty or malformed string throws NumberFormatException and leaves the value
				// at 0, so empty optional fields are sent as 0.
				try{ dWeight = Double.parseDouble(strWeight);} catch(NumberFormatException e) {}
				try{ dBodyFat = Double.parseDouble(strBodyFat);} catch(NumberFormatException e) {}
				try{ dBmi = Double.parseDouble(strBmi);} catch(NumberFormatException e) {}
				try{ dBodyWater = Double.parseDouble(strBodyWater);} catch(NumberFormatException e) {}
				try{ dMuscleMass = Double.parseDouble(strMuscleMass);} catch(NumberFormatException e) {}
				try{ dBoneMass = Double.parseDouble(strBoneMass);} catch(NumberFormatException e) {}
				// The BMR pattern allows only digits, so an integer parse fits. The fat rating may
				// carry one decimal and is rounded half up, so "7.5" becomes 8.
				try{ intBmr = Integer.parseInt(strBmr);} catch(NumberFormatException e) {}
				try{ intVFRating = (int)Math.round(Double.parseDouble(strVFRating));} catch(NumberFormatException e) {}
				try{ dAge = Double.parseDouble(strAge);} catch(NumberFormatException e) {}
				
				// Only the three masses are converted. Percentages, BMI, BMR, rating and age are
				// sent as typed, while masses always leave in kilograms.
				if(m_intUnitType == 1) // lb -> kg
				{
					dWeight = Util.lb2kg(dWeight);
					dBoneMass = Util.lb2kg(dBoneMass);
					dMuscleMass = Util.lb2kg(dMuscleMass);
				}
				else if(m_intUnitType == 2) // st -> kg
				{
					dWeight = Util.st2kg(dWeight);
					dBoneMass = Util.st2kg(dBoneMass);
					dMuscleMass = Util.st2kg(dMuscleMass);
				}
				
				// get checkin time
				String strTime = m_intYear+"-"+String.format("%02d", (m_intMonth+1))+"-"+String.format("%02d", m_intDay) + "T" + 
				String.format("%02d", m_intHour)+":"+String.format("%02d", m_intMinute)+":"+String.format("%02d", m_intSecond);
				
				// The Time value takes the form yyyy-MM-ddTHH:mm:ss. The month is shifted so
				// Calendar's zero-based value 0 is written as "01".
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putDouble("Weight", dWeight);
				bd.putDouble("BodyFat", dBodyFat);
				bd.putDouble("Bmi", dBmi);
				bd.putDouble("Water", dBodyWater);
				bd.putDouble("Muscle", dMuscleMass);
				bd.putDouble("Bone", dBoneMass);
				bd.putInt("Bmr", intBmr);
				bd.putInt("FatRating", intVFRating);
				bd.putDouble("Age", dAge);
				bd.putString("Time", strTime);
				// Impedance is not entered on this screen and is always sent as 0.
				bd.putDouble("Impedance", 0);
				intent.putExtras(bd);
				// The bundle reaches the caller through its activity result, with RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Nothing is inflated, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// A settings selection is consumed with no action; any other item goes to the superclass.
		if(id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Per-field validator. onTextChanged enforces the character pattern by reverting bad edits.
	 * afterTextChanged turns the accepted text into a validity flag, a text colour and the Save
	 * button's visibility.
	 */
	private class EdtTextWatcher implements TextWatcher
	{
		EditText edt;
		/**
		 * Holds the last text that matched the pattern. Each watcher has its own array and reads
		 * and writes only slot index.
		 */
		String[] strCurrents = new String[9];
		int index;
		public EdtTextWatcher(EditText edt, int index)
		{
			this.edt = edt;
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String strInput = s.toString();
			String strRules = "";
			switch(index)
			{
			case WEIGHT:case MUSCLEMASS:
				// Allows up to three integer digits and at most one decimal: "72.5" and "72."
				// pass, while "72.55" and "1000" are reverted. The empty string and a lone "."
				// also match; the lone "." then fails the range check.
				strRules = "[0-9]{0,3}|[0-9]{0,3}\\.[0-9]{0,1}";
				break;
			case BMR:
				// Allows whole numbers of up to four digits, so 9999 can be typed, but the range
				// check caps BMR at 3000.
				strRules = "[0-9]{0,4}";
				break;
			default:
				// All other fields take up to two integer digits and one decimal, so the largest
				// value that can be typed is 99.9.
				strRules = "[0-9]{0,2}|[0-9]{0,2}\\.[0-9]{0,1}";
				break;
			}
			// reject input that does not match the format by restoring the last accepted text
			if(strInput.matches(strRules)) strCurrents[index] = strInput;
			else
			{
				// Setting the text re-enters this watcher. The restored text matched the pattern
				// earlier, so the nested call accepts it. The cursor returns to where the rejected
				// edit began.
				edt.setText(strCurrents[index]);
				edt.setSelection(start);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			double dValue;
			if(s.length() > 0)
			{
				// Reads the last accepted text rather than s; after a revert the two are equal.
				String str = strCurrents[index];
				// The field is treated as invalid until its value parses and falls inside the
				// limits.
				m_isValids[index] = false;
				double dValueLow = 0, dValueHigh = 99;
				switch(index)
				{
				case WEIGHT: 
					if(m_intUnitType == 0)
					{
						dValueLow = RANGE_WEIGHT_LOW0;
						dValueHigh = RANGE_WEIGHT_HIGH0;
					}
					else if(m_intUnitType == 1)
					{
						dValueLow = RANGE_WEIGHT_LOW1;
						dValueHigh = RANGE_WEIGHT_HIGH1;
					}
					else
					{
						dValueLow = RANGE_WEIGHT_LOW2;
						dValueHigh = RANGE_WEIGHT_HIGH2;
					}
					break;
				case MUSCLEMASS: 
					if(m_intUnitType == 0)
					{
						dValueLow = RANGE_WEIGHT_LOW0;
						dValueHigh = RANGE_WEIGHT_HIGH0;
					}
					else if(m_intUnitType == 1)
					{
						dValueLow = RANGE_WEIGHT_LOW1;
						dValueHigh = RANGE_WEIGHT_HIGH1;
					}
					else
					{
						dValueLow = RANGE_WEIGHT_LOW2;
						dValueHigh = RANGE_WEIGHT_HIGH2;
					}
					break;
				case BONEMASS: 
					if(m_intUnitType == 0)
					{
						dValueLow = RANGE_BONEMASS_LOW0;
						dValueHigh = RANGE_BONEMASS_HIGH0;
					}
					else if(m_intUnitType == 1)
					{
						dValueLow = RANGE_BONEMASS_LOW1;
						dValueHigh = RANGE_BONEMASS_HIGH1;
					}
					else
					{
						dValueLow = RANGE_BONEMASS_LOW2;
						dValueHigh = RANGE_BONEMASS_HIGH2;
					}
					break;
				case BMR:
					dValueLow = RANGE_BMR_LOW;
					dValueHigh = RANGE_BMR_HIGH;
					break;
				default: 
					dValueLow = RANGE_OTHERS_LOW;
					dValueHigh = RANGE_OTHERS_HIGH;
					break;
				}
				// -1 is below every lower limit, so text that cannot be parsed, such as ".", stays
				// invalid.
				dValue = -1;
				try{ dValue = Double.parseDouble(str); }
				catch(Exception ex) { }
				// Both bounds are inclusive. A kg weight of 450 is valid and 450.1 is not. A BMI
				// of 99.5 exceeds the upper limit of 99 and is invalid.
				if((dValue >= dValueLow && dValue <= dValueHigh)) m_isValids[index] = true;
			}
			else if(index == WEIGHT)
			{
				// Weight is required, so an empty weight is invalid; any other empty field is
				// valid.
				m_isValids[index] = false;
			}
			else m_isValids[index] = true;
			
			// change color
			if(m_isValids[index]) edt.setTextColor(m_intValidColor);
			else edt.setTextColor(m_intInvalidColor);
			// Recomputed from all nine flags after every edit, so correcting one field can reveal
			// Save and breaking another hides it again.
			boolean isAllValid = true;
			for(int i = 0; i < m_isValids.length; i++)
			{
				isAllValid &= m_isValids[i];
			}
			if(isAllValid) m_tvSave.setVisibility(View.VISIBLE);
			else m_tvSave.setVisibility(View.INVISIBLE);
		}
	}
}
