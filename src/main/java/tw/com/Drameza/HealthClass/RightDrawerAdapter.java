/*
 * Drives a two-level drawer list in which the top level is a list of user rows and role headers,
 * and the second level is a set of function entries. Group positions 0 and 2 render as role
 * headers; every other group renders a user row whose photo comes from readProfileImage, which
 * looks up the account through the content resolver and reads an image file. Only groups whose
 * item is the current user report children, and they all share one child list. Reminder state
 * comes from the hosting DrawerActivity, so the context passed in must be that activity.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Util.Util;

public class RightDrawerAdapter extends BaseExpandableListAdapter
{
	/**
	 * Group rows in display order; indexes 0 and 2 are shown as role labels, not as users.
	 */
	List<RightDrawerGroupItem> 	m_groupItemList;
	/**
	 * One shared list of function entries, returned under any group whose item is the current
	 * user.
	 */
	List<RightDrawerChildItem> 	m_childItemList;
	/**
	 * Cast to Activity for inflation and to DrawerActivity for the reminder count, so a plain
	 * Context fails at bind time.
	 */
	Context 					m_context;
	int 						m_groupLayoutResourceID;
	int 						m_childLayoutResourceID;
	
	public RightDrawerAdapter(Context context, int groupLayoutResourceID, int childLayoutResourceID, List<RightDrawerGroupItem> listItems, List<RightDrawerChildItem> listChildItem){
		m_context 				= context;
		m_groupItemList 		= listItems;
		m_childItemList 		= listChildItem;
		m_groupLayoutResourceID = groupLayoutResourceID;
		m_childLayoutResourceID = childLayoutResourceID;
	}
	

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		// A recycled row arrives with its holder in the tag; only a fresh row is inflated and has
		// its views looked up once.
		View v = convertView;
		GroupItemHolder drawerHolder;
		if(v == null){
			//inflate the layout
			LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();
			v = inflater.inflate(m_groupLayoutResourceID, parent, false);

			//set up the ViewHolder
			drawerHolder = new GroupItemHolder();
			drawerHolder.role 		= (TextView)v.findViewById(R.id.tv_role);
			drawerHolder.background	= (RelativeLayout)v.findViewById(R.id.right_drawer_item_background);
			drawerHolder.current 	= (ImageView)v.findViewById(R.id.right_drawer_icon_current);
			drawerHolder.photo 		= (ImageView)v.findViewById(R.id.right_drawer_photo);
			drawerHolder.username 	= (TextView)v.findViewById(R.id.right_drawer_username);
			drawerHolder.title 		= (TextView)v.findViewById(R.id.right_drawer_title);
			drawerHolder.reminder 	= (ImageView)v.findViewById(R.id.right_drawer_icon_reminder);
			drawerHolder.fold		= (ImageView)v.findViewById(R.id.right_drawer_btn_fold);
			
			//store the holder with the view.
			v.setTag(drawerHolder);
		}else
			drawerHolder = (GroupItemHolder)v.getTag();
		
		RightDrawerGroupItem item = m_groupItemList.get(groupPosition);

		// With five groups, rows 0 and 2 show the organizer and member labels with the user block
		// hidden, and rows 1, 3 and 4 show users.
		if( groupPosition == 0 ){
			drawerHolder.role.setVisibility(View.VISIBLE);
			drawerHolder.role.setText( m_context.getString(R.string.str_drawer_role_organizer) );
			drawerHolder.background.setVisibility(View.GONE);
		}else if( groupPosition == 2 ){
			drawerHolder.role.setVisibility(TextView.VISIBLE);
			drawerHolder.role.setText( m_context.getString(R.string.str_drawer_role_member) );
			drawerHolder.background.setVisibility(View.GONE);
		}else{
			drawerHolder.role.setVisibility(View.GONE);
			drawerHolder.background.setVisibility(View.VISIBLE);
			
			// The current-user marker shows for the current user; its reminder icon appears only
			// when the activity reports more than zero reminders. Other rows use INVISIBLE so the
			// layout keeps its spacing.
			if( item.isCurrentUser() ){
				drawerHolder.current.setVisibility(ImageView.VISIBLE);									
				if( ((DrawerActivity)m_context).getReminderNumber() > 0 )
					drawerHolder.reminder.setVisibility(View.VISIBLE);
				else
					drawerHolder.reminder.setVisibility(View.INVISIBLE);
			}else{
				drawerHolder.current.setVisibility(View.INVISIBLE);
				drawerHolder.reminder.setVisibility(View.INVISIBLE);
			} 							

			
			// The photo is queried and decoded again on every bind, on the thread calling
			// getGroupView.
			Bitmap bmp = readProfileImage(item.getAccount());
			drawerHolder.photo.setImageBitmap(bmp);
			drawerHolder.username.setText(item.getUserName());
			drawerHolder.title.setText(item.getTitle());
			// Runs after the name is set, so the localized guest label replaces whatever name the
			// item holds.
			if( item.getAccount().equals("guest") )
				drawerHolder.username.setText(m_context.getResources().getString(R.string.guest));

			// The fold icon matches getChildrenCount, which gives children only to the current
			// user's group.
			if( item.isCurrentUser() )
				drawerHolder.fold.setVisibility(View.VISIBLE);
			else
				drawerHolder.fold.setVisibility(View.INVISIBLE);
		}
		
		
		return v;
	}
	
	private String getString(int guest) {
		return null;
	}

	private Context getResources() {
		return null;
	}
	
	/**
	 * Finds the account's row, takes column index 8 as a file name in app-private storage, and
	 * decodes that file. If there is no row, the name is null or opening fails, bmp stays null and
	 * the default drawable is used. Either image is then scaled to a 50dp square and cut to a
	 * circle against white.
	 */
	private Bitmap readProfileImage(String account){
		Bitmap bmp = null;
		String m_strImage = null;
		FileInputStream fis;
        try {
        	String selection 	= "Account= ?";         
            Cursor c = m_context.getContentResolver().query(
            		UserDataTable.CONTENT_URI, 
            		UserDataTable.Projection, 
            		selection, 
            		new String[]{ account }, 
            		"Account DESC");   
            
            // moveToFirst already lands on row 0; with duplicate accounts only that first row is
            // used.
            if(c.moveToFirst()){
        		c.moveToPosition(0);
        		m_strImage = c.getString(8);
            }
        	c.close();
            if(m_strImage != null){
            	fis = m_context.openFileInput(m_strImage);
            	bmp = BitmapFactory.decodeStream(fis);
            	fis.close();
            }
	
        } 
        catch (FileNotFoundException e) 
        { 
			
			e.printStackTrace();
        }
        catch (IOException e) 
        { 
			
			e.printStackTrace();
        }    
        
        // The cast truncates the pixels per dp, so the square side is 50 times that whole number.
        int dp = (int)Util.dpToPx(m_context, 1);
        if(bmp != null){
        	Bitmap bmpPhoto = Util.resizeBitmap2(bmp, 50*dp, 50*dp);
        	bmp = Util.cutBitmapCircle(bmpPhoto, m_context.getResources().getColor(R.color.white));      
        }else{
        	// fall back to the default profile picture
        	bmp = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.btn_profile01_normal);
        	Bitmap bmpPhoto = Util.resizeBitmap2(bmp, 50*dp, 50*dp);
        	bmp = Util.cutBitmapCircle(bmpPhoto, m_context.getResources().getColor(R.color.white));
        }
        
		
		return bmp;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent){
		View v = convertView;
		Integer number = 0;
		ChildItemHolder drawerHolder;
		if(v == null){
			//inflate the layout
			LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();
			v = inflater.inflate(m_childLayoutResourceID, parent, false);

			//set up the ViewHolder
			drawerHolder = new ChildItemHolder();
			drawerHolder.background	= (RelativeLayout)v.findViewById(R.id.right_drawer_child_item_background);
			drawerHolder.iconfunction 	= (ImageView)v.findViewById(R.id.right_drawer_icon_function);
			drawerHolder.function 		= (TextView)v.findViewById(R.id.right_drawer_function);
			drawerHolder.number			= (TextView)v.findViewById(R.id.right_drawer_reminder_number);
			
			//store the holder with the view.
			v.setTag(drawerHolder);
		}else
			drawerHolder = (ChildItemHolder)v.getTag();
		
		// getChild is null for groups other than the current user's, but those groups report zero
		// children, so this bind is not asked for them.
		RightDrawerChildItem item = (RightDrawerChildItem) getChild(groupPosition, childPosition );
		drawerHolder.iconfunction.setImageDrawable(v.getResources().getDrawable(item.getIconID()));	
		drawerHolder.function.setText(item.getFunction());
		
		// Only the first child carries the reminder badge: a count of 3 shows "3", and a count of
		// 0 hides it.
		if( childPosition == 0 ){
			number = ((DrawerActivity)m_context).getReminderNumber();
			if( number > 0 ){
				drawerHolder.number.setText(number.toString());
				drawerHolder.number.setVisibility(View.VISIBLE);
			}else
				drawerHolder.number.setVisibility(View.INVISIBLE);
			
		}else
			drawerHolder.number.setVisibility(View.INVISIBLE);
		
		
		return v;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		Object objChild = null;
		RightDrawerGroupItem item = m_groupItemList.get(groupPosition);
		// Children exist only under the current-user group; every other group yields null here.
		if( item.isCurrentUser() )
			objChild = m_childItemList.get(childPosititon);
		
		 return objChild;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false.
		return (long)childPosition;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero for any other group, so those groups expand to nothing.
		int intChildCount = 0;
		RightDrawerGroupItem item = m_groupItemList.get(groupPosition);
		if( item.isCurrentUser() )
			intChildCount = m_childItemList.size();

		
		return intChildCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return m_groupItemList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return m_groupItemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return (long)groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Caches the row's view lookups in the view tag so recycled rows skip findViewById.
	 */
	private static class GroupItemHolder{
		ImageView	photo;
		ImageView   current;
		ImageView   reminder;
		TextView	username;
		TextView	role;
		TextView	title;
		ImageView	fold;
		RelativeLayout background;
		
	}
	
	private static class ChildItemHolder{
		ImageView	iconfunction;
		TextView	function;
		TextView	number;
		RelativeLayout background;

	}

}
