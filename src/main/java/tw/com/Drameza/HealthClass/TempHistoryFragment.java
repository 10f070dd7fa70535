/*
 * Shows the signed-in account's temperature records as a list, with tabs to the sibling
 * temperature screens, a help dialog for the colour legend, and per-row deletion. Records are read
 * from the TemperatureTable provider into m_ListItem, which is the list backing ListItemAdapter.
 * For non-guest users, a background SOAP request first fetches server records not yet stored
 * locally. Its answer reaches onHttpCallBack, which inserts the records with saveData and then
 * rereads and rebinds the list. A row without a server id is deleted locally at once; otherwise
 * the server is asked first, and the local row goes only after the callback reports success.
 * m_intHttpCode records which request is outstanding, and dltPosition carries the row being
 * deleted across that round trip.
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

import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

/**
 * Acts as the HttpCallBack for both SOAP requests, so onHttpCallBack must tell them apart through
 * m_intHttpCode.
 */
public class TempHistoryFragment extends Fragment implements
		HttpCallBack {
    
	private static final String TAG = "DrameZa";
   
    DrawerActivity m_Activity;
    View m_View;
    private Dialog m_Dialog;
    
    View m_CurrentDelete;
    ListView m_ListView;
    /**
     * A value of 0 shows stored values as they are with the first unit label; any other value
     * shows them through Util.C2F with the second label.
     */
    int m_intUnitType;
    /**
     * Indexed as [usingtype][0 = lower, 1 = upper] and filled by readTempGoals at the end of
     * readData, which runs before the first setAdapter.
     */
    private double[][] m_dGoals = new double[2][2];
    String[] m_strUnits = new String[] {"", ""};
    
    public static final double BORDERLINE_EARTEMP1 = 35.0;
    public static final double BORDERLINE_EARTEMP2 = 38.0;
    public static final double BORDERLINE_FORHEADTEMP1 = 34.0;
    public static final double BORDERLINE_FORHEADTEMP2 = 37.0;
    
    /**
     * The first index is usingtype (0 ear, 1 forehead, in the same order as strTypes in getView);
     * each row holds the lower and upper borderline.
     */
    private double[][] m_dBorderlines = {{BORDERLINE_EARTEMP1, BORDERLINE_EARTEMP2}, {BORDERLINE_FORHEADTEMP1, BORDERLINE_FORHEADTEMP2}};
    /**
     * Position of the row whose delete control was last toggled; -1 means none. It is reset after
     * every successful delete, because positions shift.
     */
    int m_intCurrItemPos = -1;
    /**
     * Row being deleted. It is written when the delete is clicked and read again by the
     * HTTP_DELETE_RECORD callback, so it must stay valid until that callback runs.
     */
    Integer dltPosition=-1;
    /**
     * 0 means no request is pending. The delete listener refuses to start while it is non-zero.
     */
    int m_intHttpCode = 0;
    final int HTTP_GET_RECORD = 1;
    final int HTTP_DELETE_RECORD = 2;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, or this cast throws. Unit labels and unit type are
        // read once here, so a unit change made elsewhere shows only after the fragment is
        // attached again.
        m_Activity = (DrawerActivity)activity;
        m_strUnits[0] = m_Activity.getString(R.string.str_temp_unit);
        m_strUnits[1] = m_Activity.getString(R.string.str_temp_unitF);
        m_intUnitType = m_Activity.getTempType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View view = inflater.inflate(R.layout.layout_temp_history, container, false);
    	
    	m_ListView = (ListView) view.findViewById(R.id.history_listview);
    	
    	View tabview = view.findViewById(R.id.fragment_tab);
    	View header = view.findViewById(R.id.header);
    	header.findViewById(R.id.img_question);
    	header.findViewById(R.id.color_mean);
    	// A tap anywhere on the header opens the colour legend dialog.
    	header.setOnClickListener(ColorMeanListener);
    	
		Util.setFragmentTab(tabview, 0, R.color.temperature_color);
		
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_temp_history_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.temperature_color));

		// Each tab replaces this screen through SetFragment with a fresh instance of the chosen
		// temperature fragment.
		LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
		LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
		LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
		layoutCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to tempcheck
				TempCheckFragment fragment = new TempCheckFragment();
				m_Activity.SetFragment(fragment);
			}

		});
		layoutTrend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to temptrend
				TempTrendFragment fragment = new TempTrendFragment();
				m_Activity.SetFragment(fragment);
			}

		});
		layoutGoal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to tempgoal
				TempGoalFragment fragment = new TempGoalFragment();
				m_Activity.SetFragment(fragment);
			}

		});
		layoutReminder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to tempreminder
				TempReminderFragment fragment = new TempReminderFragment();
				m_Activity.SetFragment(fragment);
			}

		});
	
    	// The download starts first, but readData and setAdapter still show local rows at once.
    	// When the download finishes, the callback rereads and rebinds the list.
    	if (!m_Activity.isGuest())
    		downloadData();
    	
    	readData();
    	setAdapter();
    	
    	m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				
				Log.d(TAG, "Item "+position+" clicked");
				
				// Only one delete control is open at a time: tapping a different row closes the
				// one left open on the previous row.
				if (m_intCurrItemPos >= 0 && position != m_intCurrItemPos){	
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
			    	m_CurrentDelete.setVisibility(View.GONE);
				}
					
				m_intCurrItemPos = position;
					
				View vDelete = itemView.findViewById(R.id.temp_delete);
				m_CurrentDelete = vDelete;
				
				// A second tap on the same row closes its delete control again. The flag is kept
				// on the ListItem so getView can restore it when rows are recycled.
				if (m_ListItem.get(m_intCurrItemPos).isDeleteVisible){
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
					vDelete.setVisibility(View.GONE);
				}else{
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = true;
					// The delete overlay is stretched to the row's measured height so it covers
					// the whole row.
					RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.layout_temp_delete);
					ViewGroup.LayoutParams params = layout.getLayoutParams();
					params.height = itemView.getHeight();
					layout.setLayoutParams(params);
					vDelete.setVisibility(View.VISIBLE);
				}
			}
    		
    	});
    	
        return view;
    }
    
	
	List<ListItem> m_ListItem = new ArrayList<ListItem>();
	
	private class ListItem {
		public String date;
		public String week;
		public String time;
		public int usingtype;
		public double value;
		public int sid;
		public int id;
		public boolean isDeleteVisible = false;;
		
		public ListItem(String date_, String week_, String time_, int usingtype_, double value_, int sid_, int id_) {
			
			date = date_;
			week = week_;
			time = time_;
			usingtype = usingtype_;
			value = value_;
			sid = sid_;
			id = id_;
		}
		
	}
	
	/**
	 * Each call builds a new adapter over the same m_ListItem list, so the view always reflects
	 * the list's current contents.
	 */
	private void setAdapter(){
		ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_temp_history_listitem, m_ListItem);
		m_ListView.setAdapter(adapter);
	}
 
	private class ListItemAdapter extends ArrayAdapter<ListItem>{
		
		int m_layoutResourceID;
		
		public ListItemAdapter(Context context, int layoutResourceID,
				List<ListItem> listItems) {
			super(context, layoutResourceID, listItems);
			m_layoutResourceID = layoutResourceID;
		}
		
		/**
		 * Uses an ItemHolder stored as the row's tag, so recycled rows skip the findViewById
		 * calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent ){
			View row = convertView;
			ItemHolder holder = null;
			String[] strTypes = {getResources().getString(R.string.str_temp_ear_temp), getResources().getString(R.string.str_temp_forhead_temp)};

			if (row == null){
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				row = inflater.inflate(m_layoutResourceID, parent, false);
				holder = new ItemHolder();
				
				holder.tvDate = (TextView) row.findViewById(R.id.txt_date);
				holder.tvTime = (TextView) row.findViewById(R.id.txt_time);
				holder.tvWeek = (TextView) row.findViewById(R.id.txt_week);
				holder.tvName = (TextView) row.findViewById(R.id.txt_name);
				holder.tvValue = (TextView) row.findViewById(R.id.txt_value);
				holder.tvUnit = (TextView) row.findViewById(R.id.txt_unit);
				holder.imgWarning = (ImageView) row.findViewById(R.id.img_warning);
				holder.vDelete = row.findViewById(R.id.temp_delete);
				row.setTag(holder);
			}else{
				holder = (ItemHolder)row.getTag();
			}
	
            ListItem item = m_ListItem.get(position);
			
            // The delete listener reads this tag to learn which list position it belongs to.
            holder.vDelete.setTag(position);
    		
    		if (item.isDeleteVisible)
    			holder.vDelete.setVisibility(View.VISIBLE);	
    		else
    			holder.vDelete.setVisibility(View.GONE);	
    		
    		holder.vDelete.setOnClickListener(m_DeleteClickListener);
    		
            holder.tvDate.setText(item.date);
            holder.tvWeek.setText(item.week);
            holder.tvTime.setText(item.time);
            
            if (m_intUnitType == 0){
            	holder.tvValue.setText(Util.doubleTrans(item.value));
 	            holder.tvUnit.setText(m_strUnits[0]);
	        }
	        else{
	            holder.tvValue.setText("" + Util.C2F(item.value));
	            holder.tvUnit.setText(m_strUnits[1]);
	        }
            
            // usingtype must be 0 or 1, because it indexes this two-element array as well as
            // m_dBorderlines and m_dGoals.
            holder.tvName.setText(strTypes[item.usingtype]);
            
            // Both limits count as out of range. For an ear reading (type 0), 38.0 gets the
            // over_borderline colour, while 36.5 keeps the normal colour. For a forehead reading,
            // 34.0 and 37.0 are already out of range.
            if ((item.value <= m_dBorderlines[item.usingtype][0]) ||(item.value >= m_dBorderlines[item.usingtype][1])){
				holder.tvValue.setTextColor(row.getResources().getColor(R.color.over_borderline));
			}else{
				holder.tvValue.setTextColor(row.getResources().getColor(R.color.temperature_color));
			}
            
            // The warning icon uses the user's goals, not the fixed borderlines, and is INVISIBLE
            // rather than GONE so the row layout does not shift.
            if ((item.value <= m_dGoals[item.usingtype][0]) ||(item.value >= m_dGoals[item.usingtype][1]))
            	holder.imgWarning.setVisibility(View.VISIBLE);
            else
            	holder.imgWarning.setVisibility(View.INVISIBLE);
            
            return row;
            
		}	
		    
	}
	
	private class ItemHolder{
		TextView tvDate;
		TextView tvTime;
		TextView tvWeek;
		TextView tvName;
		TextView tvValue;
		TextView tvUnit;
		ImageView imgWarning;
		View vDelete;
	}
	
	/**
	 * Asks the server for this account's records, sending the server ids already held locally. The
	 * work runs on a new thread, and the reply comes back through onHttpCallBack. Without a
	 * network connection, nothing happens and no dialog is shown.
	 */
	private void downloadData(){
		
		Calendar.getInstance();
		

		if (Util.isNetworkAvailable(m_Activity)){

			m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
			m_Dialog.setContentView(R.layout.layout_processing);
			m_Dialog.show();
			
			// Set before the thread starts, so the callback can tell this reply from a delete
			// reply.
			m_intHttpCode = HTTP_GET_RECORD;
			new Thread(new Runnable(){

				@Override
				public void run() {
					StringBuilder strServerId = new StringBuilder("");
					
					String account = m_Activity.getAccount();
					String password = m_Activity.getPassword();
					

					// Rows with SID 0 exist only on the device, so only server-known rows are
					// listed as already present.
					String selection = "ACCOUNT= ? and SID != 0";
					
					Cursor c = m_Activity.getContentResolver().query(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, selection, new String[] {account}, "DATE DESC" );
			        if (c.moveToFirst()){
			        	for (int i=0; i<c.getCount(); i++){
			                c.moveToPosition(i);
			            	int sid = c.getInt(1);
			            	// Each id is followed by a comma, so ids 12 and 40 produce "12,40,";
			            	// with no such rows, an empty string is sent.
			            	strServerId.append(sid+",");
			            }
			        }
			        c.close();
			        
			        Log.d(TAG, "strServerId = " + strServerId);
			        
			        SOAP.getTempRecord(TempHistoryFragment.this, account, password, strServerId.toString());

				}
				
			}).start();
			
		}
        

	}
	
	/**
	 * Rebuilds m_ListItem from every stored row of the account, newest first, formatting each
	 * row's stored timestamp into date, weekday and time strings. It finishes by loading the goal
	 * ranges.
	 */
	private void readData(){
		
		m_ListItem.clear();
		
		HashMap<String, String> weeks = new HashMap<String, String>();
		weeks.put("Mon", "星期一");
		weeks.put("Tue", "星期二");
		weeks.put("Wed", "星期三");
		weeks.put("Thu", "星期四");
		weeks.put("Fri", "星期五");
		weeks.put("Sat", "星期六");
		weeks.put("Sun", "星期日");
		
		
        String account = m_Activity.getAccount();

	    int id, sid;
	    String selection = "ACCOUNT= ?";

	    //parse stored record time
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    
	    //get record date
	    SimpleDateFormat sdfDate;
		SimpleDateFormat sdfWeek;
		
		int languageDateType = Util.languageDateType(m_Activity);
		
		// Type 0 gives a month-and-day form with CJK characters, type 1 gives day before month,
		// and any other value gives month before day with US weekday names.
		if (languageDateType == 0)
		{
			sdfDate = new SimpleDateFormat("M'月'd'日'");
			sdfWeek = new SimpleDateFormat("EEE");
		}
		else if (languageDateType == 1)
		{
			sdfDate = new SimpleDateFormat("dd MMM");
			sdfWeek = new SimpleDateFormat("EEE");
		}
		else
		{
			sdfWeek = new SimpleDateFormat("EEE", Locale.US);
			sdfDate = new SimpleDateFormat("MMM dd");
		}
        
        //get record time
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	    
	    //get record usingtype
	    int usingtype;
	    //get record temperature
	    double value;
	    
	    
	    // Dates are stored as yyyy-MM-dd'T'HH:mm:ss text, so sorting DATE DESC as text also orders
	    // the rows newest first.
	    Cursor c = m_Activity.getContentResolver().query(TemperatureTable.CONTENT_URI, TemperatureTable.Projection, selection, new String[] {account}, "DATE DESC" );
		        
        if (c.moveToFirst()){
        	for (int i=0; i<c.getCount(); i++){
                c.moveToPosition(i);            	
                id = c.getInt(0);

            	//get server id, 0 if not on the server
            	sid = c.getInt(1);
                
                // get usingtype
                usingtype = c.getInt(2);
                
                // get temperature
                value = c.getDouble(3);
                
                // get record time and date
                String date = c.getString(4);
                String strdate, strweek, strtime;
    			Date ddate;
                // A timestamp that fails to parse still produces a row, with blank date, weekday
                // and time.
                try{
                	ddate = sdf.parse(date);
                	strdate = sdfDate.format(ddate);
                	strweek = sdfWeek.format(ddate);
                	strtime = sdfTime.format(ddate);
                } catch (ParseException e) {
    				strdate = "";
    				strweek = "";
    				strtime = "";
                	e.printStackTrace();
                }
                
             // show record
                m_ListItem.add(new ListItem(strdate, strweek, strtime, usingtype, value, sid, id));
                
            }

        }
        
        c.close();
        
        m_Activity.readTempGoals(m_dGoals);
		
	}
	
	/**
	 * Inserts one record received from the server. The time, type, value and sid are stored as the
	 * server sent them, and LastUpdated is set to the current time in the same pattern used for
	 * DATE.
	 */
	private void saveData(String time, String usingtype, String value, String sid){
		
		Uri uri = TemperatureTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
    	
        values.put("ACCOUNT", m_Activity.getAccount());
    	values.put("SID", sid);
    	values.put("TYPE", usingtype);
    	values.put("TEMP", value);
    	// Marked as uploaded because the record came from the server.
    	values.put("UPLOADED", 1);
    	values.put("DATE", time);
    	values.put("LastUpdated", strnow);

    	m_Activity.getContentResolver().insert(uri, values);
		
		
	}

	/**
	 * Opens a dialog that loads the colour legend page from app assets. The page is chosen by the
	 * use_language string resource, and any code not listed falls back to the English page.
	 */
	private View.OnClickListener ColorMeanListener = new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
	    	
	        final Dialog dialog = new Dialog(m_Activity,R.style.info_dialog);
	        dialog.setContentView(R.layout.layout_info_dialog);
	        
	        ImageView imgClose = (ImageView) dialog.findViewById(R.id.img_close);
	        WebView wv = (WebView) dialog.findViewById(R.id.webView1);
	        
	        if (getResources().getString(R.string.use_language).equals("TW"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_cht.htm");	
			else if (getResources().getString(R.string.use_language).equals("CN"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_cn.htm");
			else if (getResources().getString(R.string.use_language).equals("KR"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_kr.htm");
			else if (getResources().getString(R.string.use_language).equals("JP"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_jp.htm");
			else if (getResources().getString(R.string.use_language).equals("FR"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_fr.htm");
			else if (getResources().getString(R.string.use_language).equals("DE"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_de.htm");
			else if (getResources().getString(R.string.use_language).equals("ES"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_es.htm");
			else if (getResources().getString(R.string.use_language).equals("RU"))
				wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_ru.htm");
        	else
        		wv.loadUrl("file:///android_asset/temp_colormean/temp_colormean_eng.htm");
	        
	    	wv.setWebViewClient(new DrameZaWebViewClient());
	        
	        imgClose.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });
	        
	        dialog.show();

	    }
	};
	
	
	/**
	 * Deletes the row whose position is stored in the clicked view's tag. A local-only row (sid 0)
	 * is removed from the provider by ID and from the list at once. A server-known row is first
	 * deleted on the server, and the local removal waits for the HTTP_DELETE_RECORD callback.
	 */
	View.OnClickListener m_DeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			
			// Ignored while a server request is still pending.
			if (m_intHttpCode != 0)
				return;
			dltPosition = (Integer)view.getTag();
			
			if( m_ListItem.get(dltPosition).sid==0)
			{
				m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
				m_Dialog.setContentView(R.layout.layout_deleting);
				m_Dialog.show();
				
				Uri uri = TemperatureTable.CONTENT_URI;
		        String selection = "ID = " + m_ListItem.get(dltPosition).id;
		        m_Activity.getContentResolver().delete(uri,selection, null);

				ListItemAdapter adapter = (ListItemAdapter) m_ListView.getAdapter();

				// The adapter wraps m_ListItem itself, so remove also drops the entry from
				// m_ListItem.
				adapter.remove(adapter.getItem(dltPosition));
	            adapter.notifyDataSetChanged();
	            
	            m_intCurrItemPos = -1;
	            dltPosition=-1;
	            
	            if (m_Dialog != null)
	     	   		m_Dialog.dismiss();
			}
			else
			{
				if (Util.isNetworkAvailable(m_Activity)){
					
					// Set before the thread starts, so a second delete click is ignored until the
					// callback resets it.
					m_intHttpCode = HTTP_DELETE_RECORD;
					m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
					m_Dialog.setContentView(R.layout.layout_deleting);
					m_Dialog.show();
					
					new Thread(new Runnable(){

						@Override
						public void run() {
							
							// The position is read again from the same view's tag on the worker
							// thread, and the sid is taken from m_ListItem at that position.
							dltPosition = (Integer)view.getTag();
							String account = m_Activity.getAccount();
							String password = m_Activity.getPassword();
							int sid=m_ListItem.get(dltPosition).sid;
							
					        SOAP.deleteTempRecord(TempHistoryFragment.this, account, password, sid);
		
						}
						
					}).start();
					
				}else{
					
					 // With no connection, the row is kept and only an error message is shown.
					 Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				 }
			}
			
		}
		
	};
	 

	@Override
	public void onHttpCallBack(final String[] data) {
		// A reply that arrives after the fragment is detached is dropped without touching views.
		if (isAdded()){
			switch (m_intHttpCode){
				case HTTP_GET_RECORD:
					// Cleared before posting to the UI thread, so new requests may start as soon
					// as the reply is received.
					m_intHttpCode = 0;
		
					m_Activity.runOnUiThread(
							new Runnable(){
		
								@Override
								public void run() {
									
									int i;
		
									// Only status "0" carries data, in data[1] as a JSON array.
									// The other codes are only logged, but the list is still
									// reread and rebound below.
									if (data[0].equals("0")){
										
										String result = data[1];
							            
							            JSONArray jsonArray;
							            try {
							    			jsonArray = new JSONArray(result);
							    			Log.d(TAG, "jsonArray len = " + jsonArray.length());
							    	        for(i=0; i < jsonArray.length(); i++) 
							    	        {
							    	        	JSONObject c = jsonArray.getJSONObject(i);
							    	        	try {
							    	        String strTime = c.getString("RecordTime");
							                String strValue = c.getString("Degrees");
							                String strType = c.getString("MeasureType");
							                String strSid = c.getString("TemperatureID");				
							                
                                           // Keeps characters 0-3, 5-6, 8-9 and everything from 11
                                           // onward, joined by '-', '-' and 'T'. A value shaped
                                           // "YYYY/MM/DD hh:mm:ss" thus becomes
                                           // "YYYY-MM-DDThh:mm:ss", the pattern readData parses.
                                           String strCheckTime = strTime.substring(0, 4) + "-" + strTime.substring(5, 7) + "-" + strTime.substring(8, 10) + "T" + strTime.substring(11);
                                           Log.d(TAG, "data: " + strCheckTime + "," + strType + "," + strValue + "," + strSid);
	
                                           // Runs once per array entry, on the UI thread; an entry
                                           // missing a key is skipped without stopping the loop.
                                           saveData(strCheckTime, strType, strValue, strSid);
							    	        	} catch (JSONException e) {
							    	        		// skip entries that lack an expected key
							    	        		e.printStackTrace();
							    	        	}
							    	        }
							    			
							            } catch (JSONException e) {
							    			e.printStackTrace();
							    		}
										
					        			
									}else if (data[0].equals("1")){
										Log.d(TAG, "Account or password error");
									}else if (data[0].equals("3")){
										Log.d(TAG, "Download exception");
									}else{
										Log.d(TAG, "No record need to download");
									}
		
									if (m_Dialog != null)
		     				   		   m_Dialog.dismiss();

									// Rereading after the inserts makes the downloaded rows appear
									// in date order alongside the local ones.
									readData();
									
									setAdapter();
								}
					
							}
					);
					break;
					
				// Only status "0" removes the row locally; any other status leaves the list
				// unchanged and only closes the dialog.
				case HTTP_DELETE_RECORD:
				
					m_intHttpCode = 0;
					
					m_Activity.runOnUiThread(
							new Runnable(){

								@Override
								public void run() {
									
									m_intHttpCode = 0;
									
									if (data[0].equals("0")){
							        	Uri uri = TemperatureTable.CONTENT_URI;
								        // Removes every local row of that server id, then drops
								        // the list entry at dltPosition from the adapter.
								        String selection = "SID = " + m_ListItem.get(dltPosition).sid;
								        m_Activity.getContentResolver().delete(uri,selection, null);
		
								        ListItemAdapter adapter = (ListItemAdapter) m_ListView.getAdapter();
		
										adapter.remove(adapter.getItem(dltPosition));
										adapter.notifyDataSetChanged();
										
			        		            m_intCurrItemPos = -1;
			        		            dltPosition=-1;
									}else if (data[0].equals("1")){
										Log.d(TAG, "Download exception");
									}else if (data[0].equals("2")){
										Log.d(TAG, "Account or password error");
									}

				        			if (m_Dialog != null)
				     				   m_Dialog.dismiss();
				        			
								}
								
							}
					);		
					
					break;
					
			}		
		}

	}

}
