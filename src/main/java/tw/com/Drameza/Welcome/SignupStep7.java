/*
 * Asks for blood type on a single picker wheel, inside a panel that the blood-type row shows and
 * that Cancel or Done hide. It reads the extras from the previous step, including WeightType and
 * Weight. On Next it forwards all of them plus the chosen blood type's label and index to
 * SignupStep8, and it shows an error dialog until Done has stored a selection.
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

public class SignupStep7 extends Activity {

	private String m_strAccount, m_strPassword, m_strName, m_strNickname,
	 m_strPhotoFile;
	private boolean m_isMale=false;
	private int m_intBirthYear, m_intBirthMonth, m_intBirthDay, 
			m_intHeightType, m_intWeightType;
	private double m_dHeight, m_dWeight;
	/**
	 * Wheel labels in index order; onCreate overwrites the last entry with a localized label, and
	 * its index 4 is passed on like the others.
	 */
	private String[] m_strBloodTypes = {"A", "B", "AB", "O", ""};
	/**
	 * -1 means no choice has been confirmed yet; Done sets it to the wheel value 0–4.
	 */
	private int m_intBloodType=-1;
	TextView m_tvBloodType;
	View m_vBloodTypePicker;
	
	NumberPicker m_NumberPicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup07);
		Util.addActivity(this);  //Store the activity for exit action.
		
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
		m_intWeightType = bd.getInt("WeightType");
		m_dWeight = bd.getDouble("Weight");
		
		View vBloodType = findViewById(R.id.bloodtype);
		m_tvBloodType = (TextView) findViewById(R.id.txt_bloodtype);
		m_vBloodTypePicker = findViewById(R.id.bloodtype_picker);
		View vCancel = m_vBloodTypePicker.findViewById(R.id.txt_cancel);
		View vDone = m_vBloodTypePicker.findViewById(R.id.txt_done);
		
		m_NumberPicker = (NumberPicker) 
		m_vBloodTypePicker.findViewById(R.id.number_picker1);
		
		Button btnNext = (Button) findViewById(R.id.btn_ok);
		// For male users the button gets the login_ok label; pressing it starts the same activity
		// either way.
		if (m_isMale)
		{
			btnNext.setText(R.string.login_ok);
		}
		
		// Must run before setNumberPicker, which hands this array to the wheel as its displayed
		// values, so the wheel shows the localized label in the last slot.
		m_strBloodTypes[4] = 
				getResources().getString(R.string.str_signup_idontknow);
		
		setNumberPicker();
		
		vBloodType.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				m_vBloodTypePicker.setVisibility(View.VISIBLE);
			}			
		});
		
		vCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				m_vBloodTypePicker.setVisibility(View.INVISIBLE);
			}			
		});
		
		vDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				m_intBloodType = m_NumberPicker.getValue();
				// The wheel range 0–4 matches the array's five entries, so the index is always
				// valid; for example, value 2 shows "AB".
				m_tvBloodType.setText(m_strBloodTypes[m_intBloodType]);
				m_vBloodTypePicker.setVisibility(View.INVISIBLE);
			}			
		});
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				// Cancel never touches m_intBloodType, so only a Done press unlocks Next.
				if (m_intBloodType >= 0)
				{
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
					bundle.putInt("WeightType", m_intWeightType);
					bundle.putDouble("Weight", m_dWeight);
					// Both label and index are passed on; for index 4 the label depends on the
					// device language, while BloodID does not.
					bundle.putString("BloodType", m_strBloodTypes[m_intBloodType]);
					bundle.putInt("BloodID", m_intBloodType);
					
					Intent intent = new Intent();
					intent.setClass(SignupStep7.this, SignupStep8.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				else
				{
					Util.messageDialog(SignupStep7.this, 
					getResources().getString(R.string.str_signup_blood_type_error));
				}
			}			
		});
				
	} //END onCreate(Bundle savedInstanceState)
	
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
	
	private void setNumberPicker()
	{
		
		m_NumberPicker.setMinValue(0);
		m_NumberPicker.setMaxValue(4);
		m_NumberPicker.setValue(0);
		m_NumberPicker.setDisplayedValues(m_strBloodTypes);
		// Without wrapping, the wheel stops at "A" and at the last entry instead of cycling.
		m_NumberPicker.setWrapSelectorWheel(false);
		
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
}
