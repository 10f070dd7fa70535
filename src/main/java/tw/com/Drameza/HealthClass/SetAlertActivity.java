/*
 * Lets a user flip five on/off settings (power, remind, target, publish, token), stores them in
 * the user-setting provider row for the account, and syncs them with a server. onCreate loads that
 * row, paints the switches, and for non-guests asks the server for its copy. The callback writes
 * the server copy back into the provider, reloads it and repaints. Saving writes the row,
 * reschedules or cancels reminder alarms when the remind switch changed, then uploads; a
 * successful upload by an organizer whose token switch changed chains into a token register or
 * delete request. Network calls run on worker threads and report through onHttpCallBack, which
 * hops to the UI thread.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.DBHelper;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

public class SetAlertActivity extends Activity implements HttpCallBack
{
    private final static String TAG = "DrameZa";

    /**
     * Request codes stored in m_intHttpCode just before a server call; callbacks reset it to 0.
     */
    private static final int HTTP_GET_USERSETTING = 1;
    private static final int HTTP_UPDATE_USERSETTING = 2;

    private String m_strAccount = "";
    private String m_strPassword = "";

    private Dialog m_Dialog;
    private ImageView m_imgPower;
    private ImageView m_imgRemind;
    private ImageView m_imgTarget;
    private ImageView m_imgPublish;
    private ImageView m_imgToken;
    /**
     * Switch states are 0 for off and 1 for on, and they index m_intResId directly, so any other
     * value stored in the provider or sent by the server would throw when the switches are
     * painted.
     */
    int m_intPowerType;
    int m_intRemindType;
    int m_intTargetType;
    private int m_intPublishType;
    private int m_intTokenType;
    /**
     * Token switch state as last confirmed by the server; updateToken and the upload callback
     * compare it with m_intTokenType to decide whether a token request is needed.
     */
    private int m_intTokenType_init;
    boolean m_isOrganizer;
    boolean m_isGuest;

    /**
     * Unit or type choices that this screen does not edit; they are loaded from the provider only
     * so uploadData can send the full setting set back unchanged.
     */
    int m_intTempType;
    int m_intHeightType;
    int m_intWeightType;
    int m_intGlucoseType;
    int m_intBpType;

    /**
     * Remind switch state when last loaded or saved; the save handler compares against it so
     * alarms are only touched when the switch actually changed.
     */
    int initialAlarmState;
    /**
     * Index 0 is the off image and index 1 the on image, matching the 0/1 switch states.
     */
    int[] m_intResId = new int[]{ R.drawable.switch_off, R.drawable.switch_on };

    int m_intHttpCode = 0;

    /**
     * Device token comes from local storage; server token is the value last accepted by the
     * server, kept in default shared preferences under "Server Token".
     */
    String m_strDeviceToken = "";
    String m_strServerToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCustomActionBar();

        setContentView(R.layout.layout_setting_alert);

        m_imgPower = (ImageView)findViewById(R.id.img_switch_battery);
        m_imgRemind = (ImageView)findViewById(R.id.img_switch_measurement);
        m_imgTarget = (ImageView)findViewById(R.id.img_switch_goal);

        // Callers must pass Account, Password, isGuest and isOrganizer extras; the flags decide
        // which rows are shown and whether any server traffic happens.
        Bundle bd = getIntent().getExtras();
        m_strAccount = bd.getString("Account");
        m_strPassword = bd.getString("Password");
        m_isGuest = bd.getBoolean("isGuest");
        m_isOrganizer = bd.getBoolean("isOrganizer");

        m_imgPublish = (ImageView)findViewById(R.id.img_switch_publish);
        m_imgToken = (ImageView)findViewById(R.id.img_switch_token);

        View vTokenLayout = findViewById(R.id.layout_token);
        View vPublishLayout = findViewById(R.id.layout_publish);
        // The token row only shows for organizers who are not guests, and guests also lose the
        // publish row; INVISIBLE keeps the rows' space in the layout.
        if(!m_isOrganizer || m_isGuest){
            vTokenLayout.setVisibility(View.INVISIBLE);
        }
        if(m_isGuest){
            vPublishLayout.setVisibility(View.INVISIBLE);
        }

        m_strDeviceToken = DBHelper.getC2DMRegId(this);
        Log.d(TAG, "Device token = " + m_strDeviceToken);
        // readData must run before setupResources, because the switches are painted from the
        // states it loads.
        readData();
        setupResources();

        //get user setting from server
        if(!m_isGuest){
            // Guests work only from the local provider row and never contact the server here.
            getUserSetting();
        }
    }

    /**
     * Paints every switch from its current state and installs click listeners. Each listener only
     * flips the field between 0 and 1 and repaints; nothing is stored until Save. Calling this
     * again after a server reload simply replaces the listeners.
     */
    private void setupResources()
    {
        m_imgPower.setImageResource(m_intResId[m_intPowerType]);
        m_imgRemind.setImageResource(m_intResId[m_intRemindType]);
        m_imgTarget.setImageResource(m_intResId[m_intTargetType]);
        m_imgPublish.setImageResource(m_intResId[m_intPublishType]);
        m_imgToken.setImageResource(m_intResId[m_intTokenType]);

        m_imgPower.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_intPowerType == 0){
                    m_intPowerType = 1;
                }else{
                    m_intPowerType = 0;
                }

                m_imgPower.setImageResource(m_intResId[m_intPowerType]);
            }
        });

        m_imgRemind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_intRemindType == 0){
                    m_intRemindType = 1;
                }else{
                    m_intRemindType = 0;
                }

                m_imgRemind.setImageResource(m_intResId[m_intRemindType]);
            }
        });

        m_imgTarget.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_intTargetType == 0){
                    m_intTargetType = 1;
                }else{
                    m_intTargetType = 0;
                }

                m_imgTarget.setImageResource(m_intResId[m_intTargetType]);
            }
        });

        m_imgPublish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_intPublishType == 0){
                    m_intPublishType = 1;
                }else{
                    m_intPublishType = 0;
                }

                m_imgPublish.setImageResource(m_intResId[m_intPublishType]);
            }
        });

        m_imgToken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(m_intTokenType == 0){
                    m_intTokenType = 1;
                }else{
                    m_intTokenType = 0;
                }

                m_imgToken.setImageResource(m_intResId[m_intTokenType]);
            }
        });
    }

    /**
     * Replaces the action bar with a custom view holding back, title and save controls. Back
     * returns RESULT_CANCELED without saving, so unsaved switch flips are dropped.
     */
    private void setCustomActionBar()
    {
        final ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_setting);
        View v = actionbar.getCustomView();

        View vBack = v.findViewById(R.id.img_back);
        TextView tvSave = (TextView)v.findViewById(R.id.txt_save);

        TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
        tvTitle.setText(getResources().getString(R.string.str_setting_alert_title));

        vBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // RESULT_OK is set before any server work, so the caller sees success even if the
                // upload later fails.
                setResult(Activity.RESULT_OK);
                saveData();

                // Only a real change of the remind switch touches alarms: 1 to 0 cancels every
                // active reminder, 0 to 1 reschedules every one. Updating initialAlarmState
                // afterwards keeps a second Save from repeating the work.
                if(initialAlarmState != m_intRemindType){
                    if(initialAlarmState == 1 && m_intRemindType == 0){
                        resetAlarm(false);
                    }else if(initialAlarmState == 0 && m_intRemindType == 1){
                        resetAlarm(true);
                    }
                }
                initialAlarmState = m_intRemindType;

                // Guests get their confirmation right away since there is nothing to upload;
                // others see it only after the server replies.
                if(m_isGuest){
                    Util.messageDialog(SetAlertActivity.this, getString(R.string.str_save_success));
                }else{
                    uploadData();
                }
            }
        });
    }

    /**
     * Walks the account's reminder rows with BEUSE = 1 and either schedules or cancels the alarm
     * for each. Column 0 is the row id, column 4 the weekday bit mask, column 5 the time as
     * "hour:minute" text.
     */
    private void resetAlarm(boolean reset)
    {
        String account = m_strAccount;

        String selection = "ACCOUNT= ? and BEUSE = 1";
        Cursor c = getContentResolver().query(RemindDataTable.CONTENT_URI, RemindDataTable.Projection, selection, new String[]{ account }, "ID DESC");
        if(reset){
            if (c.moveToFirst())
            {
                for (int i = 0; i < c.getCount(); i++)
                {
                    c.moveToPosition(i);

                    int id = c.getInt(0);
                    int value = c.getInt(4);
                    String strTime = c.getString(5);

                    // Splits the time around the colon, for example "7:30" gives hour 7 and minute
                    // 30.
                    String strHour = strTime.substring(0, strTime.indexOf(":"));
                    String strMinute = strTime.substring(strTime.indexOf(":") + 1);
                    int hour = Integer.parseInt(strHour);
                    int minute = Integer.parseInt(strMinute);

                    setAlarm(id, value, hour, minute);
                }
            }
        }else{
            if(c.moveToFirst()){
                for (int i = 0; i < c.getCount(); i++)
                {
                    c.moveToPosition(i);
                    int id = c.getInt(0);
                    Intent intent = new Intent();
                    intent.setAction("tw.com.Drameza.action.AL_ACTION");
                    intent.putExtra("ID", id);
                    // Cancelling works because this PendingIntent matches the one made in
                    // setAlarm: same action and request code (the row id). Intent matching ignores
                    // extras.
                    PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, 0);
                    AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                }
            }
        }
        c.close();
    }

    /**
     * Schedules one reminder at the next matching weekday and time. Any earlier alarm for the same
     * id is cancelled first, so each reminder has at most one pending alarm.
     */
    private void setAlarm(int id, int value, int hour, int minute)
    {
        Intent intent = new Intent();
        intent.setAction("tw.com.Drameza.action.AL_ACTION");
        intent.putExtra("ID", id);
        PendingIntent pi = PendingIntent.getBroadcast(this, id, intent, 0);
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        Calendar calendar = Calendar.getInstance();
        // Shifts DAY_OF_WEEK (Sunday 1 to Saturday 7) so Monday maps to bit 0 and Sunday to bit 6
        // of the value mask.
        int iDayOfWeekNow = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int iHourNow = calendar.get(Calendar.HOUR_OF_DAY);
        int iMinuteNow = calendar.get(Calendar.MINUTE);

        // Eight days are scanned so today's weekday is checked again a week ahead when today's
        // time has already passed. If no bit in value is set, iDaysAfter stays 8 and no alarm is
        // set.
        int iDaysAfter = 8;
        for(int i = 0; i < 8; i++)
        {
            int index = (i + iDayOfWeekNow) % 7;
            int BAND = 1 << index;
            if((value & BAND) == BAND)
            {
                // Compares minutes from the start of today. Example: Wednesday 10:00 gives
                // iDayOfWeekNow 2 and now 600. With value 5 (Monday and Wednesday) at 9:00, i=0
                // gives 540, which is not later. Days 1 to 4 have no bit. i=5 is Monday with 7740,
                // so the alarm is five days ahead.
                if((i * 24 + hour) * 60 + minute > iHourNow * 60 + iMinuteNow)
                {
                    //i = 7 means valid after 7 days
                    iDaysAfter = i;
                    break;
                }
            }
        }

        Log.d(TAG, "Remind after " + iDaysAfter + " days");
        if(iDaysAfter < 8)
        {
            calendar.add(Calendar.DATE, iDaysAfter);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Log.d(TAG, "Remind time: " + calendar.getTime().toString());

            long lTime = calendar.getTimeInMillis();
            // RTC_WAKEUP fires at wall-clock time and can wake the device; the receiver is the
            // broadcast for the AL_ACTION action.
            am.set(AlarmManager.RTC_WAKEUP, lTime, pi);
        }
    }

    /**
     * Starts a background fetch of the server's settings behind a processing dialog; the dialog is
     * dismissed in onHttpCallBack. With no network nothing happens and the local values stay on
     * screen.
     */
    private void getUserSetting()
    {
        if(Util.isNetworkAvailable(this))
        {
            m_Dialog = Util.showProcessingDialog(SetAlertActivity.this, getString(R.string.str_read_user_data));

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Device code 1 is sent by default and 2 when the resource configuration's
                    // country is CN.
                    int device = 1;
                    String strCountry = getResources().getConfiguration().locale.getCountry();
                    if (strCountry.equals("CN")) {
                        device = 2;
                    }
                    m_intHttpCode = HTTP_GET_USERSETTING;
                    SOAP.getUserSettingV2(SetAlertActivity.this, m_strAccount, m_strPassword, device);
                }
            }).start();
        }
    }

    /**
     * Loads the provider row for the account into the fields by fixed column positions (publish by
     * name). It also derives the token switch and records the baseline values used later for
     * change detection.
     */
    private void readData()
    {
        String selection = "Account= ?";

        Cursor c = getContentResolver().query(UserSettingTable.CONTENT_URI, null, selection, new String[]{ m_strAccount }, "Account DESC");
        if (c.moveToFirst())
        {
            c.moveToPosition(0);

            m_intWeightType = c.getInt(3);
            m_intHeightType = c.getInt(4);
            m_intBpType = c.getInt(1);
            m_intGlucoseType = c.getInt(2);
            m_intTempType = c.getInt(5);

            m_intPowerType = c.getInt(6);
            m_intRemindType = c.getInt(7);
            m_intTargetType = c.getInt(8);
            m_intPublishType = c.getInt(c.getColumnIndex("SetPublish"));

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            m_strServerToken = sharedPrefs.getString("Server Token", "");
            Log.d(TAG, "Server token = " + m_strServerToken);
            // The token switch shows on only when a non-empty server token equals this device's
            // token.
            if(m_strServerToken.equals(m_strDeviceToken) && !m_strServerToken.isEmpty())
            {
                m_intTokenType = 1;
            }
            else
            {
                m_intTokenType = 0;
            }
            m_intTokenType_init = m_intTokenType;
        }
        else
        {
            // No stored row means everything starts off except publish and token, which start on.
            m_intTempType = 0;
            m_intHeightType = 0;
            m_intWeightType = 0;
            m_intGlucoseType = 0;
            m_intBpType = 0;

            m_intTargetType = 0;
            m_intRemindType = 0;
            m_intPowerType = 0;

            m_intPublishType = 1;
            m_intTokenType_init = 1;    //預設為開
            m_intTokenType = 1;
        }

        c.close();

        initialAlarmState = m_intRemindType;
    }

    /**
     * Writes only the four switches, plus Token for organizers, into the account's row. An empty
     * token is stored when the token switch is off. The type columns are left as they are.
     */
    private void saveData()
    {
        Uri uri = UserSettingTable.CONTENT_URI;
        String selection = "Account= ?";

        ContentValues values = new ContentValues();
        values.clear();
        values.put("SetPower", m_intPowerType);
        values.put("SetRemind", m_intRemindType);
        values.put("SetTarget", m_intTargetType);
        values.put("SetPublish", m_intPublishType);

        if(m_isOrganizer)
        {
            String strToken = "";
            if (m_intTokenType == 1)
            {
                strToken = m_strDeviceToken;
            }
            values.put("Token", strToken);
        }

        getContentResolver().update(uri, values, selection, new String[]{ m_strAccount });
    }

    /**
     * Writes the server's JSON array into the account's provider row. If the array is empty or
     * fails to parse, the defaults here are written (types 0, switches 1). With several elements,
     * the last one parsed wins.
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

                // The value is discarded; the read only throws when "token" is absent, which jumps
                // to the catch with this element's settings already assigned but the blank-publish
                // fallback skipped.
                c.getString("token");   //dummy

                // A blank publish value from the server falls back to on.
                if(strSetPublish.trim().isEmpty())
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

        getContentResolver().update(uri, values, selection, new String[]{ m_strAccount });
    }

    /**
     * Sends every setting, including the unedited types, in one call on a worker thread. The
     * processing dialog stays up until the reply arrives in onHttpCallBack. Without network it
     * only shows an error; the local row was already written by saveData.
     */
    private void uploadData()
    {
        if(Util.isNetworkAvailable(SetAlertActivity.this))
        {
            m_Dialog = Util.showProcessingDialog(SetAlertActivity.this, getString(R.string.str_synchronizing));

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    SOAP.setUserSettingV3(SetAlertActivity.this, m_strAccount, m_strPassword, m_intBpType, m_intGlucoseType, m_intWeightType, m_intHeightType, m_intTempType, m_intPowerType, m_intRemindType, m_intTargetType, m_intPublishType);
                }
            }).start();
        }
        else
        {
            Util.messageDialog(SetAlertActivity.this, getString(R.string.str_http_network_error));
        }
    }

    /**
     * Registers or deletes the push token only when the token switch differs from its confirmed
     * value. It runs after a successful settings upload, so the upload's processing dialog is
     * still showing and is closed by the token callback.
     */
    private void updateToken()
    {
        // 判斷網路
        if (Util.isNetworkAvailable(SetAlertActivity.this))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Turning off deletes the token the server knows (m_strServerToken), not the
                    // device's current one. The zh language with CN country uses the PN variants,
                    // every other locale uses the Gcm variants.
                    if(m_intTokenType == 0 && m_intTokenType_init == 1)
                    {
                        String strLanguage = Locale.getDefault().getLanguage();
                        String strCountry = Locale.getDefault().getCountry();
                        if (strLanguage.equals("zh") && strCountry.equals("CN"))
                        {
                            SOAP.deletePNToken(SetAlertActivity.this, m_strAccount, m_strPassword, m_strServerToken);
                        }
                        else
                        {
                            SOAP.deleteGcmToken(SetAlertActivity.this, m_strAccount, m_strPassword, m_strServerToken);
                        }
                    }
                    else if (m_intTokenType == 1 && m_intTokenType_init == 0)
                    {
                        // The lower-cased country code is sent as a language tag, falling back to
                        // "en" when it is outside the supported list.
                        String strCountry = Locale.getDefault().getCountry().toLowerCase();
                        String[] arrlangs = { "en", "tw", "cn", "jp", "es", "fr", "de", "kr", "ru" };
                        List<String> list = Arrays.asList(arrlangs);
                        if (!list.contains(strCountry))
                        {
                            strCountry = "en";
                        }

                        String strLanguage = Locale.getDefault().getLanguage();
                        if (strLanguage.equals("zh") && Locale.getDefault().getCountry().equals("CN"))
                        {
                            SOAP.updatePNToken_V2(SetAlertActivity.this, m_strAccount, m_strPassword, m_strDeviceToken, strCountry);
                        }
                        else
                        {
                            SOAP.updateGcmToken_V2(SetAlertActivity.this, m_strAccount, m_strPassword, m_strDeviceToken, strCountry);
                        }
                    }
                }
            }).start();
        }
        else
        {
            if (m_Dialog != null)
                m_Dialog.dismiss();
            Util.messageDialog(SetAlertActivity.this, getString(R.string.str_http_network_error));
        }
    }

    /**
     * Entry point for all server replies. data[0] names the request, data[1] is the status with
     * "0" meaning success, and data[2] carries the payload for the settings fetch. Work is moved
     * to the UI thread because dialogs and views are touched.
     */
    @Override
    public void onHttpCallBack(final String[] data)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (data[0].equals("GetUserSettingV2"))
                {
                    m_intHttpCode = 0;
                    if (m_Dialog != null)
                        m_Dialog.dismiss();

                    // On success the server copy replaces the local row, then readData and
                    // setupResources reload and repaint the screen. Status "2" finishes with a
                    // Logout flag for the caller.
                    if (data[1].equals("0"))
                    {
                        saveUserSetting(data[2]);
                        readData();
                        setupResources();
                    }
                    else if (data[1].equals("2"))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Logout", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        Log.d(TAG, "Get user setting error");
                        Util.messageDialog(SetAlertActivity.this, getResources().getString(R.string.str_update_data_error));
                    }
                }
                else if (data[0].equals("SetUserSettingV3"))
                {
                    m_intHttpCode = 0;

                    if (data[1].equals("0"))
                    {
                        Log.d(TAG, "Update user setting result ok");

                        // Organizers may need a token step. When the switch is unchanged, the save
                        // is done. Switching on without a device token is refused locally and the
                        // switch reverts. Otherwise updateToken runs and the dialog stays open for
                        // its reply.
                        if (m_isOrganizer)
                        {
                            if(m_intTokenType == m_intTokenType_init)
                            {
                                if (m_Dialog != null)
                                    m_Dialog.dismiss();
                                Util.messageDialog(SetAlertActivity.this, getString(R.string.str_save_success));
                            }
                            else if(m_intTokenType == 1 && m_strDeviceToken.isEmpty())
                            {
                                if (m_Dialog != null)
                                    m_Dialog.dismiss();
                                m_intTokenType = 0;
                                m_imgToken.setImageResource(m_intResId[m_intTokenType]);

                                Util.messageDialog(SetAlertActivity.this, getString(R.string.str_update_token_errmsg), "     " + getString(R.string.str_update_token_errmsg_title) + "     ");
                            }
                            else
                            {
                                updateToken();
                            }
                        }
                        else
                        {
                            if (m_Dialog != null)
                                m_Dialog.dismiss();
                            Util.messageDialog(SetAlertActivity.this, getString(R.string.str_save_success));
                        }
                    }
                    else
                    {
                        Log.d(TAG, "Update user setting result error: " + data[1]);
                        if (m_Dialog != null)
                            m_Dialog.dismiss();
                        Util.messageDialog(SetAlertActivity.this, getString(R.string.str_update_data_error));
                    }
                }
                else if (data[0].equals("UpdateToken_V2"))
                {
                    if (m_Dialog != null)
                        m_Dialog.dismiss();
                    // Success records the new baseline and stores the device token as the server
                    // token, so readData shows the switch on next time. Failure reverts the switch
                    // to off.
                    if (data[1].equals("0"))
                    {
                        //更新Token成功
                        m_intTokenType_init = m_intTokenType;
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SetAlertActivity.this);
                        sharedPrefs.edit().putString("Server Token", m_strDeviceToken).apply();

                        Util.messageDialog(SetAlertActivity.this, getString(R.string.str_save_success));
                    }
                    else
                    {
                        //更新Token發生錯誤
                        m_intTokenType = 0;
                        m_imgToken.setImageResource(m_intResId[m_intTokenType]);

                        Util.messageDialog(SetAlertActivity.this, getString(R.string.str_update_token_errmsg), getString(R.string.str_update_token_errmsg_title));
                    }
                }
                else if (data[0].equals("DeleteToken"))
                {
                    if (m_Dialog != null)
                        m_Dialog.dismiss();

                    // Success records the baseline and removes the stored server token. Failure
                    // puts the switch back on, since the server still holds the token.
                    if (data[1].equals("0"))
                    {
                        //更新Token成功
                        m_intTokenType_init = m_intTokenType;
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SetAlertActivity.this);
                        sharedPrefs.edit().remove("Server Token").commit();

                        Util.messageDialog(SetAlertActivity.this, getString(R.string.str_save_success));
                    }
                    else
                    {
                        //更新Token發生錯誤
                        m_intTokenType = 1;
                        m_imgToken.setImageResource(m_intResId[m_intTokenType]);

                        Util.messageDialog(SetAlertActivity.this, getString(R.string.str_update_token_errmsg), getString(R.string.str_update_token_errmsg_title));
                    }
                }
            }
        });
    }
}
