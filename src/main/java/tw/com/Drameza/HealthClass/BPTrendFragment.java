/*
 * Shows a scrollable blood-pressure trend screen. readData loads the account's readings once,
 * converts them to the chosen unit, splits them into all, morning and afternoon lists, and rounds
 * the axis bounds into fields that every chart view reads. BPTrendChart1 draws the fixed axis
 * labels, BPTrendScrollChart draws one column per reading inside a HorizontalScrollView, and
 * BPTrendChart2 draws the indicator line and the values under it. While drawing, the scroll chart
 * writes the reading under the indicator into the fragment's fields and invalidates BPTrendChart2,
 * so the readout follows scrolling. Releasing a touch snaps the nearest column onto the indicator,
 * and the three checkboxes swap the active list and rebuild the scroll chart.
 */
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Util.Util;

public class BPTrendFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG   = "DrameZa";

    /**
     * Gap in dp units between the sys/dia area and the bpm area; it is subtracted before the
     * height is split into rows and added to the bpm title height.
     */
    private static final int    TITLE_PADDING = 10;

    /**
     * Set in onAttach by a cast, so attaching this fragment to any other activity type throws
     * ClassCastException; it supplies the account, the unit type and navigation.
     */
    private DrawerActivity        m_Activity;

    private BPTrendChart1           m_TrendChart1;
    private BPTrendChart2           m_TrendChart2;

    /**
     * Replaced by addScrollContent each time the active list changes; setScrollPosition asks it
     * for the offset of the current column.
     */
    private BPTrendScrollChart      m_TrendScrollChart;

    private HorizontalScrollView    m_HorizontalScrollView;

    private CheckBox                m_btnAll, m_btnAm, m_btnPm;

    int                   m_intSelectedTime = 0; // 0: All / 1: A.M. / 2: P.M.
    /**
     * 0 selects mmHg and 1 selects kPa; it indexes the two-element m_strUnits and gates the
     * conversion in readData, so no other value is valid.
     */
    int                   m_intUnitType;
    String[]              m_strUnits = {"", ""};

    /**
     * Four sys/dia and three bpm tick labels, filled by readData and drawn bottom to top by
     * BPTrendChart1.
     */
    List<String>        m_strGraduations      = new ArrayList<String> ();
    List<String>        m_strBpmGraduations   = new ArrayList<String> ();

    /**
     * Pixel size of the dp1 dimension; every drawing size in the charts is a multiple of it.
     */
    float               m_fUnitSize;
    /**
     * Value spans mapped onto the plot height of each area; together with the minima they turn a
     * reading into a y coordinate. readData always leaves them at 40 or more for sys/dia and 30 or
     * more for bpm, so the divisions in the scroll chart never divide by zero.
     */
    float               m_fSysDiaRange        = 0.0f;
    float               m_fBpmRange           = 0.0f;
    double              m_dBpmValueMin        = 0.0;
    double              m_dSysDiaValueMin     = 0.0;
    String              m_strSys, m_strDia, m_strBpm;
    String              m_strSysDiaUnit, m_strBpmUnit;
    int                 m_intTextColorLiteGray;
    int                 m_intTextColorGray;
    int                 m_intTextColorDarkGray;
    int                 m_intTextColorCurrentDate;
    int                 m_intTextColorValue;
    int                 m_intDividorLineColor;
    int                 m_intIndicatorLineColor;
    int                 m_intDataLineColor;
    int                 m_intBlockColor1;
    int                 m_intBlockColor2;

    /**
     * Reading shown by BPTrendChart2: readData sets it to the newest row, then
     * BPTrendScrollChart.onDraw overwrites it with the column under the indicator, or with zeros
     * when the active list is empty.
     */
    double              m_dCurrSys;
    double              m_dCurrDia;
    int                 m_intCurrBpm;

    /**
     * Built once in readData in ascending date order; every reading goes into the full list,
     * readings before 12:00 go into the morning list and the rest into the afternoon list.
     */
    private List<DataItem>          m_DataListAll     = new ArrayList<DataItem> ();
    private List<DataItem>          m_DataListAm      = new ArrayList<DataItem> ();
    private List<DataItem>          m_DataListPm      = new ArrayList<DataItem> ();
    /**
     * Alias of whichever list the checkboxes selected; the scroll chart measures its width and
     * draws its points from it.
     */
    private List<DataItem>          m_DataList        = m_DataListAll;

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
        m_Activity = (DrawerActivity) activity;

        // Index 0 holds the mmHg label and index 1 the kPa label, matching the unit type read
        // below.
        m_strUnits[0] = m_Activity.getString (R.string.str_blood_pressure_mmhg);
        m_strUnits[1] = m_Activity.getString (R.string.str_blood_pressure_kPa);

        m_intUnitType = m_Activity.getBpType();
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // readResources must run before the chart constructors, which read the unit size and
        // colours.
        readData();
        readResources();

        View view = inflater.inflate (R.layout.layout_blood_pressure_trend, container, false);

        View tabview = view.findViewById (R.id.fragment_tab);
        m_btnAll = (CheckBox) view.findViewById (R.id.btn_all);
        m_btnAm = (CheckBox) view.findViewById (R.id.btn_am);
        m_btnPm = (CheckBox) view.findViewById (R.id.btn_pm);
        
        ViewGroup vChart1 = (ViewGroup) view.findViewById (R.id.chart1);
        ViewGroup vChart2 = (ViewGroup) view.findViewById (R.id.chart2);
        m_HorizontalScrollView = (HorizontalScrollView) view.findViewById (R.id.chart_scrollview);
        m_HorizontalScrollView.setLayerType (View.LAYER_TYPE_SOFTWARE, null);

        // Both fixed charts read the fragment's fields at draw time, so they show whatever
        // readData and the scroll chart last stored.
        m_TrendChart1 = new BPTrendChart1 (m_Activity, this);
        m_TrendChart2 = new BPTrendChart2 (m_Activity, this);
        
        Util.setFragmentTab (tabview, 2, R.color.blood_pressure_color);
        
        m_Activity.setActionBarTitle (getResources ().getString (R.string.str_blood_pressure_trend_title));
        m_Activity.SetActionBarColor (getResources ().getColor (R.color.blood_pressure_color));

        // Releasing a touch starts the snap; returning false leaves the event to the scroll view,
        // so dragging and flinging still work.
        m_HorizontalScrollView.setOnTouchListener (new View.OnTouchListener () {
            @Override
            public boolean onTouch (View view, MotionEvent event) {
                if (event.getAction () == MotionEvent.ACTION_UP) {
                    setScrollPosition();
                }
                return false;
            }
        });

        vChart1.addView (m_TrendChart1);
        vChart2.addView (m_TrendChart2);

        // Builds the first scroll chart from the full list, since m_DataList starts aliased to it.
        addScrollContent();
        
        LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
        LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
        LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
        LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
        
        // The three checkboxes behave as a radio group. A click on an unselected box clears the
        // other two, swaps the list and rebuilds the chart. The final setChecked(true) undoes the
        // toggle a CheckBox applies to itself before onClick, so clicking the box that is already
        // selected keeps it checked.
        m_btnAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (m_intSelectedTime != 0){
                    m_intSelectedTime = 0;
                    m_btnAm.setChecked(false);
                    m_btnPm.setChecked(false);
                    m_DataList = m_DataListAll;
                    addScrollContent();
                }
                m_btnAll.setChecked(true);
            }
            
        });
        m_btnAm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (m_intSelectedTime != 1){
                    m_intSelectedTime = 1;
                    m_btnAll.setChecked(false);
                    m_btnPm.setChecked(false);
                    m_DataList = m_DataListAm;
                    addScrollContent();
                }
                m_btnAm.setChecked(true);
            }
            
        });
        m_btnPm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (m_intSelectedTime != 2){
                    m_intSelectedTime = 2;
                    m_btnAll.setChecked(false);
                    m_btnAm.setChecked(false);
                    m_DataList = m_DataListPm;
                    addScrollContent();
                }
                m_btnPm.setChecked(true);
            }
        });

        // Each tab replaces this fragment, through the activity, with a new fragment for that
        // section.
        layoutHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) { 
                BPHistoryFragment fragment =  new BPHistoryFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BPCheckFragment fragment =  new BPCheckFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutGoal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BPGoalFragment fragment =  new BPGoalFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutReminder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BPReminderFragment fragment =  new BPReminderFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        return view;
    }

    /**
     * Caches the strings and colours that the chart views read in onDraw; the sys/dia unit label
     * is picked from m_strUnits by the unit type set in onAttach.
     */
    private void readResources () {
        Context context = m_Activity;

        m_fUnitSize = getResources ().getDimension (R.dimen.dp1);
        m_strSys = context.getResources ().getString (R.string.str_blood_pressure_sys);
        m_strDia = context.getResources ().getString (R.string.str_blood_pressure_dia);
        m_strBpm = context.getResources ().getString (R.string.str_blood_pressure_bpm);
        m_strSysDiaUnit = m_strUnits[m_intUnitType];
        m_strBpmUnit = context.getResources ().getString (R.string.str_blood_pressure_beats_min);

        m_intTextColorLiteGray = context.getResources ().getColor (R.color.trend_text_litegray);
        m_intTextColorGray = context.getResources ().getColor (R.color.trend_text_gray);
        m_intTextColorDarkGray = context.getResources ().getColor (R.color.trend_text_darkgray);
        m_intTextColorCurrentDate = context.getResources ().getColor (R.color.trend_text_currentdate);
        m_intTextColorValue = context.getResources ().getColor (R.color.blood_pressure_color);
        m_intDividorLineColor = context.getResources ().getColor (R.color.trend_line_dividor);
        m_intIndicatorLineColor = context.getResources ().getColor (R.color.trend_line_indicator);
        m_intDataLineColor = context.getResources ().getColor (R.color.blood_pressure_color);
        m_intBlockColor1 = context.getResources ().getColor (R.color.trend_block1);
        m_intBlockColor2 = context.getResources ().getColor (R.color.trend_block2);
    }

    /**
     * Creates a fresh chart rather than invalidating the old one, so a new measure pass sizes it
     * for the new list length.
     */
    private void addScrollContent () {
        m_TrendScrollChart = new BPTrendScrollChart (m_Activity, this);

        m_HorizontalScrollView.removeAllViews ();
        m_HorizontalScrollView.addView (m_TrendScrollChart);

        // The delay lets the new child be laid out before scrolling; scrolling fully right brings
        // the newest reading under the indicator, because onMeasure sizes the chart for exactly
        // that.
        Handler mHandler = new Handler ();
        mHandler.postDelayed (new Runnable () {
            @Override
            public void run () {
                m_HorizontalScrollView.fullScroll (View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Loads every row for the current account, tracks one min/max shared by sys and dia and a
     * separate one for bpm, builds the three lists, then rounds the bounds to tens and derives the
     * tick labels, minima and ranges.
     */
    private void readData () {
        String account = m_Activity.getAccount();
        String selection  = "ACCOUNT= ?";
        String[] selectionArgs = new String[] { String.valueOf (account) };

        double  dSys = 0.0;
        double  dDia = 0.0;
        int     intBpm = 0;
        String  strDate;
        String  strTime;
        Date    vDate;

        // Stored dates are parsed with this pattern; dates are shown as day/month when
        // languageDateType returns 1 and as month/day otherwise, and times as 24-hour HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf_date;
        SimpleDateFormat sdf_time = new SimpleDateFormat ("HH:mm");

        int     iType = Util.languageDateType (m_Activity);
        if ( iType == 1 ){
            sdf_date = new SimpleDateFormat ("dd'/'MM");
        }
        else {
            sdf_date = new SimpleDateFormat ("MM'/'dd");
        }

        // Rows are filtered to the active account and sorted by DATE ascending, so every list runs
        // oldest to newest.
        Cursor cursor = m_Activity.getContentResolver ().query (BloodPressureTable.CONTENT_URI,
                                                                BloodPressureTable.Projection,
                                                                selection,
                                                                selectionArgs,
                                                                "DATE ASC");
        double dSysDiaValueMax = 0.0;
        double dBpmValueMax = 0.0;
        double dSysDiaValueMin = 0.0;
        double dBpmValueMin = 0.0;

        // Row count selects the rounding rule below: zero or one reading uses the single-value
        // branch.
        int dataLength = cursor.getCount();

        if (cursor.moveToFirst ()) {
            for (int i=0;i<cursor.getCount ();i++) {
                cursor.moveToPosition (i);
                // Columns are read by position 2 to 5 of BloodPressureTable.Projection, so
                // reordering that projection changes what lands in sys, dia, bpm and the date
                // string.
                dSys = cursor.getDouble (2);
                dDia = cursor.getDouble (3);
                intBpm = cursor.getInt (4);

                strDate = cursor.getString (5);
                // Conversion comes before the min/max tracking, so the axis bounds are in the
                // displayed unit.
                if (m_intUnitType == 1) {
                    dSys = Util.mmHg2kPa (dSys);
                    dDia = Util.mmHg2kPa (dDia);
                }
                // The first row seeds the bounds. The comparison orders the two values so the
                // smaller feeds the minimum and the larger the maximum, which also covers rows
                // where dia exceeds sys.
                if (i == 0) {
                    if (dSys > dDia){
                        dSysDiaValueMin = dDia;
                        dSysDiaValueMax = dSys;
                    }
                    else {
                        dSysDiaValueMin = dSys;
                        dSysDiaValueMax = dDia;
                    }
                    dBpmValueMin = intBpm;
                    dBpmValueMax = intBpm;
                }
                else {
                    if (intBpm < dBpmValueMin){
                        dBpmValueMin = intBpm;
                    }
                    if ( intBpm > dBpmValueMax){
                        dBpmValueMax = intBpm;
                    }
                    if (dSys > dDia){
                        if (dDia < dSysDiaValueMin){
                            dSysDiaValueMin = dDia;
                        }
                        if ( dSys > dSysDiaValueMax){
                            dSysDiaValueMax = dSys;
                        }
                    }
                    else {
                        if (dSys < dSysDiaValueMin){
                            dSysDiaValueMin = dSys;
                        }
                        if ( dDia > dSysDiaValueMax){
                            dSysDiaValueMax = dDia;
                        }
                    }
                }
 
                // On a parse failure the reading keeps empty labels and the current time, and that
                // current time then decides whether it counts as morning or afternoon.
                try {
                    vDate = sdf.parse(strDate);
                    strDate = sdf_date.format(vDate);
                    strTime = sdf_time.format(vDate);
                } catch (ParseException e) {
                    vDate = new Date();
                    strDate = "";
                    strTime = "";
                    e.printStackTrace();
                }

                m_DataListAll.add(new DataItem(strDate, strTime, dSys, dDia, intBpm));

                // HOUR_OF_DAY runs 0 to 23 in the default time zone, so 11:59 goes to the morning
                // list and 12:00 to the afternoon list.
                Calendar cal = Calendar.getInstance();
                cal.setTime(vDate);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if ( hour < 12 ) {
                    m_DataListAm.add(new DataItem(strDate, strTime, dSys, dDia, intBpm));
                }
                else {
                    m_DataListPm.add(new DataItem(strDate, strTime, dSys, dDia, intBpm));
                }
            }

            // After the loop these hold the last, newest row, which BPTrendChart2 shows until the
            // scroll chart has drawn.
            m_dCurrSys = dSys;
            m_dCurrDia = dDia;
            m_intCurrBpm = intBpm;
        }
        cursor.close ();
        
        // Round the axis bounds to multiples of 10 and split them into 4 (sys/dia) and 3 (bpm) steps
        double gapBP;
        double gapBpm;

        // With one reading or none, the top is rounded up to a ten and the lowest tick sits one
        // step above the base. For sys 120 and dia 80: max round(12.5)*10 = 130, step
        // round(3.75)*10 = 40, minimum 40, labels 80, 120, 160, 200. With no rows the labels are
        // 20, 30, 40, 50 and 20, 30, 40.
        if (dataLength <= 1) {
            dSysDiaValueMax = Math.round (dSysDiaValueMax / 10 + 0.5) * 10;
            gapBP = Math.round (dSysDiaValueMax / 4 /10 + 0.5) * 10;
            dSysDiaValueMin = gapBP;
            dBpmValueMax = Math.round (dBpmValueMax / 10 + 0.5) * 10;
            gapBpm = Math.round (dBpmValueMax / 3 /10 + 0.5) * 10;
            dBpmValueMin = gapBpm;
        }
        else {
            // Otherwise each bound gains ten units of margin and rounds outward to tens. For
            // sys/dia between 80 and 140: max round(15.5)*10 = 160, min round(6.5)*10 = 70, step
            // round(2.75)*10 = 30, labels 100, 130, 160, 190. A minimum of 10 or less is clamped
            // to 0.
            dSysDiaValueMax = Math.round ((dSysDiaValueMax + 10) / 10 + 0.5) * 10;
            if (dSysDiaValueMin > 10) {
                dSysDiaValueMin = Math.round ((dSysDiaValueMin - 10) / 10 - 0.5) * 10;
            }
            else {
                dSysDiaValueMin = 0;
            }
            gapBP = Math.round (((dSysDiaValueMax - dSysDiaValueMin) /4) / 10 + 0.5) * 10;
            dBpmValueMax = Math.round ((dBpmValueMax + 10) / 10 + 0.5) * 10;
            if (dBpmValueMin > 10) {
                dBpmValueMin = Math.round ((dBpmValueMin - 10) / 10 - 0.5) * 10;
            }
            else {
                dBpmValueMin = 0;
            }
            // For bpm between 60 and 90 this gives max 110, min 50, step round(2.5)*10 = 30 and
            // labels 80, 110, 140.
            gapBpm = Math.round (((dBpmValueMax - dBpmValueMin) /3) / 10 + 0.5) * 10;
        }

        // Clearing keeps exactly four labels if readData runs again; the top label, min plus four
        // steps, is the value mapped to the top of the plot area.
        m_strGraduations.clear();
        m_strGraduations.add (String.valueOf ((int)(dSysDiaValueMin + gapBP)));
        m_strGraduations.add (String.valueOf ((int)(dSysDiaValueMin + gapBP * 2)));
        m_strGraduations.add (String.valueOf ((int)(dSysDiaValueMin + gapBP * 3)));
        m_strGraduations.add (String.valueOf ((int)(dSysDiaValueMin + gapBP * 4)));

        // The range covers four full steps, so a value equal to the top label lands at the top of
        // the plot; the double reaches float through its string form.
        m_fSysDiaRange = Float.valueOf (String.valueOf (gapBP * 4));
        m_dSysDiaValueMin = dSysDiaValueMin;

        m_strBpmGraduations.clear();
        m_strBpmGraduations.add (String.valueOf ((int)(dBpmValueMin + gapBpm)));
        m_strBpmGraduations.add (String.valueOf ((int)(dBpmValueMin + gapBpm * 2)));
        m_strBpmGraduations.add (String.valueOf ((int)(dBpmValueMin + gapBpm * 3)));
        
        m_fBpmRange = Float.valueOf (String.valueOf (gapBpm * 3));
        m_dBpmValueMin = dBpmValueMin;
    }

    /**
     * Height reserved under every chart for the time and date labels: 40 dp in pixels.
     */
    public float getBottomHeight () {
        return 40 * m_fUnitSize;
    }

    public float getTitlePadding () {
        return TITLE_PADDING * m_fUnitSize;

    }
    
    /**
     * The chart height minus the title gap is split into ten rows. The sys/dia area takes 5.5 rows
     * (4 steps plus a 1.5-row title) and the bpm area 4.5 rows plus the gap, so the two areas fill
     * the height exactly. With 410 px and a 10 px gap: one row is 40 px, the sys/dia area 220 px
     * and the bpm area 190 px.
     */
    public float getDataItemHeight (float fViewHeight) {
        return (fViewHeight - getTitlePadding ()) / 10;
    }
    
    public float getSysDiaTitleHeight (float fViewHeight) {
        return getDataItemHeight (fViewHeight) * 1.5f;
    }
    
    public float getBpmTitleHeight (float fViewHeight) {
        return getDataItemHeight (fViewHeight) * 1.5f + getTitlePadding ();
    }
    
    public float getSysDiaAreaHeight (float fViewHeight) {
        return getDataItemHeight (fViewHeight) * 4 + getSysDiaTitleHeight (fViewHeight);
    }
    
    public float getBpmAreaHeight (float fViewHeight) {
        return getDataItemHeight (fViewHeight) * 3 + getBpmTitleHeight (fViewHeight);
    }

    /**
     * Polls every 50 ms until scrollX stays the same across one interval, meaning any fling has
     * stopped. It then scrolls so the column the chart last marked as current sits exactly under
     * the indicator.
     */
    private void setScrollPosition () {
        // Captured as final so the delayed runnable can compare it with the offset 50 ms later.
        final int position = m_HorizontalScrollView.getScrollX ();

        Handler mHandler = new Handler ();

        mHandler.postDelayed (new Runnable () {
            @Override
            public void run () {
                if (position == m_HorizontalScrollView.getScrollX ()) {
                    m_HorizontalScrollView.scrollTo (m_TrendScrollChart.getCurrentItemOffsetPosition (), 0);
                }
                else {
                    setScrollPosition ();
                }
            }
        }, 50);
    }
    
    /**
     * Fixed axis view: fills the sys/dia and bpm areas with two block colours and draws short
     * ticks at the right edge with centred labels, white in the bpm area and gray in the sys/dia
     * area.
     */
    private class BPTrendChart1 extends View
    {
        Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect rect = new Rect ();
        Rect bounds = new Rect ();
        float fViewWidth, fViewHeight;
        
        BPTrendFragment m_Parent;
        
        public BPTrendChart1 (Context context, Fragment parent) {
            super (context);
            m_Parent = (BPTrendFragment) parent;

            paint.setAntiAlias (true);
            paint.setStyle (Paint.Style.FILL);
            paint.setStrokeWidth (1);
        }

        @Override
        public void onDraw (Canvas canvas) {
            canvas.getClipBounds(rect);
            fViewWidth = rect.width();
            fViewHeight = rect.height();
            float fBottomHeight = m_Parent.getBottomHeight ();
            // fBottom is the base of the bpm area; the sys/dia ticks below are measured down from
            // the top of the canvas instead, at the sys/dia area height minus whole rows.
            float fBottom = rect.bottom - fBottomHeight;
            
            fViewHeight = fViewHeight - fBottomHeight;
            
            float fBpmAreaHeight = m_Parent.getBpmAreaHeight (fViewHeight);
            float fSysDiaAreaHeight = m_Parent.getSysDiaAreaHeight (fViewHeight);

            float fTop = fBottom - fBpmAreaHeight;
            
            paint.setColor (m_intBlockColor2);
            canvas.drawRect (0, fTop, rect.right, fBottom, paint);
            paint.setColor (m_intBlockColor1);
            canvas.drawRect (0, 0, rect.right, fTop, paint);
            
            float fDataItemHeight = m_Parent.getDataItemHeight (fViewHeight);
            // Labels are centred on a point 2 dp left of the view's middle.
            float fWidth = fViewWidth/2 - 2*m_fUnitSize;
            
            paint.setTextSize (16 * m_fUnitSize);
            paint.setColor (0xFFFFFFFF);
            
            // Tick k sits k rows above the area base. In the scroll chart, min plus k steps maps
            // to k/3 of a 3-row plot, which is the same k rows, so ticks line up with the points.
            // Text is shifted down by half its height to centre it on the tick.
            canvas.drawLine (rect.right - 4*m_fUnitSize, fBottom - fDataItemHeight, rect.right, fBottom - fDataItemHeight, paint);
            paint.getTextBounds (m_strBpmGraduations.get (0), 0, m_strBpmGraduations.get (0).length (), bounds);
            canvas.drawText (m_strBpmGraduations.get (0),
                    fWidth - bounds.width()/2,
                    fBottom - fDataItemHeight + (bounds.height()/2),
                    paint);

            canvas.drawLine (rect.right - 4*m_fUnitSize, fBottom - fDataItemHeight*2, rect.right, fBottom - fDataItemHeight*2, paint);
            paint.getTextBounds (m_strBpmGraduations.get (1), 0, m_strBpmGraduations.get (1).length (), bounds);
            canvas.drawText (m_strBpmGraduations.get (1),
                    fWidth - bounds.width()/2,
                    fBottom - fDataItemHeight*2 + (bounds.height()/2),
                    paint);

            canvas.drawLine (rect.right - 4*m_fUnitSize, fBottom - fDataItemHeight*3, rect.right, fBottom - fDataItemHeight*3, paint);
            paint.getTextBounds (m_strBpmGraduations.get (2), 0, m_strBpmGraduations.get (2).length (), bounds);
            canvas.drawText (m_strBpmGraduations.get (2),
                    fWidth - bounds.width()/2,
                    fBottom - fDataItemHeight*3 + (bounds.height()/2),
                    paint);

            paint.setColor (m_intTextColorGray);
            
            canvas.drawLine (rect.right - 4*m_fUnitSize, fSysDiaAreaHeight - fDataItemHeight, rect.right, fSysDiaAreaHeight - fDataItemHeight, paint);
            paint.getTextBounds (m_strGraduations.get (0), 0, m_strGraduations.get (0).length (), bounds);
            canvas.drawText (m_strGraduations.get (0),
                    fWidth - bounds.width()/2,
                    fSysDiaAreaHeight - fDataItemHeight + (bounds.height()/2),
                    paint);

            canvas.drawLine (rect.right - 4*m_fUnitSize, fSysDiaAreaHeight - fDataItemHeight*2, rect.right, fSysDiaAreaHeight - fDataItemHeight*2, paint);
            paint.getTextBounds (m_strGraduations.get (1), 0, m_strGraduations.get (1).length (), bounds);
            canvas.drawText (m_strGraduations.get (1),
                    fWidth - bounds.width()/2,
                    fSysDiaAreaHeight - fDataItemHeight*2 + (bounds.height()/2),
                    paint);

            canvas.drawLine (rect.right - 4*m_fUnitSize, fSysDiaAreaHeight - fDataItemHeight*3, rect.right, fSysDiaAreaHeight - fDataItemHeight*3, paint);
            paint.getTextBounds (m_strGraduations.get (2), 0, m_strGraduations.get (2).length (), bounds);
            canvas.drawText (m_strGraduations.get (2),
                    fWidth - bounds.width()/2,
                    fSysDiaAreaHeight - fDataItemHeight*3 + (bounds.height()/2),
                    paint);
            
            canvas.drawLine (rect.right - 4*m_fUnitSize, fSysDiaAreaHeight - fDataItemHeight*4, rect.right, fSysDiaAreaHeight - fDataItemHeight*4, paint);
            paint.getTextBounds (m_strGraduations.get (3), 0, m_strGraduations.get (3).length (), bounds);
            canvas.drawText (m_strGraduations.get (3),
                    fWidth - bounds.width()/2,
                    fSysDiaAreaHeight - fDataItemHeight*4 + (bounds.height()/2),
                    paint);
        }
    }

    /**
     * Fixed readout view: draws the area dividers, the indicator line, the titles at the left, and
     * to the right of the indicator the current reading with its units.
     */
    private class BPTrendChart2 extends View{
        Rect rect = new Rect ();
        Rect bounds = new Rect ();
        float fViewWidth, fViewHeight;
        BPTrendFragment m_Parent;

        Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        public BPTrendChart2 (Context context, Fragment parent) {
            super (context);
            m_Parent = (BPTrendFragment) parent;

            paint.setColor (m_intDividorLineColor);
            paint.setStrokeWidth (1);
        }

        @Override
        public void onDraw (Canvas canvas) {
            canvas.getClipBounds (rect);
            fViewWidth = rect.width ();
            fViewHeight = rect.height ();
            float fBottomHeight = m_Parent.getBottomHeight ();
            
            float fBottom = rect.bottom - fBottomHeight;
            
            fViewHeight = fViewHeight - fBottomHeight;
            

            paint.setColor (m_intDividorLineColor);
            paint.setStrokeWidth (1);
            canvas.drawLine (0,
                             fBottom,
                             rect.right,
                             fBottom,
                             paint);

            float fPadding = 5*m_fUnitSize;
            float fSysDiaTitleHeight = m_Parent.getSysDiaTitleHeight (fViewHeight);
            float fDataItemHeight = m_Parent.getDataItemHeight (fViewHeight);
            float fBpmAreaHeight = m_Parent.getBpmAreaHeight (fViewHeight);

            float fTop = fBottom - fBpmAreaHeight;
            
            canvas.drawLine (0,
                             fTop,
                             rect.right,
                             fTop,
                             paint);
            
            // Same 7/12 fraction as fIndicatorX in BPTrendScrollChart, which puts the current
            // column under this line when both views have the scroll view's width.
            float fIndicatorX = fViewWidth*7/12;
            paint.setColor (m_intIndicatorLineColor);
            paint.setStrokeWidth (2);
            canvas.drawLine (fIndicatorX,
                             rect.top,
                             fIndicatorX,
                             fBottom,
                             paint);

            paint.setColor (m_intTextColorDarkGray);
            paint.setTextSize (18 * m_fUnitSize);

            String strSysDia = m_strSys + "/" + m_strDia;
            paint.getTextBounds (strSysDia, 0, strSysDia.length (), bounds);
            canvas.drawText (strSysDia,
                             10 * m_fUnitSize,
                             bounds.height (),
                             paint);
            
            canvas.drawText (m_strBpm,
                             10 * m_fUnitSize,
                             fTop + m_Parent.getTitlePadding () + bounds.height (),
                             paint);

            paint.setColor (m_intTextColorValue);

            String bpm;

            // mmHg values are shown as truncated integers in the larger font, so 120.7 shows as
            // 120. kPa values keep their full double text in a smaller font.
            if (m_intUnitType == 0){
                paint.setTextSize (24 * m_fUnitSize);
                bpm  = (int)m_dCurrSys + "/" + (int)m_dCurrDia ;

                paint.getTextBounds (bpm, 0, bpm.length (), bounds);
            }
            else {
                paint.setTextSize (16 * m_fUnitSize);
                bpm  = m_dCurrSys + "/" + m_dCurrDia ;

                paint.getTextBounds (bpm, 0, bpm.length (), bounds);
            }

            float x = fIndicatorX + 10 * m_fUnitSize;
            float y = bounds.height ();
            float ydelta = m_Parent.getTitlePadding ();
            canvas.drawText (bpm,
                             x,
                             y,
                             paint);
            
            // The bpm value reuses the height measured for the sys/dia text, so it sits the same
            // distance below the bpm divider, plus the title gap.
            bpm = "" + m_intCurrBpm;

            float yBpm = fTop + ydelta + bounds.height ();
            canvas.drawText (bpm,
                             x,
                             yBpm,
                             paint);

            paint.setColor (m_intTextColorLiteGray);
            paint.setTextSize (14 * m_fUnitSize);


            // The unit labels sit 2 dp below each value; both use the height of the sys/dia unit
            // text.
            paint.getTextBounds (m_strSysDiaUnit, 0, m_strSysDiaUnit.length (), bounds);
            canvas.drawText (m_strSysDiaUnit,
                             x,
                             y + bounds.height () + 2 * m_fUnitSize,
                             paint);

            canvas.drawText (m_strBpmUnit,
                             x,
                             yBpm + bounds.height () + 2 * m_fUnitSize,
                             paint);
        }
    }

    /**
     * Scrollable plot with one column per reading, a sixth of the parent width apart. It draws sys
     * and dia in the upper area and bpm in the lower one, joins neighbouring points with lines,
     * and labels each column with its time and date.
     */
    private class BPTrendScrollChart extends View{
        Paint paint1 = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Paint paint2 = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Paint paint3 = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect rect = new Rect ();
        Rect bounds = new Rect ();
        float fViewWidth, fViewHeight, fItemHalfWidth, fItemWidth, fCurrentItemX, fIndicatorX;
        BPTrendFragment m_Parent;

        public BPTrendScrollChart (Context context, Fragment parent) {
            super (context);
            m_Parent = (BPTrendFragment) parent;

            paint1.setColor (m_intTextColorValue);
            paint1.setStyle (Paint.Style.FILL);
            paint1.setStrokeWidth (m_fUnitSize);

            paint2.setStyle (Paint.Style.FILL);
            paint2.setTextSize (13 * m_fUnitSize);
            paint2.setStrokeWidth (1);
            // Measures a sample time label once. Its half width centres every time and date label
            // and its height spaces the date line; onDraw never changes these bounds.
            paint2.getTextBounds ("22:22", 0, 5, bounds);

            paint3.setStyle (Paint.Style.FILL);
            paint3.setTextSize (12 * m_fUnitSize);
            paint3.setTypeface (Typeface.DEFAULT_BOLD);
            paint3.setStrokeWidth (1);
        }

        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = MeasureSpec.getSize (widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize (heightMeasureSpec);
            
            // Six columns fit in one parent width. The first sits at 7/12 of the width, and the
            // total is one parent width plus (n-1)/6 more, so fully scrolled right the last point
            // reaches the same 7/12 mark. With 720 px and 4 readings: column 120 px, indicator 420
            // px, width 1080 px. An empty list gives 5/6 of the width.
            float width = ((m_DataList.size () - 1f) / 6 + 1) * parentWidth;

            fItemHalfWidth = parentWidth / 12f;
            fItemWidth = fItemHalfWidth * 2;
            fIndicatorX = fItemHalfWidth * 7;

            setMeasuredDimension ((int)width, parentHeight);
        }

        @Override
        public void onDraw (Canvas canvas) {
            // The clip rectangle is taken as the visible window in the chart's coordinates; its
            // left edge stands in for the scroll offset when choosing the current column and
            // skipping hidden ones.
            canvas.getClipBounds (rect);
            fViewWidth = rect.width ();
            fViewHeight = rect.height ();

            float fBottomHeight = m_Parent.getBottomHeight ();

            fViewHeight = fViewHeight - fBottomHeight;
            
            float fDataAreaHeight = m_Parent.getSysDiaAreaHeight (fViewHeight);
            float fDataAreaHeight1 = m_Parent.getBpmAreaHeight (fViewHeight);
            float fDataAreaHeightWithoutTitle = fDataAreaHeight - m_Parent.getSysDiaTitleHeight (fViewHeight);
            float fDataAreaHeightWithoutTitle1 = fDataAreaHeight1 - m_Parent.getBpmTitleHeight (fViewHeight);
            
            // Vertical center of the time/date labels below the chart
            float fTextY = rect.bottom - fBottomHeight/2;
            // fBpmBottom is the base of the bpm plot; the sys/dia plot base lies one bpm area
            // higher.
            float fBpmBottom = rect.bottom - fBottomHeight;
            float fSysDiaBottom = fBpmBottom - m_Parent.getBpmAreaHeight (fViewHeight);
            float textWidth = bounds.width ()/2;
            float textPadding = m_fUnitSize;

            int cellCount = m_DataList.size ();

            if (cellCount > 0) {
                // The cast happens before the multiply, so a unit of 2.625 px gives a radius of 6
                // px.
                int intRadius = (int)m_fUnitSize * 3;
                
                DataItem dataItem = m_DataList.get (0);

                float fx = fIndicatorX;
                // A value maps linearly from the axis minimum at the area base to minimum plus
                // range at the top of the plot, under the title. With min 70, range 120 and a 160
                // px plot, sys 130 lands 80 px above the base.
                float fy1 = fSysDiaBottom - (float)(dataItem.sys - m_dSysDiaValueMin)/m_fSysDiaRange*fDataAreaHeightWithoutTitle;
                float fy2 = fSysDiaBottom - (float)(dataItem.dia - m_dSysDiaValueMin)/m_fSysDiaRange*fDataAreaHeightWithoutTitle;
                float fy3 = fBpmBottom - (float)(dataItem.bpm - m_dBpmValueMin)/m_fBpmRange*fDataAreaHeightWithoutTitle1;

                float x1 =  fx - textWidth;
                float y = fTextY - textPadding;
                float y3 = fTextY + textPadding + bounds.height ();

                canvas.drawCircle (fx, fy1, intRadius, paint1);
                canvas.drawCircle (fx, fy2, intRadius, paint1);
                canvas.drawCircle (fx, fy3, intRadius, paint1);

                // Labels are drawn only when the column's right half-edge is past the window's
                // left edge; the first point itself is always drawn.
                if ((fItemHalfWidth + fx) > rect.left){

                    // A column is current when its x minus the window's left edge falls in a
                    // half-open slot one column wide, centred on the indicator, so at most one
                    // column matches. With indicator 420, half width 60 and the window at 100, the
                    // column at 540 (offset 440) is current. Its values go to BPTrendChart2 and
                    // its x to the snap.
                    if (fx - rect.left >= fIndicatorX - fItemHalfWidth && fx - rect.left < fIndicatorX + fItemHalfWidth) {
                        paint2.setColor (m_intTextColorCurrentDate);
                        paint3.setColor (m_intTextColorCurrentDate);
                        m_dCurrSys = dataItem.sys;
                        m_dCurrDia = dataItem.dia;
                        m_intCurrBpm = dataItem.bpm;
                        fCurrentItemX = fx;
                    }
                    else {
                        paint2.setColor (m_intTextColorDarkGray);
                        paint3.setColor (m_intTextColorDarkGray);
                    }

                    canvas.drawText (dataItem.time, x1, y, paint2);
                    canvas.drawText (dataItem.date, x1, y3, paint3);
                }

                float fxNext = fx + fItemWidth;
                // Each step draws the segment from the previous point only when the next column is
                // not wholly left of the window, then carries the next point forward as the
                // previous one.
                for (int i=1;i<cellCount;i++){
                    dataItem = m_DataList.get (i);
                    float fy1Next = fSysDiaBottom - (float)(dataItem.sys - m_dSysDiaValueMin)/m_fSysDiaRange*fDataAreaHeightWithoutTitle;
                    float fy2Next = fSysDiaBottom - (float)(dataItem.dia - m_dSysDiaValueMin)/m_fSysDiaRange*fDataAreaHeightWithoutTitle;
                    float fy3Next = fBpmBottom - (float)(dataItem.bpm - m_dBpmValueMin)/m_fBpmRange*fDataAreaHeightWithoutTitle1;

                    if ((fItemHalfWidth + fxNext) > rect.left) {

                        canvas.drawLine (fx, fy1, fxNext, fy1Next, paint1);
                        canvas.drawLine (fx, fy2, fxNext, fy2Next, paint1);
                        canvas.drawLine (fx, fy3, fxNext, fy3Next, paint1);

                        canvas.drawCircle (fxNext, fy1Next, intRadius, paint1);
                        canvas.drawCircle (fxNext, fy2Next, intRadius, paint1);
                        canvas.drawCircle (fxNext, fy3Next, intRadius, paint1);

                        x1 =  fxNext - textWidth;

                        if (fxNext - rect.left >= fIndicatorX - fItemHalfWidth && fxNext - rect.left < fIndicatorX + fItemHalfWidth){
                            paint2.setColor (m_intTextColorCurrentDate);
                            paint3.setColor (m_intTextColorCurrentDate);
                            m_dCurrSys = dataItem.sys;
                            m_dCurrDia = dataItem.dia;
                            m_intCurrBpm = dataItem.bpm;
                            fCurrentItemX = fxNext;
                        }
                        else{
                            paint2.setColor (m_intTextColorDarkGray);
                            paint3.setColor (m_intTextColorDarkGray);
                        }

                        canvas.drawText (dataItem.time, x1, y, paint2);
                        canvas.drawText (dataItem.date, x1, y3, paint3);
                    }

                    fx = fxNext;
                    fxNext += fItemWidth;
                    fy1 = fy1Next;
                    fy2 = fy2Next;
                    fy3 = fy3Next;
                    // Stops once a column lies wholly past the window's right edge; its segment is
                    // already drawn, so the line runs off the edge.
                    if ((fx - fItemHalfWidth) > rect.right) {
                        break;
                    }
                }
            }else{
                // With no readings the readout is zeroed, so BPTrendChart2 shows zeros.
                m_dCurrSys = 0;
                m_dCurrDia = 0;
                m_intCurrBpm = 0;
            }

            // Redraws the fixed readout after every frame so it shows the current column chosen
            // above.
            m_TrendChart2.invalidate();
        }

        /**
         * Scroll offset that puts the current column exactly on the indicator: a column at 540
         * with the indicator at 420 gives 120.
         */
        public int getCurrentItemOffsetPosition () {
            return (int)(fCurrentItemX - fIndicatorX);
        }
    }

    /**
     * One reading: its formatted date and time labels plus its values in the display unit. Each
     * list holds its own instance built from the same row.
     */
    private class DataItem {
        public String date;
        public String time;
        public double sys;
        public double dia;
        public int    bpm;
        
        public DataItem (String strDate, String strTime, double Sys, double Dia, int Bpm) {
            date = strDate;
            time = strTime;
            sys = Sys;
            dia = Dia;
            bpm = Bpm;
        }
    }
}
