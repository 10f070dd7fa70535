/*
 * Lets the user add or edit a blood-pressure reminder made of a time of day and a set of weekdays;
 * the "Mode" extra chooses the layout and title. The incoming "Value", "Hour" and "Minute" extras
 * seed the seven day checkboxes and the time label, and they are kept as a baseline. The time is
 * changed through a 24-hour TimePicker dialog, while the days are read back only when Save is
 * pressed. Save, Cancel and Delete finish the activity with a result carrying the reminder fields
 * and its "Position".
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

public class BPAddRemindActivity extends Activity {
	private final static String TAG = "DrameZa";
	
	private TimePicker m_TimePicker;
	private int m_intHour;
	private int m_intMinute;
	/**
	 * Weekday bit mask, with bit 0 for Monday through bit 6 for Sunday. For example, Mon+Wed+Fri
	 * is 0x01+0x04+0x10 = 0x15 (21).
	 */
	private int m_intValue;
	private TextView m_tvTime;
	private CheckBox m_checkMon;
	private CheckBox m_checkTue;
	private CheckBox m_checkWed;
	private CheckBox m_checkThu;
	private CheckBox m_checkFri;
	private CheckBox m_checkSat;
	private CheckBox m_checkSun;
	/**
	 * Snapshot of the incoming values, compared on Save to tell whether anything changed. All
	 * three stay 0 when no extras are given.
	 */
	private int m_intValueBeforeSetting = 0;
	private int m_intHourBeforeSetting = 0;
	private int m_intMinuteBeforeSetting = 0;
	private int m_intPosition;
	/**
	 * 0 means add and anything else means edit. A missing "Mode" key reads as 0.
	 */
	private int m_intMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras every field stays 0, which gives add mode at 0:00 with no days checked.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			m_intValue = bd.getInt("Value", 0);
			m_intHour = bd.getInt("Hour",0);
			m_intMinute = bd.getInt("Minute", 0);
			m_intPosition = bd.getInt("Position", 0);
			m_intMode = bd.getInt("Mode");
			m_intValueBeforeSetting = m_intValue;
			m_intHourBeforeSetting = m_intHour;
			m_intMinuteBeforeSetting = m_intMinute;

		}
		// Called after the extras are read because the title depends on m_intMode.
		setCustomActionBar();
		if(m_intMode == 0){	/*add reminder*/
			this.setContentView(R.layout.layout_blood_pressure_addreminder);	
		}
		else{ /*edit reminder*/
			this.setContentView(R.layout.layout_blood_pressure_editreminder);
		}
		
		
		m_tvTime = (TextView)this.findViewById(R.id.txt_time);
		// The hour is unpadded and the minute has two digits, so hour 7 and minute 5 show as
		// "7:05".
		m_tvTime.setText(m_intHour+":"+String.format("%02d", m_intMinute));
		m_checkMon = (CheckBox) this.findViewById(R.id.check_Mon);
		m_checkTue = (CheckBox) this.findViewById(R.id.check_Tue);
		m_checkWed = (CheckBox) this.findViewById(R.id.check_Wed);
		m_checkThu = (CheckBox) this.findViewById(R.id.check_Thu);
		m_checkFri = (CheckBox) this.findViewById(R.id.check_Fri);
		m_checkSat = (CheckBox) this.findViewById(R.id.check_Sat);
		m_checkSun = (CheckBox) this.findViewById(R.id.check_Sun);
		// This is null when the chosen layout has no such view, so it is checked before a listener
		// is attached.
		View btn_delete = findViewById(R.id.btn_delete);
		
		Log.d(TAG, "m_intValue = "+m_intValue);
		// Each checkbox shows one bit of the mask.
		m_checkMon.setChecked((m_intValue & 0x01) == 0x01);
		m_checkTue.setChecked((m_intValue & 0x02) == 0x02);
		m_checkWed.setChecked((m_intValue & 0x04) == 0x04);
		m_checkThu.setChecked((m_intValue & 0x08) == 0x08);
		m_checkFri.setChecked((m_intValue & 0x10) == 0x10);
		m_checkSat.setChecked((m_intValue & 0x20) == 0x20);
		m_checkSun.setChecked((m_intValue & 0x40) == 0x40);
		
		
		ImageView view1 = (ImageView)this.findViewById(R.id.img_time);
		final View vSelectTime = this.findViewById(R.id.select_time);
		vSelectTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Shows the active background briefly, then restores the normal one 100 ms later
				// through a Handler on the main thread.
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						vSelectTime.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);
				
				final Dialog dialog = new Dialog(BPAddRemindActivity.this, R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);
				// A new dialog and picker are built on every tap. The field always points at the
				// latest picker, which is the one the OK handler reads.
				m_TimePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
				m_TimePicker.setIs24HourView(true);
				// The picker starts from the current choice, so reopening it keeps earlier edits.
				m_TimePicker.setCurrentHour(m_intHour);
				m_TimePicker.setCurrentMinute(m_intMinute);
				View btn_ok = dialog.findViewById(R.id.btn_ok);
				View btn_cancel = dialog.findViewById(R.id.btn_cancel);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Only OK commits the picked time. Cancel discards it.
						m_intHour = m_TimePicker.getCurrentHour();
						m_intMinute = m_TimePicker.getCurrentMinute();
						m_tvTime.setText(m_intHour+":"+String.format("%02d", m_intMinute));
						dialog.dismiss();

					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();

					}
				});
				
				dialog.show();
			}
		});
		
		
		
		
		if(btn_delete != null){
			
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					// The result code comes from BPReminderFragment. Only the position is sent
					// back.
					setResult(BPReminderFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
		}
		
	}

	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		View v = actionbar.getCustomView();
		v.setBackgroundColor(getResources().getColor(R.color.blood_pressure_color));
				
		// set action bar texts
		TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
		
		if(m_intMode == 0){
			tvTitle.setText(getResources().getString(R.string.str_reminder_add_title));
			
		}
		else{
			tvTitle.setText(getResources().getString(R.string.str_reminder_edit_title));
			
		}
		
		TextView tvCancel = (TextView)v.findViewById(R.id.txt_cancel);
		TextView tvSave = (TextView)v.findViewById(R.id.txt_save);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// weekday bit mask: Mon = 0x01 ... Sun = 0x40
				m_intValue = 0;
				// The mask is rebuilt from scratch on each Save. Each flag is a distinct bit, so
				// adding them gives the same result as OR-ing them.
				if(m_checkMon.isChecked())
					m_intValue+=0x01;
				if(m_checkTue.isChecked())
					m_intValue+=0x02;
				if(m_checkWed.isChecked())
					m_intValue+=0x04;
				if(m_checkThu.isChecked())
					m_intValue+=0x08;
				if(m_checkFri.isChecked())
					m_intValue+=0x10;
				if(m_checkSat.isChecked())
					m_intValue+=0x20;
				if(m_checkSun.isChecked())
					m_intValue+=0x40;
				
				// If no day is checked, or the day mask and time all equal the snapshot, the
				// activity finishes as cancelled with no data. Otherwise all four fields go back
				// with RESULT_OK.
				if(m_intValue == 0 || 
						(m_intValueBeforeSetting == m_intValue 
						&& m_intHourBeforeSetting == m_intHour 
						&& m_intMinuteBeforeSetting == m_intMinute)){
					setResult(RESULT_CANCELED);
				}
				else{
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putInt("Value", m_intValue);
					bd.putInt("Hour",m_intHour);
					bd.putInt("Minute", m_intMinute);
					bd.putInt("Position", m_intPosition);
					intent.putExtras(bd);
					setResult(RESULT_OK, intent);
				}	
				
				finish();
			}

		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
}
