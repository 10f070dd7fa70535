/*
 * Shows a form for adding or editing one temperature reminder and returns it to the caller as
 * intent extras. A reminder has a measurement type (index 0 or 1 into m_strTypes), a 24-hour time,
 * and a weekday bitmask. onCreate reads the launch extras, snapshots them into the *BeforeSetting
 * fields, builds the action bar, then the layout, and wires dialogs that edit the type and time
 * fields. Save in the action bar packs the checkboxes into the bitmask and compares everything
 * with the snapshot before choosing the result. Delete returns only the position. The mode must be
 * read before setCustomActionBar runs, because it picks the title from it.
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

public class TempAddRemindActivity extends Activity {
	
	private static final String TAG = "DrameZa";

    private TextView m_tvName;
    private TextView m_tvTime;
    
    private int m_intUsingType;
    /**
     * Weekday bitmask: 0x01 Monday, 0x02 Tuesday, 0x04 Wednesday, 0x08 Thursday, 0x10 Friday, 0x20
     * Saturday, 0x40 Sunday; for example Monday, Wednesday and Friday give 0x01+0x04+0x10 = 21.
     */
    private int m_intValue;
    private int m_intHour;
    private int m_intMinute;
    private int m_intPosition;
    /**
     * Launch-time copies used by save to detect whether anything changed; they stay 0 when the
     * activity starts without extras.
     */
    private int m_intUsingTypeBeforeSetting = 0;
    private int m_intValueBeforeSetting = 0;
    private int m_intHourBeforeSetting = 0;
    private int m_intMinuteBeforeSetting = 0;
    
    private CheckBox m_checkMon;
    private CheckBox m_checkTue;
    private CheckBox m_checkWed;
    private CheckBox m_checkThu;
    private CheckBox m_checkFri;
    private CheckBox m_checkSat;
    private CheckBox m_checkSun;
    
    private TimePicker m_TimePicker;
    
    /**
     * 0 selects the add layout and title, and any other value selects the edit ones.
     */
    private int m_intMode = 0;
    
    /**
     * Indexed by m_intUsingType, so a UsingType extra outside 0..1 throws at the first setText.
     */
    private String[] m_strTypes = new String[2];
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 設定使用類型字串
		m_strTypes[0] = getResources().getString(R.string.str_temp_ear_temp);
		m_strTypes[1] = getResources().getString(R.string.str_temp_forhead_temp);
		
		// 參數
        Bundle bd = this.getIntent().getExtras();
        if (bd != null)
        {
        	m_intUsingType = bd.getInt("UsingType", 0);
            m_intValue = bd.getInt("Value", 0);
            m_intHour = bd.getInt("Hour", 0);
            m_intMinute = bd.getInt("Minute", 0);
            m_intPosition = bd.getInt("Position", 0);
            // Bundle.getInt without a default still yields 0 when the key is absent, which means
            // add mode.
            m_intMode = bd.getInt("Mode");
            m_intUsingTypeBeforeSetting = m_intUsingType;
            m_intValueBeforeSetting = m_intValue;
            m_intHourBeforeSetting  = m_intHour;
            m_intMinuteBeforeSetting = m_intMinute;
        }
        
        // 改變顯示UI的方式
        setCustomActionBar();
        
        // Layout
        if (m_intMode == 0)
        	setContentView(R.layout.layout_temp_addreminder);
        else
        	setContentView(R.layout.layout_temp_editreminder);
        
        // 類型名稱
        m_tvName = (TextView)findViewById(R.id.txt_name);
        m_tvName.setText(m_strTypes[m_intUsingType]);
        
        // 時間
        m_tvTime = (TextView)findViewById(R.id.txt_time);
        // Hour is unpadded and minute is zero-padded: hour 7, minute 5 shows "7:05".
        m_tvTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
        
        // 選項
        m_checkMon = (CheckBox)findViewById(R.id.check_Mon);
        m_checkTue = (CheckBox)findViewById(R.id.check_Tue);
        m_checkWed = (CheckBox)findViewById(R.id.check_Wed);
        m_checkThu = (CheckBox)findViewById(R.id.check_Thu);
        m_checkFri = (CheckBox)findViewById(R.id.check_Fri);
        m_checkSat = (CheckBox)findViewById(R.id.check_Sat);
        m_checkSun = (CheckBox)findViewById(R.id.check_Sun);
        
        // 圖片
        final View btn_delete = findViewById(R.id.btn_delete);
        final ImageView imgTime = (ImageView)findViewById(R.id.img_time);
        final ImageView imgName = (ImageView)findViewById(R.id.img_name);
        final View vSelectType = findViewById(R.id.select_type);
        final View vSelectTime = findViewById(R.id.select_time);
        
        // 根據參數設定選擇
        m_checkMon.setChecked((m_intValue & 0x01) == 0x01);
        m_checkTue.setChecked((m_intValue & 0x02) == 0x02);
        m_checkWed.setChecked((m_intValue & 0x04) == 0x04);
        m_checkThu.setChecked((m_intValue & 0x08) == 0x08);
        m_checkFri.setChecked((m_intValue & 0x10) == 0x10);
        m_checkSat.setChecked((m_intValue & 0x20) == 0x20);
        m_checkSun.setChecked((m_intValue & 0x40) == 0x40);
        
        vSelectTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
            	vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
	            
	            // Gives brief pressed feedback: the active background is swapped back to normal
	            // 100 ms later on the main thread.
	            Handler handler = new Handler();
	        	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
            	
	        	final Dialog dialog = new Dialog(TempAddRemindActivity.this, R.style.datetime_dialog);
	            dialog.setContentView(R.layout.layout_timepicker);
	            
	            // Reassigned for every dialog opened, so the OK listener always reads the picker
	            // of its own dialog.
	            m_TimePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
	            m_TimePicker.setIs24HourView(true);		// 24小時制
	            m_TimePicker.setCurrentHour(m_intHour);
	            m_TimePicker.setCurrentMinute(m_intMinute);
	            
	            View btn_ok = dialog.findViewById(R.id.btn_ok);
	            View btn_cancel = dialog.findViewById(R.id.btn_cancel);
	            btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Only OK writes the hour and minute back; cancel leaves the previous time
						// in place.
						m_intHour = m_TimePicker.getCurrentHour();
						m_intMinute = m_TimePicker.getCurrentMinute();
						
						// 用24小時制顯示：2:00
						m_tvTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));
						
		            	dialog.dismiss();
					}
				});
	            btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
		            	dialog.dismiss();
					}
				});
	            
	            dialog.show();
				
			}
		});
        
        // findViewById returns null when the current layout lacks the view, so the listener is
        // attached only if it exists; the same check guards btn_delete.
        if (vSelectType != null)
        {
        	vSelectType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
	            	vSelectType.setBackgroundResource(R.drawable.btn_03_active);
		            
		            Handler handler = new Handler();
		        	handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							vSelectType.setBackgroundResource(R.drawable.btn_06_normal);
						}
					}, 100);
	            	
		        	final Dialog dialog = new Dialog(TempAddRemindActivity.this, R.style.common_dialog);
		            dialog.setContentView(R.layout.layout_temp_select_data);
		            
		            final RadioButton rbtnEar = (RadioButton)dialog.findViewById(R.id.rbtn_ear);
		            final RadioButton rbtnForhead = (RadioButton)dialog.findViewById(R.id.rbtn_forhead);
		            
		            // Preselects the radio button for the current type; any nonzero type is shown
		            // as the second option.
		            if (m_intUsingType == 0)
		            {
		            	// 耳溫
		            	rbtnEar.setChecked(true);
		            	rbtnForhead.setChecked(false);
		            }
		            else
		            {
		            	// 額溫
		            	rbtnEar.setChecked(false);
		            	rbtnForhead.setChecked(true);
		            }
		            
		            rbtnEar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 耳溫
			            	rbtnEar.setChecked(true);
			            	rbtnForhead.setChecked(false);
			            	// Changes type and label at once and closes the dialog; the caller
			            	// sees the change only if save is pressed.
			            	m_intUsingType = 0;
			            	m_tvName.setText(m_strTypes[0]);
			            	dialog.dismiss();
						}
					});
		            
		            rbtnForhead.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 額溫
			            	rbtnEar.setChecked(false);
			            	rbtnForhead.setChecked(true);
			            	m_intUsingType = 1;
			            	m_tvName.setText(m_strTypes[1]);
			            	dialog.dismiss();
						}
					});
		            
		            dialog.show();
					
				}
			});
        }
        
        if (btn_delete != null)
        {
            btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result code 9 asks the caller to delete the reminder at this position
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					// Only the position travels back for a delete; type, time and days are not
					// sent.
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(TempReminderFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
        }
        
	}
	
	// 動作列進階功能
	private void setCustomActionBar()
	{
		ActionBar actionbar = getActionBar();
		// DISPLAY_SHOW_CUSTOM alone replaces the standard title and home views with the custom
		// layout.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.temperature_color));
		
		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
		if (m_intMode == 0)
			tvTitle.setText(getResources().getString(R.string.str_reminder_add_title));
		else
			tvTitle.setText(getResources().getString(R.string.str_reminder_edit_title));
		
		TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
		TextView tvSave = (TextView)v.findViewById(R.id.txt_save);
		
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		tvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Rebuilt from the checkboxes on every save; each day has its own bit, so adding
				// acts like OR, e.g. Tuesday plus Saturday gives 0x02+0x20 = 34.
				m_intValue = 0;
				if (m_checkMon.isChecked()) m_intValue += 0x01;
				if (m_checkTue.isChecked()) m_intValue += 0x02;
				if (m_checkWed.isChecked()) m_intValue += 0x04;
				if (m_checkThu.isChecked()) m_intValue += 0x08;
				if (m_checkFri.isChecked()) m_intValue += 0x10;
				if (m_checkSat.isChecked()) m_intValue += 0x20;
				if (m_checkSun.isChecked()) m_intValue += 0x40;
				
				// Cancels when no day is checked or when type, days, hour and minute all equal the
				// launch values. For example, opening an edit and saving without changes returns
				// RESULT_CANCELED with no extras.
				if (m_intValue == 0 || (m_intUsingTypeBeforeSetting == m_intUsingType &&
						m_intValueBeforeSetting == m_intValue &&
						m_intHourBeforeSetting == m_intHour &&
						m_intMinuteBeforeSetting == m_intMinute))
				{
					setResult(Activity.RESULT_CANCELED);
				}
				else
				{
					// Keys match those read in onCreate, including the unchanged position, so the
					// caller can replace the entry at that index.
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putInt("UsingType", m_intUsingType);
					bd.putInt("Value", m_intValue);
					bd.putInt("Hour", m_intHour);
					bd.putInt("Minute", m_intMinute);
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(Activity.RESULT_OK, intent);
				}
				
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates nothing, so the options menu has no items of its own.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
