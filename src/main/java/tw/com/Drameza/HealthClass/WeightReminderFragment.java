/*
 * Shows the current account's weight reminders in a list and keeps them in step with the reminder
 * content provider and the system alarm service. readData loads the rows of data type 2 into
 * m_ListViewItem, newest id first, and setAdapter rebinds the list view to that shared collection.
 * Adds and edits go through WeightAddRemindActivity and come back in onActivityResult, which
 * inserts, updates or deletes the row. setAlarm then makes each reminder's broadcast alarm match
 * its stored days, time and on/off flag. The switch icon in each row flips that flag through the
 * same update path.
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

/**
 * Fragment for the reminder tab; the host must be a DrawerActivity, which supplies the account,
 * the settings and fragment switching.
 */
public class WeightReminderFragment extends Fragment {
    
    private final static String TAG = "DrameZa";
    
    /**
     * Backing list shared by the adapter, the click handlers and onActivityResult; its indexes are
     * the positions sent to and returned from the edit activity.
     */
    List<ListViewItem> m_ListViewItem;
    ListView m_ListView;
    DrawerActivity m_Activity;
    /**
     * Display names indexed by usingtype: 0 is the weight check text and 1 the BMI check text, so
     * usingtype must be 0 or 1 wherever it is shown.
     */
    String[] m_strTypes;
    
    public WeightReminderFragment() {
        super();
        
        // Created once, then cleared and refilled by readData, so every adapter built by
        // setAdapter sees the same list object.
        m_ListViewItem = new ArrayList<ListViewItem>();
        m_strTypes = new String[2];
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The cast throws ClassCastException unless the host is a DrawerActivity.
        m_Activity = (DrawerActivity)activity;
        
        // Loaded here rather than in the constructor because getResources needs the fragment
        // attached to an activity.
        m_strTypes[0] = getResources().getString(R.string.str_weight_check);
        m_strTypes[1] = getResources().getString(R.string.str_weight_checkbmi);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.layout_weight_reminder, container, false);
        
        View tabview = view.findViewById(R.id.fragment_tab);
        View header = view.findViewById(R.id.header);
        m_ListView = (ListView) view.findViewById(R.id.reminder_listview);
        
        header.findViewById(R.id.add);
        // The whole header acts as the add button and opens the editor with the current time.
        header.setOnClickListener(AddRemindListener);
        
        Util.setFragmentTab(tabview, 4, R.color.body_fat_color);
        
        m_Activity.setActionBarTitle(getResources().getString(R.string.str_weight_reminder_title));
        m_Activity.SetActionBarColor(getResources().getColor(R.color.body_fat_color));
        
        LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
        LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
        LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
        LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
        
        // Needs m_ListView, assigned above, before the adapter is attached.
        setAdapter();
        
        // Each tab replaces this fragment, through the host, with a new instance of the matching
        // weight screen.
        layoutHistory.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                WeightHistoryFragment historyFragment = new WeightHistoryFragment();
                m_Activity.SetFragment(historyFragment);
            }
        });
        
        layoutCheck.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                WeightCheckFragment checkFragment = new WeightCheckFragment();
                m_Activity.SetFragment(checkFragment);
            }
        });
        
        layoutTrend.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                WeightTrendFragment trendFragment = new WeightTrendFragment();
                m_Activity.SetFragment(trendFragment);
            }
        });
        
        layoutGoal.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
                WeightGoalFragment goalFragment = new WeightGoalFragment();
                m_Activity.SetFragment(goalFragment);
            }
        });
        
        return view;
    }
    
    /**
     * Reloads rows from the provider and attaches a new adapter. It runs after inserts and deletes
     * because positions change; edits update the item in place instead.
     */
    private void setAdapter() {
        readData();
        
        ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_weight_reminder_listitem, m_ListViewItem);
        m_ListView.setAdapter(adapter);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results from the add flow insert a new row that is always switched on (beuse 1).
    	if (requestCode == REQUEST_CODE_ADD)   {
    		if (resultCode == Activity.RESULT_OK) {
    			Bundle bd = data.getExtras();
    			int usingtype = bd.getInt("UsingType");
    			int value = bd.getInt("Value");
    			int hour = bd.getInt("Hour");
    			int minute = bd.getInt("Minute");
    			
    			String s = hour + ":" + String.format("%02d", minute);
    			
    			saveData(usingtype, value, hour, minute, 1);
    		}
    	} else if (requestCode == REQUEST_CODE_EDIT){
    		if (resultCode == Activity.RESULT_OK) {
    			Bundle bd = data.getExtras();
    			int usingtype = bd.getInt("UsingType");
    			int value = bd.getInt("Value");
    			int hour = bd.getInt("Hour");
    			int minute = bd.getInt("Minute");
    			int position = bd.getInt("Position");
    			
    			// Position is the value the edit click put in the bundle, so it indexes the same
    			// list provided the list was not reloaded in between.
    			ListViewItem item = m_ListViewItem.get(position);
				item.usingtype = usingtype;
				item.value = value;
				item.hour = hour;
				item.minute = minute;
				
				// The item holds the TextViews last bound to it in getView, so the row text
				// changes without rebuilding the adapter; beuse keeps its old value.
				item.tvTime.setText(hour + ":" + String.format("%02d", minute));
				item.tvWeek.setText(Util.getWeekString(m_Activity, item.value));
				item.tvWeight.setText(m_strTypes[item.usingtype]);
				
				updateData(item.id, item.usingtype, item.value, item.hour, item.minute, item.beuse);
    		} else if (resultCode == RESULT_CODE_DELETE) {
    			Bundle bd = data.getExtras();
    			int position = bd.getInt("Position");
    			
    			ListViewItem item = m_ListViewItem.get(position);				
				if (deleteData(item.id) > 0)
				{
					// Passing beuse 0 makes setAlarm only cancel the pending alarm for this id;
					// the list is then reloaded because positions shift.
					setAlarm(item.id, item.value, item.hour, item.minute, 0);
					setAdapter();
				}
    		}
    	}
    }
    
    /**
     * Request codes for the editor activity; RESULT_CODE_DELETE is the custom result code that
     * marks a deletion.
     */
    public static final int REQUEST_CODE_ADD = 0;
    public static final int REQUEST_CODE_EDIT = 1;
    public static final int RESULT_CODE_DELETE = 9;
    
    private View.OnClickListener AddRemindListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	// New reminders start at the current hour and minute, with usingtype 0 and no weekdays
        	// selected (value 0).
        	Calendar calendar = Calendar.getInstance();
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	int minute = calendar.get(Calendar.MINUTE);
        	
        	Bundle bd = new Bundle();
        	bd.putInt("UsingType", 0);
        	bd.putInt("Value", 0);
        	bd.putInt("Hour", hour);
        	bd.putInt("Minute", minute);
        	
        	Intent intent = new Intent(m_Activity, WeightAddRemindActivity.class);
        	intent.putExtras(bd);
        	startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    };
    
    /**
     * Column indexes follow RemindDataTable.Projection: 0 is the id, 2 usingtype, 4 the weekday
     * mask, 5 the time text and 8 the on/off flag.
     */
    private void readData(){
        String account = m_Activity.getAccount();
        // Only rows of data type 2 for the current account, newest id first; the account is bound
        // as a parameter.
        String selection = "ACCOUNT= ? and DATATYPE = 2";
        String[] selectionArgs = new String[] { String.valueOf(account) };
        
        // Cleared first so that repeated calls replace the list rather than append to it.
        m_ListViewItem.clear();
        
        Cursor c = m_Activity.getContentResolver().query(
                RemindDataTable.CONTENT_URI, RemindDataTable.Projection, selection, selectionArgs, "ID DESC");
        
        // moveToFirst returns false on an empty result, which leaves the list empty.
        if (c.moveToFirst())
        {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                
                int id = c.getInt(0);
                int usingtype = c.getInt(2);
                int value = c.getInt(4);
                String strTime = c.getString(5);
                int beuse = c.getInt(8);
                
                // TIME is stored as "H:mm"
                String strHour = strTime.substring(0, strTime.indexOf(":"));
                String strMinute = strTime.substring(strTime.indexOf(":") + 1);
                
                // For "7:05" the split gives "7" and "05", parsed to hour 7 and minute 5.
                int hour = Integer.parseInt(strHour);
                int minute = Integer.parseInt(strMinute);
                
                m_ListViewItem.add(new ListViewItem(id, usingtype, value, hour, minute, beuse));
            }
        }
        c.close();
    }
    
    /**
     * Inserts a reminder row with the current timestamp in DATE. The time is written as the
     * unpadded hour and a two-digit minute, so 7 and 5 become "7:05", the format readData parses.
     */
    private void saveData(int usingtype, int value, int hour, int minute, int beuse) {
        Uri uri = RemindDataTable.CONTENT_URI;
        ContentValues values = new ContentValues();
        SimpleDateFormat dtfmt;
        dtfmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = dtfmt.format(now);
        
        values.put("ACCOUNT", m_Activity.getAccount());
        values.put("DATATYPE", 2);
        values.put("USINGTYPE", usingtype);
        values.put("VALUE", value);
        values.put("TIME", hour + ":" + String.format("%02d", minute));
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);
        
        uri = m_Activity.getContentResolver().insert(uri, values);
        
        if(uri != null) {
        	// The URI returned by the provider ends in the new row id, which becomes the alarm's
        	// request code; a null URI skips both the alarm and the reload.
        	int id = Integer.valueOf(uri.getLastPathSegment());
        	setAlarm(id, value, hour, minute, beuse);
        	setAdapter();
        }
    }
    
    /**
     * Rewrites the type, days, time, flag and timestamp of one row by id, leaving account and data
     * type untouched, then reschedules or cancels its alarm.
     */
    private void updateData(int id, int usingtype, int value, int hour, int minute, int beuse) {
    	Uri uri = RemindDataTable.CONTENT_URI;
    	String selection = "ID = " + id;
    	ContentValues values = new ContentValues();
    	SimpleDateFormat dtfmt;
        dtfmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = dtfmt.format(now);
        
        values.put("USINGTYPE", usingtype);
        values.put("VALUE", value);
        values.put("TIME", hour + ":" + String.format("%02d", minute));
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);
        
        m_Activity.getContentResolver().update(uri, values, selection, null);
    	
        setAlarm(id, value, hour, minute, beuse);
    }
    
    /**
     * Cancels any alarm for this reminder. When the reminder is on and measurement reminders are
     * enabled in settings, it schedules one for the next selected weekday at hour:minute.
     */
    private void setAlarm(int id, int value, int hour, int minute, int beuse) {
    	Intent intent = new Intent();
        intent.setAction("tw.com.Drameza.action.AL_ACTION");
        intent.putExtra("ID", id);
        
        // Using the reminder id as request code, with the same action, makes this PendingIntent
        // match the one set earlier for that reminder, so cancel removes it.
        PendingIntent pi = PendingIntent.getBroadcast(m_Activity, id, intent, 0);
        AlarmManager am = (AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE);
        
        am.cancel(pi);
        
        // Settings are reread before isMeasurementRemind is checked.
        m_Activity.readSetting();
        
        if (beuse == 1 && m_Activity.isMeasurementRemind()) {
        	Calendar calendar = Calendar.getInstance();
        	// weekday index with Monday = 0; value is a bitmask of these indices
        	int iDayOfWeekNow = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        	int iHourNow = calendar.get(Calendar.HOUR_OF_DAY);
        	int iMinuteNow = calendar.get(Calendar.MINUTE);
        	// 8 means no day was found; it is also the value kept when the mask is 0, so no alarm
        	// is set.
        	int iDaysAfter = 8;
        	
        	// find the first selected day, from today up to the same weekday next week
        	for (int i = 0; i < 8; i++) {
        		int index = (iDayOfWeekNow + i) % 7;
        		if ((value & (1 << index)) == (1 << index)) {
        			// Compares minutes counted from the start of today. i runs to 7 so that a time
        			// already past today can still fall on the same weekday next week. For
        			// example, Wednesday 09:00 (540) with a Wednesday-only 08:00 reminder: i=0
        			// gives 480, which is not later; i=1..6 are skipped; i=7 gives (168+8)*60 =
        			// 10560, so iDaysAfter is 7.
        			if ((i * 24 + hour) * 60 + minute > iHourNow * 60 + iMinuteNow) {
        				iDaysAfter = i;
        				break;
        			}
        		}
        	}
        	
        	// Moves the date forward by whole days and sets the clock to the reminder time with
        	// seconds zeroed.
        	if (iDaysAfter < 8) {
        		calendar.add(Calendar.DATE, iDaysAfter);
        		calendar.set(Calendar.HOUR_OF_DAY, hour);
        		calendar.set(Calendar.MINUTE, minute);
        		calendar.set(Calendar.SECOND, 0);
        		
        		Log.d(TAG, "Remind time: " + calendar.getTime().toString());
        		long lTime = calendar.getTimeInMillis();
        		// RTC_WAKEUP uses wall-clock time and wakes the device; a single one-shot alarm is
        		// set here.
        		am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
        	}
        }
    }
    
    /**
     * Returns the number of rows removed; the caller cancels the alarm and reloads the list only
     * when this is above zero.
     */
    private int deleteData(int id) {
    	Uri uri = RemindDataTable.CONTENT_URI;
    	String selection = "ID = " + id;
    	
    	return m_Activity.getContentResolver().delete(uri, selection, null);
    }

    /**
     * Row model holding the stored reminder fields plus the TextViews of the row it was last drawn
     * in, so onActivityResult can refresh them directly.
     */
    private class ListViewItem {
        public TextView tvTime = null;
        public TextView tvWeek = null;
        public TextView tvWeight;
        
        public int id;
        public int usingtype;
        /**
         * Weekday bitmask, from bit 0 for Monday to bit 6 for Sunday.
         */
        public int value;
        public int hour;
        public int minute;
        /**
         * 1 when the reminder is switched on, 0 when it is off.
         */
        public int beuse;
        
        public ListViewItem(int id, int usingtype, int value, int hour, int minute, int beuse) {
        	this.id = id;
        	this.usingtype = usingtype;
        	this.value = value;
        	this.hour = hour;
        	this.minute = minute;
        	this.beuse = beuse;
        }
    };
    
    /**
     * Adapter over m_ListViewItem that reuses row views through ItemHolder.
     */
    private class ListItemAdapter extends ArrayAdapter<ListViewItem> {
        int m_layoutResourceID;

        public ListItemAdapter(Context context, int layoutResourceID, List<ListViewItem> listItems) {
            super(context, layoutResourceID, listItems);
            m_layoutResourceID = layoutResourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemHolder itemHolder;

            // Inflates the row and caches its view lookups only for new rows; recycled rows read
            // the holder back from the tag.
            if (view == null) {
                LayoutInflater inflater = m_Activity.getLayoutInflater();
                view = (View) inflater.inflate(m_layoutResourceID, parent, false);
                itemHolder = new ItemHolder();
                
                itemHolder.tvTime = (TextView) view.findViewById(R.id.txt_time);
                itemHolder.tvWeek = (TextView) view.findViewById(R.id.txt_week);
                itemHolder.tvWeight = (TextView) view.findViewById(R.id.txt_name);
                itemHolder.imgEdit = (ImageView) view.findViewById(R.id.img_edit);
                itemHolder.imgSwitch = (ImageView) view.findViewById(R.id.img_switch);

                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }

            ListViewItem item = m_ListViewItem.get(position);

            // Rebinds the item's TextView references to this row on every draw, so they follow the
            // views currently showing it.
            item.tvTime = itemHolder.tvTime;
            item.tvWeek = itemHolder.tvWeek;
            item.tvWeight = itemHolder.tvWeight;
            
            item.tvWeight.setText(m_strTypes[item.usingtype]);
            
            itemHolder.tvTime.setText(item.hour + ":" + String.format("%02d", item.minute));
            itemHolder.tvWeek.setText(Util.getWeekString(m_Activity, item.value));
            
            if (item.beuse == 1) {
            	itemHolder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            } else {
            	itemHolder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            }
            
            // The position stored on the icons lets the listeners find their item, since a
            // recycled view may now show a different position.
            itemHolder.imgEdit.setTag(position);
            itemHolder.imgSwitch.setTag(position);
            
            itemHolder.imgEdit.setOnClickListener(new View.OnClickListener() {        
                @Override
                public void onClick(View v) {
                    Integer position = (Integer)v.getTag();
                    
                    ListViewItem item = m_ListViewItem.get(position);
                    
                    Bundle bd = new Bundle();
                    bd.putInt("UsingType", item.usingtype);
                    bd.putInt("Value", item.value);
                    bd.putInt("Hour", item.hour);
                    bd.putInt("Minute", item.minute);
                    bd.putInt("Position", position);
                    // Mode 1 is sent only from edit; the add flow sends no Mode.
                    bd.putInt("Mode", 1);
                    
                    Intent intent = new Intent(m_Activity, WeightAddRemindActivity.class);
                    intent.putExtras(bd);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });
            
            itemHolder.imgSwitch.setOnClickListener(new View.OnClickListener() {        
                @Override
                public void onClick(View v) {
                    Integer position = (Integer)v.getTag();
                    ImageView imgView = (ImageView)v;
                    
                    ListViewItem item = m_ListViewItem.get(position);
                    
                    // Flips the flag and swaps the icon, then persists the change and reschedules
                    // or cancels the alarm through updateData.
                    if (item.beuse == 0) {
                    	item.beuse = 1;                    	
                    	imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    } else {
                    	item.beuse = 0;
                    	imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }
                    
                    updateData(item.id, item.usingtype, item.value, item.hour, item.minute, item.beuse);
                }
            });
            
            return view;
        }
    }
    
    /**
     * Holds the row's view lookups so findViewById runs once per inflated row.
     */
    private class ItemHolder {
        TextView tvTime;
        TextView tvWeek;
        TextView tvWeight;
        
        ImageView imgEdit;
        ImageView imgSwitch;
    }
}
