/*
 * Shows the account's weight records as a scrollable trend chart. readData queries the provider
 * once. It builds per-record, weekly-average and monthly-average lists, and derives each measure's
 * axis minimum, range and three graduation labels. Every measure sits in a 3×3 grid whose row is
 * the group picked in the menu dialog (m_intUsingType) and whose column is one of three stacked
 * panels. TrendScrollChart plots the chosen list inside the HorizontalScrollView, TrendChart1
 * draws the fixed axis labels and TrendChart2 shows the names, units and values of the item under
 * the indicator line. While drawing, the scroll chart writes that item into m_dCurrValue and
 * invalidates TrendChart2, and releasing a touch snaps the scroll so an item sits under the
 * indicator.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.Util.Util;

/**
 * Hosted by DrawerActivity; onAttach must run before onCreateView, because both reading passes use
 * the activity and the unit type it stores.
 */
public class WeightTrendFragment extends Fragment {
	
	private static final String TAG = "DrameZa";
	
	private CheckBox m_btnAll;
	private CheckBox m_btnWeekly;
	private CheckBox m_btnMonthly;
	private ImageView m_imgMenu;
	
	DrawerActivity m_Activity;
	
	private HorizontalScrollView m_HorizontalScrollView;
	private TrendChart1 m_TrendChart1;
    private TrendChart2 m_TrendChart2;
    private TrendScrollChart m_TrendScrollChart;
    
    /**
     * Index into m_strWeightUnits and selector for readData's conversion: 0 keeps stored values, 1
     * applies Util.kg2lb and 2 applies Util.kg2st.
     */
    int m_intUnitType;
    int m_intChartWidth;
    int m_intChartHeight;
    int m_intBlockColor;
    int m_intDividorLineColor;
    int m_intIndicatorLineColor;
    int m_intDataLineColor;
    int m_intTextColorLiteGray;
    int m_intTextColorGray;
    int m_intTextColorDarkGray;
    int m_intTextColorCurrentDate;    
    int m_intTextColorValue;
    /**
     * Pixel size of one dp from R.dimen.dp1; every length and text size in the three chart views
     * is a multiple of it.
     */
    float m_fUnitSize;
    /**
     * Height of the date strip, 40 units of m_fUnitSize; all three chart views reserve it at their
     * bottom and lay out their panels above it.
     */
    float m_fBottomHeight;
    
    String m_strWeight;
    String m_strBodyFat;
    String m_strBodyWater;
    String m_strMuscleMass;
    String m_strBoneMass;
    String m_strBmi;
    String m_strBmr;
    String m_strVFRating;
    String m_strMetabolicAge;
    
    /**
     * Measure labels in the same [group][panel] layout as the value matrices, so one pair of
     * indexes selects a name, a unit and a value.
     */
    String[][] m_strNames = new String[3][3];
    
    String m_strWeightUnit;
    String m_strUnitPecent;
    String m_strUnitKcal;
    String m_strUnitAge;
    
    /**
     * Unit labels per [group][panel]; two cells are empty strings, so those measures are drawn
     * without a unit.
     */
    String[][] m_strUnits = new String[3][3];
    
    /**
     * Values shown by TrendChart2: readData sets them to the newest record, then
     * TrendScrollChart.onDraw overwrites them with the item under the indicator, or with zeros
     * when the list is empty.
     */
    double[][] m_dCurrValue = new double[3][3];
    
    /**
     * Selected row of every 3×3 grid, set from the menu dialog; with 2 every chart shows only the
     * top panel.
     */
    int m_intUsingType = 0;
    
    /**
     * Which list is shown: 0 all records, 1 weekly, 2 monthly; it keeps a click on the active
     * button from rebuilding the chart.
     */
    int m_intSelectedButton = 0;
    
    String[] m_strWeightUnits = {"" , "" , ""};
    
    /**
     * Per [group][panel] axis minimum and range (three gaps), stored as integer strings;
     * TrendScrollChart parses them back with Float.parseFloat for every point it plots.
     */
    private ArrayList<ArrayList<String>> m_strValueMins = new ArrayList<>();
    private ArrayList<ArrayList<String>> m_strValueRanges = new ArrayList<>();
    /**
     * Per [group][panel] the labels for minimum plus one, two and three gaps, drawn by TrendChart1
     * upward from each panel's bottom.
     */
    private ArrayList<ArrayList<ArrayList< String>>> m_strGraduations = new ArrayList<>();
    
    private List<DataItem> m_ListAll = new ArrayList<DataItem>();
    private List<DataItem> m_ListWeekly = new ArrayList<DataItem>();
    private List<DataItem> m_ListMonthly = new ArrayList<DataItem>();
    /**
     * Starts as the same list object as m_ListAll; the buttons swap it and addScrollContent
     * rebuilds the chart, whose onMeasure sizes itself from this list.
     */
    private List<DataItem> m_DataList = m_ListAll;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a DrawerActivity.
		m_Activity = (DrawerActivity) activity;
		m_intUnitType = m_Activity.getWeightType();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Must run before the chart views exist, because they read the lists and graduation
		// strings it fills whenever they measure and draw.
		readData();
		
		// Sets m_fUnitSize and the colours that the chart constructors below copy into their Paint
		// objects, so it has to come before them.
		readResources();
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.layout_weight_trend, container, false);
		
		// get xml parameters
		View tabview = (View) view.findViewById(R.id.fragment_tab);
		m_btnAll = (CheckBox) view.findViewById(R.id.btn_all);
		m_btnWeekly = (CheckBox) view.findViewById(R.id.btn_weekly);
		m_btnMonthly = (CheckBox) view.findViewById(R.id.btn_monthly);
		m_imgMenu = (ImageView) view.findViewById(R.id.img_menu);		
		final ViewGroup vChart1 = (ViewGroup) view.findViewById(R.id.chart1);	
		final ViewGroup vChart2 = (ViewGroup) view.findViewById(R.id.chart2);
		m_HorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.chart_scrollview);
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		m_TrendChart1 = new TrendChart1(m_Activity);
		m_TrendChart2 = new TrendChart2(m_Activity);
		                
		Util.setFragmentTab(tabview, 2, R.color.body_fat_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_weight_trend_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.body_fat_color));
		
		// snap to the item under the indicator once the touch ends
		m_HorizontalScrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				if (event.getAction() == MotionEvent.ACTION_UP ) { 
					setScrollPosition();
				}           
				// Returning false leaves the event to the scroll view, so normal scrolling and
				// flinging still happen.
				return false;           
			}       
	 	});
		
		// get xml tab parameters
		LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck = (LinearLayout) tabview.findViewById(R.id.tab_check);
		LinearLayout layoutGoal = (LinearLayout) tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);
		
		vChart1.addView(m_TrendChart1);
		vChart2.addView(m_TrendChart2);
	       
		// Builds the first scroll chart from m_ListAll and scrolls it fully right, which puts the
		// newest item under the indicator.
		addScrollContent();
		
		// set click event
		m_btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_intSelectedButton != 0){
					m_intSelectedButton = 0;
					m_btnWeekly.setChecked(false);
					m_btnMonthly.setChecked(false);
					m_DataList = m_ListAll;
					addScrollContent();
				}
				// A CheckBox toggles itself on click, so the clicked box is forced back to
				// checked; together with unchecking the other two, this makes the three boxes act
				// as one choice group.
				m_btnAll.setChecked(true);
			}			
		});
		
		m_btnWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_intSelectedButton != 1){
					m_intSelectedButton = 1;
					m_btnAll.setChecked(false);
					m_btnMonthly.setChecked(false);
					m_DataList = m_ListWeekly;
					addScrollContent();
				}
				m_btnWeekly.setChecked(true);
			}			
		});
		
		m_btnMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_intSelectedButton != 2){
					m_intSelectedButton = 2;
					m_btnAll.setChecked(false);
					m_btnWeekly.setChecked(false);
					m_DataList = m_ListMonthly;
					addScrollContent();
				}
				m_btnMonthly.setChecked(true);
			}			
		});
			
		m_imgMenu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(m_Activity, R.style.common_dialog);
				dialog.setContentView(R.layout.layout_weight_select_show);
			    
				final RadioButton rbtn1 = (RadioButton) dialog.findViewById(R.id.rbtn1);
				final RadioButton rbtn2 = (RadioButton) dialog.findViewById(R.id.rbtn2);
				final RadioButton rbtn3 = (RadioButton) dialog.findViewById(R.id.rbtn3);
				
				// Mirrors m_intUsingType onto the radio buttons; any value other than 0 or 1
				// checks the third.
				if(m_intUsingType == 0){
					rbtn1.setChecked(true);
					rbtn2.setChecked(false);
					rbtn3.setChecked(false);
				}else if(m_intUsingType == 1){
					rbtn1.setChecked(false);
					rbtn2.setChecked(true);
					rbtn3.setChecked(false);
				}else{
					rbtn1.setChecked(false);
					rbtn2.setChecked(false);
					rbtn3.setChecked(true);
				}
				
				rbtn1.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						rbtn1.setChecked(true);
		            	rbtn2.setChecked(false);
		            	rbtn3.setChecked(false);
		            	
		            	// invalidate only schedules a redraw on the UI thread, which runs after
		            	// this handler returns, so the charts already see the m_intUsingType set
		            	// below; TrendChart2 is redrawn by the scroll chart's onDraw.
		            	if(m_intUsingType != 0){
		            		m_TrendChart1.invalidate();
		            		m_TrendScrollChart.invalidate();
		            	}
		            	m_intUsingType = 0;
		            	dialog.dismiss();
					}			
				});
				
				rbtn2.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						rbtn1.setChecked(false);
		            	rbtn2.setChecked(true);
		            	rbtn3.setChecked(false);
		            	
		            	if(m_intUsingType != 1){
		            		m_TrendChart1.invalidate();
		            		m_TrendScrollChart.invalidate();
		            	}
		            	m_intUsingType = 1;
		            	dialog.dismiss();
					}			
				});
				
				rbtn3.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) { 
						rbtn1.setChecked(false);
		            	rbtn2.setChecked(false);
		            	rbtn3.setChecked(true);
		            	
		            	if(m_intUsingType != 2){
		            		m_TrendChart1.invalidate();
		            		m_TrendScrollChart.invalidate();
		            	}
		            	m_intUsingType = 2;
		            	dialog.dismiss();
					}			
				});
				
			    dialog.show();
			}			
		});	
		
		// Each tab replaces this fragment through SetFragment with a new instance of the matching
		// screen.
		layoutHistory.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				WeightHistoryFragment fragment = new WeightHistoryFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		layoutCheck.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				WeightCheckFragment fragment = new WeightCheckFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		layoutGoal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				WeightGoalFragment fragment = new WeightGoalFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		layoutReminder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				WeightReminderFragment fragment = new WeightReminderFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		return view;
	}
	
	/**
	 * Loads labels, units and colours. It needs m_intUnitType from onAttach to pick the weight
	 * unit, and the unit grid reuses that label for the three mass measures that readData
	 * converts.
	 */
	private void readResources(){
		Context context = m_Activity;
		
		m_fUnitSize = getResources().getDimension(R.dimen.dp1);
		m_fBottomHeight = 40.0f * m_fUnitSize;
		
		m_strWeight = context.getResources().getString(R.string.str_weight);
		m_strBodyFat = context.getResources().getString(R.string.str_weight_body_fat);
		m_strBmi = context.getResources().getString(R.string.str_weight_bmi);
		m_strBodyWater = context.getResources().getString(R.string.str_weight_body_water);
		m_strMuscleMass = context.getResources().getString(R.string.str_weight_muscle_mass);
		m_strBoneMass = context.getResources().getString(R.string.str_weight_bone_mass);
		m_strBmr = context.getResources().getString(R.string.str_weight_bmr);
		m_strVFRating = context.getResources().getString(R.string.str_weight_visceral_fat_rating);
		m_strMetabolicAge = context.getResources().getString(R.string.str_weight_metabolic_age);
		
		m_strNames[0][0] = m_strWeight;
		m_strNames[0][1] = m_strBodyFat;
		m_strNames[0][2] = m_strBmi;
		m_strNames[1][0] = m_strBodyWater;
		m_strNames[1][1] = m_strMuscleMass;
		m_strNames[1][2] = m_strBoneMass;
		m_strNames[2][0] = m_strBmr;
		m_strNames[2][1] = m_strVFRating;
		m_strNames[2][2] = m_strMetabolicAge;
		
		m_strWeightUnits[0] = m_Activity.getString(R.string.str_weight_kg);
		m_strWeightUnits[1] = m_Activity.getString(R.string.str_weight_lb);
		m_strWeightUnits[2] = m_Activity.getString(R.string.str_weight_st);
		
		// m_intUnitType must be 0, 1 or 2, or this index is out of range.
		m_strWeightUnit = m_strWeightUnits[m_intUnitType];
		m_strUnitPecent = context.getResources().getString(R.string.str_weight_unit_percentage);
		m_strUnitKcal = context.getResources().getString(R.string.str_weight_unit_kcal);
		m_strUnitAge = context.getResources().getString(R.string.str_weight_unit_age);
		
		m_strUnits[0][0] = m_strWeightUnit;
		m_strUnits[0][1] = m_strUnitPecent;
		m_strUnits[0][2] = "";
		m_strUnits[1][0] = m_strUnitPecent;
		m_strUnits[1][1] = m_strWeightUnit;
		m_strUnits[1][2] = m_strWeightUnit;
		m_strUnits[2][0] = m_strUnitKcal;
		m_strUnits[2][1] = "";
		m_strUnits[2][2] = m_strUnitAge;
		
		m_intTextColorLiteGray = context.getResources().getColor(R.color.trend_text_litegray);
		m_intTextColorGray = context.getResources().getColor(R.color.trend_text_gray);
		m_intTextColorDarkGray = context.getResources().getColor(R.color.trend_text_darkgray);
		m_intTextColorCurrentDate = context.getResources().getColor(R.color.trend_text_currentdate);
		m_intTextColorValue = context.getResources().getColor(R.color.body_fat_color);
		m_intDividorLineColor = context.getResources().getColor(R.color.trend_line_dividor);
		m_intIndicatorLineColor = context.getResources().getColor(R.color.trend_line_indicator);
		m_intDataLineColor = context.getResources().getColor(R.color.body_fat_color);
		m_intBlockColor = context.getResources().getColor(R.color.trend_block1);
	}
	
	/**
	 * Replaces the scroll view's only child with a new TrendScrollChart, so the chart is measured
	 * again for the current m_DataList and drawing starts from fresh state.
	 */
	private void addScrollContent(){		
		m_TrendScrollChart = new TrendScrollChart(m_Activity);
		
		m_HorizontalScrollView.removeAllViews();
		m_HorizontalScrollView.addView(m_TrendScrollChart);
           
		Handler handler = new Handler();
		
		// fullScroll works from the child's measured width, which a just-added view does not have
		// yet; posting with a delay gives layout a chance to run first.
		handler.postDelayed(new Runnable(){           
			@Override
			public void run(){
				m_HorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
           } }, 100);      
	}
	
	/**
	 * Reads the account's records once and fills m_ListAll with one item per record, m_ListWeekly
	 * and m_ListMonthly with averages per Sunday-started week and per calendar month,
	 * m_dCurrValue, and the axis lists per [group][panel].
	 */
	public void readData() {
		double dWeekSum[][] = new double[3][3];
		double dMonthSum[][] = new double[3][3];
		double dValue[][] = new double[3][3];

		String strDateTime = "";
		String strSelection = "";
		String strDate = "", strTime = "";
		String strWeekStart = "", strWeekEnd = "";
		String strYear = "", strMonth = "";
		int intWeekCount = 0, intMonthCount = 0;
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM");
		
		// A languageDateType of 1 gives day/month order for each record's date label; any other
		// value gives month/day.
		int languageDateType = Util.languageDateType(m_Activity);
		SimpleDateFormat sdfDate;
		if (languageDateType == 1) {
			sdfDate = new SimpleDateFormat("dd'/'MM");
		} else {
			sdfDate = new SimpleDateFormat("MM'/'dd");
		}
		
		String account = m_Activity.getAccount();
		// quotes in the account name are doubled so they stay inside the literal
		strSelection = "ACCOUNT= '" + String.valueOf(account).replace("'", "''") + "'";

		Cursor c;
		c = m_Activity.getContentResolver().query(WeightTable.CONTENT_URI, WeightTable.Projection, strSelection, null, "DATE ASC");
		
		double[][] maxValue = new double[3][3];
		double[][] minValue = new double[3][3];
		double[][] gap = new double[3][3];
		// count decides how the axes are built: with one record or none, they come from the
		// maximum alone.
		int count = c.getCount();
		if (c.moveToFirst()) {
			int intCurrMonth = -1;
			int intCurrWeek = -1;
			// Columns 2 to 10 hold the nine measures in [group][panel] order, with 8 and 9 read as
			// integers; column 12 holds the timestamp in the pattern parsed below.
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				
				dValue[0][0] =  c.getDouble(2);
				dValue[0][1] =  c.getDouble(3);
				dValue[0][2] =  c.getDouble(4);
				dValue[1][0] =  c.getDouble(5);
				dValue[1][1] =  c.getDouble(6);
				dValue[1][2] =  c.getDouble(7);
				dValue[2][0] =  c.getInt(8);
				dValue[2][1] =  c.getInt(9);
				dValue[2][2] =  c.getDouble(10);
				
				strDateTime = c.getString(12);
				
				// The weight, muscle mass and bone mass are converted before min and max, so their
				// axes use the chosen unit.
				if(m_intUnitType == 1){
					dValue[0][0] =  Util.kg2lb(dValue[0][0]);
					dValue[1][1] =  Util.kg2lb(dValue[1][1]);
					dValue[1][2] =  Util.kg2lb(dValue[1][2]);
				}else if(m_intUnitType == 2){
					dValue[0][0] =  Util.kg2st(dValue[0][0]);
					dValue[1][1] =  Util.kg2st(dValue[1][1]);
					dValue[1][2] =  Util.kg2st(dValue[1][2]);
				}
				
				// The first row seeds min and max, so they never start from zero.
				if(i == 0){
					for (int h = 0; h < 3; h++) {
						for (int j = 0; j < 3; j++) {
							maxValue[h][j] = dValue[h][j];
							minValue[h][j] = dValue[h][j];
						}
					}
				}else{
					for (int h = 0; h < 3; h++) {
						for (int j = 0; j < 3; j++) {
							if (dValue[h][j] < minValue[h][j]) {
								minValue[h][j] = dValue[h][j];
							}
							if (dValue[h][j] > maxValue[h][j]) {
								maxValue[h][j] = dValue[h][j];
							}
						}
					}
				}
				
				Date date;
				try {
					date = sdf.parse(strDateTime);
					strDate = sdfDate.format(date);
					strTime = sdfTime.format(date);
				} catch (ParseException e) {
					// A timestamp that fails to parse gets empty labels and the current time, so
					// its values still join the current week and month sums.
					date = new Date();
					strDate = strTime = "";
					e.printStackTrace();
				}
				
				// DataItem copies dValue, which is why one array can be reused for every row.
				m_ListAll.add(new DataItem(strDate, strTime, dValue));
		            		
				calendar.setTime(date);
				int intMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
				
				// A week or month ends only when the number changes between consecutive rows.
				// Grouping therefore depends on the DATE ASC order of the query. The month key
				// includes the year; the week key is the year and day of year of the week's first day.
				Calendar weekStart = (Calendar) calendar.clone();
				// DAY_OF_WEEK counts from SUNDAY = 1, so stepping back DAY_OF_WEEK − 1 days lands
				// on Sunday; for example a Wednesday (4) moves back 3 days. Keying on that
				// Sunday's year and day of year keeps a week that spans New Year under one key.
				weekStart.add(Calendar.DATE, 1 - weekStart.get(Calendar.DAY_OF_WEEK));
				int intWeek = weekStart.get(Calendar.YEAR) * 1000 + weekStart.get(Calendar.DAY_OF_YEAR);
				
				// find weekly data
				if (intWeek == intCurrWeek) {
					intWeekCount++;
					for (int h = 0; h < 3; h++)
						for (int j = 0; j < 3; j++)
							dWeekSum[h][j] += dValue[h][j];
					}else{
						// Closing a week turns its sums into averages and stores them before the
						// accumulators reset. The end date becomes the item's date and the start
						// date with a trailing dash its time, so the scroll chart draws "start-"
						// above "end".
						if (intCurrWeek >= 0 && intWeekCount > 0) {
							for (int h = 0; h < 3; h++) {
								for (int j = 0; j < 3; j++) {
									dWeekSum[h][j] /= intWeekCount;
								}
							}
							m_ListWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum));
						}
						intCurrWeek = intWeek;
						intWeekCount = 0;
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								dWeekSum[h][j] = 0;
						intWeekCount++;
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								dWeekSum[h][j] += dValue[h][j];
						
						int intDayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
						// The calendar moves back to Sunday, forward 6 days to Saturday, then by
						// intDayofWeek − 7; for Wednesday that is −3, +6, −3. The net move is
						// zero, so the calendar is back on the row's date for the month labels
						// below.
						calendar.add(Calendar.DATE, intDayofWeek * (-1) + 1);
						{
							strWeekStart = String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", calendar.get(Calendar.DATE)) + "-";
							calendar.add(Calendar.DATE, 6);
							strWeekEnd = String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", calendar.get(Calendar.DATE));
							calendar.add(Calendar.DATE, intDayofWeek - 7);
						}
					}
					
					// find monthly data
					if (intMonth == intCurrMonth) {
						intMonthCount++;
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								dMonthSum[h][j] += dValue[h][j];
					}else{
						// Closing a month works like closing a week; the item's date is the year
						// and its time the month label, so the chart draws the month above the
						// year.
						if (intCurrMonth >= 0 && intMonthCount > 0) {
							for (int h = 0; h < 3; h++)
								for (int j = 0; j < 3; j++)
									dMonthSum[h][j] /= intMonthCount;
							m_ListMonthly.add(new DataItem(strYear, strMonth, dMonthSum));
						}
						
						intCurrMonth = intMonth;
						intMonthCount = 0;
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								dMonthSum[h][j] = 0;
						
						intMonthCount++;
						
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								dMonthSum[h][j] += dValue[h][j];
						// The isCht flag picks the numeric month with a suffix character over the
						// locale's short month name from sdfMonth.
						strYear = calendar.get(Calendar.YEAR) + "";
						if (DrawerActivity.isCht) {
							strMonth = calendar.get(Calendar.MONTH) + 1 + "月";
						} else {
							strMonth = sdfMonth.format(calendar.getTime());
						}
					}
			}
		
			// Flushes the last open week and month, which no later row closes.
			if (intCurrWeek >= 0) {
				for (int h = 0; h < 3; h++)
					for (int j = 0; j < 3; j++)
						dWeekSum[h][j] /= intWeekCount;
				
				m_ListWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum));
			}
			
			if (intCurrMonth >= 0) {
				for (int h = 0; h < 3; h++)
					for (int j = 0; j < 3; j++)
						dMonthSum[h][j] /= intMonthCount;
				
				m_ListMonthly.add(new DataItem(strYear, strMonth, dMonthSum));
			}
			
			// After the loop dValue holds the newest row, which TrendChart2 shows until the scroll
			// chart draws.
			for (int h = 0; h < 3; h++)
				for (int j = 0; j < 3; j++)
					m_dCurrValue[h][j] = dValue[h][j];
		}
		
		c.close();
		m_strGraduations.clear();
		m_strValueMins.clear();
		m_strValueRanges.clear();
		for (int h = 0; h < 3; h++) {
			ArrayList<String> innerarrayMin = new ArrayList<>();
			ArrayList<String> innerarrayRange = new ArrayList<>();
			ArrayList<ArrayList< String>> innerarrayGraduations = new ArrayList<ArrayList< String>>();
			for (int j = 0; j < 3; j++) {
				// only one date or un-safe data
				Log.d(TAG,"max=" + maxValue[h][j]+ " min=" + minValue[h][j]);
				// Math.round(x/10 + 0.5) moves to the next multiple of ten above, even from an
				// exact multiple. Example: max 72.3 → round(7.73) = 8 → 80; gap 10·round(2.5) =
				// 30; min 30; labels 60, 90, 120; range 90. With no rows, max 0 gives 10, gap 10,
				// min 10. The [1][2] measure uses gap 2 and min 2, giving labels 4, 6, 8.
				if (count <= 1 ) {
					if(h == 1 && j ==2){
						gap[h][j] = 2;
						minValue[h][j] = gap[h][j];
					}else{
						maxValue[h][j] = 10 * Math.round(maxValue[h][j]/10 + 0.5);
						gap[h][j] = 10 * Math.round(maxValue[h][j]/4/10 + 0.5);
						minValue[h][j] =gap[h][j];
					}
				} else{
					if(h == 1 && j ==2){
						gap[h][j] = 2;
						minValue[h][j] = 0;
					}else{
						maxValue[h][j] = maxValue[h][j] + 10;
						maxValue[h][j] = 10 * Math.round(maxValue[h][j]/10 + 0.5);
						if (minValue[h][j] > 10) {
							minValue[h][j] = minValue[h][j] - 10;
							minValue[h][j] = 10 * Math.round(minValue[h][j]/10 - 0.5);
						} else {
							minValue[h][j] = 0;
						}
						gap[h][j] = 10 * Math.round((maxValue[h][j] - minValue[h][j])/3/10 + 0.5);
					}
				}
		            		
		        ArrayList<String> innerarrayGraduations2 = new ArrayList<String>();
		        // The range is three gaps, matching the three labels, so a value equal to the
		        // third label plots at the top of TrendScrollChart's value area.
		        if(h == 1 && j ==2){
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j])));
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j] * 2)));
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j] *3)));
					innerarrayRange.add(String.valueOf((int)(gap[h][j] * 3)));
					innerarrayMin.add(String.valueOf((int)(minValue[h][j])));
				}else{
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j])));
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j] * 2)));
					innerarrayGraduations2.add(String.valueOf((int)(minValue[h][j] + gap[h][j] *3)));
					innerarrayRange.add(String.valueOf((int)(gap[h][j] * 3)));
					innerarrayMin.add(String.valueOf((int)(minValue[h][j])));
				}
				innerarrayGraduations.add(innerarrayGraduations2);
			}
			m_strValueMins.add(innerarrayMin);
			m_strValueRanges.add(innerarrayRange);
			m_strGraduations.add(innerarrayGraduations);
		}
	}

	/**
	 * One point on the scroll chart: two text labels and a copied 3×3 value matrix. The labels are
	 * the date and HH:mm time for records, the end and start dates for weeks, and the year and
	 * month for months; the chart draws time above date.
	 */
	private class DataItem{
		
		public DataItem(String date, String time, double[][] value){
			this.date = date;
			this.time = time;
			for (int h = 0; h < 3; h++)
				for (int j = 0; j < 3; j++)
					this.dValue[h][j] = value[h][j];
		}
		
		public String date;
		public String time;
		double[][] dValue = new double[3][3];
	}
	
	/**
	 * Fixed axis-label column. The area above the date strip is split into 12 equal steps, four
	 * per panel, and each panel's three graduations are drawn one, two and three steps above its
	 * bottom, the same scale TrendScrollChart uses for its points.
	 */
	private class TrendChart1 extends View{
		Paint paint;
		Rect rect = new Rect();
		Rect bounds = new Rect();
		
		public TrendChart1(Context context) {
			super(context);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.getClipBounds(rect);
			float chartWidth = rect.width();
			float chartHeight = rect.height();
			float topAreaBottom = rect.bottom - m_fBottomHeight;
			float topAreaHeight = chartHeight - m_fBottomHeight;
					
			paint.setColor(m_intBlockColor);
			canvas.drawRect(0, 0, rect.right, topAreaBottom, paint);
					
			paint.setColor(m_intDividorLineColor);
			canvas.drawLine(rect.left, topAreaBottom, rect.right, topAreaBottom, paint);
			
			int type = m_intUsingType;
			
			float rectHeight = topAreaHeight / 3.0f / 4.0f;
			
			// Used as the horizontal centre of the labels, each shifted left by half its measured
			// width.
			float yStart = chartWidth/2 - 2 * m_fUnitSize;
			paint.setTextSize(16 * m_fUnitSize);
			paint.setColor(m_intTextColorGray);
			float xStart = rect.right - 4 * m_fUnitSize;
			float yPos = topAreaBottom - rectHeight;
			// Group 2 shows only the top panel. The lower panels then skip their labels but
			// advance yPos by the same three steps (−1, then −2, then −1 at the divider), so the
			// top panel's labels stay aligned.
			if(type < 2){
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(2).get(0), 0, m_strGraduations.get(type).get(2).get(0).length(), bounds);
				// Adding half the text height centres the label vertically on its tick.
				canvas.drawText(m_strGraduations.get(type).get(2).get(0), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
				
				yPos -= rectHeight;
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(2).get(1), 0, m_strGraduations.get(type).get(2).get(1).length(), bounds);
				canvas.drawText(m_strGraduations.get(type).get(2).get(1), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
				
				yPos -= rectHeight;
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(2).get(2), 0, m_strGraduations.get(type).get(2).get(2).length(), bounds);
				canvas.drawText(m_strGraduations.get(type).get(2).get(2), yStart - bounds.width() / 2, yPos + bounds.height() / 2, paint);
			}else{
				yPos -= rectHeight * 2;
			}
			
			yPos -= rectHeight;
			paint.setColor(m_intDividorLineColor);
			canvas.drawLine(rect.left, yPos, rect.right, yPos, paint);
			
			paint.setColor(m_intTextColorGray);
			yPos -= rectHeight;
			if(type < 2){
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(1).get(0), 0, m_strGraduations.get(type).get(1).get(0).length(), bounds);
				canvas.drawText(m_strGraduations.get(type).get(1).get(0), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
				
				yPos -= rectHeight;
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(1).get(1), 0, m_strGraduations.get(type).get(1).get(1).length(), bounds);
				canvas.drawText(m_strGraduations.get(type).get(1).get(1), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
				
				yPos -= rectHeight;
				canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
				paint.getTextBounds(m_strGraduations.get(type).get(1).get(2), 0, m_strGraduations.get(type).get(1).get(2).length(), bounds);
				canvas.drawText(m_strGraduations.get(type).get(1).get(2), yStart - bounds.width() / 2, yPos + bounds.height() / 2, paint);
			}else{
				yPos -= rectHeight * 2;
			}
			
			yPos -= rectHeight;
			paint.setColor(m_intDividorLineColor);
			canvas.drawLine(rect.left, yPos, rect.right, yPos, paint);
			
			paint.setColor(m_intTextColorGray);
			yPos -= rectHeight;
			canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
			paint.getTextBounds(m_strGraduations.get(type).get(0).get(0), 0, m_strGraduations.get(type).get(0).get(0).length(), bounds);
			canvas.drawText(m_strGraduations.get(type).get(0).get(0), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
			
			yPos -= rectHeight;
			canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
			paint.getTextBounds(m_strGraduations.get(type).get(0).get(1), 0, m_strGraduations.get(type).get(0).get(1).length(), bounds);
			canvas.drawText(m_strGraduations.get(type).get(0).get(1), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
			
			yPos -= rectHeight;
			canvas.drawLine(xStart, yPos, rect.right, yPos, paint);
			paint.getTextBounds(m_strGraduations.get(type).get(0).get(2), 0, m_strGraduations.get(type).get(0).get(2).length(), bounds);
			canvas.drawText(m_strGraduations.get(type).get(0).get(2), yStart - bounds.width() / 2 , yPos + bounds.height() / 2, paint);
		}
	}
	
	/**
	 * Right-hand readout: splits the area above the date strip into three rows and draws the
	 * indicator at 7/12 of the width, the same fraction as TrendScrollChart's m_fIndicatorX. Each
	 * row shows a name on the left and m_dCurrValue with its unit right of the indicator.
	 */
	private class TrendChart2 extends View{
		Paint paint;
		int type;
		Rect rect = new Rect();
		Rect bounds = new Rect();
		String str;
		
		public TrendChart2(Context context) {
			super(context);
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint.setColor(m_intDividorLineColor);
			paint.setStrokeWidth(1);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.getClipBounds(rect);
			float chartWidth = rect.width();
			float chartHeight = rect.height();
			float topAreaBottom = rect.bottom - m_fBottomHeight;
			float topAreaHeight = chartHeight - m_fBottomHeight;
			float rectHeight = topAreaHeight / 3.0f;
			
			paint.setColor(m_intDividorLineColor);
			paint.setStrokeWidth(1);
			canvas.drawLine(rect.left, topAreaBottom, rect.right, topAreaBottom, paint);
			canvas.drawLine(rect.left, topAreaBottom - rectHeight, rect.right, topAreaBottom - rectHeight, paint);
			canvas.drawLine(rect.left, topAreaBottom - rectHeight * 2, rect.right, topAreaBottom - rectHeight * 2, paint);

			float bottomAreaBottom = rect.bottom - m_fBottomHeight;
			float dividorX = chartWidth * 7 / 12;
			
			paint.setColor(m_intIndicatorLineColor);
			paint.setStrokeWidth(2);
			canvas.drawLine(dividorX, rect.top, dividorX, bottomAreaBottom, paint);
			
			type = m_intUsingType;

			float yPos;
			yPos = bottomAreaBottom - rectHeight + 5 * m_fUnitSize;
			// Only groups 0 and 1 fill the lower two rows, as in the other charts.
			if(type < 2){
				paint.setColor(m_intTextColorDarkGray);
				paint.setTextSize(18 * m_fUnitSize);
				str = m_strNames[type][2];
				paint.getTextBounds(str, 0, str.length(), bounds);
				canvas.drawText(str, 10 * m_fUnitSize, yPos + bounds.height(), paint);
				
				paint.setColor(m_intTextColorValue);
				paint.setTextSize(24 * m_fUnitSize);
				// Rounded to two decimals before formatting: 72.346 → 7234.6 → 7235 → 72.35.
				str = Util.doubleTrans(Math.round(m_dCurrValue[type][2] * 100) / 100.0);
				paint.getTextBounds(str, 0, str.length(), bounds);
				yPos += bounds.height();
				canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
				
				paint.setColor(m_intTextColorLiteGray);
				paint.setTextSize(14 * m_fUnitSize);
				str = m_strUnits[type][2];
				paint.getTextBounds(str, 0, str.length(), bounds);
				yPos += 2 * m_fUnitSize + bounds.height();
				canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
			}
			
			yPos = bottomAreaBottom - rectHeight * 2 + 5 * m_fUnitSize;
			if(type < 2){
				paint.setColor(m_intTextColorDarkGray);
				paint.setTextSize(18 * m_fUnitSize);
				str = m_strNames[type][1];
				paint.getTextBounds(str, 0, str.length(), bounds);
				canvas.drawText(str, 10 * m_fUnitSize, yPos + bounds.height(), paint);
				
				paint.setColor(m_intTextColorValue);
				paint.setTextSize(24 * m_fUnitSize);
				str = Util.doubleTrans(Math.round(m_dCurrValue[type][1] * 100) / 100.0);
				paint.getTextBounds(str, 0, str.length(), bounds);
				yPos += bounds.height();
				canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
				
				paint.setColor(m_intTextColorLiteGray);
				paint.setTextSize(14 * m_fUnitSize);
				str = m_strUnits[type][1];
				paint.getTextBounds(str, 0, str.length(), bounds);
				yPos += 2 * m_fUnitSize + bounds.height();
				canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
			}
			
			yPos = bottomAreaBottom - rectHeight * 3;
			paint.setColor(m_intTextColorDarkGray);
			paint.setTextSize(18 * m_fUnitSize);
			str = m_strNames[type][0];
			paint.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, 10 * m_fUnitSize, yPos + bounds.height(), paint);
			
			// A negative top-panel value is shown as 0, and the clamp is written into m_dCurrValue
			// itself.
			if(m_dCurrValue[type][0] < 0){
				m_dCurrValue[type][0] = 0;
			}
			paint.setColor(m_intTextColorValue);
			paint.setTextSize(24 * m_fUnitSize);
			str = Util.doubleTrans(Math.round(m_dCurrValue[type][0] * 100) / 100.0);
			paint.getTextBounds(str, 0, str.length(), bounds);
			yPos += bounds.height();
			canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
			
			paint.setColor(m_intTextColorLiteGray);
			paint.setTextSize(14 * m_fUnitSize);
			str = m_strUnits[type][0];
			paint.getTextBounds(str, 0, str.length(), bounds);
			yPos += 2 * m_fUnitSize + bounds.height();
			canvas.drawText(str, dividorX + 10 * m_fUnitSize, yPos, paint);
		}
	}
	
	/**
	 * Data plot inside the scroll view, as wide as its list needs. Each item takes a sixth of the
	 * visible width and the first sits under the indicator, so scrolling moves items past it; each
	 * draw also records which item is under the indicator.
	 */
	private class TrendScrollChart extends View{
		Paint paint1, paint2, paint3;
		float m_fIndicatorX;
		float m_fItemWidth;
		float m_fItemHalfWidth;
		float m_fCurrentItemX;
		Rect rect = new Rect();
		Rect bounds = new Rect();
		
		public TrendScrollChart(Context context) {
			super(context);
			
			paint1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint1.setColor(m_intTextColorValue);
			paint1.setStyle(Paint.Style.FILL);
			
			paint1.setStrokeWidth(m_fUnitSize);
			
			paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint2.setStyle(Paint.Style.FILL);
			paint2.setTextSize(13 * m_fUnitSize);
			paint2.setStrokeWidth(1);
			// bounds is measured once for a five-character time label and serves as the label size
			// for every item, so all labels are placed by that fixed width and height.
			paint2.getTextBounds("22:22", 0, 5, bounds);
			
			paint3 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
			paint3.setStyle(Paint.Style.FILL);
			paint3.setTextSize(12 * m_fUnitSize);
			paint3.setTypeface(Typeface.DEFAULT_BOLD);
			paint3.setStrokeWidth(1);
		}
		
		@Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
			
			// The width puts the last item under the indicator when the view is fully scrolled
			// right. With 13 items it is (12/6 + 1) = 3 visible widths, and the last item sits at
			// 7/12 + 2 widths, which after a scroll of 2 widths is 7/12 across the screen. One
			// item gives exactly one width.
			float fTotalWidth = (m_DataList.size() - 1.0f) / 6.0f + 1 ;
			fTotalWidth = fTotalWidth * parentWidth;
			
			m_fItemHalfWidth = parentWidth / 12.0f;
			m_fItemWidth = m_fItemHalfWidth * 2.0f;
			// Seven half-widths is 7/12 of the visible width.
			m_fIndicatorX = m_fItemHalfWidth * 7.0f;
	        
	        setMeasuredDimension((int)fTotalWidth, parentHeight);
	    }
		
		@Override
		public void onDraw(Canvas canvas) {
			int type = m_intUsingType;
			
			// rect is the region being drawn; rect.left serves below as the left edge of the
			// visible part when finding visible items and the current one.
			canvas.getClipBounds(rect);
			float chartHeight = rect.height();
			float dataHeight = chartHeight - m_fBottomHeight;
			
			// Twelve steps, four per panel; the top step of each panel stays free, leaving three
			// steps (resultAreaHeight) for the value range.
			float rectHeight = dataHeight / 12.0f;
			float topAreaHeight = rectHeight * 4.0f;
			float resultAreaHeight = topAreaHeight - rectHeight;
			int intHalfDateWidth = bounds.width() / 2;
			float margin = m_fUnitSize;
			
			float dateTop = rect.bottom;
			float dateCenter = dateTop - m_fBottomHeight / 2.0f;
			float value2Bottom = rect.bottom - m_fBottomHeight;
			float value1Bottom = value2Bottom - topAreaHeight;
			float value0Bottom = value1Bottom - topAreaHeight;
			
			int itemCount = m_DataList.size();
			if(itemCount > 0){
				int radius = (int) m_fUnitSize * 3;
				float x1 = m_fIndicatorX;
				DataItem dataItem = m_DataList.get(0);
				// A value's height is its offset from the axis minimum as a share of the range,
				// scaled to resultAreaHeight; with min 50, range 60, value 80 is half-way, 1.5
				// steps above the panel bottom.
				float value0y1 = value0Bottom - (float)(dataItem.dValue[type][0] - Float.parseFloat(m_strValueMins.get(type).get(0))) /  Float.parseFloat(m_strValueRanges.get(type).get(0)) * resultAreaHeight;
				float value1y1 = value1Bottom - (float)(dataItem.dValue[type][1] - Float.parseFloat(m_strValueMins.get(type).get(1))) /  Float.parseFloat(m_strValueRanges.get(type).get(1)) * resultAreaHeight;
				float value2y1 = value2Bottom - (float)(dataItem.dValue[type][2] - Float.parseFloat(m_strValueMins.get(type).get(2))) /  Float.parseFloat(m_strValueRanges.get(type).get(2)) * resultAreaHeight;
				
				// Only values below the minimum are clamped, to the panel's bottom.
				if(value0y1 > value0Bottom){
					value0y1 = value0Bottom;
				}
				if(value1y1 > value1Bottom){
					value1y1 = value1Bottom;
				}
				if(value2y1 > value2Bottom){
					value2y1 = value2Bottom;
				}
				
				float dateX = x1 - intHalfDateWidth;
				float dateY1 = dateCenter - margin;
				float dateY2 = dateCenter + margin + bounds.height();
				canvas.drawCircle(x1, value0y1, radius, paint1);
				if(type < 2){
					canvas.drawCircle(x1, value1y1, radius, paint1);
					canvas.drawCircle(x1, value2y1, radius, paint1);
				}
				
				if(x1 + m_fItemHalfWidth > rect.left){
					// The item whose x, measured from the visible left edge, lies within half an
					// item of m_fIndicatorX is current. Its labels get the highlight colour, its
					// values go to m_dCurrValue and its x goes to m_fCurrentItemX.
					if(x1 - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
						x1 - rect.left < m_fIndicatorX + m_fItemHalfWidth){
						paint2.setColor(m_intTextColorCurrentDate);
						paint3.setColor(m_intTextColorCurrentDate);
						for (int h = 0; h < 3; h++)
							for (int j = 0; j < 3; j++)
								m_dCurrValue[h][j] = dataItem.dValue[h][j];
						m_fCurrentItemX = x1;
					}else{
						paint2.setColor(m_intTextColorDarkGray);
						paint3.setColor(m_intTextColorDarkGray);
					}
					canvas.drawText(dataItem.time, dateX, dateY1, paint2);
					canvas.drawText(dataItem.date, dateX, dateY2, paint3);
				}
				
						
				for (int i = 1; i < itemCount; i++) {
					float x2  = x1 + m_fItemWidth;
					dataItem = m_DataList.get(i);
					float value0y2 = value0Bottom - (float)(dataItem.dValue[type][0] - Float.parseFloat(m_strValueMins.get(type).get(0))) /  Float.parseFloat(m_strValueRanges.get(type).get(0)) * resultAreaHeight;
					float value1y2 = value1Bottom - (float)(dataItem.dValue[type][1] - Float.parseFloat(m_strValueMins.get(type).get(1))) /  Float.parseFloat(m_strValueRanges.get(type).get(1)) * resultAreaHeight;
					float value2y2 = value2Bottom - (float)(dataItem.dValue[type][2] - Float.parseFloat(m_strValueMins.get(type).get(2))) /  Float.parseFloat(m_strValueRanges.get(type).get(2)) * resultAreaHeight;
					
					if(value0y2 > value0Bottom){
						value0y2 = value0Bottom;
					}
					if(value1y2 > value1Bottom){
						value1y2 = value1Bottom;
					}
					if(value2y2 > value2Bottom){
						value2y2 = value2Bottom;
					}
					
					float dateX2 = x2 - intHalfDateWidth;
					
					// Items left of the visible region are not drawn, but x and the y values still
					// advance, so the next segment starts from the right point.
					if(x2 + m_fItemHalfWidth > rect.left){
						canvas.drawLine(x1, value0y1, x2, value0y2, paint1);
						canvas.drawCircle(x2, value0y2, radius, paint1);
						
						if(type < 2){
							canvas.drawLine(x1, value1y1, x2, value1y2, paint1);
							canvas.drawLine(x1, value2y1, x2, value2y2, paint1);
							canvas.drawCircle(x2, value1y2, radius, paint1);
							canvas.drawCircle(x2, value2y2, radius, paint1);
						}
						
						if(x2 - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
						x2 -rect.left < m_fIndicatorX + m_fItemHalfWidth){
							paint2.setColor(m_intTextColorCurrentDate);
							paint3.setColor(m_intTextColorCurrentDate);
							for (int h = 0; h < 3; h++)
								for (int j = 0; j < 3; j++)
									m_dCurrValue[h][j] = dataItem.dValue[h][j];
							m_fCurrentItemX = x2;
						}else{
							paint2.setColor(m_intTextColorDarkGray);
							paint3.setColor(m_intTextColorDarkGray);
						}

						canvas.drawText(dataItem.time, dateX2, dateY1, paint2);
						canvas.drawText(dataItem.date, dateX2, dateY2, paint3);
					}
					
						
					x1 = x2;
					value0y1 = value0y2;
					value1y1 = value1y2;
					value2y1 = value2y2;
						
					// Stops once an item lies more than half an item past the right edge; the
					// segment leading to it has already been drawn.
					if(x1 - m_fItemHalfWidth > rect.right){
						break;
					}
				}
			}else{
				// With no items TrendChart2 shows zeros.
				for (int h = 0; h < 3; h++){
					for (int j = 0; j < 3; j++){
						m_dCurrValue[h][j] = 0;
					}
				}
			}
		
			// TrendChart2 reads m_dCurrValue, which this pass may have changed, so it is redrawn
			// after every scroll-chart draw.
			m_TrendChart2.invalidate();
		}
		
		public int getCurrentItemOffsetPosition(){
			// The scroll offset that puts the current item under the indicator; an item at x 700
			// with the indicator at 350 gives 350.
			return (int) (m_fCurrentItemX - m_fIndicatorX);
		}
	}
	
	/**
	 * Checks every 50 ms whether getScrollX has stopped changing, as after a fling. Once it has,
	 * it scrolls so the item found under the indicator at the last draw lines up with it. Each
	 * retry captures the newer position through the recursive call.
	 */
	private void setScrollPosition() {
		final int position = m_HorizontalScrollView.getScrollX();
        Handler h = new Handler();
        h.postDelayed(new Runnable() 
        {
        	@Override
        	public void run() {
        		if (position == m_HorizontalScrollView.getScrollX()){
        			m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(), 0);
        		}else{
        			setScrollPosition();
        		}
        	}
        }, 50);
    }
}
