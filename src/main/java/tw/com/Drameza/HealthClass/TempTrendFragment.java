/*
 * Builds a scrolling trend chart of the temperature records stored for the activity's account,
 * with ear and forehead readings kept apart. readData queries the records once, oldest first, and
 * fills per-type lists of single readings plus weekly and monthly averages, along with a shared
 * value scale. onCreateView must run it before any chart is built. The three buttons and the
 * source dialog only repoint m_DataList and call addScrollContent, which rebuilds the scrolling
 * chart. While TrendScrollChart draws, it finds the item under the indicator, stores its value in
 * m_dCurrValue and repaints TrendChart2, which shows that value.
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
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Util.Util;

public class TempTrendFragment extends Fragment
{
	private static final String TAG = "DrameZa";
	
	DrawerActivity m_Activity;
	int m_intUsingType = 0; //0:Ear, 1:Forhead
	int m_intSelectedButton = 0; //0:All, 1:Weekly, 2:Monthly
	
	// paint
    float m_fUnitSize;
    /**
     * Height of the strip along the bottom of every chart where time and date labels go, set to 40
     * dp in readResources.
     */
    float m_fBottomHeight;
    String m_strTemperatureTemp;
    String m_strEarTemp;
    String m_strForheadTemp;
    String m_strUnit;
    int m_intTextColorLiteGray;
    int m_intTextColorGray;
    int m_intTextColorDarkGray;
    int m_intTextColorCurrentDate;
	int m_intTextColorValue;
    int m_intDividorLineColor;
    int m_intIndicatorLineColor;
    int m_intDataLineColor;
    int m_intBlockColor;
    
    int m_intChartWidth;
    int m_intChartHeight;
    
    // Data
    String[] m_strUnits = {"", ""};
    /**
     * The four axis labels, bottom to top, filled by readData; TrendChart1 reads indexes 0 to 3,
     * so readData must have run before it draws.
     */
    List<String> m_strGraduations = new ArrayList<String>();
    
    /**
     * m_fValueMin maps to the baseline and m_fValueMin + m_fValueRange to the top graduation, at
     * 4/5 of the data area's height.
     */
    float m_fValueRange = 0;
    float m_fValueMin = 0;
    /**
     * Starts as the last record read, converted if needed, of either type; TrendScrollChart later
     * overwrites it with the item under the indicator.
     */
    double m_dCurrValue;
    
    /**
     * One plotted point. Its date is drawn below the time. For a weekly average, date holds the
     * week's end and time its start; for a monthly average, date holds the year and time the
     * month.
     */
    private class DataItem
    {
    	public String date;
    	public String time;
    	public double value;
    	
    	public DataItem(String d, String t, double v)
    	{
    		date = d;
    		time = t;
    		value = v;
    	}
    }
    
    /**
     * Selects the unit label in m_strUnits. A value of 1 also makes readData convert each reading
     * with Util.C2F.
     */
    int m_intUnitType;
    
    /**
     * Filled only by readData, which appends in ascending DATE order, so the newest item is always
     * last in each list.
     */
    private List<DataItem> m_ListEarAll = new ArrayList<DataItem>();
    private List<DataItem> m_ListEarWeekly = new ArrayList<DataItem>();
    private List<DataItem> m_ListEarMonthly = new ArrayList<DataItem>();
    private List<DataItem> m_ListForheadAll = new ArrayList<DataItem>();
    private List<DataItem> m_ListForheadWeekly = new ArrayList<DataItem>();
    private List<DataItem> m_ListForheadMonthly = new ArrayList<DataItem>();
    
    /**
     * The list the scroll chart plots. It starts as the ear/all list, matching the defaults of
     * m_intUsingType and m_intSelectedButton.
     */
    private List<DataItem> m_DataList = m_ListEarAll;

    // Views
	private HorizontalScrollView m_HorizontalScrollView;
	private TrendChart1 m_TrendChart1;
	private TrendChart2 m_TrendChart2;
	private TrendScrollChart m_TrendScrollChart;
	
	private CheckBox m_btnAll;
	private CheckBox m_btnWeekly;
	private CheckBox m_btnMonthly;
	private ImageView m_imgMenu;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The fragment must be attached to a DrawerActivity; every later step calls its methods.
		m_Activity = (DrawerActivity)activity;
		
		m_strUnits[0] = m_Activity.getString(R.string.str_temp_unit);
		m_strUnits[1] = m_Activity.getString(R.string.str_temp_unitF);
		// Read here because readResources indexes m_strUnits with it and readData converts units
		// with it. Both run later, in onCreateView.
		m_intUnitType = m_Activity.getTempType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState)
	{
		// Must come before the charts are created: it fills the lists, graduations and scale that
		// their measuring and drawing read.
		readData();
    	
		// setup views
    	readResources();
				
		View view = inflater.inflate(R.layout.layout_temp_trend, container, false);
		
		View tabview = view.findViewById(R.id.fragment_tab);
		m_btnAll = (CheckBox)view.findViewById(R.id.btn_all);
		m_btnWeekly = (CheckBox)view.findViewById(R.id.btn_weekly);
		m_btnMonthly = (CheckBox)view.findViewById(R.id.btn_monthly);
		m_imgMenu = (ImageView)view.findViewById(R.id.img_menu);
		
		ViewGroup vChart1 = (ViewGroup) view.findViewById(R.id.chart1);
		ViewGroup vChart2 = (ViewGroup) view.findViewById(R.id.chart2);
		
		m_HorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.chart_scrollview);
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		m_TrendChart1 = new TrendChart1(m_Activity);
		m_TrendChart2 = new TrendChart2(m_Activity);
		
        Util.setFragmentTab(tabview, 2, R.color.temperature_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_temp_trend_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.temperature_color));
		
		// Returning false lets the scroll view still handle the touch itself, so scrolling and
		// flinging work. Lifting the finger also starts the snap in setScrollPosition.
		m_HorizontalScrollView.setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
					    if (event.getAction() == MotionEvent.ACTION_UP)
					    {
					    	setScrollPosition();
					    	
					    	return false;
					    }
					    
					    return false;
					}
				});
		
		LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
		LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
		
        // readResources has already run, so the colours these charts copied in their constructors
        // are set.
        vChart1.addView(m_TrendChart1);
        vChart2.addView(m_TrendChart2);
        
        // Builds the first scroll chart from m_DataList, which is still the ear/all list.
        addScrollContent();
        
		// The three CheckBoxes act as one radio group. Only a change of period swaps the list and
		// rebuilds the chart; the source (ear or forehead) stays as it is.
		m_btnAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_intSelectedButton != 0)
				{
					m_intSelectedButton = 0;
					m_btnWeekly.setChecked(false);
					m_btnMonthly.setChecked(false);
			
					if(m_intUsingType == 0)
						m_DataList = m_ListEarAll;
					else
						m_DataList = m_ListForheadAll;
					addScrollContent();
				}
				// A click toggles a CheckBox, so clicking the already selected button would
				// uncheck it. Setting it checked again keeps exactly one button on.
				m_btnAll.setChecked(true);
			}
		});
		
		m_btnWeekly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_intSelectedButton != 1)
				{
					m_intSelectedButton = 1;
					m_btnAll.setChecked(false);
					m_btnMonthly.setChecked(false);
			
					if(m_intUsingType == 0)
						m_DataList = m_ListEarWeekly;
					else
						m_DataList = m_ListForheadWeekly;
					addScrollContent();
				}
				m_btnWeekly.setChecked(true);
			}	
		});
		
		m_btnMonthly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_intSelectedButton != 2)
				{
					m_intSelectedButton = 2;
					m_btnAll.setChecked(false);
					m_btnWeekly.setChecked(false);
			
					if(m_intUsingType == 0)
						m_DataList = m_ListEarMonthly;
					else
						m_DataList = m_ListForheadMonthly;
					addScrollContent();
				}
				m_btnMonthly.setChecked(true);
			}
		});
		
		// The dialog switches between ear and forehead data. It keeps the current period in
		// m_intSelectedButton and picks the matching list.
		m_imgMenu.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				final Dialog dialog = new Dialog(m_Activity, R.style.common_dialog);
				dialog.setContentView(R.layout.layout_temp_select_data);
				
				TextView tvTitle = (TextView)dialog.findViewById(R.id.txt_title);
				tvTitle.setText(getResources().getString(R.string.str_check_select_data));
				
				final RadioButton rbtnEar = (RadioButton)dialog.findViewById(R.id.rbtn_ear);
				final RadioButton rbtnForhead = (RadioButton)dialog.findViewById(R.id.rbtn_forhead);
				
				if(m_intUsingType == 0)
				{
					rbtnEar.setChecked(true);
					rbtnForhead.setChecked(false);
				}	
				else
				{
					rbtnEar.setChecked(false);
					rbtnForhead.setChecked(true);
				}
				
				rbtnEar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						rbtnEar.setChecked(true);
						rbtnForhead.setChecked(false);
						
						// A rebuild happens only if the source really changes. m_intUsingType is
						// updated after the rebuild; drawing runs later, so TrendChart2 picks up
						// the new source label on its next paint.
						if(m_intUsingType != 0)
						{
							if(m_intSelectedButton == 0)
								m_DataList = m_ListEarAll;
							else if(m_intSelectedButton == 1)
								m_DataList = m_ListEarWeekly;
							else
								m_DataList = m_ListEarMonthly;
							addScrollContent();
						}
						
						m_intUsingType = 0;
						
						dialog.dismiss();
					}	
				});
				
				rbtnForhead.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						rbtnEar.setChecked(false);
						rbtnForhead.setChecked(true);
						
						if(m_intUsingType != 1)
						{
							if(m_intSelectedButton == 0)
								m_DataList = m_ListForheadAll;
							else if(m_intSelectedButton == 1)
								m_DataList = m_ListForheadWeekly;
							else
								m_DataList = m_ListForheadMonthly;
							addScrollContent();
						}
						
						m_intUsingType = 1;
						
						dialog.dismiss();
					}	
				});
						
				dialog.show();
			}
        });
		
		// The remaining tabs each replace this fragment with a newly created one through the
		// activity.
		layoutHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				TempHistoryFragment frag = new TempHistoryFragment();
				m_Activity.SetFragment(frag);
			}
		});
		
		layoutCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				TempCheckFragment frag = new TempCheckFragment();
				m_Activity.SetFragment(frag);
			}
		});
		
		layoutGoal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				TempGoalFragment frag = new TempGoalFragment();
				m_Activity.SetFragment(frag);
			}
		});
		
		layoutReminder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				TempReminderFragment frag = new TempReminderFragment();
				m_Activity.SetFragment(frag);
			}
		});
		
		return view;
	}
    
    
    /**
     * Caches sizes, strings and colours as fields. The chart constructors and onDraw methods read
     * them directly, so this must run before those views are created.
     */
    private void readResources()
    {
    	Context context = m_Activity;
    	
    	// The pixel size of one dp. Every text size, stroke and offset below is scaled by it.
    	m_fUnitSize = getResources().getDimension(R.dimen.dp1);
    	
    	m_fBottomHeight = 40 * m_fUnitSize;
    	
    	m_strTemperatureTemp = context.getResources().getString(R.string.str_temperature);
    	m_strEarTemp = context.getResources().getString(R.string.str_temp_ear_temp);
    	m_strForheadTemp = context.getResources().getString(R.string.str_temp_forhead_temp);
    	
    	// Fixed when the view is created. Changing m_intUnitType later does not relabel the chart
    	// until the view is created again.
    	m_strUnit = m_strUnits[m_intUnitType];
    	
    	m_intTextColorLiteGray = context.getResources().getColor(R.color.trend_text_litegray);
    	m_intTextColorGray = context.getResources().getColor(R.color.trend_text_gray);
    	m_intTextColorDarkGray = context.getResources().getColor(R.color.trend_text_darkgray);
    	m_intTextColorCurrentDate = context.getResources().getColor(R.color.trend_text_currentdate);
    	m_intTextColorValue = context.getResources().getColor(R.color.temperature_color);
    	m_intDividorLineColor = context.getResources().getColor(R.color.trend_line_dividor);
    	m_intIndicatorLineColor = context.getResources().getColor(R.color.trend_line_indicator);
    	m_intDataLineColor = context.getResources().getColor(R.color.temperature_color);
    	m_intBlockColor = context.getResources().getColor(R.color.trend_block1);
    }
    
    /**
     * Creates a new chart each time rather than reusing the old one, so onMeasure recomputes its
     * width from the current m_DataList size.
     */
    private void addScrollContent()
    {
    	m_TrendScrollChart = new TrendScrollChart(m_Activity);
    	
    	m_HorizontalScrollView.removeAllViews();
    	m_HorizontalScrollView.addView(m_TrendScrollChart);
    	
    	// Posted with a delay so the scroll runs on a later pass of the main loop, after the new
    	// child has been added. Scrolling fully right brings the newest item under the indicator.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			m_HorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    		}
    	}, 100);
    }
    
    /**
     * Makes a single pass over the account's records, oldest first, building all six lists in that
     * one pass. A week or month is flushed as averages when the first record of the next one
     * arrives, and the last open week and month are flushed after the loop. Min and max are taken
     * over both types together, so ear and forehead share one scale.
     */
    public void readData()
    {
    	String strAccount = m_Activity.getAccount();
    	String strSelection = "ACCOUNT= ?";
    	String[] strSelectionArgs = {String.valueOf(strAccount)};
        
        int intCurrMonth = -1;
        int intCurrWeek = -1;
        
        String strWeekStart = "";
        String strWeekEnd = "";
        String strYear = "";
        String strMonth = "";
        
        // Index 0 holds ear and index 1 forehead. The type read from column 2 indexes these
        // arrays, so it is expected to be 0 or 1.
        int[] intWeekCount = {0, 0};
        int[] intMonthCount = {0, 0};
        
        double[] dWeekSum = {0, 0};
        double[] dMonthSum = {0, 0};
        
        double dMax = 0.0, dMin = 0.0, dValue = 0.0;
        
        Calendar c = Calendar.getInstance();
        
        // Parses the stored timestamp text. The other formats produce the time label, the month
        // name and the day label.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat tmf = new SimpleDateFormat("MMM");
        
        SimpleDateFormat df;
        // Day labels follow the language's order, day first or month first. Week labels built
        // later always use month/day.
        if(Util.languageDateType(m_Activity) == 1)
        	df = new SimpleDateFormat("dd'/'MM");
    	else
    		df = new SimpleDateFormat("MM'/'dd");
        
        Cursor cursor = null;
        // Sorted by DATE ascending, which is what lets weeks and months be grouped by comparing
        // each record's key with the previous one.
        cursor = m_Activity.getContentResolver().query(TemperatureTable.CONTENT_URI, TemperatureTable.Projection,
        		strSelection, strSelectionArgs, "DATE ASC");
        
        
        int intCount = cursor.getCount();
        if(cursor.moveToFirst() == true)
        {
        	for(int i = 0; i<cursor.getCount(); i++)
    		{
    			cursor.moveToPosition(i);
    			
    			// Columns are read by position from TemperatureTable.Projection: 2 is the type, 3
    			// the value and 4 the timestamp text.
    			int intType = cursor.getInt(2);
    			dValue = cursor.getDouble(3);
    			
    			String strTime = cursor.getString(4);
    			
    			if(m_intUnitType == 1)
    				dValue = Util.C2F(dValue);
    			
    			// The first record seeds both min and max, so the 0.0 defaults only remain when
    			// there are no records.
    			if(i == 0)
    			{
    				dMax = dValue;
    				dMin = dValue;
    			}
    			else
    			{
        			if(dValue < dMin)
        			{
        				dMin = dValue;
        			}
        			if(dValue > dMax)
        			{
        				dMax = dValue;
        			}
    			}
    			
    			Date date;
    			String strDate, strTimeStamp;
    			try
				{
					date = f.parse(strTime);
					strDate = df.format(date);
					strTimeStamp = tf.format(date);
				}
				catch (ParseException e)
				{
					// An unparseable timestamp still adds the reading, with empty labels, grouped
					// under the current week and month.
					date = new Date();
					strDate = strTimeStamp = "";
					
					e.printStackTrace();
				}
    			
    			if(intType == 0)
    				m_ListEarAll.add(new DataItem(strDate, strTimeStamp, dValue));
    			else
    				m_ListForheadAll.add(new DataItem(strDate, strTimeStamp, dValue));
    			
    			c.setTime(date);
    			
    			// Month key: year*100 + month number. For example, March gives a key ending in 03,
    			// which differs for every month of every year.
    			int intMonth = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    			// The week key is the year and day of year of the week's first day (Sunday).
    			Calendar weekStart = (Calendar) c.clone();
    			// DAY_OF_WEEK counts Sunday as 1, so a Wednesday (4) moves back 3 days to its
    			// Sunday.
    			weekStart.add(Calendar.DATE, 1 - weekStart.get(Calendar.DAY_OF_WEEK));
    			int intWeek = weekStart.get(Calendar.YEAR) * 1000 + weekStart.get(Calendar.DAY_OF_YEAR);
    			
    			// A repeated key adds to the running sum and count for this record's type only,
    			// leaving the other type's bucket untouched.
    			if(intWeek == intCurrWeek) // Weekly data accumulate
    			{
    				intWeekCount[intType]++;
    				dWeekSum[intType] += dValue;
    			}
    			else
    			{
    				// A key of -1 means no week is open yet, so the first record flushes nothing.
    				if(intCurrWeek >= 0)
    				{
    					// A type with no readings that week adds no item, so the ear and forehead
    					// weekly lists can differ in length.
    					if(intWeekCount[0] > 0)
    						m_ListEarWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum[0]/intWeekCount[0]));
    					if(intWeekCount[1] > 0)
    						m_ListForheadWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum[1]/intWeekCount[1]));
    				}
    					
    				intCurrWeek = intWeek;
    				intWeekCount[0] = intWeekCount[1] = 0;
    				dWeekSum[0] = dWeekSum[1] = 0.0;
    				
    				// The new week starts with this record already counted for its type.
    				intWeekCount[intType] = 1;
    				dWeekSum[intType] = dValue;
    				
    				// Moves c back to Sunday for the start label, forward 6 days to Saturday for
    				// the end label, then by intDay - 7. The net shift is 0, so c is back on the
    				// record's day before the month code below reads it.
    				int intDay = c.get(Calendar.DAY_OF_WEEK);
    				c.add(Calendar.DATE, -intDay + 1);
    				
    				strWeekStart = String.format("%02d", c.get(Calendar.MONTH) + 1) + "/" + String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-";
    				
    				c.add(Calendar.DATE, 6);
    				
    				strWeekEnd = String.format("%02d", c.get(Calendar.MONTH) + 1) + "/" + String.format("%02d", c.get(Calendar.DAY_OF_MONTH)); 
    				
    				c.add(Calendar.DATE, intDay - 7);
    			}
    			
    			// Grouped the same way as weeks, using the month key. The labels come from c,
    			// which the week code has already restored.
    			if(intMonth == intCurrMonth)
    			{
    				intMonthCount[intType]++;
    				dMonthSum[intType] += dValue;;
    			}
    			else
    			{
    				if(intCurrMonth >= 0)
    				{
    					if(intMonthCount[0] > 0)
    						m_ListEarMonthly.add(new DataItem(strYear, strMonth, dMonthSum[0]/intMonthCount[0]));
    					if(intMonthCount[1] > 0)
    						m_ListForheadMonthly.add(new DataItem(strYear, strMonth, dMonthSum[1]/intMonthCount[1]));
    				}
    					
    				intCurrMonth = intMonth;	
    				intMonthCount[0] = intMonthCount[1] = 0;
    				dMonthSum[0] = dMonthSum[1] = 0.0;
    				
    				intMonthCount[intType] = 1;
    				dMonthSum[intType] = dValue;
    				
    				strYear = "" + c.get(Calendar.YEAR);
    				
    				// In Chinese mode the month label is the number followed by 月; otherwise it is
    				// the locale's short month name.
    				if(DrawerActivity.isCht)
    					strMonth = (c.get(Calendar.MONTH) + 1) + "月";
    				else
    					strMonth = tmf.format(c.getTime());
    			}
    		}
        	
        	// Flushes the last open week and month, which no later record could close.
        	if(intCurrWeek >= 0)
			{
				if(intWeekCount[0] > 0)
					m_ListEarWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum[0]/intWeekCount[0]));
				if(intWeekCount[1] > 0)
					m_ListForheadWeekly.add(new DataItem(strWeekEnd, strWeekStart, dWeekSum[1]/intWeekCount[1]));
			}
        	if(intCurrMonth >= 0)
        	{
				if(intMonthCount[0] > 0)
					m_ListEarMonthly.add(new DataItem(strYear, strMonth, dMonthSum[0]/intMonthCount[0]));
				if(intMonthCount[1] > 0)
					m_ListForheadMonthly.add(new DataItem(strYear, strMonth, dMonthSum[1]/intMonthCount[1]));
        	}
				
    		
    		m_dCurrValue = dValue;
        }
        
        cursor.close();
        
    	Log.d(TAG, "max=" + dMax + " min=" + dMin);
    	
    	// Graduation step; with fewer than two records, or all values equal, the scale starts at one step
    	double dGap = 0;
    	if(intCount > 1 && dMax > dMin)
    	{
    		// For example, min 36.0 and max 38.0 give a gap of 0.5, labels 36.5/37.0/37.5/38.0 and
    		// a range of 2.0. The lowest value sits on the baseline and the highest on the top
    		// graduation.
    		dGap = (dMax - dMin) / 4;
    	}
    	else if(intCount >= 1)
    	{
    		// A single value v, or several all equal to v, gives a gap of v/4 and labels from 2v/4 to 5v/4. For 36.8 the
    		// labels are 18.4/27.6/36.8/46.0, and the point plots at 3/4 of the data height.
    		dGap = dMax / 4;
    		dMin = dGap;
    	}
    	else
    	{
    		dMax = 50.0;
    		// With no records: 50/4/10 + 0.5 = 1.75, which rounds to 2, so the gap is 20. The
    		// labels become 40.0/60.0/80.0/100.0 with m_fValueMin 20 and a range of 80.
    		dGap = 10.0 * Math.round((dMax / 4.0) / 10.0 + 0.5);
    		dMin = dGap;
    	}
    	
    	m_strGraduations.clear();
    	// The labels start one gap above dMin, so dMin itself is the unlabelled baseline and the
    	// fourth label equals dMin + range.
    	m_strGraduations.add(String.format("%.1f", (dMin + dGap)));
    	m_strGraduations.add(String.format("%.1f", (dMin + dGap * 2)));
    	m_strGraduations.add(String.format("%.1f", (dMin + dGap * 3)));
    	m_strGraduations.add(String.format("%.1f", (dMin + dGap * 4)));
    	
    	// Turns the double into a float by way of its decimal string.
    	m_fValueRange = Float.valueOf(String.valueOf(dGap * 4));
    	m_fValueMin = (float)dMin;
    	
    	Log.d(TAG, "max=" + dMax + " min=" + dMin + " gap=" + dGap + " m_fValueRange=" + m_fValueRange + " m_fValueMin=" + m_fValueMin);
    }
    
    /**
     * Snaps the chart after a touch ends. Every 50 ms it compares the scroll position with the one
     * saved before the wait. Once the position stops changing, the fling is over, and it scrolls
     * so the highlighted item sits exactly under the indicator. While the view is still moving, it
     * calls itself again with the new position.
     */
    private void setScrollPosition()
    {
    	final int position = m_HorizontalScrollView.getScrollX();
    	
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if(position == m_HorizontalScrollView.getScrollX())
    				m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(), 0);
    			else
    				setScrollPosition();
    		}
    	}, 50);
    }
    
    /**
     * The fixed left column: a filled block above the bottom strip, with four tick marks and the
     * graduation labels placed at 1/5 to 4/5 of the height above the baseline.
     */
    private class TrendChart1 extends View
    {
    	Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect();
		Rect bounds = new Rect();
		
        public TrendChart1(Context context)
        {
        	super(context);
        	
        	paint.setAntiAlias(true);
        	paint.setStyle(Paint.Style.FILL);
        	paint.setStrokeWidth(1);
		}
        
        @Override
		public void onDraw(Canvas canvas)
		{
        	canvas.getClipBounds(rect);
        	
        	float fViewWidth = rect.width();
        	float fViewHeight = rect.height();
        	
        	float fBottomHeight = m_fBottomHeight;
        	
        	// Baseline at the top of the bottom strip; the rest of the height is the plot area.
        	float fY1 = rect.bottom - fBottomHeight;
        	fViewHeight -= fBottomHeight;
        	
        	paint.setColor(m_intBlockColor);
        	canvas.drawRect(0, 0, rect.right, fY1, paint);
        	paint.setColor(m_intDividorLineColor);
        	canvas.drawLine(rect.left, fY1, rect.right, fY1, paint);
        	
        	// Spacing matches TrendScrollChart's data height (4/5 of the plot area). Label 3
        	// therefore lines up with a value of m_fValueMin + m_fValueRange.
        	float fGraduationDiffier = fViewHeight / 5;
        	
        	// Each label is centred 2 dp left of the column's middle and vertically on its tick,
        	// using bounds measured from that label.
        	float fGraduationTextCenter = fViewWidth / 2 - 2 * m_fUnitSize;
        	
        	paint.setTextSize(16 * m_fUnitSize);
        	paint.setColor(m_intTextColorGray);
        	
        	// Steps upward from the baseline, drawing labels 0 to 3 in order, lowest first.
        	fY1 -= fGraduationDiffier;
        	canvas.drawLine(rect.right - 4 * m_fUnitSize, fY1, rect.right, fY1, paint);
        	paint.getTextBounds(m_strGraduations.get(0), 0, m_strGraduations.get(0).length(), bounds);
        	canvas.drawText(m_strGraduations.get(0), fGraduationTextCenter - bounds.width() / 2, fY1 + bounds.height() / 2, paint);
        	
        	fY1 -= fGraduationDiffier;
        	canvas.drawLine(rect.right - 4 * m_fUnitSize, fY1, rect.right, fY1, paint);
        	paint.getTextBounds(m_strGraduations.get(1), 0, m_strGraduations.get(1).length(), bounds);
        	canvas.drawText(m_strGraduations.get(1), fGraduationTextCenter - bounds.width() / 2, fY1 + bounds.height() / 2, paint);
        	
        	fY1 -= fGraduationDiffier;
        	canvas.drawLine(rect.right - 4 * m_fUnitSize, fY1, rect.right, fY1, paint);
        	paint.getTextBounds(m_strGraduations.get(2), 0, m_strGraduations.get(2).length(), bounds);
        	canvas.drawText(m_strGraduations.get(2), fGraduationTextCenter - bounds.width() / 2, fY1 + bounds.height() / 2, paint);
        	
        	fY1 -= fGraduationDiffier;
        	canvas.drawLine(rect.right - 4 * m_fUnitSize, fY1, rect.right, fY1, paint);
        	paint.getTextBounds(m_strGraduations.get(3), 0, m_strGraduations.get(3).length(), bounds);
        	canvas.drawText(m_strGraduations.get(3), fGraduationTextCenter - bounds.width() / 2, fY1 + bounds.height() / 2, paint);        
		}
    }
        
    /**
     * The overlay header: baseline, a vertical indicator line, a title, the highlighted value with
     * its unit, and the ear or forehead source label.
     */
    private class TrendChart2 extends View
    {
    	Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect();
		Rect bounds = new Rect();
		
        public TrendChart2(Context context)
        {
        	super(context);
        	
        	paint.setColor(m_intDividorLineColor);
        	paint.setStrokeWidth(1);
		}
        
        @Override
		public void onDraw(Canvas canvas)
		{
        	canvas.getClipBounds(rect);
        	
        	float fViewWidth = rect.width();
        	float fViewHeight = rect.height();
        	
        	float fBottomHeight = m_fBottomHeight;
        	
        	float fY1 = rect.bottom - fBottomHeight;
        	fViewHeight -= fBottomHeight;
        	
        	// Draw lines
        	paint.setColor(m_intDividorLineColor);
        	paint.setStrokeWidth(1);
        	canvas.drawLine(0, fY1, rect.right, fY1, paint);
        	
        	// 7/12 of the width, the same fraction TrendScrollChart uses for m_fIndicatorX, so the
        	// line marks the item that is highlighted.
        	float fX = 7 * fViewWidth / 12;
        	
        	paint.setColor(m_intIndicatorLineColor);
        	paint.setStrokeWidth(2);
        	canvas.drawLine(fX, rect.top, fX, fY1, paint);
        	
        	paint.setColor(m_intTextColorDarkGray);
        	paint.setTextSize(18 * m_fUnitSize);
        	paint.getTextBounds(m_strTemperatureTemp, 0, m_strTemperatureTemp.length(), bounds);
        	canvas.drawText(m_strTemperatureTemp,  10 * m_fUnitSize, bounds.height(), paint);
        	
        	paint.setColor(m_intTextColorValue);
        	paint.setTextSize(24 * m_fUnitSize);
        	// Rounds to two decimals before formatting; 36.876 becomes 3688 and then 36.88.
        	String strCurrValue = Util.doubleTrans(Math.round(m_dCurrValue * 100) / 100.0);
        	paint.getTextBounds(strCurrValue, 0, strCurrValue.length(), bounds);
        	float fTextY = bounds.height();
        	canvas.drawText(strCurrValue, fX + 10 * m_fUnitSize, fTextY, paint);
        	
        	paint.setColor(m_intTextColorLiteGray);
        	paint.setTextSize(14 * m_fUnitSize);
        	paint.getTextBounds(m_strUnit, 0, m_strUnit.length(), bounds);
        	canvas.drawText(m_strUnit, fX + 10 * m_fUnitSize, fTextY + bounds.height() + 5 * m_fUnitSize, paint);
			
        	String strTemp;
			if(m_intUsingType == 0)
				strTemp = m_strEarTemp;
			else
				strTemp = m_strForheadTemp;
			// Drawn with the unit's paint on the unit's line, at the left margin.
			canvas.drawText(strTemp,  10 * m_fUnitSize, fTextY + bounds.height() + 5 * m_fUnitSize, paint);
		}
    }
	
	/**
	 * The wide chart inside the scroll view. Items are one sixth of the parent width apart, and
	 * item 0 sits at the indicator. The item inside the indicator band is highlighted, and its
	 * value goes to TrendChart2.
	 */
	private class TrendScrollChart extends View
	{
		Paint paint1 = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Paint paint2 = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Paint paint3 = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect();
		Rect bounds = new Rect();
		
		float m_fItemHalfWidth;
		float m_fItemWidth;
		float m_fIndicatorX;
		float m_fCurrentItemX;

		public TrendScrollChart(Context context)
		{
			super(context);
			
			paint1.setColor(m_intTextColorValue);
			paint1.setStyle(Paint.Style.FILL);
			paint1.setStrokeWidth(m_fUnitSize);
			
			paint2.setStyle(Paint.Style.FILL);
			paint2.setTextSize(13 * m_fUnitSize);
			paint2.setStrokeWidth(1);
			// Measured once here; every label is centred using the width of "22:22", whatever its
			// actual text.
			paint2.getTextBounds("22:22", 0, 5, bounds);
			
			paint3.setStyle(Paint.Style.FILL);
			paint3.setTextSize(12 * m_fUnitSize);
			paint3.setTypeface(Typeface.DEFAULT_BOLD);
			paint3.setStrokeWidth(1);
		}	
    	
    	/**
    	 * Width = parentWidth * ((n - 1)/6 + 1), so scrolling fully right puts the last item under
    	 * the indicator. For example, with n = 7 and a parent of 1200 px, items sit 200 px apart
    	 * from x = 700 to 1900. The width is 2400, so the largest scroll is 1200, which puts the
    	 * last item at 700 on screen. With n = 0 the width is 5/6 of the parent.
    	 */
    	@Override
    	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    	{
    		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    		float fScrollWidth;
    		
    		fScrollWidth = (m_DataList.size() -1) / 6.0f + 1;
    		fScrollWidth *= parentWidth;
    		
    		m_fItemHalfWidth = parentWidth / 12.0f;
    		m_fItemWidth = m_fItemHalfWidth * 2;
    		// The indicator is at 7 half-items, that is 7/12 of the parent width, the same point
    		// as TrendChart2's line.
    		m_fIndicatorX = m_fItemHalfWidth * 7;
    		
    		setMeasuredDimension((int)fScrollWidth, parentHeight);
    	}
		
		/**
		 * The clip rectangle gives the part being drawn, and items are placed relative to its left
		 * edge. Points off to the left are skipped, except that their line to the next point is
		 * still drawn. The loop stops once a point lies past the right edge.
		 */
		@Override
		public void onDraw(Canvas canvas)
		{
			canvas.getClipBounds(rect);
			
	    	float fViewWidth = rect.width();
	    	float fViewHeight = rect.height();
	    	
	    	float fBottomHeight = m_fBottomHeight;
	    	
	    	fViewHeight -= fBottomHeight;
	    	
	    	// Four fifths of the plot height covers the value range, matching TrendChart1's tick
	    	// at 4/5.
	    	float fDataHeight = fViewHeight * 4 / 5;
	    	
	    	// The middle of the bottom strip. The time is drawn just above it and the date just
	    	// below.
	    	float fDateY1 = rect.bottom - fBottomHeight / 2;
	    	
	    	float fDataY1 = rect.bottom - fBottomHeight;
	    	
	    	float fTextPadding = m_fUnitSize;
	    	
	    	int num = m_DataList.size();
	    	if(num > 0)
	    	{
		    	int intRadius = 3 * (int)(m_fUnitSize);
		    			    	
		    	float fX1, fY1, fY2;
		    	
		    	double dValue1, dValue2;
		    	String strDate, strTime;
		    	
		    	DataItem item = m_DataList.get(0);
		    	
		    	dValue1 = item.value;
		    	dValue2 = 0.0;
		    	
		    	strTime = item.time;
		    	strDate = item.date;
		    	
		    	fX1 = m_fIndicatorX;
		    	// Maps the value linearly: m_fValueMin lands on the baseline and m_fValueMin +
		    	// m_fValueRange lands 4/5 of the way up.
		    	fY1 = fDataY1 - (float)(dValue1 - m_fValueMin) / m_fValueRange * fDataHeight;
		    	
		    	// Values below m_fValueMin are clamped to the baseline instead of being drawn
		    	// inside the label strip.
		    	if(fY1 > fDataY1)
					fY1 = fDataY1;
		    	
		    	float fDateX = fX1 - bounds.width()/2;
		    	float fTimeY = fDateY1 - fTextPadding;
		    	float fDateY = fDateY1 + fTextPadding + bounds.height();
		    	
		    	canvas.drawCircle(fX1, fY1, intRadius, paint1);
		    	if(fX1 + m_fItemHalfWidth > rect.left)
		    	{
		    		// An item is highlighted when its offset from rect.left falls within half an
		    		// item of the indicator. For example, with half-width 100, indicator 700 and
		    		// rect.left 400, any x from 1000 up to but not including 1200 matches.
		    		if(fX1 - rect.left >= m_fIndicatorX - m_fItemHalfWidth && fX1 - rect.left < m_fIndicatorX + m_fItemHalfWidth)
		    		{
		    			paint2.setColor(m_intTextColorCurrentDate);
		    			paint3.setColor(m_intTextColorCurrentDate);
		    			
		    			// This also sets m_fCurrentItemX, which getCurrentItemOffsetPosition uses
		    			// for snapping.
		    			m_dCurrValue = item.value;
		    			
		    			m_fCurrentItemX = fX1;
		    		}
		    		else
		    		{
		    			paint2.setColor(m_intTextColorDarkGray);
		    			paint3.setColor(m_intTextColorDarkGray);
		    		}
			    	canvas.drawText(strTime, fDateX, fTimeY, paint2);
			    	canvas.drawText(strDate, fDateX, fDateY, paint3);
		    	}
		    
		    	// Each later item sits one item width to the right of the one before.
		    	float fX2 = fX1 + m_fItemWidth;
		    	
		    	for(int i=1; i<num; i++)
		    	{
		    		item = m_DataList.get(i);
		    		
		    		dValue2 = item.value;
		    		strTime = item.time;
		    		strDate = item.date;
		    		fY2 = fDataY1 - (float)(dValue2 - m_fValueMin) / m_fValueRange * fDataHeight;
		    		
		    		if(fY2 > fDataY1)
						fY2 = fDataY1;
		    		
		    		float fDateX2 = fX2 - bounds.width() / 2;
		    		
		    		// The line from the previous point is drawn even when that point lies off to
		    		// the left, so the curve enters the view unbroken.
		    		if(fX2 + m_fItemHalfWidth > rect.left)
		    		{
		    			canvas.drawLine(fX1, fY1, fX2, fY2, paint1);
		    			
		    			canvas.drawCircle(fX2, fY2, intRadius, paint1);
		    			
		    			if(fX2 - rect.left >= m_fIndicatorX - m_fItemHalfWidth && fX2 - rect.left < m_fIndicatorX + m_fItemHalfWidth)
		    			{
		    				paint2.setColor(m_intTextColorCurrentDate);
		    				paint3.setColor(m_intTextColorCurrentDate);
		    				
		    				m_dCurrValue = dValue2;
		    				
		    				m_fCurrentItemX = fX2;
		    			}
		    			else
		    			{
		    				paint2.setColor(m_intTextColorDarkGray);
		    				paint3.setColor(m_intTextColorDarkGray);
		    			}
		    			
		    			canvas.drawText(strTime, fDateX2, fTimeY, paint2);
		    			canvas.drawText(strDate, fDateX2, fDateY, paint3);
		    		}
		    		
			    	fX1 = fX2;
			    	fY1 = fY2;
			    	
			    	fX2 += m_fItemWidth;
			    	
			    	// Stops once the last drawn point is more than half an item past the right
			    	// edge; nothing further could show.
			    	if(fX1 - m_fItemHalfWidth > rect.right)
			    		break;
		    	}
	    	}
	    	else
	    	{
				// An empty list shows 0 as the current value.
				m_dCurrValue = 0.0;
	    	}
	    	
	    	// Repaints the header so it shows the value picked during this draw.
	    	m_TrendChart2.invalidate();
	    	
		}
		
		/**
		 * The scroll offset that puts the highlighted item under the indicator. Item k sits at
		 * m_fIndicatorX + k * m_fItemWidth, so this returns k * m_fItemWidth, rounded toward zero
		 * to an int.
		 */
		public int getCurrentItemOffsetPosition()
		{
			return (int)(m_fCurrentItemX - m_fIndicatorX);
		}
	}
}
