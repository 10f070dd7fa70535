package tw.com.Drameza.HealthClass;

import android.app.Activity;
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

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Util.Util;

public class GlucoseTrendFragment extends Fragment
{
	private static final String TAG = "DrameZa";
	private ImageView m_imgMenu;			// Menu image
	private HorizontalScrollView m_HorizontalScrollView;
	private CheckBox m_btnAll;
	private CheckBox m_btnFasting;
	private TrendChart1 m_TrendChart1;		// Custom view for left data block
	private TrendChart2 m_TrendChart2;		// Custom view for top data block
	private TrendScrollChart m_TrendScrollChart;		// Custom view for scroll chart

	DrawerActivity m_Activity;
	int m_intUsingType;         // Data type shown: 0-Glucose, otherwise Cholesterol

	// Values from resource file
	float m_fUnitSize;			// DP unit size
	float m_fBottomHeight;		// Date block height
	int m_intUnitType;			// Using type of blood glucose unit
	int m_intChartWidth;		// Width of chart area
	int m_intChartHeight;		// Height of chart area
	int m_intTextColorLiteGray;	// Text color of light gray
	int m_intTextColorGray;		// Text color of gray
	int m_intTextColorDarkGray;	// Text color of dark gray
	int m_intTextColorCurrentDate;	// Text color of date for current item
	int m_intTextColorValue;	// Text color of values
	int m_intDividorLineColor;	// Line color of dividor between sub-chart
	int m_intIndicatorLineColor; // Line color of indicator on data chart
	int m_intDataLineColor;		// Line color of data lines on data chart
	int m_intBlockColor;		// Background color of block
	String[] m_strTimeTypes=new String[3];	// Time types of blood glucose: before meal, after meal, before bed
	String m_strGlucose;		// String value for glucose
	String m_strGlucoseUnit;	// String value for glucose unit
	String m_strChol;			// String value for cholesterol
	String m_strCholUnit;		// String value for cholesterol unit

	// Variables for current display chart
	int m_intCurrTimeType;		// Time type of selected chart item
	double m_dCurrValue;		// Value of selected chart item
	int m_intSelectedButton = 0; // All: 0, Fasting: 1
	String[] m_strUnits = new String[2];		// String value array for settings data unit (mg/dl, mmol/L)
	List<String> m_strGraduations=new ArrayList<>();// Graduation string list, from bottom to top
	float m_fValueRange;		// Range of value data
	double m_dValueMin;			// Minimum value of data

	// Data lists for each data type
	private List<DataItem> m_ListGlucoseAll = new ArrayList<>();
	private List<DataItem> m_ListGlucoseFasting = new ArrayList<>();
	private List<DataItem> m_ListCholAll = new ArrayList<>();
	private List<DataItem> m_ListCholFasting = new ArrayList<>();
	private List<DataItem> m_DataList = m_ListGlucoseAll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_Activity = (DrawerActivity) activity;
		
		m_strUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		m_intUnitType = m_Activity.getGlucoseType(); //Blood glucose type 0=mg/dl 1=mmol/L
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vChart1,vChart2;
		View tabview;

		// This must run before readResources and after onAttach, because it depends on
		// m_intUnitType and m_Activity being set there.
		readData();			// Read data from database and process max, min values
		readResources();	// Get resources from resource file
		View rootview= inflater.inflate(R.layout.layout_glucose_trend, container, false);

		tabview = rootview.findViewById(R.id.fragment_tab); // Bottom tab
		m_btnAll = (CheckBox)rootview.findViewById(R.id.btn_all);
		m_btnFasting = (CheckBox)rootview.findViewById(R.id.btn_fasting);
		m_imgMenu = (ImageView)rootview.findViewById(R.id.img_menu);

		vChart1 = (ViewGroup)rootview.findViewById(R.id.chart1); // Layout container for left data block
		vChart2 = (ViewGroup)rootview.findViewById(R.id.chart2); // Layout container for top data block
		m_HorizontalScrollView = (HorizontalScrollView)rootview.findViewById(R.id.chart_scrollview); // Layout container for middle block
		// The chart is drawn in software, and onDraw treats its clip bounds as the visible window,
		// so fDrawX - rect.left is the x position on screen.
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		m_TrendChart1=new TrendChart1(m_Activity);
		m_TrendChart2=new TrendChart2(m_Activity);

		Util.setFragmentTab(tabview, 2, R.color.glucose_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_glucose_trend_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.glucose_color));

		m_HorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
					setScrollPosition();
				// Returning false lets the scroll view still handle the touch itself. ACTION_UP
				// only starts the snap polling.
				return false;
			}
		});
		vChart1.addView(m_TrendChart1);
		vChart2.addView(m_TrendChart2);
		// Add data chart into horizontal scroll layout
		addScrollContent();

		// Bottom tab onclick
		LinearLayout layoutHistory= (LinearLayout)tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck= (LinearLayout)tabview.findViewById(R.id.tab_check);
		LinearLayout layoutGoal= (LinearLayout)tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder= (LinearLayout)tabview.findViewById(R.id.tab_reminder);

		m_btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Glucose records: all
				if (m_intSelectedButton!=0)
				{
					m_intSelectedButton = 0;
					m_btnFasting.setChecked(false);
					if(m_intUsingType==0) m_DataList = m_ListGlucoseAll;
					else m_DataList = m_ListCholAll;
					addScrollContent();
				}
				// Clicking a CheckBox toggles it, so the selected button is re-checked. Otherwise
				// a second click on it would leave neither button checked.
				m_btnAll.setChecked(true);
			}
		});

		m_btnFasting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Glucose records: fasting
				if (m_intSelectedButton!=1)
				{
					m_intSelectedButton = 1;
					m_btnAll.setChecked(false);
					if(m_intUsingType==0) m_DataList = m_ListGlucoseFasting;
					else m_DataList = m_ListCholFasting;
					addScrollContent();
				}
				m_btnFasting.setChecked(true);
			}
		});

		layoutHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GlucoseHistoryFragment newFragment = new GlucoseHistoryFragment();
				m_Activity.SetFragment(newFragment);
			}
		});

		layoutCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GlucoseCheckFragment newFragment = new GlucoseCheckFragment();
				m_Activity.SetFragment(newFragment);
			}
		});

		layoutGoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GlucoseGoalFragment newFragment = new GlucoseGoalFragment();
				m_Activity.SetFragment(newFragment);
			}
		});


		layoutReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GlucoseReminderFragment newFragment = new GlucoseReminderFragment();
				m_Activity.SetFragment(newFragment);
			}
		});

		return rootview;
	}

	/**
	 * Read values from resource files
	 */
	private void readResources()
	{
		Context context=m_Activity;
		m_fUnitSize = getResources().getDimension(R.dimen.dp1);
		// 40 dp is reserved at the bottom for the time and date labels.
		m_fBottomHeight=4*10*m_fUnitSize;
		m_strGlucose=context.getResources().getString(R.string.glucose);
		m_strTimeTypes[0]=context.getResources().getString(R.string.str_glucose_before_meal);
		m_strTimeTypes[1]=context.getResources().getString(R.string.str_glucose_after_meal);
		m_strTimeTypes[2]=context.getResources().getString(R.string.str_glucose_before_bed);
		m_strChol=context.getResources().getString(R.string.str_glucose_cholesterol);

		// Cholesterol uses the same two unit strings as glucose, chosen by the same setting.
		m_strGlucoseUnit=m_strUnits[m_intUnitType];
		m_strCholUnit=m_strUnits[m_intUnitType];

		m_intTextColorLiteGray=context.getResources().getColor(R.color.trend_text_litegray);
		m_intTextColorGray=context.getResources().getColor(R.color.trend_text_gray);
		m_intTextColorDarkGray=context.getResources().getColor(R.color.trend_text_darkgray);
		m_intTextColorCurrentDate=context.getResources().getColor(R.color.trend_text_currentdate);
		m_intTextColorValue=context.getResources().getColor(R.color.glucose_color);
		m_intDividorLineColor=context.getResources().getColor(R.color.trend_line_dividor);
		m_intIndicatorLineColor=context.getResources().getColor(R.color.trend_line_indicator);
		m_intDataLineColor=context.getResources().getColor(R.color.glucose_color);
		m_intBlockColor=context.getResources().getColor(R.color.trend_block1);
	}

	//----------------------------------------------------------------------------------------------
	//          Chart
	//----------------------------------------------------------------------------------------------

	// Rebuild scroll chart with current data list and scroll to the right end
	private void addScrollContent()
	{
		// A fresh view is needed so onMeasure runs again with the size of the newly chosen data
		// list.
		m_TrendScrollChart = new TrendScrollChart(m_Activity);
		m_HorizontalScrollView.removeAllViews();
		m_HorizontalScrollView.addView(m_TrendScrollChart);

		final Handler handler = new Handler();
		// The delay gives the new chart a layout pass, so its measured width exists before
		// scrolling right to the latest reading.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_HorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);   // 0.1 second
	}

	/**
	 * Read data from database and process max, min values
	 *	Type=(0-Glucose 1-Cholesterol)
	 *	Time Type=(0-BeforeMeal 1-AfterMeal 2-BeforeBed)
	 */
	public void readData()
	{
		// where string
		String account=m_Activity.getAccount();
		String where="ACCOUNT= ?";
		String[] whereArgs=new String[]{String.valueOf(account)};

		double value=0,max=0,min=0;
		int i,timetype=0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdftime=new SimpleDateFormat("HH:mm");
		int languageDateType = Util.languageDateType(m_Activity);
		SimpleDateFormat sdfdate;
		if(languageDateType == 1){
            // When Util.languageDateType returns 1, the day comes before the month.
            sdfdate=new SimpleDateFormat("dd'/'MM");
        }else{
            sdfdate=new SimpleDateFormat("MM'/'dd");
        }
		Date ddate;
		String strtime="";
		String strdate="";

		// query data from database
		Cursor c = m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI, GlucoseTable.Projection, where, whereArgs, "DATE ASC");
		int intCount=c.getCount();
		if(c.moveToFirst())
		{
			int intType;
			for(i=0;i< c.getCount();i++)
			{
				c.moveToPosition(i);
				// Get index
				intType=c.getInt(2);	//0-Glucose 1-Cholesterol
				timetype=c.getInt(9);	//0-BeforeMeal  1-AfterMeal  2-BeforeBed
				value =c.getDouble(3);
				String date =c.getString(5);

				// If unit type of settings is mmol/L, change value to mmol/L
				if(m_intUnitType==1)
				{
					if (intType==0) value=Util.glucosemgdL2mmolL(value);
					else if (intType==1) value=Util.cholesterolmgdL2mmolL(value);
				}
				// Set max, min values
				if(i==0)
				{
					max=value;
					min=value;
				}
				else
				{
					if(value<min) min=value;
					if(value>max) max=value;
				}

				// date string from database is as follows: 2014-09-08T10:02:01
				try {
					ddate=sdf.parse(date);
					strdate=sdfdate.format(ddate);
					strtime=sdftime.format(ddate);
				} catch (ParseException e) {
					ddate=new Date();
					strtime="";
					strdate=strtime;
					e.printStackTrace();
				}

				// Set data list: all list and fasting list
				if (intType==0) // Glucose
				{
					m_ListGlucoseAll.add(new DataItem(strdate, strtime, value, timetype));
					// Only before-meal readings (time type 0) go into the fasting list.
					if(timetype == 0) m_ListGlucoseFasting.add(new DataItem(strdate, strtime, value, timetype));
				}
				else			// Cholesterol
				{
					m_ListCholAll.add(new DataItem(strdate, strtime, value, timetype));
					if(timetype == 0) m_ListCholFasting.add(new DataItem(strdate, strtime, value, timetype));
				}
			}
			// The top block shows the last row in date order, of either type, until the scroll
			// chart's first draw replaces it.
			m_dCurrValue=value;
			m_intCurrTimeType=timetype;
		}

		c.close();

		Log.d(TAG, "max=" + max + " min=" + min);
		double temp,disp;		// data for graduation line
		// The bottom of the axis (min) gets no label, and four steps of disp sit above it. With
		// one reading of 123, max becomes 130, disp becomes round(3.25+0.5)*10 = 40 and min
		// becomes 40, so the labels are 80, 120, 160 and 200. With no rows, max stays 0, which
		// gives max 10, disp 10 and min 10.
		if(intCount<=1)			// Current fragment only has one data item
		{
			max=((double)Math.round(max/10+0.5))*10;
			disp=((double)Math.round(max/4f/10+0.5))*10;
			min=disp;
		}
		else
		{
			// Adds a 10-unit margin and rounds up to a multiple of 10. For readings from 87 to
			// 123, max = round(13.8)*10 = 140 and min = round(7.2)*10 = 70. Then disp =
			// round(1.75+0.5)*10 = 20, which gives labels 90, 110, 130 and 150.
			max=((double)Math.round((max+10)/10+0.5))*10;
			if(min>10) min=((double)Math.round((min-10)/10-0.5))*10;
			else min=0;

			disp=((double)Math.round((max-min)/4f/10+0.5))*10;
		}

		// Add graduation value into graduation list
		m_strGraduations.clear();

		temp=min+disp;
		m_strGraduations.add(String.valueOf((int)temp));
		temp=2*disp+min;
		m_strGraduations.add(String.valueOf((int)temp));
		temp=3*disp+min;
		m_strGraduations.add(String.valueOf((int)temp));
		temp=4*disp+min;
		m_strGraduations.add(String.valueOf((int)temp));

		// The scroll chart divides by this range. Here max-min is at least 20, and the single-item
		// branch gives disp of at least 10 for non-negative readings, so for such readings the
		// range is never zero.
		m_fValueRange=Float.valueOf(String.valueOf(4*disp));
		m_dValueMin=min;
		Log.d(TAG, "max="+max+" min="+min+" gap="+disp+" m_fValueRange="+m_fValueRange+" m_dValueMin="+m_dValueMin);
	}

	// Once scrolling has stopped, snap the chart to the current item
	private void setScrollPosition()
	{
		final int position = m_HorizontalScrollView.getScrollX();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Polls every 50 ms until the scroll position stops changing between two checks.
				// This lets a fling finish before snapping to the current item.
				if(position==m_HorizontalScrollView.getScrollX())
					m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(),0);
				else setScrollPosition();
			}
		}, 50);   // 0.05 second
	}

	//----------------------------------------------------------------------------------------------
	//          Data Item
	//----------------------------------------------------------------------------------------------
	private class DataItem			// Data item
	{
		public String date;			// Date string that will be shown at bottom
		public String time;			// Time string that will be shown at bottom
		public double value;		// Glucose or cholesterol value
		public int timetype;		// Time type: 0-BeforeMeal 1-AfterMeal 2-BeforeBed

		public DataItem(String strdate, String strtime, double value, int type)
		{
			date=strdate;
			time=strtime;
			this.value=value;
			timetype=type;
		}
	}

	//----------------------------------------------------------------------------------------------
	//          Custom view for left data block
	//----------------------------------------------------------------------------------------------
	private class TrendChart1 extends View
	{
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Rect rect=new Rect();
		Rect bounds=new Rect();

		public TrendChart1(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
		}

		/**
         * Draw method of chart view
         * @param canvas canvas value
         */
		@Override
		public void onDraw(Canvas canvas) {
			// Get canvas size
			canvas.getClipBounds(rect);
			float fViewWidth,fViewHeight;
			fViewWidth=rect.width();
			fViewHeight=rect.height();

			float fChartTop = 0, fChartLeft = 0;
			float fChartBottom=rect.bottom-m_fBottomHeight;		// Y value of chart bottom
			float fChartWidth = fViewWidth;
			float fChartHeight = fViewHeight-m_fBottomHeight;	// Height of chart

			// Draw background
			paint.setColor(m_intBlockColor);
			canvas.drawRect(fChartLeft, fChartTop, rect.right, fChartBottom, paint);

			// Draw bottomline of chart
			paint.setColor(m_intDividorLineColor);
			canvas.drawLine(rect.left, fChartBottom, rect.right, fChartBottom, paint);

			float fItemHeight = fChartHeight/5;
			float fTextCenter = fChartWidth/2-2*m_fUnitSize;
			paint.setTextSize(16*m_fUnitSize);
			paint.setColor(m_intTextColorGray);

			float fxStart= rect.right-4*m_fUnitSize;		// Start x value of graduation line
			fChartBottom-=fItemHeight;
			canvas.drawLine(fxStart, fChartBottom, rect.right, fChartBottom, paint);
			// readData always adds exactly four graduations, indexes 0 to 3, drawn from the lowest
			// row line upward.
			paint.getTextBounds(m_strGraduations.get(0), 0, m_strGraduations.get(0).length(), bounds);
			canvas.drawText(m_strGraduations.get(0), fTextCenter-bounds.width()/2,
					bounds.height()/2+fChartBottom, paint);

			fChartBottom-=fItemHeight;
			canvas.drawLine(fxStart, fChartBottom, rect.right, fChartBottom, paint);
			paint.getTextBounds(m_strGraduations.get(1), 0, m_strGraduations.get(1).length(), bounds);
			canvas.drawText(m_strGraduations.get(1), fTextCenter-bounds.width()/2,
					bounds.height()/2+fChartBottom, paint);

			fChartBottom-=fItemHeight;
			canvas.drawLine(fxStart, fChartBottom, rect.right, fChartBottom, paint);
			paint.getTextBounds(m_strGraduations.get(2), 0, m_strGraduations.get(2).length(), bounds);
			canvas.drawText(m_strGraduations.get(2), fTextCenter-bounds.width()/2,
					bounds.height()/2+fChartBottom, paint);

			fChartBottom-=fItemHeight;
			canvas.drawLine(fxStart, fChartBottom, rect.right, fChartBottom, paint);
			paint.getTextBounds(m_strGraduations.get(3), 0, m_strGraduations.get(3).length(), bounds);
			canvas.drawText(m_strGraduations.get(3), fTextCenter-bounds.width()/2,
					bounds.height()/2+fChartBottom, paint);
		}
	}

	//----------------------------------------------------------------------------------------------
	//          Custom view for top data block
	//----------------------------------------------------------------------------------------------
	private class TrendChart2 extends View
	{
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Rect rect=new Rect();
		Rect bounds=new Rect();

		public TrendChart2(Context context) {
			super(context);
			paint.setColor(m_intDividorLineColor);
			paint.setStrokeWidth(1);
		}

		/**
         * Draw method of chart view
         * @param canvas canvas value
         */
		@Override
		public void onDraw(Canvas canvas) {
			// Get canvas size
			canvas.getClipBounds(rect);

			float fViewWidth,fViewHeight;
			fViewWidth=rect.width();
			fViewHeight=rect.height();

			float fChartBottom=rect.bottom-m_fBottomHeight;		// Y value of chart bottom
			float fChartWidth = fViewWidth;
			float fChartHeight = fViewHeight-m_fBottomHeight;	// Height of chart
			float fChartRight = rect.right;

			// Draw bottom line of chart
			paint.setColor(m_intDividorLineColor);
			paint.setStrokeWidth(1);
			canvas.drawLine(0, fChartBottom, fChartRight, fChartBottom, paint);

			// Draw indicator line to see current data item
			float fIndicatorX = fChartWidth*7/12;
			paint.setColor(m_intIndicatorLineColor);
			paint.setStrokeWidth(2);
			canvas.drawLine(fIndicatorX, rect.top, fIndicatorX, fChartBottom, paint);

			// Draw glucose type: glucose, cholesterol
			String strText=m_intUsingType==0?m_strGlucose:m_strChol;
			paint.setColor(m_intTextColorDarkGray);
			paint.setTextSize(18*m_fUnitSize);
			paint.getTextBounds(strText, 0, strText.length(), bounds);
			canvas.drawText(strText, 10*m_fUnitSize, bounds.height(), paint);

			// Draw value of cuurent data item
			paint.setColor(m_intTextColorValue);
			paint.setTextSize(24*m_fUnitSize);
			// mg/dL values are shown truncated to whole numbers, while mmol/L values are shown in
			// full.
			if(m_intUnitType==0) strText=(int)m_dCurrValue+"";
			else strText=""+m_dCurrValue;
			paint.getTextBounds(strText, 0, strText.length(), bounds);
			float fHeight = bounds.height();
			canvas.drawText(strText, 10*m_fUnitSize+fIndicatorX, fHeight , paint);

			// Draw current unit type(mg/dl) of glucose or cholesterol
			paint.setColor(m_intTextColorLiteGray);
			paint.setTextSize(14 * m_fUnitSize);
			if(m_intUsingType==0) {
                strText=m_strGlucoseUnit;
            } else{
                strText=m_strCholUnit;
            }
			paint.getTextBounds(strText, 0, strText.length(), bounds);
			canvas.drawText(strText, 10*m_fUnitSize+fIndicatorX, bounds.height()+fHeight+2*m_fUnitSize, paint);

			// Draw type of time
			strText=m_strTimeTypes[m_intCurrTimeType];
			canvas.drawText(strText, 10*m_fUnitSize,  bounds.height()+fHeight+2*m_fUnitSize, paint);

		}

	}

	//----------------------------------------------------------------------------------------------
	//          Custom view for scroll chart
	//----------------------------------------------------------------------------------------------
	private class TrendScrollChart extends View
	{
		Paint paint1=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Paint paint2=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Paint paint3=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Rect rect=new Rect();
		Rect bounds=new Rect();
		float m_fIndicatorX;

		float m_fItemWidth;			// Width of one data block on the chart
		float m_fItemHalfWidth;		// Width of half of one data block on the chart
		float m_fCurrentItemX;		// Center position of current

		public TrendScrollChart(Context context) {
			super(context);
			paint1.setColor(m_intTextColorValue);
			paint1.setStyle(Paint.Style.FILL);
			paint1.setStrokeWidth(m_fUnitSize);

			paint2.setStyle(Paint.Style.FILL);
			paint2.setTextSize(13*m_fUnitSize);
			paint2.setStrokeWidth(1);
			// These bounds of a sample time string are kept. Half their width left-offsets each
			// label from its point, and their height places the date line.
			paint2.getTextBounds("22:22", 0, "22:22".length(), bounds);

			paint3.setStyle(Paint.Style.FILL);
			paint3.setTextSize(12*m_fUnitSize);
			paint3.setTypeface(Typeface.DEFAULT_BOLD);
			paint3.setStrokeWidth(1);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int w, h;
			w = MeasureSpec.getSize(widthMeasureSpec);
			h = MeasureSpec.getSize(heightMeasureSpec);

			// The scroll chart is (n-1)/6+1 viewport widths wide, because items are spaced w/6
			// apart. For n=13 that is 3w. Fully scrolled right (scrollX = 2w), the last item lands
			// exactly under the indicator.
			float fWidth = (m_DataList.size() - 1) / 6f + 1;

			float fRealWidth = fWidth * w;

			// Twelve half-items fit in one viewport. The indicator at 7 half-widths is the same
			// 7/12 of the width that TrendChart2 uses for its indicator line, so the two must
			// change together.
			m_fItemHalfWidth = w/12f;
			m_fItemWidth = m_fItemHalfWidth*2;
			m_fIndicatorX = m_fItemHalfWidth*7;
			setMeasuredDimension((int) fRealWidth, h);
		}

		/**
         * Draw method of chart view
         * @param canvas canvas value
         */
		@Override
		public void onDraw(Canvas canvas) {
			// Get canvas size
			canvas.getClipBounds(rect);

			float fViewWidth,fViewHeight;
			fViewWidth=rect.width();
			fViewHeight=rect.height();

			float fChartBottom=rect.bottom-m_fBottomHeight;		// Y value of chart bottom
			float fChartHeight = fViewHeight-m_fBottomHeight;	// Height of chart

			float fDataHeight=fChartHeight*4f/5f;			// Height of data chart
			float fValueY,fPreviousValueY=0;					// Y value of data point
			float fDateY=rect.bottom-m_fBottomHeight/2f;		// Center Y value of date block
			float fTimeY=fDateY-m_fUnitSize,					// Y value of time
					fDateY2=fDateY+m_fUnitSize+bounds.height();	// Y value of date
			int diameter=(int) m_fUnitSize*3;				// Radius of value point circle
			float fYOffset=fChartBottom;						// Bottom point of data chart
			float fDateWidth = bounds.width()/2;
			float fDrawX=m_fIndicatorX;
			float fWidth2 = m_fItemWidth;

			int size = m_DataList.size();
			DataItem item;

			if (size>0)
			{
				item=m_DataList.get(0);
				// Maps a value to a height inside the lower four fifths of the chart. With min 70
				// and range 80, a reading of 110 sits half way up. This four-fifths height matches
				// the five rows in TrendChart1, so the top label lines up with min+range.
				fPreviousValueY = fYOffset-(float)(item.value-m_dValueMin)/m_fValueRange*fDataHeight;
				canvas.drawCircle(fDrawX, fPreviousValueY, diameter, paint1);
				if ((m_fItemHalfWidth + fDrawX) > rect.left)
				{
					// The item whose x on screen lies within half an item of the indicator becomes
					// the current item. If no item falls in that window, the previous current
					// value stays.
					if (fDrawX - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
							fDrawX - rect.left < m_fIndicatorX + m_fItemHalfWidth) {
						paint2.setColor(m_intTextColorCurrentDate);
						paint3.setColor(m_intTextColorCurrentDate);
						m_dCurrValue = item.value;
						m_intCurrTimeType = item.timetype;
						m_fCurrentItemX = fDrawX;
					} else {
						paint2.setColor(m_intTextColorDarkGray);
						paint3.setColor(m_intTextColorDarkGray);
					}
					canvas.drawText(item.time, fDrawX - fDateWidth, fTimeY, paint2);
					canvas.drawText(item.date, fDrawX - fDateWidth, fDateY2, paint3);
				}
				fDrawX += fWidth2;

				for (int i = 1; i < size; i++) {
					item = m_DataList.get(i);

					fValueY = fYOffset - (float) (item.value - m_dValueMin) / m_fValueRange * fDataHeight;
					if ((m_fItemHalfWidth + fDrawX) > rect.left) {
						canvas.drawLine(fDrawX - fWidth2, fPreviousValueY, fDrawX, fValueY, paint1);
						canvas.drawCircle(fDrawX, fValueY, diameter, paint1);

						if (fDrawX - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
								fDrawX - rect.left < m_fIndicatorX + m_fItemHalfWidth) {
							paint2.setColor(m_intTextColorCurrentDate);
							paint3.setColor(m_intTextColorCurrentDate);
							m_dCurrValue = item.value;
							m_intCurrTimeType = item.timetype;
							m_fCurrentItemX = fDrawX;
						} else {
							paint2.setColor(m_intTextColorDarkGray);
							paint3.setColor(m_intTextColorDarkGray);
						}
						canvas.drawText(item.time, fDrawX - fDateWidth, fTimeY, paint2);
						canvas.drawText(item.date, fDrawX - fDateWidth, fDateY2, paint3);
					}
					// The previous y is updated even for items that are off the left edge, so the
					// line into the first visible item starts at the right height. The item just
					// past the right edge is still drawn so the line runs off screen.
					fPreviousValueY = fValueY;
					// Stop once the item drawn is past the visible area
					if ((fDrawX - m_fItemHalfWidth) > rect.right)
						break;
					fDrawX += fWidth2;
				}
			}
			else
			{
				m_dCurrValue=0;
				m_intCurrTimeType=0;
			}
			// Drawing this chart is what picks the current item, so the top block is redrawn
			// afterwards to show its value and time type.
			m_TrendChart2.invalidate(); // invalidate content of chart 2
		}

		public int getCurrentItemOffsetPosition()
		{
			// This is the scroll offset that puts the current item under the indicator. It is only
			// meaningful after at least one draw has set m_fCurrentItemX.
			return (int)(m_fCurrentItemX-m_fIndicatorX);
		}
	}
}
