/*
 * Shows the signed-in account's glucose and cholesterol readings as a newest-first list, lets the
 * user delete a row, and adds readings from the server to the local table. On create it lists the
 * rows already stored and, unless the user is a guest, starts a SOAP download on a worker thread.
 * The HttpCallBack result comes back to onHttpCallBack, which stores new records and rebuilds the
 * list, or finishes a server delete. m_intHttpCode records which request is pending. The list, the
 * adapter and the delete listener share m_ListItem and the row index held in dltPosition.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

/**
 * Registers itself as the HttpCallBack for both SOAP calls, so one callback method must tell the
 * replies apart by the pending request code.
 */
public class GlucoseHistoryFragment extends Fragment implements HttpCallBack {
	private static final String TAG = "DrameZa";
	/**
	 * Borderlines are compared with the stored mg/dL value, and the threshold is chosen by the
	 * reading's type index (0 glucose, 1 cholesterol).
	 */
	public static final int BORDERLINE_GLUCOSE = 100;
	public static final int BORDERLINE_CHOLESTEROL = 200;

	DrawerActivity m_Activity;
	View m_View;
	ListView m_ListView;
	private Dialog m_Dialog;

	int m_intUnitType;
	/**
	 * Goal thresholds indexed as [type][timetype], filled by readGlucoseGoals each time readData
	 * runs; each row is checked against them to show the warning icon.
	 */
	private int[][] m_intGoals = new int[2][3];
	private int[] m_intBorderlines = { BORDERLINE_GLUCOSE, BORDERLINE_CHOLESTEROL };
	String[] m_strTimes = new String[3];
	String[] m_strUnits = new String[2];
	String[] m_strTypes = new String[2];

	/**
	 * Position of the row whose delete control is open, or -1 when none is open; the item click
	 * handler uses it to close the previous row's control.
	 */
	int m_intCurrItemPos = -1;
	View m_CurrentDelete;
	/**
	 * Row being deleted, taken from the delete view's tag; the delete result callback reads it to
	 * find the SID and the adapter item, then resets it to -1.
	 */
	Integer dltPosition = -1;
	/**
	 * Pending request code: 0 means idle, otherwise HTTP_GET_RECORD or HTTP_DELETE_RECORD;
	 * onHttpCallBack dispatches on it, and the delete listener ignores taps while it is non-zero.
	 */
	int m_intHttpCode = 0;
	final int HTTP_GET_RECORD = 1;
	final int HTTP_DELETE_RECORD = 2;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_Activity = (DrawerActivity)activity;
		m_strTimes[0] = getResources().getString(R.string.str_glucose_before_meal);
		m_strTimes[1] = getResources().getString(R.string.str_glucose_after_meal);
		m_strTimes[2] = getResources().getString(R.string.str_glucose_before_bed);
		m_strUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		m_strTypes[0] = getResources().getString(R.string.glucose);
		m_strTypes[1] = getResources().getString(R.string.str_glucose_cholesterol);
		m_intUnitType = m_Activity.getGlucoseType();
	}
	
	/**
	 * Opens a dialog whose WebView loads a bundled HTML page chosen by the use_language string
	 * resource; any code not matched falls through to the English page.
	 */
	private View.OnClickListener ColorMeanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(m_Activity, R.style.info_dialog);
			dialog.setContentView(R.layout.layout_info_dialog);
			ImageView imgClose = (ImageView)dialog.findViewById(R.id.img_close);
			
			WebView wv = (WebView)dialog.findViewById(R.id.webView1);		
			if (getResources().getString(R.string.use_language).equals("TW")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_cht.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("CN")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_cn.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("KR")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_kr.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("JP")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_jp.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("FR")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_fr.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("DE")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_de.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("ES")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_es.htm");
			}
			else if (getResources().getString(R.string.use_language).equals("RU")) {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_ru.htm");
			}
			else {
				wv.loadUrl("file:///android_asset/glucose_colormean/glucose_colormean_eng.htm");
			}
			wv.setWebViewClient(new DrameZaWebViewClient());
			
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	View view = inflater.inflate(R.layout.layout_glucose_history, container, false);
        	m_ListView = (ListView)view.findViewById(R.id.history_listview);
        	View tabview = view.findViewById(R.id.fragment_tab);
        	View header = view.findViewById(R.id.header);
        	header.findViewById(R.id.img_question);
        	header.findViewById(R.id.color_mean);
        	header.setOnClickListener(ColorMeanListener);
        	Util.setFragmentTab(tabview, 0, R.color.glucose_color);
        	m_Activity.setActionBarTitle(getResources().getString(R.string.str_glucose_history_title));
    	m_Activity.SetActionBarColor(this.getResources().getColor(R.color.glucose_color));
        	LinearLayout layoutCheck = (LinearLayout)tabview.findViewById(R.id.tab_check);
        	LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
        	LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
        	LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);
		layoutCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlucoseCheckFragment fragment = new GlucoseCheckFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		layoutTrend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlucoseTrendFragment fragment = new GlucoseTrendFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		layoutGoal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlucoseGoalFragment fragment = new GlucoseGoalFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		layoutReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlucoseReminderFragment fragment = new GlucoseReminderFragment();
				m_Activity.SetFragment(fragment);
			}
		});
		
		
		// Guests only see locally stored rows; no server request is made.
		if (!m_Activity.isGuest())
			downloadData();
		readData();
		setAdapter();

		// Tapping a row toggles its delete control. If row 2 is open and row 5 is tapped, row 2 is
		// marked hidden and its view is gone, then row 5 opens; tapping row 5 again hides it and
		// resets the position to -1.
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "Item " + position + " clicked");
				// m_CurrentDelete still refers to the previous row's delete view here, because it
				// is only replaced a few lines below.
				if (m_intCurrItemPos >= 0) {
					if (position != m_intCurrItemPos) {
						m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
						m_CurrentDelete.setVisibility(View.GONE);
					}
				}
				m_intCurrItemPos = position;
				View vDelete = view.findViewById(R.id.glucose_delete);
				m_CurrentDelete = vDelete;
				if (m_ListItem.get(m_intCurrItemPos).isDeleteVisible) {
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
					vDelete.setVisibility(View.GONE);
					m_intCurrItemPos = -1;
				}
				else {
					m_ListItem.get(m_intCurrItemPos).isDeleteVisible = true;

					// Stretches the delete overlay to the tapped row's measured height so it
					// covers the whole row.
					RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.layout_glucose_delete);
					ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
					layoutParams.height = view.getHeight();
					layout.setLayoutParams(layoutParams);

					vDelete.setVisibility(View.VISIBLE);
				}
			}
		});

		return view;
	}

	/**
	 * ArrayAdapter keeps the given list as its backing store, so removing items through this
	 * adapter also shrinks m_ListItem, which getView and the listeners index into.
	 */
	private void setAdapter() {
		ListItemAdapter adapter = new ListItemAdapter(m_Activity, R.layout.layout_glucose_history_listitem, m_ListItem);
		m_ListView.setAdapter(adapter);
	}
	
	/**
	 * Does nothing without a network, so no dialog is shown and m_intHttpCode stays 0. Otherwise
	 * it marks a GET as pending before the thread starts and sends the server the IDs of records
	 * already stored locally.
	 */
	private void downloadData() {
		Calendar.getInstance();

		if (Util.isNetworkAvailable(m_Activity)) {
			m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
			m_Dialog.setContentView(R.layout.layout_processing);
			m_Dialog.show();

			m_intHttpCode = HTTP_GET_RECORD;
			new Thread(new Runnable() {
				public void run() {
					StringBuilder strServerId = new StringBuilder ("");
					String account = m_Activity.getAccount();
					String password = m_Activity.getPassword();

					// SID 0 marks a row that was never uploaded, so only server-known rows are
					// listed; e.g. SIDs 12 and 7 produce "12,7," with a trailing comma.
					String selection = "ACCOUNT= ? and SID != 0";
					Cursor c = m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI,
							GlucoseTable.Projection, selection, new String[] { account },
							"DATE DESC");
					if (c.moveToFirst()) {
						for (int i=0; i<c.getCount(); i++) {
							c.moveToPosition(i);
							int sid = c.getInt(1);
							strServerId.append(sid+",");
						}
					}
					c.close();
					SOAP.getGlucoseRecord(GlucoseHistoryFragment.this, account, password, strServerId.toString());
				}
			}).start();
		}
	}

	/**
	 * Rebuilds m_ListItem from every stored row of the account, newest first. Cursor columns used
	 * are 0 ID, 1 SID, 2 type, 3 value, 5 date and 9 time type. The ISO-style stored date is
	 * reformatted by language type: 0 gives a month-day form with the 月 and 日 suffixes, 1 gives
	 * "dd MMM" and any other gives "MMM dd" with US weekday names.
	 */
	private void readData() {
		m_ListItem.clear();

		HashMap<String, String> weeks = new HashMap<String, String>();
		weeks.put("Mon", "星期一");
		weeks.put("Tue", "星期二");
		weeks.put("Wed", "星期三");
		weeks.put("Thu", "星期四");
		weeks.put("Fri", "星期五");
		weeks.put("Sat", "星期六");
		weeks.put("Sun", "星期日");

		String account = m_Activity.getAccount();
		String selection = "ACCOUNT= ?";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdfDate;
		SimpleDateFormat sdfWeek;
		int languageDateType = Util.languageDateType(m_Activity);

		if(languageDateType == 0){
			sdfDate = new SimpleDateFormat("M'月'd'日'");
			sdfWeek = new SimpleDateFormat("EEE");
		}
		else if(languageDateType == 1){
			sdfDate = new SimpleDateFormat("dd MMM");
			sdfWeek = new SimpleDateFormat("EEE");
		}
		else {
			sdfWeek = new SimpleDateFormat("EEE", Locale.US);
			sdfDate = new SimpleDateFormat("MMM dd");
		}
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		Cursor c = m_Activity.getContentResolver().query(GlucoseTable.CONTENT_URI, GlucoseTable.Projection, selection, new String[] { account }, "DATE DESC");
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				int id = c.getInt(0);
				int sid = c.getInt(1);
				int type = c.getInt(2);
				int timetype = c.getInt(9);
				int value = c.getInt(3);
				String date = c.getString(5);
				String strdate;
				String strweek;
				String strtime;
				try {
					// An unparsable date still adds the row, but with blank date, weekday and time
					// text.
					Date ddate = sdf.parse(date);
					strdate = sdfDate.format(ddate);
					strweek = sdfWeek.format(ddate);
					strtime = sdfTime.format(ddate);
				} catch (ParseException e) {
					strtime = strweek = strdate = "";
					e.printStackTrace();
				}
				m_ListItem.add(new ListItem(strdate, strweek, strtime, type, timetype, value, sid, id));
			}
		}

		c.close();

		// Goals are reloaded with the rows, so a list refresh also picks up changed goal
		// thresholds.
		m_Activity.readGlucoseGoals(m_intGoals);
	}

	/**
	 * Inserts one downloaded record for the current account. UPLOADED is set to 1 because it came
	 * from the server, the date is stored as given, and LastUpdated is the local time of the
	 * insert.
	 */
	private void saveData(String time, String usingtype, String timetype, String value, String sid) {
		Uri uri = GlucoseTable.CONTENT_URI;
		ContentValues values = new ContentValues();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);

		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("SID", sid);
		values.put("TYPE", usingtype);
		values.put("TIMETYPE", timetype);
		values.put("VALUE", value);
		values.put("UPLOADED", 1);
		values.put("DATE", time);
		values.put("LastUpdated", strnow);

		m_Activity.getContentResolver().insert(uri, values);
	}

	@Override
	public void onHttpCallBack(final String[] data) {
		// Returns early when the fragment is no longer attached, since the code below needs the
		// activity and resources.
		if (!isAdded()) {
			return;
		}
		switch (m_intHttpCode) {
			case HTTP_GET_RECORD:
				// The code is cleared before the UI work is posted, so a new request can start as
				// soon as this reply is handled.
				m_intHttpCode = 0;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A status of "0" means data[1] holds a JSON array of records; any other
						// status is only logged.
						if (data[0].equals("0")) {
							String result = data[1];

							try {
								JSONArray jsonArray = new JSONArray(result);
								Log.d(TAG, "jsonArray len = " + jsonArray.length());
								for (int i=0; i<jsonArray.length(); i++) {
									JSONObject c = jsonArray.getJSONObject(i);
									try {
									String strTime = c.getString("RecordTime");
									String strTimeType = c.getString("BSType#");
									String strGlucose = c.getString("Consistency");
									String strChol = c.getString("Cholesterol");
									String strType = c.getString("MeasureType");
									String strSid = c.getString("BloodSugarID");

									// Rebuilds the server time into the stored
									// "yyyy-MM-dd'T'HH:mm:ss" form by taking characters 0 to 3, 5
									// to 6 and 8 to 9 as the date and everything from index 11 as
									// the time, so any separators the server uses are replaced.
									strTime = strTime.substring(0, 4) + "-" + strTime.substring(5, 7) + "-" +
											strTime.substring(8, 10) + "T" + strTime.substring(11);

									// A value of "-1" marks an absent reading: glucose is used if
									// present, otherwise cholesterol, otherwise "0".
									String strValue = "0";
									if (!strGlucose.equals("-1")) {
										strValue = strGlucose;
									}
									else if (!strChol.equals("-1")) {
										strValue = strChol;
									}

									// Server time type 13 -> 0, 14 -> 1, anything else -> 2
									if (strTimeType.equals("13")) {
										strTimeType = "0";
									}
									else if (strTimeType.equals("14")) {
										strTimeType = "1";
									}
									else {
										strTimeType = "2";
									}

									Log.d(TAG, "data: " + strTime + "," + strType + "," + strTimeType + "," + strValue + "," + strSid);
									// Records missing a key throw before this call and are skipped
									// individually, while a malformed array aborts the whole
									// batch.
									saveData(strTime, strType, strTimeType, strValue, strSid);
									} catch (JSONException e) {
										// skip entries that lack an expected key
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							if (data[0].equals("1")) {
								Log.d(TAG, "Account or password error");
							}
							else if (data[0].equals("3")) {
								Log.d(TAG, "Download exception");
							}
							else {
								Log.d(TAG, "No record need to download");
							}
						}

						// The list is reloaded only inside this null check, after the processing
						// dialog closes.
						if (m_Dialog != null) {
							m_Dialog.dismiss();

							readData();
							setAdapter();
						}
					}
				});
				break;
			// On status "0" the local rows with the deleted SID are removed, then the same
			// position is dropped from the adapter and the open-row state is reset.
			case HTTP_DELETE_RECORD:
				m_intHttpCode = 0;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_intHttpCode = 0;
						if (data[0].equals("0")) {
							Uri uri = GlucoseTable.CONTENT_URI;
							// Deletes by server SID, not by local ID, so every local row sharing
							// that SID is removed.
							String selection = "SID = " + m_ListItem.get(dltPosition).sid;
							m_Activity.getContentResolver().delete(uri, selection, null);

							ListItemAdapter adapter = (ListItemAdapter)m_ListView.getAdapter();
							ListItem item = adapter.getItem(dltPosition);
							adapter.remove(item);
							adapter.notifyDataSetChanged();

							m_intCurrItemPos = -1;
							dltPosition = -1;
						}
						else if (data[0].equals("1")) {
							Log.d(TAG, "Download exception");
						}
						else if (data[0].equals("2")) {
							Log.d(TAG, "Account or password error");
						}

						if (m_Dialog != null) {
							m_Dialog.dismiss();
						}
					}
				});
				break;
		}
	}

	/**
	 * The delete view's tag is the row position set in getView. Rows with SID 0 exist only
	 * locally, so they are deleted at once by local ID. Server rows need a network call, and their
	 * local copy is removed only when the reply reports success.
	 */
	private View.OnClickListener m_DeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Ignored while a server request is still pending.
			if (m_intHttpCode != 0)
				return;
			dltPosition = (Integer)v.getTag();
			if (m_ListItem.get(dltPosition).sid == 0) {
				///// This data is not upload yet

				m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
				m_Dialog.setContentView(R.layout.layout_deleting);
				m_Dialog.show();

				Uri uri = GlucoseTable.CONTENT_URI;
				String selection = "ID = " + m_ListItem.get(dltPosition).id;
				m_Activity.getContentResolver().delete(uri, selection, null);

				ListItemAdapter adapter = (ListItemAdapter)m_ListView.getAdapter();
				ListItem item = adapter.getItem(dltPosition);
				adapter.remove(item);
				adapter.notifyDataSetChanged();

				m_intCurrItemPos = -1;
				dltPosition = -1;

				if (m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
			else {
				if (Util.isNetworkAvailable(m_Activity)) {
					m_intHttpCode = HTTP_DELETE_RECORD;
					m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
					m_Dialog.setContentView(R.layout.layout_deleting);
					m_Dialog.show();

					new Thread(new Runnable() {
						public void run() {
							dltPosition = (Integer)v.getTag();
							String account = m_Activity.getAccount();
							String password = m_Activity.getPassword();
							int sid = m_ListItem.get(dltPosition).sid;

							SOAP.deleteGlucoseRecord(GlucoseHistoryFragment.this, account, password, sid);
						}
					}).start();
				}
				else {
					// Without a network nothing is deleted and the request code stays 0.
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
			}
		}
	};

	/**
	 * Shared row list, filled by readData and read by the adapter, the click handler and both
	 * delete paths.
	 */
	List<ListItem> m_ListItem = new ArrayList<ListItem>();
	/**
	 * One list row: pre-formatted date, weekday and time text, the type and time-type indexes, the
	 * raw mg/dL value, the server SID (0 when not uploaded) and the local ID. isDeleteVisible
	 * survives view recycling.
	 */
	private class ListItem {
		public String date;
		public String week;
		public String time;
		public int type;
		public int timetype;
		public int value;
		public int sid;
		public int id;
		public boolean isDeleteVisible = false;

		public ListItem(String date, String week, String time, int type, int timetype, int value, int sid, int id) {
			this.date = date;
			this.week = week;
			this.time = time;
			this.type = type;
			this.timetype = timetype;
			this.value = value;
			this.sid = sid;
			this.id = id;
		}
	}

	/**
	 * Caches a row's child views in the view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ItemHolder {
		TextView tvDate, tvWeek, tvTime;
		View vDelete;
		TextView tvName, tvValue, tvUnit;
		ImageView imgWarning;
	}

	private class ListItemAdapter extends ArrayAdapter<ListItem> {
		int m_layoutResourceID;

		public ListItemAdapter(Context context, int layoutResourceID, List<ListItem> objects) {
			super(context, layoutResourceID, objects);
			m_layoutResourceID = layoutResourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ItemHolder itemHolder = null;

			if (view == null) {
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				view = inflater.inflate(m_layoutResourceID, parent, false);

				itemHolder = new ItemHolder();
				itemHolder.tvDate = (TextView)view.findViewById(R.id.txt_date);
				itemHolder.tvTime = (TextView)view.findViewById(R.id.txt_time);
				itemHolder.tvWeek = (TextView)view.findViewById(R.id.txt_week);
				itemHolder.tvName = (TextView)view.findViewById(R.id.txt_glucose);
				itemHolder.tvValue = (TextView)view.findViewById(R.id.txt_glucose_number);
				itemHolder.tvUnit = (TextView)view.findViewById(R.id.txt_unit);
				itemHolder.imgWarning = (ImageView)view.findViewById(R.id.img_warning);
				itemHolder.vDelete = view.findViewById(R.id.glucose_delete);

				view.setTag(itemHolder);
			}
			else {
				itemHolder = (ItemHolder)convertView.getTag();
			}

			ListItem item = m_ListItem.get(position);

			// Position is stored on the delete view so the shared listener knows which row was
			// tapped; it is reset on every bind because views are recycled.
			itemHolder.vDelete.setTag(position);
			if (item.isDeleteVisible) {
				itemHolder.vDelete.setVisibility(View.VISIBLE);
			}
			else {
				itemHolder.vDelete.setVisibility(View.GONE);
			}

			itemHolder.vDelete.setOnClickListener(m_DeleteClickListener);
			itemHolder.tvDate.setText(item.date);
			itemHolder.tvWeek.setText(item.week);
			itemHolder.tvTime.setText(item.time);

			if (m_intUnitType == 0) {	// mg/dl
				itemHolder.tvValue.setText("" + item.value);
				itemHolder.tvUnit.setText(m_strUnits[0]);
			}
			else {	// mmol/L
				if (item.type == 0)
					itemHolder.tvValue.setText("" + Util.glucosemgdL2mmolL(item.value));
				else if (item.type == 1)
					itemHolder.tvValue.setText("" + Util.cholesterolmgdL2mmolL(item.value));
				itemHolder.tvUnit.setText(m_strUnits[1]);
			}

			// Builds the label from the two index arrays, e.g. timetype 1 and type 0 give the
			// after-meal label followed by the glucose label.
			itemHolder.tvName.setText(m_strTimes[item.timetype] + " " + m_strTypes[item.type]);

			// For example glucose 120 is at least 100, so it uses over_borderline, while
			// cholesterol 180 is below 200 and keeps the glucose color.
			if (item.value >= m_intBorderlines[item.type]) {
				itemHolder.tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
			}
			else {
				itemHolder.tvValue.setTextColor(view.getResources().getColor(R.color.glucose_color));
			}
			// The warning icon uses INVISIBLE rather than GONE, so the row layout stays the same
			// whether or not the value reaches the goal for its type and time.
			if (item.value >= m_intGoals[item.type][item.timetype])
				itemHolder.imgWarning.setVisibility(View.VISIBLE);
			else
				itemHolder.imgWarning.setVisibility(View.INVISIBLE);
			return view;
		}
	}
}
