/*
 * Shows a feed of health readings shared by subscribed friends, first from the local SQLite cache,
 * then from SOAP calls run on worker threads. onCreateView loads unit settings and goal ranges,
 * fills the profile map and news list from the Subscribed and Newsfeed tables, and renders them
 * with setNews. It then requests the friend profile list, and that reply's handler requests news
 * page 1. onHttpCallBack receives every reply, moves to the UI thread and dispatches on data[0].
 * Later pages load when the scroll view reaches its bottom, and a swipe refresh restarts at page
 * 1.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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
 * Implements HttpCallBack so the SOAP helpers can report results to onHttpCallBack; each request
 * passes this fragment as the callback target.
 */
public class NewsFeedFragment extends Fragment implements HttpCallBack 
{
	private final static String TAG = "DrameZa";
	
	/**
	 * Set in onAttach; every method reads account data, the content resolver and the UI thread
	 * through it, so it must not be used before attach.
	 */
	DrawerActivity 						m_Activity;
	Dialog 								m_dialogProcessing;
	
	ExtendedScrollView					m_ExtendedScrollView;
	LinearLayout			   			m_llNewsLayout;
	SwipeRefreshLayout					m_swlRefresh;
	View					   			m_vProcessing;
	
	/**
	 * Items in display order; parseNews appends to it and setNews renders all of it, and it is
	 * cleared only when a page-1 news reply arrives.
	 */
	List<NewsItem>						m_NewsList;
	/**
	 * Keyed by lowercased account, so lookups in setNews match whatever case the server uses.
	 */
	HashMap<String, FriendProfile>		m_ProfileMap;
	
	/**
	 * Next page to request; reset to 1 on create and refresh, and incremented after each
	 * successful news reply.
	 */
	int									m_intPageIndex;
	/**
	 * Value from data[3] of the previous news reply, sent back with the next page request; 0
	 * starts a fresh load.
	 */
	int 								m_intLoadingId;
	
	String 								m_strAccount;
	String 								m_strPassword;
	String 								m_strUserName;
	String 								m_strNickname;
	String 								m_strImagePath;
	
	/**
	 * Cleared by the no_news and no_more_news replies; it stops onBottomReached from requesting
	 * more pages until a refresh sets it again.
	 */
	boolean								m_hasMore 	= true;
	/**
	 * Set when a bottom-reached load starts and cleared when any news reply arrives, so scrolling
	 * runs only one page request at a time.
	 */
	boolean								m_isProcessing	= false;
	
	/**
	 * Selectors copied from the UserSetting row by readUserSetting; the BP, glucose, weight and
	 * temperature selectors index the unit arrays below, so they must stay within those arrays'
	 * lengths.
	 */
	int									m_intBPType;
	int									m_intGlucoseType;
	int									m_intWeightType;
	int									m_intHeightType;
	int									m_intTempType;
	int									m_intPowerType;
	int									m_intRemindType;
	int									m_intTargetType;
	
	/**
	 * Unit labels are filled from string resources in onCreateView; the empty strings only hold
	 * the slots until then.
	 */
	String[]							m_strBPUnits 		= {"", ""};
	String[] 							m_strGlucoseUnits 	= {"", ""};
	String[]							m_strWeightUnits 	= {"", "", ""};
	String[] 							m_strTempUnits 		= {"", ""};
	/**
	 * m_strGlucoseTimes is indexed by the time slot derived from BSType (0 to 2), and
	 * m_strGlucoseTypes by measure type (0 glucose, 1 cholesterol).
	 */
	String[]							m_strGlucoseTimes 	= new String[3];
	String[]							m_strGlucoseTypes 	= new String[2];
	String[]							m_strGlucoseCheckTimes = new String[3];
	
	/**
	 * Goal limits read from RangeData; an unset limit keeps a large sentinel, so the checks in
	 * setNews never raise a warning for ordinary readings.
	 */
	int[][]								m_intGlucoseGoals 	= new int[2][3];
	int[]								m_intBPGoals		= new int[2];
	double[]							m_dWeightGoals		= {0, 0};
	double[][] 							m_dTempGoals		= new double[2][2];
	
	TextView			 				m_tvNoNews;
	/**
	 * Fixed color thresholds. Glucose (index 0) turns over_borderline at 100 or more, and
	 * cholesterol (index 1) at 200. Temperature rows are [low, high] per measure type: type 0
	 * colors 35.0 or below and 38.0 or above.
	 */
	int[] 								m_intGlucoseBorderlines = {100, 200};
	double[][]							m_dTempBorderlines = {{35.0f, 38.0f}, {34.0f, 37.0f}};

	@Override 
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    // The cast throws ClassCastException unless the host activity is a DrawerActivity.
	    m_Activity = (DrawerActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		m_Activity.setActionBarTitle(getResources().getString(R.string.str_news_feed));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.turquoise));
		
		// Credentials and profile fields are copied once; later SOAP calls and readSubscribed use
		// these copies.
		m_strAccount = m_Activity.getAccount();
		m_strPassword = m_Activity.getPassword();
		m_strUserName = m_Activity.getUsername();
		m_strNickname = m_Activity.getNickname();
		m_strImagePath = m_Activity.getImagePath();
		
		View view = inflater.inflate(R.layout.layout_news_feed, container, false);
		
		// Starts the settings request on its own thread; onHttpCallBack saves the reply and
		// re-reads the settings.
		getUserSetting();
		
		// Goal arrays are filled in place before any view is rendered, so setNews can compare
		// readings against them.
		readBPGoals(m_intBPGoals);
		readGlucoseGoals(m_intGlucoseGoals);
		readWeightGoals(m_dWeightGoals);
		readTempGoals(m_dTempGoals);
		
		// New collections on each view creation, so a recreated view starts with an empty feed
		// before the cache is read.
		m_ProfileMap = new HashMap<String, FriendProfile>();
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
        m_strGlucoseTimes[1] = getResources().getString(R.string.str_glucose_after_meal);
        m_strGlucoseTimes[2] = getResources().getString(R.string.str_glucose_before_bed);
      
        m_strGlucoseTypes[0] = getResources().getString(R.string.glucose);
        
        m_strGlucoseUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
        
        m_strGlucoseCheckTimes[0] = getResources().getString(R.string.str_glucose_before_meal);
        m_strGlucoseCheckTimes[1] = getResources().getString(R.string.str_glucose_after_meal);
        m_strGlucoseCheckTimes[2] = getResources().getString(R.string.str_glucose_before_bed);
		
		m_swlRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swl_refresh);
		
		m_ExtendedScrollView = (ExtendedScrollView) view.findViewById(R.id.scrollView1);
		m_vProcessing = (View) view.findViewById(R.id.pb_processing);
		m_llNewsLayout = (LinearLayout) view.findViewById(R.id.ll_news);
		m_tvNoNews = (TextView) view.findViewById(R.id.tv_nonews);
		m_tvNoNews.setVisibility(View.INVISIBLE);
		
		m_swlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				// The swipe spinner is turned off at once because a modal processing dialog
				// replaces it; the state reset makes the request start over at page 1 with loading
				// id 0.
				m_swlRefresh.setRefreshing(false);
				m_dialogProcessing = Util.showProcessingDialog(m_Activity, "   " + getString(R.string.str_loading) + "   ");
				m_hasMore = true;
				m_intPageIndex = 1;
				m_intLoadingId = 0;
				getAllNewsForSubscription(m_intPageIndex, m_intLoadingId);
			}
		});
		
		m_ExtendedScrollView.setOnBottomReachedListener(new ExtendedScrollView.OnBottomReachedListener() 
		{
            @Override
            public void onBottomReached() 
            {
            	// Both guards are needed. m_hasMore stops requests once the server has reported no
            	// more news. m_isProcessing stops repeated bottom events from sending a second
            	// request before the first is answered.
            	if (m_hasMore && !m_isProcessing)
            	{
            		m_isProcessing = true;
            		m_vProcessing.setVisibility(View.VISIBLE);
            		m_dialogProcessing = Util.transparentDialog(m_Activity);
            		getAllNewsForSubscription(m_intPageIndex, m_intLoadingId);
            	}
            }
		});
		
		// Cached data is read in this order: settings first for the units, then profiles, then
		// news, so setNews can resolve each item's profile and unit.
		readUserSetting();
		readSubscribed();
		readNews();
		
		// Renders the cached feed right away, so something is visible while the network requests
		// run.
		setNews();
		m_vProcessing.setVisibility(View.INVISIBLE);
		
		m_dialogProcessing = Util.showProcessingDialog(m_Activity, "   " + getString(R.string.str_loading) + "   ");
		m_intPageIndex = 1;
		m_intLoadingId = 0;
		
		// Profiles are requested first; news is requested only from that reply's success branch,
		// so new news renders against updated profiles.
		getFriendProfileListForSubscription();
		
        return view;
	}
	
	/**
	 * Asks the server for friend profiles changed since the newest LastUpdate stored in
	 * Subscribed. The query and the SOAP call both run on a new thread, and the reply arrives in
	 * onHttpCallBack. Without network it shows an error and clears every progress indicator,
	 * including the dialog the caller opened.
	 */
	private void getFriendProfileListForSubscription()
	{
		if (Util.isNetworkAvailable(m_Activity))
		{
			new Thread(new Runnable()
		    {
		    	public void run()
		    	{
		    		DBHelper dbHelper = null;
			  		SQLiteDatabase db = null;
					dbHelper = new DBHelper(m_Activity);
					db = dbHelper.getReadableDatabase();
					// Fallback timestamp used when no Subscribed row exists yet, so the first call
					// asks for profiles from an early point onward.
					String lastupdated = "2009-01-01T00:00:00";
						
					// saveSubscribed stores LastUpdate with a 'T' separator, so text order follows
					// time order and the first row is the newest.
					String strCmd = "SELECT LastUpdate FROM Subscribed WHERE Account = ? ORDER BY LastUpdate DESC LIMIT 1";
		    		Cursor c = db.rawQuery(strCmd, new String[] {m_strAccount});
		    		if (c.getCount() > 0)
		    		{
		    			c.moveToFirst();
		    			lastupdated = c.getString(c.getColumnIndex("LastUpdate"));
		    		}
		    		c.close();
		    		db.close();
		    		
		    		SOAP.getFriendProfileListForSubscription(NewsFeedFragment.this, m_strAccount, m_Activity.getPassword(), lastupdated); 
		    	}
		    }).start();
		}
		else
		{
			Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
			m_swlRefresh.setRefreshing(false);
			m_vProcessing.setVisibility(View.INVISIBLE);
			
			if (m_dialogProcessing != null)
			{
				m_dialogProcessing.dismiss();
			}
		}
			
	}
	
	/**
	 * Requests one page of news on a new thread, passing the page index, the loading id from the
	 * previous page and a fixed 8. The parameters are final copies, so later changes to the fields
	 * do not affect a request already started. The offline branch clears the same indicators as
	 * getFriendProfileListForSubscription.
	 */
	private void getAllNewsForSubscription(final int pageIndex, final int loadingId)
	{
		if (Util.isNetworkAvailable(m_Activity))
		{
			new Thread(new Runnable()
		    {
		    	public void run()
		    	{
		    		SOAP.getAllNewsForSubscription(NewsFeedFragment.this, m_strAccount, m_strPassword, 8, pageIndex, loadingId); 
		    	}
		    }).start();
		}
		else
		{
			Util.messageDialog(m_Activity, getString(R.string.str_http_network_error));
			m_swlRefresh.setRefreshing(false);
			m_vProcessing.setVisibility(View.INVISIBLE);
			
			if (m_dialogProcessing != null)
			{
				m_dialogProcessing.dismiss();
			}
		}
	}
	
	/**
	 * Rebuilds m_ProfileMap from the Subscribed table for the current account. Each friend's image
	 * path is the account plus .jpg, which is also the file name setPhoto passes to
	 * downloadProfileImage.
	 */
	private void readSubscribed()
	{
		DBHelper dbHelper = null;
    	SQLiteDatabase db = null;
    	
    	dbHelper = new DBHelper(m_Activity);
		db = dbHelper.getReadableDatabase();
		
		m_ProfileMap.clear();
		// The user's own account is put in the map first, so the user's own entries also resolve
		// to a profile.
		m_ProfileMap.put(m_strAccount.toLowerCase(), new FriendProfile(m_strAccount, m_strUserName, m_strNickname, 
				m_Activity.getImageUrl() + m_strImagePath, m_strImagePath, 1, ""));
		
		String strCmd = "SELECT * FROM Subscribed WHERE Account = ?";
		Cursor c = db.rawQuery(strCmd, new String[] {m_strAccount});
    	
    	if (c.moveToFirst())
    	{
    		// Every row for the account adds or replaces one entry, keyed by the lowercased friend
    		// account.
    		for (int i = 0; i < c.getCount(); i++)
	    	{
    			c.moveToPosition(i);
    			
    			String friendAccount = c.getString(c.getColumnIndex("FriendAccount"));
    			String name = c.getString(c.getColumnIndex("Name"));
    			String nickname = c.getString(c.getColumnIndex("NickName"));
    			String image = c.getString(c.getColumnIndex("Image"));
    			int status = c.getInt(c.getColumnIndex("Status"));
    			String lastupdated = c.getString(c.getColumnIndex("LastUpdate"));
    			
    			m_ProfileMap.put(friendAccount.toLowerCase(), new FriendProfile(friendAccount, name, nickname, image, 
    					friendAccount + ".jpg", status, lastupdated));
	    	}
    	}
    	
    	c.close();
    	db.close();
	}
	
	/**
	 * Upserts each profile from the JSON reply into Subscribed, then records the current time for
	 * the Subscribed table in LastUpdated. A JSONException stops at the failing element but keeps
	 * rows already written, and the LastUpdated row is still written.
	 */
	private void saveSubscribed(String jsonData)
	{   		
		DBHelper dbHelper = null;
    	SQLiteDatabase db = null;
    	
    	dbHelper = new DBHelper(m_Activity);
		db = dbHelper.getWritableDatabase();
		
		try 
		{
			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				String account = jsonObj.getString("Account");
				String name = jsonObj.getString("Name");
				String nickName = jsonObj.getString("NickName");
				String photo = jsonObj.getString("Photo");
				String status = jsonObj.getString("Status");
				String lastupdate = jsonObj.getString("Lastupdate");
				
				// Puts the server's space-separated timestamp into the 'T' form, so stored values
				// share one format and sort correctly as text.
				lastupdate = lastupdate.replace(' ', 'T');
									
				String strCmd = "INSERT OR REPLACE INTO Subscribed (Account, FriendAccount, Name, NickName, Image, Status, LastUpdate) " +
						"VALUES(?, ?, ?, ?, ?, ?, ?)";
				
				db.execSQL(strCmd, new String[] {m_strAccount, account, name, nickName, photo, status, lastupdate});
   			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Device local time without a zone, in the same 'T' layout as the other stored timestamps.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());
		
		String strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) " + "VALUES(?, ?, ?)";
		
		db.execSQL(strCmd, new String[] {m_strAccount, "Subscribed", strnow});
		
		db.close();
	}
	
	/**
	 * Loads the account's selectors from the UserSetting provider by column position: 1 BP, 2
	 * glucose, 3 weight, 4 height, 5 temperature, then 6 to 8 power, remind and target. With no
	 * row, only height and weight are reset to 0; the other selectors keep their earlier values.
	 */
	private void readUserSetting()
	{
		DBHelper dbHelper = null;
    	SQLiteDatabase db = null;
    	
    	dbHelper = new DBHelper(m_Activity);
		db = dbHelper.getReadableDatabase();

		String selection = "Account= ?";
		Cursor c = m_Activity.getContentResolver().query(UserSettingTable.CONTENT_URI, null, selection, 
				new String[] {m_strAccount}, "Account DESC");
    	
    	if (c.moveToFirst())
    	{
    		c.moveToPosition(0);
    		m_intWeightType = c.getInt(3);
    		m_intHeightType = c.getInt(4);
    		m_intBPType = c.getInt(1);
    		m_intGlucoseType = c.getInt(2);
    		m_intTempType = c.getInt(5);
    		m_intPowerType = c.getInt(6);
    		m_intRemindType = c.getInt(7);
    		m_intTargetType = c.getInt(8);
    	}
    	else
    	{
    		m_intHeightType = 0;
    		m_intWeightType = 0;
    	}
    	
    	c.close();
    	db.close();
	}
	
	/**
	 * Fills aryGoals with [systolic, diastolic] limits from BP range rows in use, reading columns
	 * 4 and 5. Rows come in descending ID order and each one overwrites the last, so the row with
	 * the lowest ID decides the result. With no rows both limits stay Integer.MAX_VALUE, so the
	 * warning check in setNews stays false for any smaller reading.
	 */
	public void readBPGoals(int[] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 0 and BEUSE = 1";
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, 
				selection, new String[] {m_strAccount}, "ID DESC");
		
		aryGoals[1] = Integer.MAX_VALUE;
		aryGoals[0] = Integer.MAX_VALUE;
		
		if (c.moveToFirst())
		{
			for (int i = 0; i < c.getCount(); i++)
	    	{
	    		c.moveToPosition(i);
	    		int sys = c.getInt(4);
	    		int dia = c.getInt(5);
	    		
	    		aryGoals[0] = sys;
	    		aryGoals[1] = dia;
	    	}
		}

		c.close();
	}
	
	/**
	 * Fills a 2x3 table indexed by [measure type][time slot], taken from columns 2 and 3, with the
	 * value in column 4. The indexes come straight from the row, so they must lie within 0 to 1
	 * and 0 to 2. Unset cells keep Integer.MAX_VALUE, and as with BP the lowest ID wins in each
	 * cell.
	 */
	public void readGlucoseGoals(int[][] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 1 and BEUSE = 1";
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, 
				selection, new String[] {m_strAccount}, "ID DESC");
		
		aryGoals[1][0] = aryGoals[0][0] = Integer.MAX_VALUE;
		aryGoals[1][1] = aryGoals[0][1] = Integer.MAX_VALUE;
		aryGoals[1][2] = aryGoals[0][2] = Integer.MAX_VALUE;
		
		if (c.moveToFirst())
		{
			for (int i = 0; i < c.getCount(); i++)
	    	{
	    		c.moveToPosition(i);
	    		int usingtype = c.getInt(2);
	    		int timetype = c.getInt(3);
	    		int value = c.getInt(4);
	    		
	    		aryGoals[usingtype][timetype] = value;
	    	}
		}
		c.close();
	}
	
	/**
	 * Fills [weight, BMI] goals, chosen by the type in column 2, from the double in column 4.
	 * Unset entries stay 2147483647, so the >= checks in setNews do not fire.
	 */
	public void readWeightGoals(double[] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 2 and BEUSE = 1";
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, 
				selection, new String[] {m_strAccount}, "ID DESC");
		
		aryGoals[1] = 2147483647;
		aryGoals[0] = 2147483647;
		
		if (c.moveToFirst())
		{
			for (int i = 0; i < c.getCount(); i++)
	    	{
	    		c.moveToPosition(i);
	    		int usingtype = c.getInt(2);
	    		double value = c.getDouble(4);
	    		
	    		aryGoals[usingtype] = value;
	    	}
		}
		
		c.close();
	}
	
	/**
	 * Fills a [low, high] pair per measure type from columns 4 and 5. Unset pairs stay -1.0 and
	 * 2147483647, so a reading such as 36.5 is neither at or below the low bound nor at or above
	 * the high one, and no warning shows.
	 */
	public void readTempGoals(double[][] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 3 and BEUSE = 1";
		Cursor c = m_Activity.getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, 
				selection, new String[] {m_strAccount}, "ID DESC");
		
		aryGoals[0][0] = -1.0f;
		aryGoals[0][1] = 2147483647;
		
		aryGoals[1][0] = -1.0f;
		aryGoals[1][1] = 2147483647;
		
		if (c.moveToFirst())
		{
			for (int i = 0; i < c.getCount(); i++)
	    	{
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
	 * Reads the Newsfeed cache newest LastUpdated first and appends it through parseNews, so
	 * cached and downloaded items share one parser.
	 */
	private void readNews()
	{
		DBHelper dbHelper = null;
    	SQLiteDatabase db = null;
    	
    	dbHelper = new DBHelper(m_Activity);
		db = dbHelper.getReadableDatabase();
		
		String strCmd = "SELECT * FROM Newsfeed WHERE Account = ? ORDER BY LastUpdated DESC";
		Cursor c = db.rawQuery(strCmd, new String[] {m_strAccount});
	
		if (c.moveToFirst())
    	{
    		for (int i = 0; i < c.getCount(); i++)
	    	{
    			c.moveToPosition(i);
    			int Type = c.getInt(c.getColumnIndex("Type"));
    			String friendAccount = c.getString(c.getColumnIndex("friendAccount"));
    			String RecordID = c.getString(c.getColumnIndex("RecordID"));
    			String LastUpdated = c.getString(c.getColumnIndex("LastUpdated"));
    			String Record = c.getString(c.getColumnIndex("Record"));
    			
    			parseNews(friendAccount, Type, RecordID, Record, LastUpdated);
	    	}
    	}
		
		c.close();
		db.close();
	}
	
	/**
	 * Turns one Newsfeed row into one NewsItem per element of its JSON array, all sharing Account,
	 * Type, RecordID and LastUpdated. Each case builds the record subclass that setNews casts to
	 * by Type, so the two must match. A JSONException ends that row's loop but keeps items already
	 * added, and a Type outside 0 to 3 adds nothing.
	 */
	private void parseNews(String Account, int Type, String RecordID, String Record, String LastUpdated)
	{
		switch (Type)
		{
			case 0: // BP
			
				try 
				{
					JSONArray jsonArray = new JSONArray(Record);
					for (int j = 0; j < jsonArray.length(); j++) 
					{
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						
						RecordBP record = new RecordBP();
						record.RecordTime = jsonObj.getString("RecordTime");
						// Record times get the same space-to-'T' change as other timestamps before
						// Util.formatLastCheckDateString reads them.
						record.RecordTime = record.RecordTime.replace(' ', 'T');
						record.Systolic = jsonObj.getString("Systolic");
						record.Diastolic = jsonObj.getString("Diastolic");
						record.Pulse = jsonObj.getString("Pulse");
						record.BPMemo = jsonObj.getString("BPMemo");
						
						m_NewsList.add(new NewsItem(Account, Type, RecordID, LastUpdated, record));
						
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				break;
			
			case 1: // Glucose
				
				try
				{
					JSONArray jsonArray = new JSONArray(Record);
					for (int j = 0; j < jsonArray.length(); j++) 
					{
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						
						RecordGlucose record = new RecordGlucose();
						record.RecordTime = jsonObj.getString("RecordTime");
						record.RecordTime = record.RecordTime.replace(' ', 'T');
						record.BSMeasureType = jsonObj.getString("BSMeasureType");
						record.Consistency = jsonObj.getString("Consistency");
						record.Cholesterol = jsonObj.getString("Cholesterol");
						record.BSType = jsonObj.getString("BPType#");
						record.BSMemo = jsonObj.getString("BSMemo");
						
						m_NewsList.add(new NewsItem(Account, Type, RecordID, LastUpdated, record));
						
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
				
			case 2: // Weight
				
				try
				{
					JSONArray jsonArray = new JSONArray(Record);
					for (int j = 0; j < jsonArray.length(); j++) 
					{
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						
						RecordWeight record = new RecordWeight();
						record.RecordTime = jsonObj.getString("RecordTime");
						record.RecordTime = record.RecordTime.replace(' ', 'T');
						
						record.Weight = jsonObj.getString("Weight");
						
						// A non-numeric BodyFat counts as 0, which setNews shows as '-'.
						float tmp = 0.0f;
						try 
				    	{
				    		tmp = Float.parseFloat(jsonObj.getString("BodyFat"));
				    	}
				    	catch (NumberFormatException e) {}
				    	
						// Turns a fraction into a percentage with one decimal: '0.234' gives
						// 234.0, rounds to 234, and is stored as '23.4'.
						record.BodyFat = Float.toString(Math.round(1000 * tmp) / (float)10);
						
						tmp = 0.0f;
						try 
				    	{
				    		tmp = Float.parseFloat(jsonObj.getString("TotalBodyWater"));
				    	}
				    	catch (NumberFormatException e) {}
				    	
						// Same one-decimal percentage conversion as BodyFat, with the same 0
						// fallback.
						record.TotalBodyWater = Float.toString(Math.round(1000 * tmp) / (float)10);
						
						record.BMI = jsonObj.getString("BMI");
						record.Waistline = jsonObj.getString("Waistline");
						record.Buttocks = jsonObj.getString("Buttocks");
						record.VisceralFat = jsonObj.getString("VisceralFat");
						record.BasalMetabolism = jsonObj.getString("BasalMetabolism");
						record.RateOfBone = jsonObj.getString("RateOfBone");
						record.PhysicalAge = jsonObj.getString("PhysicalAge");
						record.SoftLeanMass = jsonObj.getString("SoftLeanMass");
						m_NewsList.add(new NewsItem(Account, Type, RecordID, LastUpdated, record));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
				
			case 3: // Temp
				
				try
				{
					JSONArray jsonArray = new JSONArray(Record);
					for (int j = 0; j < jsonArray.length(); j++) 
					{
						JSONObject jsonObj = jsonArray.getJSONObject(j);
						
						RecordTemp record = new RecordTemp();
						record.RecordTime = jsonObj.getString("RecordTime");
						record.RecordTime = record.RecordTime.replace(' ', 'T');
						
						record.Degrees = jsonObj.getString("Degrees");
						record.MeasureType = jsonObj.getString("MeasureType");
						record.MeasureUnit = jsonObj.getString("MeasureUnit");
						record.TMemo = jsonObj.getString("TMemo");
						
						m_NewsList.add(new NewsItem(Account, Type, RecordID, LastUpdated, record));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
		}
	}
	
	/**
	 * Clears the list layout and inflates one card per NewsItem, picking the layout by Type. Each
	 * card shows the friend's photo and nickname, converts the value to the user's unit, colors it
	 * against fixed thresholds and shows a warning icon once the value reaches the user's goal.
	 * Items with no profile in m_ProfileMap are logged and skipped. Because it rebuilds every
	 * card, it also removes any footer added earlier.
	 */
	private void setNews()
	{
		LayoutInflater inflater = m_Activity.getLayoutInflater();
		m_llNewsLayout.removeAllViews();
		
		for (NewsItem item : m_NewsList)
		{
			FriendProfile profile = m_ProfileMap.get(item.Account.toLowerCase());
			if (profile != null)
			{			
				View view;
				
				if (item.Type == 0) // BP
				{
					view = inflater.inflate(R.layout.layout_news_feed_bp, null);
					
					ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
					TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
					TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
	
					ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
			        TextView tvSysDia = (TextView) view.findViewById(R.id.txt_value1);
			        TextView tvBpm = (TextView) view.findViewById(R.id.txt_value2);
			        TextView tvUnit1 = (TextView) view.findViewById(R.id.txt_unit1);
			        TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);
					
					setPhoto(ivPhoto, profile.ImageUrl, profile.ImagePath);
					tvNickname.setText(profile.Nickname);
					
					RecordBP record = (RecordBP) item.record;
					
					tvTime.setText(Util.formatDateString(m_Activity, item.LastUpdated));
					
					// Unparseable values stay 0. In mmHg mode the text still shows the raw
					// strings, but the checks below use these numbers.
					int sys = 0;
			    	try 
			    	{
			    		sys = Integer.parseInt(record.Systolic);
			    	}
			    	catch (Exception e) {}
			    	
			    	int dia = 0;
			    	try 
			    	{
			    		dia = Integer.parseInt(record.Diastolic);
			    	}
			    	catch (Exception e) {}
			    	
			    	if (m_intBPType == 0)
			    	{
			    		tvSysDia.setText(record.Systolic + " / " + record.Diastolic);
			    		tvUnit1.setText(m_strBPUnits[0]);
			    	}
			    	else
			    	{
			    		// Converts each value from mmHg to kPa through Util when the BP selector
			    		// is not 0.
			    		tvSysDia.setText(Util.mmHg2kPa(sys) + "/" + Util.mmHg2kPa(dia));
			    		tvUnit1.setText(m_strBPUnits[1]);
			    	}
			    	
			    	tvBpm.setText(record.Pulse);
			    	
			    	// Fixed range: 145/85 is colored because systolic is 140 or more, while 120/80
			    	// keeps the default color. A systolic that fails to parse is 0, so it is
			    	// colored too.
			    	if (sys >= 140 || sys < 80 || dia >= 90 || dia < 60)
					{
						tvSysDia.setTextColor(getResources().getColor(R.color.bp_borderline));
					}
					
					// The warning shows when either value is at or above its goal; with no goal
					// set, both limits are Integer.MAX_VALUE and the icon stays hidden.
					if (sys >= m_intBPGoals[0] || dia >= m_intBPGoals[1])
					{
						imgWarning.setVisibility(View.VISIBLE);
					}
					else
					{
						imgWarning.setVisibility(View.INVISIBLE);
					}
					
					String strtime = Util.formatLastCheckDateString(m_Activity, record.RecordTime);
		        	tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
				}
				else if (item.Type == 1) // Glucose
				{
					view = inflater.inflate(R.layout.layout_news_feed_glucose, null);
					
					ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
					TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
					
			        TextView tvType = (TextView) view.findViewById(R.id.txt_name);
					ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
					TextView tvValue = (TextView) view.findViewById(R.id.txt_value);
					TextView tvUnit = (TextView) view.findViewById(R.id.txt_unit);
					TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);
					
					setPhoto(ivPhoto, profile.ImageUrl, profile.ImagePath);
					tvNickname.setText(profile.Nickname);
					
					RecordGlucose record = (RecordGlucose) item.record;
					
					tvTime.setText(Util.formatDateString(m_Activity, item.LastUpdated));
					
					// Only BSMeasureType '0' is glucose; any other value is handled as
					// cholesterol.
					int intType = 0;
					if (record.BSMeasureType.equals("0"))
					{
						intType = 0;
					}
					else
					{
						intType = 1;
					}
					
					int intTimeType = 0;
					// "13" maps to time slot 0, "14" to slot 1 and every other value to slot 2. The
					// slot indexes both the label and m_intGlucoseGoals.
					if (record.BSType.equals("13"))
					{
						intTimeType = 0;
					}
					else if (record.BSType.equals("14"))
					{
						intTimeType = 1;
					}
					else
					{
						intTimeType = 2;
					}
					
					tvType.setText(m_strGlucoseTimes[intTimeType] + " " + m_strGlucoseTypes[intType]);
					
					// check borderline
					int intValue = 0;
					// Uses Consistency for glucose and Cholesterol for cholesterol; text that does
					// not parse stays 0.
					if (intType == 0)
					{
						try 
						{
							intValue = Integer.parseInt(record.Consistency);
						}
						catch (Exception e) {}	
					}
					else
					{
						try 
						{
							intValue = Integer.parseInt(record.Cholesterol);
						}
						catch (Exception e) {}	
					}
					
					// A glucose Consistency of 120 meets the 100 threshold and is colored
					// over_borderline; a cholesterol of 180 stays below 200 and keeps the normal
					// color.
					if (intValue >= m_intGlucoseBorderlines[intType])
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
					}
					else
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.glucose_color));
					}
					
					// The goal is compared with the raw stored value before any unit conversion.
					if (intValue >= m_intGlucoseGoals[intType][intTimeType])
					{
						imgWarning.setVisibility(View.VISIBLE);
					}
					else
					{
						imgWarning.setVisibility(View.INVISIBLE);
					}
					
					// convert to the user's unit
					double value = intValue;
					// Only selector 1 converts. The unit label uses m_intGlucoseType as an index,
					// so it must be 0 or 1.
					if (m_intGlucoseType == 1)
					{
						if (intType == 0)
						{
							value = Util.glucosemgdL2mmolL(intValue);
						}
						else if (intType == 1)
						{
							value = Util.cholesterolmgdL2mmolL(intValue);
						}
					}
					
					tvValue.setText(Util.doubleTrans(value));
					tvUnit.setText(m_strGlucoseUnits[m_intGlucoseType]);
					
					String strtime = Util.formatLastCheckDateString(m_Activity, record.RecordTime);
		        	tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
				}
				else if (item.Type == 2) // Weight
				{
					view = inflater.inflate(R.layout.layout_news_feed_weight, null);
					
					ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
					TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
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
			        
					setPhoto(ivPhoto, profile.ImageUrl, profile.ImagePath);
					tvNickname.setText(profile.Nickname);
					
					RecordWeight record = (RecordWeight) item.record;
					tvTime.setText(Util.formatDateString(m_Activity, item.LastUpdated));
					
					// All three mass fields share the weight unit label.
					tvWeightUnit.setText(m_strWeightUnits[m_intWeightType]);
					tvMuscleMassUnit.setText(m_strWeightUnits[m_intWeightType]);
					tvBoneMassUnit.setText(m_strWeightUnits[m_intWeightType]);
					
					double dWeight = 0;
					try 
					{
						dWeight = Double.parseDouble(record.Weight);
					}
					catch (Exception e) {}
						// Keeps the stored value for the goal check below, because dWeight is then
						// overwritten with lb or st.
						double dWeightKg = dWeight;
					
					if (m_intWeightType == 1) // LB
					{					
						dWeight = Util.kg2lb(dWeight);
					}
					else if (m_intWeightType == 2) // ST
					{
						dWeight = Util.kg2st(dWeight);
					}
					
					tvWeight.setText(Util.doubleTrans(dWeight));
					
					double value = 0;
					try 
					{
						value = Double.parseDouble(record.BodyFat);
					}
					catch (Exception e) {}
					
					// Optional measurements show '-' when they are zero, negative or unparseable.
					if (value > 0)
					{
						tvBodyFat.setText(Util.doubleTrans(value));
					}
					else
					{						
						tvBodyFat.setText("-");
					}
					
					double dBmi = 0;
					try 
					{
						dBmi = Double.parseDouble(record.BMI);
					}
					catch (Exception e) {}
					
					// Rounds BMI to two decimals: 22.456 becomes 2245.6, rounds to 2246, then
					// 22.46.
					tvBmi.setText(Util.doubleTrans((double)(Math.round(100 * dBmi) / 100.0d)));
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.TotalBodyWater);
					}
					catch (Exception e) {}
					
					if (value > 0)
					{
						tvBodyWater.setText(Util.doubleTrans(value));
					}
					else
					{						
						tvBodyWater.setText("-");
					}
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.SoftLeanMass);
					}
					catch (Exception e) {}
					
					// Muscle mass, and bone mass below, follow the weight unit and are converted
					// only when present.
					if (value > 0)
					{
						if (m_intWeightType == 1) // LB
						{					
							value = Util.kg2lb(value);
						}
						else if (m_intWeightType == 2) // ST
						{
							value = Util.kg2st(value);
						}
						
						tvMuscleMass.setText(Util.doubleTrans(value));
					}
					else
					{						
						tvMuscleMass.setText("-");
					}
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.RateOfBone);
					}
					catch (Exception e) {}
					
					if (value > 0)
					{
						if (m_intWeightType == 1) // LB
						{					
							value = Util.kg2lb(value);
						}
						else if (m_intWeightType == 2) // ST
						{
							value = Util.kg2st(value);
						}
						
						tvBoneMass.setText(Util.doubleTrans(value));
					}
					else
					{						
						tvBoneMass.setText("-");
					}
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.BasalMetabolism);
					}
					catch (Exception e) {}
					if (value > 0)
					{
						// Shown as a truncated integer, so 1450.7 becomes '1450'.
						tvBmr.setText(((int) value) + "");
					}
					else
					{						
						tvBmr.setText("-");
					}
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.VisceralFat);
					}
					catch (Exception e) {}
					
					if (value > 0)
					{
						tvFatRating.setText(((int) value) + "");
					}
					else
					{						
						tvFatRating.setText("-");
					}
					
					value = 0;
					try 
					{
						value = Double.parseDouble(record.PhysicalAge);
					}
					catch (Exception e) {}
					
					if (value > 0)
					{
						tvAge.setText(Util.doubleTrans(value));
					}
					else
					{						
						tvAge.setText("-");
					}
					
					// BMI keeps its normal color from 18.5 up to but not including 24; both 24.0
					// and 18.4 are colored over_borderline.
					if (dBmi >= 24 || dBmi < 18.5)
					{
						tvBmi.setTextColor(getResources().getColor(R.color.over_borderline));
					}
					else
					{
						tvBmi.setTextColor(getResources().getColor(R.color.body_fat_color));
					}
					
					// The weight warning uses the unconverted value, and the BMI warning below
					// uses the unrounded dBmi.
					if (dWeightKg >= m_dWeightGoals[0])
					{
						imgWarningWeight.setVisibility(View.VISIBLE);
					}
					else
					{
						imgWarningWeight.setVisibility(View.INVISIBLE);
					}
					
					if (dBmi >= m_dWeightGoals[1])
					{
						imgWarningBmi.setVisibility(View.VISIBLE);
					}
					else
					{
						// This icon is hidden with GONE, not INVISIBLE, so it gives up its space
						// in the layout.
						imgWarningBmi.setVisibility(View.GONE);
					}
					
					String strtime = Util.formatLastCheckDateString(m_Activity, record.RecordTime);
		        	tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
				}
				else // Temp
				{
					// parseNews creates only types 0 to 3, so this branch gets the temperature
					// items.
					view = inflater.inflate(R.layout.layout_news_feed_temp, null);
					
					ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
					TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
					
					TextView tvValue = (TextView) view.findViewById(R.id.txt_value);
					TextView tvUnit = (TextView) view.findViewById(R.id.txt_unit);
					ImageView imgWarning = (ImageView) view.findViewById(R.id.img_warning);
					
					TextView tvCheckTime = (TextView) view.findViewById(R.id.txt_time);
					
					setPhoto(ivPhoto, profile.ImageUrl, profile.ImagePath);
					tvNickname.setText(profile.Nickname);
					
					RecordTemp record = (RecordTemp) item.record;	
					tvTime.setText(Util.formatDateString(m_Activity, item.LastUpdated));
					
					int type = 0;
					// MeasureType '0' selects the first borderline and goal row; any other value
					// selects the second.
					if (record.MeasureType.equals("0"))
					{
						type = 0;
					}
					else
					{
						type = 1;
					}
					
					double degrees = 0;
					
					try 
			    	{
			    		degrees = Double.parseDouble(record.Degrees);
			    	}
			    	catch (Exception e) {}
					
					// Both bounds are inclusive: for type 0, 35.0 and 38.0 are colored, and 36.5
					// is not.
					if (degrees <= m_dTempBorderlines[type][0] || degrees >= m_dTempBorderlines[type][1])
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.over_borderline));
					}
					else
					{
						tvValue.setTextColor(view.getResources().getColor(R.color.temperature_color));
					}
					
					if (degrees <= m_dTempGoals[type][0] || degrees >= m_dTempGoals[type][1])
					{
						imgWarning.setVisibility(View.VISIBLE);
					}
					else
					{
						imgWarning.setVisibility(View.INVISIBLE);
					}
					
					// Conversion happens after both checks, so borderlines and goals are compared
					// in the stored scale.
					if (m_intTempType == 1) // Fahrenheit
					{
						degrees = Util.C2F(degrees);
					}
					
					tvValue.setText(Util.doubleTrans(degrees));
					tvUnit.setText(m_strTempUnits[m_intTempType]);
					
					String strtime = Util.formatLastCheckDateString(m_Activity, record.RecordTime);
		        	tvCheckTime.setText(getString(R.string.str_share_check_tme) + strtime);
				}
				
				// Cards are added in m_NewsList order.
				m_llNewsLayout.addView(view);
			}
			else
			{
				Log.d(TAG, "profile null: " + item.Account);
			}
		}
	}

	/**
	 * Stores each downloaded item in Newsfeed and parses it into m_NewsList in the same pass, then
	 * stamps the Newsfeed table in LastUpdated. The whole jsonRecordsDetails string is stored as
	 * Record, so readNews can later rebuild the same items. onHttpCallBack deletes the account's
	 * rows before saving page 1, so later pages are added on top.
	 */
	private void saveNews(String data)
	{
		DBHelper dbHelper = null;
    	SQLiteDatabase db = null;
    	
    	dbHelper = new DBHelper(m_Activity);
		db = dbHelper.getWritableDatabase();
		
		try
		{
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				int type = jsonObj.getInt("Type");
				String FriendAccount = jsonObj.getString("FriendAccount");
				String RecordID = jsonObj.getString("RecordID");
				String LastUpdated = jsonObj.getString("LastUpdated");
				LastUpdated = LastUpdated.replace(' ', 'T');
				String jsonRecordsDetails = jsonObj.getString("jsonRecordsDetails");
									
				String strCmd = "INSERT OR REPLACE INTO Newsfeed (Account, FriendAccount, RecordID, Type, Record, LastUpdated) " +
						"VALUES(?, ?, ?, ?, ?, ?)";
				
				// Type is stored as text; readNews reads it back with getInt.
				db.execSQL(strCmd, new String[] {m_strAccount, FriendAccount, RecordID, type + "", jsonRecordsDetails, LastUpdated});
				
				parseNews(FriendAccount, type, RecordID, jsonRecordsDetails, LastUpdated);
   			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String strnow = sdf.format(new Date());
		
		String strCmd = "INSERT OR REPLACE INTO LastUpdated (Account, TableName, LastUpdated) " + "VALUES(?, ?, ?)";
		
		db.execSQL(strCmd, new String[] {m_strAccount, "Newsfeed", strnow});
		
		db.close();
	}
	
	/**
	 * Requests the account's settings on a new thread, sending a device value of 2 when the locale
	 * country is CN and 1 otherwise.
	 */
	private void getUserSetting()
	{
		new Thread(new Runnable()
	    {
	    	public void run()
	    	{
	    		int device = 1;
	    		String country = getResources().getConfiguration().locale.getCountry();
	    		
	    		if (country.equals("CN"))
	    		{
	    			device = 2;
	    		}
	    		
	    		SOAP.getUserSettingV2(NewsFeedFragment.this, m_strAccount, m_strPassword, device);
	    	}
	    }).start();
	}
	
	/**
	 * Writes the settings from the JSON reply into the account's UserSetting row through the
	 * provider. The defaults apply when parsing fails, and when the array has several objects the
	 * last one supplies the values. A blank SetPublish is stored as '1'. Only update is called, so
	 * no row is inserted here.
	 */
	private void saveUserSetting(String data)
	{
		Uri uri = UserSettingTable.CONTENT_URI;
		String selection = "Account= ?";
		
		ContentValues values = new ContentValues();
		
		String strSetBloodPressure = "0";
	    String strSetGlucose = "0";
	    String strSetWeight = "0";
	    String strSetHeight = "0";
	    String strSetTemperature = "0";
	    String strSetPower = "1";
	    String strSetRemind = "1";
	    String strSetTarget = "1";
	    String strSetPublish = "1";
	    String strToken = "";
		
		try
		{
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++)
			{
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
				
				if (strSetPublish.trim().isEmpty())
		        {
					strSetPublish = "1";
		        }
			}
		}
		catch (JSONException e) 
		{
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
		
		m_Activity.getContentResolver().update(uri, values, selection, new String[] {m_strAccount});
	}
	
	/**
	 * Shows the cached profile image file when Util can read it; otherwise starts a download that
	 * saves the file and then shows it.
	 */
	private void setPhoto(ImageView imgPhoto, String url, String imgFilePath)
	{
		Bitmap bmp = Util.readProfileImage(m_Activity, imgFilePath, getResources().getColor(R.color.turquoise));
		if (bmp != null)
		{
			imgPhoto.setImageBitmap(bmp);
		}
		else
		{
			downloadProfileImage(imgPhoto, url, imgFilePath);
		}
	}
	
	/**
	 * Fetches the image in doInBackground. onPostExecute then starts a thread that scales it to
	 * 200x200 when it is wider than 200 pixels, writes it as JPEG quality 90 to the private file
	 * localpath, and posts a UI-thread task that reads the file back through
	 * Util.readProfileImage. Reading the file back means a download and a cache hit go through the
	 * same reader. Offline, or when the download returns null, nothing changes.
	 */
	private void downloadProfileImage(final ImageView imgPhoto, final String url, final String localpath)
	{		
		if (Util.isNetworkAvailable(m_Activity))
		{
			AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(String... params) 
				{
					return getBitmapFromURL(url);
				}
				
				@Override
				protected void onPostExecute(final Bitmap bmp)
				{
					new Thread(new Runnable() 
					{
						public void run() 
						{
							if (bmp != null)
							{
								Bitmap resizedBmp;
								if (bmp.getWidth() > 200)
								{
									resizedBmp = Util.resizeBitmap2(bmp, 200, 200);
								}
								else
								{
									resizedBmp = bmp;
								}
								
								try 
								{
									// MODE_PRIVATE replaces any existing file with that name, so a
									// new download overwrites the old cached picture.
									FileOutputStream fos = m_Activity.openFileOutput(localpath, Context.MODE_PRIVATE);		
									resizedBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
									
								} 
								catch (FileNotFoundException e) 
								{
									e.printStackTrace();
								}
								catch (IOException e) 
								{
									e.printStackTrace();
								}
								
								m_Activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										Bitmap bmp =Util.readProfileImage(m_Activity, localpath, getResources().getColor(R.color.turquoise));
										if (bmp != null)
										{
											imgPhoto.setImageBitmap(bmp);
										}

									}
								});
							}
						}
					}).start();
					super.onPostExecute(bmp);
				}
				
			};
			
			task.execute(url);
		}
	}
	
	/**
	 * Returns the decoded image, or null on any exception such as a bad URL or a failed
	 * connection. decodeStream also returns null for data it cannot decode. The finally block
	 * closes the stream and disconnects on every path.
	 */
	private Bitmap getBitmapFromURL(String imageUrl) 
	{
	    HttpURLConnection connection = null;
	    InputStream input = null;
	    try 
	    {
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        input = connection.getInputStream();
	        return BitmapFactory.decodeStream(input);
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	        return null;
	    }
	    finally
	    {
	    	if (input != null)
	    	{
	    		try 
	    		{
	    			input.close();
	    		}
	    		catch (IOException e) {}
	    	}
	    	
	    	if (connection != null)
	    	{
	    		connection.disconnect();
	    	}
	    }
	}

	/**
	 * Receives each SOAP reply: data[0] names the call, data[1] holds the status code, data[2] the
	 * JSON payload, and for news data[3] the next loading id. Replies are ignored once the
	 * fragment is detached; otherwise they are handled on the UI thread because they touch views.
	 */
	@Override
	public void onHttpCallBack(final String[] data)
	{
		if (isAdded()) 
		{
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (data[0].equals("GetUserSettingV2"))
					{
						if (data[1].equals("0"))
						{
							saveUserSetting(data[2]);
							readUserSetting();
						}
					}
					else if (data[0].equals("GetFriendProfileListForSubscription"))
					{
						// On success the processing dialog stays open, because the news request
						// started below uses it; it closes when that reply arrives.
						m_swlRefresh.setRefreshing(false);
						m_vProcessing.setVisibility(View.INVISIBLE);
						
						if (data[1].equals("0")) 
						{
							saveSubscribed(data[2]);
							// Re-reading after saving merges the new and cached profiles before
							// news for them is requested.
							readSubscribed();
							
							m_intPageIndex = 1;
							m_intLoadingId = 0;
							getAllNewsForSubscription(m_intPageIndex, m_intLoadingId);
						}
						else if (data[1].equals("2")) // session_failed
						{
							if (m_dialogProcessing != null) m_dialogProcessing.dismiss();
							m_Activity.forceLogout();
						}
						else
						{
							if (m_dialogProcessing != null) m_dialogProcessing.dismiss();
							
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
						}
					}
					else if (data[0].equals("GetAllNewsForSubscription"))
					{
						m_swlRefresh.setRefreshing(false);
						m_vProcessing.setVisibility(View.INVISIBLE);
						
						// Every news reply ends the current load, whatever its status, so
						// scrolling can start another.
						if (m_dialogProcessing != null) m_dialogProcessing.dismiss();
						
						m_isProcessing = false;
						
						if (data[1].equals("0")) // no_error
						{
							m_Activity.getNewsCountFromServer();
							
							// Checked before the increment: a page-1 reply replaces both the list
							// and the cached rows, while later pages append.
							if (m_intPageIndex == 1)
							{				
								m_NewsList.clear();
								DBHelper dbHelper = null;
						    	SQLiteDatabase db = null;
						    	
						    	dbHelper = new DBHelper(m_Activity);
								db = dbHelper.getWritableDatabase();
								
								String strCmd = "DELETE From Newsfeed WHERE Account = ?";
								db.execSQL(strCmd, new String[] {m_strAccount});
								
								db.close();
							}
							
							m_intPageIndex++;
							
							saveNews(data[2]);
							setNews();
							
							// Kept for the next page request.
							m_intLoadingId = Integer.parseInt(data[3]); 
						}
						else if (data[1].equals("2")) // session_failed
						{
							m_Activity.forceLogout();
						}
						else if (data[1].equals("3")) // no_news_result
						{
							m_tvNoNews.setVisibility(View.VISIBLE);
							m_swlRefresh.setEnabled(false);
							m_hasMore = false;
						}
						else if (data[1].equals("4")) // no_more_news_result
						{
							// The m_hasMore guard adds the footer only once, even if this reply
							// repeats.
							if (m_hasMore)
							{
								View vFooter = m_Activity.getLayoutInflater().inflate(R.layout.layout_subscribe_setting_footer, null);
								m_llNewsLayout.addView(vFooter);
								m_hasMore = false;
							}
						}
						else
						{
							Util.messageDialog(m_Activity, getString(R.string.str_subscribe_servernoresponse));
						}
					}
				}
			});
		}
	}
	
	/**
	 * One feed entry: a single parsed record plus the friend's account, the cache row's Type and
	 * RecordID, and the row's LastUpdated, which is shown as the card's time.
	 */
	private class NewsItem
	{
		String Account;
		int Type;
		String RecordID;
		String LastUpdated;
		Record record;
		
		NewsItem(String account, int type, String recordID, String lastUpdated, Record r)
		{
			Account = account;
			Type = type;
			RecordID = recordID;
			LastUpdated = lastUpdated;
			record = r;
		}
	}
	
	/**
	 * Display data for one account. ImageUrl is the download source, and ImagePath is the private
	 * file name that setPhoto reads and downloadProfileImage writes.
	 */
	private class FriendProfile
	{
		public String 		FriendAccount;
		public String 		Name;
		public String 		Nickname;
		public String 		ImageUrl;
		public String 		ImagePath;
		public int			Status;
		public String		Lastupdated;
		
		FriendProfile(String account, String name, String nickname, String imageUrl, String imagePath, 
				int status, String lastupdated)
		{
			FriendAccount = account;
			Name = name;
			Nickname = nickname;
			ImageUrl = imageUrl;
			ImagePath = imagePath;
			Status = status;
			Lastupdated = lastupdated;
		}
	}
	
	/**
	 * Base class for parsed readings; RecordTime uses the 'T' separator and feeds the check-time
	 * label.
	 */
	private class Record
	{
		String		RecordTime;
	}
	
	private class RecordBP extends Record
	{
		String		Systolic;
        String		Diastolic;
        String		Pulse;
        String 		BPMemo;
	}
	
	private class RecordGlucose extends Record
	{
		String 		BSMeasureType;
		String		Consistency;
		String 		Cholesterol;
		/**
		 * Filled from the 'BPType#' JSON key; setNews uses it to pick the time slot.
		 */
		String 		BSType;
		String 		BSMemo;
	}
	
	private class RecordWeight extends Record
	{
		String Weight; 
		/**
		 * BodyFat and TotalBodyWater hold the one-decimal percentages built in parseNews; the
		 * other fields keep the server's text.
		 */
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
	
	private class RecordTemp extends Record
	{
		String Degrees; 
		String MeasureType; 
		String MeasureUnit; 
		String TMemo; 
	}
}
