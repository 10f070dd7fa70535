/*
 * Third signup screen: it takes the account, password, name, nickname and photo file from the
 * launching intent, lets the user pick a gender by tapping one of two images, and forwards
 * everything plus an isMale flag to SignupStep4. The two image listeners write m_intGender and
 * swap the drawables so only the chosen image shows its selected look. The Next listener reads
 * m_intGender and shows a dialog instead of moving on until one image has been tapped.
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
import android.widget.ImageView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.Util;

public class SignupStep3 extends Activity{
	
	// 帳號、密碼、名字、暱稱、照片、性別
	private String m_strAccount = "";
	private String m_strPassword = "";
	/**
	 * -1 means no choice yet; 0 is male and 1 is female, as set by the two image listeners.
	 */
	private int m_intGender = -1;
	
	private String m_strName;
	private String m_strNickname;
	private String m_strPhotoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_signup03);
		Util.addActivity(this);
		
		// The launching intent must carry extras, read here with the same keys the Next button
		// writes, so each value passes unchanged to the next step.
		Bundle bundle = this.getIntent().getExtras();
		m_strAccount = bundle.getString("Account");
		m_strPassword = bundle.getString("Password");
		m_strName = bundle.getString("Username");
		m_strNickname = bundle.getString("Nickname");
		m_strPhotoFile = bundle.getString("PhotoFile");
		
		final ImageView imgMale = (ImageView) findViewById(R.id.img_male);
		final ImageView imgFemale = (ImageView) findViewById(R.id.img_female);
		final Button btnNext = (Button) findViewById(R.id.btn_ok);
		
		imgMale.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_intGender = 0;
				imgMale.setImageResource(R.drawable.btn_male_selected);
				imgFemale.setImageResource(R.drawable.btn_female_normal);
			}
		});
		imgFemale.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_intGender = 1;
				imgMale.setImageResource(R.drawable.btn_male_normal);
				imgFemale.setImageResource(R.drawable.btn_female_selected);
			}
		});
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any value of 0 or above means an image was tapped; the default -1 leads to the
				// gender error dialog instead.
				if(m_intGender >= 0){
					Bundle bundle2 = new Bundle();
					bundle2.putString("Account", m_strAccount);
					bundle2.putString("Password", m_strPassword);
					bundle2.putString("Username", m_strName);
					bundle2.putString("Nickname", m_strNickname);
					bundle2.putString("PhotoFile", m_strPhotoFile);
					// Only a boolean goes forward: gender 0 gives true and gender 1 gives false.
					bundle2.putBoolean("isMale", (m_intGender == 0));
					Intent it = new Intent();
					it.setClass(SignupStep3.this, SignupStep4.class);
					it.putExtras(bundle2);
					SignupStep3.this.startActivity(it);
				}
				else Util.messageDialog(SignupStep3.this, getResources().getString(R.string.str_signup_gender_error));
			}
		});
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

	boolean CheckforNext() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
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
