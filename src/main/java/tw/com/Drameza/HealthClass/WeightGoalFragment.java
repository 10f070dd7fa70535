/*
 * Shows the account's weight and BMI goals as a list and keeps it in step with the RangeDataTable
 * rows whose DATATYPE is 2; switching one goal on switches off the active goal of the same type.
 * readData loads the rows and records where each type's active goal sits, and setAdapter binds the
 * list to them. The add and edit screens report back through onActivityResult, which writes
 * changes with saveData, updateData or deleteData and reloads when positions can shift. The switch
 * on each row toggles a goal and saves it at once.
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

public class WeightGoalFragment extends Fragment{
	
	/**
	 * Upper bound for the converted pound or stone figure shown in a row; a larger result is
	 * displayed as this value.
	 */
	private static final float WEIGHT_LBMAXVALUE = 661f;
	public static final int REQUEST_CODE_ADD = 0;
	public static final int REQUEST_CODE_EDIT = 1;
	/**
	 * Result code handled only for REQUEST_CODE_EDIT; it removes the goal at the returned
	 * Position.
	 */
	public static final int RESULT_CODE_DELETE = 9;
	
	DrawerActivity m_Activity;
	
	ListView m_ListView;
	
	/**
	 * The list the adapter shows: all weight goals (usingtype 0) first, then BMI goals (usingtype
	 * 1); the positions in m_aryCheckedItem index into it.
	 */
	List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();
	/**
	 * Scratch lists used only inside readData to group rows by type before they are copied into
	 * m_ListViewItem; they are emptied after each load.
	 */
	List<ListViewItem> m_ListViewItem0 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem1 = new ArrayList<ListViewItem>();
	
	/**
	 * Row titles indexed by usingtype: 0 is weight, 1 is BMI.
	 */
	String[] m_strTypes = new String[2];
	/**
	 * For each usingtype, the position in m_ListViewItem of the goal whose beuse is 1, or -1 when
	 * none is active; readData rebuilds it and the switch listener keeps it current.
	 */
	int[] m_aryCheckedItem = new int[2];
	
	/**
	 * Index into m_strUnits (0 kg, 1 lb, otherwise st), read once from the activity on attach; it
	 * picks how weight values, which are converted from kilograms, are displayed.
	 */
	int m_intUnitType;
	String[] m_strUnits = {"", "", ""};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the fragment can only be attached to a DrawerActivity, which supplies the
		// account, the unit type and fragment navigation.
		m_Activity = (DrawerActivity)activity;
		m_strTypes[0] = getResources().getString(R.string.str_weight);
		m_strTypes[1] = getResources().getString(R.string.str_weight_bmi);
		
		m_strUnits[0] = getResources().getString(R.string.str_weight_kg);
		m_strUnits[1] = getResources().getString(R.string.str_weight_lb);
		m_strUnits[2] = getResources().getString(R.string.str_weight_st);
		
		m_intUnitType = m_Activity.getWeightType();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_weight_goal, container, false);
		View tabview = view.findViewById(R.id.fragment_tab);
		View header = view.findViewById(R.id.header);
		
		// setAdapter below uses m_ListView, so the view must be looked up before setAdapter runs.
		m_ListView = (ListView)view.findViewById(R.id.goal_listview);
		
		header.findViewById(R.id.add);
		// A tap anywhere on the header opens the add screen.
		header.setOnClickListener(AddGoalListener);
		
		Util.setFragmentTab(tabview, 3, R.color.body_fat_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_weight_goal_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.body_fat_color));
		
		LinearLayout layoutHistory = (LinearLayout) tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck = (LinearLayout) tabview.findViewById(R.id.tab_check);
		LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);
		setAdapter();
		// Each tab replaces this fragment with its own fragment through the activity.
		layoutHistory.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				WeightHistoryFragment fragment = new WeightHistoryFragment();
				m_Activity.SetFragment(fragment);
			}
					
		});
				
		layoutCheck.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				WeightCheckFragment fragment = new WeightCheckFragment();
				m_Activity.SetFragment(fragment);
			}
					
		});
				
		layoutTrend.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				WeightTrendFragment fragment = new WeightTrendFragment();
				m_Activity.SetFragment(fragment);
			}
					
		});
				
		layoutReminder.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				WeightReminderFragment fragment = new WeightReminderFragment();
				m_Activity.SetFragment(fragment);
			}
					
		});
		
		return view;
	}

	/**
	 * Reloads the rows from the provider and attaches a new adapter over m_ListViewItem, which
	 * rebuilds every position-based index; callers use it whenever a change can reorder or remove
	 * rows.
	 */
	private void setAdapter()
	{
		readData();
		ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_weight_goal_listitem, m_ListViewItem);
		m_ListView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch(requestCode){
	    // A new goal is saved as active, so the type's current active goal is switched off first,
	    // both in the list and in the table; saveData then inserts the new row and reloads.
	    case REQUEST_CODE_ADD:
	    	if(resultCode == Activity.RESULT_OK)
		    {
		    	Bundle bd = data.getExtras();
		    	int usingtype = bd.getInt("UsingType");
		    	double value = bd.getDouble("Value");
		    	int prePosition = m_aryCheckedItem[usingtype];
		    	if(prePosition >= 0)
		    	{
		    		ListViewItem preItem = m_ListViewItem.get(prePosition);
		    		preItem.beuse = 0;
		    		ImageView preimgView = preItem.imgSwitch;
					// Row views are recycled, so the stored ImageView is repainted only if its tag
					// still holds this position; otherwise the next getView draws it from beuse.
					if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
						preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
					updateData(preItem.id, preItem.usingtype, preItem.value, preItem.beuse);
				}
		    	saveData(usingtype, value, 1);
		    }
	    	break;
	    // When the type is unchanged, the edit is applied in place to the item and its bound views
	    // without a reload, and the value is shown directly through doubleTrans, normalkg2lb or
	    // kg2st.
	    case REQUEST_CODE_EDIT:
	    	if(resultCode == Activity.RESULT_OK)
		    {
		    	Bundle bd = data.getExtras();
		    	int usingtype = bd.getInt("UsingType");
		    	double value = bd.getDouble("Value");
		    	int position = bd.getInt("Position");
		    	ListViewItem item = m_ListViewItem.get(position);
		    	int oldType = item.usingtype;
		    	item.usingtype = usingtype;
		    	item.value = value;
		    	item.tvName.setText(m_strTypes[item.usingtype]);
		    	if(item.usingtype == 1)
	    		{
	    			item.tvUnit.setVisibility(View.GONE);
	    			item.tvValue.setText("" + Util.doubleTrans(item.value));
	    		}
		    	else if(m_intUnitType == 0)
				{
					item.tvValue.setText("" + Util.doubleTrans(item.value));
				}
				else if(m_intUnitType == 1)
				{
					item.tvValue.setText("" + Util.normalkg2lb(item.value));
				}
				else
				{
					item.tvValue.setText("" + Util.kg2st(item.value));
				}
		    	updateData(item.id, item.usingtype, item.value, item.beuse);
		    	// A changed type moves the goal into the other group, so positions shift. If the
		    	// goal is active, the new type's previously active goal is switched off, and
		    	// setAdapter rebuilds the list and the index. Example: if weight goal 0 is active
		    	// and becomes a BMI goal while BMI goal 2 is active, row 2 is switched off before
		    	// the reload.
		    	if(oldType != item.usingtype)
		    	{
		    		int prePosition = m_aryCheckedItem[item.usingtype];
		    		if(item.beuse == 1 && prePosition >= 0)
		    		{
		    			ListViewItem preItem = m_ListViewItem.get(prePosition);
		    			preItem.beuse = 0;
		    			updateData(preItem.id, preItem.usingtype, preItem.value, preItem.beuse);
		    		}
		    		setAdapter();
		    	}
		    }
	    	else if(resultCode == RESULT_CODE_DELETE)
	    	{
	    		// The list is reloaded only when the provider reports at least one removed row.
	    		int position = data.getExtras().getInt("Position");
	    		ListViewItem item = m_ListViewItem.get(position);
		    	if(deleteData(item.id)>0)
		    	{
		    		setAdapter();
		    	}
	    	}
	    	break;
	    }
	}
	
	private void readData()
	{
		String account = m_Activity.getAccount();
		// account is bound as an argument so quotes in it cannot alter the query
		String selection = "ACCOUNT= ? and DATATYPE = 2";
		String[] selectionArgs = new String[]{String.valueOf(account)};
		
		m_ListViewItem.clear();
		
		// Rows come back in descending ID order, and each type group keeps that order; columns are
		// read by index from RangeDataTable.Projection.
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, selectionArgs, "ID DESC");
		// The indexes are reset before the cursor is read, so an empty result leaves no stale
		// active positions.
		m_aryCheckedItem[0] = -1;
		m_aryCheckedItem[1] = -1;
		
		if(c.moveToFirst()){
			for(int i = 0 ; i < c.getCount() ; i++){
				c.moveToPosition(i);
				int id = c.getInt(0);
				int usingtype = c.getInt(2);
				double value = c.getDouble(4);
				int beuse = c.getInt(8);
				if(usingtype == 0)
					m_ListViewItem0.add(new ListViewItem(id, usingtype, value, beuse));
				else
					m_ListViewItem1.add(new ListViewItem(id, usingtype, value, beuse));
			}
			
			// weight goals first, then BMI goals; remember the active one of each type
			int count = 0;
			// count runs across both loops, so BMI positions start after the last weight goal.
			// Example: two weight rows and an active BMI row give m_aryCheckedItem[1] = 2. If two
			// rows of one type have beuse 1, the later one in the list wins.
			for(ListViewItem item : m_ListViewItem0)
			{
				m_ListViewItem.add(item);
				if(item.beuse == 1)
					m_aryCheckedItem[0] = count;
				count++;
			}
			
			for(ListViewItem item : m_ListViewItem1)
			{
				m_ListViewItem.add(item);
				if(item.beuse == 1)
					m_aryCheckedItem[1] = count;
				count++;
			}
			
			// Cleared so that the next readData does not add these items again.
			m_ListViewItem0.clear();
			m_ListViewItem1.clear();
		}
		c.close();
	}
	
	/**
	 * Inserts a goal for the current account with DATATYPE 2 and a local time stamp that has no
	 * zone; on success it reloads so the new row and its active index appear.
	 */
	private void saveData(int usingtype, double value, int beuse)
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("DATATYPE", 2);
		values.put("USINGTYPE", usingtype);
		values.put("VALUE1", value);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);

		if(m_Activity.getContentResolver().insert(uri, values) != null)
		{
			setAdapter();
		}
	}
	
	/**
	 * Rewrites the type, value, active flag and time stamp of one row by ID. Account and DATATYPE
	 * are left as they are, and nothing is reloaded, so callers keep the in-memory items in step
	 * themselves.
	 */
	private void updateData(int id, int usingtype, double value, int beuse)
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		String selection = "ID = "+id;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		
		values.put("USINGTYPE", usingtype);
		values.put("VALUE1", value);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
		
		m_Activity.getContentResolver().update(uri, values, selection, null);
	}
	
	/**
	 * Returns the provider's count of deleted rows, which onActivityResult checks before it
	 * reloads.
	 */
	private int deleteData(int id)
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		String selection = "ID = "+id;
		return m_Activity.getContentResolver().delete(uri, selection, null);
	}
	
	private View.OnClickListener AddGoalListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Add mode sends only the unit type; edit mode in the adapter also sends type, value,
			// position and Mode 1.
			Intent intent = new Intent(m_Activity, WeightAddGoalActivity.class);
			intent.putExtra("UnitType", m_intUnitType);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		}
	};
	
	/**
	 * One goal row. The data fields mirror a table row, and the view fields are the views the
	 * adapter last bound for it, used to repaint the row outside getView.
	 */
	private class ListViewItem
	{
		public TextView tvName = null;
		public TextView tvValue = null;
		public TextView tvUnit = null;
		public int id;
		public int usingtype;	
		public double value;
		public int beuse;
		public ImageView imgSwitch;
		
		public ListViewItem(int id, int usingtype, double value, int beuse)
		{
			this.id = id;
			this.usingtype = usingtype;
			this.value = value;
			this.beuse = beuse;
		}
	}
	
	private class ListItemAdapter extends ArrayAdapter<ListViewItem>
	{

		int m_layoutResourceID;
	    
	    public ListItemAdapter(Context context, int layoutResourceID, List<ListViewItem> listItems)
	    {
	    	super(context, layoutResourceID, listItems);
	        m_layoutResourceID = layoutResourceID;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemHolder itemHolder = null;
	        if(view == null)
	        {
	            LayoutInflater inflater = m_Activity.getLayoutInflater();
	            view = inflater.inflate(m_layoutResourceID, parent, false );
	            
	            itemHolder = new ItemHolder();
	            itemHolder.tvName = (TextView)view.findViewById(R.id.txt_name);
	            itemHolder.tvValue = (TextView)view.findViewById(R.id.txt_number);
	            itemHolder.tvUnit = (TextView)view.findViewById(R.id.txt_unit);
	            itemHolder.img_edit = (ImageView)view.findViewById(R.id.img_edit);
	            itemHolder.img_switch = (ImageView)view.findViewById(R.id.img_switch);
	            view.setTag(itemHolder);
	        }
	        else 
	        {
	            itemHolder = (ItemHolder)view.getTag();
	        }
	            
	        ListViewItem item = m_ListViewItem.get(position);
	        
	        item.tvName = itemHolder.tvName;
	        item.tvValue = itemHolder.tvValue;
	        item.tvUnit = itemHolder.tvUnit;
			item.imgSwitch = itemHolder.img_switch;
	        
	        item.tvName.setText(m_strTypes[item.usingtype]);
	        item.tvUnit.setText(m_strUnits[m_intUnitType]);
	        // Visibility is reset every time because a recycled row may come from a BMI goal that
	        // hid the unit.
	        item.tvUnit.setVisibility(View.VISIBLE);
	        if(item.usingtype == 1)
    		{
	        	item.tvUnit.setVisibility(View.GONE);
	        	// Rounds to one decimal: 23.46 becomes 234.6, which rounds to 235 and is shown as
	        	// 23.5.
	        	itemHolder.tvValue.setText(""+Util.doubleTrans(Math.round((float)item.value*10)/10.0));
    		}
	        else if(m_intUnitType == 0)
			{
				itemHolder.tvValue.setText(""+Util.doubleTrans(Math.round((float)item.value*10)/10.0));
			}
			else if(m_intUnitType == 1)
			{
				// A converted value above the cap is shown as "661.0", the string form of the
				// float constant.
				if(Util.normalkg2lb(item.value) > WEIGHT_LBMAXVALUE)
				{
					itemHolder.tvValue.setText(""+WEIGHT_LBMAXVALUE);
				}
				else
				{
					itemHolder.tvValue.setText(""+Util.normalkg2lb(item.value));
				}
			}
			else
			{
				if(Util.kg2st(item.value) > WEIGHT_LBMAXVALUE)
				{
					itemHolder.tvValue.setText(""+WEIGHT_LBMAXVALUE);
				}
				else
				{
					itemHolder.tvValue.setText(""+Util.kg2st(item.value));
				}
			}
	        if(item.beuse == 1)
	        	itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
			else
				itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
	        // The listeners read the position from the tag at click time, which keeps them correct
	        // on a recycled view.
	        itemHolder.img_edit.setTag(position);
			itemHolder.img_switch.setTag(position);
			itemHolder.img_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer position = (Integer)v.getTag();
					ListViewItem item = m_ListViewItem.get(position);
					int usingtype = item.usingtype;
					double value = item.value;
					Bundle bd = new Bundle();
					bd.putInt("UsingType", item.usingtype);
					bd.putDouble("Value", value);
					bd.putInt("Position", position);
					bd.putInt("Mode", 1);
					Intent intent = new Intent(m_Activity, WeightAddGoalActivity.class);
					intent.putExtra("UnitType", m_intUnitType);
					intent.putExtras(bd);
					startActivityForResult(intent, REQUEST_CODE_EDIT);
				}
			});
			itemHolder.img_switch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Turning a goal on records it as its type's active position and switches off
					// and saves the previous one; turning it off clears the slot. Example: with
					// weight goals at 0 and 1 and goal 0 active, tapping 1 sets
					// m_aryCheckedItem[0] to 1 and writes both rows.
					Integer position = (Integer)v.getTag();
					ImageView imgView = (ImageView)v;
					
					ListViewItem item = m_ListViewItem.get(position);
					if(item.beuse == 0)
					{
						// only one goal per type may be active: switch off the previous one
						item.beuse = 1;
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
						int prePosition = m_aryCheckedItem[item.usingtype];
						m_aryCheckedItem[item.usingtype] = position;
				    	if(prePosition >= 0)
				    	{
				    		ListViewItem preItem = m_ListViewItem.get(prePosition);
				    		preItem.beuse = 0;
				    		ImageView preimgView = preItem.imgSwitch;
							if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
								preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
							updateData(preItem.id, preItem.usingtype, preItem.value, preItem.beuse);
						}
					}
					else
					{
						item.beuse = 0;
						m_aryCheckedItem[item.usingtype] = -1;
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
					}
					// The tapped goal is saved in either case; there is no reload because
					// positions do not change.
					updateData(item.id, item.usingtype, item.value, item.beuse);
				}
			});

			return view;
		}
		
		/**
		 * Holds the row's child views so that findViewById runs only when a row is inflated.
		 */
		private class ItemHolder
		{
			TextView tvName;
			TextView tvValue;
			TextView tvUnit;
			ImageView img_edit;
			ImageView img_switch;
			
		}
	}
}
