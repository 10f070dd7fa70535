/*
 * Shows the account's weight measurements as a list read from the local WeightTable content
 * provider, newest first, and lets the user delete entries. When the user is not a guest and the
 * device is online, onCreateView first starts a background SOAP download that sends the server ids
 * already stored. It then reads the local rows into m_ListItem and binds them through
 * ListItemAdapter. Deleting a row with sid 0 removes it locally at once; other rows are deleted on
 * the server first and removed locally when onHttpCallBack reports success. m_intHttpCode records
 * which request is outstanding so the single callback can dispatch, and m_Dialog is shown while a
 * request runs and dismissed in that callback.
 */
package tw.com.Drameza.HealthClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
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

import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.DrameZaWebViewClient;
import tw.com.Drameza.Util.Util;

/**
 * The SOAP calls are started from worker threads with this fragment as callback, so onHttpCallBack
 * moves its work to the UI thread with runOnUiThread before touching views, the adapter or the
 * content provider.
 */
public class WeightHistoryFragment extends Fragment implements HttpCallBack {

    private static final String TAG = "DrameZa";

    /**
     * getView colours the BMI value with over_borderline when it is at or above 24.0 or below
     * 18.5. For example, 24.0 and 18.4 are coloured while 22.0 keeps body_fat_color.
     */
    public static final double BORDERLINE_BMI = 24.0;
    public static final double UNDERLINE_BMI = 18.5;
    
    /**
     * Index 0 is compared with each row's weight and index 1 with its BMI in getView. readData
     * fills it through readWeightGoals before setAdapter binds the list.
     */
    private double m_dGoals[] = {0, 0};
    
    DrawerActivity m_Activity;
    
    View m_View;

    /**
     * Unit labels indexed by m_intUnitType: 0 for kg, 1 for lb, 2 for st. They are filled in
     * onAttach so getView can use them.
     */
    String m_strUnits[] = new String[]{"", "", ""};
    
    ListView m_ListView;
    
    /**
     * The delete view of the row tapped last, so a tap on another row can hide it again.
     */
    View m_CurrentDelete;
    
    /**
     * Position of the row whose delete state was last toggled, or -1 when none. It is reset to -1
     * after any removal because later positions shift down by one.
     */
    int m_intCurrItemPos = -1;
    
    /**
     * Position taken from the tapped delete button's tag. For server rows it must survive until
     * the delete callback, which uses it to find the sid and the adapter item.
     */
    int dltPosition = -1;

    /**
     * Read once in onAttach. getView shows kg for 0, pounds for 1 and stones for any other value.
     */
    int m_intUnitType;
    
    /**
     * Shared by the download and the delete flows; whichever dialog is current gets dismissed by
     * the code that finishes the request.
     */
    private Dialog m_Dialog;
    
    /**
     * 0 while idle. It is set to HTTP_GET_RECORD before the download thread starts and to
     * HTTP_DELETE_RECORD just before the delete call. onHttpCallBack switches on it and sets it
     * back to 0.
     */
    int m_intHttpCode = 0;
    
    /**
     * Distinct nonzero codes so onHttpCallBack can tell the two requests apart from the idle value
     * 0.
     */
    final int HTTP_GET_RECORD = 1;
    final int HTTP_DELETE_RECORD = 2;
    
    /**
     * Opens a dialog that shows a bundled HTML page describing the list colours, with a close icon
     * that dismisses it.
     */
    private OnClickListener ColorMeanListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
			final Dialog dialog = new Dialog(m_Activity,R.style.info_dialog); 
			dialog.setContentView(R.layout.layout_info_dialog);
			
			ImageView imgClose = (ImageView)dialog.findViewById(R.id.img_close);
			
			WebView wv = (WebView)dialog.findViewById(R.id.webView1);
			
			// The page is chosen by the use_language string resource. For example, "KR" loads the
			// _kr page, and any code not listed, such as "XX", falls through to the _eng page.
			if(getResources().getString(R.string.use_language).equals("TW")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_cht.htm");
			} else if(getResources().getString(R.string.use_language).equals("CN")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_cn.htm");
			} else if(getResources().getString(R.string.use_language).equals("KR")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_kr.htm");
			} else if(getResources().getString(R.string.use_language).equals("JP")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_jp.htm");
			} else if(getResources().getString(R.string.use_language).equals("FR")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_fr.htm");
			} else if(getResources().getString(R.string.use_language).equals("DE")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_de.htm");
			} else if(getResources().getString(R.string.use_language).equals("ES")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_es.htm");
			} else if(getResources().getString(R.string.use_language).equals("RU")) {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_ru.htm");
			} else {
				wv.loadUrl("file:///android_asset/weight_colormean/weight_colormean_eng.htm");
			}
			
			wv.setWebViewClient(new DrameZaWebViewClient());
			
			imgClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			
			dialog.show();		 
			
        }
    };
    
    
    /**
     * One listener is shared by every row's delete view. getView tags that view with its adapter
     * position, which is read here.
     */
    OnClickListener m_DeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			dltPosition = (Integer) view.getTag();
			
			// A sid of 0 marks a row that only exists locally, so it is deleted by its local ID
			// without any network call.
			if(m_ListItem.get(dltPosition).sid == 0) {
				
				// The deleting dialog is shown and dismissed within this same UI-thread handler.
				m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
				m_Dialog.setContentView(R.layout.layout_deleting);
				m_Dialog.show();
				
				Uri uri = WeightTable.CONTENT_URI;
				String selection = "ID = " + m_ListItem.get(dltPosition).id;
				m_Activity.getContentResolver().delete(uri, selection, null);

				// The adapter was built on m_ListItem itself, and ArrayAdapter.remove works on
				// that list. Removing here therefore also drops the entry from m_ListItem and
				// keeps positions aligned.
				ListItemAdapter adapter = (ListItemAdapter) m_ListView.getAdapter();
				adapter.remove(adapter.getItem(dltPosition));
				adapter.notifyDataSetChanged();

				m_intCurrItemPos = -1;
				dltPosition = -1;
				if(m_Dialog != null) m_Dialog.dismiss();
				
			} else {
			
				// Ignored while the download answer is pending.
				if(m_intHttpCode == HTTP_GET_RECORD) return;
				// Offline, the user gets the network error message and nothing is deleted locally
				// or remotely.
				if(Util.isNetworkAvailable(m_Activity)) {
					m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
					m_Dialog.setContentView(R.layout.layout_deleting);
					m_Dialog.show();
					// The SOAP call runs off the UI thread. The row is removed locally only when
					// onHttpCallBack later receives result code "0".
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							dltPosition = (Integer) view.getTag();
							
							String account = m_Activity.getAccount();
							String password = m_Activity.getPassword();
							int serverId = m_ListItem.get(dltPosition).sid;
							
							// Set before the call so the callback dispatches to the delete branch.
							m_intHttpCode = HTTP_DELETE_RECORD;
							SOAP.deleteWeightRecord(WeightHistoryFragment.this, account, password, serverId);
							
							
						}
					}).start();
				} else {
					Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
				}
		
			}
		}
	};
	
    /**
     * Caches the host activity cast to DrawerActivity, which throws ClassCastException for any
     * other host. It also caches the unit labels and unit type, all before onCreateView and
     * getView need them.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        m_Activity = (DrawerActivity)activity;
        
        m_strUnits[0] = m_Activity.getString(R.string.str_weight_kg);
        m_strUnits[1] = m_Activity.getString(R.string.str_weight_lb);
        m_strUnits[2] = m_Activity.getString(R.string.str_weight_st);
        
        m_intUnitType = m_Activity.getWeightType();
    }

    /**
     * Builds the tab bar and the header, then starts the download if applicable, then shows local
     * data and wires the row tap that toggles each row's delete button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_weight_history, container, false);
        
        m_ListView = (ListView) view.findViewById(R.id.weight_history_listview);
        
        View tabview = view.findViewById(R.id.fragment_tab);
        
        View header = view.findViewById(R.id.header);
        header.findViewById(R.id.img_question);
        header.findViewById(R.id.color_mean);
        
        // Tapping anywhere on the header opens the colour-meaning dialog.
        header.setOnClickListener(ColorMeanListener);
        
        Util.setFragmentTab(tabview, 0, R.color.body_fat_color);
        m_Activity.setActionBarTitle(this.getResources().getString(R.string.str_weight_history_title));

        m_Activity.SetActionBarColor(getResources().getColor(R.color.body_fat_color));
        
        // Each of the four tabs replaces this fragment in the host through SetFragment with a new
        // fragment instance.
        LinearLayout layoutCheck = (LinearLayout) tabview.findViewById(R.id.tab_check);
        LinearLayout layoutTrend = (LinearLayout) tabview.findViewById(R.id.tab_trend);
        LinearLayout layoutGoal = (LinearLayout) tabview.findViewById(R.id.tab_goal);
        LinearLayout layoutReminder = (LinearLayout) tabview.findViewById(R.id.tab_reminder);
        layoutCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightCheckFragment fragment = new WeightCheckFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        layoutTrend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightTrendFragment fragment = new WeightTrendFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        
        layoutGoal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightGoalFragment fragment = new WeightGoalFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        layoutReminder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightReminderFragment fragment = new WeightReminderFragment();
                m_Activity.SetFragment(fragment);
            }
        });
        // The download only starts here. readData below shows the current local rows right away,
        // and the callback reloads the list once the downloaded records are saved.
        if(!m_Activity.isGuest()) {
        	// download data from server if device connected to internet.
        	downloadData();
        }
        
        readData();
        setAdapter();
        
        // At most one row shows its delete view at a time. Tapping another row hides the previous
        // one, and tapping the same row again toggles it off.
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

		        Log.d(TAG, "Item " + position + " clicked");
		        
                View fview = view;

		        // For example, with row 2 open, tapping row 5 clears row 2's flag and hides its
		        // delete view, then opens row 5.
		        if(m_intCurrItemPos >= 0) {
		            if(position != m_intCurrItemPos) {
		                m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
		                m_CurrentDelete.setVisibility(View.GONE);
		            }
		        }

		        m_intCurrItemPos = position;
		        
		        View vDelete = view.findViewById(R.id.weight_delete);
		        m_CurrentDelete = vDelete;
		        
		        // The state lives in ListItem.isDeleteVisible so getView can restore it when row
		        // views are recycled.
		        if(m_ListItem.get(m_intCurrItemPos).isDeleteVisible) {
		            m_ListItem.get(m_intCurrItemPos).isDeleteVisible = false;
		            vDelete.setVisibility(View.GONE);
	                // Posting defers the check until the visibility change has been laid out. The
	                // more arrow is hidden when the row can no longer scroll right, since any
	                // positive argument asks about scrolling right.
	                Handler handle = new Handler();
	                handle.post(new Runnable() {
				        @SuppressLint("NewApi")
						public void run() {
				        	if(!fview.findViewById(R.id.scrollView1).canScrollHorizontally(120)) {
				        		fview.findViewById(R.id.img_more).setVisibility(View.GONE);
				        	}
				        }
				    });
		            
		        } else {
		            m_ListItem.get(m_intCurrItemPos).isDeleteVisible = true;

		            // Stretches the delete container to the row's current height before it is
		            // shown.
		            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_weight_delete);
		            ViewGroup.LayoutParams params = layout.getLayoutParams();
		            params.height = view.getHeight();
		            layout.setLayoutParams(params);
		            
		            vDelete.setVisibility(View.VISIBLE);
		            
	                Handler handle = new Handler();
	                handle.post(new Runnable() {
				        @SuppressLint("NewApi")
						public void run() {
				        	if(fview.findViewById(R.id.scrollView1).canScrollHorizontally(120)) {
				        		fview.findViewById(R.id.img_more).setVisibility(View.VISIBLE);
				        	}
				        }
				    });
		            
		        }
			}
        	
		});

        return view;
    }
    
    /**
     * Wraps the shared m_ListItem in a new adapter. It is called after every readData so the list
     * reflects the reloaded rows.
     */
    private void setAdapter(){
        ListItemAdapter adapter = new ListItemAdapter(
                m_Activity,
                R.layout.layout_weight_history_listitem,
                m_ListItem);
        m_ListView.setAdapter(adapter);
    }

	/**
	 * Collects the sids of rows already stored for the account, newest first, as a comma list with
	 * a trailing comma; for example, sids 12 and 7 give "12,7,". This list is passed to
	 * getWeightRecord. Without a network nothing happens and no dialog is shown.
	 */
	private void downloadData() {
		
		Calendar cal =  Calendar.getInstance();
		
		if(Util.isNetworkAvailable(m_Activity)) {
			m_Dialog = new Dialog(m_Activity, R.style.common_dialog);
			m_Dialog.setContentView(R.layout.layout_processing);
			m_Dialog.show();
			// Set on the UI thread before the thread starts, so a delete tap on a server row is
			// ignored until the download callback resets the code.
			m_intHttpCode = HTTP_GET_RECORD;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					StringBuilder strServerId = new StringBuilder("");
					
					String account = m_Activity.getAccount();
					String password = m_Activity.getPassword();
					
					String selection = "ACCOUNT= ? and SID != 0";
					Cursor c  = m_Activity.getContentResolver().query(WeightTable.CONTENT_URI, WeightTable.Projection, selection, new String[]{account}, "DATE DESC");

					if(c.moveToFirst()) {
						for(int i = 0; i < c.getCount(); i++) {
							c.moveToPosition(i);
							
							// Column 1 of WeightTable.Projection is the server id, as in readData.
							int sid = c.getInt(1);
							
							strServerId.append(sid + ",");
						}
					}
					c.close();
					Log.d(TAG, "strServerId = " + strServerId);
					
					SOAP.getWeightRecord(WeightHistoryFragment.this, account, password, strServerId.toString());
		
					
				}
			}).start();
			
		} // if(network)
	}
	
	/**
	 * Clears and refills m_ListItem with every row of the current account, newest first. The
	 * stored timestamp is parsed and split into date, weekday and time strings using patterns
	 * chosen by Util.languageDateType: type 0 uses a month-day pattern with quoted literal
	 * characters, type 1 uses "dd MMM", and any other type uses "MMM dd" with US weekday names.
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
		if(languageDateType == 0) {
			sdfDate = new SimpleDateFormat("M'月'd'日'");
			sdfWeek = new SimpleDateFormat("EEE");
		} else if(languageDateType == 1) {
			sdfDate = new SimpleDateFormat("dd MMM");
			sdfWeek = new SimpleDateFormat("EEE");
		} else {
			sdfWeek = new SimpleDateFormat("EEE",Locale.US);
			sdfDate = new SimpleDateFormat("MMM dd");
		}
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		
		Cursor c  = m_Activity.getContentResolver().query(WeightTable.CONTENT_URI, WeightTable.Projection, selection, new String[]{account}, "DATE DESC");

		if(c.moveToFirst()) {
			for(int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				
				// Projection columns are read by index: 0 local ID, 1 server id, 2 to 10 the
				// measurements, and 12 the date. Index 11 is not read.
				int id = c.getInt(0);
				int sid = c.getInt(1);
				double dWeight = c.getDouble(2);
				double dBodyFat = c.getDouble(3);
				double dBmi = c.getDouble(4);
				double dBodyWater = c.getDouble(5);
				double dMuscleMass = c.getDouble(6);
				double dBoneMass = c.getDouble(7);
				
				int intBmr = c.getInt(8);
				int intVisceralFatRating = c.getInt(9);
				
				double dMetabolicAge = c.getDouble(10);
				
				String strDate = c.getString(12);
				
				String strdate = "";
		        String strweek = "";
		        String strtime = "";
		        
	            Date ddate;
				// If the date does not match the stored pattern, the three strings stay empty but
				// the row is still listed.
				try {
					ddate = sdf.parse(strDate);
		            strdate = sdfDate.format(ddate);
		            strweek = sdfWeek.format(ddate);
		            strtime = sdfTime.format(ddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        					
				m_ListItem.add(new ListItem(
						strdate, strweek, strtime, dWeight, dBodyFat, dBmi, 
						dBodyWater, dMuscleMass, dBoneMass, intBmr,
						intVisceralFatRating, dMetabolicAge, sid, id
						));
			}
		}
		
		c.close();
		
		// Refreshes the goal thresholds that getView compares each row against.
		m_Activity.readWeightGoals(m_dGoals);
	}
    
	/**
	 * Inserts one downloaded record as a new row for the current account. It is stored with
	 * UPLOADED 1, the server's id as SID, the converted server time as DATE, and the current time
	 * in the same pattern as LastUpdated.
	 */
	private void saveData(String time, String weight, String bodyfat, String bmi,
			String bodywater, String musclemass, String bonemass,
			String bmr, String vfrating, String age, String sid) {
		
		Uri uri = WeightTable.CONTENT_URI;
		ContentValues values =  new ContentValues();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
        String strnow = sdf.format(now);
			
		values.put("ACCOUNT", m_Activity.getAccount());
		values.put("SID", sid);
		values.put("WEIGHT", weight);
		values.put("BODYFAT", bodyfat);
		values.put("BMI", bmi);
		values.put("WATER", bodywater);
		values.put("MUSCLE", musclemass);
		values.put("BONE", bonemass);
		values.put("OTHER1", bmr);
		values.put("OTHER2", vfrating);
		values.put("OTHER3", age);
		values.put("UPLOADED", 1);
		values.put("DATE", time);
		values.put("LastUpdated", strnow);
		values.put("OTHER4", 0);

		m_Activity.getContentResolver().insert(uri, values);
		
	}
	
	/**
	 * Caches a row's subviews. It is stored as the row view's tag so a recycled row skips the
	 * findViewById calls.
	 */
	private class ItemHolder {
		
		View vWeight;
		View vBodyFat;
		View vBmi;
		View vBodyWater;
		View vMuscleMass;
		View vBoneMass;
		
		TextView tvDate;
		TextView tvWeek;
		TextView tvWeight;
		TextView tvBodyFat;
		TextView tvBmi;
		TextView tvBodyWater;
		TextView tvMuscleMass;
		TextView tvMuscleMassUnit;
		TextView tvWeightUnit;
		TextView tvBoneMass;
		TextView tvBoneMassUnit;

		TextView tvBmr;
		TextView tvFatRating;
		TextView tvAge;
		
		TextView tvTime;
		
		ImageView imgWarningWeight;
		ImageView imgWarningBmi;
		ImageView imgMore;
		
		View vBmr;
		View vFatRating;
		View vAge;
		
		View vDelete;

		HorizontalScrollView scrollView;
	}
	
	/**
	 * One displayed record: formatted date strings, the raw stored measurements, the local ID and
	 * the server id, where 0 means the row is local only.
	 */
	private class ListItem {
		String strDate;
		String strWeek;
		String strTime;
		
		double dWeight;
		double dBodyFat;
		double dBmi;
		double dBodyWater;
		double dMuscleMass;
		double dBoneMass;
		
		int intBmr;
		int intVisceralFatRating;
		
		double dMetabolicAge;
		
		/**
		 * Survives view recycling, unlike the row view's own visibility.
		 */
		public boolean isDeleteVisible = false;
		
		public int sid;
		public int id;
		
		public ListItem(String date, String week, String time, double weight, double bodyfat, double bmi, double bodywater, double musclemass, double bonemass, 
				int bmr, int vfrating, double age, int sid, int id) {
			super();
			this.strDate = date;
			this.strWeek = week;
			this.strTime = time;
			this.dWeight = weight;
			this.dBodyFat = bodyfat;
			this.dBmi = bmi;
			this.dBodyWater = bodywater;
			this.dMuscleMass = musclemass;
			this.dBoneMass = bonemass;
			this.intBmr = bmr;
			this.intVisceralFatRating = vfrating;
			this.dMetabolicAge = age;
			this.sid = sid;
			this.id = id;
		}
	}
	
	/**
	 * Shared by readData, the adapter, the tap and delete listeners and the delete callback, which
	 * all index it by adapter position.
	 */
	List<ListItem> m_ListItem = new ArrayList<ListItem>();
	
	@SuppressLint("NewApi")
	private class ListItemAdapter extends ArrayAdapter<ListItem> {

		int m_layoutResourceID;
		
		public ListItemAdapter(Context context, int layoutResourceID, List<ListItem> listItems) {
			super(context, layoutResourceID, listItems);
			
			this.m_layoutResourceID = layoutResourceID;
		}
		
		/**
		 * Builds or reuses the row view and its ItemHolder, then binds one ListItem, hiding every
		 * optional field whose value is not positive.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			ItemHolder itemHolder;
			if(view == null) {
				
				LayoutInflater inflater = m_Activity.getLayoutInflater();
				view = inflater.inflate(m_layoutResourceID, parent, false);
				
				itemHolder = new ItemHolder();
				
				itemHolder.tvDate = (TextView) view.findViewById(R.id.txt_date);
				itemHolder.tvTime = (TextView) view.findViewById(R.id.txt_time);
				itemHolder.tvWeek = (TextView) view.findViewById(R.id.txt_week);
				
				itemHolder.vWeight = view.findViewById(R.id.layout_weight);
				itemHolder.vBodyFat = view.findViewById(R.id.layout_body_fat);
				itemHolder.vBmi = view.findViewById(R.id.layout_bmi);
				itemHolder.vBodyWater = view.findViewById(R.id.layout_body_water);
				itemHolder.vMuscleMass = view.findViewById(R.id.layout_muscle_mass);
				itemHolder.vBoneMass = view.findViewById(R.id.layout_bone_mass);
				
				itemHolder.vBmr = view.findViewById(R.id.layout_weight_bmr);
				itemHolder.vFatRating = view.findViewById(R.id.layout_fat_rating);
				itemHolder.vAge = view.findViewById(R.id.layout_metabolic_age);
				
				itemHolder.tvWeight = (TextView) view.findViewById(R.id.txt_weight_value);
				itemHolder.tvWeightUnit = (TextView) view.findViewById(R.id.txt_weight_unit);
				
				itemHolder.tvBodyFat = (TextView) view.findViewById(R.id.txt_body_fat_value);
				itemHolder.tvBmi = (TextView) view.findViewById(R.id.txt_bmi_value);
				itemHolder.tvBodyWater = (TextView) view.findViewById(R.id.txt_body_water_value);
				
				itemHolder.tvMuscleMass = (TextView) view.findViewById(R.id.txt_muscle_mass_value);
				itemHolder.tvMuscleMassUnit = (TextView) view.findViewById(R.id.txt_muscle_mass_unit);
				itemHolder.tvBoneMass = (TextView) view.findViewById(R.id.txt_bone_mass_value);
				itemHolder.tvBoneMassUnit = (TextView) view.findViewById(R.id.txt_bone_mass_unit);

				itemHolder.tvBmr = (TextView) view.findViewById(R.id.txt_weight_bmr_value);
				itemHolder.tvFatRating = (TextView) view.findViewById(R.id.txt_fat_rating_value);
				itemHolder.tvAge = (TextView) view.findViewById(R.id.txt_metabolic_age_value);
				
				itemHolder.imgWarningWeight = (ImageView) view.findViewById(R.id.img_warning_weight);
				itemHolder.imgWarningBmi = (ImageView) view.findViewById(R.id.img_warning_bmi);
				itemHolder.imgMore = (ImageView) view.findViewById(R.id.img_more);
				itemHolder.scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView1);
				
				itemHolder.vDelete = view.findViewById(R.id.weight_delete);
				
				view.setTag(itemHolder);
				
			} else {
				itemHolder = (ItemHolder) view.getTag();
			}
			
			ListItem item = m_ListItem.get(position);
			// Re-tagged on every bind because a recycled view may now show a different position.
			itemHolder.vDelete.setTag(position);
			
			if(item.isDeleteVisible) itemHolder.vDelete.setVisibility(View.VISIBLE);
			else itemHolder.vDelete.setVisibility(View.GONE);

			itemHolder.vDelete.setOnClickListener(m_DeleteClickListener);
			
			itemHolder.tvDate.setText(item.strDate);
			itemHolder.tvWeek.setText(item.strWeek);
			itemHolder.tvTime.setText(item.strTime);

			
			// Weight and the two mass fields are stored in kg and only converted for display
			// according to m_intUnitType.
			if(m_intUnitType == 0) {
				itemHolder.tvWeight.setText(Util.doubleTrans(item.dWeight));
				itemHolder.tvWeightUnit.setText(m_strUnits[0]);
			} else if(m_intUnitType == 1) {
				itemHolder.tvWeight.setText(Util.kg2lb(item.dWeight) + "");
				itemHolder.tvWeightUnit.setText(m_strUnits[1]);
			} else {
				itemHolder.tvWeight.setText(Util.kg2st(item.dWeight) + "");
				itemHolder.tvWeightUnit.setText(m_strUnits[2]);
			}
			
			// Zero or negative values hide the field. Downloads turn the server's -1 into 0, so
			// missing measurements disappear here.
			if(item.dBodyFat > 0) {
				itemHolder.vBodyFat.setVisibility(View.VISIBLE);
				itemHolder.tvBodyFat.setText(Util.doubleTrans(item.dBodyFat));
			} else itemHolder.vBodyFat.setVisibility(View.GONE);
			
			if(item.dBmi > 0) {
				itemHolder.vBmi.setVisibility(View.VISIBLE);
				// Rounds BMI to two decimals: 22.456 becomes 2245.6, rounds to 2246, then gives
				// 22.46.
				itemHolder.tvBmi.setText(Util.doubleTrans(Math.round(item.dBmi*100)/100.0));
			} else itemHolder.vBmi.setVisibility(View.GONE);
			
			if(item.dBodyWater > 0) {
				itemHolder.vBodyWater.setVisibility(View.VISIBLE);
				itemHolder.tvBodyWater.setText(Util.doubleTrans(item.dBodyWater));
			} else itemHolder.vBodyWater.setVisibility(View.GONE);
			
			if(item.dMuscleMass > 0) {
				itemHolder.vMuscleMass.setVisibility(View.VISIBLE);
				if(m_intUnitType == 0) {
					itemHolder.tvMuscleMass.setText(Util.doubleTrans(item.dMuscleMass));
					itemHolder.tvMuscleMassUnit.setText(m_strUnits[0]);
				} else if(m_intUnitType == 1) {
					itemHolder.tvMuscleMass.setText(Util.kg2lb(item.dMuscleMass) + "");
					itemHolder.tvMuscleMassUnit.setText(m_strUnits[1]);
				} else {
					itemHolder.tvMuscleMass.setText(Util.kg2st(item.dMuscleMass) + "");
					itemHolder.tvMuscleMassUnit.setText(m_strUnits[2]);
				}
			} else itemHolder.vMuscleMass.setVisibility(View.GONE);
			
			if(item.dBoneMass > 0) {
				itemHolder.vBoneMass.setVisibility(View.VISIBLE);
				if(m_intUnitType == 0) {
					itemHolder.tvBoneMass.setText(Util.doubleTrans(item.dBoneMass));
					itemHolder.tvBoneMassUnit.setText(m_strUnits[0]);
				} else if(m_intUnitType == 1) {
					itemHolder.tvBoneMass.setText(Util.kg2lb(item.dBoneMass) + "");
					itemHolder.tvBoneMassUnit.setText(m_strUnits[1]);
				} else {
					itemHolder.tvBoneMass.setText(Util.kg2st(item.dBoneMass) + "");
					itemHolder.tvBoneMassUnit.setText(m_strUnits[2]);
				}
			} else itemHolder.vBoneMass.setVisibility(View.GONE);
			
			if(item.intBmr > 0) {
				itemHolder.vBmr.setVisibility(View.VISIBLE);
				itemHolder.tvBmr.setText(item.intBmr + "");
			} else itemHolder.vBmr.setVisibility(View.GONE);
		    				
			// The arrow's tag holds its row's scroll view so its click handler can scroll it.
			itemHolder.imgMore.setTag(itemHolder.scrollView);
			
			// The warnings compare the stored values, not the converted display values, against
			// m_dGoals.
			if(item.dWeight >= m_dGoals[0])
				itemHolder.imgWarningWeight.setVisibility(View.VISIBLE);
			else itemHolder.imgWarningWeight.setVisibility(View.GONE);
			
			if(item.dBmi >= m_dGoals[1])
				itemHolder.imgWarningBmi.setVisibility(View.VISIBLE);
			else itemHolder.imgWarningBmi.setVisibility(View.GONE);

			if((item.dBmi >= BORDERLINE_BMI) || (item.dBmi < UNDERLINE_BMI))
				itemHolder.tvBmi.setTextColor(view.getResources().getColor(R.color.over_borderline));
			else itemHolder.tvBmi.setTextColor(view.getResources().getColor(R.color.body_fat_color));

			
			// Starts hidden; ImageMoreHandler shows it shortly after if the row can scroll further
			// right.
			itemHolder.imgMore.setVisibility(View.INVISIBLE);
			
			itemHolder.imgMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					HorizontalScrollView hsv = (HorizontalScrollView) v.getTag();
					// Each tap on the arrow scrolls the row 120 pixels to the right.
					hsv.smoothScrollBy(120, 0);
				}
			});
			
            ImageMoreHandler handler = new ImageMoreHandler(itemHolder.scrollView, itemHolder.imgMore);
            handler.setImageMore();
			
			return view;

		}
		
	}
	
	/**
	 * Delays the scroll check by 100 ms so the freshly bound row has been laid out and
	 * canScrollHorizontally reflects its content width.
	 */
	@SuppressLint("NewApi")
	private class ImageMoreHandler {
		HorizontalScrollView hsv;
		ImageView imgView;
		
		public ImageMoreHandler(HorizontalScrollView hsv, ImageView imgMore) {

		    this.hsv = hsv;
		    imgView = imgMore;
		    
		}
		
	    public void setImageMore() {
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
			        @SuppressLint("NewApi")
					public void run() {
			        	if(hsv.canScrollHorizontally(120)){
			        		imgView.setVisibility(View.VISIBLE);
			        	}
			        }
			    }, 100);
	    }
	    
	}

	@Override
	public void onHttpCallBack(final String data[]) {

        // Results that arrive after the fragment has left its activity are dropped.
        if(!isAdded()) return;
        
		switch(m_intHttpCode) {
		case HTTP_GET_RECORD:
			// Reset before posting so the delete flow is accepted again right away.
			m_intHttpCode = 0;
			m_Activity.runOnUiThread(new Runnable(){
		        @Override
	            public void run() {
		        	
					Log.d(TAG, "Result code = "+ data[0]);
					
					// Code "0" carries a JSON array in data[1]. Codes "1" and "3" and any other
					// value are only logged, but all of them still reach the dialog dismissal and
					// reload below.
					if(data[0].equals("0")) {
						
						String result = data[1];
					    
					    try {
				    		JSONArray jsonArray = new JSONArray(result);
						
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject c = null;
								try {
							        c = jsonArray.getJSONObject(i);
							    } catch (org.json.JSONException e) {
							        // skip entries that are not JSON objects
							        continue;
							    }
								
								try {
								String strTime = c.getString("CreateDate");
								String strWeight = c.getString("Weight");
								String strBodyFat = c.getString("BodyFat");
								String strBmi = c.getString("BMI");
								String strBodyWater = c.getString("TotalBodyWater");
								String strMuscleMass = c.getString("SoftLeanMass");
								String strBoneMass = c.getString("RateOfBone");
								String strBmr = c.getString("BasalMetabolism");
								String strVFatRating = c.getString("VisceralFat");
								String strAge = c.getString("PhysicalAge");
								String strSid = c.getString("MeasurementId");
								
								// Expects the date parts at fixed offsets and at least 11
								// characters. It rebuilds the timestamp as year-month-day joined
								// by '-', then 'T', then everything from offset 11; for example,
								// YYYY/MM/DD hh:mm:ss becomes YYYY-MM-DDThh:mm:ss, the pattern
								// readData parses.
								String strCheckTime = strTime.substring(0, 4) + "-" + strTime.substring(5, 7) + "-" + strTime.substring(8, 10)
										+ "T" + strTime.substring(11);
								
								float tmp = 0;
								
								// Turns a fraction into a percent with one decimal: 0.2345 becomes
								// 234.5, rounds to 235, then gives 23.5. A "-1" value is stored as
								// "0", and an unparseable value becomes "0.0".
								try { tmp = Float.parseFloat(strBodyFat); } catch (NumberFormatException e) { tmp = 0f; }
								strBodyFat = strBodyFat.equals("-1") ? "0" : Float.toString((float)Math.round(tmp * 1000)/10);
								
								try { tmp = Float.parseFloat(strBodyWater); } catch (NumberFormatException e) { tmp = 0f; }
								strBodyWater = strBodyWater.equals("-1") ? "0" : Float.toString((float)Math.round(tmp * 1000)/10);
								
								// The -1 sentinel is stored as 0 so getView hides these fields.
								if(strWeight.equals("-1")) strWeight = "0";
								if(strBmi.equals("-1")) strBmi = "0";
								if(strMuscleMass.equals("-1")) strMuscleMass = "0";
								if(strBoneMass.equals("-1")) strBoneMass = "0";
								if(strBmr.equals("-1")) strBmr = "0";
								if(strVFatRating.equals("-1")) strVFatRating = "0";
								if(strAge.equals("-1")) strAge = "0";
								
								Log.d(TAG, "data: "+ strCheckTime +","+ strWeight +","+ strBodyFat +","+ strBmi +","
																+ strBodyWater +","+ strMuscleMass +","+ strBoneMass +","
																+ strBmr +","+ strVFatRating +","+ strAge +","+ strSid);

								saveData(strCheckTime, strWeight, strBodyFat, strBmi, 
										strBodyWater, strMuscleMass, strBoneMass,
										strBmr, strVFatRating, strAge, strSid);
								} catch (JSONException e) {
									// skip entries that lack an expected key
									e.printStackTrace();
								}
							}
							
				    } catch (JSONException e) {
						e.printStackTrace();
					}
						
					
					} else if(data[0].equals("1")) {
						Log.d(TAG, "Account or password error");
					} else if(data[0].equals("3")) {
						Log.d(TAG, "Download exception");
					} else {
						Log.d(TAG, "No record need to download");
					}
			        
			        // m_Dialog was set in downloadData before the thread started. Closing it is
			        // followed by a full reload so saved records appear.
			        if(m_Dialog != null) {
			        	m_Dialog.dismiss();
			        	readData();
			        	setAdapter();
			        }
				}		
			});
			break;
			
		// On code "0", every local row with that sid is deleted and the entry at dltPosition is
		// removed from the adapter. This relies on m_ListItem keeping the same order since the
		// tap. Codes "1" and "2" are only logged.
		case HTTP_DELETE_RECORD:
			m_intHttpCode = 0;
			m_Activity.runOnUiThread(new Runnable(){
		        @Override
	            public void run() {
		        	m_intHttpCode = 0;
					if(data[0].equals("0")) {
					
						Uri uri = WeightTable.CONTENT_URI;
						String selection = "SID = " + m_ListItem.get(dltPosition).sid;
						m_Activity.getContentResolver().delete(uri, selection, null);

						ListItemAdapter adapter = (ListItemAdapter) m_ListView.getAdapter();
						adapter.remove(adapter.getItem(dltPosition));
						adapter.notifyDataSetChanged();

						m_intCurrItemPos = -1;
						dltPosition = -1;
					
					} else if(data[0].equals("1")) {
						Log.d(TAG, "Download exception");
					} else if(data[0].equals("2")) {
						Log.d(TAG, "Account or password error");
					}
			        
			        if(m_Dialog != null) {
			        	m_Dialog.dismiss();
			        }
				}		
			});
			break;
		}
	}

}
