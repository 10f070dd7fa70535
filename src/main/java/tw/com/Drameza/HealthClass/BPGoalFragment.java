/*
 * Shows the signed-in account's blood pressure goals, each a systolic/diastolic pair stored as a
 * DATATYPE 0 row in the RangeDataTable content provider. It lets the user add, edit, delete and
 * switch on one active goal. onAttach caches the host activity, unit labels and unit type.
 * onCreateView wires the tab and header clicks and calls setAdapter, which reloads m_ListViewItem
 * from the provider and binds a new adapter. Add and edit open BPAddGoalActivity for a result, and
 * onActivityResult writes the outcome back through saveData, updateData or deleteData.
 * m_ListViewItem and m_intCheckedItem are shared by the loader, the row switches and the result
 * handler, and must stay in step.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Util.Util;

public class BPGoalFragment extends Fragment
{
    /**
     * Request codes passed to startActivityForResult. RESULT_CODE_DELETE is instead a result code,
     * checked under REQUEST_CODE_EDIT, that removes the row at the returned position.
     */
    public static final int REQUEST_CODE_ADD = 0;
    public static final int REQUEST_CODE_EDIT = 1;
    public static final int RESULT_CODE_DELETE = 9;

    DrawerActivity m_Activity;
    ListView m_ListView;

    /**
     * Unit labels indexed by m_intUnitType: index 0 holds the mmHg string and index 1 the kPa
     * string, both filled in onAttach.
     */
    String m_strUnits[] = {"", ""};
    int m_intUnitType;
    /**
     * List index of the row whose beuse is 1, or -1 when none is active; readData resets it, and
     * the row switch handler updates it.
     */
    int m_intCheckedItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        m_Activity = (DrawerActivity) activity;

        m_strUnits[0] = m_Activity.getString(R.string.str_blood_pressure_mmhg);
        m_strUnits[1] = m_Activity.getString(R.string.str_blood_pressure_kPa);

        // Read once per attach, so the unit shown in the list and sent to the add screen is the
        // one in force when the fragment attached.
        m_intUnitType = m_Activity.getBpType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_blood_pressure_goal, container, false);
        View tabview = v.findViewById(R.id.fragment_tab);
        View header = v.findViewById(R.id.header);

        m_ListView = (ListView)v.findViewById(R.id.goal_listview);

        header.findViewById(R.id.add);
        // The click listener sits on the whole header view, so a tap anywhere in it opens the add
        // screen.
        header.setOnClickListener(AddGoalListener);

        Util.setFragmentTab(tabview, 3, R.color.blood_pressure_color);
        m_Activity.setActionBarTitle(getResources().getString(R.string.str_blood_pressure_goal_title));
        m_Activity.SetActionBarColor(getResources().getColor(R.color.blood_pressure_color));

        LinearLayout layout_history = (LinearLayout)tabview.findViewById(R.id.tab_history);
        LinearLayout layout_check = (LinearLayout)tabview.findViewById(R.id.tab_check);
        LinearLayout layout_trend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
        LinearLayout layout_reminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);

        // Must run after m_ListView is assigned, since setAdapter binds to it.
        setAdapter();

        // Each tab swaps in a fresh fragment instance through the activity's SetFragment.
        layout_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BPHistoryFragment fragment = new BPHistoryFragment();
                m_Activity.SetFragment(fragment);
            }
        });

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

        layout_reminder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BPReminderFragment fragment = new BPReminderFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        return v;
    }

    /**
     * Rebuilds both the data and the adapter, so list indices and m_intCheckedItem match the
     * provider again after an insert or delete.
     */
    private void setAdapter()
    {
        readData();

        ListItemAdapter adapter = new ListItemAdapter(m_Activity,
                R.layout.layout_blood_pressure_goal_listitem, m_ListViewItem);
        m_ListView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ListViewItem preItem, item;
        int position, prePosition, sys, dia;

        // Both handled cases read extras from data without a null check, so the add screen must
        // return an Intent whenever it reports RESULT_OK or a delete.
        switch (requestCode)
        {
            case REQUEST_CODE_ADD:
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bd = data.getExtras();

                    sys = bd.getInt("SYS");
                    dia = bd.getInt("DIA");

                    // The new goal is saved with BEUSE 1, so any currently active goal is first
                    // switched off in memory, on screen and in the provider. After saveData
                    // reloads, readData marks whichever row has BEUSE 1 as checked.
                    if ((prePosition = m_intCheckedItem) >= 0)
                    {
                        preItem = m_ListViewItem.get(prePosition);
                        preItem.beuse = 0;

                        ImageView preimgView = preItem.imgSwitch;
                        // Row views are recycled, so this switch image may now show a different
                        // row; it is only turned off if its tag still equals prePosition.
                        if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
                        	preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                        updateData(preItem.id, preItem.sys, preItem.dia, preItem.beuse);
                    }

                    saveData(sys, dia, 1);
                }
                break;

            case REQUEST_CODE_EDIT:
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bd = data.getExtras();

                    sys = bd.getInt("SYS");
                    dia = bd.getInt("DIA");
                    // Position is the list index the edit click put in the extras; the edited row
                    // is patched in place and its text view refreshed without reloading, and beuse
                    // is left as it was.
                    position = bd.getInt("Position");

                    item = m_ListViewItem.get(position);
                    item.sys = sys;
                    item.dia = dia;

                    // Values are kept in mmHg; for unit type 1 only the display passes through
                    // Util.mmHg2kPa.
                    if(m_intUnitType == 0)
                        item.sys_dia_view.setText(item.sys + "/" + item.dia);
                    else
                        item.sys_dia_view.setText(Util.mmHg2kPa(item.sys) + "/" + Util.mmHg2kPa(item.dia));

                    updateData(item.id, item.sys, item.dia, item.beuse);
                }
                else if (resultCode == RESULT_CODE_DELETE)
                {
                    position = data.getExtras().getInt("Position");
                    item = m_ListViewItem.get(position);
                    // The list is only reloaded when the provider reports at least one deleted
                    // row; otherwise the stale item stays visible.
                    if (deleteData(item.id) > 0)
                        setAdapter();
                }
                break;
        }
    }

    /**
     * Backing list shared with the adapter; readData clears and refills this same instance rather
     * than replacing it.
     */
    List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();

    /**
     * One goal row: id is the provider's ID column and beuse 1 marks the active goal. sys_dia_view
     * and imgSwitch are the views last bound to this row by getView and may since be recycled to
     * another row.
     */
    private class ListViewItem
    {
        public int id;
        public int sys;
        public int dia;
        public int beuse;

        public TextView sys_dia_view;
        ImageView imgSwitch;

        public ListViewItem(int id, int sys, int dia, int beuse)
        {
            this.id = id;
            this.sys = sys;
            this.dia = dia;
            this.beuse = beuse;
        }
    }

    private void readData()
    {
        Uri uri = RangeDataTable.CONTENT_URI;
        String strAccount = m_Activity.getAccount();
        // Limits rows to the current account and to DATATYPE 0, which saveData labels as blood
        // pressure.
        String selection =
                ("ACCOUNT= ? and DATATYPE = 0");
        String[] selectionArgs = {String.valueOf(strAccount)};

        int sys, dia, beuse;
        Cursor c;

        m_ListViewItem.clear();

        // Newest IDs come first. The column indexes read below (0, 4, 5, 8) depend on the order of
        // RangeDataTable.Projection.
        c = m_Activity.getContentResolver().query(uri, RangeDataTable.Projection, selection, selectionArgs, "ID DESC");

        // If several rows have BEUSE 1, each overwrites this field in turn, so the last one in ID
        // DESC order ends up as the checked item.
        m_intCheckedItem = -1;
        if (c.moveToFirst())
        {
            for (int i = 0; i < c.getCount(); i++)
            {
                c.moveToPosition(i);

                int id = c.getInt(0);
                sys = c.getInt(4);
                dia = c.getInt(5);
                beuse = c.getInt(8);

                if (beuse == 1)
                    m_intCheckedItem = i;

                m_ListViewItem.add(new ListViewItem(id, sys, dia, beuse));
            }
        }
        c.close();
    }

    private void saveData(int sys, int dia, int beuse)
    {
        Uri uri = RangeDataTable.CONTENT_URI;

        ContentValues values = new ContentValues();

        // Local time with no zone suffix, in year-month-day 'T' hour:minute:second form, matching
        // updateData.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);

        values.put("ACCOUNT", m_Activity.getAccount());
        values.put("DATATYPE", 0);  // blood pressure
        values.put("VALUE1", sys);
        values.put("VALUE2", dia);
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);

        // insert returns the new row's Uri, or null on failure, in which case the list is not
        // refreshed.
        uri = m_Activity.getContentResolver().insert(uri, values);

        if (uri != null)
            setAdapter();
    }

    /**
     * Overwrites the goal values and refreshes DATE for one row by ID, leaving ACCOUNT and
     * DATATYPE alone. It does not reload the list, so callers keep the in-memory items in step
     * themselves.
     */
    private void updateData(int id, int sys, int dia, int beuse)
    {
        Uri uri = RangeDataTable.CONTENT_URI;
        // The ID is an int concatenated into the selection, so no selection arguments are passed.
        String selection = ("ID = " + id);

        ContentValues values = new ContentValues();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);

        values.put("VALUE1", sys);
        values.put("VALUE2", dia);
        values.put("DATE", strnow);
        values.put("BEUSE", beuse);

        m_Activity.getContentResolver().update(uri, values, selection, null);
    }

    /**
     * Returns the provider's count of deleted rows, which onActivityResult uses to decide whether
     * to reload.
     */
    private int deleteData(int id)
    {
        Uri uri = RangeDataTable.CONTENT_URI;
        String selection = ("ID = " + id);

        return m_Activity.getContentResolver().delete(uri, selection, null);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ItemHolder
    {
        TextView unit;
        TextView sys_dia_number;

        ImageView img_edit;
        ImageView img_switch;
    }

    private class ListItemAdapter extends ArrayAdapter<ListViewItem>
    {
        int m_layoutResourceID;

        public ListItemAdapter(Context context, int layoutResourceId, List<ListViewItem> listItems)
        {
            super(context, layoutResourceId, listItems);

            m_layoutResourceID = layoutResourceId;
        }

        /**
         * Reuses convertView when given. On each bind it links the data item to the holder's views
         * so onActivityResult and the switch handler can update visible rows without a reload.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View item = convertView;
            ItemHolder holder;

            if (item == null)
            {
                LayoutInflater inflater = m_Activity.getLayoutInflater();
                item = inflater.inflate(m_layoutResourceID, parent, false);

                holder = new ItemHolder();
                holder.sys_dia_number = (TextView)item.findViewById(R.id.txt_sys_dia_number);
                holder.unit = (TextView)item.findViewById(R.id.txt_unit);
                holder.img_edit = (ImageView)item.findViewById(R.id.img_edit);
                holder.img_switch = (ImageView)item.findViewById(R.id.img_switch);

                item.setTag(holder);
            }
            else
                holder = (ItemHolder)item.getTag();

            ListViewItem rowItem = m_ListViewItem.get(position);
            rowItem.sys_dia_view = holder.sys_dia_number;
            rowItem.imgSwitch = holder.img_switch;

            if (m_intUnitType == 0)
                holder.sys_dia_number.setText(rowItem.sys + "/" + rowItem.dia);
            else
                holder.sys_dia_number.setText(Util.mmHg2kPa(rowItem.sys) + "/" + Util.mmHg2kPa(rowItem.dia));

            holder.unit.setText(m_strUnits[m_intUnitType]);
            if (rowItem.beuse == 1) {
                holder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            } else {
                holder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            }

            // Position tags let the shared listener code find its row, and let the stale-view
            // checks see whether a view still shows that row.
            holder.img_edit.setTag(position);
            holder.img_switch.setTag(position);

            holder.img_edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Integer position = (Integer) v.getTag();
                    ListViewItem item = m_ListViewItem.get(position);

                    int sys = item.sys;
                    int dia = item.dia;

                    Bundle bd = new Bundle();
                    bd.putInt("SYS", sys);
                    bd.putInt("DIA", dia);
                    bd.putInt("Position", position);
                    // Mode 1 is only sent on edit; the add listener sends no Mode extra.
                    bd.putInt("Mode", 1);

                    Intent intent = new Intent(m_Activity, BPAddGoalActivity.class);
                    intent.putExtra("UnitType", m_intUnitType);
                    intent.putExtras(bd);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });

            holder.img_switch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Integer position = (Integer) v.getTag();
                    ImageView imgView = (ImageView) v;
                    ListViewItem item = m_ListViewItem.get(position);

                    ListViewItem preItem;
                    int prePosition;

                    // Turning a row on makes it the checked item and switches the previous one off
                    // in memory and in the provider. For example, with row 1 active, tapping row 3
                    // sets m_intCheckedItem to 3, writes BEUSE 0 for row 1, then BEUSE 1 for row
                    // 3. Turning a row off leaves no active goal.
                    if (item.beuse == 0) {
                        item.beuse = 1;
                        imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

                        prePosition = m_intCheckedItem;
                        m_intCheckedItem = position;

                        if (prePosition >= 0)
                        {
                            preItem = m_ListViewItem.get(prePosition);
                            preItem.beuse = 0;

                            ImageView preimgView = preItem.imgSwitch;
                            if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
                            	preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

                            updateData(preItem.id, preItem.sys, preItem.dia, preItem.beuse);
                        }
                    } else {
                        item.beuse = 0;
                        m_intCheckedItem = -1;
                        imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    }

                    // Runs in both branches, persisting this row's new BEUSE after any previous
                    // row was cleared.
                    updateData(item.id, item.sys, item.dia, item.beuse);
                };
            });

            return item;
        }
    }

    /**
     * Sends only the unit type; the returned values are handled under REQUEST_CODE_ADD in
     * onActivityResult.
     */
    private View.OnClickListener AddGoalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(m_Activity, BPAddGoalActivity.class);
            intent.putExtra("UnitType", m_intUnitType);

            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    };
}
