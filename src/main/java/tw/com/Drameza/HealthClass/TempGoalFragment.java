/*
 * Shows a user's temperature goal ranges, read through a content provider, as a list whose rows
 * show a type label, a low-high range in the current unit and an on/off switch. readData loads the
 * account's goal rows into m_ListViewItem with type 0 first, and records in m_aryCheckedItem the
 * position of the active goal of each type; setAdapter reruns it and binds a new adapter to that
 * list. Adding and editing go through TempAddGoalActivity started for a result, and
 * onActivityResult writes the outcome back through saveData, updateData or deleteData. When a goal
 * is switched on or added, the switch handler and the result handler first switch off the recorded
 * active goal of the same type in memory, on screen and in storage.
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

public class TempGoalFragment  extends Fragment 
{
	/**
	 * Request codes passed to startActivityForResult and checked in onActivityResult;
	 * RESULT_CODE_DELETE is the result code from the edit activity asking for the row at the
	 * returned Position to be deleted.
	 */
	public static final int REQUEST_CODE_ADD = 0;
	public static final int REQUEST_CODE_EDIT = 1;
	public static final int RESULT_CODE_DELETE = 9;
	
    DrawerActivity m_Activity;
	ListView m_ListView;	
	/**
	 * Rows in display order, all type 0 goals before all type 1 goals; row tags, m_aryCheckedItem
	 * and the Position extra all refer to positions in this list.
	 */
	List<ListViewItem> m_ListViewItem = new ArrayList<ListViewItem>();
	/**
	 * Scratch buckets that readData fills per type and empties again after merging them into
	 * m_ListViewItem.
	 */
	List<ListViewItem> m_ListViewItem0 = new ArrayList<ListViewItem>();
	List<ListViewItem> m_ListViewItem1 = new ArrayList<ListViewItem>();
	
	/**
	 * Labels indexed by usingtype.
	 */
	String []m_strTypes = new String[2];
	/**
	 * Position in m_ListViewItem of the active goal of each type, or -1 when that type has none;
	 * reset and recomputed by every readData.
	 */
	int []m_aryCheckedItem = new int[2];
	/**
	 * Unit labels indexed by m_intUnitType.
	 */
	String []m_strUnits = {"",""};
	/**
	 * 0 shows stored values unchanged, any other value shows them through Util.C2F; it is also the
	 * index into m_strUnits, so only 0 and 1 fit.
	 */
	int m_intUnitType;
    
    @Override
    public void onAttach(Activity activity) 
	{
    	super.onAttach(activity);
        // The cast requires the host to be a DrawerActivity; labels and the unit type are read
        // here, before onCreateView draws any row.
        m_Activity = (DrawerActivity) activity;
        
        m_strTypes[0]=getResources().getString(R.string.str_temp_ear_temp);
        m_strTypes[1]=getResources().getString(R.string.str_temp_forhead_temp);
        m_strUnits[0]=m_Activity.getString(R.string.str_temp_unit);
        m_strUnits[1]=m_Activity.getString(R.string.str_temp_unitF);
        m_intUnitType =m_Activity.getTempType();
    }    
    
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {	
		View view = inflater.inflate(R.layout.layout_temp_goal, container, false);
		View tabview=view.findViewById(R.id.fragment_tab);
		View header =view.findViewById(R.id.header);
		m_ListView=(ListView)view.findViewById(R.id.goal_listview);
		
		header.findViewById(R.id.add);
		// The whole header view, not only its add control, starts the add flow.
		header.setOnClickListener(AddGoalListener);    
		        
        Util.setFragmentTab(tabview, 3, R.color.temperature_color);
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_temp_goal_title));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.temperature_color));			

		LinearLayout layoutHistory =(LinearLayout)tabview.findViewById(R.id.tab_history);
		LinearLayout layoutCheck =(LinearLayout)tabview.findViewById(R.id.tab_check);
		LinearLayout layoutTrend =(LinearLayout)tabview.findViewById(R.id.tab_trend);
		LinearLayout layoutReminder=(LinearLayout)tabview.findViewById(R.id.tab_reminder);
		
		setAdapter();
		
		// Each tab replaces this fragment with a fresh instance of the matching temperature
		// fragment through the activity.
		layoutHistory.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{	
				TempHistoryFragment fragment= new TempHistoryFragment();
				m_Activity.SetFragment(fragment);
			}    
		});
		layoutCheck.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				TempCheckFragment fragment= new TempCheckFragment();
				m_Activity.SetFragment(fragment);
			}    
		});
		layoutTrend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{	
				TempTrendFragment fragment = new TempTrendFragment();
				m_Activity.SetFragment(fragment);
			}    
		});
		layoutReminder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{	
				TempReminderFragment fragment = new TempReminderFragment();
				m_Activity.SetFragment(fragment);
			}    
		});		
        	
		return view;	
	}

    /**
     * Reloads from storage and binds a new adapter; called after each insert, successful delete or
     * type change so positions and m_aryCheckedItem are recomputed.
     */
    private void setAdapter()
    {
    	readData();
    	
    	ListItemAdapter	adapter  = new ListItemAdapter(m_Activity,R.layout.layout_temp_goal_listitem,m_ListViewItem);
    	m_ListView.setAdapter(adapter);
    }
    
    /**
     * Row views cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private class ItemHolder 
    {
    	ImageView img_edit;
    	ImageView img_switch;
        TextView tvName;
        TextView tvUnit;
        TextView tvValue;
    }
    
    private class ListItemAdapter extends ArrayAdapter<ListViewItem> 
    {
        int m_layoutResourceID;

        public ListItemAdapter(Context context, int layoutResourceID,List<ListViewItem> listItems) 
        {
            super(context, layoutResourceID, listItems);
            m_layoutResourceID = layoutResourceID;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            View view = convertView;
            final ItemHolder itemHolder;

            if (view == null) 
            {
                // create an inflater to inflate our custom layout
                LayoutInflater inflater = m_Activity.getLayoutInflater();
                view = inflater.inflate(m_layoutResourceID, parent, false);
                itemHolder = new ItemHolder();
                itemHolder.tvName = (TextView) view.findViewById(R.id.txt_name);
                itemHolder.tvValue = (TextView) view.findViewById(R.id.txt_value);
                itemHolder.tvUnit = (TextView) view.findViewById(R.id.txt_unit);
                itemHolder.img_edit = (ImageView) view.findViewById(R.id.img_edit);
                itemHolder.img_switch = (ImageView) view.findViewById(R.id.img_switch);
                
                view.setTag(itemHolder);
            }
            else 
            {
                itemHolder = (ItemHolder) view.getTag();
            }

            // The item keeps the row views it was last drawn into, so onActivityResult and the
            // switch handler can change text or the switch image without a redraw; after
            // recycling, these views may show another position.
            final ListViewItem listItem = m_ListViewItem.get(position);
            listItem.tvName=itemHolder.tvName;
            listItem.tvUnit=itemHolder.tvUnit;
            listItem.tvValue=itemHolder.tvValue;
            listItem.imgSwitch=itemHolder.img_switch;

            // Example: value1 36.0 and value2 37.5 with unit type 0 give the text 36.0-37.5.
            if(m_intUnitType == 0)
            	itemHolder.tvValue.setText(String.format("%.1f", listItem.value1) + "-" + String.format("%.1f", listItem.value2));
            else
            {
            	double value1 = Util.C2F(listItem.value1);
            	double value2 = Util.C2F(listItem.value2);
            	itemHolder.tvValue.setText(String.format("%.1f", value1) + "-" + String.format("%.1f", value2));
            }
            
            listItem.tvName.setText(m_strTypes[listItem.usingtype]);
            listItem.tvUnit.setText(m_strUnits[m_intUnitType]);
            
            if(listItem.beuse == 1)
        		itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            else
        		itemHolder.img_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            
            // The position is stored on the views so the shared listeners look up the current item
            // at click time.
            itemHolder.img_edit.setTag(position);
            itemHolder.img_switch.setTag(position);
            
            itemHolder.img_edit.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v) 
                {
                		// Mode 1 and Position mark this as an edit; Position comes back in the
                		// result and is used to find the same item again.
                		Integer position=(Integer) v.getTag();
                		ListViewItem  item = m_ListViewItem.get(position);
                		int usingtype = item.usingtype;
                		double value1 = item.value1;
                		double value2 = item.value2;
                		Bundle bd=new Bundle();

				        bd.putInt("UsingType", item.usingtype);
				        bd.putDouble("Value1", value1);
				        bd.putDouble("Value2", value2);
				        bd.putInt("Position", position);
				        bd.putInt("Mode", 1);
				        Intent intent = new Intent(m_Activity ,TempAddGoalActivity.class );
				        intent.putExtra("UnitType", m_intUnitType);
				        intent.putExtras(bd);	
				        startActivityForResult(intent, REQUEST_CODE_EDIT);
             }
            });
            itemHolder.img_switch.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v) 
                {
                		// Switching on makes this the active goal of its type; switching off
                		// leaves the type with none.
                		Integer position=(Integer) v.getTag();
                		ImageView imgView = (ImageView)v;
                		ListViewItem item  = m_ListViewItem.get(position);
                		if(item.beuse == 0)
                		{
                			item.beuse = 1;
                    		imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                    		
                    		// only one goal per using type can be active
                    		int prePosition = m_aryCheckedItem[item.usingtype];
                    		m_aryCheckedItem[item.usingtype] = position;
                    		// prePosition is -1 when no goal of this type was active. The old
                    		// row's switch image is changed only if its cached view is still
                    		// tagged with prePosition, since a recycled view may now belong to
                    		// another row.
                    		if(prePosition >=0)
                    		{
                    			ListViewItem  preItem = m_ListViewItem.get(prePosition);
                    			preItem.beuse = 0;
                    			ImageView preimgView = preItem.imgSwitch;
                    			if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
                    				preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                    			updateData(preItem.id, preItem.usingtype, preItem.value1,preItem.value2, preItem.beuse);
                    		}
                		}
                		else
                		{
                			item.beuse = 0;
                			m_aryCheckedItem[item.usingtype] = -1;
                			imgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                		}
                		// The clicked item is written in both branches, after any previously
                		// active one.
                		updateData(item.id, item.usingtype, item.value1,item.value2, item.beuse);
             }
            });
            
            

            return view;
        }
    }
    
    /**
     * One stored goal: id is the row ID used by updateData and deleteData, value1 and value2 are
     * the stored range bounds, and beuse is 1 when active and 0 otherwise. The view fields stay
     * null until getView draws the item.
     */
    private class ListViewItem
    {
    	public ListViewItem(int _id,int _usingtype, double _value1,double _value2, int _beuse)
    	{
    		id=_id;
    		usingtype=_usingtype;
    		value1=_value1;
    		value2=_value2;
    		beuse=_beuse;
    	}
    	
    	public int id;
    	public int usingtype;
    	public double value1;
    	public double value2;
    	public int beuse;
    	public TextView tvName = null;
    	public TextView tvValue = null;
    	public TextView tvUnit;
    	public ImageView imgSwitch;
    }
    
    /**
     * Starts the goal activity with only the unit type, so its result arrives as REQUEST_CODE_ADD.
     */
    private View.OnClickListener AddGoalListener=new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Intent intent = new Intent(m_Activity , TempAddGoalActivity.class );
	        intent.putExtra("UnitType", m_intUnitType);
	        startActivityForResult(intent, REQUEST_CODE_ADD);
		}    
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_ADD) //新增
		{
			if(resultCode == Activity.RESULT_OK) 
			{
				  // A new goal is saved active, so the current active goal of the same type is
				  // switched off first; saveData then reloads the list, which recomputes
				  // m_aryCheckedItem.
				  Bundle bd = data.getExtras();
			      int usingtype =bd.getInt("UsingType");
			      double value1 =bd.getDouble("Value1");
			      double value2 =bd.getDouble("Value2");
			      int prePosition = m_aryCheckedItem[usingtype];
          		if(prePosition >= 0)
          		{
          			ListViewItem  preItem = m_ListViewItem.get(prePosition);
          			preItem.beuse = 0;
          			
          			ImageView  preimgView = preItem.imgSwitch;
            		if(preimgView != null && Integer.valueOf(prePosition).equals(preimgView.getTag()))
            			preimgView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            		
          			updateData(preItem.id, preItem.usingtype, preItem.value1,preItem.value2, preItem.beuse);
          		}
			      saveData(usingtype,value1,value2,1);
			} 
		}
		else if(requestCode == REQUEST_CODE_EDIT)//修改與刪除
		{
			if(resultCode == Activity.RESULT_OK) 
			{
			      // The item and its row views are updated in place. The list is reloaded only when
			      // the type changes; an active goal then switches off the active goal of its new type.
			      Bundle bd = data.getExtras();
			      int usingtype =bd.getInt("UsingType");
			      double value1 =bd.getDouble("Value1");
			      double value2 =bd.getDouble("Value2");
			      int position = bd.getInt("Position");
			      
			      // item.tvValue and item.tvName were set by getView when the row was drawn.
			      ListViewItem  item = m_ListViewItem.get(position);
			      int oldType = item.usingtype;
			      item.usingtype = usingtype;
			      item.value1 = value1;
			      item.value2 = value2;
			      if(m_intUnitType == 0)
			    	  item.tvValue.setText(String.format("%.1f", item.value1) + "-" + String.format("%.1f", item.value2));
			      else
			    {
		    	  	value1 = Util.C2F(item.value1);
		    	  	value2 = Util.C2F(item.value2);
		    	  	item.tvValue.setText(String.format("%.1f", value1) + "-" + String.format("%.1f", value2));
			    }
			      item.tvName.setText(m_strTypes[item.usingtype]);
			      updateData(item.id,item.usingtype,item.value1,item.value2,item.beuse);
			      // prePosition is read before the reload, while positions still match the
			      // displayed list. The reload rebuilds order and m_aryCheckedItem, so the stale
			      // entry for the old type is not used afterwards; without a type change the order
			      // stays the same and no reload is needed.
			      if(oldType != item.usingtype)
			      {
			    	  int prePosition = m_aryCheckedItem[item.usingtype];
			    	  if(item.beuse == 1 && prePosition >= 0)
			    	  {
			    		  ListViewItem preItem = m_ListViewItem.get(prePosition);
			    		  preItem.beuse = 0;
			    		  updateData(preItem.id,preItem.usingtype,preItem.value1,preItem.value2,preItem.beuse);
			    	  }
			    	  setAdapter();
			      }
			} 
			else if(resultCode == RESULT_CODE_DELETE) 
			{
				Bundle bd = data.getExtras();
			      int position = bd.getInt("Position");
			      ListViewItem  item = m_ListViewItem.get(position);
			      // The list is reloaded only when the provider reports at least one deleted row.
			      int  number = deleteData(item.id);
			      if(number>0)
			    	  setAdapter();
			}
		}
	}
    
    private void readData()
	{
		String account = m_Activity.getAccount();	

		// DATATYPE 3 marks goal rows; saveData writes the same value so new goals appear here.
		String selection = "ACCOUNT= ? and DATATYPE = 3";
		String[] selectionArgs = new String[] { String.valueOf(account) };
		m_ListViewItem.clear();
		// Rows come newest ID first; columns are read by their index in RangeDataTable.Projection.
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, selectionArgs, "ID DESC");
		// Both entries are reset before the scan, so an empty result leaves an empty list with no
		// active goal recorded.
		m_aryCheckedItem[0] = -1;
		m_aryCheckedItem[1] = -1;
		if (c.moveToFirst())
		{
			int count = 0;
			for (int i = 0 ; i < c.getCount(); i++)
			{
				c.moveToPosition(i);
				int id = c.getInt(0);
				int usingtype = c.getInt(2);
				double value1 = c.getDouble(4);
				double value2 = c.getDouble(5);
				int beuse = c.getInt(8);
				// Any usingtype other than 0 goes into the second bucket.
				if(usingtype == 0)
					m_ListViewItem0.add(new ListViewItem(id,usingtype,value1,value2,beuse));
				else
					m_ListViewItem1.add(new ListViewItem(id,usingtype,value1,value2,beuse));
			}
			
			// list type 0 goals first, then type 1, remembering the active one of each
			for(ListViewItem item : m_ListViewItem0)
			{
				m_ListViewItem.add(item);
				// If several goals of one type are stored active, the last one in order wins.
				// Example: rows A (type 1, active), B (type 0), C (type 0, active) in ID DESC
				// order give the list B, C, A with m_aryCheckedItem {1, 2}.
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
			
			m_ListViewItem0.clear();
			m_ListViewItem1.clear();

		}
		c.close();
	}
    
	/**
	 * Inserts a new goal row for the current account, stamped with the current local time, and
	 * reloads the list only if the insert returned a row URI.
	 */
	private void saveData(int usingtype,double value1,double value2, int beuse)
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date now = new Date();
    	String strnow = sdf.format(now);
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("DATATYPE", 3);
		values.put("USINGTYPE", usingtype);
		values.put("VALUE1", value1);
		values.put("VALUE2", value2);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);

		Uri myRowUri = m_Activity.getContentResolver().insert(uri, values);
		if(myRowUri != null)
		{
			setAdapter();
		}
	}
	
	/**
	 * Rewrites type, range, active flag and time stamp of the row with this ID, leaving ACCOUNT
	 * and DATATYPE unchanged; the visible list is not reloaded here.
	 */
	private void updateData(int id,int usingtype,double value1,double value2, int beuse)
	{
		Uri uri = RangeDataTable.CONTENT_URI;
		String selection = "ID = " + id;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date now = new Date();
    	String strnow = sdf.format(now);
		values.put("USINGTYPE", usingtype);
		values.put("VALUE1", value1);
		values.put("VALUE2", value2);
		values.put("DATE", strnow);
		values.put("BEUSE", beuse);
		m_Activity.getContentResolver().update(uri, values, selection, null);
	}
	
    /**
     * Returns the number of rows the provider reports deleted, which onActivityResult uses to
     * decide on a reload.
     */
    private int deleteData(int id)
    {   
        Uri uri = RangeDataTable.CONTENT_URI;    

        String selection = "ID = " + id;
               
        return m_Activity.getContentResolver().delete(uri, selection, null); 
    }
}
