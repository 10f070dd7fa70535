/*
 * Lets the user create or edit a weekly weight or BMI check reminder and hands it back to the
 * calling screen as an activity result. onCreate reads the reminder's type, weekday bitmask, hour,
 * minute, list position and mode from the launching intent and keeps a snapshot of the first four.
 * It then picks the add or edit layout and fills the label, time and weekday checkboxes. Dialogs
 * opened from the time and type rows update the shared fields in place. Save in the action bar
 * rebuilds the bitmask and returns the values only when at least one day is set and something
 * differs from the snapshot; delete returns just the position.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adamelements.drameza.R;

public class WeightAddRemindActivity extends Activity {
	private String m_strTypes[];
	private TextView m_tvName;
	private TextView m_tvTime;
	private CheckBox m_checkMon;
	private CheckBox m_checkTue;
	private CheckBox m_checkWed;
	private CheckBox m_checkThu;
	private CheckBox m_checkFri;
	private CheckBox m_checkSat;
	private CheckBox m_checkSun;
	private TimePicker m_TimePicker;
	private int m_intHour;
	private int m_intMinute;

	private int m_intUsingType;
	private int m_intValue;
	/**
	 * List position from the caller; it is never changed here and is echoed back in both the save
	 * and delete results.
	 */
	private int m_intPosition;

	/**
	 * Snapshot of the launch values, compared at save so that an unchanged reminder ends with
	 * RESULT_CANCELED; all four stay 0 when no extras arrive.
	 */
	private int m_intUsingTypeBeforeSetting = 0;
	private int m_intValueBeforeSetting = 0;
	private int m_intHourBeforeSetting = 0;
	private int m_intMinuteBeforeSetting = 0;

	// 0 : add, 1: edit
	private int m_intMode = 0;

	private final static String TAG = "DrameZa";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 體重 BMI */
		m_strTypes = new String[2];
		m_strTypes[0] = getResources().getString(R.string.str_weight_check);
		m_strTypes[1] = getResources()
				.getString(R.string.str_weight_checkbmi);

		// Without extras every field keeps its default of 0: add mode, weight type, 0:00 and no
		// weekdays.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			m_intUsingType = bd.getInt("UsingType", 0);
			m_intValue = bd.getInt("Value", 0);
			m_intHour = bd.getInt("Hour", 0);
			m_intMinute = bd.getInt("Minute", 0);
			m_intPosition = bd.getInt("Position", 0);
			m_intMode = bd.getInt("Mode");

			m_intUsingTypeBeforeSetting = m_intUsingType;
			m_intValueBeforeSetting = m_intValue;
			m_intHourBeforeSetting = m_intHour;
			m_intMinuteBeforeSetting = m_intMinute;
		}

		// Must run after the extras are read, because the action-bar title depends on m_intMode.
		setCustomActionBar();

		if (m_intMode == 0) {
			setContentView(R.layout.layout_weight_addreminder);
		} else {
			setContentView(R.layout.layout_weight_editreminder);
		}

		m_tvName = (TextView) findViewById(R.id.txt_name);
		// m_intUsingType indexes m_strTypes directly: 0 shows the weight label and 1 the BMI
		// label.
		m_tvName.setText(m_strTypes[m_intUsingType]);

		m_tvTime = (TextView) findViewById(R.id.txt_time);
		// The hour is not padded but the minute is padded to two digits, so hour 7 and minute 5
		// display as 7:05.
		m_tvTime.setText(m_intHour + ":" + String.format("%02d", m_intMinute));

		m_checkMon = (CheckBox) findViewById(R.id.check_Mon);
		m_checkTue = (CheckBox) findViewById(R.id.check_Tue);
		m_checkWed = (CheckBox) findViewById(R.id.check_Wed);
		m_checkThu = (CheckBox) findViewById(R.id.check_Thu);
		m_checkFri = (CheckBox) findViewById(R.id.check_Fri);
		m_checkSat = (CheckBox) findViewById(R.id.check_Sat);
		m_checkSun = (CheckBox) findViewById(R.id.check_Sun);
		final View btn_delete = findViewById(R.id.btn_delete);

		final ImageView imgTime = (ImageView) findViewById(R.id.img_time);
		final ImageView imgName = (ImageView) findViewById(R.id.img_name);
		final View vSelectType = findViewById(R.id.select_type);
		final View vSelectTime = findViewById(R.id.select_time);

		// Weekday bits: Mon = 0x01 ... Sun = 0x40
		m_checkMon.setChecked((m_intValue & 0x01) == 0x01);
		m_checkTue.setChecked((m_intValue & 0x02) == 0x02);
		m_checkWed.setChecked((m_intValue & 0x04) == 0x04);
		m_checkThu.setChecked((m_intValue & 0x08) == 0x08);
		m_checkFri.setChecked((m_intValue & 0x10) == 0x10);
		m_checkSat.setChecked((m_intValue & 0x20) == 0x20);
		m_checkSun.setChecked((m_intValue & 0x40) == 0x40);

		vSelectTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the row, then a handler restores the normal background after 100 ms,
				// giving brief press feedback while the dialog opens.
				vSelectTime.setBackgroundResource(R.drawable.btn_03_active);

				android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						vSelectTime
								.setBackgroundResource(R.drawable.btn_06_normal);
					}
				}, 100);

				// A new dialog and picker are built on every tap and seeded with the current
				// fields, so reopening shows the last chosen time.
				final Dialog dialog = new Dialog(WeightAddRemindActivity.this,
						R.style.datetime_dialog);
				dialog.setContentView(R.layout.layout_timepicker);

				m_TimePicker = (TimePicker) dialog
						.findViewById(R.id.timePicker1);
				m_TimePicker.setIs24HourView(true);
				m_TimePicker.setCurrentHour(m_intHour);
				m_TimePicker.setCurrentMinute(m_intMinute);

				View btn_ok = dialog.findViewById(R.id.btn_ok);
				View btn_cancel = dialog.findViewById(R.id.btn_cancel);

				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only OK writes the picked time back into the shared fields that save
						// later compares and returns; cancel leaves them untouched.
						m_intHour = m_TimePicker.getCurrentHour();
						m_intMinute = m_TimePicker.getCurrentMinute();

						m_tvTime.setText(m_intHour + ":"
								+ String.format("%02d", m_intMinute));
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
		});// END vSelectTime.setOnClickListener

		// The type row and the delete button are null-checked, so each listener is attached only
		// when the inflated layout contains that view.
		if (vSelectType != null) {
			vSelectType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vSelectType
							.setBackgroundResource(R.drawable.btn_03_active);

					android.os.Handler handler = new android.os.Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							vSelectType
									.setBackgroundResource(R.drawable.btn_06_normal);
						}
					}, 100);

					final Dialog dialog = new Dialog(
							WeightAddRemindActivity.this, R.style.common_dialog);
					dialog.setContentView(R.layout.layout_weight_select_data);
					final RadioButton rbtnWeight = (RadioButton) dialog
							.findViewById(R.id.rbtn_weight);
					final RadioButton rbtnBmi = (RadioButton) dialog
							.findViewById(R.id.rbtn_bmi);
					// Any type other than 0 preselects BMI.
					if (m_intUsingType == 0) {
						rbtnWeight.setChecked(true);
						rbtnBmi.setChecked(false);
					} else {
						rbtnWeight.setChecked(false);
						rbtnBmi.setChecked(true);
					}
					// Tapping either button commits the type at once and closes the dialog; there
					// is no separate confirm step.
					rbtnWeight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							rbtnWeight.setChecked(true);
							rbtnBmi.setChecked(false);

							m_intUsingType = 0;
							m_tvName.setText(m_strTypes[0]);

							dialog.dismiss();
						}
					});
					rbtnBmi.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							rbtnWeight.setChecked(false);
							rbtnBmi.setChecked(true);

							m_intUsingType = 1;
							m_tvName.setText(m_strTypes[1]);

							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});// END vSelectType.setOnClickListener
		}

		if (btn_delete != null) {
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					// The delete result carries only the position, none of the edited values.
					bd.putInt("Position", m_intPosition);

					intent.putExtras(bd);
					// result code 9: delete this reminder
					setResult(WeightReminderFragment.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
		}

	}// END onCreate

	// Set custom action bar
	private void setCustomActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_cancel_save);
		View customView = actionbar.getCustomView();
		customView.setBackgroundColor(getResources().getColor(
				R.color.body_fat_color));
		TextView tvTitle = (TextView) customView.findViewById(R.id.txt_title);
		if (m_intMode == 0) {
			tvTitle.setText(getResources().getString(
					R.string.str_reminder_add_title));
		} else {
			tvTitle.setText(getResources().getString(
					R.string.str_reminder_edit_title));
		}

		TextView tvCancel = (TextView) customView.findViewById(R.id.txt_cancel);
		TextView tvSave = (TextView) customView.findViewById(R.id.txt_save);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel discards every change made in the dialogs, since nothing is stored
				// outside this activity's fields.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilds the bitmask from the checkboxes, replacing the value read at launch;
				// checking Mon, Wed and Fri gives 1 + 4 + 16 = 21.
				m_intValue = 0;

				if (m_checkMon.isChecked())
					m_intValue += 1;
				if (m_checkTue.isChecked())
					m_intValue += 2;
				if (m_checkWed.isChecked())
					m_intValue += 4;
				if (m_checkThu.isChecked())
					m_intValue += 8;
				if (m_checkFri.isChecked())
					m_intValue += 16;
				if (m_checkSat.isChecked())
					m_intValue += 32;
				if (m_checkSun.isChecked())
					m_intValue += 64;

				// A reminder with no weekdays is not saved and the screen closes as cancelled.
				if (m_intValue != 0) {
					// When all four values match the snapshot, nothing is returned; in add mode
					// without extras the snapshot is all zero, so any non-empty day set counts as
					// a change.
					if (m_intUsingTypeBeforeSetting == m_intUsingType
							&& m_intValueBeforeSetting == m_intValue
							&& m_intHourBeforeSetting == m_intHour
							&& m_intMinuteBeforeSetting == m_intMinute) {// 沒有改變，關閉畫面
						setResult(RESULT_CANCELED);
					} else {
						// The position is passed back unchanged alongside the edited type, days
						// and time.
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putInt("UsingType", m_intUsingType);
						bd.putInt("Value", m_intValue);
						bd.putInt("Hour", m_intHour);
						bd.putInt("Minute", m_intMinute);
						bd.putInt("Position", m_intPosition);

						intent.putExtras(bd);
						setResult(RESULT_OK, intent);
					}
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so this activity adds no items to the options
		// menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}// END Activity
