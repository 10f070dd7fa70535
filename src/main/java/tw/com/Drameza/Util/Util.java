/*
 * Gathers static helpers used across the app: a shared stack of open activities, a cached default
 * preferences object, tab and action bar styling, message, question and processing dialogs, date
 * and weekday formatting, unit conversions, bitmap scaling, circular cropping and saving, network
 * checks, URL image loading and a share picker. The activity stack and the preferences cache are
 * static state seen by every caller. Activities must be pushed and popped in matching order,
 * because removeActivity pops the top rather than a named Activity. getDateString and
 * formatLastCheckDateString pick their patterns through languageDateType. readProfileImage chains
 * resizeBitmap2, dpToPx and cutBitmapCircle. The dialog helpers that return a Dialog leave
 * dismissing it to the caller.
 */
package tw.com.Drameza.Util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * 共用的工具方法
 */
public class Util {

	/**
	 * Log tag used by both internal save helpers when they report the directory they write to.
	 */
	private static final String TAG = "DrameZa";
	
	/**
	 * Static, so one stack is shared by every Activity for the life of the process; each pushed
	 * Activity stays referenced until it is popped, so every push needs a matching pop.
	 */
	private static Stack<Activity> m_ActivityStack = new Stack<Activity>();

	/**
	 * 把Activity推進Activity堆疊裡面
	 */
	public static void addActivity(Activity activity) {
		m_ActivityStack.push(activity);
	}

	/**
	 * 把Activity擠出Activity堆疊
	 */
	public static void removeActivity() {
		// Pops whatever is on top, not a particular Activity, so callers must keep LIFO order; on
		// an empty stack java.util.Stack throws EmptyStackException.
		m_ActivityStack.pop();
	}

	/**
	 * 把Activity拉出來'看'一看，目前Activity Stack最上層的Activity
	 * @return 目前Activity Stack最上層的Activity
	 */
	public static Activity getActivity() {
		// peek also throws EmptyStackException when nothing has been pushed.
		return m_ActivityStack.peek();
	}

	/**
	 * 關閉Activity Stack內所有Activity
	 */
	public static void exitActivity() {
		// Pops and finishes from top to bottom until empty, so the most recently pushed Activity
		// finishes first.
		while(!m_ActivityStack.isEmpty()) {
			m_ActivityStack.pop().finish();
		}
	}

	/**
	 * 關閉Activity Stack Top number之內的Activity
	 * @param number
	 */
	public static void exitActivity(int number) {
		int size = m_ActivityStack.size();
		// Clamps the count so pop never runs past the bottom: asking for 5 with 3 on the stack
		// finishes 3. A zero or negative number finishes none.
		if(number > size)
			number = size;
		for(int i = 0; i < number; ++i){
			m_ActivityStack.pop().finish();
		}
	}	

	private static SharedPreferences m_SharedPreferences = null;

	/**
	 * 取得快取的預設SharedPreferences
	 * @param context
	 * @return
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		// Filled on the first call and reused afterwards; getApplicationContext keeps the cached
		// object bound to the application rather than to whichever Activity called first.
		if(m_SharedPreferences == null)
			m_SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return m_SharedPreferences;
	}
	
	/**
	 * 	設定 Fragment Tab的背景顏色
	 * @param position 控制背景顏色的位置
	 * @param colorID 顏色資源的ID
	 */
	public static void setFragmentTab(View v, int position, int colorID) {
		
		// Each case highlights one tab: a background from the colorID color resource, the selected
		// icon and white text. Positions outside 0–4 change nothing, and tabs highlighted earlier
		// are not reset here.
		switch (position) {
		case 0:
			LinearLayout tab_history = (LinearLayout) v.findViewById(R.id.tab_history);
			ImageView tab_image_history = (ImageView) v.findViewById(R.id.tab_image_history);
			TextView tab_txt_history = (TextView) v.findViewById(R.id.tab_txt_history);

			tab_history.setBackgroundColor(v.getResources().getColor(colorID));
			tab_image_history.setImageDrawable(v.getResources().getDrawable(R.drawable.btn_history_selected));
			tab_txt_history.setTextColor(v.getResources().getColor(R.color.white));
			break;
		case 1:
			LinearLayout tab_check = (LinearLayout) v.findViewById(R.id.tab_check);
			ImageView tab_image_check = (ImageView) v.findViewById(R.id.tab_image_check);
			TextView tab_txt_check = (TextView) v.findViewById(R.id.tab_txt_check);

			tab_check.setBackgroundColor(v.getResources().getColor(colorID));
			tab_image_check.setImageDrawable(v.getResources().getDrawable(R.drawable.btn_check_selected));
			tab_txt_check.setTextColor(v.getResources().getColor(R.color.white));
			break;
		case 2:
			LinearLayout tab_trend = (LinearLayout) v.findViewById(R.id.tab_trend);
			ImageView tab_image_trend = (ImageView) v.findViewById(R.id.tab_image_trend);
			TextView tab_txt_trend = (TextView) v.findViewById(R.id.tab_txt_trend);

			tab_trend.setBackgroundColor(v.getResources().getColor(colorID));
			tab_image_trend.setImageDrawable(v.getResources().getDrawable(R.drawable.btn_trend_selected));
			tab_txt_trend.setTextColor(v.getResources().getColor(R.color.white));
			break;
		case 3:
			LinearLayout tab_goal = (LinearLayout) v.findViewById(R.id.tab_goal);
			ImageView tab_image_goal = (ImageView) v.findViewById(R.id.tab_image_goal);
			TextView tab_txt_goal = (TextView) v.findViewById(R.id.tab_txt_goal);

			tab_goal.setBackgroundColor(v.getResources().getColor(colorID));
			tab_image_goal.setImageDrawable(v.getResources().getDrawable(R.drawable.btn_goal_selected));
			tab_txt_goal.setTextColor(v.getResources().getColor(R.color.white));
			break;
		case 4:
			LinearLayout tab_reminder = (LinearLayout) v.findViewById(R.id.tab_reminder);
			ImageView tab_image_reminder = (ImageView) v.findViewById(R.id.tab_image_reminder);
			// The cast requires this view to be an AutoResizeTextView, otherwise it throws
			// ClassCastException.
			TextView tab_txt_reminder = (AutoResizeTextView) v.findViewById(R.id.tab_txt_reminder);

			tab_reminder.setBackgroundColor(v.getResources().getColor(colorID));
			tab_image_reminder.setImageDrawable(v.getResources().getDrawable(R.drawable.btn_reminder_selected));
			tab_txt_reminder.setTextColor(v.getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * 設定自訂的ActionBar, 標題與關閉按鈕
	 * @param context
	 * @param title
	 * @param color
	 */
	public static void setCustomActionBar(Context context, String title,
			int color) {
		// context must be an Activity, or the cast throws, and that Activity must have an action
		// bar, since getActionBar returns null without one.
		ActionBar actionbar = ((Activity)context).getActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM turns every other display option off, so the custom
		// view replaces the default title and home items.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_manual);
		View v = actionbar.getCustomView();
		
		// color is a color resource ID resolved through getColor, not an ARGB value.
		v.setBackgroundColor(context.getResources().getColor(color));

		TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
		TextView tvClose = (TextView) v.findViewById(R.id.txt_close);
		ImageView view1 = (ImageView) v.findViewById(R.id.img_back);

		tvTitle.setText(title);

		// Close finishes the Activity that owns the clicked view, which is the one whose action
		// bar was set up here.
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity)view.getContext()).finish();
			}
		});
	}
	
	/**
	 * 檢查網路是否連線
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		boolean isMobile = false;
		boolean isWifi = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Walks every network the manager reports rather than only the active one; only Wi-Fi and
		// mobile types are counted, so a connection of any other type leaves the result false.
		NetworkInfo[] infoAvailableNetworks = manager.getAllNetworkInfo();

		if(infoAvailableNetworks != null)
		{
			for(NetworkInfo network:infoAvailableNetworks)
			{
				if(network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected()&&
						network.isAvailable())
					isWifi = true;
				if(network.getType() == ConnectivityManager.TYPE_MOBILE && network.isConnected()&& 
						network.isAvailable())
					isMobile = true;
			}
		}

		// True as soon as at least one Wi-Fi or mobile network is both connected and available.
		if(isMobile || isWifi){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 輸入日期取得格式十曆字串
	 * Ex. yyyy/MM/dd
	 * <p>English : yyyy/MM/dd
	 * <p>繁體中文 : yyyy年M月d日
	 * <p>德語法語：dd/MM/yyyy
	 * @param date
	 * @return 回傳格式十曆字串
	 */
	public static String getDateString(Context context, Date date) {
		SimpleDateFormat sdfDate = null;
		int languageDateType = languageDateType(context);

		// Type 0 uses year, month and day suffix characters with no zero padding, type 1 puts the
		// day first, and any other value gives yyyy/MM/dd; SimpleDateFormat uses the default
		// locale and time zone.
		if (languageDateType == 0) {
			sdfDate = new SimpleDateFormat("yyyy'年'M'月'd'日'");
		} else if (languageDateType == 1) {
			sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		} else {
			sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		}

		return sdfDate.format(date);
	}

	/**
	 * 輸入日期取得'時間'字串
	 * Ex. H:mm
	 * @param date
	 * @return
	 */
	public static String getTimeString(Date date) {
		// H is 0–23 without padding while mm is padded, so nine past five in the morning prints
		// 5:09 and in the evening 17:09.
		SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
		return sdfTime.format(date);
	}

	/**
	 * 取得系統語言日期格式, 產出S可以作為格式判斷屬
	 * <p>TW, CN return 0
	 * <p>DE, FR, ES, RU return 1
	 * <p>Else return 2
	 * @param context
	 * @return 要判斷的值
	 */
	public static int languageDateType(Context context) {
		// The language code comes from the use_language string resource, so it follows the app's
		// resource configuration; any code not listed keeps the default 2. For example FR gives 1,
		// so getDateString prints dd/MM/yyyy.
		int languageDateType = 2;

		if (context.getResources().getString(R.string.use_language).equals("TW")
				|| context.getResources().getString(R.string.use_language).equals("CN")) {
			languageDateType = 0;
		} else if (context.getResources().getString(R.string.use_language).equals("DE")
				|| context.getResources().getString(R.string.use_language).equals("FR")
				|| context.getResources().getString(R.string.use_language).equals("ES")
				|| context.getResources().getString(R.string.use_language).equals("RU")) {
			languageDateType = 1;
		}

		return languageDateType;
	}
	
	/**
	 * 依語言格式化最後測量日期
	 * @param strDateInuput 輸入'重上次測量紀錄'的字串
	 * @return 已格式化的日期, 解析失敗回傳空字串
	 */
	public static String formatLastCheckDateString(Context context, String strDateInuput){
		HashMap<String, String> weeks = new HashMap<String, String>();
		weeks.put("Monday", "星期一");
		weeks.put("Tuesday", "星期二");
		weeks.put("Wednesday", "星期三");
		weeks.put("Thursday", "星期四");
		weeks.put("Friday", "星期五");
		weeks.put("Saturday", "星期六");
		weeks.put("Sunday", "星期日");
		
		// Input must begin with yyyy-MM-dd'T'HH:mm:ss, read in the default time zone;
		// parse(String) ignores trailing text after the seconds, while a mismatch throws and
		// leaves the empty result.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		boolean isChinese = context.getResources().getConfiguration().locale.getCountry().equals("TW");

		SimpleDateFormat sdfWeek = null;
		SimpleDateFormat sdfDate = null;

		int languageDateType = languageDateType(context);

		// Types 0 and 1 name the weekday in the device's default locale; type 2 forces US English
		// weekday names.
		if (languageDateType == 0) {
			sdfWeek = new SimpleDateFormat("EEEE");
			sdfDate = new SimpleDateFormat("yyyy'年'M'月'd'日'");
		} else if (languageDateType == 1) {
			sdfWeek = new SimpleDateFormat("EEEE");
			sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		} else {
			sdfWeek = new SimpleDateFormat("EEEE", Locale.US);
			sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		}

		// HH pads the hour, so the time part is always two digits, colon, two digits.
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		
		String strDateOutput = "";
		
		try {
			Date ddate = sdf.parse(strDateInuput);
			String strDate = sdfDate.format(ddate);
			String strWeek = sdfWeek.format(ddate);
			
			strDateOutput = sdfTime.format(ddate);
			// Output reads date, weekday, then 24-hour time, for example yyyy/MM/dd, Monday 14:05
			// under type 2.
			strDateOutput = strDate + ", " + strWeek + " " + strDateOutput;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Returns "" when parsing failed, since strDateOutput is only replaced inside the try.
		return strDateOutput;
	}
	
	/**
	 * Turns a seven-bit weekday mask into a label, bit 0 (1) being Monday through bit 6 (64)
	 * Sunday; labels use the Chinese array when the locale country is TW and English abbreviations
	 * otherwise, and the last entry of each array is the separator.
	 */
	public static String getWeekString(Context context, int value) {
		String[] weeksCht = {"一", "二", "三", "四", "五", "六", "日", "、"};
		String[] weeksEng = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", ","};

		StringBuilder result = new StringBuilder("");

		boolean isCht = context.getResources().getConfiguration().locale.getCountry().equals("TW");

		String[] weeks = null;

		if(isCht) weeks = weeksCht;
		else weeks = weeksEng;
		
		// Three masks get a single word instead of a list: 127 all seven days, 31 Monday to
		// Friday, 96 Saturday and Sunday.
		if(value == 127){ //127 => 0111,1111
			if(isCht) result.append("每天");
			else result.append("Everyday");
		} else if (value == 31) {	//31 => 0001,1111
			if(isCht) result.append("平日");
			else result.append("Weekdays");
		} else if (value == 96) {	//96 => 0110,0000
			if(isCht) result.append("週末");
			else result.append("Weekend");
		} else {
			// Each set bit appends its day plus separator in Monday-first order, and bits above 64
			// are ignored; for example 5 (1 + 4) builds "Mon,Wed," before trimming.
			if((value & 1) == 1) result.append(weeks[0]).append(weeks[7]);
			if((value & 2) == 2) result.append(weeks[1]).append(weeks[7]);
			if((value & 4) == 4) result.append(weeks[2]).append(weeks[7]);
			if((value & 8) == 8) result.append(weeks[3]).append(weeks[7]);
			if((value & 16) == 16) result.append(weeks[4]).append(weeks[7]);
			if((value & 32) == 32) result.append(weeks[5]).append(weeks[7]);
			// Sunday is appended without a separator because it is the last possible entry.
			if((value & 64) == 64) result.append(weeks[6]);

			// Drops a trailing separator left when Sunday is not set, so "Mon,Wed," becomes
			// "Mon,Wed"; for 0 the builder is empty, lastIndexOf returns -1 and "" is returned.
			int index = result.lastIndexOf(weeks[7]);
			if(index >= 0 && index == result.length()-1) {
				result.delete(index, result.length());	
			}
		}

		return result.toString();
	}

	/**
	 * A Dialog with only message
	 * 
	 * @param context
	 * @param message
	 */
	public static void messageDialog(Context context, String message) {
		// Each short overload passes null for the title or images it lacks and delegates to the
		// five-argument form.
		messageDialog(context, message, null, null, null);
	}

	/**
	 * A Dialog with title
	 * 
	 * @param context
	 * @param message
	 * @param title
	 */
	public static void messageDialog(Context context, String message, String title) {
		messageDialog(context, message, title, null, null);
	}
	
	/**
	 * A Dialog with only image
	 * 
	 * @param context
	 * @param message
	 * @param image1
	 */
	public static void messageDialog(Context context, String message, Drawable image1) {
		messageDialog(context, message, null, image1, null);
	}
	
	/**
	 * A Dialog with title and image
	 * 
	 * @param context
	 * @param message
	 * @param title
	 * @param image1
	 */
	public static void messageDialog(Context context, String message, String title, Drawable image1) {
		messageDialog(context, message, title, image1, null);
	}

	/**
	 * A Dialog with two images
	 * 
	 * @param context
	 * @param message
	 * @param image1
	 * @param image2
	 */
	public static void messageDialog(Context context, String message, Drawable image1, Drawable image2) {
		messageDialog(context, message, null, image1, image2);
	}
	
	/**
	 * Builds a dialog from layout_message_dialog that only the OK button closes; the title and
	 * each image are made visible only when non-null, otherwise they keep the visibility set in
	 * the layout.
	 */
	public static void messageDialog(Context context, String message, String title, Drawable image1, Drawable image2){
		final Dialog dialog= new Dialog(context,
				R.style.common_dialog);
		
		dialog.setContentView(R.layout.layout_message_dialog);
		
		ImageView imgView1 = (ImageView) dialog.findViewById(R.id.image1);
		ImageView imgView2 = (ImageView) dialog.findViewById(R.id.image2);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		TextView tvMessageTitle = (TextView) dialog.findViewById(R.id.txt_message_title);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.txt_message);
		
		// Both calls are needed: the first stops touches outside from closing it, the second stops
		// the Back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		tvMessage.setText(message);
		if(title != null){ tvMessageTitle.setText(title); tvMessageTitle.setVisibility(View.VISIBLE); }
		if(image1 != null){ imgView1.setImageDrawable(image1); imgView1.setVisibility(View.VISIBLE); }
		if(image2 != null){ imgView2.setImageDrawable(image2); imgView2.setVisibility(View.VISIBLE); }

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();	
			}
		});

		dialog.show();
	}
	
	/**
	 * A system level Dialog
	 * 
	 * @param context
	 * @param message
	 * @param title
	 */
	public static void systemMessageDialog(Context context, String message, String title) {
		// Same layout and OK handling as messageDialog, but without images.
		final Dialog dialog = new Dialog(context, R.style.common_dialog);

		dialog.setContentView(R.layout.layout_message_dialog);

		// The system alert window type lets the dialog appear without an Activity window token; it
		// must be set before show() and needs the system alert window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		ImageView imgView1 = (ImageView) dialog.findViewById(R.id.image1);
		ImageView imgView2 = (ImageView) dialog.findViewById(R.id.image2);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		TextView tvMessageTitle = (TextView) dialog.findViewById(R.id.txt_message_title);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.txt_message);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		tvMessage.setText(message);
		if(title != null) {
			tvMessageTitle.setText(title); 
			tvMessageTitle.setVisibility(View.VISIBLE); 
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * 等待處理的Dialog工具
	 */
	public static Dialog showProcessingDialog(Context context) { return showProcessingDialog(context, null); }
	
	/**
	 * 等待處理的Dialog工具
	 * @param message 等待處理的訊息
	 */
	public static Dialog showProcessingDialog(Context context, String message) {
		// Non-cancelable, so the returned dialog stays until the caller calls dismiss(); with a
		// null message the layout's own text is kept.
		final Dialog dialog = new Dialog(context,
				R.style.common_dialog);
		
		dialog.setContentView(R.layout.layout_processing);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if(message != null) {
			TextView tvText = (TextView) dialog.findViewById(R.id.text);
			tvText.setText(message);
		}
		dialog.show();
		return dialog;
	}
	
	/**
	 * 沒有背景Dialog
	 * @return Dialog 須用dismiss() 取消
	 */
	public static Dialog transparentDialog(Context context) {
		// Sets no content view; it is a non-cancelable dialog styled by nodim_dialog that only a
		// dismiss() on the returned object removes.
		Dialog dialog = new Dialog(context,
				R.style.nodim_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * These overloads fill the missing title or images with null and delegate to the five-argument
	 * form.
	 */
	public static Dialog questionDialog(Context context, String message) {
		return questionDialog(context, message, null, null, null);
	}

	public static Dialog questionDialog(Context context, String message, String title) {
		return questionDialog(context, message, title, null, null);
	}

	public static Dialog questionDialog(Context context, String message, Drawable image1) {
		return questionDialog(context, message, null, image1, null);
	}

	public static Dialog questionDialog(Context context, String message, String title, Drawable image1) {
		return questionDialog(context, message, title, image1, null);
	}

	public static Dialog questionDialog(Context context, String message, Drawable image1, Drawable image2) {
		return questionDialog(context, message, null, image1, image2);
	}
	/**
	 * 詢問用的Dialog工具, 按鈕由呼叫端設定
	 * @param message 詢問的訊息
	 */
	public static Dialog questionDialog(Context context, String message, String title, Drawable image1, Drawable image2) {
		// Unlike messageDialog it wires no buttons and leaves cancelability at the Dialog default;
		// the caller finds the buttons of layout_question_dialog on the returned, already shown
		// Dialog, attaches listeners and dismisses it.
		final Dialog dialog = new Dialog(context, R.style.common_dialog);

		dialog.setContentView(R.layout.layout_question_dialog);

		ImageView imgView1 = (ImageView) dialog.findViewById(R.id.image1);
		ImageView imgView2 = (ImageView) dialog.findViewById(R.id.image2);

		TextView tvMessageTitle = (TextView) dialog.findViewById(R.id.txt_message_title);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.txt_message);

		tvMessage.setText(message);
		if(title != null){ tvMessageTitle.setText(title); tvMessageTitle.setVisibility(View.VISIBLE); }
		if(image1 != null){ imgView1.setImageDrawable(image1); imgView1.setVisibility(View.VISIBLE); }
		if(image2 != null){ imgView2.setImageDrawable(image2); imgView2.setVisibility(View.VISIBLE); }

		dialog.show();
		
		return dialog;
	}
	
	/**
	 * 
	 * 把double轉成字串, 整數時省略小數點
	 * 
	 * @param d 數字
	 * @return
	 */
	public static String doubleTrans(double d) {
		// Math.round(d) - d is zero only when d holds a whole number, so 3.0 prints "3" while 3.5
		// prints "3.5" through the default double string.
		if (Math.round(d) - d == 0) {
			return String.valueOf((long) d);
		}
		return "" + d;
	}
	
	/**
	 * 將DP轉成PX
	 * @param context
	 * @param dp
	 * @return
	 */
	public static float dpToPx(Context context, float dp){
		Resources r = context.getResources();
		
		// Density comes from Resources.getSystem(), not from the context passed in; with density
		// 2.0, 50 dp becomes 100 px.
		return Resources.getSystem().getDisplayMetrics().density * dp;
	}
	
	/**
	 * 將PX轉成DP
	 * @param context
	 * @param px
	 * @return
	 */
	public static float pxToDp(Context context, float px){
		Resources r = context.getResources();

		// Inverse of dpToPx: with density 2.0, 100 px gives 50 dp.
		float density = Resources.getSystem().getDisplayMetrics().density;
	    return (px / density);
	}
	
	/**
	 * mmHg轉kPa
	 * @param mmHg
	 * @return 小數點後一位
	 */
	public static double mmHg2kPa(double mmHg) {
		// Multiplies by ten times the per-unit factor, rounds, then divides by 10 to keep one
		// decimal: 120 mmHg → 159.98688 → 160 → 16.0 kPa.
		return (double) Math.round(mmHg * 1.333224) / 10;
	}
	
	/**
	 * kPa轉mmHg
	 * @param kPa
	 * @return
	 */
	public static int kPa2mmHg(double kPa) {
		// The int cast truncates instead of rounding: 16.0 kPa → 120.00992 → 120.
		return (int) (kPa * 7.50062);
	}
	
	/**
	 * Glucose轉換mmol/L
	 * @param mgdL
	 * @return Ex. 5.65
	 */
	public static double glucosemgdL2mmolL(double mgdL) {
		// The factor is 100 times the per-unit ratio, so dividing by 100 keeps two decimals: 100
		// mg/dL → 555 → 5.55.
		return (double) Math.round(mgdL * 5.55) / 100;
	}
	
	/**
	 * Glucose轉換mg/dL
	 * @param mmolL
	 * @return Ex. 101
	 */
	public static int glucosemmolL2mgdL(double mmolL) {
		// Truncates: 5.6 mmol/L → 100.9009 → 100.
		return (int) (mmolL * 18.018018);
	}
	
	/**
	 * Cholesterol轉換mmol/L
	 * @param mgdL
	 * @return Ex. 0.73
	 */
	public static double cholesterolmgdL2mmolL(double mgdL) {
		// Two decimals as in the glucose case: 200 mg/dL → 518 → 5.18.
		return (double) Math.round(mgdL * 2.59) / 100;
	}
	
	/**
	 * Cholesterol轉換mg/dL
	 * @param mmolL
	 * @return Ex. 184
	 */
	public static int cholesterolmmolL2mgdL(double mmolL) {
		// Truncates: 5.0 mmol/L → 193.05 → 193.
		return (int) (mmolL * 38.610039);
	}
	
	/**
	 * kg轉成lb
	 * @param kg
	 * @return
	 */
	public static double kg2lb(double kg) {
		// Rounds half the pound value to a tenth and then doubles it, so results move in steps of
		// 0.2 lb: 70 kg → 771.61 → 772 → 77.2 → 154.4.
		return (double) Math.round(kg * 11.023) / 10 * 2;
	}
	public static double normalkg2lb(double kg) {
		// Plain one-decimal rounding: 70 kg → 1543.2358 → 1543 → 154.3 lb.
		return (double) Math.round(kg * 22.0462262) / 10;
	}
	
	/**
	 * lb轉成kg
	 * @param lb
	 * @return
	 */
	public static double lb2kg(double lb) {
		// 154 lb → 698.53 → 699 → 69.9 kg.
		return (double) Math.round(lb * 4.5359237) / 10;
	}
	
	/**
	 * kg轉成st
	 * @param kg
	 * @return
	 */
	public static double kg2st(double kg) {
		// 70 kg → 110.23 → 110 → 11.0 st.
		return (double) Math.round(kg * 1.57473044) / 10;
	}
	
	/**
	 * st轉成kg
	 * @param st
	 * @return
	 */
	public static double st2kg(double st) {
		// 11 st → 698.53 → 699 → 69.9 kg.
		return (double) Math.round(st * 63.5029318) / 10;
	}
	
	/**
	 * C轉成F
	 * @param C
	 * @return
	 */
	public static double C2F(double C) {
		// Scales by 10 before rounding to keep one decimal: 37 °C → 98.6 → 986 → 98.6 °F.
		return (double) Math.round(((9 * C) / 5 + 32) * 10) / 10;
	}
	
	/**
	 * F轉成C
	 * @param F
	 * @return
	 */
	public static double F2C(double F) {
		// 98.6 °F gives about 36.99999, which the ×10 and round turn into 370 and then 37.0 °C.
		return (double) Math.round(((F - 32) * 5 / 9) * 10) / 10;
	}
	
	/**
	 * cm轉成feet
	 * @param cm
	 * @return
	 */
	public static double cm2feet(double cm) {
		// Multiplies by 10 before dividing by the centimetres per foot, so the result has one
		// decimal: 170 cm → 55.77 → 56 → 5.6 ft.
		return (double) Math.round((cm * 10) / 30.48) / 10;
	}
	
	/**
	 * feet轉成cm
	 * @param feet
	 * @return
	 */
	public static double feet2cm(double feet) {
		// 5.6 ft → 1706.88 → 1707 → 170.7 cm.
		return (double) Math.round(feet * 304.8) / 10;
	}
	
	/**
	 * Checks that the given String is a valid Email address pattern.
	 * 
	 * @param email String to check 
	 * @return true if the entire region sequence matches the pattern, otherwise false
	 */
	public static boolean checkEmailAddress(String email) {
		// matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, not just a part of
		// it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * 把圖片照目標大小縮放, 沒有裁剪
	 * @param bmp
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int newWidth, int newHeight){
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// Width and height scale independently, so the aspect ratio can change: 200x100 to 50x50
		// uses 0.25 and 0.5.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
				matrix, false); 
		
		return resizedBmp;
	}
	
	/**
	 * 把圖片照目標大小縮放, 有裁剪
	 * @param bmp
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap resizeBitmap2(Bitmap bmp, int newWidth, int newHeight){
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		float scale = 1;

		// Takes the larger scale so both sides reach at least the target and one side overflows to
		// be cropped: 200x100 to 50x50 has scales 0.25 and 0.5, picks 0.5 and gives 100x50.
		if(scaleWidth > scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap resizedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);

		width = resizedBmp.getWidth();
		height = resizedBmp.getHeight();

		Bitmap resultBmp;
		// Crops from the middle of the overflowing side: in that example the else branch starts at
		// x = 100/2 - 50/2 = 25 and keeps 50 columns at the full height of 50.
		if(scaleWidth > scaleHeight) {
			resultBmp = Bitmap.createBitmap(resizedBmp, 0, height/2 - width/2, width, newHeight);
		} else {
			resultBmp = Bitmap.createBitmap(resizedBmp, width/2 - height/2, 0, newWidth, height);
		}
		
		return resultBmp;
	}
	
	/**
	 * 在圓圈內裁剪圖片
	 * @param bmp
	 * @param color
	 * @return
	 */
	public static Bitmap cutBitmapCircle(Bitmap bmp, int color){
		// A transparent ARGB_8888 bitmap the size of the source receives the result.
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
				bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);

		// The circle is centred with a radius of half the width, so for a non-square source its
		// size follows the width.
		canvas.drawCircle(bmp.getWidth() / 2,
				bmp.getHeight() / 2,
				bmp.getWidth() / 2, paint);

		// SRC_IN keeps source pixels only where the circle already put alpha, so everything
		// outside it becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bmp, rect, rect, paint);
		
		// The transfer mode is cleared before the same circle is drawn again as a 2 px outline in
		// color over the edge.
		paint.setXfermode(null);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawCircle(bmp.getWidth() / 2,
				bmp.getHeight() / 2,
				bmp.getWidth() / 2, paint);
		
		return output;
	}
	
	/**
	 * 把在View的影像轉換成Bitmap
	 * @return
	 */
	public static Bitmap viewToBitmap(View view){
		// The view must already be laid out; a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	
	/**
	 * 把Bitmap存成Uri
	 * 轉換成Uri 放入intent.putExtra(Intent.EXTRA_STREAM, uri2Image);
	 * @return
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	  // Inserts the bitmap into the shared MediaStore image collection titled "Title"; the
	  // returned string is a content URI meant for EXTRA_STREAM.
	  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	  return Uri.parse(path);
	}
	
	/**
	 * 判別外部儲存空間(SD card)是否已掛載
	 * @return true if the external storage is mounted
	 */
	public static boolean hasSDCard(){
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 把Bitmap直接存在優先External再內部空
	 * @param bmp
	 * @param filename
	 * @return
	 */
	public static File saveBmpToExternal(Bitmap bmp, String filename){
		File dirRoot;

		// Falls back to Environment.getDataDirectory() when external storage is not mounted.
		if (hasSDCard()) {
			dirRoot = new File(Environment.getExternalStorageDirectory(), "");
		} else {
			dirRoot = Environment.getDataDirectory();
		}

		dirRoot = new File(dirRoot, "Drameza");
		// Continues only if the folder exists or was just created; otherwise null is returned.
		if (dirRoot.exists() || dirRoot.mkdirs()) {
			File file = new File(dirRoot, filename);
			// An existing file of the same name is removed first so the write replaces it.
			file.delete();

			try {
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				return file;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * 把Bitmap存在Internal Cache
	 * @param bmp
	 * @param filename
	 * @return
	 */
	public static File saveBmpToInternalCache(Context context, Bitmap bmp, String filename){
		File cacheDir = context.getCacheDir();

		// getCacheDir can return null, in which case nothing is written and null is returned.
		if (cacheDir == null) { return null; }

		// mkdir creates one level and its result is not checked; a failure surfaces as
		// FileNotFoundException below and a null return.
		if(!cacheDir.exists()){
			cacheDir.mkdir();
		}

		Log.d(TAG, "Cache dir = " + (cacheDir.getAbsolutePath()));

		// Images go into a shareimages subfolder; FileOutputStream overwrites a file of the same
		// name.
		File shareImageDir = new File(cacheDir, "shareimages");

		if (!shareImageDir.exists()) {
			shareImageDir.mkdir();
		}

		File cachedImage = new File(shareImageDir, filename);

		try {
			FileOutputStream fos = new FileOutputStream(cachedImage);

			// compress the bitmap but keep in mind that PNG is lossless ;)
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

			// make sure all data is written out
			fos.close();

			return cachedImage;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 把Bitmap存在Internal
	 * @param bmp
	 * @param filename
	 * @return
	 */
	public static File saveBmpToInternal(Context context, Bitmap bmp, String filename){
		// Same flow as saveBmpToInternalCache, but under getFilesDir, which the system does not
		// trim the way it can trim the cache directory.
		File cacheDir = context.getFilesDir();

		Log.d(TAG, "Cache dir = " + (cacheDir.getAbsolutePath()));
		
		File shareImageDir = new File(cacheDir, "shareimages");

		if (!shareImageDir.exists()) {
			shareImageDir.mkdir();
		}

		File cachedImage = new File(shareImageDir, filename);

		try {
			FileOutputStream fos = new FileOutputStream(cachedImage);

			// compress the bitmap but keep in mind that PNG is lossless ;)
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

			// make sure all data is written out
			fos.close();

			return cachedImage;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Share check result
	 * @param context
	 * @param shareText
	 * @param shareLink
	 * @param shareUri With image
	 */
	public static void shareCheckResult(final Context context, final String shareText, final String shareLink, final Uri shareUri){
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.setContentView(R.layout.layout_share_selector);

		View vCancel = dialog.findViewById(R.id.btn_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Parallel arrays over the five slots of layout_share_selector: slot k uses imgIcons[k],
		// tvNames[k] and vApps[k].
		final ImageView[] imgIcons = new ImageView[5];
		final TextView[] tvNames = new TextView[5];
		final View[] vApps = new View[5];
		
		imgIcons[0] = (ImageView)dialog.findViewById(R.id.img_icon1);
		imgIcons[1] = (ImageView)dialog.findViewById(R.id.img_icon2);
		imgIcons[2] = (ImageView)dialog.findViewById(R.id.img_icon3);
		imgIcons[3] = (ImageView)dialog.findViewById(R.id.img_icon4);
		imgIcons[4] = (ImageView)dialog.findViewById(R.id.img_icon5);

		tvNames[0] = (TextView)dialog.findViewById(R.id.txt_name1);
		tvNames[1] = (TextView)dialog.findViewById(R.id.txt_name2);
		tvNames[2] = (TextView)dialog.findViewById(R.id.txt_name3);
		tvNames[3] = (TextView)dialog.findViewById(R.id.txt_name4);
		tvNames[4] = (TextView)dialog.findViewById(R.id.txt_name5);
		
		vApps[0] = dialog.findViewById(R.id.share_app1);
		vApps[1] = dialog.findViewById(R.id.share_app2);
		vApps[2] = dialog.findViewById(R.id.share_app3);
		vApps[3] = dialog.findViewById(R.id.share_app4);
		vApps[4] = dialog.findViewById(R.id.share_app5);
		
		// One AppInfo per target kind; position stays -1 until that kind is matched, then holds
		// the slot index the click handler compares against.
		final AppInfo appMms = new AppInfo();
		final AppInfo appMail = new AppInfo();
		final AppInfo appTwiter = new AppInfo();
		final AppInfo appFacebook = new AppInfo();
		final AppInfo appLine = new AppInfo();
		
		int i = 0;
		
		// Queries every activity that accepts ACTION_SEND of image/png; only those whose package
		// name passes one of five substring tests become slots.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");

		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		final List<ResolveInfo> list = new ArrayList<ResolveInfo>();

		ActivityInfo activityInfo;
		// If no activity handles the intent, nothing is wired and the dialog is never shown.
		if (resInfo.isEmpty()) {
	      
		} else {
	        for (ResolveInfo info : resInfo) {
	        	activityInfo = info.activityInfo;
	        	
	        	// The else-if chain tests kinds in this order and each kind fills at most one slot
	        	// through its isFound flag, so i ends at 5 or less and stays inside the arrays;
	        	// slots fill in the order the package manager returns activities.
	        	if (activityInfo.packageName.contains("mms")) {
	        		if(!appMms.isFound) {
		        		appMms.isFound = true;
		        		appMms.position = i;
		        		appMms.packageName = activityInfo.packageName;
		        		
		        		vApps[i].setVisibility(View.VISIBLE);
		        		// The tag carries the slot index back to the click handler.
		        		vApps[i].setTag(i);
		        		
		        		imgIcons[i].setImageDrawable(info.loadIcon(pm));
		    			tvNames[i].setText(info.loadLabel(pm));
		    			i++;
	        		}
				} else if (activityInfo.packageName.contains("android.gm")) {
					if(!appMail.isFound) {
						appMail.isFound = true;
						appMail.position = i;
						appMail.packageName = activityInfo.packageName;
		        		
		        		vApps[i].setVisibility(View.VISIBLE);
		        		vApps[i].setTag(i);
		        		
		        		imgIcons[i].setImageDrawable(info.loadIcon(pm));
		    			tvNames[i].setText(info.loadLabel(pm));
		    			i++;
					}
				} else if (activityInfo.packageName.contains("twitter")) {
					if(!appTwiter.isFound) {
						appTwiter.isFound = true;
						appTwiter.position = i;
						appTwiter.packageName = activityInfo.packageName;
		        		
		        		vApps[i].setVisibility(View.VISIBLE);
		        		vApps[i].setTag(i);
		        		
		        		imgIcons[i].setImageDrawable(info.loadIcon(pm));
		    			tvNames[i].setText(info.loadLabel(pm));
		    			i++;
					}		
				} else if (activityInfo.packageName.contains("facebook") && !activityInfo.name.contains("messenger")) {
					if(!appFacebook.isFound) {
						appFacebook.isFound = true;
						appFacebook.position = i;
						appFacebook.packageName = activityInfo.packageName;
		        		
		        		vApps[i].setVisibility(View.VISIBLE);
		        		vApps[i].setTag(i);
		        		
		        		imgIcons[i].setImageDrawable(info.loadIcon(pm));
		    			tvNames[i].setText(info.loadLabel(pm));
		    			i++;
					}
				} else if(activityInfo.packageName.contains("jp.naver.line.android")) {
					if(!appLine.isFound) {
						appLine.isFound = true;
						appLine.position = i;
						appLine.packageName = activityInfo.packageName;
		        		
		        		vApps[i].setVisibility(View.VISIBLE);
		        		vApps[i].setTag(i);
		        		
		        		imgIcons[i].setImageDrawable(info.loadIcon(pm));
		    			tvNames[i].setText(info.loadLabel(pm));
		    			i++;
					}
				}
	        }
	        
	        // One listener serves all five slots and builds a fresh intent on each click.
	        View.OnClickListener onAppClicked = new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/png");
					
		            // Lets the receiving activity read shareUri through the intent.
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		            // Comparing the slot index from the tag with each AppInfo.position picks the
		            // target; the -1 of an unmatched kind never equals a slot index.
		            final Integer position = (Integer)view.getTag();
		            
		            // Dims the pressed icon for 100 ms as feedback; Handler() binds to the current
		            // thread's looper, which is the UI thread for click callbacks.
		            imgIcons[position].setAlpha(0.5f);
		            
		            new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							imgIcons[position].setAlpha(1.0f);
						}
					}, 100);
		            
		            
		            // The first kind receives its text in the sms_body extra; like the next three
		            // kinds, its package is also granted read access to shareUri directly.
		            if (position == appMms.position) {
		            	
		            	intent.setPackage(appMms.packageName);
		                
		            	intent.putExtra("sms_body", shareText + shareLink);
		                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
		                context.grantUriPermission(appMms.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                
		                context.startActivity(intent);
		            } else if (position == appMail.position) {
		            	intent.setPackage(appMail.packageName);
		            	
		            	intent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
		            	intent.putExtra(Intent.EXTRA_STREAM, shareUri);

		            	context.grantUriPermission(appMail.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		                context.startActivity(intent);
		            } else if (position == appTwiter.position) {
		            	intent.setPackage(appTwiter.packageName);
		            	
		            	intent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
		            	intent.putExtra(Intent.EXTRA_STREAM, shareUri);
		            	
		            	context.grantUriPermission(appTwiter.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            	
		            	context.startActivity(intent);
		            } else if (position == appFacebook.position) {
		            	
		            	intent.setPackage(appFacebook.packageName);
		            	
		            	// The fourth kind receives only the link, without shareText.
		            	intent.putExtra(Intent.EXTRA_TEXT, shareLink);
		            	intent.putExtra(Intent.EXTRA_STREAM, shareUri);
		            	
		            	context.grantUriPermission(appFacebook.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            	
		            	context.startActivity(intent);
		            } else if (position == appLine.position) {
		            	// The fifth kind is launched by explicit package and class instead of
		            	// setPackage, and receives only the image.
		            	String PACKAGE_NAME = "jp.naver.line.android";
		        		String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
		        		
		        		intent.setClassName(PACKAGE_NAME, CLASS_NAME);
		        		
		        		intent.setType("image/png");
		        		
		        		intent.putExtra(Intent.EXTRA_STREAM, shareUri);
		        		context.startActivity(intent);
		            }
		            
		            // The dialog closes after every click, whether or not the index matched a
		            // target.
		            dialog.dismiss();
		        }
		    };
	        
		    vApps[0].setOnClickListener(onAppClicked);
		    vApps[1].setOnClickListener(onAppClicked);
		    vApps[2].setOnClickListener(onAppClicked);
		    vApps[3].setOnClickListener(onAppClicked);
		    vApps[4].setOnClickListener(onAppClicked);
	        
	        dialog.show();      
	     }
	}
	
	/**
	 * Check the date is past date or future date
	 * @param year
	 * @param month
	 * @param day
	 * @return if it is past date return true; if it is not past date return false
	 */
	public static boolean correctDateOrNot(int year, int month, int day) {
		boolean isCorrect = true;
		
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to compare with the 1-based month argument.
		int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		// True when the date is today or earlier, compared field by field: a later year fails, a
		// later month in the current year fails, and a later day in the current month fails.
		isCorrect = year <= nowYear
				&& (year != nowYear || month <= nowMonth)
				&& (year != nowYear || month != nowMonth || day <= nowDay);
		
		return isCorrect;
	}
	
	/**
	 * Check the date and time is past or future
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @return if date and time is correct it will return true
	 */
	public static boolean correctTimeOrNot(int year, int month, int day, int hour, int minute) {
		boolean isCorrect = true;
		
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
		
		// && binds tighter than ||, so the last term reads: not today, or an earlier hour, or the
		// same hour with a minute not after now; the current minute counts as valid.
		isCorrect = year <= nowYear
				&& (year != nowYear || month <= nowMonth)
				&& (year != nowYear || month != nowMonth || day <= nowDay)
				&& (year != nowYear || month != nowMonth || day != nowDay || hour <= nowHour 
				&& (hour != nowHour || minute <= nowMinute));
		
		return isCorrect;
	}
	
	/**
	 * To calculate the age by birthday
	 * 
	 * @param birthday (birthday should be format: yyyy/mm/dd)
	 * @return the +Age
	 */
	public static int birthdayToAge(String birthday) {
		int age = 0;
		
		int todayyear = Calendar.getInstance().get(Calendar.YEAR);
		// Only the first four characters are read as the year, so the result is this year minus
		// the birth year regardless of month and day; input shorter than four characters throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		int BDyear = Integer.parseInt(birthday.substring(0, 4));
		
		
		age = todayyear - BDyear;
		
		return age;
	}
	
	/**
	 * 隱藏軟體鍵盤
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideInputKeyboard(Context context, View view){
		
		InputMethodManager imm =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to close.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		
	}
	
	/**
	 * Read Profile image for Personal Data and NavigationDrawer use
	 * 
	 * @param context
	 * @param filepath
	 * @param color
	 * @return
	 */
	public static Bitmap readProfileImage(Context context, String filepath, int color) {
		Bitmap bmp = null;
		
		try {
			// openFileInput opens a file in the app's private files directory, so filepath is a
			// file name there, not an absolute path.
			FileInputStream fis = context.openFileInput(filepath);
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or undecodable file returns null unchanged; otherwise the image is cropped to
		// a 50 dp square and cut into a circle outlined in color.
		if(bmp != null) {
			Bitmap bmpPhoto = Util.resizeBitmap2(bmp, (int)(Util.dpToPx(context, 1) * 50), (int)(Util.dpToPx(context, 1) * 50));
			bmp = Util.cutBitmapCircle(bmpPhoto, color);
		}
		return bmp;
	}
	
	/**
	 * Read Profile Image from URL
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
	        // Blocking network I/O, so it must run off the main thread; connect and each read time
	        // out after 5 s, and any failure leads to a null return.
	        URL url = new URL(imageUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setConnectTimeout(5000);
	        connection.setReadTimeout(5000);

	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Disconnecting in finally releases the connection on success and failure alike.
	        if (connection != null) connection.disconnect();
	    }

	    return bitmap;
	}
	
	/**
	 * Parses yyyy-MM-dd'T'HH:mm:ss and describes the time since then: a day or more prints
	 * month/day and time, under a day whole hours ago, under an hour whole minutes ago. For
	 * example 90 minutes gives 1 followed by the hours-ago string, and 30 minutes gives 30
	 * followed by the minutes-ago string.
	 */
	public static String formatDateString(Context context, String date) {
		String result = "";
		
		// Milliseconds in a day, an hour and a minute; the products fit in int before being
		// widened.
		long m_lDayMillis = 24 * 3600 * 1000;
		long m_lHourMillis = 3600 * 1000;
		long m_lMinuteMillis = 60 * 1000;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				 
		Date ddate;
		try {
			ddate = sdf.parse(date);
			String ldate = String.valueOf(ddate.getTime());
			long current = System.currentTimeMillis();
			long elapsed = 0;
			
			if(ldate != null)  {
				elapsed = current - Long.parseLong(ldate);
				
				// Integer division truncates, so 23 h 59 min still counts as hours; a time in the
				// future makes elapsed negative, which always lands in the minutes branch with a
				// zero or negative count.
				if(elapsed / m_lDayMillis > 0){
					result = DateFormat.format("MM/dd HH:mm", ddate).toString();
				} else {
					long hours = elapsed / m_lHourMillis;
					if(hours > 0) {
						result = hours + context.getString(R.string.str_reminder_hours_ago);
					} else {
						long mins = elapsed / m_lMinuteMillis;
						result = mins + context.getString(R.string.str_reminder_mins_ago);
					}
				}
			}
		} catch (Exception e) {
			// 解析失敗時回傳空字串
		}
		return result;
	}

}
