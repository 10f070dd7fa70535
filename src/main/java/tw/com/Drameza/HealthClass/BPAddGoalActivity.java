/*
 * Lets the user pick a blood-pressure goal as a diastolic/systolic pair, either adding a new goal
 * or editing one, as the "Mode" extra decides. Values are held as whole mmHg numbers. When the
 * "UnitType" extra is 1 they are shown, and handed to the GoalSelector2 widget, in kPa. setValue,
 * the GoalAdderInterface2 callback, updates the stored numbers and the label. Save, Cancel and
 * Delete each finish the activity with a result that carries the "SYS", "DIA" and "Position"
 * extras where they apply.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

public class BPAddGoalActivity extends Activity implements
		GoalAdderInterface2 {

	private final static String TAG = "DrameZa";
	/**
	 * Current goal in mmHg. It starts at the defaults and is replaced by the "SYS"/"DIA" extras
	 * when they are present.
	 */
	private int m_intSYS = 125;
	private int m_intDIA = 85;
	/**
	 * Baseline for the Save comparison. It is filled from the incoming values only in edit mode,
	 * so in add mode it stays 0 and any nonzero goal counts as changed.
	 */
	private int m_intSYSBeforeSetting = 0;
	private int m_intDIABeforeSetting = 0;
	/**
	 * 0 selects add mode (add layout, Reset button, add title). Any other value selects edit mode
	 * (edit layout, Delete button, edit title). A missing "Mode" key reads as 0.
	 */
	private int m_intMode = 0;

	private TextView m_txtSYS_DIA;
	private int m_intPosition;
	private static final int DEFAULT_SYS_VALUE = 125;
	private static final int DEFAULT_DIA_VALUE = 85;

	private GoalSelector2 m_GoalSelector;
	/**
	 * Index into m_strUnits: 0 for mmHg, 1 for kPa. It must be one of these for the unit lookup
	 * below.
	 */
	int m_intUnitType;
	String[] m_strUnits = { "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_strUnits[0] = getString(R.string.str_blood_pressure_mmhg);
		m_strUnits[1] = getString(R.string.str_blood_pressure_kPa);
		m_intUnitType = getIntent().getIntExtra("UnitType", 0);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			m_intSYS = bd.getInt("SYS", DEFAULT_SYS_VALUE);
			m_intDIA = bd.getInt("DIA", DEFAULT_DIA_VALUE);
			m_intPosition = bd.getInt("Position", 0);
			m_intMode = bd.getInt("Mode");

		}

		// Called after the extras are read because the title depends on m_intMode.
		setCustomActionBar();
		if (m_intMode == 0) {
			this.setContentView(R.layout.layout_blood_pressure_addgoal);
		} else {
			this.setContentView(R.layout.layout_blood_pressure_editgoal);
			m_intSYSBeforeSetting = m_intSYS;
			m_intDIABeforeSetting = m_intDIA;
		}

		m_txtSYS_DIA = (TextView) this.findViewById(R.id.txt_sys_dia_number);

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.img_selector);
		TextView tvUnit = (TextView) this.findViewById(R.id.txt_unit);
		tvUnit.setText(m_strUnits[m_intUnitType]);
		if (m_intUnitType == 0) {
			// The label shows diastolic first, then systolic, so the defaults appear as "85/125".
			m_txtSYS_DIA.setText(m_intDIA + "/" + m_intSYS);
			m_GoalSelector = new GoalSelector2(this, R.color.blood_pressure_color, 0,
					200, m_intDIA, m_intSYS);
		} else {
			// In the kPa path the stored mmHg integers are converted, shown with two decimals and
			// passed to the selector as floats, with 30 where the mmHg path passes 200.
			double sys = Util.mmHg2kPa(m_intSYS);
			double dia = Util.mmHg2kPa(m_intDIA);

			m_txtSYS_DIA.setText(String.format("%.2f", dia) + "/"
					+ String.format("%.2f", sys));
			m_GoalSelector = new GoalSelector2(this, R.color.blood_pressure_color, 0,
					30, (float)dia, (float)sys);
		}
		viewGroup.addView(m_GoalSelector);

		View bottom = findViewById(R.id.bottom);
		View txt_how = bottom.findViewById(R.id.txt_how_main);
		// Only one of these views is looked up, depending on the mode. The other stays null, and
		// its listener is skipped below.
		View btn_reset = null;
		View btn_delete = null;
		if(m_intMode == 0){
			btn_reset = bottom.findViewById(R.id.btn_reset);
		}
		else{
			btn_delete = bottom.findViewById(R.id.btn_delete);
		}
		
		txt_how.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(BPAddGoalActivity.this,
						R.style.info_dialog);
				dialog.setContentView(R.layout.layout_info_dialog);

				ImageView imgClose = (ImageView) dialog
						.findViewById(R.id.img_close);
				WebView wv = (WebView) dialog.findViewById(R.id.webView1);

				// Picks the localized help page from the use_language string resource. Any
				// unmatched code falls back to the English page.
				if (getResources().getString(R.string.use_language).equals("TW")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_cht.htm");
				} else if (getResources().getString(R.string.use_language).equals("CN")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_cn.htm");
				}
				else if (getResources().getString(R.string.use_language).equals("KR")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_kr.htm");
				} 
				else if (getResources().getString(R.string.use_language).equals("JP")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_jp.htm");
				}
				else if (getResources().getString(R.string.use_language).equals("FR")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_fr.htm");
				}
				else if (getResources().getString(R.string.use_language).equals("DE")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_de.htm");
				}
				else if (getResources().getString(R.string.use_language).equals("ES")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_es.htm");
				}
				else if (getResources().getString(R.string.use_language).equals("RU")) {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_ru.htm");
				} else {
					wv.loadUrl("file:///android_asset/bp_goal_info/bp_goal_info_eng.htm");
				}
				wv.setWebViewClient(new DrameZaWebViewClient());

				imgClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}

				});
				dialog.show();
			}
		});

		// Reset restores 85/125 mmHg and pushes it to both the label and the selector so they stay
		// in step. It converts to kPa first when that unit is active.
		if(btn_reset != null){
			
			btn_reset.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					// 數值設定回去
					m_intSYS = DEFAULT_SYS_VALUE;
					m_intDIA = DEFAULT_DIA_VALUE;
					
					if (m_intUnitType == 0) {
						m_txtSYS_DIA.setText(m_intDIA + "/" + m_intSYS);
						m_GoalSelector.setValue(m_intDIA, m_intSYS);
					} else {
						double sys = Util.mmHg2kPa(m_intSYS);
						double dia = Util.mmHg2kPa(m_intDIA);
						m_txtSYS_DIA.setText(String.format("%.2f", dia) + "/"
								+ String.format("%.2f", sys));
						m_GoalSelector.setValue((float)dia, (float)sys);
					}
						
				}
			});
		}
		
		if(btn_delete != null){
			
			btn_delete.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					// The result code comes from BPGoalFragment. Only the position is sent back.
					setResult(BPGoalFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
		}
}


	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.blood_pressure_color));
		
		// set action bar texts
		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
		if(m_intMode == 0){
			tvTitle.setText(getResources().getString(R.string.str_goal_add_title));
			
		}
		else{
			tvTitle.setText(getResources().getString(R.string.str_goal_edit_title));
			
		}
		TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
		TextView tvSave = (TextView)v.findViewById(R.id.txt_save);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unchanged values finish as cancelled with no data. Otherwise the mmHg values and
				// the position go back with RESULT_OK.
				if (m_intSYSBeforeSetting == m_intSYS
						&& m_intDIABeforeSetting == m_intDIA) {
					setResult(RESULT_CANCELED);
				} else {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putInt("SYS", m_intSYS);
					bd.putInt("DIA", m_intDIA);
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(RESULT_OK, intent);
				}
				finish();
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
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setValue(float value1, float value2) {
		if(m_intUnitType == 0){
			// The cast truncates, so 84.7 is stored as 84.
			m_intDIA = (int)value1;
			m_intSYS = (int)value2;
			m_txtSYS_DIA.setText(m_intDIA + "/" + m_intSYS);
		}
		else{
			// step 1 : kpa2mmhg
			// step 2 : mmhg2kpa(show user)
			m_intDIA = Util.kPa2mmHg(value1);
			m_intSYS = Util.kPa2mmHg(value2);
			// The label is rebuilt from the stored whole mmHg numbers, not from the raw selector
			// floats, so what is shown matches what Save returns.
			double sys = Util.mmHg2kPa(m_intSYS);
			double dia = Util.mmHg2kPa(m_intDIA);
			m_txtSYS_DIA.setText(String.format("%.2f", dia) + "/"
					+ String.format("%.2f", sys));
		}
	}

}
