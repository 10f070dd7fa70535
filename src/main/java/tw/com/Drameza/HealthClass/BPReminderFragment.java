/*
 * Lists the current account's blood-pressure reminders (DATATYPE 0) from the reminder content
 * provider. The user can add, edit, switch on or off, or delete each one, and the code keeps one
 * AlarmManager broadcast per reminder in step with its stored row. readData fills m_ListViewItem,
 * which the adapter draws. Add and edit go through BPAddRemindActivity with startActivityForResult
 * and come back in onActivityResult. saveData, updateData and deleteData each call setAlarm.
 * setAlarm cancels the reminder's pending broadcast and, when the reminder and measurement
 * reminders are both on, schedules its next weekday occurrence.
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

public class BPReminderFragment extends Fragment
{
	private static final String TAG = "DrameZa";

	/**
	 * Request codes for BPAddRemindActivity, told apart in onActivityResult; RESULT_CODE_DELETE is
	 * the result code that activity returns on an edit request to ask for the reminder's removal.
	 */
	public final static int REQUEST_CODE_ADD  = 0;
	public final static int REQUEST_CODE_EDIT = 1;
	public final static int RESULT_CODE_DELETE = 9;

    ListView m_ListView;
    
    /**
     * Backing list shared by readData, the adapter and every click handler; positions in it are
     * the row positions the adapter binds, so it must only be refilled through setAdapter.
     */
    List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();
    
    DrawerActivity m_Activity;
    
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	    // The host must be a DrawerActivity; any other activity throws ClassCastException here,
	    // and every later call to the account, settings, title and fragment switching goes through
	    // this reference.
	    m_Activity = (DrawerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_blood_pressure_reminder, container, false);

		View tabview = view.findViewById(R.id.fragment_tab);
		View header  = view.findViewById(R.id.header);
		m_ListView = (ListView)view.findViewById(R.id.reminder_listview);
		
		header.findViewById(R.id.add);
		header.setOnClickListener(AddRemindListener);

		Util.setFragmentTab(tabview, 4, R.color.blood_pressure_color);

		m_Activity.setActionBarTitle(getResources().getString(R.string.str_blood_pressure_reminder_title));
	    m_Activity.SetActionBarColor(getResources().getColor(R.color.blood_pressure_color));

	    LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
	    LinearLayout layoutCheck   = (LinearLayout)tabview.findViewById(R.id.tab_check);
	    LinearLayout layoutTrend   = (LinearLayout)tabview.findViewById(R.id.tab_trend);
	    LinearLayout layoutGoal    = (LinearLayout)tabview.findViewById(R.id.tab_goal);

	    // Loads the rows and binds the adapter before the tab listeners are set, so the list shows
	    // as soon as the view is returned.
	    setAdapter();

		// 歷史
	    layoutHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BPHistoryFragment myFragment = new BPHistoryFragment();
				m_Activity.SetFragment(myFragment);
			}
	    });
		// 量測
	    layoutCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BPCheckFragment myFragment = new BPCheckFragment();
				m_Activity.SetFragment(myFragment);
			}
	    });
		// 趨勢
	    layoutTrend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BPTrendFragment myFragment = new BPTrendFragment();
				m_Activity.SetFragment(myFragment);
			}
	    });
		// 目標
	    layoutGoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BPGoalFragment myFragment = new BPGoalFragment();
				m_Activity.SetFragment(myFragment);
			}
	    });
	    	    
		return view;
	}
	
	/**
	 * One reminder row: value is the weekday bitmask, beuse is 1 when the reminder is on, and id
	 * is the provider row ID that updates, deletes and the alarm's request code all use.
	 */
	private class ListViewItem {
        /**
         * Set in getView to the last views that bound this item, so an edit result can change the
         * row's text without rebuilding the adapter.
         */
        public TextView tvTime   = null;
        public TextView tvWeek   = null;
        
        public int id;
        public int value;
        public int hour;
        public int minute;
        public int beuse;
        
        public ListViewItem(int id, int value, int hour, int minute, int beuse) {
            this.id     = id;
            this.value  = value;
            this.hour   = hour;
            this.minute = minute;
            this.beuse  = beuse;
        }
    }

	// The custom adapter for the reminder list items
    private class ListItemAdapter extends ArrayAdapter<ListViewItem> {

        int m_layoutResourceID;
        
        public ListItemAdapter(Context context, int layoutResourceID,
                List<ListViewItem> listItems) {
            super(context, layoutResourceID, listItems);
            m_layoutResourceID = layoutResourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            ItemHolder itemHolder;

            // On first initialization, create a new
            // item holder
            if (view == null) {

                // Inflate the view from XML
            	LayoutInflater inflater = m_Activity.getLayoutInflater();
                view = inflater.inflate(m_layoutResourceID, parent, false);

                // Setup the item holder with the
                // UI widgets
                itemHolder = new ItemHolder();

                itemHolder.tvTime   = (TextView) view.findViewById(R.id.txt_time);
                itemHolder.tvWeek   = (TextView) view.findViewById(R.id.txt_week);
                itemHolder.imgEdit  = (ImageView) view.findViewById(R.id.img_edit);
                itemHolder.imgSwitch = (ImageView) view.findViewById(R.id.img_switch);

                // Use the view tag as the holder
                view.setTag(itemHolder);

            }
            // If we have a view, extract the
            // holder from the tag
            else {
                itemHolder = (ItemHolder) view.getTag();
            }

            // Extract out the previously saved details
            ListViewItem item = m_ListViewItem.get(position);
            
            // Set up the view holder
            item.tvTime = itemHolder.tvTime;
            item.tvWeek = itemHolder.tvWeek;
            
            // Populate the data into the template view using the data object
            itemHolder.tvTime.setText(item.hour + ":" + String.format("%02d", item.minute));
            itemHolder.tvWeek.setText(Util.getWeekString(m_Activity, item.value));
            if(item.beuse == 1)
            {
            	itemHolder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
            else
            {
            	itemHolder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            }
            
            // Save the list item position in the tag
            itemHolder.imgEdit.setTag(position);
            itemHolder.imgSwitch.setTag(position);

            itemHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer position = (Integer)v.getTag();

                    ListViewItem item = m_ListViewItem.get(position);

                	Bundle bd = new Bundle();
                	bd.putInt("Value", item.value);
        			bd.putInt("Hour", item.hour);
        			bd.putInt("Minute", item.minute);
        			bd.putInt("Position", position);
        			bd.putInt("Mode", 1); // Edit Mode
        			
        			Intent intent = new Intent(m_Activity, BPAddRemindActivity.class);
        			intent.putExtras(bd);
        			// The bundle holds Position so it comes back in the result and
        			// onActivityResult can find the same list item.
        			startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });
            
            // Set the system switch on click
            itemHolder.imgSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer position = (Integer)v.getTag();
                    ImageView imgView = (ImageView)v;

                    ListViewItem item = m_ListViewItem.get(position);
                    if(item.beuse==0)
                    {
                    	// The new state is saved and the alarm rescheduled or cancelled at once
                    	// through updateData; the list is not reloaded.
                    	item.beuse = 1;
                    	imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    }
                    else
                    {
                    	item.beuse = 0;
                    	imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }
                    
                    updateData(item.id, item.value, item.hour, item.minute, item.beuse);
                }
            });
            
            // Return the view to be displayed
            return view;
        }
    }

    // The holder pattern for the ListView. This stops us from having findViewById on each getView() call.
    private class ItemHolder {
        ImageView imgEdit;
        ImageView imgSwitch;
        TextView tvTime;
        TextView tvWeek;
    }
    
    /**
     * Opens the add screen preset to the current hour and minute with Value 0, so no weekdays are
     * picked; without a Position or Mode extra the result goes through the REQUEST_CODE_ADD
     * branch.
     */
    private View.OnClickListener AddRemindListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			Calendar calendar = Calendar.getInstance();

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			
			Bundle bd = new Bundle();
			bd.putInt("Value", 0);
			bd.putInt("Hour", hour);
			bd.putInt("Minute", minute);
			
			Intent intent = new Intent(m_Activity, BPAddRemindActivity.class);
			intent.putExtras(bd);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		}
    };

	/**
	 * Rereads the provider and binds a new adapter over the refilled list; called after insert and
	 * after a delete, which change row count and order.
	 */
	private void setAdapter()
    {
		readData();
		
        ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_blood_pressure_reminder_listitem, m_ListViewItem);
        m_ListView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(requestCode == REQUEST_CODE_ADD)
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
    			Bundle bd = data.getExtras();
    			
    			int value  = bd.getInt("Value");
    			int hour   = bd.getInt("Hour");
    			int minute = bd.getInt("Minute");
    			
    			// New reminders are always stored switched on (beuse 1), so saveData schedules
    			// their alarm at once.
    			saveData(value, hour, minute, 1);
    		}
    	}
    	else if (requestCode == REQUEST_CODE_EDIT)
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
    			Bundle bd = data.getExtras();
    			
    			int value  = bd.getInt("Value");
    			int hour   = bd.getInt("Hour");
    			int minute = bd.getInt("Minute");
    			int position = bd.getInt("Position");

    			// Edits the item in place and rewrites its text through the views it last bound,
    			// then saves the row and resets its alarm with the unchanged beuse.
    			ListViewItem item = m_ListViewItem.get(position);
    			item.value = value;
        		item.hour = hour;
        		item.minute = minute;
        		
        		item.tvTime.setText(hour + ":" + String.format("%02d", minute));
        		item.tvWeek.setText(Util.getWeekString(m_Activity, item.value));

        		updateData(item.id, item.value, item.hour, item.minute ,item.beuse);
    		}
    		else if(resultCode == RESULT_CODE_DELETE)
    		{
    			Bundle bd = data.getExtras();
    			int position= bd.getInt("Position");
    			
    			ListViewItem item = m_ListViewItem.get(position);
    			// The list is only reloaded when the provider reports at least one deleted row.
    			if(deleteData(item.id) > 0)
    				setAdapter();
    		}
    	}
    }
    
	private void readData()
	{
		String account = m_Activity.getAccount();
		// The account is bound as a parameter; DATATYPE 0 limits the result to blood-pressure
		// reminders.
		String selection = "ACCOUNT= ? " + "and DATATYPE = 0"; // Blood pressure (DataType = 0)
		String[] selectionArgs = new String[] { String.valueOf(account) };
		
		m_ListViewItem.clear();
		
		// Sorted by ID descending, so the newest reminder is first in the list.
		Cursor c = m_Activity.getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, selection, selectionArgs, "ID DESC");
		
		if (c.moveToFirst())
		{
			for(int i=0; i<c.getCount(); i++)
			{
				c.moveToPosition(i);

				// Columns are read by position in RemindDataTable.Projection: 0 is the ID, 4 the
				// weekday mask, 5 the "H:MM" time text and 8 the on flag.
				int id   = c.getInt(0);
				int value = c.getInt(4);
				String time = c.getString(5);
				int beuse = c.getInt(8);

				// Splits on the first colon, so "7:05" gives hour 7 and minute 5; text with no
				// colon makes indexOf return -1 and substring throw.
				String strHour   = time.substring(0, time.indexOf(":"));
				String strMinute = time.substring(time.indexOf(":")+1);
				
				int hour   = Integer.parseInt(strHour);
				int minute = Integer.parseInt(strMinute);
				
				m_ListViewItem.add(new ListViewItem(id, value, hour, minute, beuse));
			}
		}
		c.close();
	}
	
	private void saveData(int value, int hour, int minute, int beuse)
	{
		Uri uri = RemindDataTable.CONTENT_URI;
		
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("DATATYPE", 0);
		values.put("VALUE", value);
		values.put("TIME", hour + ":" + String.format("%02d", minute));
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
	    
	    // The provider returns the new row's URI, whose last path segment is parsed as its ID;
	    // that ID becomes the alarm's request code. A null URI skips both the alarm and the
	    // reload.
	    uri = m_Activity.getContentResolver().insert(uri, values);
	    
	    if(uri != null) {
	    	int id = Integer.valueOf(uri.getLastPathSegment());
			Log.d(TAG, "id = " + id);
			
	    	setAlarm(id, value, hour, minute, beuse);
	    	setAdapter();
	    }
	}
	
	private void updateData(int id, int value, int hour, int minute, int beuse)
	{
		Uri uri = RemindDataTable.CONTENT_URI;
		// Rows are matched by ID alone; DATE is refreshed to the time of this update.
		String selection = "ID = " + id;
		
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);

		values.put("VALUE", value);
		values.put("TIME", hour + ":" + String.format("%02d", minute));
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
	    
		m_Activity.getContentResolver().update(uri, values, selection, null);
		
		setAlarm(id, value, hour, minute, beuse); // Update alarm
	}
	
	private void setAlarm(int id, int value, int hour, int minute, int beuse)
	{
		// 取消既有的 AlarmManager
		Intent intent = new Intent();
		intent.setAction("tw.com.Drameza.action.AL_ACTION");
		intent.putExtra("ID", id);
		
		// The broadcast is keyed by the reminder ID as request code plus the fixed action, so the
		// same ID yields a matching PendingIntent and cancel removes the alarm set earlier for
		// that reminder.
		PendingIntent pi = PendingIntent.getBroadcast(m_Activity, id, intent, 0);

		AlarmManager am = (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		
		// Settings are reread before isMeasurementRemind is checked, so turning reminders off
		// globally means the cancel above is not followed by a new alarm.
		m_Activity.readSetting();

		// 提醒啟用時則啟動新的 AlarmManager
		if( (beuse == 1) && (m_Activity.isMeasurementRemind()==true) )
		{
			Calendar calendar = Calendar.getInstance();
			
			// Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6, which is the bit order
			// of the value mask; for example Wednesday (4) gives index 2.
			int iDayOfWeekNow = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 星期幾
			int iHourNow      = calendar.get(Calendar.HOUR_OF_DAY);
			int iMinuteNow    = calendar.get(Calendar.MINUTE);
			int iDaysAfter    = 8;

			// Eight days are checked so today's weekday is tried again one week ahead. Take a
			// Wednesday at 10:30 with a 9:00 reminder whose only bit is Wednesday (value 4). At
			// i=0, 540 is not above 630, and i=1..6 hit clear bits. At i=7 the index is 2 again
			// and 10620 > 630, so iDaysAfter is 7.
			for(int i=0;i<8;i++)
			{
				int index = (i + iDayOfWeekNow) % 7;
				if(((1 << index) & value) == (1 << index))
				{
					if( ((i * 24 + hour) * 60 + minute)  > (iHourNow * 60 + iMinuteNow))
					{
						iDaysAfter = i;
						break;
					}
				}
			}

			Log.d(TAG, "Remind after " + iDaysAfter + " days");

			// iDaysAfter stays 8 only when no bit in the low seven is set, as with Value 0; then
			// no alarm is set.
			if(iDaysAfter < 8)
			{
				calendar.add(Calendar.DAY_OF_MONTH, iDaysAfter);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);

				Log.d(TAG, "Remind time: " + calendar.getTime().toString());

				long lTime = calendar.getTimeInMillis();
				am.set(AlarmManager.RTC_WAKEUP, lTime, pi);				
			}
		}
	}
	
	// id: Remind ID
	private int deleteData(int id)
	{
		Uri uri = RemindDataTable.CONTENT_URI;
		String selection = "ID = " + id;

		// beuse 0 makes setAlarm only cancel the pending broadcast for this ID before the row is
		// removed.
		setAlarm(id, 0, 0, 0, 0); // Cancel alarm
		return m_Activity.getContentResolver().delete(uri, selection, null);
	}
}
