/*
 * Collects the user's body weight as a signup screen, carrying forward every value the earlier
 * steps put in the launching intent's extras. Tapping the weight row shows a hidden picker panel
 * with three wheels: a whole number, a tenth and a unit. Done reads the wheels into the weight and
 * unit fields, while Cancel only hides the panel. Next converts a non-kilogram weight through
 * Util, copies all earlier extras plus WeightType and Weight into a new bundle, and starts
 * SignupStep7. Until Done has been pressed at least once, Next shows an error dialog instead.
 */
package tw.com.Drameza.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

public class SignupStep6 extends Activity {

	NumberPicker m_NumberPicker1, m_NumberPicker2, m_NumberPicker3;
	/**
	 * m_intKgLb and m_intg are the starting positions of the whole and tenth wheels; m_intType
	 * stays -1 until Done is pressed, then holds the unit wheel index 0, 1 or 2.
	 */
	private int m_intKgLb=50, m_intg=0, m_intType=-1;
	private double m_dHeight;
	private double m_dWeight;
	private String m_strAccount, m_strPassword, m_strName, m_strNickname,
			 m_strPhotoFile;
	private boolean m_isMale=false;
	private int m_intBirthYear, m_intBirthMonth, m_intBirthDay, 
				m_intHeightType;
	View m_vWeightPicker;
	TextView m_tvWeight, m_tvUnit;
	/**
	 * Filled in onCreate with the kg, lb and st labels in the same order as the unit wheel, so a
	 * wheel value indexes it directly.
	 */
	String[] m_strUnit = {"", "", ""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomActionBar();
		setContentView(R.layout.layout_signup06);
		Util.addActivity(this);  //Store the activity for exit action.
		
		// Precondition: this activity is started with the previous step's extras, and every key
		// read here is written back out unchanged when Next is pressed.
		Bundle bd = getIntent().getExtras();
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
		
		m_tvWeight = (TextView) findViewById(R.id.txt_weight);
		m_tvUnit = (TextView) findViewById(R.id.txt_unit);
		
		Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		
		View vWeight = findViewById(R.id.weight);
		m_vWeightPicker = findViewById(R.id.weight_picker);
		View vCancel = m_vWeightPicker.findViewById(R.id.txt_cancel);
		View vDone = m_vWeightPicker.findViewById(R.id.txt_done);
		
		m_NumberPicker1 = (NumberPicker) 
			m_vWeightPicker.findViewById(R.id.number_picker1);
		m_NumberPicker2 = (NumberPicker) 
				m_vWeightPicker.findViewById(R.id.number_picker2);
		m_NumberPicker3 = (NumberPicker) 
				m_vWeightPicker.findViewById(R.id.number_picker3);
		
		m_strUnit[0] = getResources().getString(R.string.str_signup_kg);
		m_strUnit[1] = getResources().getString(R.string.str_signup_lb);
		m_strUnit[2] = getResources().getString(R.string.str_signup_st);
		
		setNumberPicker();
		
		vWeight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				m_vWeightPicker.setVisibility(View.VISIBLE);
			}			
		});
		
		vCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				m_vWeightPicker.setVisibility(View.INVISIBLE);
			}			
		});
		
		vDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Worked example: whole wheel 72 and tenth wheel 5 (shown as ".5") give 72 + 5/10
				// = 72.5; the tenth wheel's value is its index 0–9, not the displayed text.
				m_dWeight = ((double)m_NumberPicker1.getValue()) +
						(((double)m_NumberPicker2.getValue())/10);
				m_tvWeight.setText(""+m_dWeight);
				m_intType = m_NumberPicker3.getValue();
				// The unit wheel's range is 0–2, matching m_strUnit's three entries, so this index
				// stays inside the array.
				m_tvUnit.setText(m_strUnit[m_intType]);
				m_vWeightPicker.setVisibility(View.INVISIBLE);
			}			
		});
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				// m_intType only turns non-negative in the Done handler, so the user must confirm
				// the picker once; Cancel leaves it at -1.
				if (m_intType >= 0)
				{
					// Conversion works on a local copy, so m_dWeight, still shown in the text
					// view, keeps the value in the unit the user entered.
					double dWeight = m_dWeight;
					if (m_intType == 1)  //to kg
						dWeight = Util.lb2kg(dWeight);
					else if (m_intType == 2)  //to kg
						dWeight = Util.st2kg(dWeight);
					
					Bundle bundle = new Bundle();
					bundle.putString("Account", m_strAccount);
					bundle.putString("Password", m_strPassword);
					bundle.putString("Username", m_strName);
					bundle.putString("Nickname", m_strNickname);
					bundle.putString("PhotoFile", m_strPhotoFile);
					bundle.putBoolean("isMale", m_isMale);
					bundle.putInt("BirthYear", m_intBirthYear);
					bundle.putInt("BirthMonth", m_intBirthMonth);
					bundle.putInt("BirthDay", m_intBirthDay);
					bundle.putInt("HeightType", m_intHeightType);
					bundle.putDouble("Height", m_dHeight);
					// WeightType keeps the unit the user chose while Weight carries the value
					// after conversion, so later steps receive both.
					bundle.putInt("WeightType", m_intType);
					bundle.putDouble("Weight", dWeight);
					
					Intent intent = new Intent();
					intent.setClass(SignupStep6.this, SignupStep7.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				else
				{
					Util.messageDialog(SignupStep6.this, 
					getResources().getString(R.string.str_signup_weight_error));
				}
			}			
		});
		
	} //END onCreate(Bundle savedInstanceState)
	
	/**
	 * Sets up three wheels: 0–999 whole units, tenths 0–9 labelled ".0" to ".9", and a unit wheel
	 * 0–2 labelled from the same string resources as m_strUnit; it starts at 50.0 in the first
	 * unit.
	 */
	private void setNumberPicker()
	{
		m_NumberPicker1.setMinValue(0);
		m_NumberPicker1.setMaxValue(999);
		
		m_NumberPicker2.setMinValue(0);
		m_NumberPicker2.setMaxValue(9);
		String[] unit = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
		m_NumberPicker2.setDisplayedValues(unit);
		
		m_NumberPicker1.setValue(m_intKgLb);
		m_NumberPicker2.setValue(m_intg);
		
		String[] unittype = { getResources().getString(R.string.str_signup_kg), 
		getResources().getString(R.string.str_signup_lb),
		getResources().getString(R.string.str_signup_st)};
		
		m_NumberPicker3.setMinValue(0);
		m_NumberPicker3.setMaxValue(2);
		m_NumberPicker3.setValue(0);
		m_NumberPicker3.setDisplayedValues(unittype);
		
	}
	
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
	 * Replaces the action bar content with the signup layout; its back image closes one activity
	 * through Util.
	 */
	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_signup);
		View vBack = actionbar.getCustomView().findViewById(R.id.img_back);
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.exitActivity(1);  //exit one activity
			}
		});
	}
}
