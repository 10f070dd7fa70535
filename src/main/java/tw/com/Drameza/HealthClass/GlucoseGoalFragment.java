/*
 * Shows the current account's glucose and cholesterol goals, read through a content provider, as a
 * list with one on/off switch per goal. readData sorts the rows into six buckets by kind and meal
 * time, flattens them into m_ListViewItem and records each bucket's switched-on row in
 * m_aryCheckedItem. The adapter then binds rows and stores the bound views on each item. Add and
 * edit go through GlucoseAddGoalActivity and come back in onActivityResult, which writes through
 * saveData, updateData or deleteData. When positions can shift, it reloads through setAdapter.
 * Switching a goal on turns off the goal that was on for the same kind and meal time.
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
import android.view.View.OnClickListener;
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

public class GlucoseGoalFragment extends Fragment
{
	/**
	 * Request codes that tell onActivityResult whether the add screen or the edit screen returned.
	 */
	public static final int REQUEST_CODE_ADD = 0;
	public static final int REQUEST_CODE_EDIT = 1;

	/**
	 * Result code sent back by the edit screen to ask for deletion of the row at its "Position"
	 * extra.
	 */
	public static final int RESULT_CODE_DELETE = 9;
	
	/**
	 * Used as an index into m_strUnits, so only 0 or 1 works. With 0, stored values show
	 * unchanged; with 1, they go through Util's mmol/L conversions.
	 */
	int m_intUnitType;
	DrawerActivity m_Activity;
	/**
	 * Indexed [usingtype][timetype]; each slot holds the m_ListViewItem position of that pair's
	 * switched-on goal, or -1 when none is on.
	 */
	int[][] m_aryCheckedItem = new int[2][3];	
	ListView m_ListView;

	String[] m_strUnits = new String[2];
	/**
	 * The header opens the add screen with the current unit type so the screen can show matching
	 * units.
	 */
	private OnClickListener AddGoalListener = new OnClickListener() 
    { 
        public void onClick(View v)
        {
        	Intent intent = new Intent(m_Activity, GlucoseAddGoalActivity.class);
    		intent.putExtra("UnitType", m_intUnitType);
        	startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    } ;
	
	/**
	 * Flattened list backing the adapter. Row tags, the "Position" extra and m_aryCheckedItem all
	 * hold indexes into this list.
	 */
	List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();
	/**
	 * Scratch buckets named by usingtype and timetype digits; readData fills and empties them
	 * within one call.
	 */
	List<ListViewItem> m_ListViewItem00 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem01 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem02 = new ArrayList<ListViewItem>();
	
	List<ListViewItem> m_ListViewItem10 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem11 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem12 = new ArrayList<ListViewItem>();
	
	@Override
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    // The host must be a DrawerActivity, otherwise this cast throws ClassCastException.
	    m_Activity = (DrawerActivity) activity; 
	    
	    m_strUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		// Read only here, so a later unit change in the activity shows only after the fragment
		// attaches again.
		m_intUnitType = m_Activity.getGlucoseType();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_glucose_goal, container, false);
		View tabview = view.findViewById(R.id.fragment_tab);
		View header = view.findViewById(R.id.header);
		
		m_ListView = (ListView) view.findViewById(R.id.goal_listview);
		
		header.findViewById(R.id.add);
		header.setOnClickListener(AddGoalListener);
		
		Util.setFragmentTab(tabview, 3, R.color.glucose_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_glucose_goal_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.glucose_color));
		
		LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck = (LinearLayout) tabview.findViewById(R.id.tab_check);
		LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);
		
		// Must run after m_ListView is looked up, because setAdapter installs the adapter on it.
		setAdapter();
		
		// Each tab replaces this screen with a new instance of the sibling glucose fragment
		// through the host activity.
		layoutHistory.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View v) 
			{
				Fragment fragment = new GlucoseHistoryFragment();
				m_Activity.SetFragment(fragment);
		    }      
		});
		
		layoutCheck.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View v) 
			{
				Fragment fragment = new GlucoseCheckFragment();
				m_Activity.SetFragment(fragment);
		    }      
		});
		
		layoutTrend.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View v) 
			{
				Fragment fragment = new GlucoseTrendFragment();
				m_Activity.SetFragment(fragment);
		    }      
		});
		
		layoutReminder.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View v) 
			{
				Fragment fragment = new GlucoseReminderFragment();
				m_Activity.SetFragment(fragment);
		    }      
		});		
		
		return view;
	}
	
	/**
	 * Re-reads the provider and installs a fresh adapter, which rebinds every row. This refreshes
	 * position tags and view references after any change that can reorder the list.
	 */
	private void setAdapter() 
	{
		readData();
		ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_glucose_goal_listitem,
				m_ListViewItem);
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
		  		int usingtype = bd.getInt("UsingType");
		  		int timetype = bd.getInt("TimeType");
		  		int value = bd.getInt("Value");
		  		// The pair's switched-on position from the last readData or switch toggle; -1
		  		// means there is nothing to turn off.
		  		int prePosition = m_aryCheckedItem[usingtype][timetype];
		  		if(prePosition >= 0)
		  		{
		  			ListViewItem preItem = m_ListViewItem.get(prePosition);
		  			preItem.beuse = 0;
		  			ImageView preimgView = preItem.imgSwitch;
					// The stored view may have been recycled for another row, so it is redrawn
					// only while its tag still shows prePosition.
					if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
						preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
		  			updateData(preItem.id, preItem.usingtype, preItem.timetype, preItem.value, preItem.beuse);
		  		}		  		
				// The new goal is inserted as on. saveData then reloads, and readData recomputes
				// m_aryCheckedItem, so the array is not updated here.
				saveData(usingtype, timetype, value, 1);
			}
		}
		else if(requestCode == REQUEST_CODE_EDIT)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Bundle bd = data.getExtras();
		  		int usingtype = bd.getInt("UsingType");
		  		int timetype = bd.getInt("TimeType");
		  		int value = bd.getInt("Value");
				int position = bd.getInt("Position");
				
				// Position comes back from the edit screen and still matches; the row's views are
				// updated in place, and the list is reloaded only when an active goal moves to
				// another pair.
				ListViewItem item = m_ListViewItem.get(position);
				// The old pair is kept to detect whether a switched-on goal moved to another
				// bucket.
				int oldUsingtype = item.usingtype;
				int oldTimetype = item.timetype;
				item.usingtype = usingtype;
				item.timetype = timetype;
				item.value = value;
				
				// Uses the same display rules as getView, so the edited row matches a fresh bind
				// without a reload.
				if(m_intUnitType == 0)
					item.tvNumber.setText("" + item.value);
				else
				{
					if(item.usingtype == 0)
						item.tvNumber.setText("" + Util.glucosemgdL2mmolL(item.value));
					else if(item.usingtype == 1)
						item.tvNumber.setText("" + Util.cholesterolmgdL2mmolL(item.value));
				}
				
				item.tvUnit.setText(m_strUnits[m_intUnitType]);
		  		
		  		if(item.usingtype == 0)
					item.tvName.setText(getResources().getString(R.string.glucose));
				else
					item.tvName.setText(getResources().getString(R.string.str_glucose_cholesterol));
				if(item.timetype == 0)
					item.tvtTimeType.setText(getResources().getString(R.string.str_glucose_before_meal));
				else if(item.timetype == 1)
					item.tvtTimeType.setText(getResources().getString(R.string.str_glucose_after_meal));
				else
					item.tvtTimeType.setText(getResources().getString(R.string.str_glucose_before_bed));
				
				// The edited row is written first, so the reload below reads its new pair.
				updateData(item.id, item.usingtype, item.timetype, item.value, item.beuse);
				if(item.beuse == 1 && (oldUsingtype != usingtype || oldTimetype != timetype))
				{
					// prePosition is taken from the list as it was before this edit, and the
					// reload below rebuilds that list.
					int prePosition = m_aryCheckedItem[usingtype][timetype];
					if(prePosition >= 0)
					{
						ListViewItem preItem = m_ListViewItem.get(prePosition);
						preItem.beuse = 0;
						updateData(preItem.id, preItem.usingtype, preItem.timetype, preItem.value, preItem.beuse);
					}
					// The item now belongs to another bucket, so its position changes, and the
					// list and m_aryCheckedItem must be rebuilt.
					setAdapter();
				}
			}
			else if(resultCode == RESULT_CODE_DELETE)
			{
				Bundle bd = data.getExtras();
		  		int position = bd.getInt("Position");
		  		ListViewItem item = m_ListViewItem.get(position);
		  		// The row is deleted by its ID, and the list reloads only if the provider reports
		  		// that rows were removed.
		  		int ret = deleteData(item.id);
		  		if(ret > 0)
		  			setAdapter();
			}
		}
	}
	
	/**
	 * For example, with glucose before-meal rows 5 and 3 and an active cholesterol after-meal row
	 * 4, the result is [5, 3, 4] with m_aryCheckedItem[1][1] = 2. Within each bucket, rows stay in
	 * ID DESC order.
	 */
	private void readData()
	{
		String account = m_Activity.getAccount();
		
		// DATATYPE 1 is the value saveData writes, so rows created here match this filter.
		String selection = "ACCOUNT= ? and DATATYPE = 1";
		String[] selectionArgs = new String[] { String.valueOf(account) };
				
		//從database中讀取
		m_ListViewItem.clear();
		Cursor c = m_Activity.getContentResolver().query(
				RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, selectionArgs, 
				"ID DESC");
		
		// Reset before scanning so that an empty result leaves no stale active positions.
		m_aryCheckedItem[0][0] = -1;
		m_aryCheckedItem[0][1] = -1;
		m_aryCheckedItem[0][2] = -1;
		m_aryCheckedItem[1][0] = -1;
		m_aryCheckedItem[1][1] = -1;
		m_aryCheckedItem[1][2] = -1;
		
		// On an empty cursor the list stays cleared and every slot stays -1.
		if (c.moveToFirst() == true)
		{		
			for (int j=0; j<c.getCount(); j++) 
			{
				c.moveToPosition(j);
				// Columns are read by index, so these depend on the column order of
				// RangeDataTable.Projection.
				int id = c.getInt(0);
				int usingtype = c.getInt(2);
				int timetype = c.getInt(3);
				int value = c.getInt(4);
				int beuse = c.getInt(8);
				
				// Any usingtype other than 0 goes to the group-1 buckets, and any timetype other
				// than 0 or 1 goes to the third bucket.
				if(usingtype == 0)
				{
					if(timetype == 0)
						m_ListViewItem00.add(new ListViewItem(id, usingtype, timetype, value, beuse));
					else if(timetype == 1)
						m_ListViewItem01.add(new ListViewItem(id, usingtype, timetype, value, beuse));
					else
						m_ListViewItem02.add(new ListViewItem(id, usingtype, timetype, value, beuse));
				}
				else
				{
					if(timetype == 0)
						m_ListViewItem10.add(new ListViewItem(id, usingtype, timetype, value, beuse));
					else if(timetype == 1)
						m_ListViewItem11.add(new ListViewItem(id, usingtype, timetype, value, beuse));
					else
						m_ListViewItem12.add(new ListViewItem(id, usingtype, timetype, value, beuse));
				}
			}
			// count is the next position in the flattened list. If a bucket holds several
			// switched-on rows, the last one appended wins its slot.
			int count = 0;
			for(ListViewItem item00:m_ListViewItem00)
			{
				m_ListViewItem.add(item00);
				if(item00.beuse == 1)
					m_aryCheckedItem[0][0] = count;
				count++;
			}
			for(ListViewItem item01:m_ListViewItem01)
			{
				m_ListViewItem.add(item01);
				if(item01.beuse == 1)
					m_aryCheckedItem[0][1] = count;
				count++;
			}
			for(ListViewItem item02:m_ListViewItem02)
			{
				m_ListViewItem.add(item02);
				if(item02.beuse == 1)
					m_aryCheckedItem[0][2] = count;
				count++;
			}
			for(ListViewItem item10:m_ListViewItem10)
			{
				m_ListViewItem.add(item10);
				if(item10.beuse == 1)
					m_aryCheckedItem[1][0] = count;
				count++;
			}
			for(ListViewItem item11:m_ListViewItem11)
			{
				m_ListViewItem.add(item11);
				if(item11.beuse == 1)
					m_aryCheckedItem[1][1] = count;
				count++;
			}
			for(ListViewItem item12:m_ListViewItem12)
			{
				m_ListViewItem.add(item12);
				if(item12.beuse == 1)
					m_aryCheckedItem[1][2] = count;
				count++;
			}	
			// Emptied so the next reload does not append these rows twice.
			m_ListViewItem00.clear();
			m_ListViewItem01.clear();
			m_ListViewItem02.clear();
			
			m_ListViewItem10.clear();
			m_ListViewItem11.clear();
			m_ListViewItem12.clear();
		}
		c.close();
	}
	
	/**
	 * Inserts a new goal row under the current account with DATATYPE 1 and the current local time
	 * as DATE. A non-null result Uri means the insert succeeded, and only then is the list
	 * reloaded.
	 */
	private void saveData(int usingtype, int timetype, int value, int beuse) 
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("DATATYPE", 1);
		values.put("USINGTYPE", usingtype);
		values.put("TIMETYPE", timetype);
		values.put("VALUE1", value);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
				
		Uri ret = m_Activity.getContentResolver().insert(uri,
				values);
		if(ret != null)
			setAdapter();
	}
	
	/**
	 * Overwrites the goal fields and refreshes DATE for the row with this ID; ACCOUNT and DATATYPE
	 * are left as they were. The list is not reloaded here.
	 */
	private void updateData(int id, int usingtype, int timetype, int value, int beuse) 
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		String selection = "ID = " + id;
		
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("USINGTYPE", usingtype);
		values.put("TIMETYPE", timetype);
		values.put("VALUE1", value);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
		
		m_Activity.getContentResolver().update(uri, values, selection, null);
	}
	
	/**
	 * Returns the number of rows the provider reports as deleted.
	 */
	private int deleteData(int id) 
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		String selection = "ID = " + id;
		return m_Activity.getContentResolver().delete(uri, selection, null);
	}
	
	/**
	 * Caches the views of one recycled row view; it is stored as that view's tag.
	 */
	private class ItemHolder  
	{  
		ImageView img_edit;
		ImageView img_switch;
		TextView tvName;
		TextView tvtTimeType;
		TextView tvNumber;
        TextView tvUnit;
    }
	
	/**
	 * One stored goal row plus references to the views last bound to it. These references are set
	 * in getView and can point to a recycled view that now shows another item.
	 */
	private class ListViewItem
	{
		public TextView tvName = null;
		public TextView tvNumber = null;
		public TextView tvtTimeType = null;
		public TextView tvUnit = null;
		public ImageView imgSwitch = null;
		public int id;
		public int usingtype;
		public int timetype;
		public int value;
		public int beuse;
		
		public ListViewItem(int id, int usingtype, int timetype, int value, int beuse)
		{
			this.id = id;
			this.usingtype = usingtype;
			this.timetype = timetype;
			this.value = value;
			this.beuse = beuse;
		}
	}
	
	private class ListItemAdapter extends ArrayAdapter<ListViewItem>
	{
		int layoutResourceID;

		/**
		 * The layout ID is kept so getView can inflate new rows.
		 */
		public ListItemAdapter(Context context, int list_filter_layout,
				List<ListViewItem> listItems)
		{
			super(context, list_filter_layout, listItems);
			layoutResourceID = list_filter_layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View listView = convertView;
			ItemHolder itemHolder = null;

			// A new row view and holder are made only when no recycled view is offered.
			if (listView == null)
			{
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				listView = inflater.inflate(layoutResourceID, parent, false);

				itemHolder = new ItemHolder();
				itemHolder.tvName = (TextView) listView.findViewById(R.id.txt_name);
				itemHolder.tvNumber = (TextView) listView.findViewById(R.id.txt_number);
				itemHolder.tvtTimeType = (TextView) listView.findViewById(R.id.txt_time);
				itemHolder.tvUnit = (TextView) listView.findViewById(R.id.txt_unit);
				
				itemHolder.img_edit = (ImageView) listView.findViewById(R.id.img_edit);
				itemHolder.img_switch = (ImageView) listView.findViewById(R.id.img_switch);
				listView.setTag(itemHolder);
			}
			else
				itemHolder = (ItemHolder) listView.getTag();

			// Reads the same list that was passed to super, by the adapter position.
			ListViewItem listViewItem = m_ListViewItem.get(position);		
			
			// Binding the views to the item lets onActivityResult update this row in place.
			listViewItem.tvName = itemHolder.tvName;
			listViewItem.tvtTimeType = itemHolder.tvtTimeType;
			listViewItem.tvNumber = itemHolder.tvNumber;
			listViewItem.tvUnit = itemHolder.tvUnit;
			listViewItem.imgSwitch = itemHolder.img_switch;
				
			if(m_intUnitType == 0)
				itemHolder.tvNumber.setText("" + listViewItem.value);
			else
			{
				if(listViewItem.usingtype == 0)
					itemHolder.tvNumber.setText("" + Util.glucosemgdL2mmolL(listViewItem.value));
				else if(listViewItem.usingtype == 1)
					itemHolder.tvNumber.setText("" + Util.cholesterolmgdL2mmolL(listViewItem.value));
			}
			
			listViewItem.tvUnit.setText(m_strUnits[m_intUnitType]);
				
			if(listViewItem.usingtype == 0)
				listViewItem.tvName.setText(getResources().getString(R.string.glucose));
			else
				listViewItem.tvName.setText(getResources().getString(R.string.str_glucose_cholesterol));
			if(listViewItem.timetype == 0)
				listViewItem.tvtTimeType.setText(getResources().getString(R.string.str_glucose_before_meal));
			else if(listViewItem.timetype == 1)
				listViewItem.tvtTimeType.setText(getResources().getString(R.string.str_glucose_after_meal));
			else
				listViewItem.tvtTimeType.setText(getResources().getString(R.string.str_glucose_before_bed));
				
			if(listViewItem.beuse == 1)				
				itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
			else
				itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));		
			
			// Position tags are what both click listeners read to find their item.
			itemHolder.img_edit.setTag(position);
			itemHolder.img_switch.setTag(position);
			// The edit screen gets Mode 1 and the position, so its result can find this item
			// again.
			itemHolder.img_edit.setOnClickListener(new OnClickListener() 
			{  
				@Override  
				public void onClick(View v) 
				{  
					Integer position = (Integer) v.getTag();					
					ListViewItem item = m_ListViewItem.get(position);
					int usingtype = item.usingtype;
					int timetype = item.timetype;
					int value = item.value;
					
					Bundle bd = new Bundle();
					bd.putInt("UsingType", item.usingtype);
					bd.putInt("TimeType", timetype);
					bd.putInt("Value", value);
					bd.putInt("Position", position);
					bd.putInt("Mode", 1);
					
					Intent intent = new Intent(m_Activity, GlucoseAddGoalActivity.class);
					intent.putExtra("UnitType", m_intUnitType);
					intent.putExtras(bd);    
		        	startActivityForResult(intent, REQUEST_CODE_EDIT);
				}  
	        });
			
			// Keeps at most one switched-on goal per usingtype and timetype pair while the user
			// toggles switches.
			itemHolder.img_switch.setOnClickListener(new OnClickListener() 
			{  
				@Override  
				public void onClick(View v) 
				{  
					Integer position = (Integer) v.getTag();
					ImageView imgView = (ImageView)v;
					ListViewItem item = m_ListViewItem.get(position);
					
					if(item.beuse == 0)
					{
						item.beuse = 1;
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
						
						// The slot is taken over before the previous holder is turned off. The
						// previous row is saved, and its switch is redrawn only if its view still
						// shows it.
						int prePosition = m_aryCheckedItem[item.usingtype][item.timetype];
						m_aryCheckedItem[item.usingtype][item.timetype] = position;
						
				  		if(prePosition >= 0)
				  		{
				  			ListViewItem preItem = m_ListViewItem.get(prePosition);
				  			preItem.beuse = 0;
				  			ImageView preimgView = preItem.imgSwitch;
							if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
								preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
				  			updateData(preItem.id, preItem.usingtype, preItem.timetype, preItem.value, preItem.beuse);
				  		}
					}
					else
					{
						// Turning a goal off empties its pair's slot, so a later switch-on has
						// nothing to turn off.
						item.beuse = 0;
						m_aryCheckedItem[item.usingtype][item.timetype] = -1;
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
					}

					// The toggled item is saved last, after any previous holder was turned off.
					updateData(item.id, item.usingtype, item.timetype, item.value, item.beuse);
				}  
	        });
			
			return listView;
		}

	}
}
