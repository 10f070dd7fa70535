/*
 * Lets the user create or edit one recurring reminder, made of a type, a time of day and a set of
 * weekdays packed into a bitmask. onCreate reads the starting values from the launching intent's
 * extras and keeps a copy as the before-state. It then picks the add or edit layout by mode and
 * fills in the name, the time text and seven checkboxes. The time dialog writes the chosen hour
 * and minute back into the shared fields. The action-bar save button rebuilds the bitmask from the
 * checkboxes and returns all values with RESULT_OK only when at least one day is set and something
 * differs from the before-state; cancel and delete finish with their own result codes.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

public class GlucoseAddRemindActivity extends Activity
{
    private static final String TAG = "DrameZa";
    private TextView m_tvName; // 提醒事項名稱
    private int m_intUsingType; // 目前提醒事項類型 (血糖測量/血膽固醇測量)
    /**
     * Bit 0 (0x1) is Monday and bit 6 (0x40) is Sunday. For example, Mon, Wed and Fri give 0x1 +
     * 0x4 + 0x10 = 0x15.
     */
    private int m_intValue; // 目前提醒的星期 (每個bit代表一天)
    private int m_intHour; // 目前提醒時(hh)
    private int m_intMinute; // 目前提醒分(mm)
    private int m_intPosition; // 提醒事項的編號
    private TextView m_tvTime; // 時間的textview
    private CheckBox m_checkMon; // 週一的checkbox
    private CheckBox m_checkTue; // 週二的checkbox
    private CheckBox m_checkWed; // 週三的checkbox
    private CheckBox m_checkThu; // 週四的checkbox
    private CheckBox m_checkFri; // 週五的checkbox
    private CheckBox m_checkSat; // 週六的checkbox
    private CheckBox m_checkSun; // 週日的checkbox
    /**
     * These four snapshots are compared on save, so an unchanged reminder comes back as
     * RESULT_CANCELED rather than RESULT_OK.
     */
    private int m_intUsingTypeBeforeSetting = 0; // 設定前的類型（血糖測量/血膽固醇測量)
    private int m_intValueBeforeSetting = 0; // 設定前的啟動狀態
    private int m_intHourBeforeSetting = 0; // 設定前的時間(hh)
    private int m_intMinuteBeforeSetting = 0; // 設定前的時間(mm)
    /**
     * With no extras this stays 0, so the screen opens in add mode.
     */
    private int m_intMode = 0; // 目前mode: 0(addreminder) / 其他(edit)
    private TimePicker m_TimePicker; // timepicker

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When there are no extras, every value keeps its default of 0: type 0, time 0:00, no days
        // checked and position 0.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null)
        {
            m_intUsingType = bd.getInt("UsingType", 0);
            m_intValue = bd.getInt("Value", 0);
            m_intHour = bd.getInt("Hour", 0);
            m_intMinute = bd.getInt("Minute", 0);
            m_intPosition = bd.getInt("Position", 0);
            // Bundle.getInt without a default still returns 0 for a missing key, which also means
            // add mode.
            m_intMode = bd.getInt("Mode");

            m_intUsingTypeBeforeSetting = m_intUsingType; // 設定前的類型（血糖測量/血膽固醇測量)
            m_intValueBeforeSetting = m_intValue; // 設定前的啟動狀態
            m_intHourBeforeSetting = m_intHour; // 設定前的時間(hh)
            m_intMinuteBeforeSetting = m_intMinute; // 設定前的時間(mm)
        }

        // This must follow the extras read, because setCustomActionBar picks its title from
        // m_intMode.
        setCustomActionBar();

        if (m_intMode == 0) // mode: 0(addreminder)
            setContentView(R.layout.layout_glucose_addreminder);
        else
            // mode: 其他(edit)
            setContentView(R.layout.layout_glucose_editreminder);

        m_tvName = (TextView) findViewById(R.id.txt_name);
        if (m_intUsingType == 0) // using type: 0(血糖測量)
            m_tvName.setText(getResources().getString(R.string.str_glucose_check_title));
        else
            // using type: 其他(血膽固醇測量)
            m_tvName.setText(getResources().getString(R.string.str_reminder_name_cholesterol));

        m_tvTime = (TextView) findViewById(R.id.txt_time);
        // The hour is not padded but the minute is, so 7 and 5 show as "7:05".
        m_tvTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute)); // 設定時間
        m_checkMon = (CheckBox) findViewById(R.id.check_Mon); // 週一的checkbox
        m_checkTue = (CheckBox) findViewById(R.id.check_Tue); // 週二的checkbox
        m_checkWed = (CheckBox) findViewById(R.id.check_Wed); // 週三的checkbox
        m_checkThu = (CheckBox) findViewById(R.id.check_Thu); // 週四的checkbox
        m_checkFri = (CheckBox) findViewById(R.id.check_Fri); // 週五的checkbox
        m_checkSat = (CheckBox) findViewById(R.id.check_Sat); // 週六的checkbox
        m_checkSun = (CheckBox) findViewById(R.id.check_Sun); // 週日的checkbox
        final View btn_delete = findViewById(R.id.btn_delete); // 刪除btn
        final ImageView imgTime = (ImageView) findViewById(R.id.img_time); // 時間圖示
        final ImageView imgName = (ImageView) findViewById(R.id.img_name); // 類型圖示
        final View vSelectType = findViewById(R.id.select_type); // 類型btn
        final View vSelectTime = findViewById(R.id.select_time); // 時間btn
        // Each checkbox mirrors one bit of the mask. For example, 0x41 checks only Monday and
        // Sunday.
        m_checkMon.setChecked((m_intValue & 0x1) == 0x1); // 設定為一開啟
        m_checkTue.setChecked((m_intValue & 0x2) == 0x2); // 設定為二開啟
        m_checkWed.setChecked((m_intValue & 0x4) == 0x4); // 設定為三開啟
        m_checkThu.setChecked((m_intValue & 0x8) == 0x8); // 設定為四開啟
        m_checkFri.setChecked((m_intValue & 0x10) == 0x10); // 設定為五開啟
        m_checkSat.setChecked((m_intValue & 0x20) == 0x20); // 設定為六開啟
        m_checkSun.setChecked((m_intValue & 0x40) == 0x40); // 設定為日開啟

        vSelectTime.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // This gives brief pressed feedback, and the posted runnable restores the normal
                // background after 100 ms.
                vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
                //延遲後恢復正常
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
                    }
                }, 100);

                // A new dialog and picker are built on every tap, and m_TimePicker is replaced
                // each time. The picker is seeded from the current fields, so it reopens at the
                // last confirmed time.
                final Dialog dialog = new Dialog(GlucoseAddRemindActivity.this, R.style.datetime_dialog);
                dialog.setContentView(R.layout.layout_timepicker);
                m_TimePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
                m_TimePicker.setIs24HourView(true);
                m_TimePicker.setCurrentHour(m_intHour);
                m_TimePicker.setCurrentMinute(m_intMinute);
                View btn_ok = dialog.findViewById(R.id.btn_ok);
                View btn_cancel = dialog.findViewById(R.id.btn_cancel);

                btn_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Only OK copies the picker into the shared fields that save compares
                        // against the before-state; cancel leaves them untouched.
                        m_intHour = m_TimePicker.getCurrentHour();
                        m_intMinute = m_TimePicker.getCurrentMinute();
                        m_tvTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
                        dialog.dismiss();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // findViewById returns null when the current layout has no view with this id, so the
        // listener is only attached when the button exists.
        if (btn_delete != null)
            btn_delete.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    // Only the position is sent back, so the caller can tell which reminder to
                    // remove.
                    bd.putInt("Position", m_intPosition); // 刪除指定編號的提醒事項
                    intent.putExtras(bd);
                    setResult(GlucoseReminderFragment.RESULT_CODE_DELETE, intent);
                    finish();
                }
            });
    }

    /**
     * 設定自訂的ActionBar
     */
    private void setCustomActionBar()
    {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
        View v = actionbar.getCustomView();
        // The custom view must be set before getCustomView can return it for colouring and for
        // finding the title and buttons.
        v.setBackgroundColor(getResources().getColor(R.color.glucose_color));
        TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
        if (m_intMode == 0) // mode: 0(addreminder)
            tvTitle.setText(getResources().getString(R.string.str_reminder_add_title));
        else
            // mode: 其他(edit)
            tvTitle.setText(getResources().getString(R.string.str_reminder_edit_title));

        TextView tvCancel = (TextView) v.findViewById(R.id.txt_cancel); // 取消button
        TextView tvSave = (TextView) v.findViewById(R.id.txt_save); // 儲存button
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cancel result carries no intent, so the caller gets no extras.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The mask is rebuilt from scratch on each save. Because every day adds a distinct
                // bit, += gives the same result as OR; for example, Tuesday and Saturday give 0x2
                // + 0x20 = 0x22.
                m_intValue = 0;
                if (m_checkMon.isChecked()) // 若一為checked
                    m_intValue += 0x1;
                if (m_checkTue.isChecked()) // 若二為checked
                    m_intValue += 0x2;
                if (m_checkWed.isChecked()) // 若三為checked
                    m_intValue += 0x4;
                if (m_checkThu.isChecked()) // 若四為checked
                    m_intValue += 0x8;
                if (m_checkFri.isChecked()) // 若五為checked
                    m_intValue += 0x10;
                if (m_checkSat.isChecked()) // 若六為checked
                    m_intValue += 0x20;
                if (m_checkSun.isChecked()) // 若日為checked
                    m_intValue += 0x40;
                // A mask of 0 always yields RESULT_CANCELED, even if the time changed. Otherwise
                // RESULT_OK needs at least one field to differ; for example, moving 8:00 to 8:30
                // with the same days succeeds.
                if (m_intValue != 0 // value為0代表沒有啟動任何提醒日
                        && (m_intUsingTypeBeforeSetting != m_intUsingType // 與設定前類型不同
                        || m_intValueBeforeSetting != m_intValue // 與設定前啟用狀態不同
                        || m_intHourBeforeSetting != m_intHour // 與設定前時間不同
                        || m_intMinuteBeforeSetting != m_intMinute)) // 與設定前時間不同
                {
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putInt("UsingType", m_intUsingType); // 儲存目前類型
                    bd.putInt("Value", m_intValue); // 儲存目前啟動狀態
                    bd.putInt("Hour", m_intHour); // 儲存目前時間(hh)
                    bd.putInt("Minute", m_intMinute); // 儲存目前時間(mm)
                    // The position is returned unchanged so the caller can match the result to the
                    // entry it launched.
                    bd.putInt("Position", m_intPosition); // 儲存目前編號
                    intent.putExtras(bd);
                    setResult(RESULT_OK, intent);
                } else
                    setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu is inflated here, so this method adds no items, although returning true still
        // lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed without any action, and all other items go to the default
        // handling.
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }
}
