/*
 * Lets the user pick display units for blood pressure, glucose, weight, height and temperature,
 * and keeps them in the local user-setting content provider and, for signed-in users, on a SOAP
 * server. On start it loads the account's row from the provider into integer type fields, and
 * those fields index the unit label arrays to fill the screen. For non-guests it also fetches the
 * server copy on a worker thread; onHttpCallBack writes that copy to the provider, then reloads
 * and redraws. A single shared NumberPicker panel serves every unit row, and its Done button gets
 * a row-specific listener each time a row is opened. Save writes the local row first, then uploads
 * unless the user is a guest.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.adamelements.drameza.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.Drameza.Provider.UserSettingTable;
import tw.com.Drameza.SOAP.HttpCallBack;
import tw.com.Drameza.SOAP.SOAP;
import tw.com.Drameza.Util.Util;

public class SetUnitActivity extends Activity implements HttpCallBack {
    TextView m_tvUnitBp, m_tvUnitGlucose, m_tvUnitWeight, m_tvUnitHeight, m_tvUnitTemp;
    View m_vUnitPicker, m_vDone, m_vCancel;
    NumberPicker m_NumberPicker;

    /**
     * Unit fields hold picker indices into the matching label arrays: 0 or 1 for most units, 0 to
     * 2 for weight. The power, remind, target and publish fields are never edited on this screen;
     * they are only carried through to the upload.
     */
    int m_intTempType, m_intHeightType, m_intWeightType, m_intGlucoseType, m_intBpType, m_intTargetType, m_intRemindType, m_intPowerType;
    private String m_strAccount = "", m_strPassword="";

    /**
     * Labels are filled from string resources in onCreate, and array position equals the stored
     * type code, so the order of entries must match the codes used by the provider and the server.
     */
    String[] m_strBpUnits = {"", ""};
    String[] m_strGlucoseUnits = {"", ""};
    String[] m_strWeightUnits = {"", "", ""};
    String[] m_strHeightUnits = {"", ""};
    String[] m_strTempUnits = {"", ""};

    private Dialog m_Dialog;
    boolean m_isGuest;

    /**
     * Set to the request in flight before the SOAP call is made, and reset to 0 when its reply is
     * handled.
     */
    int m_intHttpCode = 0;
    private static final int HTTP_GET_USERSETTING = 1;
    private static final int HTTP_UPDATE_USERSETTING = 2;
    private static final String TAG = "DrameZa";
    /**
     * Starts at 1 and keeps that value when readData finds no row, because its else branch resets
     * only the other eight type fields.
     */
    private int m_intPublishType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBar();
        setContentView(R.layout.layout_setting_unit);

        // The launching intent must carry extras with the account, password and guest flag;
        // getExtras returns null when there are none, and the next line would then fail.
        Bundle bd = getIntent().getExtras();
        m_strAccount = bd.getString("Account");
        m_strPassword = bd.getString("Password");
        m_isGuest = bd.getBoolean("isGuest");

        m_strBpUnits[0] = getResources().getString(R.string.str_blood_pressure_mmhg);
        m_strBpUnits[1] = getResources().getString(R.string.str_blood_pressure_kPa);
        m_strGlucoseUnits[0] = getResources().getString(R.string.str_glucose_mg_dl);
        m_strGlucoseUnits[1] = getResources().getString(R.string.str_glucose_mmol_L);
        m_strHeightUnits[0] = getResources().getString(R.string.str_setting_unit_cm);
        m_strHeightUnits[1] = getResources().getString(R.string.str_setting_unit_feet);

        m_strWeightUnits[0] = getResources().getString(R.string.str_setting_unit_kg);
        m_strWeightUnits[1] = getResources().getString(R.string.str_setting_unit_lb);
        m_strWeightUnits[2] = getResources().getString(R.string.str_setting_unit_st);

        m_strTempUnits[0] = getResources().getString(R.string.str_temp_unit);
        m_strTempUnits[1] = getResources().getString(R.string.str_temp_unitF);

        // Order matters here: the label arrays above and the type fields loaded by readData must
        // both be set before setupResources, which uses each type as an index into its array.
        readData();
        setupResources();

        if(!m_isGuest)
            getUserSetting();
    }

    /**
     * Binds the views and shows the current unit labels. It is called again after a server fetch,
     * so it rebinds views and re-registers every listener; a stored type outside its array's range
     * throws here.
     */
    private void setupResources() {
        m_tvUnitBp = (TextView) findViewById(R.id.txt_unit_bp);
        m_tvUnitGlucose = (TextView) findViewById(R.id.txt_unit_glucose);
        m_tvUnitWeight = (TextView) findViewById(R.id.txt_unit_weight);
        m_tvUnitHeight = (TextView) findViewById(R.id.txt_unit_height);
        m_tvUnitTemp = (TextView) findViewById(R.id.txt_unit_temp);

        m_tvUnitBp.setText(m_strBpUnits[m_intBpType]);
        m_tvUnitGlucose.setText(m_strGlucoseUnits[m_intGlucoseType]);
        m_tvUnitWeight.setText(m_strWeightUnits[m_intWeightType]);
        m_tvUnitHeight.setText(m_strHeightUnits[m_intHeightType]);
        m_tvUnitTemp.setText(m_strTempUnits[m_intTempType]);

        // The picker panel holds the NumberPicker and the Done and Cancel buttons and is shown
        // over the list only while a unit is being chosen.
        m_vUnitPicker = findViewById(R.id.unit_picker);
        m_NumberPicker = (NumberPicker) m_vUnitPicker.findViewById(R.id.number_picker1);
        m_vDone = m_vUnitPicker.findViewById(R.id.txt_done);
        View vCancel = m_vUnitPicker.findViewById(R.id.txt_cancel);

        // Cancel only hides the panel; the type fields stay unchanged, because a value is read
        // from the picker only when Done is pressed.
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_vUnitPicker.setVisibility(View.INVISIBLE);
            }
        });
        // Starting configuration; each row's click handler sets the range, labels and value again
        // before it shows the panel.
        m_NumberPicker.setMinValue(0);
        m_NumberPicker.setMaxValue(2);
        m_NumberPicker.setValue(m_intHeightType);
        m_NumberPicker.setDisplayedValues(m_strWeightUnits);
        m_NumberPicker.setWrapSelectorWheel(false);

        View vSelectBp = findViewById(R.id.select_bp);
        View vSelectGlucose = findViewById(R.id.select_glucose);
        View vSelectWeight = findViewById(R.id.select_weight);
        View vSelectHeight = findViewById(R.id.select_height);
        View vSelectTemp = findViewById(R.id.select_temp);

        // Each row handler retargets the one shared Done button to its own listener, so Done
        // updates whichever unit was opened last.
        vSelectBp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maximum is lowered to 1 before the two-entry label array goes in, so the
                // labels always cover every index in the range (0 to 1).
                m_NumberPicker.setMinValue(0);
                m_NumberPicker.setMaxValue(1);
                m_NumberPicker.setDisplayedValues(m_strBpUnits);
                m_NumberPicker.setValue(m_intBpType);
                m_NumberPicker.setWrapSelectorWheel(false);
                m_vDone.setOnClickListener(m_BpClickListener);
                m_vUnitPicker.setVisibility(View.VISIBLE);
            }
        });
        vSelectGlucose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_NumberPicker.setMinValue(0);
                m_NumberPicker.setMaxValue(1);
                m_NumberPicker.setDisplayedValues(m_strGlucoseUnits);
                m_NumberPicker.setValue(m_intGlucoseType);
                m_NumberPicker.setWrapSelectorWheel(false);
                m_vDone.setOnClickListener(m_GlucoseClickListener);
                m_vUnitPicker.setVisibility(View.VISIBLE);
            }
        });
        vSelectWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two-unit rows, weight installs its three-entry labels before raising
                // the maximum to 2, so the range never goes past the labels in place.
                m_NumberPicker.setDisplayedValues(m_strWeightUnits);
                m_NumberPicker.setMinValue(0);
                m_NumberPicker.setMaxValue(2);
                m_NumberPicker.setValue(m_intWeightType);
                m_NumberPicker.setWrapSelectorWheel(false);
                m_vDone.setOnClickListener(m_WeightClickListener);
                m_vUnitPicker.setVisibility(View.VISIBLE);
            }
        });
        vSelectHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_NumberPicker.setMinValue(0);
                m_NumberPicker.setMaxValue(1);
                m_NumberPicker.setDisplayedValues(m_strHeightUnits);
                m_NumberPicker.setValue(m_intHeightType);
                m_NumberPicker.setWrapSelectorWheel(false);
                m_vDone.setOnClickListener(m_HeightClickListener);
                m_vUnitPicker.setVisibility(View.VISIBLE);
            }
        });
        vSelectTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_NumberPicker.setMinValue(0);
                m_NumberPicker.setMaxValue(1);
                m_NumberPicker.setDisplayedValues(m_strTempUnits);
                m_NumberPicker.setValue(m_intTempType);
                m_NumberPicker.setWrapSelectorWheel(false);
                m_vDone.setOnClickListener(m_TempClickListener);
                m_vUnitPicker.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces the standard action bar with a custom view that has back, title and save controls.
     */
    private void setCustomActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_setting);
        View v = actionbar.getCustomView();
        View vBack = v.findViewById(R.id.img_back);
        View tvSave = (TextView) v.findViewById(R.id.txt_save);
        TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
        tvTitle.setText(getResources().getString(R.string.str_setting_unit_title));
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK without saving, so any picks not yet saved are dropped.
                setResult(RESULT_OK);
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local row is always written first. Guests get a success message right away,
                // while signed-in users get their message only when the upload reply comes back in
                // onHttpCallBack.
                saveData();
                if (m_isGuest)
                    Util.messageDialog(SetUnitActivity.this, getString(R.string.str_save_success));
                else
                    uploadData();
            }
        });
    }

    /**
     * Loads the account's row into the type fields by column position: columns 1 to 8 are bp,
     * glucose, weight, height, temperature, power, remind and target. Publish is looked up by
     * column name. With no matching row, all eight positional fields become 0.
     */
    private void readData() {
        String selection = "Account= ?";

        // Query the Content Provider
        Cursor c = getContentResolver().query(
                UserSettingTable.CONTENT_URI,
                null,
                selection,
                new String[]{String.valueOf(m_strAccount)},
                "Account DESC"
        );

        if (c.moveToFirst()) {					// Jump to first position.
            c.moveToPosition(0);
            m_intBpType = c.getInt(1);
            m_intGlucoseType = c.getInt(2);
            m_intWeightType = c.getInt(3);
            m_intHeightType = c.getInt(4);
            m_intTempType = c.getInt(5);
            m_intPowerType = c.getInt(6);
            m_intRemindType = c.getInt(7);
            m_intTargetType = c.getInt(8);
            m_intPublishType = c.getInt(c.getColumnIndex("SetPublish"));
        }
        else {
            m_intBpType = m_intGlucoseType = m_intWeightType = m_intHeightType = m_intTempType = m_intPowerType = m_intRemindType = m_intTargetType = 0;
        }

        c.close();
    }

    /**
     * Writes only the five unit columns for this account. Power, remind, target and publish stay
     * as they are in the provider.
     */
    private void saveData() {
        Uri uri = UserSettingTable.CONTENT_URI;
        String selection = "Account= ?";
        ContentValues values = new ContentValues();

        values.clear();

        values.put("BPType", m_intBpType);
        values.put("GlucoseType", m_intGlucoseType);
        values.put("WeightType", m_intWeightType);
        values.put("HeightType", m_intHeightType);
        values.put("TempeType", m_intTempType);
        getContentResolver().update(uri, values, selection, new String[]{String.valueOf(m_strAccount)});
    }

    /**
     * With no network it does nothing and shows no message, and the screen keeps the values that
     * readData loaded.
     */
    private void getUserSetting() {
        if (Util.isNetworkAvailable(this)) {
            m_Dialog = Util.showProcessingDialog(this, getString(R.string.str_read_user_data));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The device code sent to the server is 2 when the configured locale's country
                    // is "CN" and 1 for every other country.
                    int device = 1;
                    if (SetUnitActivity.this.getResources().getConfiguration().locale.getCountry().equals("CN"))
                        device = 2;
                    m_intHttpCode = HTTP_GET_USERSETTING;
                    // The SOAP call runs on this worker thread, and its reply arrives through
                    // onHttpCallBack with this activity as the callback.
                    SOAP.getUserSettingV2(SetUnitActivity.this, m_strAccount, m_strPassword, device);
                }
            }).start();
        }
    }

    /**
     * Parses the server's JSON array into the provider row for this account. Every value is stored
     * as a string as it came from the server.
     */
    private void saveUserSetting(String data) {
        Uri uri = UserSettingTable.CONTENT_URI;
        String selection = "Account= ?";

        ContentValues values = new ContentValues();
        // Defaults are kept when the array is empty or parsing fails: unit types 0, and power,
        // remind, target and publish 1.
        String strSetBloodPressure = "0";
        String strSetGlucose = "0";
        String strSetWeight = "0";
        String strSetHeight = "0";
        String strSetTemperature = "0";
        String strSetPower = "1";
        String strSetRemind = "1";
        String strSetTarget = "1";
        String strSetPublish = "1";

        try {
            JSONArray jsonArray = new JSONArray(data);

            // Every element overwrites the same variables, so with several elements the last one
            // wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // getString throws JSONException when a key is absent. That ends the parse, values
                // already read stay, and the rest keep their defaults.
                strSetBloodPressure = c.getString("SetBloodPressure");
                strSetGlucose = c.getString("SetGlucose");
                strSetWeight = c.getString("SetWeight");
                strSetHeight = c.getString("SetHeight");
                strSetTemperature = c.getString("SetTemperature");
                strSetPower = c.getString("SetPower");
                strSetRemind = c.getString("SetRemind");
                strSetTarget = c.getString("SetTarget");
                strSetPublish = c.getString("SetPublish");

                c.getString("token");

                // A blank publish value, for example "  ", falls back to "1" before it is stored.
                if (strSetPublish.trim().isEmpty())
                    strSetPublish = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Account is written along with the other values; the same account is also the selection
        // argument that picks the row to update.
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
        getContentResolver().update(uri, values, selection, new String[]{String.valueOf(m_strAccount)});
    }

    @Override
    public void onHttpCallBack(final String[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data[0].equals("GetUserSettingV2")) {
                    m_intHttpCode = 0;
                    if (m_Dialog != null)
                        m_Dialog.dismiss();
                    // On success the reply is stored first and then read back through readData, so
                    // the screen shows the provider's row rather than the raw reply.
                    if (data[1].equals("0")) {                                                                                  // Success
                        saveUserSetting(data[2]);
                        readData();
                        setupResources();
                    } else if (data[1].equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Logout", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);

                        finish();
                    } else {                                                                                                    // Error
                        Log.d("DrameZa", "Get user setting error");
                        Util.messageDialog(SetUnitActivity.this, getResources().getString(R.string.str_update_data_error));
                    }
                }
                else if(data[0].equals("SetUserSettingV3")) {
                    m_intHttpCode = 0;
                    if(m_Dialog != null)
                        m_Dialog.dismiss();
                    // Only the status "0" counts as a successful upload; any other code shows the
                    // update error message.
                    if(data[1].equals("0")) {                                                              // Success
                        Log.d("DrameZa", "Update user setting result ok");
                        Util.messageDialog(SetUnitActivity.this, getString(R.string.str_save_success));
                    }
                    else {                                                                                               // Error
                        Log.d("DrameZa", "Update user setting result error: " + data[0]);
                        Util.messageDialog(SetUnitActivity.this, getString(R.string.str_update_data_error));
                    }
                }
            }
        });
    }

    /**
     * Sends the current in-memory fields, including the four non-unit settings loaded by readData,
     * so the server's copy of those settings is overwritten with the local values.
     */
    private void uploadData() {
        if(Util.isNetworkAvailable(this)) {
            m_Dialog = Util.showProcessingDialog(this, getString(R.string.str_synchronizing));
            new Thread(new Runnable() {
                public void run() {
                    SOAP.setUserSettingV3(SetUnitActivity.this, m_strAccount, m_strPassword, m_intBpType, m_intGlucoseType, m_intWeightType, m_intHeightType, m_intTempType,
                            m_intPowerType, m_intRemindType, m_intTargetType, m_intPublishType);
                }
            }).start();
        }
        else {
            // Offline saves are already in the local provider at this point; only the server copy
            // is left out of date.
            Util.messageDialog(this, getString(R.string.str_http_network_error));
        }
    }

    /**
     * Each Done listener copies the picker value into its type field, updates the row label, and
     * hides the panel. The change stays in memory until Save is pressed.
     */
    private View.OnClickListener m_BpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_intBpType = m_NumberPicker.getValue();
            m_tvUnitBp.setText(m_strBpUnits[m_intBpType]);
            m_vUnitPicker.setVisibility(View.INVISIBLE);
            m_NumberPicker.setDisplayedValues(m_strHeightUnits);
        }
    };

    private View.OnClickListener m_GlucoseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_intGlucoseType = m_NumberPicker.getValue();
            m_tvUnitGlucose.setText(m_strGlucoseUnits[m_intGlucoseType]);
            m_vUnitPicker.setVisibility(View.INVISIBLE);
            m_NumberPicker.setDisplayedValues(m_strHeightUnits);
        }
    };

    /**
     * Weight is the only unit with three choices, so its picker value can be 2, which indexes the
     * stone label.
     */
    private View.OnClickListener m_WeightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_intWeightType = m_NumberPicker.getValue();
            m_tvUnitWeight.setText(m_strWeightUnits[m_intWeightType]);
            m_vUnitPicker.setVisibility(View.INVISIBLE);
            m_NumberPicker.setDisplayedValues(m_strWeightUnits);
        }
    };

    /**
     * Height reads its value from the same shared picker, which the height row handler had set to
     * range 0 to 1 with the height labels.
     */
    private View.OnClickListener m_HeightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_intHeightType = m_NumberPicker.getValue();
            m_tvUnitHeight.setText(m_strHeightUnits[m_intHeightType]);
            m_vUnitPicker.setVisibility(View.INVISIBLE);
            m_NumberPicker.setDisplayedValues(m_strHeightUnits);
        }
    };

    /**
     * Temperature writes its picker index into m_intTempType, which saveData stores as TempeType.
     */
    private View.OnClickListener m_TempClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_intTempType = m_NumberPicker.getValue();
            m_tvUnitTemp.setText(m_strTempUnits[m_intTempType]);
            m_vUnitPicker.setVisibility(View.INVISIBLE);
            m_NumberPicker.setDisplayedValues(m_strHeightUnits);
        }
    };
}
