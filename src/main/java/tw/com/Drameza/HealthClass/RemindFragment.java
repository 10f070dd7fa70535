/*
 * Loads the current account's reminder and warning records from a content provider and shows them
 * as a list. Tapping a row reveals a delete button for that row, and a delete-all button removes
 * every record after the user confirms. onCreateView fills m_ListItem through readData, binds it
 * with ListItemAdapter, and schedules setDeleteAllButton to pick which delete-all button shows.
 * The adapter is built directly on m_ListItem, so the listeners and the adapter read and change
 * the same list. Each deletion is written to the provider and reported to the host activity
 * through clearReminder or decreaseReminder.
 */
package tw.com.Drameza.HealthClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Util.AutoResizeTextView;
import tw.com.Drameza.Util.Util;

public class RemindFragment extends Fragment {

	/**
	 * Set in onAttach, which runs before onCreateView; a host activity that is not a
	 * DrawerActivity makes that cast throw ClassCastException.
	 */
	DrawerActivity m_Activity;
	View m_View;
	ListView m_ListView;

	List<ListItem> m_ListItem = new ArrayList<ListItem>();

	/**
	 * Index of the row whose delete button was last toggled, or -1 when there is none;
	 * m_CurrentDelete holds that row's delete view so it can be hidden when another row is tapped.
	 */
	int m_intCurrItemPos = -1;
	View m_CurrentDelete;

	private static final String TAG = "DrameZa";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.m_Activity = (DrawerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		m_Activity.setActionBarTitle(getResources().getString(
				R.string.str_remind_title));
	
		m_Activity.SetActionBarColor(getResources().getColor(R.color.turquoise));

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.layout_reminder, container, false);
		m_View = v;

		m_ListView = (ListView) v.findViewById(R.id.reminder_listview);

		View vDeleteAll = (View)v.findViewById(R.id.delete_all);
		View vDeleteAllBottom = (View)v.findViewById(R.id.delete_all_bottom);
		// The top and bottom buttons share one listener; setDeleteAllButton decides which of them
		// the user sees.
		vDeleteAll.setOnClickListener(m_DeleteAllClickListener);
		vDeleteAllBottom.setOnClickListener(m_DeleteAllClickListener);

		// readData must fill m_ListItem before setAdapter, because the adapter is built on that
		// list.
		readData();
		setAdapter();

		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> adapterView,
					View view, int position, long id) {
				Log.d("DrameZa", "Item "+position+" clicked");

				// hide the delete button of the previously selected row
				if(m_intCurrItemPos >= 0 && position !=m_intCurrItemPos)
				{
					// Hides the previous row's button and clears its flag, so at most one row
					// shows a delete button at a time.
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
					m_CurrentDelete.setVisibility(View.GONE);
				}

				// 刷新到真正的position
				m_intCurrItemPos = position;

				View vDelete = view.findViewById(R.id.delete);
				m_CurrentDelete = vDelete;

				// A second tap on the same row hides its button again; the flag is stored on the
				// item so getView can restore it when rows are recycled.
				if (m_ListItem.get(m_intCurrItemPos).isDeleteVisible) {
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
					vDelete.setVisibility(View.GONE);
				} else {
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = true;

					// adjust layout_delete 高度，跟其他row的高度一致
					RelativeLayout rlDelete = (RelativeLayout) view
							.findViewById(R.id.layout_delete);
					ViewGroup.LayoutParams deleteParams = rlDelete.getLayoutParams();
					// Sizes the delete area to the tapped row's measured height, so the button
					// covers the whole row however tall the message makes it.
					deleteParams.height = view.getHeight();
					rlDelete.setLayoutParams(deleteParams);

					vDelete.setVisibility(View.VISIBLE);
				}
			}
		});

		setDeleteAllButton();
		return v;
	}

	private void setAdapter()
	{
		// ArrayAdapter keeps the list it is given rather than a copy, so removing through the
		// adapter also removes from m_ListItem.
		ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_reminder_listitem, m_ListItem);
		m_ListView.setAdapter(adapter);
	}
	
	private void setDeleteAllButton()
	{
		// Created on the UI thread, so the posted check runs on the main looper about 100 ms
		// later, after the list has had a chance to lay out its rows.
		Handler h = new Handler();

		h.postDelayed(new Runnable() {
		    @SuppressLint("NewApi")
			@Override
		    public void run() {
		        // show the bottom delete-all button only when the list can scroll
				View vDeleteAll = (View)m_View.findViewById(R.id.delete_all);
				View vDeleteAllBottom = (View)m_View.findViewById(R.id.delete_all_bottom);
				// A positive argument asks whether the list can scroll down; only its sign
				// matters.
				if(m_ListView.canScrollVertically(120))
				{
					// When the list overflows, the top button stays INVISIBLE and keeps its space
					// while the bottom one appears; otherwise the bottom one is GONE.
					vDeleteAll.setVisibility(View.INVISIBLE);
					vDeleteAllBottom.setVisibility(View.VISIBLE);
				}
				else
				{
					vDeleteAll.setVisibility(View.VISIBLE);
					vDeleteAllBottom.setVisibility(View.GONE);
				}
		    }
		}, 100);
	}
	
	private void readData() {
		Uri uri = RemindDataTable.CONTENT_URI;
		// The account is escaped as an SQL string literal; DATATYPE >= 10 keeps only the reminder
		// and warning types that the adapter's switch handles.
		String selection = "ACCOUNT = " + DatabaseUtils.sqlEscapeString(String.valueOf(m_Activity.getAccount())) + " and DATATYPE >= 10";

		// The sort string returns the highest IDs first and carries a LIMIT, so at most 50 rows
		// come back.
		Cursor c = m_Activity.getContentResolver().query(
				RemindDataTable.CONTENT_URI, RemindDataTable.Projection,
				selection, null, "ID DESC LIMIT 50");

		int intType2 = 0;
		int intCount2 = 0;
		int id = 0;
		long time = 0;

		// An empty cursor skips both the loop and the pruning delete below.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				// Reads columns 0, 1, 2 and 4 of RemindDataTable.Projection by position, so
				// reordering that projection changes what is read here.
				id = c.getInt(0);
				intType2 = c.getInt(1);
				intCount2 = c.getInt(2);
				time = c.getLong(4);
				
				// map the stored type to the type shown by the adapter
				if(intType2 == 12)
				{
					intType2 = 13;
				}
				else if(intType2 == 13)
				{
					intType2 = 14;
				}
				else if(intType2 == 11)
				{
					intType2 += intCount2;
				}

				if(intType2 == 22)
				{
					intType2 = 23;
				}
				else if(intType2 == 23)
				{
					intType2 = 24;
				}
				else if(intType2 == 21)
				{
					intType2 += intCount2;
				}

				if(intType2 == 32)
				{
					intType2 = 33;
				}
				else if(intType2 == 33)
				{
					intType2 = 34;
				}
				else if(intType2 == 31)
				{
					intType2 += intCount2;
				}
				
				// Items are appended in ID-descending order, which is the order the list shows.
				m_ListItem.add(new ListItem(id, intType2, time));
			}
			
			//delete unnecessary data
			selection = selection + " and ID < "+id;
			m_Activity.getContentResolver().delete(
					uri,selection,null);
		}

		// Closed whether or not any rows were read.
		c.close();
	}

	// for listview of reminder
	private class ListItem {
		/**
		 * id is the provider row ID used by the single delete; type is the display code after the
		 * mapping in readData; time is in epoch milliseconds.
		 */
		public int id;
		public int type;
		public long time;
		public boolean isDeleteVisible = false;

		public ListItem(int newId, int newType, long newTime) {
			id = newId;
			type = newType;
			time = newTime;
		}
	}

	/**
	 * Cached in each row's tag so a recycled row does not repeat its findViewById lookups.
	 */
	private class ItemHolder {
		TextView tvTitle;
		TextView tvMessage;
		TextView tvTime;
		ImageView imgIcon;
		ImageView imgWarning;
		View vDelete;
		View vLayout;
	}

	private class ListItemAdapter extends ArrayAdapter<ListItem> {

		public ListItemAdapter(Context context, int resourceId,
				List<ListItem> objects) {
			super(context, resourceId, objects);
			
			m_layoutResourceID = resourceId;
			
			// The hours and minutes suffixes are appended directly to a number, for example "3"
			// plus m_strHoursAgo.
			m_strHoursAgo = getString(R.string.str_reminder_hours_ago);
			m_strMinuteAgo= getString(R.string.str_reminder_mins_ago);

			m_strRemindCheck = getString(R.string.str_remind_check);
			m_strRemindOver = getString(R.string.str_setting_goal_reminder);
			
			// Index 0 to 4 of each of these arrays follows the last digit of the display type:
			// blood pressure, glucose, cholesterol, weight, temperature.
			m_strTypes[0] = context.getResources().getString(R.string.str_remind_to_blood_pressure);
			m_strTypes[1] = context.getResources().getString(R.string.str_remind_to_blood_glucose);
			m_strTypes[2] = context.getResources().getString(R.string.str_remind_to_cholesterol);
			m_strTypes[3] = context.getResources().getString(R.string.str_remind_to_weight);
			m_strTypes[4] = context.getResources().getString(R.string.str_remind_to_temperature);

			m_strOverGoals[0] = context.getResources().getString(R.string.str_warning_over_goal_bp);
			m_strOverGoals[1] = context.getResources().getString(R.string.str_warning_over_goal_glucose);
			m_strOverGoals[2] = context.getResources().getString(R.string.str_warning_over_goal_chol);
			m_strOverGoals[3] = context.getResources().getString(R.string.str_warning_over_goal_weight);
			m_strOverGoals[4] = context.getResources().getString(R.string.str_warning_over_standard_temp); //溫度沒有達標

			m_strOverStds[0] = context.getResources().getString(R.string.str_warning_over_standard_bp);
			m_strOverStds[1] = context.getResources().getString(R.string.str_warning_over_standard_glucose);
			m_strOverStds[2] = context.getResources().getString(R.string.str_warning_over_standard_chol);
			m_strOverStds[3] = context.getResources().getString(R.string.str_warning_over_or_lower_standard_weight);
			m_strOverStds[4] = context.getResources().getString(R.string.str_warning_over_standard_temp);

		}

		private int m_layoutResourceID;

		private long m_lDayMillis = 86400000;
		private long m_lHourMillis = 3600000;
		private long m_lMinuteMillis = 60000;

		private String m_strRemindCheck;
		private String m_strRemindOver;
		private String m_strHoursAgo;
		private String m_strMinuteAgo;
		private String m_strTypes[] = new String[5];
		private String m_strOverGoals[] = new String[5];
		private String m_strOverStds[] = new String[5];

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ItemHolder holder = null;

			// A null convertView means a new row is inflated and its holder built; otherwise the
			// holder is taken back from the tag.
			if (row == null) {
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				row = inflater.inflate(m_layoutResourceID, parent, false);

				holder = new ItemHolder();
				holder.tvTitle = (TextView) row.findViewById(R.id.txt_remind_title);
				// The layout's message view must be an AutoResizeTextView, or this cast throws.
				holder.tvMessage = (AutoResizeTextView) row.findViewById(R.id.txt_remind_message);
				holder.tvTime = (TextView) row.findViewById(R.id.txt_time);
				holder.vLayout = row.findViewById(R.id.layout_reminder);
				holder.vDelete = row.findViewById(R.id.delete);
				holder.imgIcon = (ImageView) row.findViewById(R.id.img_icon);
				holder.imgWarning = (ImageView) row.findViewById(R.id.img_warning);

				row.setTag(holder);
			} else {
				holder = (ItemHolder) row.getTag();
			}

			ListItem item = (ListItem) m_ListItem.get(position);

			// m_DeleteClickListener reads this position tag to know which item to delete.
			holder.vDelete.setTag(position);
			if (item.isDeleteVisible) {
				holder.vDelete.setVisibility(View.VISIBLE);
			} else {
				holder.vDelete.setVisibility(View.GONE);
			}
			
			holder.vLayout.setTag(position);
			holder.vDelete.setOnClickListener(m_DeleteClickListener);

			long lTimeNow = System.currentTimeMillis();
			// Integer division picks the coarsest unit. A diff of 90 minutes gives 0 days and 1
			// hour, so "1" plus the hours suffix. A diff of 30 minutes gives 0 hours, so "30" plus
			// the minutes suffix. A diff of 24 hours or more shows the date and time instead.
			long diff = lTimeNow - item.time;

			long days = diff / m_lDayMillis;
			if (days > 0) {

				holder.tvTime.setText(DateFormat.format("MM/dd HH:mm",
						new Date(item.time)).toString());

			} else {

				long hours = diff / m_lHourMillis;
				if (hours > 0) {
					String strHours = hours + m_strHoursAgo;
					holder.tvTime.setText(strHours);
				} else {
					long minutes = diff / m_lMinuteMillis;
					String strMins = minutes + m_strMinuteAgo;
					holder.tvTime.setText(strMins);
				}
			}

			// The tens digit picks the style: 1 is a check reminder with the warning icon hidden,
			// 2 uses the over-standard text with icon_warning02, and 3 uses the over-goal text
			// with icon_warning01. A type outside these cases leaves the views as they were last
			// bound.
			switch (item.type) {
			case 10:
				holder.tvTitle
						.setText(m_strRemindCheck);
				holder.tvMessage
						.setText(m_strTypes[0]);
				holder.imgWarning.setVisibility(ImageView.INVISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_bp02);
				break;
			case 11:
				holder.tvTitle
						.setText(m_strRemindCheck);
				holder.tvMessage
						.setText(m_strTypes[1]);
				holder.imgWarning.setVisibility(ImageView.INVISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_glucose02);
				break;
			case 12:
				holder.tvTitle
						.setText(m_strRemindCheck);
				holder.tvMessage
						.setText(m_strTypes[2]);
				holder.imgWarning.setVisibility(ImageView.INVISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_glucose02);
				break;
			case 13:
				holder.tvTitle
						.setText(m_strRemindCheck);
				holder.tvMessage
						.setText(m_strTypes[3]);
				holder.imgWarning.setVisibility(ImageView.INVISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_weight02);
				break;
			case 14:
				holder.tvTitle
						.setText(m_strRemindCheck);
				holder.tvMessage
						.setText(m_strTypes[4]);
				holder.imgWarning.setVisibility(ImageView.INVISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_temp02);
				break;

			case 20:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverStds[0]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning02);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_bp02);
				break;
			case 21:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverStds[1]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning02);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_glucose02);
				break;
			case 22:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverStds[2]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning02);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon.setImageResource(R.drawable.icon_glucose02);
				break;
			case 23:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverStds[3]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning02);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_weight02);
				break;
			case 24:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverStds[4]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning02);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_temp02);
				break;
				
			case 30:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverGoals[0]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning01);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_bp02);
				break;
			case 31:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverGoals[1]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning01);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_glucose02);
				break;
			case 32:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverGoals[2]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning01);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_glucose02);
				break;
			case 33:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverGoals[3]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning01);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_weight02);
				break;
			case 34:
				holder.tvTitle
						.setText(m_strRemindOver);
				holder.tvMessage
						.setText(m_strOverGoals[4]);
				holder.imgWarning.setImageResource(R.drawable.icon_warning01);
				holder.imgWarning.setVisibility(ImageView.VISIBLE);
				holder.imgIcon
						.setImageResource(R.drawable.icon_temp02);
				break;
			}
			
			// Applied on every bind, whichever case ran above.
			holder.tvMessage.setMaxLines(4);

			return row;
		}

	}

	// all on click listener
	View.OnClickListener m_DeleteAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With an empty list the tap does nothing and no dialog opens.
			if(m_ListItem.size()>0)
			{
				// The dialog returned must contain btn_ok and btn_cancel, whose handlers are
				// attached below.
				final Dialog dialog = Util.questionDialog(m_Activity, getString(R.string.str_reminder_delete_all_warning));
				Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
				Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);

				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = RemindDataTable.CONTENT_URI;
						// Uses the same selection as readData, so it also removes the account's
						// records beyond the 50 shown.
						String selection = "ACCOUNT = " + DatabaseUtils.sqlEscapeString(String.valueOf(m_Activity.getAccount())) + " and DATATYPE >= 10";
						m_Activity.getContentResolver().delete(uri,selection,null);
						// The list is cleared and then a fresh adapter is bound to it, which
						// empties the view; clearReminder tells the host activity that all
						// reminders are gone.
						m_ListItem.clear();
						m_Activity.clearReminder();
						setAdapter();
						dialog.dismiss();
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
			}

		}
	};
	
	View.OnClickListener m_DeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 刪除資料
			Integer row = (Integer) v.getTag();
			
			Uri uri = RemindDataTable.CONTENT_URI;
			String selection = "ID = "
					+ m_ListItem.get(row).id;
			m_Activity.getContentResolver().delete(uri,selection,null);

			ListItemAdapter adapter = (ListItemAdapter) m_ListView.getAdapter();
			// Removes the item from the adapter, which also removes it from m_ListItem because the
			// adapter is built on that list.
			adapter.remove(adapter.getItem(row));

			// 刷新
			adapter.notifyDataSetChanged();
			// Reset so the next row click does not try to hide a button on a row that no longer
			// exists.
			m_intCurrItemPos = -1;
			
			m_Activity.decreaseReminder();
			// Removing a row can stop the list from scrolling, so the choice of delete-all button
			// is made again.
			setDeleteAllButton();
			
		}
	};
}
