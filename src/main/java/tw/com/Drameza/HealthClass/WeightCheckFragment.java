/*
 * Shows the newest weight and body-composition reading for the signed-in account, stores new
 * readings that come from a manual entry screen or a Bluetooth scale, and uploads unsent readings
 * to a SOAP service. onAttach loads the unit labels and goals and starts an upload. onCreateView
 * binds the views, wires the tabs, share and add buttons, starts Bluetooth, and then fills the
 * screen through readData followed by showLastCheck. Every new reading passes through updateValue,
 * which calls saveData, may insert a goal reminder, and then reloads the screen. Uploads send one
 * row per request: uploadData sends the newest unsent row on a worker thread, and onHttpCallBack
 * marks that row with markUploaded and calls uploadData again. m_LastCheck holds the displayed
 * reading, and m_intUploadRecordID links each reply to the row that was sent.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.Drameza.Provider.FileProvider;
import tw.com.Drameza.Provider.RemindDataTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;
import tw.com.elrevik.api.BloodGlucose_Data;
import tw.com.elrevik.api.BloodPressure_Data;
import tw.com.elrevik.api.DeviceManagerCallback;
import tw.com.elrevik.api.DeviceType;
import tw.com.elrevik.api.GoldenBLEDeviceManager;
import tw.com.elrevik.api.Temperature_Data;
import tw.com.elrevik.api.Weight_Data;

public class WeightCheckFragment extends Fragment implements HttpCallBack
{
    private final static String TAG = "WeightCheckFragment";
    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     * REQUEST_CODE_SHARE evaluates to 1 and its case takes no action.
     */
    private final static int REQUEST_CODE_ADDDATA = 0;
    private final static int REQUEST_CODE_SHARE = REQUEST_CODE_ADDDATA + 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Root of the inflated layout. onCreateView sets it before any findViewById call made through
     * it.
     */
    View m_View = null;
    /**
     * Set in onAttach by casting the host activity, so the fragment must sit in a DrawerActivity.
     * Nearly every method reads the account, settings or content resolver through it.
     */
    DrawerActivity m_Activity;
    /**
     * Gauge built in onCreateView. showLastCheck sets its value to the BMI of the newest reading.
     */
    IndicatorView m_IndicatorView;

    TextView m_tvWeight;
    TextView m_tvWeightUnit;
    TextView m_tvBodyFat;
    TextView m_tvBmi;
    TextView m_tvBodyWater;
    TextView m_tvMuscleMass;
    TextView m_tvBoneMass;
    TextView m_tvBoneMassUnit;
    TextView m_tvBmr;
    TextView m_tvFatRating;
    TextView m_tvAge;
    TextView m_tvMuscleMassUnit;
    TextView m_txtBlueTooth;
    TextView m_txtBattery;
    ImageView m_imgBlueTooth;
    ImageView m_imgBattery;

    TextView m_tvTime;
    /**
     * Unit labels filled in onAttach. Index 0, 1 and 2 line up with m_intUnitType. Stored values
     * are in kilograms, and types 1 and 2 are converted with Util.kg2lb and Util.kg2st before
     * display.
     */
    String[] m_strUnits = { "", "", "" };
    /**
     * Read once in onAttach and passed to WeightAddActivity. showLastCheck treats any value other
     * than 0 or 1 as stone.
     */
    int m_intUnitType;
    /**
     * Index 0 is the weight goal and index 1 is the BMI goal, read once in onAttach. They drive
     * only the warning icons on the share image. updateValue reads the goals again for its own
     * check.
     */
    private double[] m_dGoals = { 0, 0 };

    /**
     * Reading currently on screen. readData overwrites it from the newest stored row. It keeps its
     * old values when the account has no rows.
     */
    LastCheck m_LastCheck = new LastCheck();
    View m_vLayoutMore, m_vAge, m_vBmr, m_vFatRating, m_vMuscleMass, m_vBoneMass, m_vBodyWater, m_vMore;
    ImageView m_imgMore;

    /**
     * Local row ID of the last reading sent by uploadData. markUploaded updates the row with this
     * ID when the service accepts the upload. It belongs to the instance, while the in-flight flag
     * is shared by all instances.
     */
    int m_intUploadRecordID = 0;
    /**
     * Static, so it is shared by every instance of this fragment and survives a new instance being
     * created while a request is in flight. It is set just before the upload thread starts. It is
     * cleared only in onHttpCallBack, for replies other than AddNewsForSubscription.
     */
    private static boolean m_isUploading = false;

	/**
	 * Set by BleScan when it starts a scan. It is cleared only in onConnectStatusChange, and
	 * onDestroy reads it to decide whether to stop the scan.
	 */
	private boolean mScanning = false;
	/**
	 * Singleton from GoldenBLEDeviceManager.getInstance(). It stays null when that call returns
	 * null, and onDestroy checks for null before using it.
	 */
	private GoldenBLEDeviceManager mBLEDeviceManage;
	/**
	 * Created on the UI thread in onCreateView, before settingBlueTooth, so it exists before any
	 * connection callback posts scanDelay.
	 */
	private Handler mReScanHandler;

    /**
     * Runs before the view exists. It caches the unit labels, unit type and goals, and for a
     * non-guest account it tries to send rows left unsent earlier. uploadData needs only
     * m_Activity, so it can run here.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        m_Activity = (DrawerActivity)activity;

        m_strUnits[0] = m_Activity.getString(R.string.str_weight_kg);
        m_strUnits[1] = m_Activity.getString(R.string.str_weight_lb);
        m_strUnits[2] = m_Activity.getString(R.string.str_weight_st);
        m_intUnitType = m_Activity.getWeightType();
        m_Activity.readWeightGoals(m_dGoals);
        if (!m_Activity.isGuest())
            uploadData();
    }

    /**
     * Binds the views, builds the BMI gauge, wires the click handlers and starts Bluetooth. It
     * finishes by loading and showing the newest reading. The header views must be bound before
     * showBlueToothStatus runs, and readData must run before showLastCheck.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_weight_check, container, false);
        m_View = view;

        View tabview =(View)m_View.findViewById(R.id.fragment_tab);
        View bottom = (View)m_View.findViewById(R.id.bottom);
        View header = (View)m_View.findViewById(R.id.header);
        m_tvTime = (TextView)header.findViewById(R.id.txt_checktime);
        m_txtBlueTooth =(TextView)header.findViewById(R.id.txt_bluetooth);
        m_txtBattery = (TextView)header.findViewById(R.id.txt_battery);
        m_imgBlueTooth = (ImageView)header.findViewById(R.id.img_bluetooth);
        m_imgBattery = (ImageView)header.findViewById(R.id.img_battery);
        m_vBodyWater = (View)view.findViewById(R.id.layout_body_water);
        m_vMuscleMass = (View)view.findViewById(R.id.layout_muscle_mass);
        m_vBoneMass = (View)view.findViewById(R.id.layout_bone_mass);
        m_vBmr = (View)view.findViewById(R.id.layout_weight_bmr);
        m_vFatRating = (View)view.findViewById(R.id.layout_fat_rating);
        m_vAge = (View)view.findViewById(R.id.layout_metabolic_age);

        m_tvWeight = (TextView)m_View.findViewById(R.id.txt_weight_value);
        m_tvWeightUnit = (TextView)m_View.findViewById(R.id.txt_weight_unit);
        m_tvBodyFat = (TextView)m_View.findViewById(R.id.txt_body_fat_value);
        m_tvBmi = (TextView)m_View.findViewById(R.id.txt_bmi_value);
        m_tvBodyWater = (TextView)m_View.findViewById(R.id.txt_body_water_value);
        m_tvMuscleMass = (TextView)m_View.findViewById(R.id.txt_muscle_mass_value);
        m_tvMuscleMassUnit = (TextView)m_View.findViewById(R.id.txt_muscle_mass_unit);
        m_tvBoneMass = (TextView)m_View.findViewById(R.id.txt_bone_mass_value);
        m_tvBoneMassUnit = (TextView)m_View.findViewById(R.id.txt_bone_mass_unit);
        m_tvBmr = (TextView)m_View.findViewById(R.id.txt_weight_bmr_value);
        m_tvFatRating = (TextView)m_View.findViewById(R.id.txt_fat_rating_value);
        m_tvAge = (TextView)m_View.findViewById(R.id.txt_metabolic_age_value);
        m_imgMore = (ImageView)m_View.findViewById(R.id.img_more);
        m_vLayoutMore = (View)m_View.findViewById(R.id.layout_more);
        m_vMore = (View)m_View.findViewById(R.id.more);

        ViewGroup viewGroup = (ViewGroup) m_View.findViewById(R.id.img_indicator);
        // The gauge is created in code and added to the img_indicator container, because the
        // layout holds only a placeholder group.
        m_IndicatorView = new IndicatorView(m_Activity, R.drawable.icon_meter03, 14.294f, 32.41f);
        viewGroup.addView(m_IndicatorView);

        RelativeLayout layoutAddData = (RelativeLayout)bottom.findViewById(R.id.add_data_background);
        RelativeLayout layoutShare = (RelativeLayout)bottom.findViewById(R.id.share_background);
        View vInstruction = (View)bottom.findViewById(R.id.instruction);

        // Marks the tab row for this screen with the weight color. The action bar title and color
        // are set to match.
        Util.setFragmentTab(tabview, 1, R.color.body_fat_color);
        m_Activity.setActionBarTitle(getResources().getString(R.string.str_weight_check_title));
        m_Activity.SetActionBarColor(getResources().getColor(R.color.body_fat_color));

		mReScanHandler = new Handler();
		// The header starts as disconnected. onConnectStatusChange updates it once the scale
		// reports a connection.
		showBlueToothStatus(false, 0);
		settingBlueTooth();
		
        LinearLayout layoutHistory = (LinearLayout)tabview.findViewById(R.id.tab_history);
        LinearLayout layoutTrend = (LinearLayout)tabview.findViewById(R.id.tab_trend);
        LinearLayout layoutGoal = (LinearLayout)tabview.findViewById(R.id.tab_goal);
        LinearLayout layoutReminder = (LinearLayout)tabview.findViewById(R.id.tab_reminder);

        // Each tab replaces this fragment through SetFragment. onDestroy then releases the
        // Bluetooth connection.
        layoutHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WeightHistoryFragment fragment = new WeightHistoryFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutTrend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WeightTrendFragment fragment = new WeightTrendFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutGoal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WeightGoalFragment fragment = new WeightGoalFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        layoutReminder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WeightReminderFragment fragment = new WeightReminderFragment();
                m_Activity.SetFragment(fragment);
            }
        });

        // Opens the manual entry screen with the current unit type. The entered values come back
        // through onActivityResult under REQUEST_CODE_ADDDATA.
        layoutAddData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(m_Activity, WeightAddActivity.class);
                intent.putExtra("UnitType", m_intUnitType);
                startActivityForResult(intent, REQUEST_CODE_ADDDATA);
            }
        });

        // Builds an off-screen copy of the newest reading, draws it into a bitmap, saves it and
        // hands it to the share helper. Nothing happens while strTime is still empty, which means
        // no reading has been loaded.
        layoutShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!m_LastCheck.strTime.isEmpty())
                {
                    double value;
                    LayoutInflater inflater = m_Activity.getLayoutInflater();
                    RelativeLayout vLayout = new RelativeLayout(m_Activity);
                    View vShare = inflater.inflate(R.layout.layout_share_weight, vLayout, true);

                    TextView tvWeight = (TextView)vShare.findViewById(R.id.txt_weight_value);
                    TextView tvWeightUnit = (TextView)vShare.findViewById(R.id.txt_weight_unit);
                    TextView tvBodyFat = (TextView)vShare.findViewById(R.id.txt_body_fat_value);
                    TextView tvBmi = (TextView)vShare.findViewById(R.id.txt_bmi_value);
                    TextView tvBodyWater = (TextView)vShare.findViewById(R.id.txt_body_water_value);
                    TextView tvMuscleMass = (TextView)vShare.findViewById(R.id.txt_muscle_mass_value);
                    TextView tvBoneMass = (TextView)vShare.findViewById(R.id.txt_bone_mass_value);
                    TextView tvBoneMassUnit = (TextView)vShare.findViewById(R.id.txt_bone_mass_unit);
                    TextView tvBmr = (TextView)vShare.findViewById(R.id.txt_weight_bmr_value);
                    TextView tvFatRating = (TextView)vShare.findViewById(R.id.txt_fat_rating_value);
                    TextView tvAge = (TextView)vShare.findViewById(R.id.txt_metabolic_age_value);
                    ImageView imgWarningWeight = (ImageView)vShare.findViewById(R.id.img_warning1);
                    ImageView imgWarningBmi = (ImageView)vShare.findViewById(R.id.img_warning2);
                    TextView tvTime = (TextView)vShare.findViewById(R.id.txt_time);
                    tvTime.setText(m_LastCheck.strTime);
                    tvWeightUnit.setText(m_strUnits[m_intUnitType]);
                    tvBoneMassUnit.setText(m_strUnits[m_intUnitType]);
                    ((TextView)vShare.findViewById(R.id.txt_muscle_mass_unit)).setText(m_strUnits[m_intUnitType]);
                    // Weight, muscle mass and bone mass are stored in kilograms and converted to
                    // the chosen unit. Unit type 0 leaves them unchanged.
                    value = m_LastCheck.dWeight;
                    if (m_intUnitType == 1)
                        value = Util.kg2lb(value);
                    else if (m_intUnitType == 2)
                        value = Util.kg2st(value);
                    tvWeight.setText(Util.doubleTrans(value));
                    // Optional metrics at zero count as not measured and are shown as "-". BMI is
                    // always printed as a number.
                    if (m_LastCheck.dBodyFat > 0)
                        tvBodyFat.setText(Util.doubleTrans(m_LastCheck.dBodyFat));
                    else
                        tvBodyFat.setText("-");
                    // Rounds BMI to two decimals. For example, 22.8456 becomes round(2284.56) =
                    // 2285, and 2285 / 100.0 = 22.85.
                    tvBmi.setText(Util.doubleTrans(Math.round(m_LastCheck.dBmi * 100) / 100.0));
                    if (m_LastCheck.dBodyWater > 0)
                        tvBodyWater.setText(Util.doubleTrans(m_LastCheck.dBodyWater));
                    else
                        tvBodyWater.setText("-");
                    if (m_LastCheck.dMuscleMass > 0)
                    {
                        value = m_LastCheck.dMuscleMass;
                        if (m_intUnitType == 1)
                            value = Util.kg2lb(value);
                        else if (m_intUnitType == 2)
                            value = Util.kg2st(value);
                        tvMuscleMass.setText(Util.doubleTrans(value));
                    }
                    else
                        tvMuscleMass.setText("-");
                    if (m_LastCheck.dBoneMass > 0)
                    {
                        value = m_LastCheck.dBoneMass;
                        if (m_intUnitType == 1)
                            value = Util.kg2lb(value);
                        else if (m_intUnitType == 2)
                            value = Util.kg2st(value);
                        tvBoneMass.setText(Util.doubleTrans(value));
                    }
                    else
                        tvBoneMass.setText("-");
                    if (m_LastCheck.intBmr > 0)
                        tvBmr.setText("" + m_LastCheck.intBmr);
                    else
                        tvBmr.setText("-");
                    if (m_LastCheck.intVisceralFatRating > 0)
                        tvFatRating.setText("" + m_LastCheck.intVisceralFatRating);
                    else
                        tvFatRating.setText("-");
                    if (m_LastCheck.dMetabolicAge > 0)
                        tvAge.setText(Util.doubleTrans(m_LastCheck.dMetabolicAge));
                    else
                        tvAge.setText("-");

                    // Colors BMI as out of range at 24 or above or below 18.5. For example, 24.0
                    // and 18.4 are flagged, while 18.5 and 23.99 are not.
                    if ((m_LastCheck.dBmi >= 24) || (m_LastCheck.dBmi < 18.5))
                        tvBmi.setTextColor(getResources().getColor(R.color.over_borderline));
                    else
                        tvBmi.setTextColor(getResources().getColor(R.color.body_fat_color));
                    // The weight warning uses INVISIBLE, which keeps its space in the layout. The
                    // BMI warning below uses GONE, which removes it. Both compare against the
                    // goals cached in onAttach.
                    if (m_LastCheck.dWeight >= m_dGoals[0])
                        imgWarningWeight.setVisibility(View.VISIBLE);
                    else
                        imgWarningWeight.setVisibility(View.INVISIBLE);
                    if (m_LastCheck.dBmi >= m_dGoals[1])
                        imgWarningBmi.setVisibility(View.VISIBLE);
                    else
                        imgWarningBmi.setVisibility(View.GONE);

                    // The view is never attached to a window, so it has to be measured and laid
                    // out by hand. UNSPECIFIED lets it take its natural size. Without this it
                    // would have zero size when drawn into the bitmap.
                    vLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    int measuredWidth = 0, measuredHeight = 0;
                    vLayout.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.UNSPECIFIED));
                    vLayout.layout(0, 0, vLayout.getMeasuredWidth(), vLayout.getMeasuredHeight());

                    Bitmap bmp = Util.viewToBitmap(vLayout);
                    // The file name is built from the account name.
                    String filename = m_Activity.getAccount() + "_WeightCheckResult.png";
                    File shareFile = null;
                    Uri fileUri = null;

                    // External storage is tried first and gives a plain file URI. If that save
                    // returns null, the image goes to internal storage, which other apps can reach
                    // only through a FileProvider content URI.
                    shareFile = Util.saveBmpToExternal(bmp, filename);
                    if (shareFile == null)
                    {
                        shareFile = Util.saveBmpToInternal(m_Activity, bmp, filename);
                        try
                        {
                            // The authority string must match the one the FileProvider is
                            // registered under, or getUriForFile throws.
                            fileUri = FileProvider.getUriForFile(m_Activity,
                                    "tw.com.Drameza.Provider.FILEPROVIDER",
                                    shareFile );
                        }
                        catch(IllegalArgumentException e)
                        {
                            Log.d(TAG, "The file can't be shared");
                            e.printStackTrace();
                        }
                    }
                    else
                        fileUri = Uri.fromFile(shareFile);

                    // A null URI means neither save produced a file that can be shared.
                    if (fileUri == null)
                        Util.messageDialog(m_Activity, getString(R.string.str_update_data_error));
                    else
                    {
                        String strText = getString(R.string.str_share_weight_from);
                        strText += getString(R.string.str_share_weight) + "\n\n";
                        String strLink = getString(R.string.str_share_link);
                        Util.shareCheckResult(m_Activity, strText, strLink, fileUri);
                    }
                }
            }
        });

        // Tapping the bottom area outside its add and share buttons opens the weight manual.
        bottom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(m_Activity, ManualActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("ManualType", ManualActivity.MANUAL_WEIGHT);
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
        // The More row toggles the panel of optional metrics. showLastCheck decides whether the
        // row is visible at all.
        m_vMore.setOnClickListener(MoreInfoListener);

        // Loads the newest stored row into m_LastCheck before it is shown. Until a row is found,
        // the screen shows the empty defaults.
        readData();
        showLastCheck();

        return view;
    }

    /**
     * Handles results only when resultCode is RESULT_OK. A cancelled add screen changes nothing,
     * and a refused Bluetooth request starts no scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_ADDDATA:
                    // A key missing from the extras comes back as 0, which later counts as not
                    // measured. A missing Time comes back as null.
                    Bundle bd = data.getExtras();
                    String strTime = bd.getString("Time");
                    double dWeight = bd.getDouble("Weight");
                    double dBodyFat = bd.getDouble("BodyFat");
                    double dBmi = bd.getDouble("Bmi");
                    double dBodyWater = bd.getDouble("Water");
                    double dMuscleMass = bd.getDouble("Muscle");
                    double dBoneMass = bd.getDouble("Bone");
                    int intBmr= bd.getInt("Bmr");
                    int intVisceralFatRating = bd.getInt("FatRating");
                    double dMetabolicAge = bd.getDouble("Age");
                    double dImpedance = bd.getDouble("Impedance");
                    // BMI is derived when the entry omits it, using height stored in centimetres.
                    // For example, 70 kg at 175 cm gives 70 / (1.75 * 1.75) = 22.86. With no
                    // height on record, BMI stays 0.
                    if (dBmi == 0)
                    {
                        double dheight = m_Activity.getHeight() / 100.0;
                        if (dheight > 0)
                            dBmi = dWeight / (dheight * dheight);
                    }
                    updateValue(strTime, dWeight, dBodyFat, dBmi, dBodyWater, dMuscleMass, dBoneMass, intBmr, intVisceralFatRating, dMetabolicAge, dImpedance);
                    break;
                case REQUEST_CODE_SHARE:
                	break;
                // Reached after the user agrees to turn Bluetooth on. BleScan then starts looking
                // for a weight scale.
                case REQUEST_ENABLE_BT:
                	Log.i(TAG, "onActivityResult REQUEST_ENABLE_BT");
                	BleScan();
                	break;
                default:
                    break;
            }
        }
    }

    /**
     * Common path for manual and scale readings. It stores the reading, raises a goal reminder if
     * needed, then reloads from the database. readSetting is called first so that isGoalRemind
     * reflects the current setting.
     */
    private void updateValue(String strTime, double dWeight, double dBodyFat, double dBmi, double dBodyWater, double dMuscleMass, double dBoneMass, int intBmr, int intVisceralFatRating, double dMetabolicAge, double dImpedance)
    {
        saveData(strTime, dWeight, dBodyFat, dBmi, dBodyWater, dMuscleMass, dBoneMass, intBmr, intVisceralFatRating, dMetabolicAge, dImpedance);
        m_Activity.readSetting();
        if (m_Activity.isGoalRemind())
        {
            boolean isWarning = false;
            int resid = 0, datatype = 0;
            String message = getResources().getString(R.string.str_warning_over_goal_weight);
            // Goals are read fresh here, not from m_dGoals, so a goal changed since onAttach still
            // applies.
            double[] goals = new double[2];

            m_Activity.readWeightGoals(goals);

            // With neither a weight nor a BMI goal (both Integer.MAX_VALUE), the standard BMI
            // range check warns below 18.5 or at 24 and above. Otherwise a reading warns when
            // weight or BMI reaches its goal.
            if (goals[0] == Integer.MAX_VALUE && goals[1] == Integer.MAX_VALUE)
            {
                if( (dBmi >= 24) || (dBmi < 18.5 ) )
                {
                    isWarning = true;
                    // datatype and the warning icon differ between the standard-range case and the
                    // goal case. Both are written to the reminder row below.
                    datatype = 22;
                    resid = R.drawable.icon_warning02;
                    message = getResources().getString(R.string.str_warning_over_or_lower_standard_weight);
                }
            }
            else
            {
                if ((dWeight >= goals[0]) || (dBmi >= goals[1]))
                {
                    isWarning = true;
                    datatype = 32;
                    resid = R.drawable.icon_warning01;
                    message = getResources().getString(R.string.str_warning_over_goal_weight);
                }
            }

            if (isWarning)
            {
                // Stores the warning as a reminder row for the account, bumps the reminder count
                // and shows a dialog with the weight icon and the warning icon. VALUE holds the
                // current time in milliseconds and DATE holds the same moment as a local timestamp
                // string.
                Uri uri = RemindDataTable.CONTENT_URI;
                ContentValues values = new ContentValues();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date now = new Date();
                String strnow = sdf.format(now);

                values.put("ACCOUNT", m_Activity.getAccount());
                values.put("DATATYPE", datatype);
                values.put("USINGTYPE", 0);
                values.put("TIMETYPE", 0);
                values.put("VALUE", System.currentTimeMillis());
                values.put("DATE", strnow);
                m_Activity.getContentResolver().insert(uri, values);
                m_Activity.increaseReminder();
                Util.messageDialog(m_Activity, message, getResources().getDrawable(R.drawable.icon_weight01),
                                                        getResources().getDrawable(resid));
            }
        }
        // The screen is refreshed from the database, not from the arguments. It therefore shows
        // the newest row by DATE, which need not be the one just saved if another row has a later
        // date.
        readData();
        showLastCheck();
    }

    /**
     * Copies m_LastCheck into the main views. In kilograms the mass values go through
     * Util.doubleTrans. In pounds or stone the converted number is concatenated as it is.
     */
    private void showLastCheck()
    {
        m_tvTime.setText(m_LastCheck.strTime);
        if (m_intUnitType == 0)
        {
            m_tvWeight.setText(Util.doubleTrans(m_LastCheck.dWeight));
            m_tvBoneMass.setText(Util.doubleTrans(m_LastCheck.dBoneMass));
            m_tvMuscleMass.setText(Util.doubleTrans(m_LastCheck.dMuscleMass));
            m_tvWeightUnit.setText(m_strUnits[0]);
            m_tvBoneMassUnit.setText(m_strUnits[0]);
            m_tvMuscleMassUnit.setText(m_strUnits[0]);
        }
        else if (m_intUnitType == 1)
        {
            m_tvWeight.setText("" + Util.kg2lb(m_LastCheck.dWeight));
            m_tvBoneMass.setText("" + Util.kg2lb(m_LastCheck.dBoneMass));
            m_tvMuscleMass.setText("" + Util.kg2lb(m_LastCheck.dMuscleMass));
            m_tvWeightUnit.setText(m_strUnits[1]);
            m_tvBoneMassUnit.setText(m_strUnits[1]);
            m_tvMuscleMassUnit.setText(m_strUnits[1]);
        }
        else
        {
            m_tvWeight.setText("" + Util.kg2st(m_LastCheck.dWeight));
            m_tvBoneMass.setText("" + Util.kg2st(m_LastCheck.dBoneMass));
            m_tvMuscleMass.setText("" + Util.kg2st(m_LastCheck.dMuscleMass));
            m_tvWeightUnit.setText(m_strUnits[2]);
            m_tvBoneMassUnit.setText(m_strUnits[2]);
            m_tvMuscleMassUnit.setText(m_strUnits[2]);
        }
        // Unlike the share image, the main screen prints zero values instead of "-". The rows
        // below hide those zeros.
        m_tvBodyFat.setText(Util.doubleTrans(m_LastCheck.dBodyFat));
        m_tvBmi.setText(Util.doubleTrans(Math.round(m_LastCheck.dBmi * 100) / 100.0));
        m_tvBodyWater.setText(Util.doubleTrans(m_LastCheck.dBodyWater));
        m_tvBmr.setText("" + m_LastCheck.intBmr);
        m_tvFatRating.setText("" + m_LastCheck.intVisceralFatRating);
        m_tvAge.setText(Util.doubleTrans(m_LastCheck.dMetabolicAge));

		// Each optional row is shown first, then hidden when its value is zero. The More toggle
		// appears when at least one optional value is nonzero. A scale reading with nonzero body
		// water but zero fat rating and age shows More, with the fat rating and age rows hidden.
		m_vMore.setVisibility(View.GONE);
        m_vBodyWater.setVisibility(View.VISIBLE);
        m_vMuscleMass.setVisibility(View.VISIBLE);
        m_vBoneMass.setVisibility(View.VISIBLE);
        m_vBmr.setVisibility(View.VISIBLE);
        m_vFatRating.setVisibility(View.VISIBLE);
        m_vAge.setVisibility(View.VISIBLE);
        if (m_LastCheck.dBodyWater == 0)
            m_vBodyWater.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);
        if (m_LastCheck.dMuscleMass == 0)
            m_vMuscleMass.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);
        if (m_LastCheck.dBoneMass == 0)
            m_vBoneMass.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);
        if (m_LastCheck.intBmr == 0)
            m_vBmr.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);
        if (m_LastCheck.intVisceralFatRating == 0)
            m_vFatRating.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);
        if (m_LastCheck.dMetabolicAge == 0)
            m_vAge.setVisibility(View.GONE);
        else
        	m_vMore.setVisibility(View.VISIBLE);

		m_IndicatorView.setValue((float)m_LastCheck.dBmi);
    }

    /**
     * Inserts one reading. Each decimal metric is formatted to one decimal with Locale.US so the
     * separator is a dot, for example 70.46 becomes "70.5". SID 0 and UPLOADED 0 mark the row as
     * not yet on the server until markUploaded sets them. DATE is the measurement time and
     * LastUpdated is the insert time.
     */
    private boolean saveData(String time, double weight, double bodyfat, double bmi, double bodywater, double musclemass, double bonemass, int bmr, int vfrating, double age, double impedance)
    {
        boolean isSuccessful = false;
        Uri uri = WeightTable.CONTENT_URI;
        ContentValues values = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);


        values.put("ACCOUNT", m_Activity.getAccount());
        values.put("SID", 0);
        values.put("WEIGHT", String.format(Locale.US, "%.1f",weight));
        values.put("BODYFAT", String.format(Locale.US, "%.1f",bodyfat));
        values.put("BMI", String.format(Locale.US, "%.1f",bmi));
        values.put("WATER", String.format(Locale.US, "%.1f",bodywater));
        values.put("MUSCLE", String.format(Locale.US, "%.1f",musclemass));
        values.put("BONE", String.format(Locale.US, "%.1f",bonemass));
        values.put("OTHER1", bmr);
        values.put("OTHER2", vfrating);
        values.put("OTHER3", String.format(Locale.US, "%.1f",age));
        values.put("UPLOADED", 0);
        values.put("DATE", time);
        values.put("LastUpdated", strnow);
        values.put("OTHER4", String.format(Locale.US, "%.1f",impedance));

        // A pending upload is started only after the insert returns a URI, and only for non-guest
        // accounts.
        if (m_Activity.getContentResolver().insert(uri, values) != null)
        {
            if (!m_Activity.isGuest())
                uploadData();
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Loads the newest row for the account, ordered by DATE descending. The column indexes follow
     * WeightTable.Projection: 2 to 10 are the metrics and 12 is the date. BMI is filled from
     * height when the row has none, but it is not written back.
     */
    private void readData()
    {
        String account = m_Activity.getAccount();
        String selection = "ACCOUNT= ?";

        Cursor c = m_Activity.getContentResolver().query(
                WeightTable.CONTENT_URI,
                WeightTable.Projection, selection, new String[] { String.valueOf(account) },
                "DATE DESC");
        if (c.moveToFirst())
        {
            c.moveToPosition(0);
            m_LastCheck.dWeight = c.getDouble(2);
            m_LastCheck.dBodyFat = c.getDouble(3);
            m_LastCheck.dBmi = c.getDouble(4);
            m_LastCheck.dBodyWater = c.getDouble(5);
            m_LastCheck.dMuscleMass = c.getDouble(6);
            m_LastCheck.dBoneMass = c.getDouble(7);
            m_LastCheck.intBmr = c.getInt(8);
            m_LastCheck.intVisceralFatRating = c.getInt(9);
            m_LastCheck.dMetabolicAge = c.getDouble(10);
            String date = c.getString(12);

            if (m_LastCheck.dBmi == 0)
            {
                double dheight = m_Activity.getHeight() / 100.0;
                if (dheight > 0)
                    m_LastCheck.dBmi = m_LastCheck.dWeight / (dheight * dheight);
            }
            // The raw stored date is turned into display text for the header and the share image.
            m_LastCheck.strTime = Util.formatLastCheckDateString(m_Activity, date);
        }
        c.close();
    }

    /**
     * Sends the newest row with UPLOADED 0. The static flag allows only one request in flight
     * across instances. The reply handler calls this again after each success, so pending rows go
     * up newest first until the query returns none.
     */
    private void uploadData()
    {
        if (!m_isUploading)
        {
            String account = m_Activity.getAccount();
            String selection = "ACCOUNT = ? and UPLOADED = 0";
            Cursor c = m_Activity.getContentResolver().query(
                WeightTable.CONTENT_URI,
                WeightTable.Projection,
                selection,
                new String[] { String.valueOf(account) },
                "DATE DESC");

            if (c.moveToFirst())
            {
                c.moveToPosition(0);
                // Column 0 is the local row ID, which markUploaded later matches. Column 15 is
                // LastUpdated and column 11 is impedance, per the projection order.
                final int id = c.getInt(0);
                final float fWeight = c.getFloat(2);
                final float fBodyFat = c.getFloat(3);
                final float fBmi = c.getFloat(4);
                final float fBodyWater = c.getFloat(5);
                final float fMuscleMass = c.getFloat(6);
                final float fBoneMass = c.getFloat(7);
                final float fBmr = c.getFloat(8);
                final float fVFatRating = c.getFloat(9);
                final float fMetabolicAge = c.getFloat(10);
                final String strDate = c.getString(12);
                final String strLastUpdated = c.getString(15);
                final float fImpedance = c.getFloat(11);

				Log.i(TAG,"alex pbf "+fBodyFat );
				Log.i(TAG,"alex pbf "+fBmi );
                // The ID is recorded before the network check. Without a network the flag stays
                // false and the row stays pending until the next call from onAttach or saveData.
                m_intUploadRecordID = id;
                if (Util.isNetworkAvailable(m_Activity))
                {
                    m_isUploading = true;
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // Runs off the UI thread because the SOAP call blocks. The result
                            // reaches onHttpCallBack.
                            SOAP.addWeightRecord(WeightCheckFragment.this, m_Activity.getAccount(), m_Activity.getPassword(),
                                                 strDate, fWeight, fBodyFat, 0.0f, 0.0f, strLastUpdated, fVFatRating,
                                                 fBmr, fBoneMass, fMetabolicAge, fMuscleMass, fBodyWater, fImpedance);
                        }
                    }).start();
                }
                Log.d(TAG, "Uploading record ID = " + id);
            }
            c.close();
        }
    }

    /**
     * Posts a news entry that refers to the server record ID just returned, with the constant 2
     * and the current time. Its reply comes back tagged AddNewsForSubscription, and onHttpCallBack
     * ignores it without touching the upload flag.
     */
    private void addNewsForSubscription(final String RecordId)
    {
        if (Util.isNetworkAvailable(m_Activity))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    String strnow = sdf.format(new Date());
                    SOAP.addNewsForSubscription(WeightCheckFragment.this, m_Activity.getAccount(),
                                                m_Activity.getPassword(), RecordId, 2, strnow);
                }
            }).start();
        }
    }

    /**
     * Called from the upload worker thread, so the work is moved to the UI thread. If the fragment
     * is no longer added, the reply only marks a kept reading as uploaded and clears
     * m_isUploading; a later instance sends the rows still pending.
     */
    @Override
    public void onHttpCallBack(final String data[])
    {
        if (isAdded())
        {
            m_Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // data[0] is a status code: "0" means accepted with the server SID in data[1],
                    // "1" means a service exception, "2" means bad credentials, and anything else
                    // is logged as having no plan. On every failure the row stays pending.
                    if (!data[0].equals("AddNewsForSubscription"))
                    {
                        m_isUploading = false;
                        if (data[0].equals("0"))
                        {
                            markUploaded(data[1]);
                            // News is posted only when the account's publish type is 1.
                            if (m_Activity.getPublishType() == 1)
                                addNewsForSubscription(data[1]);
                            // Continues with the next unsent row, now that the accepted one has
                            // left the pending query.
                            uploadData();
                        }
                        else if (data[0].equals("1"))
                            Log.d(TAG, "Upload Exception");
                        else if (data[0].equals("2"))
                        {
                            Log.d(TAG, "Account or password error");
                            // Bad credentials end the session. The pending row is kept for after
                            // the next login.
                            m_Activity.forceLogout();
                        }
                        else
                            Log.d(TAG, "No plan");
                    }
                }
            });
        }
        else if (!data[0].equals("AddNewsForSubscription"))
        {
            // The service kept the reading, so its row is marked before another upload can start.
            if (data[0].equals("0"))
                markUploaded(data[1]);
            m_isUploading = false;
        }
    }

    /**
     * Records the server SID, sets UPLOADED to 1 so the row drops out of uploadData's query, and
     * stamps LastUpdated. The row is chosen by m_intUploadRecordID, not by the SID.
     */
    private void markUploaded(String sid)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date now = new Date();
        String strnow = sdf.format(now);
        Uri uri = WeightTable.CONTENT_URI;
        ContentValues values = new ContentValues();

        values.put("SID", sid);
        values.put("UPLOADED", 1);
        values.put("LastUpdated", strnow);
        String selection = "ID = " + m_intUploadRecordID;
        m_Activity.getContentResolver().update(uri, values, selection, null);
        Log.d(TAG, "Uploaded successfully, SID = " + sid);
    }

    /**
     * Sets the header's Bluetooth text, color and icon to on or off. The battery text and icon are
     * hidden in both states.
     */
    private void showBlueToothStatus(boolean status, int level)
    {
        if (status)
        {
            m_txtBlueTooth.setText(R.string.str_check_on);
            m_txtBlueTooth.setTextColor(getResources().getColor(R.color.turquoise));
            m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_on);
            m_txtBattery.setVisibility(View.GONE);
            m_imgBattery.setVisibility(View.GONE);
        }
        else
        {
            m_txtBlueTooth.setText(R.string.str_check_off);
            m_txtBlueTooth.setTextColor(getResources().getColor(R.color.txt_lighter_gray));
            m_imgBlueTooth.setImageResource(R.drawable.icon_bluetooth_off);
            m_txtBattery.setVisibility(View.GONE);
            m_imgBattery.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the Bluetooth manager with the application context and this fragment's callback, then
     * passes it the user's height, age and gender. If Bluetooth is off, it asks the user to enable
     * it, and the scan starts from onActivityResult. A null manager means BLE is not available and
     * nothing else is set up.
     */
    private void settingBlueTooth()
    {
        mBLEDeviceManage = GoldenBLEDeviceManager.getInstance();
        if (mBLEDeviceManage != null)
        {
            Log.i(TAG, "settingBlueTooth()");
            mBLEDeviceManage.Initial(getActivity().getApplicationContext(), mdeviceManagerCallback);
            
            // Refreshes the user profile so the height, age and gender handed to the scale are
            // current.
            m_Activity.readUserInfoFromDB();
            double dheight = m_Activity.getHeight();
            int dage = m_Activity.getAge();
            int gender =0;
    		// geMale() returning 1 is sent as gender 0, and any other value as 1.
    		if (m_Activity.geMale()==1)
    			gender = 0;
    		else
    			gender =1;
    			        
            mBLEDeviceManage.setUserData(dheight, dage, gender);
            if (mBLEDeviceManage.isOpenBluetooth())
            {
            	Log.i(TAG, "BLE open");
            	BleScan();
            }
            else
            {
            	Log.i(TAG, "BLE not open ");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
		else
			Log.i(TAG, "BLE not support");
    }

	/**
	 * Receives events from the device manager. Only connection changes and weight data do any
	 * work; the other device types are just logged.
	 */
	private DeviceManagerCallback.deviceManagerCallback mdeviceManagerCallback = new DeviceManagerCallback.deviceManagerCallback() 
	{
		public void onDiscoverDevice(BluetoothDevice device) 
		{
			Log.i(TAG, "onDiscoverDevice() "+ device.getName());
		}
		
		// Any connection change clears mScanning, so the next BleScan starts a new scan instead of
		// stopping one.
		public void onConnectStatusChange(boolean isConnected, boolean doDeviceOff) 
		{
			Log.i(TAG, "onConnectStatusChange():"+ isConnected);
			
			mScanning = false;
			
			if (isConnected)
			{
				showBlueToothStatus(true, 0);
			}
			else 
			{
				showBlueToothStatus(false, 0);
				
				if(doDeviceOff)
				{
					// Rescan after 5 seconds
					mReScanHandler.postDelayed(scanDelay, 5000);
				}
			}
		}

	
		public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData) 
		{
			Log.i(TAG, "onReceiveBloodPressureMeasurementData()");
		}

		// The receive time becomes the measurement time. Body fat is rounded to one decimal before
		// saving, for example 23.46 becomes "23.5" and then 23.5. The scale gives muscle as a
		// percentage of the weight, which is turned into a mass. Visceral fat rating and
		// metabolic age are passed as 0, so showLastCheck hides those rows for scale readings.
		public void onReceiveWeightMeasurementData(Weight_Data wData) 
		{
			Log.i(TAG, "onReceiveWeightMeasurementData()");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date now = new Date();
			String strnow = sdf.format(now);
			
	        NumberFormat nf = NumberFormat.getInstance();
	        nf.setMaximumFractionDigits(2);
			Log.i(TAG, "R:"+ wData.getImpedance()
						+", PBF :"+String.format(Locale.US, "%.1f",wData.getPBF()) 
						+", weight :"+wData.getWeight()
						+", BMI :"+wData.getBMI()
						+", BasalMetabolism :"+(int)wData.getBasalMetabolism()
						+", BodyWater :"+wData.getBodyWaterRatio()
						+", Bone :"+wData.getBoneDensity()
						+", Muscle :"+wData.getMuscleMassRatio()
						+", PBFFF :"+nf.format((float)wData.getPBF())
						);
			// For example, 70 kg with a muscle ratio of 40 gives 70 * 40 / 100 = 28 kg. Body water
			// ratio, bone density, basal metabolism as an int, and impedance are passed through as
			// they arrive.
			updateValue(strnow, wData.getWeight(),Double.parseDouble(String.format(Locale.US, "%.1f",wData.getPBF())),wData.getBMI(),wData.getBodyWaterRatio(),
						wData.getWeight() * wData.getMuscleMassRatio() / 100,wData.getBoneDensity(),(int)wData.getBasalMetabolism(),0,0.0,wData.getImpedance());
		}
		

		public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData) 
		{
			Log.i(TAG, "onReceiveBloodGlucoseMeasurementData()");
		}

		public void onReceiveBatteryData(int batteryLevelValue) 
		{
		}
		

		public void onReceiveTemperatureMeasurementData(Temperature_Data tData) 
		{
			Log.i(TAG, "onReceiveTemperatureMeasurementData() ");
		}
	};
	

    /**
     * Posted through mReScanHandler after the scale turns off, and removed in onDestroy so no scan
     * starts after the fragment is gone.
     */
    private Runnable scanDelay = new Runnable()
    {
         public void run()
         {
        	 BleScan();
         }
    };

	/**
	 * Acts as a toggle. When no scan is marked, it registers the weight scale type and starts
	 * scanning. When a scan is marked, it stops scanning but leaves mScanning true, and only
	 * onConnectStatusChange clears it.
	 */
	private void BleScan()
	{
		Log.d(TAG, "BleScan() "+ mScanning);
		if (!mScanning)
		{
			mScanning = true;
			mBLEDeviceManage.addScanDeviceType(DeviceType.deviceType.WEIGHT_SCALE);

			mBLEDeviceManage.scanLeDevice(true);
		}
		else
		{
			mBLEDeviceManage.scanLeDevice(false);
		}
	}

    /**
     * Cancels any pending rescan, stops a scan that is still marked as running, and disconnects
     * the scale. Nothing is done when the manager was never obtained.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		Log.d(TAG, "onDestroy() ");
		if (mBLEDeviceManage!=null)
		{
			if(mReScanHandler!=null)
				mReScanHandler.removeCallbacks(scanDelay);
			if (mScanning)
				mBLEDeviceManage.scanLeDevice(false);

			mBLEDeviceManage.disconnectLeDevice(false);
		}
    }

    /**
     * Toggles the panel of optional metrics between shown and hidden and swaps the fold and unfold
     * icon to match.
     */
    private View.OnClickListener MoreInfoListener =new View.OnClickListener()
    {

		@Override
		public void onClick(View v)
		{
			if (m_vLayoutMore.getVisibility() == View.GONE)
			{
				m_vLayoutMore.setVisibility(View.VISIBLE);
				m_imgMore.setImageResource(R.drawable.btn_fold02_normal);
			}
			else
			{
				m_vLayoutMore.setVisibility(View.GONE);
				m_imgMore.setImageResource(R.drawable.btn_unfold02_normal);
			}
		}

    };

    /**
     * Holds one reading in kilograms, with BMI and the other metrics in their stored units. The
     * no-argument constructor starts strTime as an empty string and all values at zero, and zero
     * counts as not measured for the optional metrics.
     */
    private class LastCheck
    {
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

        public LastCheck()
        {
            strTime = "";
            dWeight = 0;
            dBodyFat = 0;
            dBmi = 0;
            dBodyWater = 0;
            dMuscleMass = 0;
            dBoneMass = 0;
            intBmr = 0;
            intVisceralFatRating = 0;
            dMetabolicAge = 0;
        }

        public LastCheck(String time, double weight, double bodyfat, double bmi, double bodywater, double musclemass, double bonemass, int bmr, int vfrating, double age)
        {
            strTime = time;
            dWeight = weight;
            dBodyFat = bodyfat;
            dBmi = bmi;
            dBodyWater = bodywater;
            dMuscleMass = musclemass;
            dBoneMass = bonemass;
            intBmr = bmr;
            intVisceralFatRating = vfrating;
            dMetabolicAge = age;
        }
    }
}
