/*
 * Screen for adding or editing one glucose or cholesterol goal, configured entirely from intent
 * extras (using type, time type, value, list position, mode, unit type). The goal is kept as an
 * integer in mg/dL in m_intValue and shown in mg/dL or mmol/L depending on the unit type. A
 * GoalSelector is embedded as the value picker, and setValue pushes picked values back into
 * m_intValue. The meal-time dialog and the reset button also edit the shared fields. Save returns
 * them with RESULT_OK, and delete returns only the position with
 * GlucoseGoalFragment.RESULT_CODE_DELETE.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

public class GlucoseAddGoalActivity extends Activity implements GoalAdderInterface{
	private static final String TAG = "DrameZa";
	/**
	 * Reset value for a glucose goal (using type 0), in mg/dL.
	 */
	private static final int DEFAULT_GLUCOSE = 100;
	/**
	 * Reset value for any other using type, in mg/dL.
	 */
	private static final int DEFAULT_CHOLESTEROL = 200;
	private TextView m_tvName1, m_tvName2, m_tvTimeType, m_tvValue, m_tvUnit;
	/**
	 * Goal value in mg/dL whatever unit is displayed; the save callback returns exactly this
	 * integer.
	 */
	private int m_intValue;
	private GoalSelector m_GoalSelector;
	private int m_intPosition;                    		   // Position of the object selected
	private int m_intMode=0;                    		   // Mode: 0:add , 1:edit
	/**
	 * Staying at -1 in add mode keeps the save check from treating untouched defaults as
	 * unchanged, as long as UsingType itself is not -1.
	 */
	private int m_intUsingTypeBeforeSetting=-1;            // set up data's using type before modify
	private int m_intTimeTypeBeforeSetting=0;			   // set up data's time type before modify
	private int m_intValueBeforeSetting=0;                 // set up data's goal value before modify
	private int m_intSYSBeforeSetting=0;				   // set up data's sys before modify
	private int m_intDIABeforeSetting=0; 				   // set up data's dia before modify
	/**
	 * Index into m_strUnits: 0 shows mg/dL, 1 shows mmol/L.
	 */
	int m_intUnitType; 									   // get what kind of unit type is setting
	private int m_intUsingType;
	private int m_intTimeType; 
	/**
	 * Filled in onCreate so that each index matches a unit type.
	 */
	String m_strUnits[] = new String[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default used only when the intent carries no extras; otherwise the "Value" extra
		// replaces it.
		m_intValue = 100;
		
		m_strUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		m_intUnitType=this.getIntent().getIntExtra("UnitType", 0);
		
		// Without extras the screen stays in add mode with glucose, before-meal and 100 mg/dL.
		Bundle bd = getIntent().getExtras();
		if(bd!=null)
		{
			m_intUsingType=bd.getInt("UsingType", 0);
			m_intTimeType=bd.getInt("TimeType", 0);
			m_intValue=bd.getInt("Value", 100);
			m_intPosition=bd.getInt("Position", 0);
			// No default is given, so a missing "Mode" reads as 0, which is add mode.
			m_intMode=bd.getInt("Mode");
			m_intUnitType=bd.getInt("UnitType", 0);
		}
		
		// Must run after the extras are read, because the title depends on m_intMode.
		setCustomActionBar();
		
		if(m_intMode==0)
			setContentView(R.layout.layout_glucose_addgoal);
		else
		{
			setContentView(R.layout.layout_glucose_editgoal);
			// Snapshot of the incoming values; the save handler compares against it to detect an
			// edit that changed nothing.
			m_intUsingTypeBeforeSetting=m_intUsingType;
			m_intTimeTypeBeforeSetting=m_intTimeType;
			m_intValueBeforeSetting=m_intValue;
		}
		
		m_tvName1 = (TextView) findViewById(R.id.txt_name);
		m_tvName2 = (TextView) findViewById(R.id.txt_name2);
		m_tvValue = (TextView) findViewById(R.id.txt_number);
		m_tvUnit = (TextView) findViewById(R.id.txt_unit);
		m_tvTimeType = (TextView) findViewById(R.id.txt_time);
		
		ImageView imgName = (ImageView) findViewById(R.id.img_name);
		ImageView imgTime = (ImageView) findViewById(R.id.img_time);
		View vSelectType = findViewById(R.id.select_type);
		final View vSelectTime = findViewById(R.id.select_time);
		final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.img_selector);

		// The picker range follows the unit, 0 to 300 for mg/dL and 0 to 20 for mmol/L, and is
		// seeded with the current value in that unit.
		if(m_intUnitType==0)
		{
			m_tvValue.setText(m_intValue+"");
			m_GoalSelector = new GoalSelector(this, R.color.glucose_color, 0f, 300f,
					m_intValue);
		}
		else
		{
			// A using type other than 0 or 1 leaves the shown and seeded value at 0.0.
			double m_dValue=0;
			if(m_intUsingType==0)
				m_dValue=Util.glucosemgdL2mmolL(m_intValue);
			else if(m_intUsingType==1)
				m_dValue=Util.cholesterolmgdL2mmolL(m_intValue);
			m_tvValue.setText(m_dValue+"");
			m_GoalSelector = new GoalSelector(this, R.color.glucose_color, 0f, 20f,
				(float)m_dValue);
		}
		// A unit type outside 0..1 would throw ArrayIndexOutOfBoundsException here.
		m_tvUnit.setText(m_strUnits[m_intUnitType]);
		
		// Type 0 is labelled glucose, and every other value is labelled cholesterol.
		if(m_intUsingType ==0)
		{
			m_tvName1.setText(getResources().getString(R.string.glucose));
			m_tvName2.setText(getResources().getString(R.string.glucose));
		}
		else
		{
			m_tvName1.setText(getResources().getString(R.string.str_glucose_cholesterol));
			m_tvName2.setText(getResources().getString(R.string.str_glucose_cholesterol));
		}
		
		viewGroup.addView(m_GoalSelector);
		
		// Time type 0 is before meal, 1 is after meal, and any other value falls through to before
		// bed.
		if( m_intTimeType == 0 )
			m_tvTimeType.setText(getResources().getString(R.string.str_glucose_before_meal));
		else if( m_intTimeType == 1 )
			m_tvTimeType.setText(getResources().getString(R.string.str_glucose_after_meal));
		else
			m_tvTimeType.setText(getResources().getString(R.string.str_glucose_before_bed));
		
		if(m_intMode==1)
			imgName.setVisibility(View.INVISIBLE);
		imgTime.setVisibility(View.VISIBLE);
		
		//bottom
		View bottom = findViewById(R.id.bottom);
		View txt_how = bottom.findViewById(R.id.txt_how_main);
        View btn_reset = null;
        View btn_delete = null;
        btn_reset = bottom.findViewById(R.id.btn_reset);
        // The delete button is looked up only in edit mode, so in add mode btn_delete stays null
        // and gets no listener.
        if(m_intMode==1)
		{
			btn_delete = bottom.findViewById(R.id.btn_delete);
		}
        
		vSelectTime.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View clickedView) {
				// Shows the active background, then restores the normal one after 100 ms as tap
				// feedback.
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
				Handler mHandler = new Handler();
				Runnable mRun = new Runnable(){
					public void run() {
						vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
					}
				};
				mHandler.postDelayed(mRun, 100);
				
				// A fresh dialog is built on every tap; each choice sets m_intTimeType, which the
				// save handler later sends back.
				final Dialog dialog = new Dialog(GlucoseAddGoalActivity.this, 
						R.style.common_dialog);
				dialog.setContentView(R.layout.layout_glucose_select_time);
				
				View btnBeforeMeal = dialog.findViewById(R.id.btn_before_meal);
				View btnAfterMeal = dialog.findViewById(R.id.btn_after_meal);
				View btnBeforeBed = dialog.findViewById(R.id.btn_before_bed);
				
				btnBeforeMeal.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_intTimeType = 0;
						m_tvTimeType.setText(
								getResources().getString(R.string.str_glucose_before_meal));
						dialog.dismiss();
					}
				});
				btnAfterMeal.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_intTimeType = 1;
						m_tvTimeType.setText(
								getResources().getString(R.string.str_glucose_after_meal));
						dialog.dismiss();
					}
				});
				btnBeforeBed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_intTimeType = 2;
						m_tvTimeType.setText(
								getResources().getString(R.string.str_glucose_before_bed));
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		txt_how.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(GlucoseAddGoalActivity.this, 
				R.style.info_dialog);
				dialog.setContentView(R.layout.layout_info_dialog);
				ImageView imgClose = (ImageView) dialog.findViewById(R.id.img_close);
				
				//WebView
				WebView wv;
				wv = (WebView) dialog.findViewById(R.id.webView1);
		        // Chooses the localized help page from the use_language resource; any unlisted
		        // code gets the English page.
		        if (getResources().getString(R.string.use_language).equals("TW"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_cht.htm");
		        }else if (getResources().getString(R.string.use_language).equals("CN"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_cn.htm");
		        }else if (getResources().getString(R.string.use_language).equals("KR"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_kr.htm");
		        }else if (getResources().getString(R.string.use_language).equals("JP"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_jp.htm");
		        }else if (getResources().getString(R.string.use_language).equals("FR"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_fr.htm");
		        }else if (getResources().getString(R.string.use_language).equals("DE"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_de.htm");
		        }else if (getResources().getString(R.string.use_language).equals("ES"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_es.htm");
		        }else if (getResources().getString(R.string.use_language).equals("RU"))
		        {
		        	wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_ru.htm");
		        }else
			 	{
			        wv.loadUrl( "file:///android_asset/glucose_goal_info/glucose_goal_info_eng.htm");
			 	}
				wv.setWebViewClient(new DrameZaWebViewClient());
				
				imgClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		if(btn_reset!=null)
		{
        btn_reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the default for the current using type, then updates both the text and
				// the picker in the displayed unit. For example, glucose shown in mmol/L gets the
				// converted value of 100 mg/dL.
				if(m_intUsingType==0)
					m_intValue = DEFAULT_GLUCOSE;
				else
					m_intValue = DEFAULT_CHOLESTEROL;
				if(m_intUnitType==0)
				{
					m_tvValue.setText(m_intValue+"");
					m_GoalSelector.setValue(m_intValue);
				}
				else
				{
					double m_dValue=0;
					if(m_intUsingType==0)
						m_dValue=Util.glucosemgdL2mmolL(m_intValue);
					else if(m_intUsingType==1)
						m_dValue=Util.cholesterolmgdL2mmolL(m_intValue);
					m_tvValue.setText(m_dValue+"");
					m_GoalSelector.setValue((float)m_dValue);
				}
			}
		});
		}
        
        
		if(btn_delete!=null)
		{
        	btn_delete.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) 
				{
					// Only the list position is returned; the caller identifies the goal to remove
					// by it.
					Intent intent = new Intent();
					Bundle bd=new Bundle();
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(GlucoseGoalFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
    		});
		}
	}
	
	private void setCustomActionBar()
	{
		//Setting custom actionbar
        ActionBar actionbar = getActionBar();
        // Replaces the standard title area with the cancel/save layout, so the title text is set
        // by hand below.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
        
        View v = actionbar.getCustomView();
        v.setBackgroundColor(getResources().getColor(R.color.glucose_color));
        TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
        if(m_intMode==0)
        	tvTitle.setText(getResources().getString(R.string.str_goal_add_title));
        else
        	tvTitle.setText(getResources().getString(R.string.str_goal_edit_title));
        TextView tvCancel = (TextView) v.findViewById(R.id.txt_cancel);
        TextView tvSave = (TextView) v.findViewById(R.id.txt_save);
        
        tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Cancel discards every change made on this screen.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
        tvSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// In edit mode an untouched goal is reported as RESULT_CANCELED even though the
				// user pressed save; in add mode the -1 snapshot makes this test fail for types 0
				// and 1.
				if(m_intUsingTypeBeforeSetting==m_intUsingType&&m_intTimeTypeBeforeSetting==m_intTimeType&&m_intValueBeforeSetting==m_intValue)
					setResult(RESULT_CANCELED);
				else
				{
					Intent intent = new Intent();
					Bundle bd=new Bundle();
					bd.putInt("UsingType", m_intUsingType);
					bd.putInt("TimeType", m_intTimeType);
					bd.putInt("Value", m_intValue);
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}
	
	/**
	 * Returns true without inflating any menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes a value in the displayed unit. For mg/dL it is truncated, so 123.7 is stored as 123.
	 */
	@Override
	public void setValue(float value) {
		if(m_intUnitType==0)
		{
			m_intValue = (int) value;
			m_tvValue.setText(m_intValue+"");
		}
		else
		{
			// The mmol/L value is converted to an integer mg/dL and then converted back for
			// display, so the text shows what is actually stored rather than the raw picked value.
			// A using type other than 0 or 1 leaves both the value and the text unchanged.
			if(m_intUsingType==0)
			{
				m_intValue=Util.glucosemmolL2mgdL(value);
				m_tvValue.setText(Util.glucosemgdL2mmolL(m_intValue)+"");
			}
			else if(m_intUsingType==1)
			{
				m_intValue=Util.cholesterolmmolL2mgdL(value);
				m_tvValue.setText(Util.cholesterolmgdL2mmolL(m_intValue)+"");
			}
		}
	}
}
