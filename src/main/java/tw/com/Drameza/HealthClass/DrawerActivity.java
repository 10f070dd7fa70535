/*
 * Hosts the app's main screen, which has a left drawer that swaps dashboard, measurement and
 * news-feed fragments into the content frame. A right drawer lists the locally stored accounts
 * plus reminder, subscription, settings and logout actions. Account state lives in the UserData
 * table's isUsing column, which setUserStatus, readData and the account-switch click keep in step.
 * Server work (news count, user settings, token deletion) runs on worker threads through SOAP and
 * returns through onHttpCallBack, which moves to the UI thread. The logout paths clear per-account
 * tables and cancel or reschedule reminder alarms through AlarmManager.
 */
package tw.com.Drameza.HealthClass;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.UserDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;
import tw.com.Drameza.Welcome.LoginActivity;
import tw.com.Drameza.Welcome.SignupStep1;

/**
 * Activity that also receives SOAP results as an HttpCallBack; all shared state below is read and
 * written on the UI thread except the fields the worker threads read for credentials.
 */
@SuppressLint("NewApi")
public class DrawerActivity extends Activity implements HttpCallBack
{
	/**
	 * Page codes passed to SelectItem. Codes 1 to 7 equal the left drawer list positions built in
	 * setupLeftDrawer (row 0 is the title), so a list click passes its position straight through;
	 * codes from 20 up belong to right-drawer pages.
	 */
	public static final int FUNCTION_DASHBOARD = 1;
	public static final int FUNCTION_BLOOD_PRESSURE = 2;
	public static final int FUNCTION_GLUCOSE = 3;
	public static final int FUNCTION_WEIGHT = 4;
	public static final int FUNCTION_TEMPERATURE = 5;
	public static final int FUNCTION_NEWSFEED = 6;
	public static final int FUNCTION_SIGN_OUT = 7;
	public static final int FUNCTION_REMINDER = 21;
	public static final int FUNCTION_SUBSCRIBE = 22;
	public static final int FUNCTION_SETTING = 23;
	public static final int FUNCTION_COPYRIGHT = 20;
	
	/**
	 * Function extras from push notifications; onCreate and onNewIntent both map them to
	 * FUNCTION_NEWSFEED.
	 */
	public static final int FUNCTION_CODE_ANDROIDGCM = 101;
	public static final int FUNCTION_CODE_ANDROIDPN = 102;
	
	/**
	 * Message code that MessageHandler turns into an increaseReminder call.
	 */
	public static final int MESSAGE_INCREASE_REMINDER = 1;
	
	/**
	 * Per-page first-visit flags in the app's shared preferences; SelectItem sets each to true
	 * before it opens the matching ManualActivity, so each manual appears once.
	 */
	private static final String PREF_USER_LEARNED_BP = "manual_bp_learned";
	private static final String PREF_USER_LEARNED_GLUCOSE = "manual_glucose_learned";
	private static final String PREF_USER_LEARNED_WEIGHT = "manual_weight_learned";
	private static final String PREF_USER_LEARNED_TEMP = "manual_temp_learned";
	
	private static final String TAG = "DrameZa";
	
	/**
	 * Runs increaseReminder on the looper it was created on; onCreate builds it on the main
	 * thread, so a message posted through getHandler() updates the badge on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == MESSAGE_INCREASE_REMINDER)
				increaseReminder();
		}
	}
	
	private DrawerLayout m_DrawerLayout;
	private ListView m_LeftDrawerListView;
	private ExpandableListView m_ExpandableListView;
	private RelativeLayout m_LeftDrawer;
	private RelativeLayout m_RightDrawer;

	private ActionBarDrawerToggle m_DrawerToggle;
	private CharSequence m_ActionBarTitle;
	private CharSequence m_DrawerTitle;
	private Dialog m_Dialog;

	private FragmentManager m_frgManager;
	private ActionBar m_ActionBar;
	private TextView m_TvActionBarTitle;
	private ImageView m_ImgProfileIcon;
	private ImageView m_ImgIcon;
	
	/**
	 * Action bar height in pixels from the theme's actionBarSize; readProfileImage sizes the
	 * profile photo 16 px smaller than this.
	 */
	private int m_intActionBarHeight;
	private List<LeftDrawerItem> m_LeftItemList;
	
	private List<RightDrawerGroupItem> m_groupItemList;
	private List<RightDrawerChildItem> m_childItemList;
	
	/**
	 * Code of the page now shown, or -1 for none; SelectItem skips rebuilding a page whose code
	 * matches, so callers reset it to -1 to force a fresh fragment.
	 */
	private int m_intCurrentPosition = -1;
	private int m_intCurrentGroupPotion = 0;
	private View m_CurrentGroupItemView = null;
	
	/**
	 * Credentials of the account in use; the literal account guest means guest mode (see isGuest),
	 * and the password goes with every SOAP call.
	 */
	private String m_strAccount = "";
	private String m_strPassword = "";
	
	private String m_strUsername = "";
	private String m_strNickname = "";
	private String m_strImage = "";
	private String m_strImageUrl = "";
	
	/**
	 * Reminder count shown in the right drawer, held between 0 and 50 by readReminder,
	 * increaseReminder and decreaseReminder.
	 */
	private int m_intReminder = 0;
	private double m_dHeight;
	private int m_intAge;
	private int m_intBeMale;
	private boolean m_isOrganizer = false;
	private int m_intNewsCount = 0;
	
	/**
	 * Unit and option settings of the current account, filled by readSetting from UserSetting
	 * columns 1 to 8 and SetPublish.
	 */
	private int m_intBpType;
	private int m_intWeightType;
	private int m_intGlucoseType;
	private int m_intHeightType;
	private int m_intTempType;
	
	private int m_intPowerType;
	private int m_intRemindType;
	private int m_intTargetType;
	private int m_intPublishType;
	
	/**
	 * Account of the Type = 1 row found by readData; the non-organizer logout path reschedules its
	 * reminders.
	 */
	private String m_strOrganizer;
	private Bitmap m_bmpPhoto;
	/**
	 * Static so getHandler works without an activity reference; each onCreate replaces it.
	 */
	private static Handler m_msgHandler;
	
	/**
	 * True when the resource locale's country is TW; static so other classes can read it without
	 * this activity.
	 */
	public static boolean isCht;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_drawer);
		
		m_frgManager = getFragmentManager();
		m_msgHandler = new MessageHandler();

		// Missing Account or Password extras become empty strings.
		Bundle bd = this.getIntent().getExtras();
		m_strAccount = bd.getString("Account", "");
		m_strPassword = bd.getString("Password", "");
		
		// Marks this account in use, clearing the flag on any other row, before readData looks for
		// the in-use row.
		setUserStatus(1);
		
		m_LeftItemList = new ArrayList<LeftDrawerItem>();
		m_groupItemList = new ArrayList<RightDrawerGroupItem>();
		m_childItemList = new ArrayList<RightDrawerChildItem>();

		// Right drawer child rows in display order; ChildClickListener indexes this list by child
		// position.
		RightDrawerChildItem item1 = new RightDrawerChildItem(R.drawable.icon_reminder02, getResources().getString(R.string.reminder), RightDrawerChildItem.FunctionCode.Reminder);
		RightDrawerChildItem item2 = new RightDrawerChildItem(R.drawable.icon_cooperated, getResources().getString(R.string.str_subscribe), RightDrawerChildItem.FunctionCode.Subscribe);
		RightDrawerChildItem item3 = new RightDrawerChildItem(R.drawable.icon_setting, getResources().getString(R.string.settings), RightDrawerChildItem.FunctionCode.Setting);
		RightDrawerChildItem item4 = new RightDrawerChildItem(R.drawable.icon_logout02, getResources().getString(R.string.logout), RightDrawerChildItem.FunctionCode.Logout);
		m_childItemList.add(item1);
		m_childItemList.add(item2);
		m_childItemList.add(item3);
		m_childItemList.add(item4);
		
		
		// The custom action bar must exist before readData, whose setProfileIcon call writes into
		// m_ImgProfileIcon.
		setCustomActionBar();
		readData();

		m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		m_LeftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		m_LeftDrawerListView = (ListView) findViewById(R.id.left_drawer_listview);
		m_RightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
		m_ExpandableListView = (ExpandableListView) findViewById(R.id.right_drawer_listview);
		
		// The tags let the toggle callbacks tell the drawers apart: 0 is the left drawer, 1 the
		// right.
		m_LeftDrawer.setTag(0);
		m_RightDrawer.setTag(1);

		isCht = getResources().getConfiguration().locale.getCountry().equals("TW");

		PackageManager manager = this.getPackageManager();
	    String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		TextView tvCopyRight = (TextView)findViewById(R.id.txt_copyright);
		tvCopyRight.setText(getResources().getString(R.string.str_copyright)+
							"\n v"+version);
		
		ImageView imgIcon = (ImageView)findViewById(R.id.drawer_title_icon);
		Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adam2);
		// Scales the title icon to 60% times the ratio of the dp1 dimension to one dp in pixels;
		// when the two agree the ratio is 1 and a 100 px wide icon becomes 60 px.
		double dScreenFactor = getResources().getDimension(R.dimen.dp1);
		double dDpSize = Util.dpToPx(this, 1);
		bmpIcon = Util.resizeBitmap(bmpIcon, (int)(bmpIcon.getWidth()*0.6*dScreenFactor/dDpSize), 
											 (int)(bmpIcon.getHeight()*0.6*dScreenFactor/dDpSize));
		imgIcon.setImageBitmap(bmpIcon);
		
		// The sign-up and sign-in links open their activities and close the right drawer behind
		// them.
		TextView tvSignUp = (TextView)findViewById(R.id.txt_sign_up);
		tvSignUp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrawerActivity.this, SignupStep1.class);
				startActivity(intent);
				m_DrawerLayout.closeDrawer(m_RightDrawer);
			}
		});

		TextView tvSignIn = (TextView)findViewById(R.id.txt_sign_in);
		tvSignIn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DrawerActivity.this, LoginActivity.class);
				intent.putExtra("isSignin", true);
				startActivity(intent);
				m_DrawerLayout.closeDrawer(m_RightDrawer);
			}
		});
		
		setupLeftDrawer();
		setupRightDrawer();
		
		m_DrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		m_DrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_r, Gravity.END);

		// On open or close, the left drawer swaps the menu button between active and normal art
		// and refreshes the options menu, while the right drawer redraws the profile icon in the
		// matching state.
		m_DrawerToggle = new ActionBarDrawerToggle(
				this, /* host Activity */
				m_DrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */)
		{
			public void onDrawerClosed(View drawerView)
			{
				Integer whichDrawer = (Integer)drawerView.getTag();
				if(whichDrawer == 0)
				{
					m_ImgIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu01_normal));
					invalidateOptionsMenu();
				}
				else
				{
					setProfileIcon(false);
				}
			}

			public void onDrawerOpened(View drawerView)
			{
				Integer whichDrawer = (Integer)drawerView.getTag();
				if(whichDrawer == 0)
				{
					m_ImgIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu01_active));
					invalidateOptionsMenu();
				}
				else
				{
					setProfileIcon(true);
				}
			}
		};

		m_DrawerLayout.setDrawerListener(m_DrawerToggle);
		
		// On a fresh start the dashboard is loaded first and a requested page then replaces it;
		// when savedInstanceState is present no page is selected here.
		if (savedInstanceState==null)
		{
			SelectItem(FUNCTION_DASHBOARD);
			// A start from a notification names the page to open, as in onNewIntent.
			int intFunction = getIntent().getIntExtra("Function", 0);
			if(intFunction == FUNCTION_CODE_ANDROIDGCM || intFunction == FUNCTION_CODE_ANDROIDPN)
				intFunction = FUNCTION_NEWSFEED;
			if(intFunction != 0)
				SelectItem(intFunction);
		}
	}
	
	/**
	 * Reloads accounts, settings and the reminder count each time the activity resumes; the right
	 * drawer adapter is notified only when the count differs.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
        readData();
        int number = readReminder();
        if(number != m_intReminder)
        {
            m_intReminder = number;
            RightDrawerAdapter adapter = (RightDrawerAdapter)m_ExpandableListView.getExpandableListAdapter();
            adapter.notifyDataSetChanged();
        }
               
        // Guests make no server calls, and their news badge is forced to zero.
        if(!isGuest())
        {
        	getNewsCountFromServer();
        	getUserSetting();
        }
        else
        {
        	m_intNewsCount = 0;
        }
	}
	
	/**
	 * Handles a relaunch with new extras. When a different account arrives, the old one is first
	 * marked 0 by setUserStatus, which still reads the old m_strAccount; the new account is then
	 * marked in use, the lists are rebuilt, and the dashboard is forced by resetting
	 * m_intCurrentPosition.
	 */
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		int intFunction = intent.getIntExtra("Function", 0);
		
		Bundle bd = intent.getExtras();
		String strAccount = bd.getString("Account", "");
		m_strPassword = bd.getString("Password", "");

		// An empty current account has nothing to mark as logged out.
		if(!m_strAccount.isEmpty() && !m_strAccount.equals(strAccount))
		{
			setUserStatus(0);
		}
		
		m_strAccount = strAccount;
		setUserStatus(1);
		
		readData();
		m_intReminder = readReminder();

		setupRightDrawer();
		
		m_intCurrentPosition = -1;
		SelectItem(FUNCTION_DASHBOARD);

		// Reset to -1 again so the requested page is built even when the dashboard was just shown.
		if(intFunction != 0)
		{
			m_intCurrentPosition = -1;
			if(intFunction == FUNCTION_CODE_ANDROIDGCM ||
			   intFunction == FUNCTION_CODE_ANDROIDPN)
				intFunction = FUNCTION_NEWSFEED;
			
			SelectItem(intFunction);
		}
	}

	/**
	 * Installs the custom action bar layout and caches its title, profile and menu views; the
	 * theme lookup gives the bar height in pixels, and the TypedArray is recycled once read.
	 */
	private void setCustomActionBar()
	{
		m_ActionBar = getActionBar();
		m_ActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		m_ActionBar.setCustomView(R.layout.layout_actionbar_drawer);

		final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		m_intActionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		View v = m_ActionBar.getCustomView();
		m_TvActionBarTitle = (TextView)v.findViewById(R.id.drawer_actionbar_title);
		m_ImgProfileIcon = (ImageView)v.findViewById(R.id.drawer_profile_icon);
		m_ImgIcon = (ImageView)v.findViewById(R.id.drawer_actionbar_icon);
		
		m_ActionBarTitle = m_TvActionBarTitle.getText();

		// Each button toggles its own drawer and closes the opposite one before opening, so these
		// buttons never leave both drawers open.
		m_ImgIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_DrawerLayout.isDrawerOpen(m_LeftDrawer))
					m_DrawerLayout.closeDrawer(m_LeftDrawer);
				else
				{
					m_DrawerLayout.closeDrawer(m_RightDrawer);
					m_DrawerLayout.openDrawer(m_LeftDrawer);
				}
			}
		});
		
		m_ImgProfileIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_DrawerLayout.isDrawerOpen(m_RightDrawer))
					m_DrawerLayout.closeDrawer(m_RightDrawer);
				else
				{
					m_DrawerLayout.closeDrawer(m_LeftDrawer);
					m_DrawerLayout.openDrawer(m_RightDrawer);
				}
			}
		});
	}

	/**
	 * List order fixes the positions SelectItem receives: 0 title, 1 dashboard, 2 blood pressure,
	 * 3 glucose, 4 weight, 5 temperature, 6 news feed and 7 sign out, matching the FUNCTION
	 * constants.
	 */
	private void setupLeftDrawer()
	{
		m_LeftItemList.clear();
		//add title item
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.title_drawer), R.drawable.icon_adam, true));  //non selectable title
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.dashboard)));  //dash board 1
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.blood_pressure), R.drawable.icon_bp02, R.drawable.btn_add01_normal));
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.glucose), R.drawable.icon_glucose02, R.drawable.btn_add01_normal));
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.weight), R.drawable.icon_weight02, R.drawable.btn_add01_normal));
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.temperature), R.drawable.icon_temp02, R.drawable.btn_add01_normal));
		m_LeftItemList.add(new LeftDrawerItem("", getResources().getString(R.string.str_news_feed), R.drawable.icon_info, 0, 6));
		m_LeftItemList.add(new LeftDrawerItem(getResources().getString(R.string.sign_out), R.drawable.icon_logout01));
		
		LeftDrawerAdapter adapter = new LeftDrawerAdapter(this, R.layout.layout_left_drawer_item, m_LeftItemList);
		m_LeftDrawerListView.setAdapter(adapter);
		m_LeftDrawerListView.setOnItemClickListener( new LeftDrawerItemClickListener());
	}
	
	/**
	 * Builds a new adapter over the current group and child lists; it is called again whenever
	 * readData has replaced the account entries or the profile photo has been downloaded.
	 */
	private void setupRightDrawer()
	{
		RightDrawerAdapter adapter = new RightDrawerAdapter(this, 
															R.layout.layout_right_drawer_item_group, 
															R.layout.layout_right_drawer_item_child, 
															m_groupItemList,
															m_childItemList);
        m_ExpandableListView.setAdapter(adapter);
        
        m_ExpandableListView.setChildDivider(this.getResources().getDrawable(R.color.list_child_divisor_color));
        m_ExpandableListView.setGroupIndicator(this.getResources().getDrawable(R.drawable.ic_transparent));  // Remove arrow
        m_ExpandableListView.setOnGroupClickListener(new GroupClickListener());
        m_ExpandableListView.setOnChildClickListener(new ChildClickListener());
	}

	/**
	 * Returns true with no items, so the options menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if(m_DrawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		m_DrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes into the custom title view, because setCustomActionBar's display options show only
	 * the custom view.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		m_TvActionBarTitle.setText(title);
	}
	
	/**
	 * Also stores the title in m_ActionBarTitle.
	 */
	public void setActionBarTitle(CharSequence title)
	{
		m_ActionBarTitle = title;
		setTitle(m_ActionBarTitle);
	}

	/**
	 * syncState after restore aligns the toggle's indicator with the drawer's open state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		m_DrawerToggle.syncState();
	}

	// The click listener for ListView in the navigation drawer
	private class LeftDrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Rows of type 0 do nothing; any other row's position goes to SelectItem as a page
			// code.
			LeftDrawerItem item = m_LeftItemList.get(position);
			if(item.getType() != 0)
			{
				SelectItem(position);				
			}
		}
	}
	
	/**
	 * Maps a page code to a new fragment and swaps it in. Each case builds a fragment only when
	 * the code differs from m_intCurrentPosition, so re-selecting the current page leaves fragment
	 * null and nothing is replaced. Sign-out builds no fragment and opens the logout dialog, and
	 * unknown codes change nothing.
	 */
	public void SelectItem(int position)
	{
		Fragment fragment = null;
		Bundle args = new Bundle();
		switch (position)
		{
		case FUNCTION_DASHBOARD:
			if(m_intCurrentPosition != FUNCTION_DASHBOARD)
			{
				fragment = new DashboardFragment();
				m_intCurrentPosition = FUNCTION_DASHBOARD;
			}
			break;
		case FUNCTION_BLOOD_PRESSURE:
			if(m_intCurrentPosition != FUNCTION_BLOOD_PRESSURE)
			{
				//first trace learn system
				SharedPreferences sp = Util.getSharedPreferences(this);
				// The flag is stored before ManualActivity starts, so the manual shows only on the
				// first visit; the page fragment is still built underneath it.
				boolean islearned = sp.getBoolean(PREF_USER_LEARNED_BP, false);
				if(! islearned ){
					sp.edit().putBoolean(PREF_USER_LEARNED_BP, true).apply();
				
					Intent intent = new Intent(this, ManualActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("ManualType", ManualActivity.MANUAL_BLOOD_PRESSURE);
					intent.putExtras(bd);
					startActivity(intent);
				}
				
				fragment = new BPCheckFragment();
				m_intCurrentPosition = FUNCTION_BLOOD_PRESSURE;
			}
			break;
		case FUNCTION_GLUCOSE:
			if(m_intCurrentPosition != FUNCTION_GLUCOSE)
			{
				// Same first-visit manual flow as blood pressure, with its own preference key;
				// weight and temperature below follow the same pattern.
				SharedPreferences sp = Util.getSharedPreferences(this);
				boolean islearned = sp.getBoolean(PREF_USER_LEARNED_GLUCOSE, false);
				if (!islearned){
					sp.edit().putBoolean(PREF_USER_LEARNED_GLUCOSE, true).apply();
				
					Intent intent = new Intent(this, ManualActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("ManualType", ManualActivity.MANUAL_GLUCOSE);
					intent.putExtras(bd);
					startActivity(intent);
				}
				fragment = new GlucoseCheckFragment();
				m_intCurrentPosition = FUNCTION_GLUCOSE;
			}
			break;
		case FUNCTION_WEIGHT:
			if(m_intCurrentPosition != FUNCTION_WEIGHT)
			{
				SharedPreferences sp = Util.getSharedPreferences(this);
				boolean islearned = sp.getBoolean(PREF_USER_LEARNED_WEIGHT, false);
				if(!islearned){
					sp.edit().putBoolean(PREF_USER_LEARNED_WEIGHT, true).apply();
					
					Intent intent = new Intent(this, ManualActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("ManualType", ManualActivity.MANUAL_WEIGHT);
					intent.putExtras(bd);
					startActivity(intent);
				}
				
				fragment = new WeightCheckFragment();
				m_intCurrentPosition = FUNCTION_WEIGHT;
			}
			break;
		case FUNCTION_TEMPERATURE:
			if(m_intCurrentPosition != FUNCTION_TEMPERATURE)
			{
				SharedPreferences sp = Util.getSharedPreferences(this);
				boolean islearned = sp.getBoolean(PREF_USER_LEARNED_TEMP, false);
				if(!islearned){
					sp.edit().putBoolean(PREF_USER_LEARNED_TEMP, true).apply();
					
					Intent intent = new Intent(this, ManualActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("ManualType", ManualActivity.MANUAL_TEMPERATURE);
					intent.putExtras(bd);
					startActivity(intent);
				}
				
				fragment = new TempCheckFragment();
				m_intCurrentPosition = FUNCTION_TEMPERATURE;
			}
			break;
		case FUNCTION_NEWSFEED:
			if(m_intCurrentPosition != FUNCTION_NEWSFEED)
			{
				// Guests get a dialog and keep the current page and position.
				if(isGuest())
				{
					Util.messageDialog(this, getString(R.string.str_guest_not_support));
				}
				else
				{
					fragment = new NewsFeedFragment();
					m_intCurrentPosition = FUNCTION_NEWSFEED;				
				}
			}
			break;
		case FUNCTION_SIGN_OUT:
			confirmLogout();
			break;
		case FUNCTION_REMINDER:
			if(m_intCurrentPosition != FUNCTION_REMINDER)
			{
				fragment = new RemindFragment();
				m_intCurrentPosition = FUNCTION_REMINDER;
			}
			break;
		case FUNCTION_SUBSCRIBE:
			if(m_intCurrentPosition != FUNCTION_SUBSCRIBE)
			{
				fragment = new SubsribeFragment();
				m_intCurrentPosition = FUNCTION_SUBSCRIBE;
			}
			break;
		case FUNCTION_SETTING:
			if(m_intCurrentPosition != FUNCTION_SETTING)
			{
				fragment = new SettingFragment();
				m_intCurrentPosition = FUNCTION_SETTING;
			}
			break;
		default:
			break;
		}


		// Left list rows exist only for codes up to 7; right-drawer pages (21 to 23) check row 0
		// instead.
		if (fragment != null)
		{
			SetFragment(fragment);

			setProfileIcon(false);
			if(m_intCurrentPosition <= 7)
				m_LeftDrawerListView.setItemChecked(position, true);
			else	
				m_LeftDrawerListView.setItemChecked(0, true);
		}
		
		// The drawer closes even when no fragment changed, e.g. re-selecting the current page or sign-out.
		m_DrawerLayout.closeDrawer(m_LeftDrawer);
		// The adapter highlight moves only when a page actually changed.
		LeftDrawerAdapter adapter = (LeftDrawerAdapter)m_LeftDrawerListView.getAdapter();
		if (fragment != null)
			adapter.setSelectedItem(position);
	}

	/**
	 * Replace drops whatever fragment is in content_frame; commit schedules the transaction rather
	 * than running it at once.
	 */
	public void SetFragment(Fragment fragment)
	{
		m_frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
	
	/**
	 * colorID goes straight to setBackgroundColor, so callers pass a resolved color value, not a
	 * resource id.
	 */
	public void SetActionBarColor(int colorID)
	{
		RelativeLayout layout = (RelativeLayout)m_ActionBar.getCustomView().
								findViewById(R.id.drawer_actionbar_background);
		layout.setBackgroundColor(colorID);
	}
	
	/**
	 * Empty body: the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Asks before logging out, and on OK takes one of three paths. An organizer whose saved server
	 * token equals this device's registration id first deletes the token on the server, and
	 * onHttpCallBack does the rest. An organizer with a different token is marked signed out with
	 * its alarms cancelled. Anyone else is marked signed out, the organizer row becomes in use
	 * again and its reminders are rescheduled. Except on the server path, it then clears the
	 * account's cached tables and finishes.
	 */
	public void confirmLogout()
	{
		final Dialog dialog = new Dialog(this, R.style.common_dialog);
		dialog.setContentView(R.layout.layout_question_dialog);

		Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
		TextView tvMessage = (TextView)dialog.findViewById(R.id.txt_message);

		tvMessage.setText(this.getResources().getString(R.string.logout_comfirm));
		
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Guest rows are deleted from every table first; isGuest stays true, so a guest
				// then takes the non-organizer path.
				if(isGuest())
					removeGuest();
				
				if(m_isOrganizer && !isGuest()) // remove gcmtoken
				{
					//read server token
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
					// Server Token is written by saveUserSetting for organizers; equal tokens mean
					// the server still holds this device's token.
					String serverToken = sharedPrefs.getString("Server Token", "");
					String deviceToken = DBHelper.getC2DMRegId(DrawerActivity.this);
					
					if(serverToken.equals(deviceToken))
					{	
						// Without a network the logout is abandoned with an error, and local state
						// is left as it was.
						if(Util.isNetworkAvailable(DrawerActivity.this))
						{
							m_Dialog = Util.showProcessingDialog(DrawerActivity.this, getString(R.string.str_processing));
							// The SOAP call runs on a worker thread; with a zh-CN default locale
							// it deletes the PN token, otherwise the GCM token.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// the result is handled in onHttpCallBack
									if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
									{
										SOAP.deletePNToken(DrawerActivity.this, m_strAccount, m_strPassword, DBHelper.getC2DMRegId(DrawerActivity.this));
									}
									else
									{
										SOAP.deleteGcmToken(DrawerActivity.this, m_strAccount, m_strPassword, DBHelper.getC2DMRegId(DrawerActivity.this));									
									}
								}
							}).start();
							// Returns without finishing: onHttpCallBack's DeleteToken branch
							// finishes on success or shows a server error.
							dialog.dismiss();
							return;
						}
						else
						{
							Util.messageDialog(DrawerActivity.this,
									getString(R.string.str_http_network_error));
							dialog.dismiss();
							return;
						}
					}else
					{
						//some one has signed on
						setUserStatus(2);
						cancelAllAlarm();
					}
				}else
				{
					// stop alert of himeself and set the new organization
					setUserStatus(2);

					Uri uri = UserDataTable.CONTENT_URI;

					ContentValues cvalues = new ContentValues();
					cvalues.put("isUsing", 1);
					// The organizer row (Type = 1) becomes the in-use account again, and its
					// reminders are rescheduled below.
					getContentResolver().update(uri, cvalues, "Type = 1", null);

					// Alarms of all accounts are cancelled, then only the organizer's are set
					// again if its remind setting allows.
					cancelAllAlarm();
					setAlarm(m_strOrganizer);
				}
				// Shared tail of both local logout paths.
				deleteDbData( m_strAccount);
				finish();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
	    
		dialog.show();
	}
	/**
	 * Deletes the account's rows from the Subscribed, Subscribing, Newsfeed and LastUpdated tables
	 * directly through SQLite, binding the account as a parameter, and closes the database at the
	 * end.
	 */
	private void deleteDbData(String account){
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String strCmd = "DELETE FROM Subscribed WHERE Account = ?";
		db.execSQL(strCmd, new Object[]{account});

		strCmd = "DELETE FROM Subscribing WHERE Account = ?";
		db.execSQL(strCmd, new Object[]{account});

		strCmd = "DELETE FROM Newsfeed WHERE Account = ?";
		db.execSQL(strCmd, new Object[]{account});

		strCmd = "DELETE FROM LastUpdated WHERE Account = ?";
		db.execSQL(strCmd, new Object[]{account});
		
		db.close();
	}
	
	/**
	 * Called when the server reports status 2. The dialog cannot be cancelled, so the only way out
	 * is OK, which clears the account's cached tables, marks it signed out and finishes.
	 */
	public void forceLogout()
	{
		final Dialog dialog = new Dialog(this, R.style.common_dialog);
		dialog.setContentView(R.layout.layout_message_dialog);
		dialog.setCancelable(false);
		
		Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
		TextView tvMessage = (TextView)dialog.findViewById(R.id.txt_message);

		tvMessage.setText(this.getResources().getString(R.string.password_error));
		
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				deleteDbData(m_strAccount);
				
				setUserStatus(2);
				finish();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	public String getAccount()
	{
		return m_strAccount;
	}
	
	/**
	 * Acts only on a changed name, patching the in-memory group entry flagged as the current user
	 * so the drawer shows the new name without rereading the table.
	 */
	public void setUsername(String name)
	{
		if(!name.equals(m_strUsername))
		{
			m_strUsername = name;
			for(RightDrawerGroupItem item : m_groupItemList)
				if(item.isCurrentUser())
					item.m_strUserName = name;
			
			m_ExpandableListView.setItemChecked(0, true);
		}
	}
	
	/**
	 * The cap of 50 matches the number of reminders readReminder keeps in the table.
	 */
	public void increaseReminder()
	{
		if(m_intReminder < 50)
		{
			m_intReminder++;
			RightDrawerAdapter adapter = (RightDrawerAdapter)m_ExpandableListView.getExpandableListAdapter();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Never goes below zero.
	 */
	public void decreaseReminder()
	{
		if(m_intReminder > 0)
		{
			m_intReminder--;
			RightDrawerAdapter adapter = (RightDrawerAdapter)m_ExpandableListView.getExpandableListAdapter();
			adapter.notifyDataSetChanged();
		}		
	}
	
	public void clearReminder()
	{
		m_intReminder = 0;
		RightDrawerAdapter adapter = (RightDrawerAdapter)m_ExpandableListView.getExpandableListAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rereads the photo file and rebinds both the action bar icon and the right drawer.
	 */
	public void changeProfilePhoto(boolean isActive)
	{
		readProfileImage();
		setProfileIcon(isActive);

		RightDrawerAdapter adapter = (RightDrawerAdapter)m_ExpandableListView.getExpandableListAdapter();
		adapter.notifyDataSetChanged();
	}
	
	public String getUsername(){return m_strUsername;}
	public String getNickname(){return m_strNickname;}
	public boolean isOrganizer(){return m_isOrganizer;}
	/**
	 * Null until onCreate has run once.
	 */
	public static Handler getHandler(){return m_msgHandler;}
	public void setAccount(String account){m_strAccount = account;}
	
	public String getPassword(){return m_strPassword;}
	public void setPassword(String password){m_strPassword = password;}
	
	public String getImagePath(){return m_strImage;}
	public String getImageUrl(){return m_strImageUrl;}	
	public Bitmap getProfileImage(){return m_bmpPhoto;}
	public void setFinish(){finish();}
	
	public double getHeight(){return m_dHeight;}
	public int getAge(){return m_intAge;}
	public int geMale(){return m_intBeMale;}
	
	/**
	 * Guest mode is the literal account name guest; an empty account is not a guest.
	 */
	public boolean isGuest()
	{
		return m_strAccount.equals("guest");
	}
	
	/**
	 * Each flag is on only when its stored setting equals 1; readSetting's fallback leaves all
	 * three off when no setting row exists.
	 */
	public boolean isBatteryAlert()
	{
		return (m_intPowerType == 1);
	}
	
	public boolean isMeasurementRemind()
	{
		return (m_intRemindType == 1);
	}
	
	public boolean isGoalRemind()
	{
		return (m_intTargetType == 1);
	}
	
	public int getBpType(){return m_intBpType;}
	public int getGlucoseType(){return m_intGlucoseType;}
	public int getWeightType(){return m_intWeightType;}
	public int getHeightType(){return m_intHeightType;}
	public int getTempType(){return m_intTempType;}
	
	public int getReminderNumber(){return m_intReminder;}
	public int getPublishType(){return m_intPublishType;}
	public int getNewsCount(){return m_intNewsCount;}
	
	/**
	 * Loads m_strImage from the app's private files, scales it to a square 16 px smaller than the
	 * action bar and cuts it to a circle on white; with a 96 px bar the photo becomes 80 by 80. It
	 * returns false and falls back to the stock profile drawable when the file is missing or does
	 * not decode.
	 */
	public boolean readProfileImage()
	{
		Bitmap bmp = null;
		boolean isProfileImageExist = true;
		try
		{
			FileInputStream fis = openFileInput(m_strImage);
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if(bmp != null)
		{
			Bitmap bmpPhoto = Util.resizeBitmap2(bmp, m_intActionBarHeight - 16, m_intActionBarHeight - 16);
			m_bmpPhoto = Util.cutBitmapCircle(bmpPhoto, this.getResources().getColor(R.color.white));
		}
		else
		{
			m_bmpPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.btn_profile01_normal);
			isProfileImageExist = false;
		}
		
		return isProfileImageExist;
	}
	
	/**
	 * With m_intCurrentPosition at 0 the stock icon shows in the requested state. Otherwise the
	 * cached photo is used, then the stored file, and a download starts only when neither exists.
	 * readData clears m_bmpPhoto, so each reload goes back to the file.
	 */
	public void setProfileIcon(boolean isActive)
	{
		if(m_intCurrentPosition == 0)
		{
			if(isActive)
				m_ImgProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile01_active));
			else
				m_ImgProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile01_normal));
		}
		else
		{
			if(m_bmpPhoto != null)
			{
				m_ImgProfileIcon.setImageBitmap(m_bmpPhoto);
			}
			else
			{
				boolean isProfileImageExist = readProfileImage();
				if(isProfileImageExist)
					m_ImgProfileIcon.setImageBitmap(m_bmpPhoto);
				else
					downloadProfileImage();
			}
		}
	}
	
	/**
	 * Deletes every row owned by the account guest from the settings, reminder, range, four
	 * measurement and user tables; the column is spelled Account in two selections and ACCOUNT in
	 * the rest.
	 */
	private void removeGuest()
	{
		Uri uri;
		String selection;

		uri = UserSettingTable.CONTENT_URI;
		selection = "Account = 'guest'";
		getContentResolver().delete(uri, selection, null);

		uri = RemindDataTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);

		uri = RangeDataTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = BloodPressureTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = GlucoseTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = WeightTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = TemperatureTable.CONTENT_URI;
		selection = "ACCOUNT = 'guest'";
		getContentResolver().delete(uri, selection, null);
		
		uri = UserDataTable.CONTENT_URI;
		selection = "Account = 'guest'";
		getContentResolver().delete(uri, selection, null);
	}
	
	private void setUserStatus(int status)
	{
		//0 : Logout
		//1 : In using
		//2 : Signed out
		
		Uri uri = UserDataTable.CONTENT_URI;
		// Works on m_strAccount as it stands at call time, so callers that switch accounts call
		// this before and after changing the field.
		String selection = "Account = ?";
		String[] selectionArgs = new String[]{m_strAccount};
		ContentValues values = new ContentValues();
		// The timestamp uses the device's default zone with no offset; readData sorts accounts by
		// it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		String strnow = sdf.format(now);
		// Before an account is marked in use, every row now at 1 drops to 0, leaving this account
		// as the only in-use row when it exists.
		if(status == 1)
		{
			values.put("isUsing", 0);
			getContentResolver().update(uri, values, "isUsing = 1", null);
			values.clear();
		}
		values.put("isUsing", status);
		values.put("lastUpdated", strnow);
		
		getContentResolver().update(uri, values, selection, selectionArgs);			
	}	
	
	/**
	 * Reloads the current account's name, height, image file name, age (computed from the birthday
	 * in column 6) and column 5 value from its UserData row; the fields keep their old values when
	 * no row matches.
	 */
	public void readUserInfoFromDB(){
		String selection = "Account= ?";
		Cursor c = getContentResolver().query(UserDataTable.CONTENT_URI, UserDataTable.Projection, 
											  selection, new String[]{m_strAccount}, "Account DESC");
		if(c.moveToFirst())
		{
			c.moveToPosition(0);
			m_strUsername = c.getString(3);				
			m_dHeight = c.getDouble(11);		
			m_strImage = c.getString(8);
			if(m_strImage == null)
				m_strImage = "";
			m_intAge = Util.birthdayToAge(c.getString(6));
			m_intBeMale = c.getInt(5);
		}				
		c.close();		
	}

	/**
	 * Rebuilds the right-drawer account entries, refreshes the current account's fields from the
	 * in-use row, then reloads its settings. Signed-out rows (isUsing 2) are left out.
	 */
	private void readData()
	{
		String selection = "";
		m_groupItemList.clear();
		// Group list layout: position 0 is an empty header entry, then the organizer (Type = 1)
		// when found, then an empty separator, then the other accounts. setUsername writes into
		// the current account's entry.
		m_groupItemList.add(new RightDrawerGroupItem("", false, "", "","","",""));
		// The organizer is the Type = 1 account; if it is missing the activity finishes, though
		// the rest of the list is still built first because finish does not stop this method.
		selection = "Type = 1 AND isUsing != 2";
		Cursor c = getContentResolver().query(UserDataTable.CONTENT_URI, null, selection, null, "Account DESC");
		
		if(c.moveToFirst())
		{
			c.moveToPosition(0);
			
			m_strOrganizer = c.getString(1);
			String password = c.getString(2);
			String name = c.getString(3);
			String nickname = c.getString(4);
			String imagepath = c.getString(8);
			
			boolean isUsing;
			// Column 0 holds isUsing; only the value 1 counts as in use.
			if(c.getInt(0) == 1)
				isUsing = true;
			else
				isUsing = false;
			
			if(name == null)
				name = "";
			if(nickname == null)
				nickname = "";
			if(imagepath == null)
				imagepath = "";

			// For the in-use account the real nickname is kept in m_strNickname, while the drawer
			// entry shows the current-user label instead.
			if(isUsing)
			{
				m_strUsername = name;
				m_strNickname = nickname;
				nickname = getString(R.string.current_user);
				
				m_dHeight = c.getDouble(11);		
				m_strImage = imagepath;				
				m_strImageUrl = c.getString(c.getColumnIndex("ImageUrl"));
				
				m_isOrganizer = true;
			}
			else
				m_isOrganizer = false;
			
			m_groupItemList.add(new RightDrawerGroupItem("", isUsing, m_strOrganizer, password, name, nickname, imagepath));
		}else{
			finish();
		}
		c.close();
		
		m_groupItemList.add(new RightDrawerGroupItem("", false, "","","","",""));
		// Other accounts come with the in-use one first, then the most recently updated.
		selection = "Type != 1 AND isUsing != 2";
		c = getContentResolver().query(UserDataTable.CONTENT_URI, null, selection, null, 
									   "isUsing DESC, lastUpdated DESC");

		if(c.moveToFirst())
		{
			for(int i = 0; i < c.getCount(); i++)
			{
				c.moveToPosition(i);
						
				String account = c.getString(1);
				String password = c.getString(2);
				String name = c.getString(3);
				String nickname = c.getString(4);
				String imagepath = c.getString(8);
				
				boolean isUsing;
				if(c.getInt(0) == 1)
					isUsing = true;
				else
					isUsing = false;

				if(name == null)
					name = "";
				if(nickname == null)
					nickname = "";
				if(imagepath == null)
					imagepath = "";
				
				if(isUsing)
				{
		            m_strUsername = name;
		            m_strNickname = nickname;
		            nickname = getString(R.string.current_user);
		            
		            m_dHeight = c.getDouble(11);                
		            m_strImage = imagepath;                
		            m_strImageUrl = c.getString(c.getColumnIndex("ImageUrl"));
		            
		            m_isOrganizer = false;
				}
				
				m_groupItemList.add(new RightDrawerGroupItem("", isUsing, account, password, name, nickname, imagepath));
			}
		}
		c.close();		
		// Clearing the cached photo makes setProfileIcon reload it for the account just found.
		m_bmpPhoto = null;
		setProfileIcon(false);
		
		readSetting();
	}
	
	/**
	 * Copies the account's UserSetting row into the type fields. With no row, units and reminder
	 * flags fall back to 0 and publish to 1, the same publish default that saveUserSetting
	 * applies.
	 */
	public void readSetting()
	{
		String selection = "Account= ?";
		Cursor c2 = getContentResolver().query(UserSettingTable.CONTENT_URI, null, 
										   	   selection, new String[]{m_strAccount}, "Account DESC");
		if(c2.moveToFirst())
		{
			c2.moveToPosition(0);
			
			m_intBpType = c2.getInt(1); 
			m_intGlucoseType = c2.getInt(2);
			m_intWeightType	= c2.getInt(3);
			m_intHeightType = c2.getInt(4);
			m_intTempType = c2.getInt(5);
			m_intPowerType = c2.getInt(6);
			m_intRemindType = c2.getInt(7);
			m_intTargetType = c2.getInt(8);
			m_intPublishType = c2.getInt(c2.getColumnIndex("SetPublish"));
		}
		else
		{
			m_intTempType = 0;
			m_intHeightType = 0;
			m_intWeightType = 0;
			m_intGlucoseType = 0;
			m_intBpType = 0;
			
			m_intTargetType = 0;
			m_intRemindType = 0;
			m_intPowerType = 0;
			m_intPublishType = 1;
		}
		c2.close();				
	}

	// keeps only the newest 50 reminders of the account and returns their number
	private int readReminder()
	{
		// Example: with 60 matching rows of IDs 1 to 60, the cursor holds IDs 60 down to 11, so
		// the last row gives 11, the delete removes IDs 1 to 10, and 50 is returned. Rows with
		// DATATYPE below 10 are neither counted nor deleted, and the appended clause reuses the
		// same single argument.
		Uri uri = RemindDataTable.CONTENT_URI;
		
		String selection = "ACCOUNT = ? and DATATYPE >= 10";
		String[] selectionArgs = new String[]{m_strAccount};
		Cursor c = getContentResolver().query(RemindDataTable.CONTENT_URI, 
											  RemindDataTable.Projection, selection, selectionArgs, 
											  "ID DESC LIMIT 50");
		int len = 0;
		if(c.moveToFirst())
		{
			len = c.getCount();
			c.moveToPosition(len-1);
						
			int id = c.getInt(0);
			
			selection = selection + " and ID < " + String.valueOf(id);
			
			getContentResolver().delete(uri, selection, selectionArgs);		
		}
		c.close();
		
		return len;
	}
	
	/**
	 * Puts the column 4 value (sys) into aryGoals[0] and the column 5 value (dia) into aryGoals[1]
	 * from the account's active blood-pressure range rows; Integer.MAX_VALUE in a slot means no
	 * row was found. The array needs at least two slots.
	 */
	public void readBPGoals(int[] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 0 and BEUSE = 1";

		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection,
											  new String[]{m_strAccount}, "ID DESC");		

		aryGoals[1] = Integer.MAX_VALUE;
		aryGoals[0] = Integer.MAX_VALUE;
		if(c.moveToFirst())
		{
			for(int i = 0; i < c.getCount(); i++)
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
	 * aryGoals must be at least 2 by 3, since column 2 picks the row and column 3 the slot, and a
	 * value outside those bounds throws. Slots with no matching range row keep Integer.MAX_VALUE.
	 */
	public void readGlucoseGoals(int[][] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 1 and BEUSE = 1";

		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection,
											  new String[]{m_strAccount}, "ID DESC");	
		
		aryGoals[0][2] = aryGoals[0][1] = aryGoals[0][0] = Integer.MAX_VALUE;
		aryGoals[1][2] = aryGoals[1][1] = aryGoals[1][0] = Integer.MAX_VALUE;
		
		if(c.moveToFirst())
		{
			for(int i = 0; i < c.getCount(); i++)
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
	 * Indexed by column 2 into a two-slot array; unset slots keep Integer.MAX_VALUE widened to
	 * double.
	 */
	public void readWeightGoals(double[] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 2 and BEUSE = 1";

		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection,
											  new String[]{m_strAccount}, "ID DESC");		
		
		aryGoals[1] = Integer.MAX_VALUE;
		aryGoals[0] = Integer.MAX_VALUE;
		if(c.moveToFirst())
		{
			for(int i = 0; i < c.getCount(); i++)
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
	 * Each of the two rows holds the column 4 and column 5 values of its range; a row with no data
	 * stays at -1 and Integer.MAX_VALUE.
	 */
	public void readTempGoals(double[][] aryGoals)
	{
		String selection = "ACCOUNT = ? and DATATYPE = 3 and BEUSE = 1";

		Cursor c = getContentResolver().query(RangeDataTable.CONTENT_URI, RangeDataTable.Projection, selection,
											  new String[]{m_strAccount}, "ID DESC");		
		
		aryGoals[0][0] = -1;
		aryGoals[0][1] = Integer.MAX_VALUE;
			
		aryGoals[1][0] = -1;
		aryGoals[1][1] = Integer.MAX_VALUE;

		if(c.moveToFirst())
		{
			for(int i = 0; i < c.getCount(); i++)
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
	 * Cancels the alarm of every active reminder row of every account, because the query has no
	 * account filter. Each PendingIntent must match the one built in setAlarm, with the same
	 * action and a request code equal to the row ID; extras take no part in that match.
	 */
	private void cancelAllAlarm()
	{
		String selection = "BEUSE = 1";

		Cursor c = getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, 
											  selection, null, "ID DESC");

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		while(c.moveToNext())
		{
			int id = c.getInt(0);
			
			Intent intent = new Intent();
			intent.setAction("tw.com.Drameza.action.AL_ACTION");
			intent.putExtra("ID", id);
			PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, 0);
			am.cancel(pi);
		}
		c.close();
	}
	
	/**
	 * Schedules the account's active reminders only when column 7 of its setting row is 1, the
	 * column readSetting loads into m_intRemindType.
	 */
	private void setAlarm(String account)
	{
		String selection = "Account= ?";
		Cursor c = getContentResolver().query(UserSettingTable.CONTENT_URI, UserSettingTable.Projection, 
											  selection, new String[]{account}, "Account DESC");	
		if(c.moveToFirst())
		{
			if(c.getInt(7) == 1)
			{
				// The settings cursor is closed before the variable is reused, so the close at the
				// end closes the reminder cursor.
				c.close();
				
				selection = "ACCOUNT= ? and BEUSE = 1";
				c = getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, 
											  selection, new String[]{account}, "ID DESC");
				
				while(c.moveToNext())
				{
					int id = c.getInt(0);
					int value = c.getInt(4);
					String strTime = c.getString(5);

					// The time text must be hour:minute; without a colon, indexOf gives -1 and
					// substring throws.
					String strHour = strTime.substring(0, strTime.indexOf(":"));
					String strMinute = strTime.substring(strTime.indexOf(":")+1);
					
					int hour = Integer.parseInt(strHour);
					int minute = Integer.parseInt(strMinute);
					
					setAlarm(id, value, hour, minute);		
				}
			}
		}
		c.close();
	}

	/**
	 * Sets a one-shot wake-up alarm on the next day whose bit is set in value and whose
	 * hour:minute is still ahead. Bit 0 is Monday through bit 6 Sunday, because the day index
	 * shifts Calendar's Sunday = 1 by 5 modulo 7.
	 */
	private void setAlarm(int id, int value, int hour, int minute)
	{
		Intent intent = new Intent();
		intent.setAction("tw.com.Drameza.action.AL_ACTION");
		intent.putExtra("ID", id);
		PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, 0);
		
		AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		//--------------------------------------------------
		// set alarm time
		//--------------------------------------------------
		int iDayOfWeekNow = (calendar.get(Calendar.DAY_OF_WEEK)+5)%7;
		int iHourNow = calendar.get(Calendar.HOUR_OF_DAY);
		int iMinuteNow = calendar.get(Calendar.MINUTE);
		
		// Eight steps, so i = 7 reaches the same weekday next week once today's time has passed.
		// Example: Wednesday 10:00 has index 2; with value 1 (Monday only) and a 9:00 reminder,
		// index 0 first comes at i = 5, and (5*24+9)*60 exceeds 600, so the alarm lands five days
		// later on Monday at 9:00. A value with none of bits 0 to 6 leaves 8 and sets nothing.
		int iDaysAfter = 8;
		for(int i = 0; i < 8; i++)
		{
			int index = (i+iDayOfWeekNow)%7;
			if((((1 << (index)) & value) == 1 << (index)))
			{
				if((i*24+hour)*60+minute > iHourNow*60+iMinuteNow)
				{
					iDaysAfter = i;
					break;
				}
			}
		}
		
		Log.d(TAG, "Remind after " + iDaysAfter + " days"); 
		if(iDaysAfter < 8)
		{
			// Days are added before hour and minute are set, so Calendar handles month and year
			// rollover.
			calendar.add(Calendar.DATE, iDaysAfter);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);

			Log.d(TAG, "Remind time: " + calendar.getTime().toString()); 
			
			long lTime = calendar.getTimeInMillis();
			am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
		}
	}
	
	/**
	 * Asks the server how many news items arrived since the newest Newsfeed timestamp in
	 * LastUpdated, or since 1900-01-01 when the account has none. The database read and the SOAP
	 * call both run on a new thread, and the answer comes back through onHttpCallBack as
	 * NewsForSubscriptionCount.
	 */
	public void getNewsCountFromServer()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DBHelper dbHelper = new DBHelper(DrawerActivity.this);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
								
				String strtime = "1900-01-01T00:00:00";
				String strCmd = "SELECT LastUpdated FROM LastUpdated WHERE " + 
						"Account = ? AND TableName = 'Newsfeed' " + 
						"ORDER BY LastUpdated DESC LIMIT 1";
										
				Cursor c = db.rawQuery(strCmd, new String[]{String.valueOf(m_strAccount)});
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					strtime = c.getString(c.getColumnIndex("LastUpdated"));
				}
				
				c.close();
				db.close();
				
				SOAP.newsForSubscriptionCount(DrawerActivity.this, m_strAccount, m_strPassword, strtime);
			}
		}).start();
	}

	/**
	 * Fetches the photo from m_strImageUrl joined with the file name; nothing happens offline or
	 * when the fetch returns null. A second thread scales images wider than 200 px to 200 by 200
	 * and saves them as JPEG at quality 90 under m_strImage in private storage. The UI thread then
	 * rereads that file, updates the icon and rebuilds the right drawer.
	 */
	private void downloadProfileImage()
	{
		if(Util.isNetworkAvailable(this))
		{
			new AsyncTask<String, Void, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(String... params)
				{
					Bitmap bmp = Util.getBitmapFromURL(m_strImageUrl+m_strImage);
					return bmp;
				}
				
				@Override
				protected void onPostExecute(final Bitmap bmp)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							if(bmp != null)
							{
								Bitmap resizedBmp;
								if(bmp.getWidth() > 200)
									resizedBmp = Util.resizeBitmap2(bmp, 200, 200);
								else
									resizedBmp = bmp;
								
								try
								{
									FileOutputStream fos = DrawerActivity.this.openFileOutput(m_strImage, MODE_PRIVATE);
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
								
								DrawerActivity.this.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										readProfileImage();
										m_ImgProfileIcon.setImageBitmap(m_bmpPhoto);
										setupRightDrawer();
									}
								});
							}
						}
					}).start();

					super.onPostExecute(bmp);
				}
			}.execute();
		}
	}
	
	/**
	 * Requests the account's settings on a worker thread, passing device 2 when the locale country
	 * is CN and 1 otherwise; the result returns as GetUserSettingV2.
	 */
	private void getUserSetting()
	{
		if(Util.isNetworkAvailable(this))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					int device = 1;
					if(DrawerActivity.this.getResources().getConfiguration().locale.getCountry().equals("CN"))
						device = 2;
					
					SOAP.getUserSettingV2(DrawerActivity.this, m_strAccount, m_strPassword, device);
				}
			}).start();
		}
	}

	/**
	 * Parses the settings JSON array and writes it into the account's UserSetting row. When
	 * parsing fails before any field is read, the defaults are written. With several objects the
	 * last one wins, and a blank SetPublish becomes 1. The write is an update, so it creates no
	 * row for an account that has none.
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
			for(int i = 0; i < jsonArray.length(); i++)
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
				
				if(strSetPublish.trim().isEmpty())
					strSetPublish = "1";
			}
		} catch (JSONException e)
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
		getContentResolver().update(uri, values, selection, new String[]{m_strAccount});
		
		// Only organizers keep the server token; confirmLogout compares it with the device
		// registration id.
		if(m_isOrganizer)
		{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			sharedPrefs.edit().putString("Server Token", strToken).apply();
		}
	}
	
	/**
	 * Receives results from SOAP calls made on worker threads and handles them on the UI thread.
	 * data[0] names the call, data[1] is a status where 0 means success and 2 triggers
	 * forceLogout, and data[2] carries the payload.
	 */
	@Override
	public void onHttpCallBack(final String[] data)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(data[0].equals("NewsForSubscriptionCount"))
				{
					if(data[1].equals("0"))
					{
						try
						{
							// A count that does not parse leaves the badge unchanged.
							int count = Integer.parseInt(data[2]);
							m_intNewsCount = count;
							
							LeftDrawerAdapter adapter = (LeftDrawerAdapter)m_LeftDrawerListView.getAdapter();
							adapter.notifyDataSetChanged();
						}
						catch(Exception e)
						{
						}
					}
					else if(data[1].equals("2"))
					{
						forceLogout();
					}
				}
				else if(data[0].equals("GetUserSettingV2"))
				{
					if(data[1].equals("0"))
					{
						saveUserSetting(data[2]);
						
						// Rereads the stored row so the fields reflect what was just saved.
						readSetting();
					}
					else if(data[1].equals("2"))
					{
						forceLogout();
					}
					else
					{
						Log.d(TAG, "Get user setting error");
					}
				}
				else if(data[0].equals("DeleteToken"))
				{
					// Dismisses the processing dialog that confirmLogout opened.
					if(m_Dialog != null)
						m_Dialog.dismiss();
					
					if(data[1].equals("0"))
					{
						// Success finishes the server-side logout: the account is marked signed
						// out, alarms are cancelled, the stored token is dropped, the cached
						// tables are cleared and the activity finishes.
						setUserStatus(2);
						cancelAllAlarm();
						
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DrawerActivity.this);
						sharedPrefs.edit().remove("Server Token").commit();
						
						deleteDbData(m_strAccount);
						finish();					
					}
					else
					{
						// On failure the account stays logged in.
						Util.messageDialog(DrawerActivity.this,
								getString(R.string.str_http_server_error));
					}
				}					
			}
		});
	}
	
	/**
	 * Runs the child action found by index in m_childItemList, then collapses the group and closes
	 * the drawer whatever the action was; returning true consumes the click.
	 */
	private class ChildClickListener implements ExpandableListView.OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id)
		{
			final RightDrawerChildItem item = m_childItemList.get(childPosition);

			switch(item.getFunctionCode())
			{	
				case Reminder:
					// The reminder page opens only when the badge count is above zero.
					if(m_intReminder > 0)
						SelectItem(FUNCTION_REMINDER);
					break;
				case Subscribe:
					if(isGuest())
						Util.messageDialog(DrawerActivity.this, getString(R.string.str_guest_not_support));
					else
						SelectItem(FUNCTION_SUBSCRIBE);
					break;
				case Setting:
					SelectItem(FUNCTION_SETTING);
					break;
				case Logout:
					confirmLogout();
					break;
				default:
					break;
			}

			m_ExpandableListView.collapseGroup(groupPosition);
			m_DrawerLayout.closeDrawer(m_RightDrawer);

			return true;
		}
	}
	
	/**
	 * The in-use account's row toggles its child actions and fold icon, and any other row switches
	 * accounts; returning true stops the list's own expand handling.
	 */
	private class GroupClickListener implements ExpandableListView.OnGroupClickListener
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id)
		{
			RightDrawerGroupItem item = m_groupItemList.get(groupPosition);
			if(item.isCurrentUser())
			{
				ImageView iv = (ImageView)v.findViewById(R.id.right_drawer_btn_fold);
				
				if(m_ExpandableListView.isGroupExpanded(groupPosition))
				{
		             m_ExpandableListView.collapseGroup(groupPosition);
		             iv.setImageDrawable(getResources().getDrawable(R.drawable.btn_unfold01_normal));
				}
				else
				{
		             m_ExpandableListView.expandGroup(groupPosition, true);
		             iv.setImageDrawable(getResources().getDrawable(R.drawable.btn_fold01_normal));
				}
			}
			else
			{
				RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.right_drawer_item_background);
				
				layout.setBackgroundColor(DrawerActivity.this.getResources().getColor(R.color.drawer_background));
				RelativeLayout layout1 = (RelativeLayout)v.findViewById(R.id.right_drawer_item_background);
				layout1.setBackgroundColor(DrawerActivity.this.getResources().getColor(R.color.drawer_background_active));

				m_DrawerLayout.closeDrawer(m_RightDrawer);
				
				// Order matters: the old account is marked 0 while m_strAccount still names it,
				// then the new credentials are set and marked in use, and only then are the lists,
				// reminder count and dashboard reloaded for it.
				setUserStatus(0);
				m_strAccount = item.getAccount();
				m_strPassword = item.getPassword();
				setUserStatus(1);
				
				if(!isGuest())
					getNewsCountFromServer();
				else
					m_intNewsCount = 0;
				
				readData();
				m_intReminder = readReminder();
				
				setupRightDrawer();
				
				m_intCurrentPosition = -1;
				SelectItem(FUNCTION_DASHBOARD);
			}
			
			return true;
		}
	}
}
