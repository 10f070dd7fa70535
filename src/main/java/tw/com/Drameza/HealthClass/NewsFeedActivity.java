/*
 * Shows a feed of a friend's shared health readings (blood pressure, glucose, weight and
 * temperature) as cards. The cards come first from a local Newsfeed cache and then from pages
 * fetched in the background. onCreate loads the viewer's unit settings and alert goals, renders
 * the cached feed and requests page 1. onHttpCallBack receives each reply on the UI thread,
 * rewrites the cache on page 1, appends parsed items to m_NewsList and redraws every card through
 * setNews. Pull-to-refresh restarts at page 1, and reaching the scroll bottom asks for the next
 * page while m_hasMore is set and no request is running.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

/**
 * Implements HttpCallBack because this activity is handed to the SOAP requests it starts, and
 * their replies are handled in onHttpCallBack, where all list and view state is changed on the UI
 * thread.
 */
public class NewsFeedActivity extends Activity implements HttpCallBack {
	static final String TAG = "DrameZa";
	/**
	 * The credentials and the friend whose feed is shown come from the launching Intent in
	 * onCreate; the nickname, image URL and local image file name are drawn on every card.
	 */
	String m_strAccount;
	String m_strPassword;
	String m_strFriendAccount;
	String m_strNickname;
	String m_strImageUrl;
	String m_strImagePath;
	/**
	 * Parsed feed entries in display order; one Newsfeed row can expand to several entries because
	 * its Record column holds a JSON array.
	 */
	List<NewsItem> m_NewsList;

	/**
	 * Unit choices read from the UserSetting table by readUserSetting; each is used directly as an
	 * index into the matching unit array below, so BP, glucose and temperature must be 0 or 1 and
	 * weight 0 to 2.
	 */
	int m_intBPType;
	int m_intGlucoseType;
	int m_intWeightType;
	int m_intHeightType;
	int m_intTempType;
	int m_intPowerType;
	int m_intRemindType;
	int m_intTargetType;

	SwipeRefreshLayout m_swlRefresh;
	ExtendedScrollView m_ExtendedScrollView;
	LinearLayout m_llNewsLayout;
	Dialog m_dialogProcessing;
	TextView m_tvNoNews;
	View m_vProcessing;

	/**
	 * m_hasMore stops bottom-of-scroll paging once the server reports no news or the end of the
	 * feed; m_isProcessing blocks a second page request while one is running and is cleared when
	 * the news reply arrives.
	 */
	boolean m_hasMore = true;
	boolean m_isProcessing = false;
	/**
	 * Next page number to request, starting at 1 and increased after each successful page;
	 * m_intLoadingId is the value the last successful reply returned in data[3], sent with the
	 * next request and reset to 0 whenever paging restarts.
	 */
	int m_intPageIndex;
	int m_intLoadingId;

	/**
	 * Unit labels filled from string resources in onCreate; for temperature, index 1 is the
	 * Fahrenheit label used when m_intTempType is 1.
	 */
	String [] m_strBPUnits = {"", ""};
	String [] m_strGlucoseUnits = {"", ""};
	String [] m_strWeightUnits = {"", "", ""};
	String [] m_strTempUnits = {"", ""};
	/**
	 * m_strGlucoseTimes is indexed by time type: 0 before meal, 1 after meal, 2 before bed.
	 */
	String [] m_strGlucoseTimes = new String[3];
	String [] m_strGlucoseTypes = new String[2];
	String [] m_strGlucoseCheckTimes = new String[3];

	int [][] m_intGlucoseGoals = new int[2][3];  // 0 = glucose, 1 = cholesterol
	/**
	 * m_intBPGoals holds systolic then diastolic, and m_dWeightGoals holds weight in kg then BMI;
	 * a missing goal is set to Integer.MAX_VALUE, so ordinary readings never reach it and no
	 * warning icon shows.
	 */
	int [] m_intBPGoals = new int[2];
	double [] m_dWeightGoals = {0, 0};
	/**
	 * For each temperature measure type, [0] is the low goal and [1] the high goal; setNews warns
	 * when a reading is at or below the low goal or at or above the high one.
	 */
	double [][] m_dTempGoals = new double[2][2];

	/**
	 * Fixed colour thresholds: glucose of 100 or more, or cholesterol of 200 or more, is coloured
	 * as over the borderline in setNews.
	 */
	int [] m_intGlucoseBorderlines = { 100, 200 };// 0 = glucose, 1 = cholesterol

	/**
	 * Fixed Celsius bounds per temperature MeasureType, row 0 for type "0" and row 1 for any
	 * other; a reading at or below the first value or at or above the second gets the
	 * over-borderline colour.
	 */
	double [][] m_dTempBorderlines = {{35d, 38d}, {34d, 37d}};

	/**
	 * Order matters here: the custom action bar is set before setContentView, and goals and units
	 * are loaded before readNews and setNews render the cached feed. Only then is page 1
	 * requested, so cached cards are visible while the network reply is pending.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomActionBar();
		setContentView(R.layout.layout_news_feed);

		m_strAccount = getIntent().getStringExtra("Account");
		m_strPassword = getIntent().getStringExtra("Password");
		m_strFriendAccount = getIntent().getStringExtra("FriendAccount");
		m_strNickname = getIntent().getStringExtra("Nickname");
		m_strImageUrl = getIntent().getStringExtra("ImageUrl");
		m_strImagePath = getIntent().getStringExtra("ImagePath");

		// Starts a background request for the server copy of the settings; its reply later updates
		// the table and reruns readUserSetting, while the readUserSetting call below reads what is
		// already stored.
		getUserSetting();

		// Goals are read only here, so goal rows changed while this activity is open are not
		// reflected in the warnings.
		readBPGoals(m_intBPGoals);
		readGlucoseGoals(m_intGlucoseGoals);
		readWeightGoals(m_dWeightGoals);
		readTempGoals(m_dTempGoals);

		m_NewsList = new ArrayList<NewsItem>();

		m_strBPUnits[0] = getString(R.string.str_blood_pressure_mmhg);
		m_strBPUnits[1] = getString(R.string.str_blood_pressure_kPa);
		m_strGlucoseTypes[1] = getResources().getString(R.string.str_glucose_cholesterol);
		m_strGlucoseUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
		m_strWeightUnits[0] = getString(R.string.str_weight_kg);
		m_strWeightUnits[1] = getString(R.string.str_weight_lb);
		m_strWeightUnits[2] = getString(R.string.str_weight_st);
		m_strTempUnits[0] = getString(R.string.str_temp_unit);
		m_strTempUnits[1] = getString(R.string.str_temp_unitF);

		m_strGlucoseTimes[0] = getResources().getString(R.string.str_glucose_before_meal);
		m_strGlucoseTimes[1] = getResources().getString( R.string.str_glucose_after_meal);
		m_strGlucoseTimes[2] = getResources().getString(R.string.str_glucose_before_bed);

		m_strGlucoseTypes[0] = getResources().getString(R.string.glucose);
		m_strGlucoseUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
		m_strGlucoseCheckTimes[0] = getResources().getString(R.string.str_glucose_before_meal);
		m_strGlucoseCheckTimes[1] = getResources().getString(R.string.str_glucose_after_meal);
		m_strGlucoseCheckTimes[2] = getResources().getString(R.string.str_glucose_before_bed);

		m_swlRefresh = (SwipeRefreshLayout) findViewById(R.id.swl_refresh);
		m_ExtendedScrollView = (ExtendedScrollView) findViewById(R.id.scrollView1);
		m_vProcessing = findViewById(R.id.pb_processing);
		m_llNewsLayout = (LinearLayout) findViewById(R.id.ll_news);
		m_tvNoNews = (TextView) findViewById(R.id.tv_nonews);

		// The empty-feed text and the bottom spinner both start hidden; the callback shows the
		// text on status 3, and the bottom listener shows the spinner.
		m_tvNoNews.setVisibility(View.INVISIBLE);
		m_vProcessing.setVisibility(View.INVISIBLE);
		m_swlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is stopped at once and the modal loading dialog is used
				// instead; paging state is reset so the page 1 reply clears the list and the
				// cached rows before saving.
				m_swlRefresh.setRefreshing(false);
				m_dialogProcessing = Util.showProcessingDialog(NewsFeedActivity.this, "   "+getString(R.string.str_loading)+"   ");
				m_hasMore = true;
				m_intPageIndex = 1;
				m_intLoadingId = 0;
				getNewsForSubscription(m_intPageIndex, m_intLoadingId);
			}
		});
		m_ExtendedScrollView.setOnBottomReachedListener(
				new ExtendedScrollView.OnBottomReachedListener() {
					@Override
					public void onBottomReached() {
						// Both checks are needed: m_hasMore ends paging after the last page, and
						// m_isProcessing stops repeated bottom events from requesting the same
						// page again before the first reply arrives.
						if(m_hasMore && !m_isProcessing) {
							m_isProcessing = true;
							m_vProcessing.setVisibility(View.VISIBLE);
							// The transparent dialog is stored in m_dialogProcessing so the reply
							// path dismisses it the same way as the loading dialog.
							m_dialogProcessing = Util.transparentDialog(NewsFeedActivity.this);
							getNewsForSubscription(m_intPageIndex, m_intLoadingId);
						}
					}
				});

		// Cached rows are rendered before the network request so the feed shows even offline; a
		// successful page 1 reply later clears and replaces them.
		readUserSetting();
		readNews();
		setNews();

		m_vProcessing.setVisibility(View.INVISIBLE);
		m_dialogProcessing = Util.showProcessingDialog(this, "   "+getString(R.string.str_loading)+"   ");
		m_intPageIndex = 1;
		m_intLoadingId = 0;
		getNewsForSubscription(m_intPageIndex, m_intLoadingId);
	}

	/**
	 * Sends the request on a new thread with a page size of 8, and onHttpCallBack handles the
	 * GetNewsForSubscription reply. With no network it shows an error and clears the refresh
	 * indicator, bottom spinner and dialog instead, leaving the page index and loading id
	 * unchanged.
	 */
	private void getNewsForSubscription(final int pageIndex, final int loadingId) {
		if (Util.isNetworkAvailable(this)) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					SOAP.getNewsForSubscription(NewsFeedActivity.this, m_strAccount, m_strPassword, m_strFriendAccount, 8, pageIndex, loadingId);
				}
			});
			thread.start();
		} else {
			Util.messageDialog(this, getString(R.string.str_http_network_error));

			m_swlRefresh.setRefreshing(false);
			m_vProcessing.setVisibility(View.INVISIBLE);
			if (m_dialogProcessing != null) m_dialogProcessing.dismiss();
		}
	}

	/**
	 * Loads the viewer's unit choices from the UserSetting provider by column position: 1 BP, 2
	 * glucose, 3 weight, 4 height, 5 temperature, then 6 to 8 for power, remind and target. With
	 * no row, only weight and height are reset to 0, and the other types keep their current
	 * values.
	 */
	private void readUserSetting() {
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "Account= ?";
		Cursor c = getContentResolver().query(UserSettingTable.CONTENT_URI, null, selection, new String[]{m_strAccount},
				"Account DESC");

		if (c.moveToFirst()) {
			c.moveToPosition(0);
			m_intWeightType = c.getInt(3);
			m_intHeightType = c.getInt(4);
			m_intBPType = c.getInt(1);
			m_intGlucoseType = c.getInt(2);
			m_intTempType = c.getInt(5);
			m_intPowerType = c.getInt(6);
			m_intRemindType = c.getInt(7);
			m_intTargetType = c.getInt(8);
		} else {
			m_intHeightType = 0;
			m_intWeightType = 0;
		}

		c.close();
		db.close();
	}

	/**
	 * Reads the active blood pressure goals (DATATYPE 0, BEUSE 1) into aryGoals as systolic then
	 * diastolic, from columns 4 and 5. Rows arrive in descending ID order and each one overwrites
	 * the previous, so with IDs 9 and 4 the values of row 4 remain. With no rows, both stay
	 * Integer.MAX_VALUE.
	 */
	public void readBPGoals(int [] aryGoals) {
		String selection = "ACCOUNT = ?" + " and " +
				"DATATYPE = 0" + " and " +
				"BEUSE = 1";
		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, new String[]{m_strAccount}, "ID DESC");

		aryGoals[1] = Integer.MAX_VALUE;
		aryGoals[0] = Integer.MAX_VALUE;

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				int sys = c.getInt(4);  // systolic
				int dia = c.getInt(5);  // diastolic

				aryGoals[0] = sys;
				aryGoals[1] = dia;
			}
		}

		c.close();
	}

	/**
	 * Reads glucose and cholesterol goals (DATATYPE 1) into a 2 by 3 table, indexed by column 2
	 * (using type) and column 3 (time type), with the value from column 4. Both types must be in
	 * range, or the assignment throws ArrayIndexOutOfBoundsException. Cells with no row keep
	 * Integer.MAX_VALUE, and for duplicate cells the row with the smaller ID is written last.
	 */
	public void readGlucoseGoals(int [][] aryGoals) {
		String selection = "ACCOUNT = ?" + " and " +
				"DATATYPE = 1" + " and " +
				"BEUSE = 1";
		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, new String[]{m_strAccount}, "ID DESC");

		aryGoals[0][2] = aryGoals[0][1] = aryGoals[0][0] = Integer.MAX_VALUE;
		aryGoals[1][2] = aryGoals[1][1] = aryGoals[1][0] = Integer.MAX_VALUE;

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				int usingtype = c.getInt(2); // 0 = glucose, 1 = cholesterol
				int timetype = c.getInt(3); // 0 = before meal, 1 = after meal, 2 = before bedtime
				int value = c.getInt(4);
				aryGoals[usingtype][timetype] = value;
			}
		}

		c.close();
	}

	/**
	 * Reads weight goals (DATATYPE 2): column 2 picks slot 0 for weight in kg or slot 1 for BMI,
	 * and column 4 gives the value. A missing slot stays Integer.MAX_VALUE, and for duplicates the
	 * lower ID is applied last.
	 */
	public void readWeightGoals(double [] aryGoals) {
		String selection = "ACCOUNT = ?" + " and " +
				"DATATYPE = 2" + " and " +
				"BEUSE = 1";
		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, new String[]{m_strAccount}, "ID DESC");

		aryGoals[1] = (double) Integer.MAX_VALUE; // 0 = Weight KG, 1 = BMI
		aryGoals[0] = (double) Integer.MAX_VALUE;
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				int usingtype = c.getInt(2); // 0 = Weight KG, 1 = BMI
				double value = c.getDouble(4);
				aryGoals[usingtype] = value;
			}
		}

		c.close();
	}

	/**
	 * Reads temperature goals (DATATYPE 3): column 2 picks the measure type row, and columns 4 and
	 * 5 give its low and high bounds. Under the defaults of -1 and Integer.MAX_VALUE, an unset row
	 * warns only for readings at or below -1.
	 */
	public void readTempGoals(double [][] aryGoals) {
		String selection = "ACCOUNT = ?" + " and " +
				"DATATYPE = 3" + " and " +
				"BEUSE = 1";
		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection, new String[]{m_strAccount}, "ID DESC");

		aryGoals[0][0] = -1; aryGoals[0][1] = (double) Integer.MAX_VALUE;
		aryGoals[1][0] = -1; aryGoals[1][1] = (double) Integer.MAX_VALUE;
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				int usingtype = c.getInt(2);
				double value1 = c.getDouble(4);
				double value2 = c.getDouble(5);

				aryGoals[usingtype][0] = value1;
				aryGoals[usingtype][1] = value2;
			}
		}

		c.close();
	}

    /**
     * Appends entries to m_NewsList from the local Newsfeed cache for this account and friend,
     * newest LastUpdated first, by passing each row to parseNews. Entries are added rather than
     * replaced, so the list must be empty beforehand to avoid duplicates; in onCreate it has just
     * been created.
     */
    private void readNews() {
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String strCmd = "SELECT * FROM Newsfeed WHERE " +
                "Account = ? AND " +
                "friendAccount = ? ORDER BY " +
                "LastUpdated DESC";
        Cursor c = db.rawQuery(strCmd, new String[]{m_strAccount, m_strFriendAccount});
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                int Type = c.getInt(c.getColumnIndex("Type"));
                String RecordID = c.getString(c.getColumnIndex("RecordID"));
                String LastUpdated = c.getString(c.getColumnIndex("LastUpdated"));
                String Record = c.getString(c.getColumnIndex("Record"));

                parseNews(Type, RecordID, Record, LastUpdated);
            }
        }

        c.close();
        db.close();
    }

    /**
     * Turns one record's JSON array into NewsItems, one per array element, all sharing the row's
     * Type, RecordID and LastUpdated. A missing key throws JSONException, which ends that array
     * after the elements already added; an unknown Type adds nothing. The space between date and
     * time in RecordTime is replaced by 'T' before setNews formats it.
     */
    private void parseNews(int Type, String RecordID, String Record, String LastUpdated) {
        switch(Type) {
        case 0: // BloodPressure
            try {
                JSONArray jsonArray = new JSONArray(Record);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);

                    RecordBP record = new RecordBP();
                    record.RecordTime = jsonObj.getString("RecordTime").replace(' ', 'T');
                    record.Systolic = jsonObj.getString("Systolic");
                    record.Diastolic = jsonObj.getString("Diastolic");
                    record.Pulse = jsonObj.getString("Pulse");
                    record.BPMemo = jsonObj.getString("BPMemo");

                    m_NewsList.add(new NewsItem(Type, RecordID, LastUpdated, record));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 1: // Glucose
            try {
                JSONArray jsonArray = new JSONArray(Record);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);

                    RecordGlucose record = new RecordGlucose();
                    record.RecordTime = jsonObj.getString("RecordTime").replace(' ', 'T');
                    record.BSMeasureType = jsonObj.getString("BSMeasureType");
                    record.Consistency = jsonObj.getString("Consistency");
                    record.Cholesterol = jsonObj.getString("Cholesterol");
                    // The glucose time code is read from the "BPType#" key; setNews turns this
                    // code into a time slot.
                    record.BSType = jsonObj.getString("BPType#");
                    record.BSMemo = jsonObj.getString("BSMemo");

                    m_NewsList.add(new NewsItem(Type, RecordID, LastUpdated, record));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 2: // Weight
            try {
                JSONArray jsonArray = new JSONArray(Record);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);

                    RecordWeight record = new RecordWeight();
                    record.RecordTime = jsonObj.getString("RecordTime").replace(' ', 'T');
                    record.Weight= jsonObj.getString("Weight");
                    float tmp;
                    // Body fat and body water are multiplied by 100 and kept to one decimal:
                    // 0.2345 times 1000 is 234.5, which rounds to 235 and divided by 10 gives
                    // "23.5". A non-numeric value becomes 0 and is stored as "0.0", which setNews
                    // shows as "-".
                    try { tmp = Float.parseFloat(jsonObj.getString("BodyFat")); } catch(NumberFormatException e) { tmp = 0; }
                    record.BodyFat = Float.toString((float)(Math.round(tmp*1000))/10);
                    try { tmp = Float.parseFloat(jsonObj.getString("TotalBodyWater")); } catch(NumberFormatException e) { tmp = 0; }
                    record.TotalBodyWater= Float.toString((float)(Math.round(tmp*1000))/10);
                    record.BMI = jsonObj.getString("BMI");
                    record.Waistline = jsonObj.getString("Waistline");
                    record.Buttocks = jsonObj.getString("Buttocks");
                    record.VisceralFat = jsonObj.getString("VisceralFat");
                    record.BasalMetabolism = jsonObj.getString("BasalMetabolism");
                    record.RateOfBone = jsonObj.getString("RateOfBone");
                    record.PhysicalAge = jsonObj.getString("PhysicalAge");
                    record.SoftLeanMass = jsonObj.getString("SoftLeanMass");

                    m_NewsList.add(new NewsItem(Type, RecordID, LastUpdated, record));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 3: // Temperature
            try {
                JSONArray jsonArray = new JSONArray(Record);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);

                    RecordTemp record = new RecordTemp();
                    record.RecordTime = jsonObj.getString("RecordTime").replace(' ', 'T');
                    record.Degrees = jsonObj.getString("Degrees");
                    record.MeasureType = jsonObj.getString("MeasureType");
                    record.MeasureUnit = jsonObj.getString("MeasureUnit");
                    record.TMemo = jsonObj.getString("TMemo");

                    m_NewsList.add(new NewsItem(Type, RecordID, LastUpdated, record));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

	/**
	 * Clears the feed layout and inflates one card per NewsItem in list order, so each call
	 * redraws the whole list rather than appending. Types 0, 1 and 2 get the blood pressure,
	 * glucose and weight cards, and any other type gets the temperature card. Each card shows the
	 * friend's photo and nickname, the LastUpdated time and the reading's check time.
	 */
	private void setNews() {
		View view;
		LayoutInflater inflater = getLayoutInflater();

		m_llNewsLayout.removeAllViews();
		for (NewsItem item : m_NewsList) {

			if (item.Type == 0) { // BloodPressure
				view = inflater.inflate(R.layout.layout_news_feed_bp, null);
				ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				TextView  tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
				TextView tvSysDia = (TextView) view.findViewById(R.id.txt_value1);
				TextView tvBpm = (TextView) view.findViewById(R.id.txt_value2);
				TextView tvUnit1 = (TextView) view.findViewById(R.id.txt_unit1);
				TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);

				setPhoto(ivPhoto, m_strImageUrl, m_strImagePath);
				tvNickname.setText(m_strNickname);

				RecordBP record = (RecordBP)item.record;
				tvTime.setText(Util.formatDateString(this, item.LastUpdated));
				// A value that does not parse stays 0, which is under 80 systolic and so gets the
				// borderline colour.
				int sys=0, dia=0;
				try { sys = Integer.parseInt(record.Systolic); } catch(Exception e) {}
				try { dia = Integer.parseInt(record.Diastolic); } catch(Exception e) {}
				// Type 0 shows the stored text unchanged with the mmHg label; any other setting
				// converts the parsed integers, so a non-numeric value shows as the conversion of
				// 0.
				if (m_intBPType == 0) {
					tvSysDia.setText(record.Systolic + " / " + record.Diastolic);
					tvUnit1.setText(m_strBPUnits[0]);
				} else {
					tvSysDia.setText(Util.mmHg2kPa(sys)+"/"+Util.mmHg2kPa(dia));
					tvUnit1.setText(m_strBPUnits[1]);
				}
				tvBpm.setText(record.Pulse);

				// Fixed thresholds in mmHg, independent of the displayed unit: 145/85 is coloured
				// because systolic is 140 or more, and 120/58 because diastolic is under 60.
				if (sys >= 140 || sys < 80 || dia >= 90 || dia < 60) {
					tvSysDia.setTextColor(getResources().getColor(R.color.bp_borderline));
				}

				// Compared with the user's goals in mmHg: with goals of 130/85, a reading of
				// 135/80 shows the warning because systolic reaches its goal.
				if (sys >= m_intBPGoals[0] || dia >= m_intBPGoals[1]) {
					imgWarning.setVisibility(View.VISIBLE);
				} else {
					imgWarning.setVisibility(View.INVISIBLE);
				}
				String strtime = Util.formatLastCheckDateString(this, record.RecordTime);
				tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
			} else if (item.Type == 1) { // Glucose
				view = inflater.inflate(R.layout.layout_news_feed_glucose, null);
				ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				TextView  tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				TextView tvType = (TextView) view.findViewById(R.id.txt_name);
				ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
				TextView tvValue = (TextView) view.findViewById(R.id.txt_value);
				TextView tvUnit = (TextView) view.findViewById(R.id.txt_unit);
				TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);

				setPhoto(ivPhoto, m_strImageUrl, m_strImagePath);
				tvNickname.setText(m_strNickname);

				RecordGlucose record = (RecordGlucose)item.record;
				tvTime.setText(Util.formatDateString(this, item.LastUpdated));
				int intType, intTimeType;
				// Any BSMeasureType other than "0" is treated as cholesterol, which selects the
				// Cholesterol field, the 200 borderline and row 1 of the goals.
				if (record.BSMeasureType.equals("0")) {
					intType = 0; // 0 = glucose, 1 = cholesterol
				} else {
					intType = 1;
				}

				// "13" maps to before meal, "14" to after meal and every other code to before bed.
				if(record.BSType.equals("13")) {
					intTimeType = 0; // 0 = before meal
				} else if(record.BSType.equals("14")) {
					intTimeType = 1; // 1 = after meal
				} else {
					intTimeType = 2;
				}

				tvType.setText(m_strGlucoseTimes[intTimeType]+ " " + m_strGlucoseTypes[intType]);

				// A value that does not parse stays 0, which is below both fixed borderlines and
				// so keeps the normal colour.
				int intValue = 0;
				if (intType == 0) {
					try { intValue = Integer.parseInt(record.Consistency); } catch(Exception e) {}
				} else {
					try { intValue = Integer.parseInt(record.Cholesterol); } catch(Exception e) {}
				}

				if (intValue >= m_intGlucoseBorderlines[intType]) {
					tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
				} else {
					tvValue.setTextColor(view.getResources().getColor(R.color.glucose_color));
				}

				// The goal cell is chosen by type and time slot: a glucose reading of 150 after a
				// meal warns if goals[0][1] is 140, and never warns if that cell was left at
				// Integer.MAX_VALUE.
				if (intValue >= m_intGlucoseGoals[intType][intTimeType]) { // 0 = glucose, 1 = cholesterol
					imgWarning.setVisibility(View.VISIBLE);
				} else {
					imgWarning.setVisibility(View.INVISIBLE);
				}

				// The thresholds above are in mg/dL; only the displayed value is converted when
				// the glucose unit setting is 1, and the unit label is indexed by that same
				// setting.
				double value = intValue;
				if (m_intGlucoseType == 1) {
					if (intType == 0) {
						value = Util.glucosemgdL2mmolL(intValue);
					} else if (intType == 1){
						value = Util.cholesterolmgdL2mmolL(intValue);
					}
				}
				tvValue.setText(Util.doubleTrans(value));
				tvUnit.setText(m_strGlucoseUnits[m_intGlucoseType]);

				String strtime = Util.formatLastCheckDateString(this, record.RecordTime);
				tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
			} else if (item.Type == 2) { // Weight
				view = inflater.inflate(R.layout.layout_news_feed_weight, null);
				ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				TextView  tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				TextView tvWeight = (TextView) view.findViewById(R.id.txt_weight_value);
				TextView tvWeightUnit = (TextView) view.findViewById(R.id.txt_weight_unit);
				TextView tvBodyFat = (TextView) view.findViewById(R.id.txt_body_fat_value);
				TextView tvBmi = (TextView) view.findViewById(R.id.txt_bmi_value);
				TextView tvBodyWater = (TextView) view.findViewById(R.id.txt_body_water_value);
				TextView tvMuscleMass = (TextView) view.findViewById(R.id.txt_muscle_mass_value);
				TextView tvMuscleMassUnit = (TextView) view.findViewById(R.id.txt_muscle_mass_unit);
				TextView tvBoneMass = (TextView) view.findViewById(R.id.txt_bone_mass_value);
				TextView tvBoneMassUnit = (TextView) view.findViewById(R.id.txt_bone_mass_unit);
				TextView tvBmr = (TextView) view.findViewById(R.id.txt_weight_bmr_value);
				TextView tvFatRating = (TextView) view.findViewById(R.id.txt_fat_rating_value);
				TextView tvAge = (TextView) view.findViewById(R.id.txt_metabolic_age_value);
				ImageView imgWarningWeight = (ImageView) view.findViewById(R.id.img_warning1);
				ImageView imgWarningBmi = (ImageView) view.findViewById(R.id.img_warning2);
				TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);

				setPhoto(ivPhoto, m_strImageUrl, m_strImagePath);
				tvNickname.setText(m_strNickname);

				RecordWeight record = (RecordWeight)item.record;

				tvTime.setText(Util.formatDateString(this, item.LastUpdated));
				// Weight, muscle mass and bone mass share one unit label because all three are
				// converted from kg with the same setting.
				tvWeightUnit.setText(m_strWeightUnits[m_intWeightType]);
				tvMuscleMassUnit.setText(m_strWeightUnits[m_intWeightType]);
				tvBoneMassUnit.setText(m_strWeightUnits[m_intWeightType]);

				double dWeight = 0.0;
				try { dWeight = Double.parseDouble(record.Weight); } catch(Exception e) {}
				// The kg value is kept before unit conversion because the weight goal is compared
				// in kg.
				double dWeightKg = dWeight;

				if (m_intWeightType == 1) {
					dWeight = Util.kg2lb(dWeight);
				} else if (m_intWeightType == 2) {
					dWeight = Util.kg2st(dWeight);
				}
				tvWeight.setText(Util.doubleTrans(dWeight));

				double value = 0.0;
				try { value = Double.parseDouble(record.BodyFat); } catch(Exception e) {}
				// For this and each body composition field below, a value of 0 or less, including
				// an unparseable one, shows as "-".
				if (value > 0.0) {
					tvBodyFat.setText(Util.doubleTrans(value));
				} else {
					tvBodyFat.setText("-");
				}

				double dBmi = 0.0;
				try { dBmi = Double.parseDouble(record.BMI); } catch(Exception e) {}
				// BMI is shown rounded to two decimals: 22.456 times 100 is 2245.6, which rounds
				// to 2246 and gives 22.46. The colour and warning checks use the unrounded value.
				tvBmi.setText(Util.doubleTrans(Math.round(dBmi * 100) / 100.0));

				value = 0.0;
				try { value = Double.parseDouble(record.TotalBodyWater); } catch(Exception e) {}
				if (value > 0.0) {
					tvBodyWater.setText(Util.doubleTrans(value));
				} else {
					tvBodyWater.setText("-");
				}

				value = 0.0;
				try { value = Double.parseDouble(record.SoftLeanMass); } catch(Exception e) {}
				if (value > 0.0) {
					if (m_intWeightType == 1) {
						value = Util.kg2lb(value);
					} else if(m_intWeightType == 2) {
						value = Util.kg2st(value);
					}
					tvMuscleMass.setText(Util.doubleTrans(value));
				} else {
					tvMuscleMass.setText("-");
				}

				value = 0.0;
				try { value = Double.parseDouble(record.RateOfBone); } catch(Exception e) {}
				if (value > 0.0) {
					if (m_intWeightType == 1) {
						value = Util.kg2lb(value);
					} else if(m_intWeightType == 2) {
						value = Util.kg2st(value);
					}
					tvBoneMass.setText(Util.doubleTrans(value));
				} else {
					tvBoneMass.setText("-");
				}

				value = 0.0;
				try { value = Double.parseDouble(record.BasalMetabolism); } catch(Exception e) {}
				if (value > 0.0) {
					// Basal metabolism and visceral fat are truncated to whole numbers, so 1450.9
					// shows as 1450.
					tvBmr.setText("" + (int) value);
				} else {
					tvBmr.setText("-");
				}

				value = 0.0;
				try { value = Double.parseDouble(record.VisceralFat); } catch(Exception e) {}
				if (value > 0.0) {
					tvFatRating.setText("" + (int) value);
				} else {
					tvFatRating.setText("-");
				}

				value = 0.0;
				try { value = Double.parseDouble(record.PhysicalAge); } catch(Exception e) {}
				if (value > 0.0) {
					tvAge.setText(Util.doubleTrans(value));
				} else {
					tvAge.setText("-");
				}

				// Fixed BMI band: from 18.5 up to but not including 24 gets the normal colour, and
				// anything else gets the over-borderline colour.
				if(dBmi >= 24.0 || dBmi < 18.5) {
					tvBmi.setTextColor(getResources().getColor(R.color.over_borderline));
				} else {
					tvBmi.setTextColor(getResources().getColor(R.color.body_fat_color));
				}

				// A missing weight or BMI goal stays Integer.MAX_VALUE, so its icon stays hidden.
				// The hidden BMI icon uses GONE and takes no space, while the weight icon uses
				// INVISIBLE and keeps its space.
				if (dWeightKg >= m_dWeightGoals[0]) {// 0 = Weight KG, 1 = BMI
					imgWarningWeight.setVisibility(View.VISIBLE);
				} else {
					imgWarningWeight.setVisibility(View.INVISIBLE);
				}

				if (dBmi >= m_dWeightGoals[1]) {
					imgWarningBmi.setVisibility(View.VISIBLE);
				} else {
					imgWarningBmi.setVisibility(View.GONE);
				}
				String strtime = Util.formatLastCheckDateString(this, record.RecordTime);
				tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
			} else { // Temperature
				view = inflater.inflate(R.layout.layout_news_feed_temp, null);
				ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				TextView  tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				TextView tvValue = (TextView) view.findViewById(R.id.txt_value);
				TextView tvUnit = (TextView) view.findViewById(R.id.txt_unit);
				ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
				TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);

				setPhoto(ivPhoto, m_strImageUrl, m_strImagePath);
				tvNickname.setText(m_strNickname);

				RecordTemp record = (RecordTemp)item.record;

				tvTime.setText(Util.formatDateString(this, item.LastUpdated));
				int type;
				// MeasureType "0" selects row 0 of both the borderline and goal tables, and any
				// other value selects row 1.
				if (record.MeasureType.equals("0")) {
					type = 0;
				} else {
					type = 1;
				}

				double degrees = 0.0;
				try { degrees = Double.parseDouble(record.Degrees); } catch(Exception e) {}

				// Both checks use the stored Celsius value before any Fahrenheit conversion: with
				// MeasureType "1", a reading of 37.5 reaches the 37 upper borderline and is
				// coloured.
				if (degrees <= m_dTempBorderlines[type][0] || degrees >= m_dTempBorderlines[type][1]) {
					tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
				} else {
					tvValue.setTextColor(view.getResources().getColor(R.color.temperature_color));
				}

				if (degrees <= m_dTempGoals[type][0] || degrees >= m_dTempGoals[type][1]) {
					imgWarning.setVisibility(View.VISIBLE);
				} else {
					imgWarning.setVisibility(View.INVISIBLE);
				}

				if (m_intTempType == 1) {
					degrees = Util.C2F(degrees);
				}
				tvValue.setText(Util.doubleTrans(degrees));
				tvUnit.setText(m_strTempUnits[m_intTempType]);

				String strtime = Util.formatLastCheckDateString(this, record.RecordTime);
				tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
			}

			m_llNewsLayout.addView(view);
		}
	}

	/**
	 * Parses a page of server items. For each item it writes a Newsfeed row with INSERT OR REPLACE
	 * and appends the item's readings to m_NewsList through parseNews, so the cache and the
	 * in-memory list grow together. LastUpdated is stored with the space replaced by 'T', matching
	 * what readNews later passes to parseNews. A JSONException stops at the failing item, and
	 * earlier items stay saved.
	 */
	private void saveNews(String data) {
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				int type = jsonObj.getInt("Type");
				String RecordID = jsonObj.getString("RecordID");
				String LastUpdated = jsonObj.getString("LastUpdated").replace(' ', 'T');
				String jsonRecordsDetails = jsonObj.getString("jsonRecordsDetails");
				String strCmd = "INSERT OR REPLACE INTO Newsfeed (" +
						"Account, " +
						"FriendAccount, " +
						"RecordID, " +
						"Type, " +
						"Record, " +
						"LastUpdated) VALUES(?, ?, ?, ?, ?, ?)";

				db.execSQL(strCmd, new String[]{m_strAccount, m_strFriendAccount, RecordID, "" + type, jsonRecordsDetails, LastUpdated});
                parseNews(type, RecordID, jsonRecordsDetails, LastUpdated);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		db.close();
	}

	/**
	 * Requests the server's user settings on a new thread, sending device 2 when the configured
	 * locale's country is CN and 1 otherwise; onHttpCallBack saves the reply under
	 * GetUserSettingV2.
	 */
	private void getUserSetting() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				int device = 1;
				Locale locale = getResources().getConfiguration().locale;
				String strLocale = locale.getCountry();

				if (strLocale.equals("CN")) {
					device = 2;
				}
				SOAP.getUserSettingV2(NewsFeedActivity.this, m_strAccount, m_strPassword, device);
			}
		});
		thread.start();
	}

	/**
	 * Writes the server settings into the UserSetting row for this account with an update, not an
	 * insert. The last object in the JSON array wins, and the defaults above are kept if parsing
	 * fails before any field is read. An empty SetPublish becomes "1", and a failure partway
	 * through keeps whatever fields were already read.
	 */
	private void saveUserSetting(String data) {
		Uri uri = UserSettingTable.CONTENT_URI;
		String selection = "Account= ?";
		ContentValues values = new ContentValues();
		String strSetBloodPressure = "0";  //0=mmHg, 1=kPa
		String strSetGlucose = "0";        //0=mg/dL, 1=mmol/L
		String strSetWeight = "0";         //0=KG, 1=pound, 2=stone
		String strSetHeight = "0";
		String strSetTemperature = "0";    //0=C, 1=F
		String strSetPower = "1";
		String strSetRemind = "1";
		String strSetTarget = "1";
		String strSetPublish = "1";
		String strToken = "";

		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject c = jsonArray.getJSONObject(i);
				strSetBloodPressure = c.getString("SetBloodPressure");
				strSetGlucose = c.getString("SetGlucose");
				strSetWeight = c.getString("SetWeight");
				strSetHeight = c.getString("SetHeight");
				strSetTemperature = c.getString("SetTemperature");
				strSetPower = c.getString("SetPower");
				strSetRemind = c.getString("SetRemind");
				strSetTarget = c.getString("SetTarget");
				strSetPublish = c.getString("SetPublish");

				strToken = c.getString("token");

				if (strSetPublish.trim().isEmpty()) {
					strSetPublish = "1";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		values.put("Account", m_strAccount);
		values.put("BPType", strSetBloodPressure);
		values.put("GlucoseType", strSetGlucose);
		values.put("WeightType", strSetWeight);
		values.put("HeightType", strSetHeight);
		values.put("TempeType", strSetTemperature);
		values.put("SetPower", strSetPower);
		values.put("SetRemind", strSetRemind);
		values.put("SetTarget", strSetTarget);
		values.put("SetPublish", strSetPublish);
		values.put("Token", strToken);

		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
	}

	/**
	 * Replaces the action bar with a custom view titled as the news feed: its back image finishes
	 * the activity, and its save text is hidden. It must run before setContentView, as onCreate
	 * does.
	 */
	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_setting);

		View v = actionbar.getCustomView();
		View vBack = v.findViewById(R.id.img_back);
		TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
		TextView tvSave = (TextView) v.findViewById(R.id.txt_save);

		tvTitle.setText(getResources().getString(R.string.str_news_feed));

		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewsFeedActivity.this.finish();
			}
		});

		tvSave.setVisibility(View.GONE);
	}

	/**
	 * Shows the locally stored profile image if readProfileImage returns one; otherwise it starts
	 * a download that fills this view later.
	 */
	private void setPhoto(ImageView imgPhoto, String url, String imgFilePath) {
		Bitmap bmp;

		bmp = Util.readProfileImage(this, imgFilePath, getResources().getColor(R.color.turquoise));
		if (bmp != null) {
			imgPhoto.setImageBitmap(bmp);
		} else {
			downloadProfileImage(imgPhoto, url, imgFilePath);
		}
	}

	/**
	 * Downloads the image in an AsyncTask, then on a separate thread shrinks images wider than 200
	 * pixels to 200 by 200 and saves them as JPEG at quality 90 in app-private storage under
	 * localpath. It then reads the saved file back on the UI thread, so the view shows the same
	 * image later loads will find. With no network, or when the download returns null, the view is
	 * left unchanged.
	 */
	private void downloadProfileImage(final ImageView imgPhoto, final String url, final String localpath) {
		if (Util.isNetworkAvailable(this)) {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					return getBitmapFromURL(url);
				}

				@Override
				protected void onPostExecute(final Bitmap bmp) {

					Thread thread = new Thread(new Runnable() {
						public void run() {
							//篩選分別率
							if (bmp != null) {
								Bitmap resizedBmp = bmp;
								if(bmp.getWidth()>200) {
									resizedBmp = Util.resizeBitmap2(bmp, 200, 200);
								}

								//儲存照片
								FileOutputStream fos;
								try {
									fos = openFileOutput(localpath, MODE_PRIVATE);
									resizedBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// runOnUiThread is needed because this code runs on the worker
								// thread started above, and views may only be changed on the UI
								// thread.
								runOnUiThread(new Runnable() {
									public void run() {
										Bitmap bmp = Util.readProfileImage(NewsFeedActivity.this, localpath, getResources().getColor(R.color.turquoise));
										if (bmp != null) {
											imgPhoto.setImageBitmap(bmp);
										}
									}
								});
							}
						}
					});
					thread.start();
					super.onPostExecute(bmp);
				}
			}.execute(url);
		}
	}

	/**
	 * Opens the URL, decodes the response body as a bitmap and returns it. It returns null if any
	 * step throws or the data cannot be decoded. The stream and connection are closed in the
	 * finally block whenever they were opened.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;

		try {
			URL url = new URL(imageUrl);

			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.connect();

			input = connection.getInputStream();

			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (connection != null) connection.disconnect();
		}

		return bitmap;
	}

	/**
	 * Each reply arrives as a string array: data[0] names the call, data[1] is its status, data[2]
	 * is the JSON payload and, for news, data[3] is the next loading id. All handling is moved to
	 * the UI thread because it changes views and the shared list.
	 */
	@Override
	public void onHttpCallBack(final String[] data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data[0].equals("GetUserSettingV2")) {
					if (data[1].equals("0")) {
						saveUserSetting(data[2]);
						// Reloads the unit choices from the row just written, so later setNews
						// calls use the server's units.
						readUserSetting();
					}
				} else if (data[0].equals("GetNewsForSubscription")) {
					// For every news reply, whatever its status, the indicators and the in-flight
					// flag are cleared, so a later bottom scroll can request again.
					m_swlRefresh.setRefreshing(false);
					m_vProcessing.setVisibility(View.INVISIBLE);
					if (m_dialogProcessing != null) m_dialogProcessing.dismiss();
					m_isProcessing = false;

					if (data[1].equals("0")) {
						// A successful first page replaces the feed: the list and this friend's
						// cached rows are deleted before the new page is saved, so the cache holds
						// only what the server has returned since the last refresh.
						if(m_intPageIndex == 1) {
							m_NewsList.clear();

							DBHelper dbHelper = new DBHelper(NewsFeedActivity.this);
							SQLiteDatabase db = dbHelper.getWritableDatabase();

							String strCmd = "DELETE From Newsfeed WHERE " +
									"Account = ? AND " +
									"friendAccount = ? ";
							db.execSQL(strCmd, new String[]{m_strAccount, m_strFriendAccount});
							db.close();
						}
						// The page index advances before saving, so m_intPageIndex already names
						// the next page when the bottom listener fires.
						m_intPageIndex++;
						saveNews(data[2]);
						setNews();
						// The loading id returned by the server is sent with the next page
						// request.
						m_intLoadingId = Integer.parseInt(data[3]);
					} else if (data[1].equals("2")) {
						// Status 2 returns a result to the caller with Logout set to true and
						// closes the feed.
						Bundle bundle = new Bundle();
						bundle.putBoolean("Logout", true);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else if (data[1].equals("3")) {
						// Status 3 shows the empty-feed text, disables pull-to-refresh and stops
						// paging.
						m_tvNoNews.setVisibility(View.VISIBLE);
						m_swlRefresh.setEnabled(false);
						m_hasMore = false;
					} else if (data[1].equals("4")){
						// Status 4 marks the end of the feed; the m_hasMore check means the footer
						// is added at most once before paging restarts.
						if(m_hasMore) {
							View vFooter = getLayoutInflater().inflate(R.layout.layout_subscribe_setting_footer, null);
							m_llNewsLayout.addView(vFooter);
							m_hasMore = false;
						}
					} else {
						// Any other status shows the server-no-response message.
						Util.messageDialog(NewsFeedActivity.this, getString(R.string.str_subscribe_servernoresponse));
					}
				}
			}
		});
	}

	/**
	 * Base type for the parsed readings; NewsItem holds one of its subclasses, and setNews casts
	 * it according to NewsItem.Type.
	 */
	private class Record {
        String RecordTime; // all record member have this
    }

    /**
     * All fields keep the JSON text as strings, and setNews parses the numbers when drawing.
     */
    private class RecordBP extends Record {
        String Systolic;
        String Diastolic;
        String Pulse;
        String BPMemo;
	}

    /**
     * BSMeasureType selects glucose ("0") or cholesterol, and BSType holds the time code read from
     * the "BPType#" key.
     */
    private class RecordGlucose extends Record {
        String BSMeasureType;
        String Consistency;
        String Cholesterol;
        String BSType;
        String BSMemo;
	}

    /**
     * BodyFat and TotalBodyWater were already multiplied by 100 and rounded to one decimal in
     * parseNews; the other fields hold the raw JSON text.
     */
    private class RecordWeight extends Record {
        String Weight;
        String BodyFat;
        String TotalBodyWater;
        String BMI;
        String Waistline;
        String Buttocks;
        String VisceralFat;
        String BasalMetabolism;
        String RateOfBone;
        String PhysicalAge;
        String SoftLeanMass;
    }


    /**
     * setNews treats Degrees as Celsius, and MeasureType selects the borderline and goal row.
     */
    private class RecordTemp extends Record {
        String Degrees;
        String MeasureType;
        String MeasureUnit;
        String TMemo;
	}

    /**
     * One feed card: the type code (0 blood pressure, 1 glucose, 2 weight, 3 temperature) decides
     * which Record subclass is stored and which layout setNews inflates.
     */
    private class NewsItem {
        int Type;
        String RecordID;
        String LastUpdated;
        Record record;

        NewsItem(int type, String recordID, String lastUpdated, Record r) {
            Type = type;
            RecordID = recordID;
            LastUpdated = lastUpdated;
            record = r;
        }
    }
}
