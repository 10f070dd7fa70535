/*
 * Activity screen for adding or editing a temperature goal made of two values plus a measuring
 * type, chosen as type 0 or type 1 in a dialog. It reads the type, both values, a list position
 * and a mode from the launching intent, and shows the values either as stored or converted through
 * Util.C2F, depending on UnitType. A GoalSelector2 is built with this activity and feeds changes
 * back through setValue, which always stores values in the unconverted scale. Save returns the
 * values with RESULT_OK unless nothing changed, Cancel returns RESULT_CANCELED, and in edit mode
 * Delete returns only the position with TempGoalFragment.RESULT_CODE_DELETE.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

public class TempAddGoalActivity extends Activity implements GoalAdderInterface2 {

	private final static String TAG = "DrameZa";
	
	/**
	 * Reset defaults in the stored, unconverted scale: 35 and 38 for type 0, 34 and 37 for type 1.
	 */
	private final static double DEFAULT_VALUE1 = 35;
	private final static double DEFAULT_VALUE2 = 38;
	private final static double DEFAULT_FORHEADVALUE1 = 34;
	private final static double DEFAULT_FORHEADVALUE2 = 37;
	
	/**
	 * The -1 sentinel means that in add mode the unchanged check on Save can never match, because
	 * the using type is always 0 or 1, so Save always returns RESULT_OK.
	 */
	private int m_intUsingTypeBeforeSetting = -1;
	private double m_dValue1BeforeSetting = 0;
	private double m_dValue2BeforeSetting = 0;
	/**
	 * Always held in the unconverted scale; only the text views and the selector see converted
	 * numbers.
	 */
	private double m_dValue1;
	private double m_dValue2;
	private int m_intPosition;
	private int m_intMode = 0;
	private int m_intUsingType;
	
	/**
	 * Indexes m_strUnits: 0 shows values as stored, 1 converts them with Util.C2F. Any other value
	 * throws when the unit labels are set.
	 */
	int m_intUnitType;
	private TextView m_tvUnit1;
	private TextView m_tvUnit2;
	
	private TextView m_tvName1;
	private TextView m_tvName2;
	/**
	 * Indexed by m_intUsingType, so the using type must be 0 or 1.
	 */
	private String[] m_strTypes = new String[2];
	
	private TextView m_tvValue1;
	private TextView m_tvValue2;
	private GoalSelector2 m_GoalSelector;
	
	String[] m_strUnits = new String[] {"",""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_strTypes[0] = getResources().getString(R.string.str_temp_ear_temp);
		m_strTypes[1] = getResources().getString(R.string.str_temp_forhead_temp);
		m_strUnits[0] = getString(R.string.str_temp_unit);
		m_strUnits[1] = getString(R.string.str_temp_unitF);
		// Used as-is when the intent carries no extras at all.
		m_dValue1 = DEFAULT_VALUE1;
		m_dValue2 = DEFAULT_VALUE2;
		
		m_intUnitType = getIntent().getIntExtra("UnitType", 0);
		
		Bundle bd = getIntent().getExtras();
		if(bd!=null) {
			m_intUsingType = bd.getInt("UsingType", 0);
			m_dValue1 = bd.getDouble("Value1", DEFAULT_VALUE1);
			m_dValue2 = bd.getDouble("Value2", DEFAULT_VALUE2);
			m_intPosition = bd.getInt("Position", 0);
			// A missing "Mode" reads as 0, which is add mode.
			m_intMode = bd.getInt("Mode");
		}
		
		// Must run after the extras are read, because the action bar title depends on m_intMode.
		setCustomActionBar();
		if (m_intMode == 0) {
			setContentView(R.layout.layout_temp_addgoal);
		}
		else {
			setContentView(R.layout.layout_temp_editgoal);
			// Snapshot taken only in edit mode so Save can detect an unchanged goal.
			m_intUsingTypeBeforeSetting = m_intUsingType;
			m_dValue1BeforeSetting = m_dValue1;
			m_dValue2BeforeSetting = m_dValue2;
		}
		
		m_tvName1 = (TextView)findViewById(R.id.txt_name);
		m_tvName2 = (TextView)findViewById(R.id.txt_name2);
		m_tvValue1 = (TextView)findViewById(R.id.txt_value1);
		m_tvValue2 = (TextView)findViewById(R.id.txt_value2);
		m_tvUnit1 = (TextView)findViewById(R.id.txt_unit1);
		m_tvUnit2 = (TextView)findViewById(R.id.txt_unit2);
		

		ViewGroup viewGroup = (ViewGroup)findViewById(R.id.img_selector);
		m_tvUnit1.setText(m_strUnits[m_intUnitType]);
		m_tvUnit2.setText(m_strUnits[m_intUnitType]);
		m_tvName1.setText(m_strTypes[m_intUsingType]);
		m_tvName2.setText(m_strTypes[m_intUsingType]);
		
		if (m_intUnitType==0) {
			m_tvValue1.setText(String.format("%.1f",m_dValue1));
        	m_tvValue2.setText(String.format("%.1f",m_dValue2));
        	// In unit type 0 the selector spans 20 to 40 and receives the stored values directly.
        	m_GoalSelector = new GoalSelector2(this, R.color.temperature_color, 20, 40, (float) m_dValue1, (float) m_dValue2);
		}
		else {
			
			// Values are converted before display, and the selector range becomes 70 to 105 to
			// match.
			double value1 = Util.C2F(m_dValue1);
			double value2 = Util.C2F(m_dValue2);
			m_tvValue1.setText(String.format("%.1f",value1));
        	m_tvValue2.setText(String.format("%.1f",value2));
        	m_GoalSelector = new GoalSelector2(this, R.color.temperature_color, 70, 105, (float) value1, (float) value2);
		}
		// The selector is passed this activity and reports slider changes through setValue.
		viewGroup.addView(m_GoalSelector);
		
	
		
		final ImageView imgName = (ImageView)findViewById(R.id.img_name);
		final View vSelectType = (View)findViewById(R.id.select_type);
		imgName.setVisibility(View.VISIBLE);
		
		View bottom = (View)findViewById(R.id.bottom);
        View txt_how = (View)bottom.findViewById(R.id.txt_how_main);

        // The delete button is only looked up, and so only wired, when editing (m_intMode 1).
        View btn_delete=null;
        if(m_intMode ==1)
        	btn_delete = (View)bottom.findViewById(R.id.btn_delete);
	
        
        //*****************************
        // Select Data Type
        //*****************************
        vSelectType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shows the pressed background for 100 ms, then restores the normal one.
				vSelectType.setBackgroundResource(R.drawable.btn_03_active);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						vSelectType.setBackgroundResource(R.drawable.btn_06_normal);
					}
				},100);
				
				// A new dialog is built on every click; the two radio buttons are not grouped, so
				// each listener checks one and unchecks the other by hand.
				final Dialog dialog = new Dialog(TempAddGoalActivity.this, R.style.common_dialog); 
		        dialog.setContentView(R.layout.layout_temp_select_data);
		        
		        TextView tvTitle = (TextView)dialog.findViewById(R.id.txt_title);
		        tvTitle.setText(getResources().getString(R.string.str_temp_goal_title));
		        
		        final RadioButton rbtnEar=(RadioButton)dialog.findViewById(R.id.rbtn_ear);
		        final RadioButton rbtnForhead=(RadioButton)dialog.findViewById(R.id.rbtn_forhead);
		        if(m_intUsingType==0){
		        	rbtnEar.setChecked(true); // work like radioGroup, other unchecked
		        	rbtnForhead.setChecked(false);
		        }
		        else {
		        	rbtnEar.setChecked(false); // work like radioGroup, other unchecked
		        	rbtnForhead.setChecked(true);
		        }
		        
		        rbtnEar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						rbtnEar.setChecked(true); // work like radioGroup, other unchecked
		        		rbtnForhead.setChecked(false);
		        		
		        		// Changing the type only relabels the names; the current values stay as
		        		// they are until Reset is pressed.
		        		m_intUsingType = 0;
		        		m_tvName1.setText(m_strTypes[m_intUsingType]);
		        		m_tvName2.setText(m_strTypes[m_intUsingType]);
		        		dialog.dismiss();
		        	}
					
				});
		        rbtnForhead.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						rbtnEar.setChecked(false); // work like radioGroup, other unchecked
		        		rbtnForhead.setChecked(true);
		        		
		        		m_intUsingType = 1;
		        		m_tvName1.setText(m_strTypes[m_intUsingType]);
		        		m_tvName2.setText(m_strTypes[m_intUsingType]);
		        		dialog.dismiss();
		        	}
					
				});
		   
		        dialog.show();
			}

		});
		
		
		//*****************************
		// Goal info dialog
		//*****************************
        View btn_reset = (View)bottom.findViewById(R.id.btn_reset);
        txt_how.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Picks the help page by the use_language string resource; any code not listed
				// falls back to the English page.
				final Dialog dialog = new Dialog(TempAddGoalActivity.this, R.style.info_dialog);
				dialog.setContentView(R.layout.layout_info_dialog);
				ImageView imgClose = (ImageView)dialog.findViewById(R.id.img_close);
				WebView wv = (WebView)dialog.findViewById(R.id.webView1);
	            if(getResources().getString(R.string.use_language).equals("TW"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_cht.htm");
	            else if(getResources().getString(R.string.use_language).equals("CN"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_cn.htm");
	            else if(getResources().getString(R.string.use_language).equals("KR"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_kr.htm");
	            else if(getResources().getString(R.string.use_language).equals("JP"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_jp.htm");
	            else if(getResources().getString(R.string.use_language).equals("FR"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_fr.htm");
	            else if(getResources().getString(R.string.use_language).equals("DE"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_de.htm");
	            else if(getResources().getString(R.string.use_language).equals("ES"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_es.htm");
	            else if(getResources().getString(R.string.use_language).equals("RU"))
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_ru.htm");
	            else
	            	wv.loadUrl("file:///android_asset/temp_goal_info/temp_goal_info_eng.htm");
				wv.setWebViewClient(new DrameZaWebViewClient());
              
				
				imgClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
        
        
		//*****************************
		// Reset Button
		//*****************************
        if (btn_reset != null) {
	        btn_reset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reset chooses the defaults for the current type, then pushes them to the
					// labels and the selector in the display unit, converting them first when unit
					// type is 1.
					if (m_intUsingType == 0)
					{
						m_dValue1 = DEFAULT_VALUE1;
						m_dValue2 = DEFAULT_VALUE2;
					}
					else
					{
						m_dValue1 = DEFAULT_FORHEADVALUE1;
						m_dValue2 = DEFAULT_FORHEADVALUE2;
					}
					
					if (m_intUnitType == 0) {
						m_tvValue1.setText(String.format("%.1f",m_dValue1));
			        	m_tvValue2.setText(String.format("%.1f",m_dValue2));
			        	m_GoalSelector.setValue((float) m_dValue1, (float) m_dValue2);
					}
					else {
						
						double value1 = Util.C2F(m_dValue1);
						double value2 = Util.C2F(m_dValue2);
						m_tvValue1.setText(String.format("%.1f",value1));
			        	m_tvValue2.setText(String.format("%.1f",value2));
			        	m_GoalSelector.setValue((float) value1, (float) value2);
					}
	                
				}
			});
        }
        
        // btn_delete is looked up only when m_intMode is 1, so in add mode this block is skipped.
        if(btn_delete !=null)
        {
        	btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					
					// Only the position is returned; the caller identifies the goal to delete by
					// it.
					bd.putInt("Position",m_intPosition);
					intent.putExtras(bd);
					setResult(TempGoalFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
        }
	}
	
	/**
	 * Replaces the action bar with a custom view holding a title, Cancel and Save. The title reads
	 * m_intMode, so the mode must already be set when this is called.
	 */
	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.temperature_color));
		
		TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
		if (m_intMode == 0)
			tvTitle.setText(getResources().getString(R.string.str_goal_add_title));
		else
			tvTitle.setText(getResources().getString(R.string.str_goal_edit_title));
    	
    	final TextView tvCancel = (TextView) v.findViewById(R.id.txt_cancel);
    	final TextView tvSave = (TextView) v.findViewById(R.id.txt_save);
    	
    	tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    	
    	tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison uses exact double equality on the stored values. In edit mode,
				// returning the original values after moving the slider still counts as unchanged
				// only if they round-trip to identical doubles.
				if(m_intUsingTypeBeforeSetting==m_intUsingType &&
						m_dValue1BeforeSetting == m_dValue1 &&
						m_dValue2BeforeSetting == m_dValue2)
					setResult(RESULT_CANCELED);
				else
				{
					// Returns the type, both values in the stored scale, and the position
					// unchanged from the launching intent.
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					
					bd.putInt("UsingType", m_intUsingType);
					bd.putDouble("Value1", m_dValue1);
					bd.putDouble("Value2", m_dValue2);
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd); 
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
    	

	}
	
	//*****************************
	//S* Goal Adder interface
	//*****************************
	@Override
	public void setValue(float value1, float value2) {

		// In unit type 0 the selector's numbers are stored directly.
		if (m_intUnitType == 0) {
			m_dValue1 = (double) value1;
			m_dValue2 = (double) value2;
			m_tvValue1.setText(String.format("%.1f",m_dValue1));
        	m_tvValue2.setText(String.format("%.1f",m_dValue2));
		}
		else
		{
			// In unit type 1 the selector reports converted numbers, so they are turned back with
			// F2C for storage. The text is then rebuilt from the stored value, so it shows what
			// Save will return rather than the raw slider reading.
			m_dValue1 = Util.F2C(value1);
			m_dValue2 = Util.F2C(value2);
			double d1 = Util.C2F(m_dValue1);
			double d2 = Util.C2F(m_dValue2);
			m_tvValue1.setText(String.format("%.1f",d1));
        	m_tvValue2.setText(String.format("%.1f",d2));
		}
	}
	//E* Goal Adder interface
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so no menu items appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		

		// The action_settings item is consumed with no action; every other item goes to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
