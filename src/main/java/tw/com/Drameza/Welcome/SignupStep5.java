/*
 * Fifth signup screen: it collects a height in metric units (centimetres plus one tenth digit) or
 * imperial units (feet plus inches) and forwards it in centimetres, with all earlier signup data,
 * to SignupStep6. Three NumberPickers sit in an overlay: the third picks the unit system, and
 * setNumberPicker reconfigures the first two for that system and restores the values last kept for
 * it. Change listeners on the first two pickers keep m_intCm/m_intMm or m_intFoot/m_intInch
 * current. The Done button fixes m_intType and shows the result, and Next converts the height and
 * sends it.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

public class SignupStep5 extends Activity{
	
	// 帳號、密碼、名字、暱稱、照片、性別、生日、身高
	private String m_strAccount = "";
	private String m_strPassword = "";
	private boolean m_isMale;
	
	private int m_intBirthYear;
	private int m_intBirthMonth;
	private int m_intBirthDay;
	
	View m_vHeightPicker;
	View m_vLayoutMetric, m_vLayoutImperial;
	TextView m_tvMetricHeight, m_tvImperialHeightFoot, m_tvImperialHeightInch, m_tvUnit1, m_tvUnit2;
	NumberPicker m_NumberPicker1, m_NumberPicker2, m_NumberPicker3;
	
	private String m_strName;
	private String m_strNickname;
	private String m_strPhotoFile;
	
	/**
	 * Last known values for each unit system, which setNumberPicker uses to refill the pickers
	 * when the unit type changes; the defaults give 170.0 cm and 6 ft 0 in.
	 */
	private int m_intCm = 170;
	private int m_intMm = 0;
	private int m_intFoot = 6;
	private int m_intInch = 0;
	
	/**
	 * Unit system confirmed by Done: -1 until Done is tapped, then 0 for metric or 1 for imperial;
	 * Next requires it to be 0 or above.
	 */
	private int m_intType = -1;
	
	/**
	 * Index 0 holds the metric label and index 1 the imperial one; m_strUnit0 names the first
	 * picker's unit and m_strUnit1 names the second's.
	 */
	String[] m_strUnit0 = {"",""};
	String[] m_strUnit1 = {"",""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup05);
		Util.addActivity(this);
		
		Bundle bundle = this.getIntent().getExtras();
		m_strAccount = bundle.getString("Account");
		m_strPassword = bundle.getString("Password");
		m_strName = bundle.getString("Username");
		m_strNickname = bundle.getString("Nickname");
		m_strPhotoFile = bundle.getString("PhotoFile");
		m_isMale = bundle.getBoolean("isMale");
		m_intBirthYear = bundle.getInt("BirthYear");
		m_intBirthMonth = bundle.getInt("BirthMonth");
		m_intBirthDay = bundle.getInt("BirthDay");
		
		m_vLayoutMetric = (View) findViewById(R.id.layout_metric);
		m_vLayoutImperial = (View) findViewById(R.id.layout_imperial);
		
		m_tvMetricHeight = (TextView) findViewById(R.id.txt_metric_height);
		m_tvImperialHeightFoot = (TextView) findViewById(R.id.txt_imperial_height_foot);
		m_tvImperialHeightInch = (TextView) findViewById(R.id.txt_imperial_height_inch);
		
		final Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		final View vSetHeight = (View) findViewById(R.id.layout_height);
		
		m_vHeightPicker = (View) findViewById(R.id.height_picker);
		View vCancel = m_vHeightPicker.findViewById(R.id.txt_cancel);
		View vDone = m_vHeightPicker.findViewById(R.id.txt_done);
		
		m_NumberPicker1 = (NumberPicker) m_vHeightPicker.findViewById(R.id.number_picker1);
		m_NumberPicker2 = (NumberPicker) m_vHeightPicker.findViewById(R.id.number_picker2);
		m_NumberPicker3 = (NumberPicker) m_vHeightPicker.findViewById(R.id.number_picker3);
		
		m_tvUnit1 = (TextView) m_vHeightPicker.findViewById(R.id.txt_unit1);
		m_tvUnit2 = (TextView) m_vHeightPicker.findViewById(R.id.txt_unit2);
		
		m_strUnit0[0] = (String) getResources().getString(R.string.str_signup_cm);
		m_strUnit0[1] = (String) getResources().getString(R.string.str_signup_foot);
		m_strUnit1[0] = (String) getResources().getString(R.string.str_signup_mm);
		m_strUnit1[1] = (String) getResources().getString(R.string.str_signup_inch);
		
		// The third picker runs from 0 to 1 and displays these two labels, so its value selects
		// the unit system: 0 for metric and 1 for imperial.
		String[] unittype = {	(String) getResources().getString(R.string.str_signup_metric),
								(String) getResources().getString(R.string.str_signup_imperial)};
		m_NumberPicker3.setMinValue(0);
		m_NumberPicker3.setMaxValue(1);
		m_NumberPicker3.setValue(0);
		m_NumberPicker3.setDisplayedValues(unittype);
		
		m_NumberPicker1.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				// The third picker's current value decides which field takes the new value, so
				// moving the first picker in metric mode leaves the stored feet untouched.
				if(m_NumberPicker3.getValue() == 0) m_intCm = newVal;
				else m_intFoot = newVal;
			}
		});
		m_NumberPicker2.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				if(m_NumberPicker3.getValue() == 0) m_intMm = newVal;
				else m_intInch = newVal;
			}
		});
		m_NumberPicker3.setOnValueChangedListener(new OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				// Switching units re-ranges the first two pickers and loads the values kept for
				// the new system.
				setNumberPicker();
			}
		});
		
		// Called once while the third picker is at 0, so the overlay opens in metric mode showing
		// 170 and 0.
		setNumberPicker();
		
		vSetHeight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_vHeightPicker.setVisibility(View.VISIBLE);
			}
		});
		vCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_vHeightPicker.setVisibility(View.INVISIBLE);
			}
		});
		vDone.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Values are read straight from the pickers here, not only through the change
				// listeners, so the stored fields match what the pickers show at the moment of
				// Done.
				m_intType = m_NumberPicker3.getValue();
				if(m_intType == 0){
					m_vLayoutMetric.setVisibility(View.VISIBLE);
					m_vLayoutImperial.setVisibility(View.INVISIBLE);
					m_intCm = m_NumberPicker1.getValue();
					m_intMm = m_NumberPicker2.getValue();
					// The second picker is limited to 0-9, so it reads as one decimal of a
					// centimetre: 170 and 5 display as 170.5.
					m_tvMetricHeight.setText(""+m_intCm+"."+m_intMm);
				}else{
					m_vLayoutMetric.setVisibility(View.INVISIBLE);
					m_vLayoutImperial.setVisibility(View.VISIBLE);
					m_intFoot = m_NumberPicker1.getValue();
					m_intInch = m_NumberPicker2.getValue();
					m_tvImperialHeightFoot.setText(""+m_intFoot);
					m_tvImperialHeightInch.setText(""+m_intInch);
				}
				m_vHeightPicker.setVisibility(View.INVISIBLE);
			}
		});
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(m_intType >= 0){
					double dbHeight;
					// Height is always sent in centimetres: metric 170 and 5 give 170.5, and
					// imperial 5 ft 8 in gives 2.54 × (12×5 + 8) = 172.72.
					if(m_intType == 0) dbHeight = m_intCm + ((double) m_intMm)/10;
					else dbHeight = 2.54*(12*m_intFoot + m_intInch);
					Bundle bundle2 = new Bundle();
					bundle2.putString("Account", m_strAccount);
					bundle2.putString("Password", m_strPassword);
					bundle2.putString("Username", m_strName);
					bundle2.putString("Nickname", m_strNickname);
					bundle2.putString("PhotoFile", m_strPhotoFile);
					bundle2.putBoolean("isMale", m_isMale);
					bundle2.putInt("BirthYear", m_intBirthYear);
					bundle2.putInt("BirthMonth", m_intBirthMonth);
					bundle2.putInt("BirthDay", m_intBirthDay);
					// HeightType records the unit system the user chose, while Height is already
					// converted to centimetres.
					bundle2.putInt("HeightType", m_intType);
					bundle2.putDouble("Height", dbHeight);
					
					Intent it = new Intent();
					it.setClass(SignupStep5.this, SignupStep6.class);
					it.putExtras(bundle2);
					SignupStep5.this.startActivity(it);
				}else Util.messageDialog(SignupStep5.this, getResources().getString(R.string.str_signup_height_error));
			}
		});
	}
	
	private void setNumberPicker(){
		// The ranges are set before the stored values are loaded: metric allows 0-300 cm and 0-9
		// for the tenth, and imperial allows 0-9 feet and 0-11 inches.
		if(m_NumberPicker3.getValue() == 0){
			m_NumberPicker1.setMinValue(0);
			m_NumberPicker1.setMaxValue(300);
			m_NumberPicker2.setMinValue(0);
			m_NumberPicker2.setMaxValue(9);
			m_NumberPicker1.setValue(m_intCm);
			m_NumberPicker2.setValue(m_intMm);
			m_tvUnit1.setText(m_strUnit0[0]);
			m_tvUnit2.setText(m_strUnit1[0]);
		}else{
			m_NumberPicker1.setMinValue(0);
			m_NumberPicker1.setMaxValue(9);
			m_NumberPicker2.setMinValue(0);
			m_NumberPicker2.setMaxValue(11);
			m_NumberPicker1.setValue(m_intFoot);
			m_NumberPicker2.setValue(m_intInch);
			m_tvUnit1.setText(m_strUnit0[1]);
			m_tvUnit2.setText(m_strUnit1[1]);
		}
	}
	
	private void setCustomActionBar(){
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_signup);
		
		View v = actionbar.getCustomView();
		v.findViewById(R.id.img_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.exitActivity(1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
