/*
 * Lets the user add or edit one weight goal, either a body weight or a BMI, and hands the result
 * back to the launching screen through setResult. onCreate reads the goal type, value, list
 * position and mode from the intent extras, picks the add or edit layout, and wires the plus and
 * minus buttons, the type dialog, the help dialog and the reset and delete buttons. These handlers
 * share m_dValue, which holds a weight in kilograms or a BMI as is. Each handler converts it to
 * the chosen display unit before it updates the value text and the GoalSelector. The action bar's
 * cancel and save handlers end the screen and report the outcome.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

public class WeightAddGoalActivity extends Activity implements GoalAdderInterface
{
	private TextView m_tvName1;
	private TextView m_tvName2;
	private TextView m_tvUnit;
	private TextView m_tvValue;
	private int m_intUsingType;	//0:weight 1:bmi
	/**
	 * Stays -1 in add mode, so the save handler's unchanged check can never match there and a save
	 * returns RESULT_OK; edit mode copies the starting type here.
	 */
	private int m_intUsingTypeBeforeSetting = -1;
	/**
	 * In BMI mode the same field holds the BMI itself; the kilogram rule applies only while
	 * m_intUsingType is 0.
	 */
	private double m_dValue;	//以kg為單位的體重
	/**
	 * Starting value recorded in edit mode and compared with == against m_dValue on save, so any
	 * difference, however small, counts as a change.
	 */
	private double m_dValueBeforeSetting = 0.0f;
	private int m_intPosition;	//此目標值在list中的位置
	private int m_intMode =0;	//0:add 1:edit
	/**
	 * Display names indexed by m_intUsingType, so the type must be 0 or 1 or the lookups in
	 * onCreate throw ArrayIndexOutOfBoundsException.
	 */
	private String[] m_strTypes = new String[2];
	/**
	 * Unit labels indexed by m_intUnitType, filled in onCreate from string resources.
	 */
	String[] m_strUnits = {"", "", ""};
	int m_intUnitType;	//0:公斤	1:磅	2:石頭
	/**
	 * Slider view created in onCreate and added to the img_selector container; the handlers keep
	 * its range and position in step with m_dValue through setValue.
	 */
	private GoalSelector m_GoalSelector;

	private static final String TAG = "DrameZa";

	private static final double DEFAULT_WEIGHTVALUE = 60;	//在[體重]頁面預設體重為60kg/ 132.27lb/ 9.45st
	private static final double DEFAULT_BMIVALUE = 23;				//在[BMI]頁面預設BMI為23

	/**
	 * Limits per display unit; pound and stone limits are checked after converting m_dValue, and a
	 * value past a limit is stored back as that limit converted to kilograms.
	 */
	private static final float WEIGHT_STMINVALUE = 0;	//體重的最小值(st)
	private static final float WEIGHT_STMAXVALUE = 47;	//體重的最大值(st)
	private static final float WEIGHT_LBMINVALUE = 0;	//體重的最小值(lb)
	private static final float WEIGHT_LBMAXVALUE = 661;	//體重的最大值(lb)
	private static final float WEIGHT_KGMINVALUE = 0;	//體重的最小值(kg)
	private static final float WEIGHT_KGMAXVALUE = 300;	//體重的最大值(kg)
	private static final float BMI_MINVALUE = 0;		//BMI的最小值
	private static final float BMI_MAXVALUE = 100;		//BMI的最大值

	/**
	 * Reads the extras before anything else because setCustomActionBar uses m_intMode for the
	 * title, and the layout choice depends on it too; with no extras the screen opens in add mode
	 * with a 60 kg weight goal.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{


		super.onCreate(savedInstanceState);


		m_strTypes[0] = getResources().getString(R.string.str_weight);
		m_strTypes[1] = getResources().getString(R.string.str_weight_bmi);
		m_strUnits[0] = getString(R.string.str_weight_kg);
		m_strUnits[1] = getString(R.string.str_weight_lb);
		m_strUnits[2] = getString(R.string.str_weight_st);

		// UnitType picks the weight display unit (0 kg, 1 lb, any other value stone in the
		// branches below), but it also indexes m_strUnits, so only 0 to 2 are usable.
		m_intUnitType = getIntent().getIntExtra("UnitType", 0);

		m_dValue = DEFAULT_WEIGHTVALUE;
		Bundle bd = getIntent().getExtras();
		if (bd != null)
		{
			m_intUsingType = bd.getInt("UsingType", 0);							//如果取不到值, 預設為weight
			m_dValue = bd.getDouble("Value", m_intUsingType == 0 ? DEFAULT_WEIGHTVALUE : DEFAULT_BMIVALUE);	//如果取不到值, 預設體重為60, BMI為23
			m_intPosition = bd.getInt("Position", 0);
			// Mode has no explicit default, so a missing key gives 0 and the add layout.
			m_intMode = bd.getInt("Mode");
		}
		
		// 設定客製化的 actionBar
		setCustomActionBar();

		/** Set Main view according to [ADD] Mode or [EDIT] Mode*/
		if (m_intMode == 0)				//[ADD] Mode
		{
			setContentView(R.layout.layout_weight_addgoal);
		} 
		else							//[EDIT] Mode
		{
			setContentView(R.layout.layout_weight_editgoal);
			
			// Snapshot of the starting goal, used by the save handler to detect an edit that
			// changed nothing.
			m_intUsingTypeBeforeSetting = m_intUsingType;
			m_dValueBeforeSetting = m_dValue;
		}

		m_tvName1 = (TextView) findViewById(R.id.txt_name);
		m_tvName2 = (TextView) findViewById(R.id.txt_name2);
		m_tvValue = (TextView) findViewById(R.id.txt_value);
		m_tvUnit = (TextView) findViewById(R.id.txt_unit);

		m_tvName1.setText(m_strTypes[m_intUsingType]);
		m_tvName2.setText(m_strTypes[m_intUsingType]);

		final ImageView imgName = (ImageView) findViewById(R.id.img_name);
		final View vSelectType = findViewById(R.id.select_type);
		ViewGroup viewGroup = (ViewGroup)findViewById(R.id.img_selector);

		imgName.setVisibility(View.VISIBLE);

		//set selector
		m_GoalSelector = new GoalSelector(this, R.color.body_fat_color, WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float)m_dValue);

		// The selector was built with the kilogram range and is now given the range and position
		// for the actual type and unit. In pounds, a stored value above 661 lb is replaced by 661
		// × 0.45359237 ≈ 299.82 kg, so the store matches the displayed limit.
		if (m_intUsingType == 0)
		{
			m_tvUnit.setVisibility(View.VISIBLE);

			if(m_intUnitType == 0)	//公斤
			{
				// Only the displayed kilogram text is rounded to one decimal here; m_dValue keeps
				// the value passed in.
				m_tvValue.setText(Util.doubleTrans(Math.round((float) m_dValue * 10) / 10.0));
				m_GoalSelector.setValue(WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float) m_dValue);
			}
			else if(m_intUnitType == 1)			//磅
			{
				if(Util.normalkg2lb(m_dValue) > WEIGHT_LBMAXVALUE)
				{
					m_dValue = WEIGHT_LBMAXVALUE * 0.45359237d;

					m_tvValue.setText("" + WEIGHT_LBMAXVALUE);
					m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, WEIGHT_LBMAXVALUE);
				}
				else
				{
					m_tvValue.setText("" + Util.normalkg2lb(m_dValue));				//m_dValue is GO Healthy normalized value in KG unit
					m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, (float)Util.normalkg2lb(m_dValue));	//m_dValue is GO Healthy normalized value in KG unit
				}
			}
			else						//ST(石頭)
			{
				// Stone limit: above 47 st the stored value becomes 47 × 6.35029318 ≈ 298.46 kg.
				if ( Util.kg2st(m_dValue) > WEIGHT_STMAXVALUE )
				{
					m_dValue = WEIGHT_STMAXVALUE * 6.35029318d;

					m_tvValue.setText("" + WEIGHT_STMAXVALUE);
					m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, WEIGHT_STMAXVALUE);
				}
				else
				{
					m_tvValue.setText("" + Util.kg2st(m_dValue));
					m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, (float)Util.kg2st(m_dValue));
				}
			}
		}
		else
		{
			// BMI has no unit, so the unit label is hidden with INVISIBLE, which keeps its space
			// in the layout.
			m_tvUnit.setVisibility(View.INVISIBLE);

			m_tvValue.setText(Util.doubleTrans(m_dValue));
			m_GoalSelector.setValue(BMI_MINVALUE, BMI_MAXVALUE, (float)m_dValue);

		}

		viewGroup.addView(m_GoalSelector);

		// The unit label text is set even in BMI mode, where it stays invisible.
		m_tvUnit.setText(m_strUnits[m_intUnitType]);

		//3. setting bottom button
		//init bottom item - how to
		View bottom = findViewById(R.id.bottom);

		final View txt_how = bottom.findViewById(R.id.txt_how_main);
		View btn_delete = null;
		View btn_reset = bottom.findViewById(R.id.btn_reset);

		// The delete button is looked up only in edit mode; in add mode btn_delete stays null and
		// gets no listener below.
		if (m_intMode == 1) 
			btn_delete = bottom.findViewById(R.id.btn_delete);

		ImageView addIv = (ImageView)this.findViewById(R.id.imageView_add);
		// Plus button: raises the goal by 0.1 in whatever unit is shown, then clamps it to the
		// maximum for that unit.
		addIv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if (m_intUsingType == 0)
				{
					if(m_intUnitType == 0)		//公斤
					{
						m_dValue += 0.1;

						if (m_dValue > WEIGHT_KGMAXVALUE) {
							m_dValue = WEIGHT_KGMAXVALUE;
						}

						// Rounding through float times ten removes drift from repeated 0.1 steps,
						// e.g. 60.0 + 0.1 gives round(601.0) / 10.0 = 60.1.
						m_dValue = Math.round((float) m_dValue * 10) / 10.0;
						m_tvValue.setText(Util.doubleTrans(m_dValue));

						m_GoalSelector.setValue(WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float)m_dValue);
					}
					else if(m_intUnitType == 1)		//磅
					{
						// Worked case: 60 kg is about 132.28 lb; adding 0.1 lb and converting back
						// gives about 60.045 kg, so each press moves the kilogram store by 0.1 ×
						// 0.45359237.
						m_dValue = ((m_dValue * 2.20462262d) + 0.1) * 0.45359237d;	//以磅加0.1後換回公斤
						if(Util.normalkg2lb(m_dValue) > WEIGHT_LBMAXVALUE)
						{
							// Same 661 lb cap as in onCreate, applied after the step.
							m_dValue = WEIGHT_LBMAXVALUE * 0.45359237d;

							m_tvValue.setText("" + WEIGHT_LBMAXVALUE);
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, WEIGHT_LBMAXVALUE);
						}
						else
						{
							m_tvValue.setText("" + Util.normalkg2lb(m_dValue));			//m_dValue is GO Healthy normalized value in KG unit
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, (float)Util.normalkg2lb(m_dValue));		//m_dValue is GO Healthy normalized value in KG unit
						}
					}
					else						//stone
					{
						// Same scheme in stone: 60 kg ≈ 9.448 st, plus 0.1 st, times 6.35029318
						// gives about 60.635 kg.
						m_dValue = ((m_dValue * 0.157473044d) + 0.1) * 6.35029318d;	//以石頭加0.1後換回公斤
						if (Util.kg2st(m_dValue) > WEIGHT_STMAXVALUE) 
						{
							m_dValue = WEIGHT_STMAXVALUE * 6.35029318d;

							m_tvValue.setText("" + WEIGHT_STMAXVALUE);
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, WEIGHT_STMAXVALUE);
						} 
						else
						{
							m_tvValue.setText("" + Util.kg2st(m_dValue));
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, (float)Util.kg2st(m_dValue));
						}
					}

				}
				else
				{
					// BMI steps by 0.1 directly, capped at 100 and rounded to one decimal like
					// kilograms.
					m_dValue += 0.1;

					if (m_dValue > BMI_MAXVALUE) {
						m_dValue = BMI_MAXVALUE;
					}

					m_dValue = Math.round((float) m_dValue * 10) / 10.0;
					m_tvValue.setText(Util.doubleTrans(m_dValue));

					m_GoalSelector.setValue(BMI_MINVALUE, BMI_MAXVALUE, (float)m_dValue);
				}
			}
		});

		ImageView subIv = (ImageView)this.findViewById(R.id.imageView_sub);
		// Minus button mirrors the plus button and clamps at the minimum of 0 for each unit.
		subIv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (m_intUsingType == 0) 
				{
					if(m_intUnitType == 0)	//公斤
					{
						m_dValue -= 0.1;


						if (m_dValue < WEIGHT_KGMINVALUE)
							m_dValue = WEIGHT_KGMINVALUE;

						m_dValue = Math.round((float) m_dValue * 10) / 10.0;
						m_tvValue.setText(Util.doubleTrans(m_dValue));
						m_GoalSelector.setValue(WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float)m_dValue);
					}
					else if(m_intUnitType == 1)				//lb
					{
						// Subtracts 0.1 lb in pound space and converts back; if the result
						// converts below 0 lb, the store is set to 0 kg.
						m_dValue = ((m_dValue * 2.20462262d) - 0.1) * 0.45359237d;	//以磅減0.1後換回公斤

						if(Util.normalkg2lb(m_dValue) < WEIGHT_LBMINVALUE)
						{
							m_dValue = WEIGHT_LBMINVALUE * 0.45359237d;

							m_tvValue.setText("" + WEIGHT_LBMINVALUE);
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, WEIGHT_LBMINVALUE);
						}
						else
						{
							m_tvValue.setText("" + Util.normalkg2lb(m_dValue));			//m_dValue is GO Healthy normalized value in KG unit
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, (float)Util.normalkg2lb(m_dValue));		//m_dValue is GO Healthy normalized value in KG unit
						}
					}
					else		//石頭
					{
						m_dValue = ((m_dValue * 0.157473044d) - 0.1)* 6.35029318d;	//以石頭減0.1後換回公斤

						// In stone, a result below 0 st likewise resets the store to 0 kg.
						if (Util.kg2st(m_dValue) < WEIGHT_STMINVALUE) 
						{
							m_dValue = WEIGHT_STMINVALUE * 6.35029318d;

							m_tvValue.setText("" + WEIGHT_STMINVALUE);
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, WEIGHT_STMINVALUE);
						} 
						else
						{
							m_tvValue.setText("" + Util.kg2st(m_dValue));
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, (float)Util.kg2st(m_dValue));
						}
					}
				} 
				else 
				{
					m_dValue -= 0.1;

					if(m_dValue < BMI_MINVALUE)
						m_dValue = BMI_MINVALUE;

					m_dValue = Math.round((float) m_dValue * 10) / 10.0;
					m_tvValue.setText(Util.doubleTrans(m_dValue));
					m_GoalSelector.setValue(BMI_MINVALUE, BMI_MAXVALUE, (float)m_dValue);
				}
			}
		});


		//4. set action
		//4.1 : select weight or bmi
		vSelectType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Shows the active background and restores the normal one 100 ms later on the main
				// thread as press feedback.
				vSelectType.setBackgroundResource(R.drawable.btn_03_active);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						vSelectType.setBackgroundResource(R.drawable.btn_06_normal);			
					}
				}, 100L);

				// A new dialog is built on every tap, and its radio buttons start from the current
				// type.
				final Dialog dialog = new Dialog(WeightAddGoalActivity.this, R.style.common_dialog);
				dialog.setContentView(R.layout.layout_weight_select_data);

				TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
				txt_title.setText("");

				final RadioButton rbtnWeight = (RadioButton) dialog.findViewById(R.id.rbtn_weight);
				final RadioButton rbtnBmi = (RadioButton) dialog.findViewById(R.id.rbtn_bmi);

				if (m_intUsingType == 0)
				{
					rbtnWeight.setChecked(true);
					rbtnBmi.setChecked(false);
				} 
				else 
				{
					rbtnWeight.setChecked(false);
					rbtnBmi.setChecked(true);
				}

				rbtnWeight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						rbtnWeight.setChecked(true);
						rbtnBmi.setChecked(false);

						// Choosing either type, even the one already selected, discards the
						// current value and loads that type's default, 60 kg or a BMI of 23.
						m_intUsingType = 0;
						m_tvName1.setText(m_strTypes[m_intUsingType]);
						m_tvName2.setText(m_strTypes[m_intUsingType]);
						m_tvUnit.setVisibility(View.VISIBLE);
						m_dValue = DEFAULT_WEIGHTVALUE;
						if(m_intUnitType == 0)
						{
							m_tvValue.setText(Util.doubleTrans(m_dValue));
							m_GoalSelector.setValue(WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float)m_dValue);
						}
						else  if(m_intUnitType == 1)
						{
							m_tvValue.setText("" + Util.normalkg2lb(m_dValue));			//m_dValue is GO Healthy normalized value in KG unit
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, (float)Util.normalkg2lb(m_dValue));		//m_dValue is GO Healthy normalized value in KG unit
						}
						else
						{
							m_tvValue.setText("" + Util.kg2st(m_dValue));
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, (float)Util.kg2st(m_dValue));
						}



						dialog.dismiss();
					}
				});

				rbtnBmi.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						rbtnWeight.setChecked(false);
						rbtnBmi.setChecked(true);

						m_intUsingType = 1;
						m_tvName1.setText(m_strTypes[m_intUsingType]);
						m_tvName2.setText(m_strTypes[m_intUsingType]);
						m_tvUnit.setVisibility(View.INVISIBLE);
						m_dValue = DEFAULT_BMIVALUE;
						m_tvValue.setText(Util.doubleTrans(m_dValue));
						m_GoalSelector.setValue(BMI_MINVALUE, BMI_MAXVALUE, (float)m_dValue);


						dialog.dismiss();
					}
				});

				dialog.show();	
			}
		});


		//4.2:	How to add description
		txt_how.setOnClickListener(new OnClickListener() {	
			public void onClick(View view) 
			{			
				// Help dialog: loads a local HTML page picked by the use_language string resource
				// and falls back to the English page for any code not listed.
				final Dialog dialog = new Dialog(WeightAddGoalActivity.this, R.style.info_dialog);		
				dialog.setContentView(R.layout.layout_info_dialog);

				ImageView imgClose = (ImageView)dialog.findViewById(R.id.img_close);

				WebView wv = (WebView)dialog.findViewById(R.id.webView1);

				//set html page
				if(getResources().getString(R.string.use_language).equals("TW"))
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_cht" + ".htm");
				} 
				else if(getResources().getString(R.string.use_language).equals("CN"))
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_cn" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("KR"))
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_kr" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("JP")) 
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_jp" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("FR")) 
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_fr" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("DE")) 
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_de" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("ES")) 
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_es" + ".htm");
				}
				else if(getResources().getString(R.string.use_language).equals("RU")) 
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_ru" + ".htm");
				}
				else
				{
					wv.loadUrl("file:///android_asset/weight_goal_info/weight_goal_info_eng" + ".htm");
				}

				wv.setWebViewClient(new DrameZaWebViewClient());

				imgClose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{

						dialog.dismiss();				
					}
				});

				dialog.show();
			}
		});

		//4.3:Reset
		if (btn_reset != null) 
		{
			// Reset restores the default for the current type without changing the type; it is
			// wired only when the layout contains btn_reset.
			btn_reset.setOnClickListener(new OnClickListener() 
			{	
				public void onClick(View view) 
				{
					if (m_intUsingType == 0) 
					{
						m_dValue = DEFAULT_WEIGHTVALUE;
						if(m_intUnitType == 0)
						{
							m_tvValue.setText(Util.doubleTrans(m_dValue));
							m_GoalSelector.setValue(WEIGHT_KGMINVALUE, WEIGHT_KGMAXVALUE, (float)m_dValue);
						}
						else if(m_intUnitType == 1)
						{
							m_tvValue.setText("" + Util.normalkg2lb(m_dValue));			//m_dValue is GO Healthy normalized value in KG unit
							m_GoalSelector.setValue(WEIGHT_LBMINVALUE, WEIGHT_LBMAXVALUE, (float)Util.normalkg2lb(m_dValue));	//m_dValue is GO Healthy normalized value in KG unit
						}
						else
						{
							m_tvValue.setText("" + Util.kg2st(m_dValue));
							m_GoalSelector.setValue(WEIGHT_STMINVALUE, WEIGHT_STMAXVALUE, (float)Util.kg2st(m_dValue));
						}
					} 
					else
					{
						m_dValue = DEFAULT_BMIVALUE;
						m_tvValue.setText(Util.doubleTrans(m_dValue));
						m_GoalSelector.setValue(BMI_MINVALUE, BMI_MAXVALUE, (float)m_dValue);
					}
				}
			});
		}


		//4.4 : btn_delete
		if (btn_delete != null) 
		{
			btn_delete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// The caller receives only the list position, together with the delete result
					// code.
					Intent intent = new Intent();
					Bundle bd = new Bundle();

					bd.putInt("Position", m_intPosition);

					intent.putExtras(bd);

					/**resultCode : 9*/
					setResult(WeightGoalFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
		}
	}

	/**設定自訂標題列*/
	private void setCustomActionBar()
	{


		// The activity's theme must supply an action bar, since the result is used without a null
		// check.
		ActionBar actionbar = getActionBar();

		// Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the custom
		// view is shown.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);

		// 修改getCustomView 中的顏色樣式
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.body_fat_color));

		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);

		//[ADD]
		if (m_intMode == 0)
		{
			// The title depends on m_intMode, which is why onCreate reads the extras before
			// calling this method.
			tvTitle.setText(getResources().getString(R.string.str_goal_add_title));
		} 
		else 
		{
			tvTitle.setText(getResources().getString(R.string.str_goal_edit_title));
		}

		TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
		TextView tvSave = (TextView)v.findViewById(R.id.txt_save);

		// 按下取消按鈕
		tvCancel.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Cancel returns no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// 按下確定按鈕
		tvSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// In edit mode an unchanged type and value reports RESULT_CANCELED; in add mode
				// the -1 starting type never matches, so save returns RESULT_OK.
				if ((m_intUsingTypeBeforeSetting == m_intUsingType) && (m_dValueBeforeSetting == m_dValue))				//如果值都沒有改變就按下save
					setResult(RESULT_CANCELED);
				else 
				{
					Intent intent = new Intent();
					Bundle bd = new Bundle();

					// Weight values are returned in kilograms whatever unit was on screen, BMI as
					// is, along with the list position received at start.
					bd.putInt("UsingType", m_intUsingType);
					bd.putDouble("Value", m_dValue);
					bd.putInt("Position", m_intPosition);


					intent.putExtras(bd);

					setResult(RESULT_OK, intent);

				}

				finish();
			}
		});

	}


	/**
	 * GoalAdderInterface callback; the GoalSelector receives this activity in its constructor. The
	 * value is read in the unit on screen: pounds and stones are converted to kilograms for
	 * storage, while kilograms and BMI are rounded to one decimal, e.g. 72.46 becomes round(724.6)
	 * = 725, then 72.5.
	 */
	@Override
	public void setValue(float value) {
		if (m_intUsingType == 0)
		{
			if(m_intUnitType == 0)
			{
				m_dValue = Math.round(value * 10) / 10.0;
				m_tvValue.setText(Util.doubleTrans(m_dValue));
			}
			else if(m_intUnitType == 1)
			{
				// The text is recomputed from the kilogram store, so it shows the value after the
				// round trip rather than the raw input.
				m_dValue = Util.lb2kg(value);
				m_tvValue.setText("" + Util.normalkg2lb(m_dValue));
			}
			else
			{
				m_dValue = Util.st2kg(value);
				m_tvValue.setText("" + Util.kg2st(m_dValue));
			}
		}
		else
		{
			m_dValue = Math.round(value * 10) / 10.0;
			m_tvValue.setText(Util.doubleTrans(m_dValue));
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so this activity contributes no menu entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action; other items go to the default
			// handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
