/*
 * Shows the signed-in account's blood pressure history as a list read from the local
 * BloodPressureTable provider, and keeps that list in step with a SOAP server. onCreateView loads
 * local rows into m_ListItem through readData and binds them with ListItemAdapter. For non-guest
 * users, downloadData first sends the server IDs already held locally from a worker thread;
 * onHttpCallBack then inserts the returned records through saveData, reloads and rebinds. Tapping
 * a row toggles its delete button. A row without a server ID is deleted locally at once, while any
 * other row is deleted on the server first and removed locally when the callback reports success.
 * m_intHttpCode records which request is pending, picks the callback branch and blocks deletes
 * while nonzero, and m_Dialog is the progress dialog both requests share.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

public class BPHistoryFragment extends Fragment implements HttpCallBack
{
	//Debug
    private static final String TAG = "DrameZa";

    /**
     * Together these four limits define the normal band used for row coloring: a reading is normal
     * only when 80 <= sys < 140 and 60 <= dia < 90, so 150/85 or 120/55 is drawn in the borderline
     * color.
     */
    public static final int BP_BORDERLINE_SYS = 140;
    public static final int BP_BORDERLINE_DIA = 90;
    public static final int BP_BORDERLINE_SYS_LOW = 80;
    public static final int BP_BORDERLINE_DIA_LOW = 60;
    //Main
    DrawerActivity m_Activity;
    View m_View;
    ListView m_ListView;
    private Dialog m_Dialog;
    /**
     * Index 0 holds the systolic goal and index 1 the diastolic goal, filled by readBPGoals at the
     * end of readData; both stay 0 until then, which makes every row's warning icon visible.
     */
    private int[] m_intGoals = new int[2];
    /**
     * Index 0 is the label shown when m_intUnitType is 0, index 1 the label for any other unit
     * type; both are filled in onAttach.
     */
    String[] m_strUnits = new String[]{"", ""};
    int m_intUnitType;

    /**
     * Position of the row whose delete button was last toggled by a tap, or -1 when none; it is
     * reset to -1 after each successful delete.
     */
    int m_intCurrItemPos = -1;
    View m_CurrentDelete;
    
    /**
     * Position of the row being deleted, stored at click time so the server callback can find the
     * same row; -1 when no delete is in progress.
     */
    Integer dltPosition = -1;

    /**
     * 0 means no request is pending; otherwise it holds HTTP_GET_RECORD or HTTP_DELETE_RECORD, so
     * onHttpCallBack knows which kind of reply it received.
     */
    int m_intHttpCode = 0;

    final int HTTP_GET_RECORD = 1;
    final int HTTP_DELETE_RECORD = 2;
    
    List<ListItem> m_ListItem = new ArrayList<ListItem>();
    /**
     * One history row. date, week and time are preformatted display strings; id is the local row
     * ID and sid the server ID, where 0 marks a record that exists only locally; isDeleteVisible
     * remembers whether the row's delete button is open.
     */
    private class ListItem
    {
    	public String date;
    	public String week;
    	public String time;
    	public int sys;
    	public int dia;
    	public int bpm;
    	public int sid;
    	public int id;
    	public boolean isDeleteVisible = false;
    	
    	public ListItem(String _date, String _week, String _time, 
    			int _sys, int _dia, 
    			int _bpm, int _sid, int _id)
    	{
    		date=_date;
    		week=_week;
    		time=_time;
    		sys=_sys;
    		dia=_dia;
    		bpm=_bpm;
    		sid=_sid;
    		id=_id;
    	}
    }
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ItemHolder
    {
    	TextView date;
    	TextView week;
    	TextView time;
    	TextView sys_dia;
    	TextView unit;
    	TextView bpm;
    	ImageView warning;
    	View vDelete;
    }
    
    private class ListItemAdapter extends ArrayAdapter<ListItem>
	{
		int m_layoutResourceID;
		
		public ListItemAdapter(Context context, int layoutResourceID, List<ListItem> listItems)
		{
			super(context, layoutResourceID, listItems);
			m_layoutResourceID = layoutResourceID;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ItemHolder itemHolder;
			
			// A null convertView means no row is being recycled, so a new row is inflated and its
			// holder built once; otherwise the holder is taken back from the tag.
			if(view==null)
			{
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				view = inflater.inflate(m_layoutResourceID, parent, false);
				itemHolder = new ItemHolder();
				//Item
				itemHolder.date = (TextView)view.findViewById(R.id.txt_date);
				itemHolder.time = (TextView)view.findViewById(R.id.txt_time);
				itemHolder.week = (TextView)view.findViewById(R.id.txt_week);
				itemHolder.sys_dia = (TextView)view.findViewById(R.id.txt_sys_dia_number);
				itemHolder.unit = (TextView)view.findViewById(R.id.txt_unit);
				itemHolder.bpm = (TextView)view.findViewById(R.id.txt_bpm_number);
				itemHolder.warning = (ImageView)view.findViewById(R.id.img_warning);
				itemHolder.vDelete = view.findViewById(R.id.bp_delete);
				//set holder to item view
				view.setTag(itemHolder);
			}
			else
			{
				itemHolder = (ItemHolder)view.getTag();
			}
			
			ListItem item = m_ListItem.get(position);
			
			//Set delete button
			itemHolder.vDelete.setTag(position);
			// Visibility is reapplied from the item each time, because a recycled view may still
			// show the previous row's delete button.
			if(item.isDeleteVisible)
				itemHolder.vDelete.setVisibility(View.VISIBLE);
			else
				itemHolder.vDelete.setVisibility(View.GONE);
			itemHolder.vDelete.setOnClickListener(m_DeleteClickListener);
			
			itemHolder.date.setText(item.date);
			itemHolder.week.setText(item.week);
			itemHolder.time.setText(item.time);
			// Unit type 0 shows raw sys/dia values; any other type converts both with
			// Util.mmHg2kPa, uses the second unit label and switches to medium text.
			if (m_intUnitType == 0)
			{
				itemHolder.sys_dia.setText(item.sys + " / " + item.dia);
				itemHolder.unit.setText(m_strUnits[0]);
			} 
			else 
			{
				itemHolder.sys_dia.setText(Util.mmHg2kPa(item.sys) + "/"
						+ Util.mmHg2kPa(item.dia));
				itemHolder.unit.setText(m_strUnits[1]);
				itemHolder.sys_dia.setTextAppearance(m_Activity,
						android.R.style.TextAppearance_Medium);
				itemHolder.bpm.setTextAppearance(m_Activity,
						android.R.style.TextAppearance_Medium);
				itemHolder.bpm
						.setTextColor(m_Activity.getResources().getColor(
								R.color.bp_normal));
			}
			itemHolder.bpm.setText(item.bpm + "");
			
			int colorID = R.color.bp_normal;
            // The color test always uses the stored sys and dia values, whatever unit is
            // displayed. Example: 145/80 has sys >= 140 and gets bp_borderline, while 120/70 stays
            // bp_normal.
            if (item.sys >= BP_BORDERLINE_SYS || item.sys < BP_BORDERLINE_SYS_LOW
                    || item.dia >= BP_BORDERLINE_DIA || item.dia < BP_BORDERLINE_DIA_LOW)
                colorID = R.color.bp_borderline;
			//set text color
            itemHolder.sys_dia.setTextColor(view.getResources().getColor(colorID));
            
            //Visibility for warning icon
            if(item.sys < m_intGoals[0] && item.dia < m_intGoals[1])
            	itemHolder.warning.setVisibility(View.INVISIBLE);
        	else
        		itemHolder.warning.setVisibility(View.VISIBLE);
			
			return view;
		}
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host must be a DrawerActivity, or this cast throws ClassCastException; the account,
        // goals, unit type and fragment switching all go through it.
        m_Activity = (DrawerActivity) activity;

        m_strUnits[0] = m_Activity.getString(R.string.str_blood_pressure_mmhg);
        m_strUnits[1] = m_Activity.getString(R.string.str_blood_pressure_kPa);

        // The unit type is read once per attach, so a change of unit elsewhere shows only after
        // the fragment is attached again.
        m_intUnitType = m_Activity.getBpType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_blood_pressure_history,
                container, false);
        
        //View BP history listview
        m_ListView = (ListView)view.findViewById(R.id.blood_pressure_history_listview);
        
        //set the tab view
        View tabview = view.findViewById(R.id.fragment_tab);
     
        //set color mean listener
        View head_view = view.findViewById(R.id.header);
        head_view.findViewById(R.id.color_mean);
        // Tapping the header opens the color-legend dialog defined in ColorMeanListener.
        head_view.setOnClickListener(ColorMeanListener);

        //set the blood pressure tab
        Util.setFragmentTab(tabview, 0, R.color.blood_pressure_color);
        //set the title & theme color
        m_Activity.setActionBarTitle(getResources().getString(R.string.str_blood_pressure_history_title));
        m_Activity.SetActionBarColor(getResources().getColor(R.color.blood_pressure_color));

        //set tab on click event
        LinearLayout layout_check = (LinearLayout)tabview.findViewById(R.id.tab_check);
        LinearLayout layout_trend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
        LinearLayout layout_goal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
        LinearLayout layout_reminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
        // Each tab replaces this fragment with a new instance of the matching blood pressure
        // screen through SetFragment.
        layout_check.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
		    	BPCheckFragment fragment = new BPCheckFragment();
		    	m_Activity.SetFragment(fragment);
			}
        });
        layout_trend.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				BPTrendFragment fragment = new BPTrendFragment();
				m_Activity.SetFragment(fragment);
			}
        });
        layout_goal.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
		    	BPGoalFragment fragment = new BPGoalFragment();
		    	m_Activity.SetFragment(fragment);
			}
        });
        layout_reminder.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
		    	BPReminderFragment fragment = new BPReminderFragment();
		    	m_Activity.SetFragment(fragment);
			}
        });

        // Guests never download. readData runs right away either way, so the list first shows
        // local rows and is rebuilt when a download's callback arrives.
        if (!m_Activity.isGuest())
            downloadData();
        
        readData();
        
        //set adapter to List View
        setAdapter();

        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	Log.d(TAG, "Item " + position + " clicked");
            	
            	// Tapping a different row closes the delete button that m_CurrentDelete still
            	// holds from the previous tap, so at most one row's button is opened by this
            	// listener at a time.
            	if ( m_intCurrItemPos >= 0 && position != m_intCurrItemPos )
                {
                    m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
                    m_CurrentDelete.setVisibility(View.GONE);
                }
            	
            	m_intCurrItemPos = position;
            	final View vDelete = view.findViewById(R.id.bp_delete);
                m_CurrentDelete = vDelete;
                
                if ( m_ListItem.get(m_intCurrItemPos).isDeleteVisible )
                {
                	m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
                	vDelete.setVisibility(View.GONE);
                }
                else
                {
                	m_ListItem.get(m_intCurrItemPos).isDeleteVisible = true;
                	//Set item view height
                	RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.layout_bp_delete);
                	ViewGroup.LayoutParams params = layout.getLayoutParams();
                	// The delete overlay is sized to the tapped row's measured height before it is
                	// shown, so it covers the full row.
                	params.height = view.getHeight();
                	layout.setLayoutParams(params);
                	vDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }
    
    private void setAdapter()
    {
    	// A new adapter is created over m_ListItem on each call, which is how the list is
    	// refreshed after readData refills that list.
    	ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_blood_pressure_history_listitem, m_ListItem);
    	m_ListView.setAdapter(adapter);
    }
    
    private void downloadData()
    {
        Calendar.getInstance();

        // Without a network connection no dialog is shown, no request is sent and m_intHttpCode
        // stays unchanged.
        if (Util.isNetworkAvailable(m_Activity))
        {
            m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
            m_Dialog.setContentView(R.layout.layout_processing);

            m_Dialog.show();

            // The request kind is set before the thread starts, so it is already in place when
            // onHttpCallBack dispatches on it.
            m_intHttpCode = HTTP_GET_RECORD;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    StringBuilder strServerId = new StringBuilder("");
                    String account = m_Activity.getAccount();
                    String password = m_Activity.getPassword();

                    // Only rows that already have a server ID are listed. Their SIDs are joined
                    // with a trailing comma, so SIDs 12 and 7 give "12,7,", and the string stays
                    // empty when there are none.
                    String selection = "ACCOUNT= ? and SID != 0";

                    Cursor c = m_Activity.getContentResolver().query(
                            BloodPressureTable.CONTENT_URI,
                            BloodPressureTable.Projection,
                            selection,
                            new String[]{account},
                            "DATE DESC");

                    if (c.moveToFirst())
                    {
                        for (int i = 0; i < c.getCount(); i++)
                        {
                            c.moveToPosition(i);

                            int sid = c.getInt(1);
                            strServerId.append(sid + ",");
                        }
                    }
                    c.close();
                    Log.d(TAG, "strServerId = " + strServerId);
                    // The reply arrives through onHttpCallBack with this fragment as the callback,
                    // and that method posts its work to the UI thread.
                    SOAP.getBPRecord(BPHistoryFragment.this, account, password, strServerId.toString());
                }
            }).start();
        }
    }

    private void readData()
    {
    	m_ListItem.clear();
        HashMap<String,String> weeks = new HashMap<String, String>();
        weeks.put("Mon", "星期一");
        weeks.put("Tue", "星期二");
        weeks.put("Wed", "星期三");
        weeks.put("Thu", "星期四");
        weeks.put("Fri", "星期五");
        weeks.put("Sat", "星期六");
        weeks.put("Sun", "星期日");

        /*
         * Select all columns where account = this account
         */
        String account = m_Activity.getAccount();
        String selection = "ACCOUNT= ?";
        // This pattern matches the DATE format that saveData writes and that onHttpCallBack builds
        // from server times; a row whose date fails to parse still appears, with empty date, week
        // and time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfDate;
        SimpleDateFormat sdfWeek;
        // Type 0 formats month and day with literal unit characters, type 1 puts the day before
        // the month, and any other value puts the month first and formats the weekday with
        // Locale.US.
        int languageDateType = Util.languageDateType(m_Activity);
        if ( languageDateType == 0 )
        {
        	sdfDate = new SimpleDateFormat("M'月'd'日'");
            sdfWeek = new SimpleDateFormat("EEE");
        }
        else if ( languageDateType == 1 )
        {
        	sdfDate = new SimpleDateFormat("dd MMM");
            sdfWeek = new SimpleDateFormat("EEE");
        }
        else
        {
        	sdfDate = new SimpleDateFormat("MMM dd");
            sdfWeek = new SimpleDateFormat("EEE", Locale.US);
        }
    	SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date ddate;
        String strdate;
        String strweek;
        String strtime;

        Cursor c = m_Activity.getContentResolver().query(
                BloodPressureTable.CONTENT_URI, 
                BloodPressureTable.Projection, 
                selection,
                new String[]{account}, 
                "DATE DESC");

        if (c.moveToFirst())
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                c.moveToPosition(i);

                // The column indexes assume BloodPressureTable.Projection lists ID, SID, SYS, DIA,
                // BPM and DATE in that order; the download thread likewise reads the SID from
                // index 1.
                int id = c.getInt(0);
                Integer sid = c.getInt(1);
                Integer sys = c.getInt(2);
                Integer dia = c.getInt(3);
                Integer bpm = c.getInt(4);
                String date = c.getString(5);

                try
                {
                	ddate = sdf.parse(date);
                	strdate = sdfDate.format(ddate);

                    //Get week of day
                	strweek = sdfWeek.format(ddate);
                	strtime = sdfTime.format(ddate);
                } 
                catch (ParseException e)
                {
                    strdate = strweek = strtime = "";
                    e.printStackTrace();
                }

                m_ListItem.add(new ListItem(strdate, strweek, strtime, sys, dia, bpm, sid, id));
            }
        }
        
        c.close();
        
        //get goal
        m_Activity.readBPGoals(m_intGoals);
    }
    
    /**
     * Values are stored as the strings the server sent. Each call inserts a new row for the
     * current account, with LastUpdated set to the time of insertion in the same pattern as DATE.
     */
    private void saveData(String checktime, String sys, String dia, String bpm, String sid)
    {
        Uri uri = BloodPressureTable.CONTENT_URI;
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);

        values.put("ACCOUNT", m_Activity.getAccount());
        values.put("SID", sid);
        values.put("SYS", sys);
        values.put("DIA", dia);
        values.put("BPM", bpm);
        // Downloaded records are marked as uploaded because they came from the server.
        values.put("UPLOADED", 1);
        values.put("DATE", checktime);
        values.put("LastUpdated", strnow);
        m_Activity.getContentResolver().insert(uri, values);
    }
    
    private View.OnClickListener ColorMeanListener = new View.OnClickListener()
    {   
        @Override
        public void onClick(View arg0)
        {
            final Dialog dialog = new Dialog(m_Activity, R.style.info_dialog);
            dialog.setContentView(R.layout.layout_info_dialog);
            
            ImageView imgClose = (ImageView)dialog.findViewById(R.id.img_close);
            
            WebView wv = (WebView)dialog.findViewById(R.id.webView1);

            // The legend page is chosen by the use_language string resource; any value not listed
            // loads the English page.
            if ( getResources().getString(R.string.use_language).equals("TW") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_cht.htm");
            else if ( getResources().getString(R.string.use_language).equals("CN") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_cn.htm");
            else if ( getResources().getString(R.string.use_language).equals("KR") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_kr.htm");
            else if ( getResources().getString(R.string.use_language).equals("JP") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_jp.htm");
            else if ( getResources().getString(R.string.use_language).equals("FR") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_fr.htm");
            else if ( getResources().getString(R.string.use_language).equals("DE") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_de.htm");
            else if ( getResources().getString(R.string.use_language).equals("ES") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_es.htm");
            else if ( getResources().getString(R.string.use_language).equals("RU") )
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_ru.htm");
            else
                wv.loadUrl("file:///android_asset/bp_colormean/bp_colormean_eng.htm");

            // Links in the legend page are handled by DrameZaWebViewClient.
            wv.setWebViewClient(new DrameZaWebViewClient());
            
            imgClose.setOnClickListener(new View.OnClickListener()
            {       
                @Override
                public void onClick(View view)
                {   
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };
    View.OnClickListener m_DeleteClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(final View view)
		{
			// Ignored while a server request is still pending.
			if (m_intHttpCode != 0)
				return;
			// The tag set in getView gives the list position of the row whose delete button was
			// pressed.
			dltPosition = (Integer)view.getTag(); 
			//Local-only record: delete right away
			if(m_ListItem.get(dltPosition).sid == 0)
			{
				m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
				m_Dialog.setContentView(R.layout.layout_deleting);
				m_Dialog.show();
			
				Uri uri = BloodPressureTable.CONTENT_URI;
				String selection = "ID = " + m_ListItem.get(dltPosition).id;
				m_Activity.getContentResolver().delete(uri, selection, null);
				ListItemAdapter adapter = (ListItemAdapter)m_ListView.getAdapter();
	            adapter.remove(adapter.getItem(dltPosition));
	            adapter.notifyDataSetChanged();
	            m_intCurrItemPos = -1;
	            dltPosition = -1;
	            if (m_Dialog != null)
	            	m_Dialog.dismiss();
			}
			else
			{
				// Without a network connection only an error message appears; the row stays and
				// m_intHttpCode remains 0, so another delete can be tried.
				if ( Util.isNetworkAvailable(m_Activity) )
				{
					// Setting the code here makes any further delete click return early until the
					// callback resets it to 0.
					m_intHttpCode = HTTP_DELETE_RECORD;
					m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
					m_Dialog.setContentView(R.layout.layout_deleting);
					m_Dialog.show();
					
					new Thread(new Runnable()
			        {   
			            @Override
			            public void run()
			            {
			            	dltPosition = (Integer) view.getTag();
			                String account = m_Activity.getAccount();
			                String password = m_Activity.getPassword();
			                int sid = m_ListItem.get(dltPosition).sid;
		                    SOAP.deleteBPRecord(BPHistoryFragment.this, account, password, sid);
			            }
			        }).start();
				}
				else
				{
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
			}
		}
	};

    @Override
    public void onHttpCallBack(final String[] data)
    {
    	// A reply that arrives after the fragment has been detached is dropped before m_Activity
    	// or the views are used.
    	if(!isAdded()) return;
    	
        switch(m_intHttpCode)
        {
            case HTTP_GET_RECORD:
            	// The code is reset before the UI work is posted, so a new request may start while
            	// this reply is still being applied.
            	m_intHttpCode = 0;

                m_Activity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                    	JSONObject c;
                    	// For this request, "0" means success with data[1] holding a JSON array;
                    	// "anyType{}" in data[1] is treated as no records. "1" and "3" are logged
                    	// errors, and any other status is logged as nothing to download.
                    	if ( data[0].equals("0")) 
                        {
                    		String result = data[1];
                            if (!result.equals("anyType{}"))
                            {
                                try
                                {
                                    JSONArray jsonArray = new JSONArray(
                                            result);
                                    Log.d(TAG, "jsonArray len = " + jsonArray.length());
                                    
                                    // A record that lacks a key is skipped; the others are
                                    // still inserted.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        // An element that is not a JSON object throws to the outer
                                        // handler, which ends the loop; records inserted before it
                                        // are kept.
                                        c = jsonArray.getJSONObject(i);
                                        
                                        try {
                                        String strTime = c
                                                .getString("RecordTime");
                                        String strSys = c
                                                .getString("Systolic");
                                        String strDia = c
                                                .getString("Diastolic");
                                        String strBpm = c.getString("Pulse");
                                        String strSid = c
                                                .getString("BloodPressureID");

                                        //服務器返回的時間為2013/06/17 09:36:00格式,而sqlite存儲的格式爲2013-06-17T09:36:00
                                        String strCheckTime = strTime.substring(0, 4) + "-" 
                                        		+ strTime.substring(5, 7) + "-" + strTime.substring(8, 10) 
                                        		+ "T" + strTime.substring(11);
                                        
                                        saveData(strCheckTime, strSys, strDia, strBpm, strSid);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        } 
                        else if ( data[0].equals("1") )
                        {
                        	Log.d(TAG, "Account or password error");
                        } 
                        else if ( data[0].equals("3") )
                        {
                        	Log.d(TAG, "Download exception");
                        } 
                        else
                        	Log.d(TAG, "No record need to download");

                    	// The list is reloaded and rebound only while m_Dialog is set; the reload
                    	// is what makes the newly inserted records appear.
                    	if (m_Dialog != null)
                        {
                            m_Dialog.dismiss();
                            readData();
                            setAdapter();
                            
                        }
                    }
                });
                break;
            case HTTP_DELETE_RECORD:
            	m_intHttpCode = 0;
            	m_Activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						m_intHttpCode = 0;
				        // For deletes the status codes differ from the download: "0" is success,
				        // "1" is a logged exception and "2" is a logged account error. On any
				        // failure the row stays in the list.
				        if (data[0].equals("0"))
				        {
				        	Uri uri = BloodPressureTable.CONTENT_URI;
				        	// The local row is removed by its server ID, taken from the item at
				        	// dltPosition that was stored when the delete button was clicked.
				        	String selection = "SID = " + m_ListItem.get(dltPosition).sid;
				            m_Activity.getContentResolver().delete(uri, selection, null);
				            ListItemAdapter adapter = (ListItemAdapter)m_ListView.getAdapter();
				            adapter.remove(adapter.getItem(dltPosition));
				            adapter.notifyDataSetChanged();
				            m_intCurrItemPos = -1;
				            dltPosition = -1;
				        }
				        else if (data[0].equals("1"))
				        {
				            Log.d(TAG, "Download exception");
				        }
				        else if (data[0].equals("2"))
				        {
				            Log.d(TAG, "Account or password error");
				        }
				        
				        // The deleting dialog is dismissed whether the server delete succeeded or
				        // failed.
				        if (m_Dialog != null)
				        	m_Dialog.dismiss();
					}
				});
            	break;
        }
    }
}
