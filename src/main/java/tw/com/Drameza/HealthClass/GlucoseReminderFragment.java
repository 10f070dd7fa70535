/*
 * Shows the current account's glucose and cholesterol reminders in a list and keeps each stored
 * row in step with its alarm. readData loads RemindDataTable rows into m_ListViewItem, which also
 * backs the list adapter. The add and edit screens are started for a result, and onActivityResult
 * then calls saveData, updateData or deleteData. Those writes are followed by setAlarm, which
 * cancels the row's pending broadcast and, when the reminder is on and reminders are enabled,
 * schedules the next matching weekday and time. The header opens the add screen, and the tab strip
 * swaps in the sibling glucose fragments.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Util.Util;

public class GlucoseReminderFragment  extends Fragment{

	private static final String TAG = "DrameZa";
	/**
	 * Request codes tell onActivityResult whether a result came from the add flow or the edit
	 * flow.
	 */
	public static final int REQUEST_CODE_ADD =0;
	public static final int REQUEST_CODE_EDIT =1;
	/**
	 * Custom result code from the edit screen; it is checked only under REQUEST_CODE_EDIT, where
	 * it deletes the row at the returned Position.
	 */
	public static final int RESULT_CODE_DELETE =9;
    DrawerActivity m_Activity;
    ListView m_ListView;
    
	public void onAttach(Activity activity) {
	    super.onAttach(activity); // 這行別忘了
	    // The host must be a DrawerActivity, or this cast throws; every later call to account,
	    // settings, action bar and fragment switching goes through m_Activity.
	    m_Activity = (DrawerActivity) activity;
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.layout_glucose_reminder,container,false);
    	View tabview = view.findViewById(R.id.fragment_tab);
    	View header =view.findViewById(R.id.header);
    	m_ListView = (ListView) view.findViewById(R.id.reminder_listview);
    	
    	header.findViewById(R.id.add);
    	header.setOnClickListener(AddRemindListener);
    	
    	// Marks tab index 4 as the current tab in the glucose colour; the four other tab areas
    	// below each replace this fragment through SetFragment.
    	Util.setFragmentTab(tabview, 4,R.color.glucose_color);
    	m_Activity.setActionBarTitle(this.getResources().getString(R.string.str_glucose_reminder_title));
    	m_Activity.SetActionBarColor(getResources().getColor(R.color.glucose_color));
    	
    	LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
    	LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
    	LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
    	LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
    	
    	// m_ListView must already be assigned here, because setAdapter reads the rows and binds
    	// the adapter to it.
    	setAdapter();
    	
    	layoutHistory.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) { 
				GlucoseHistoryFragment frag = new GlucoseHistoryFragment();
				m_Activity.SetFragment(frag);
			}
		});
    	
    	layoutCheck.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) {
				GlucoseCheckFragment frag = new GlucoseCheckFragment();
				m_Activity.SetFragment(frag);			
				
			}
		});
    	layoutTrend.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) {
				GlucoseTrendFragment frag = new GlucoseTrendFragment();
				m_Activity.SetFragment(frag);
			}
		});
    	layoutGoal.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) { 
				GlucoseGoalFragment frag = new GlucoseGoalFragment();
				m_Activity.SetFragment(frag);
			}
		});
    	
    	return view;
   	    
    }
    
    /**
     * Opens the add screen preset to the current hour and minute, type 0 and a Value of 0, which
     * means no weekdays are picked yet.
     */
    private View.OnClickListener AddRemindListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			Bundle bd = new Bundle();
			bd.putInt("UsingType",0);
			bd.putInt("Value",0);
			bd.putInt("Hour",hour);
			bd.putInt("Minute",minute);
			Intent intent = new Intent(m_Activity,GlucoseAddRemindActivity.class);
			intent.putExtras(bd);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		}
    };
    
    /**
     * Holds one reminder row's stored fields, plus the TextViews that getView last bound for it,
     * so that onActivityResult can change the shown text without rebuilding the list.
     */
    private class ListViewItem
    {
    	public int id;
        public int usingtype;
        public int value;
        public int hour;
        public int minute;
        public TextView tvTime = null;
        public TextView tvGlucose;
        public TextView tvWeek = null;
        public int beuse;
        public ListViewItem(int _id,int _usingtype, int _value,int _hour,int _minute,int _beuse)
        {
            id = _id;       	
        	usingtype = _usingtype;
            value = _value;
            hour = _hour;
            minute = _minute;
            beuse = _beuse;
        }
    }
    /**
     * Shared by readData, the adapter and the click handlers; row positions in the list index
     * straight into it.
     */
    List<ListViewItem> m_ListViewItem = new ArrayList<GlucoseReminderFragment.ListViewItem>();
    
    /**
     * Rebuilds the list from the database and attaches a new adapter, so any in-memory change not
     * yet written is dropped.
     */
    private void setAdapter()
    {
    	readData();
    	ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_glucose_reminder_listitem, m_ListViewItem);
    	m_ListView.setAdapter(adapter);
    }
    
    private class ItemHolder {
		TextView tvTime;
		TextView tvWeek;
		TextView tvGlucose;
		ImageView imgEdit;
		ImageView imgSwitch;
	}

	private class ListItemAdapter extends ArrayAdapter<ListViewItem> {

    	int m_layoutResourceID;
    	public ListItemAdapter(Context context, int layoutResourceID, List<ListViewItem> listItems) {
			super(context, layoutResourceID, listItems);
			this.m_layoutResourceID = layoutResourceID;
		}

    	/**
    	 * Recycles row views through an ItemHolder kept in the row tag, so findViewById runs only
    	 * when a row is first inflated.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row = convertView;
    		ItemHolder holder = null;

    		if (row == null) {
    			LayoutInflater inflater =m_Activity.getLayoutInflater();
    			row = inflater.inflate(m_layoutResourceID, parent, false);
    			
    			holder = new ItemHolder();
    			holder.tvTime = (TextView) row.findViewById(R.id.txt_time);
    			holder.tvWeek = (TextView) row.findViewById(R.id.txt_week);
    			holder.tvGlucose = (TextView) row.findViewById(R.id.txt_glucose);
    			holder.imgEdit = (ImageView) row.findViewById(R.id.img_edit);
    			holder.imgSwitch = (ImageView) row.findViewById(R.id.img_switch);
    			
    			row.setTag(holder);
    		} else
    			holder = (ItemHolder) row.getTag();
    		
    		// Saves the holder's views on the item; a later edit result writes into these views
    		// directly.
    		ListViewItem item = m_ListViewItem.get(position);
    		item.tvTime = holder.tvTime;
    		item.tvWeek = holder.tvWeek;
    		item.tvGlucose = holder.tvGlucose;
    		
    		// A usingtype of 0 shows the glucose check title, and any other value shows the
    		// cholesterol label.
    		if(item.usingtype == 0)
    			item.tvGlucose.setText(getResources().getString(R.string.str_glucose_check_title));
    		else
    			item.tvGlucose.setText(getResources().getString(R.string.str_glucose_cholesterol));
    		
    		// Shows the hour unpadded and the minute as two digits, so 8 and 5 give "8:05"; this
    		// matches the TIME format that saveData writes.
    		holder.tvTime.setText(item.hour + ":" + String.format("%02d", item.minute));
    		holder.tvWeek.setText(Util.getWeekString(m_Activity,item.value));
    		
    		if(item.beuse  == 1)
    			holder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
    		else
    			holder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
    		// The position is stored as a tag, so the listeners read the row's current index when
    		// clicked instead of capturing it when the row is bound.
    		holder.imgEdit.setTag(Integer.valueOf(position));
    		holder.imgSwitch.setTag(Integer.valueOf(position));
    		
    		holder.imgEdit.setOnClickListener(new View.OnClickListener() {        
    			@Override
    			public void onClick(View v) {
    				Integer position = (Integer)v.getTag();
    				ListViewItem item = m_ListViewItem.get(position);
    				
    				Bundle bd = new Bundle();
    				bd.putInt("UsingType",item.usingtype);
    				bd.putInt("Value",item.value);
    				bd.putInt("Hour",item.hour);
    				bd.putInt("Minute",item.minute);
    				// Position goes out with the request and must come back in the result, because
    				// onActivityResult uses it to find the row it updates or deletes.
    				bd.putInt("Position",position);
    				bd.putInt("Mode",1);
    				Intent intent = new Intent(m_Activity,GlucoseAddRemindActivity.class);
    				intent.putExtras(bd);
    				startActivityForResult(intent, REQUEST_CODE_EDIT);
    			
        		}
    		});
    		
    		holder.imgSwitch.setOnClickListener(new View.OnClickListener() {        
    			@Override
    			public void onClick(View v) {
    				Integer position = (Integer)v.getTag();
    				ImageView imgView = (ImageView)v;
    				
    				ListViewItem item = m_ListViewItem.get(position);
    				// Flips beuse between 0 and 1 and swaps the switch image to match; updateData
    				// then saves the flag and sets or cancels the alarm.
    				if(item.beuse == 0)
    				{
    					item.beuse = 1;
    					imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
    				}
    				else
    				{
    					item.beuse = 0;    					
    					imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
    				}
    				
    				updateData(item.id,item.usingtype, item.value,item.hour,item.minute,item.beuse);
        		}
    		});
    		
    		return row;
    	}
    }
    
    public void onActivityResult(int requestCode,int resultCode,Intent data){
       	super.onActivityResult(requestCode, resultCode, data);
       	// On a confirmed add, the returned fields are saved as a new reminder that is switched on
       	// (beuse 1).
       	if (requestCode == REQUEST_CODE_ADD) //新增完成，存新增資料
    	{
       		if (resultCode == Activity.RESULT_OK) //儲存
       		{    			
    			Bundle bd = data.getExtras();
    			int usingtype =bd.getInt("UsingType");
    			int value =bd.getInt("Value");
    			int hour = bd.getInt("Hour");
    			int minute =bd.getInt("Minute");
    			String strTime = hour +":" +String.format("%02d", minute);
    			saveData(usingtype,value,hour,minute,1);
    		}   
    	}
    	else if (requestCode == REQUEST_CODE_EDIT) //編輯完成，更新資料
    	{
    		if (resultCode == Activity.RESULT_OK) //儲存
    		{
    			Bundle bd = data.getExtras();
    			int usingtype =bd.getInt("UsingType");
    			int value =bd.getInt("Value");
    			int hour = bd.getInt("Hour");
    			int minute =bd.getInt("Minute");
    			int position = bd.getInt("Position");
    			// An edit changes the cached item and its bound views in place, then updateData
    			// saves the row and reschedules its alarm; the list is not reloaded.
    			ListViewItem item = m_ListViewItem.get(position);
    			item.usingtype = usingtype;
    			item.value = value;
    			item.hour = hour;
    			item.minute = minute;
    			item.tvTime.setText(hour + ":" + String.format("%02d", minute));
    			item.tvWeek.setText(Util.getWeekString(m_Activity,item.value));
    			
    			 if(item.usingtype == 0)
    		    	item.tvGlucose.setText(getResources().getString(R.string.str_glucose_check_title));
    		     else
    		    	item.tvGlucose.setText(getResources().getString(R.string.str_reminder_name_cholesterol));
    			
    			updateData(item.id,item.usingtype,item.value, item.hour,item.minute,item.beuse);
    		}
    		else if(resultCode == RESULT_CODE_DELETE)//刪除
    		{
    			Bundle bd = data.getExtras();
    			int position = bd.getInt("Position");
    			ListViewItem item = m_ListViewItem.get(position);  
    			// The alarm is cleared only after the row is actually removed; passing beuse 0
    			// makes setAlarm cancel without scheduling, and setAdapter then reloads the list.
    			if(deleteData(item.id) > 0)
    			{
    				setAlarm(item.id,item.value,item.hour,item.minute,0);
    				setAdapter();
    			}
    		}
    	}    
	}
    
    private void readData()
    {
    	String account = m_Activity.getAccount();
    	// DATATYPE 1 is the value saveData writes, so only this screen's reminders for the
    	// signed-in account are listed; ID DESC puts the newest first.
    	String where = "ACCOUNT= ? and DATATYPE = 1";
    	String[] whereArgs = new String[] { String.valueOf(account) };
       	// The list is cleared first, so each reload replaces its contents instead of appending to
       	// them.
       	m_ListViewItem.clear();
    	Cursor c = m_Activity.getContentResolver().query
    				(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, where, whereArgs, "ID DESC");
    	
    	if (c.moveToFirst()) {
    		for(int i=0; i<c.getCount(); i++) {
    			c.moveToPosition(i);

    			// Columns are read by their index in RemindDataTable.Projection, so these indices
    			// must change if that projection changes.
    			int id = c.getInt(0);
    			int usingtype = c.getInt(2);
    			int value =c.getInt(4);
    			String strTime = c.getString(5);
    			int beuse =  c.getInt(8);
    			
    			// TIME is stored as "H:mm" and is split at the colon, so "8:05" gives hour 8 and
    			// minute 5.
    			String strHour = strTime.substring(0,strTime.indexOf(":"));
    			String strMinute = strTime.substring(strTime.indexOf(":")+1);
    			int hour = Integer.parseInt(strHour);
    			int minute =Integer.parseInt(strMinute);
    			
    			m_ListViewItem.add(new ListViewItem(id,usingtype,value,hour,minute,beuse));
    		}
    	}
    	c.close();
    }
    
    private void saveData(int usingtype,int value,int hour,int minute,int beuse)
    {
    	Uri uri = RemindDataTable.CONTENT_URI;
    	ContentValues values = new ContentValues();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date now = new Date();
    	String strnow = sdf.format(now); 
    	
    	values.put("ACCOUNT", m_Activity.getAccount());
		values.put("DATATYPE", 1);
		values.put("USINGTYPE", usingtype);
		values.put("VALUE", value);
		values.put("TIME", hour +":"+String.format("%02d", minute));
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
		uri = m_Activity.getContentResolver().insert(uri, values);
		if (uri != null) {
			// The id of the new row is the last segment of the returned URI; it becomes the
			// alarm's request code, so each reminder owns its own PendingIntent.
			int id = Integer.valueOf(uri.getLastPathSegment());
			setAlarm(id,value,hour,minute,beuse);
			setAdapter();
		}
    }
   
	private void updateData(int id,int usingtype,int value,int hour,int minute,int beuse)
    {
		Uri uri = RemindDataTable.CONTENT_URI;
		// Matches a single row by its ID; DATE is restamped with the current time on every update.
		String where = "ID = " + id;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now); 
    	
    	values.put("USINGTYPE", usingtype);
		values.put("VALUE", value);
		values.put("TIME", hour +":"+String.format("%02d", minute));
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
		m_Activity.getContentResolver().update(uri, values, where, null);
		setAlarm(id,value,hour,minute,beuse);
	}
	
	private void setAlarm(int id,int value,int hour,int minute,int beuse)
	{
		// The broadcast is keyed by action and by the row id as request code, so cancel removes
		// only an alarm set earlier for the same reminder.
		Intent intent = new Intent();
		intent.setAction("tw.com.Drameza.action.AL_ACTION");
		intent.putExtra("ID", id);
		PendingIntent pi = PendingIntent.getBroadcast(
				m_Activity, id, intent, 0);
         
		AlarmManager am = (AlarmManager)m_Activity.getSystemService(
				Context.ALARM_SERVICE);
		// Cancelling before the enabled check lets a switched-off or deleted reminder drop its old
		// alarm; settings are reread so that isMeasurementRemind reflects the stored preference.
		am.cancel(pi); //取消pi的鬧鐘
		m_Activity.readSetting();
		
		if(beuse != 1 || !m_Activity.isMeasurementRemind())
			return;
		
		Calendar calendar = Calendar.getInstance(); 

		// Turns Calendar's Sunday=1..Saturday=7 into Monday=0..Sunday=6, matching the bits of
		// value: Monday (2) gives 0 and Sunday (1) gives 6.
		int iDayOfWeekNow= (calendar.get(Calendar.DAY_OF_WEEK)+5)%7; //取得現在是星期幾，0是星期一,6是星期天
		int iHourNow = calendar.get(Calendar.HOUR_OF_DAY); //取得小時
		int iMinuteNow = calendar.get(Calendar.MINUTE);	//取得分鐘
		int iDaysAfter=8;
		
		// Checks today and the next seven days for the first picked weekday whose time is still
		// ahead. For example, on a Wednesday (index 2) at 10:00 with a reminder at 8:30 and value
		// 4 (Wednesday only), i=0 is already past, so i=7 is chosen and the alarm is set for next
		// Wednesday.
		for(int i=0;i<8;i++)
    	{
    		int index = (i+iDayOfWeekNow)%7;
    		if(((1 << index) & value)==(1 << index)) //判斷第幾天是否有勾選
    		{
    			if((i*24+hour)*60+minute > iHourNow*60 + iMinuteNow)
    			{
    				iDaysAfter = i;
    				break;
    			}
    		}
    	}
		// If iDaysAfter is still 8, no day was picked (value 0), and no alarm is set.
		if(iDaysAfter < 8)
		{
			calendar.add(Calendar.DATE, iDaysAfter);
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			calendar.set(Calendar.MINUTE,minute);
			calendar.set(Calendar.SECOND,0);
			Log.d(TAG, "Remind time: "+calendar.getTime().toString());
			long lTime = calendar.getTimeInMillis();
			am.set(AlarmManager.RTC_WAKEUP, lTime, pi); //設定提醒時間	
		}
		
	}

	private int  deleteData(int id)
	{
    	Uri uri = RemindDataTable.CONTENT_URI;
    	String where = "ID = " + id;
    	// Returns the number of rows removed, which onActivityResult checks before cancelling the
    	// alarm and reloading the list.
    	return m_Activity.getContentResolver().delete(uri, where, null);
	}
}
