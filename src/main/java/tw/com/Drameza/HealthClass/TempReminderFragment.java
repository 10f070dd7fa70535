/*
 * Lists the temperature reminders of the account returned by the host activity, read from the
 * reminder content provider. It lets the user add, edit, delete and switch each reminder on or
 * off, and it keeps one AlarmManager alarm per reminder in step with the stored rows. Adding and
 * editing open TempAddRemindActivity with startActivityForResult. onActivityResult then writes
 * through saveData, updateData or deleteData, and each of these sets or cancels the alarm through
 * setAlarm. readData fills m_ListViewItem, which the adapter, the click handlers and
 * onActivityResult all share and index by list position, so the list is reloaded with setAdapter
 * after rows are added or removed. The tab strip swaps in the other temperature screens on the
 * host activity.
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

public class TempReminderFragment extends Fragment
{
    private static final String TAG = "DrameZa";

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell an add
     * result from an edit result.
     */
    public static final int REQUEST_CODE_ADD = 0;
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Result code that, for an edit request, means the reminder at the returned Position should be
     * deleted.
     */
    public static final int RESULT_CODE_DELETE = 9;

    DrawerActivity      m_Activity;
    ListView            m_ListView;
    /**
     * Labels indexed by a reminder's usingtype: index 0 holds the ear-temperature label and index
     * 1 the forehead one, so a usingtype other than 0 or 1 would go out of bounds.
     */
    String[] m_strTypes = new String[2];

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws unless the host is a DrawerActivity; the labels are loaded here because
        // resources are reachable once the fragment is attached.
        m_Activity = (DrawerActivity) activity;
        m_strTypes[0] = getResources().getString(R.string.str_temp_ear_temp);
        m_strTypes[1] = getResources().getString(R.string.str_temp_forhead_temp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_temp_reminder, container, false);
        View tabview = view.findViewById(R.id.fragment_tab);
        View header = view.findViewById(R.id.header);
        m_ListView = (ListView) view.findViewById(R.id.reminder_listview);

        header.findViewById(R.id.add);
        // A click anywhere on the header starts a new reminder.
        header.setOnClickListener(AddRemindListener);

        Util.setFragmentTab(tabview, 4, R.color.temperature_color);
        m_Activity.setActionBarTitle(getResources().getString(R.string.str_temp_reminder_title));
        m_Activity.SetActionBarColor(getResources().getColor(R.color.temperature_color));

        LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
        LinearLayout layoutCheck = (LinearLayout) tabview.findViewById(R.id.tab_check);
        LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
        LinearLayout layoutGoal = (LinearLayout) tabview.findViewById(R.id.tab_goal);
        
        // Runs after m_ListView is looked up, because setAdapter binds to it.
        this.setAdapter();

        layoutHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TempHistoryFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        layoutCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TempCheckFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        layoutTrend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TempTrendFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        layoutGoal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TempGoalFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        return view;
    }

    /**
     * Rows backing the list, newest first; the adapter, the click handlers and onActivityResult
     * all index it by list position.
     */
    List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();
    private void setAdapter()
    {
        // readData clears and refills m_ListViewItem from the provider, and a fresh adapter is
        // then bound to the list.
        this.readData();
        ListItemAdapter Adapter = new ListItemAdapter(m_Activity,
                R.layout.layout_temp_reminder_listitem, m_ListViewItem);
        m_ListView.setAdapter(Adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle bd = data.getExtras();
                int usingtype = bd.getInt("UsingType");
                int value = bd.getInt("Value");
                int hour = bd.getInt("Hour");
                int minute = bd.getInt("Minute");

                String s = hour + ":" + String.format("%02d", minute);
                // New reminders are always stored enabled (beuse 1).
                this.saveData(usingtype, value, hour, minute, 1);
            }
        }
        else if (requestCode == REQUEST_CODE_EDIT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle bd = data.getExtras();
                int usingtype = bd.getInt("UsingType");
                int value = bd.getInt("Value");
                int hour = bd.getInt("Hour");
                int minute = bd.getInt("Minute");
                int position = bd.getInt("Position");

                // Position is the value the edit click handler put in the Bundle before opening
                // the edit screen.
                ListViewItem item = m_ListViewItem.get(position);
                item.usingtype = usingtype;
                item.value = value;
                item.hour = hour;
                item.minute = minute;
                // The shown row's TextViews are updated in place instead of reloading the list;
                // updateData then stores the change and reschedules the alarm with the item's
                // current on/off state.
                item.tvTime.setText(hour + ":" + String.format("%02d", minute));
                item.tvWeek.setText(Util.getWeekString(m_Activity, item.value));
                item.tvTemp.setText(m_strTypes[item.usingtype]);
                this.updateData(item.id, item.usingtype, item.value,  item.hour, item.minute, item.beuse);
            }
            else if (resultCode == RESULT_CODE_DELETE)
            {
                Bundle bd = data.getExtras();
                int position = bd.getInt("Position");

                ListViewItem item = m_ListViewItem.get(position);
                if (deleteData(item.id) > 0)
                {
                    // A disabled state makes setAlarm cancel the pending alarm without setting a new one.
                    setAlarm(item.id, item.value, item.hour, item.minute, 0);
                    // Reloading drops the deleted row, so later positions shift down to match the
                    // list.
                    this.setAdapter();
                }
            }
        }
    }

    private View.OnClickListener AddRemindListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The add screen opens with the current time, type 0 and a Value of 0, which has no
            // weekday bits set.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            Bundle bd = new Bundle();
            bd.putInt("UsingType", 0);
            bd.putInt("Value", 0);
            bd.putInt("Hour", hour);
            bd.putInt("Minute", minute);

            Intent intent = new Intent(m_Activity, TempAddRemindActivity.class);
            intent.putExtras(bd);
            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    };

    /**
     * One reminder: its provider row id, its type index, its weekday bitmask in value, its time
     * and beuse (1 on, 0 off). It also holds the TextViews of the row it was last bound to in
     * getView, so that an edit result can update that row directly.
     */
    private class ListViewItem
    {
        public int id, usingtype, value, hour, minute, beuse;
        public TextView tvTime = null;
        public TextView tvWeek = null;
        public TextView tvTemp;

        public ListViewItem(int id, int usingtype, int value, int hour, int minute, int beuse)
        {
            this.id = id;
            this.usingtype = usingtype;
            this.value = value;
            this.hour = hour;
            this.minute = minute;
            this.beuse = beuse;
        }
    }

    private class ItemHolder
    {
        TextView    tvTime;
        TextView    tvWeek;
        ImageView   imgEdit;
        ImageView   imgSwitch;
        TextView    tvTemp;
    }

    private class ListItemAdapter extends ArrayAdapter<ListViewItem>
    {
        int                 m_layoutResourceID;

        public ListItemAdapter(Context context, int layoutResourceID, List<ListViewItem> listItems)
        {
            super(context, layoutResourceID, listItems);
            m_layoutResourceID = layoutResourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            ItemHolder holder;

            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // ItemHolder stored in its tag.
            if (row == null)
            {
                LayoutInflater inflater = m_Activity.getLayoutInflater();
                row = inflater.inflate(m_layoutResourceID, parent, false);

                holder = new ItemHolder();
                holder.tvTime = (TextView) row.findViewById(R.id.txt_time);
                holder.tvWeek = (TextView) row.findViewById(R.id.txt_week);
                holder.tvTemp = (TextView) row.findViewById(R.id.txt_name);
                holder.imgEdit = (ImageView) row.findViewById(R.id.img_edit);
                holder.imgSwitch = (ImageView) row.findViewById(R.id.img_switch);
                row.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) row.getTag();
            }

            ListViewItem item = (ListViewItem) m_ListViewItem.get(position);
            // These record which views currently show this item, for the edit result path.
            item.tvTime = holder.tvTime;
            item.tvWeek = holder.tvWeek;
            item.tvTemp = holder.tvTemp;
            
            item.tvTemp.setText(m_strTypes[item.usingtype]);
            holder.tvTime.setText(item.hour + ":" + String.format("%02d", item.minute));
            holder.tvWeek.setText(Util.getWeekString(m_Activity, item.value));
            
            if (item.beuse == 1)
                holder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            else
                holder.imgSwitch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

            // The listeners read the position back from the clicked view, so a recycled row's
            // buttons act on the item that row now shows.
            holder.imgEdit.setTag(position);
            holder.imgSwitch.setTag(position);
            holder.imgEdit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Integer position = (Integer) v.getTag();

                    ListViewItem item = (ListViewItem) m_ListViewItem.get(position);
                    Bundle bd = new Bundle();
                    bd.putInt("UsingType", item.usingtype);
                    bd.putInt("Value", item.value);
                    bd.putInt("Hour", item.hour);
                    bd.putInt("Minute", item.minute);
                    bd.putInt("Position", position);
                    // Mode 1 is sent only when editing; the add listener does not set it.
                    bd.putInt("Mode", 1);

                    Intent intent = new Intent(m_Activity, TempAddRemindActivity.class);
                    intent.putExtras(bd);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });

            holder.imgSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Integer position = (Integer) v.getTag();
                    ImageView imgView = (ImageView) v;

                    ListViewItem item = (ListViewItem) m_ListViewItem.get(position);

                    // The on/off state flips and the icon changes to match, then updateData stores
                    // the state and sets or cancels the alarm.
                    if (item.beuse == 0)
                    {
                        item.beuse = 1;
                        imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    }
                    else
                    {
                        item.beuse = 0;
                        imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }
                    updateData(item.id, item.usingtype, item.value, item.hour, item.minute,
                            item.beuse);
                }
            });

            return row;
        }
    }

    private void readData()
    {
        String account = m_Activity.getAccount();
        // Only temperature reminders (DATATYPE 3) belonging to the activity's account are read.
        String selection = "ACCOUNT= ? and DATATYPE = 3"; // Temp
        String[] selectionArgs = new String[] { String.valueOf(account) };

        int id, usingtype, value, hour, minute, beuse;
        String strTime;
        // Clearing first means repeated calls do not duplicate rows.
        m_ListViewItem.clear();

        // Sorting by ID DESC puts the most recently inserted rows first.
        Cursor c = m_Activity.getContentResolver().query(RemindDataTable.CONTENT_URI,
                RemindDataTable.Projection, selection, selectionArgs, "ID DESC");
        // An empty cursor skips the loop and leaves the list empty.
        if (c.moveToFirst())
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                c.moveToPosition(i);

                // Columns are read by their index in RemindDataTable.Projection: 0 id, 2
                // usingtype, 4 value, 5 time, 8 beuse.
                id = c.getInt(0);
                usingtype = c.getInt(2);
                value = c.getInt(4);
                strTime = c.getString(5);
                beuse = c.getInt(8);
                // TIME is stored as hour:minute, so "7:05" gives hour 7 and minute 5. A value
                // without a colon makes indexOf return -1, and substring then throws.
                String strHour = strTime.substring(0, strTime.indexOf(":"));
                String strMinute = strTime.substring(strTime.indexOf(":") + 1);
                hour = Integer.parseInt(strHour);
                minute = Integer.parseInt(strMinute);

                m_ListViewItem.add(new ListViewItem(id, usingtype, value, hour, minute, beuse));
            }
        }
        c.close();
    }

    private void saveData(int usingtype, int value, int hour, int minute, int beuse)
    {
        Uri uri = RemindDataTable.CONTENT_URI;
        ContentValues values = new ContentValues();
        // DATE records when the row was written, in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);

        values.put("ACCOUNT", m_Activity.getAccount());
        values.put("DATATYPE", 3); // Temp
        values.put("USINGTYPE", usingtype);
        values.put("VALUE", value);
        // Minutes are zero-padded and hours are not, which is the format readData parses back.
        values.put("TIME", hour + ":" + String.format("%02d", minute));
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);

        uri = m_Activity.getContentResolver().insert(uri, values);

        // If the insert returns null, no alarm is set and the list is not reloaded.
        if (uri != null)
        {
            // The last path segment of the returned URI is taken as the new row's id, which also
            // becomes the alarm's request code.
            int id = Integer.valueOf(uri.getLastPathSegment());
            setAlarm(id, value, hour, minute, beuse);

            setAdapter();
        }
    }

    private void updateData(int id, int usingtype, int value, int hour, int minute, int beuse)
    {
        Uri uri = RemindDataTable.CONTENT_URI;
        // The id is an int, so the selection is a plain numeric match on one row.
        String selection = "ID = " + id;
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);

        values.put("USINGTYPE", usingtype);
        values.put("VALUE", value);
        values.put("TIME", hour + ":" + String.format("%02d", minute));
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);

        m_Activity.getContentResolver().update(uri, values, selection, null);

        // The alarm is rescheduled whatever the number of rows the update changed.
        setAlarm(id, value, hour, minute, beuse);
    }

    private void setAlarm(int id, int value, int hour, int minute, int beuse)
    {
        Intent intent = new Intent();
        intent.setAction("tw.com.Drameza.action.AL_ACTION");
        intent.putExtra("ID", id);

        // Using the reminder id as request code gives each reminder its own PendingIntent. As a
        // result, cancel clears only this reminder's earlier alarm before any new one is set, and
        // a call with beuse 0 only cancels.
        PendingIntent pi = PendingIntent.getBroadcast(m_Activity, id, intent, 0);
        AlarmManager am = (AlarmManager) m_Activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        m_Activity.readSetting();

        // An alarm is set only when this reminder is on and isMeasurementRemind is true after
        // readSetting.
        if (beuse == 1 && m_Activity.isMeasurementRemind())
        {
            Calendar c = Calendar.getInstance();
            // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=0 to Sunday=6, the bit order of
            // value. For example, Wednesday (4) gives (4+5)%7 = 2, and Sunday (1) gives 6.
            int iDayOfWeekNow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int iHourNow = c.get(Calendar.HOUR_OF_DAY);
            int iMinuteNow = c.get(Calendar.MINUTE);
            // The value 8 means no matching day has been found.
            int iDaysAfter = 8;

            // Checking eight days covers today, the next six days and today's weekday again next
            // week.
            for (int i = 0; i < 8; i++) // eight days, so today's weekday is checked again next week
            {
                int index = (i + iDayOfWeekNow) % 7;
                if ((1 << index & value) == 1 << index)
                {
                    // Both sides are minutes counted from today's midnight. For i of 1 or more the
                    // left side is at least 1440, so it is always later, and only today's slot can
                    // be skipped as already past. For example, on Wednesday at 10:00, with only
                    // the Wednesday bit set and a time of 9:30, i=0 fails (570 > 600 is false) and
                    // i=7 passes, which schedules next Wednesday.
                    if (((i * 24 + hour) * 60 + minute) > (iHourNow * 60 + iMinuteNow))
                    {
                        iDaysAfter = i;
                        break;
                    }
                }
            }

            // When value has no weekday bits set, nothing is scheduled.
            if (iDaysAfter < 8)
            {
                // Moves to the chosen day and sets the time with zero seconds; milliseconds keep
                // their current value.
                c.add(Calendar.DAY_OF_MONTH, iDaysAfter);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);

                Log.d(TAG, "Remind time: " + c.getTime().toString());
                long lTime = c.getTimeInMillis();
                // RTC_WAKEUP fires at the wall-clock time and wakes the device; only the next
                // single occurrence is scheduled.
                am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
            }
        }
    }

    /**
     * Returns the number of rows removed; the caller cancels the alarm and reloads only when this
     * is above zero.
     */
    private int deleteData(int id)
    {
        Uri uri = RemindDataTable.CONTENT_URI;
        String selection = "ID = " + id;

        return m_Activity.getContentResolver().delete(uri, selection, null);
    }
}
