/*
 * Shows the signed-in account's newest blood pressure, glucose, cholesterol, weight and
 * temperature readings as a dashboard, or an equipment chooser when there are none. onAttach
 * caches unit labels from the host DrawerActivity. onCreateView first calls readData, which loads
 * the account's goal ranges and then the newest row of each measurement table through the content
 * resolver into item fields. It then inflates one of two layouts from those fields and converts
 * values to the units chosen in the activity. Panel taps hand an index to the activity, and the
 * photo opens SetProfileActivity, whose result onActivityResult applies to the photo and name.
 */
package tw.com.Drameza.HealthClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.Drameza.Provider.BloodPressureTable;
import tw.com.Drameza.Provider.GlucoseTable;
import tw.com.Drameza.Provider.RangeDataTable;
import tw.com.Drameza.Provider.TemperatureTable;
import tw.com.Drameza.Provider.WeightTable;
import tw.com.Drameza.Util.AutoResizeTextView;
import tw.com.Drameza.Util.Util;

public class DashboardFragment extends Fragment {
	private static final String TAG = "DrameZa";

	/**
	 * Unit labels filled in onAttach; the index is the unit type returned by the activity's
	 * getters, so weight uses 0 for kg, 1 for lb and 2 for st.
	 */
	String[] m_strBpUnits = { "", "" };
	String[] m_strGlucoseUnits = { "", "" }, m_strWeightUnits = { "", "", "" }, m_strTempUnits = {
			"", "" };

	/**
	 * Host activity, cast in onAttach, so a host that is not a DrawerActivity throws
	 * ClassCastException there.
	 */
	DrawerActivity m_Activity;

	TextView m_tvName;
	ImageView m_imgPhoto;

	/**
	 * Newest readings built by readData; a null item means the account has no row of that kind,
	 * and the dashboard hides that panel.
	 */
	BPItem m_BpItem;
	GlucoseItem m_GlucoseItem, m_CholItem;
	WeightItem m_WeightItem;
	TempItem m_TempItem;

	/**
	 * Matched in onActivityResult to recognise the return from SetProfileActivity.
	 */
	private static final int REQUEST_CODE_SETPROFILE = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_Activity = (DrawerActivity) activity;
		// The strings are looked up here rather than in the field initialisers because resources
		// need the attached activity.
		m_strBpUnits[0] = m_Activity.getString(R.string.str_blood_pressure_mmhg);
		m_strBpUnits[1] = m_Activity.getString(R.string.str_blood_pressure_kPa);
		m_strGlucoseUnits[0] = m_Activity.getString(R.string.str_glucose_mg_dl);
		m_strGlucoseUnits[1] = m_Activity.getString(R.string.str_glucose_mmol_L);
		m_strWeightUnits[0] = m_Activity.getString(R.string.str_weight_kg);
		m_strWeightUnits[1] = m_Activity.getString(R.string.str_weight_lb);
		m_strWeightUnits[2] = m_Activity.getString(R.string.str_weight_st);
		m_strTempUnits[0] = m_Activity.getString(R.string.str_temp_unit);
		m_strTempUnits[1] = m_Activity.getString(R.string.str_temp_unitF);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_Activity.setActionBarTitle(getResources().getString(R.string.dashboard));
		m_Activity.SetActionBarColor(getResources().getColor(R.color.turquoise));
		// Must run before the null checks below, because the item fields it sets decide which
		// layout is inflated.
		readData();
		View view;
		// Cholesterol is not part of this test, so an account with only cholesterol readings still
		// gets the equipment chooser.
		if (m_BpItem == null && m_GlucoseItem == null && m_WeightItem == null
				&& m_TempItem == null) {
			view = inflater.inflate(R.layout.layout_choose_equipment, container, false);
			// When isCht is false, the first label of each button is capped at one or two lines
			// and the second label is hidden.
			if (!DrawerActivity.isCht) {
				AutoResizeTextView tv;
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_bp1);
				tv.setMaxLines(1);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_bp2);
				tv.setVisibility(View.GONE);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_glucose1);
				tv.setMaxLines(2);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_glucose2);
				tv.setVisibility(View.GONE);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_weight1);
				tv.setMaxLines(1);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_weight2);
				tv.setVisibility(View.GONE);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_temp1);
				tv.setMaxLines(2);
				tv = (AutoResizeTextView) view.findViewById(R.id.txt_temp2);
				tv.setVisibility(View.GONE);
			}
			RelativeLayout layoutBP, layoutGlucose, layoutWeight, layoutTemp;
			layoutBP = (RelativeLayout) view.findViewById(R.id.blood_pressure_background);
			layoutGlucose = (RelativeLayout) view.findViewById(R.id.blood_glucose_background);
			layoutWeight = (RelativeLayout) view.findViewById(R.id.weight_background);
			layoutTemp = (RelativeLayout) view.findViewById(R.id.temperature_background);
			// Each button shows its pressed background and then calls SelectItem with 2 for blood
			// pressure, 3 for glucose, 4 for weight and 5 for temperature; the dashboard panels
			// below use the same indices.
			layoutBP.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.btn_04_active);
					m_Activity.SelectItem(2);
				}
			});
			layoutGlucose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.btn_04_active);
					m_Activity.SelectItem(3);
				}
			});
			layoutWeight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.btn_04_active);
					m_Activity.SelectItem(4);
				}
			});
			layoutTemp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.btn_04_active);
					m_Activity.SelectItem(5);
				}
			});
		} else {
			view = inflater.inflate(R.layout.layout_dashboard, container, false);
			// The photo and name views are only looked up in this branch, so setProfilePhoto and
			// onActivityResult rely on the dashboard layout being shown.
			m_imgPhoto = (ImageView) view.findViewById(R.id.photo);
			m_tvName = (TextView) view.findViewById(R.id.txt_name);
			TextView tvTime = (TextView) view.findViewById(R.id.txt_time);
			TextView tvWeek = (TextView) view.findViewById(R.id.txt_week2);
			View layoutBp = view.findViewById(R.id.layout_bp);
			View layoutGlucose = view.findViewById(R.id.layout_glucose);
			View layoutWeight = view.findViewById(R.id.layout_weight);
			View layoutTemp = view.findViewById(R.id.layout_temp);
			layoutBp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.color.active_bg);
					m_Activity.SelectItem(2);
				}
			});
			layoutGlucose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.color.active_bg);
					m_Activity.SelectItem(3);
				}
			});
			layoutWeight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.color.active_bg);
					m_Activity.SelectItem(4);
				}
			});
			layoutTemp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.color.active_bg);
					m_Activity.SelectItem(5);
				}
			});

			// The account, password and guest flag go to SetProfileActivity, and the result comes
			// back to onActivityResult under REQUEST_CODE_SETPROFILE.
			m_imgPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("Account", m_Activity.getAccount());
					bundle.putString("Password", m_Activity.getPassword());
					bundle.putBoolean("isGuest", m_Activity.isGuest());
					Intent intent = new Intent(m_Activity, SetProfileActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_SETPROFILE);
				}
			});
			setProfilePhoto();
			m_tvName.setText(m_Activity.getUsername());
			// The guest account shows the localized guest label in place of the stored username.
			if (m_Activity.getAccount().equals("guest"))
				m_tvName.setText(m_Activity.getResources().getString(R.string.guest));
			Date now = new Date();
			String strDate, strWeek;
			SimpleDateFormat sdfDate;
			// Type 1 puts the day first (dd.MM.yyyy); any other value puts the year first
			// (yyyy.MM.dd).
			int languageDateType = Util.languageDateType(m_Activity);
			if (languageDateType == 1) {
				sdfDate = new SimpleDateFormat("dd'.'MM'.'yyyy");
			} else {
				sdfDate = new SimpleDateFormat("yyyy'.'MM'.'dd");
			}
			// EEEE gives the full weekday name in the default locale, shown in parentheses.
			SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
			strDate = sdfDate.format(now);
			strWeek = sdfWeek.format(now);
			tvTime.setText(strDate);
			tvWeek.setText("(" + strWeek + ")");
			if (m_BpItem == null) {
				layoutBp.setVisibility(View.GONE);
			} else {
				TextView tvSysDia = (TextView) layoutBp.findViewById(R.id.txt_sys_dia_number);
				TextView tvBpm = (TextView) layoutBp.findViewById(R.id.txt_bpm_number);
				TextView tvLastUpdate = (TextView) layoutBp.findViewById(R.id.updated);
				TextView tvUnit = (TextView) layoutBp.findViewById(R.id.txt_unit);
				ImageView imgWarning = (ImageView) layoutBp.findViewById(R.id.img_warning);
				// Type 0 shows the stored mmHg integers; any other type converts both through
				// Util.mmHg2kPa and also recolours the values.
				if (m_Activity.getBpType() == 0) {
					tvSysDia.setText(m_BpItem.intSys + " / " + m_BpItem.intDia);
					tvUnit.setText(m_strBpUnits[0]);
				} else {
					tvSysDia.setText(Util.mmHg2kPa(m_BpItem.intSys) + "/" + Util.mmHg2kPa(m_BpItem.intDia));
					tvSysDia.setTextColor(m_Activity.getResources()
							.getColor(R.color.blood_pressure_color));
					tvBpm.setTextColor(m_Activity.getResources().getColor(R.color.blood_pressure_color));
					tvUnit.setText(m_strBpUnits[1]);
				}
				tvBpm.setText(m_BpItem.intBpm + "");
				// The layout's own text for this view acts as a prefix, and the formatted date is
				// appended to it.
				tvLastUpdate.setText(tvLastUpdate.getText() + m_BpItem.strLastUpdate);
				// The borderline colour applied here overrides the kPa colour set above; the
				// warning icon stays visible only when a goal is reached or passed.
				if (m_BpItem.isWarning)
					tvSysDia.setTextColor(view.getResources().getColor(R.color.bp_borderline));
				if (!m_BpItem.isExceedGoal)
					imgWarning.setVisibility(View.INVISIBLE);
			}
			// Glucose and cholesterol share one panel, which is hidden only when both are missing.
			if (m_GlucoseItem == null && m_CholItem == null) {
				layoutGlucose.setVisibility(View.GONE);
			} else {
				View vGlucose = layoutGlucose.findViewById(R.id.glucose);
				View vChol = layoutGlucose.findViewById(R.id.cholesterol);
				TextView tvNameGlucose = (TextView) layoutGlucose.findViewById(R.id.txt_glucose);
				TextView tvNameChol = (TextView) layoutGlucose.findViewById(R.id.txt_cholesterol);
				TextView tvGlucose = (TextView) layoutGlucose.findViewById(R.id.txt_glucose_number);
				TextView tvChol = (TextView) layoutGlucose.findViewById(R.id.txt_cholesterol_number);
				TextView tvUnit1 = (TextView) layoutGlucose.findViewById(R.id.txt_unit1);
				TextView tvUnit2 = (TextView) layoutGlucose.findViewById(R.id.txt_unit2);
				TextView tvLastUpdate = (TextView) layoutGlucose.findViewById(R.id.updated);
				ImageView imgWarningGlucose = (ImageView) layoutGlucose.findViewById(R.id.img_warning1);
				ImageView imgWarningChol = (ImageView) layoutGlucose.findViewById(R.id.img_warning2);
				String[] strTypes = new String[2];
				String[] strTimeTypes = new String[3];
				strTypes[0] = m_Activity.getResources().getString(R.string.glucose);
				strTypes[1] = m_Activity.getResources().getString(R.string.str_glucose_cholesterol);
				strTimeTypes[0] = m_Activity.getResources().getString(R.string.str_dashboard_before_meal);
				strTimeTypes[1] = m_Activity.getResources().getString(R.string.str_dashboard_after_meal);
				strTimeTypes[2] = m_Activity.getResources().getString(R.string.str_dashboard_before_bed);
				if (m_GlucoseItem == null) {
					vGlucose.setVisibility(View.GONE);
				} else {
					// intTimeType indexes strTimeTypes, so it must be 0 (before meal), 1 (after
					// meal) or 2 (before bed); any other value throws
					// ArrayIndexOutOfBoundsException.
					tvNameGlucose.setText(strTimeTypes[m_GlucoseItem.intTimeType] + " "
							+ strTypes[0]);
					// One glucose unit setting drives both rows: 0 shows the stored mg/dL value,
					// and anything else converts with the glucose or cholesterol formula.
					if (m_Activity.getGlucoseType() == 0) {
						tvGlucose.setText(Util.doubleTrans(m_GlucoseItem.dValue));
						tvUnit1.setText(m_strGlucoseUnits[0]);
					} else {
						tvGlucose.setText(Util.glucosemgdL2mmolL(m_GlucoseItem.dValue) + "");
						tvUnit1.setText(m_strGlucoseUnits[1]);
					}
					if (m_GlucoseItem.isWarning)
						tvGlucose.setTextColor(view.getResources().getColor(R.color.bp_borderline));
					if (!m_GlucoseItem.isExceedGoal)
						imgWarningGlucose.setVisibility(View.INVISIBLE);
					// Both rows write the same update view, but readData gives both items the same
					// date string, so the order of the writes does not change what is shown.
					tvLastUpdate.setText(getString(R.string.dashboard_updated)
							+ m_GlucoseItem.strLastUpdate);
				}
				if (m_CholItem == null) {
					// A missing cholesterol row uses INVISIBLE, keeping its space, while a missing
					// glucose row uses GONE.
					vChol.setVisibility(View.INVISIBLE);
				} else {
					tvNameChol.setText(strTimeTypes[m_CholItem.intTimeType] + " " + strTypes[1]);
					if (m_Activity.getGlucoseType() == 0) {
						tvChol.setText(Util.doubleTrans(m_CholItem.dValue));
						tvUnit2.setText(m_strGlucoseUnits[0]);
					} else {
						tvChol.setText(Util.cholesterolmgdL2mmolL(m_CholItem.dValue) + "");
						tvUnit2.setText(m_strGlucoseUnits[1]);
					}
					if (m_CholItem.isWarning)
						tvChol.setTextColor(view.getResources().getColor(R.color.bp_borderline));
					if (!m_CholItem.isExceedGoal)
						imgWarningChol.setVisibility(View.INVISIBLE);
					tvLastUpdate.setText(getString(R.string.dashboard_updated)
							+ m_CholItem.strLastUpdate);
				}
			}
			if (m_WeightItem == null) {
				layoutWeight.setVisibility(View.GONE);
			} else {
				TextView tvWeight = (TextView) layoutWeight.findViewById(R.id.txt_weight_value);
				TextView tvWeightUnit = (TextView) layoutWeight.findViewById(R.id.txt_weight_unit);
				TextView tvBodyFat = (TextView) layoutWeight.findViewById(R.id.txt_body_fat_value);
				TextView tvBmi = (TextView) layoutWeight.findViewById(R.id.txt_bmi_value);
				TextView tvBodyWater = (TextView) layoutWeight.findViewById(R.id.txt_body_water_value);
				TextView tvMuscleMass = (TextView) layoutWeight
						.findViewById(R.id.txt_muscle_mass_value);
				TextView tvMuscleMassUnit = (TextView) layoutWeight
						.findViewById(R.id.txt_muscle_mass_unit);
				TextView tvBoneMass = (TextView) layoutWeight.findViewById(R.id.txt_bone_mass_value);
				TextView tvBoneMassUnit = (TextView) layoutWeight.findViewById(R.id.txt_bone_mass_unit);
				TextView tvBmr = (TextView) layoutWeight.findViewById(R.id.txt_weight_bmr_value);
				TextView tvFatRating = (TextView) layoutWeight.findViewById(R.id.txt_fat_rating_value);
				TextView tvAge = (TextView) layoutWeight.findViewById(R.id.txt_metabolic_age_value);
				TextView tvLastUpdate = (TextView) layoutWeight.findViewById(R.id.updated);
				View vWeight = view.findViewById(R.id.layout_weight);
				View vBodyFat = view.findViewById(R.id.layout_body_fat);
				View vBmi = view.findViewById(R.id.layout_bmi);
				View vBodyWater = view.findViewById(R.id.layout_body_water);
				View vMuscleMass = view.findViewById(R.id.layout_muscle_mass);
				View vBoneMass = view.findViewById(R.id.layout_bone_mass);
				View vBmr = view.findViewById(R.id.layout_weight_bmr);
				View vFatRating = view.findViewById(R.id.layout_fat_rating);
				View vAge = view.findViewById(R.id.layout_metabolic_age);
				ImageView imgWarningWeight = (ImageView) layoutWeight
						.findViewById(R.id.img_warning_weight);
				ImageView imgWarningBmi = (ImageView) layoutWeight.findViewById(R.id.img_warning_bmi);
				final ImageView imgMore = (ImageView) layoutWeight.findViewById(R.id.img_more);
				final HorizontalScrollView hsv = (HorizontalScrollView) layoutWeight
						.findViewById(R.id.scrollView1);
				// The more arrow starts hidden and each tap scrolls the strip 120 px to the right;
				// the check is posted 100 ms later so the strip has been laid out before
				// canScrollHorizontally, where a positive argument means rightward, is asked.
				imgMore.setVisibility(View.INVISIBLE);
				imgMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hsv.smoothScrollBy(120, 0);
					}
				});
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@SuppressLint("NewApi")
					@Override
					public void run() {
						if (hsv.canScrollHorizontally(120)) {
							imgMore.setVisibility(View.VISIBLE);
						}
					}
				}, 100);
				// Type 0 is kg, 1 is lb and any other value is stone; muscle and bone mass follow
				// the same unit as weight.
				if (m_Activity.getWeightType() == 0) {
					tvWeight.setText(Util.doubleTrans(m_WeightItem.dWeight));
					tvWeightUnit.setText(m_strWeightUnits[0]);
					tvMuscleMass.setText(Util.doubleTrans(m_WeightItem.dMuscleMass));
					tvMuscleMassUnit.setText(m_strWeightUnits[0]);
					tvBoneMass.setText(Util.doubleTrans(m_WeightItem.dBoneMass));
					tvBoneMassUnit.setText(m_strWeightUnits[0]);
				} else if (m_Activity.getWeightType() == 1) {
					tvWeight.setText(Util.kg2lb(m_WeightItem.dWeight) + "");
					tvWeightUnit.setText(m_strWeightUnits[1]);
					tvMuscleMass.setText(Util.kg2lb(m_WeightItem.dMuscleMass) + "");
					tvMuscleMassUnit.setText(m_strWeightUnits[1]);
					tvBoneMass.setText(Util.kg2lb(m_WeightItem.dBoneMass) + "");
					tvBoneMassUnit.setText(m_strWeightUnits[1]);
				} else {
					tvWeight.setText(Util.kg2st(m_WeightItem.dWeight) + "");
					tvWeightUnit.setText(m_strWeightUnits[2]);
					tvMuscleMass.setText(Util.kg2st(m_WeightItem.dMuscleMass) + "");
					tvMuscleMassUnit.setText(m_strWeightUnits[2]);
					tvBoneMass.setText(Util.kg2st(m_WeightItem.dBoneMass) + "");
					tvBoneMassUnit.setText(m_strWeightUnits[2]);
				}
				// Optional metrics whose value is zero or negative hide their whole row, while
				// weight and BMI are always shown.
				if (m_WeightItem.dBodyFat > 0)
					tvBodyFat.setText(Util.doubleTrans(m_WeightItem.dBodyFat));
				else
					vBodyFat.setVisibility(View.GONE);
				// Rounds BMI to two decimals, e.g. 22.456 gives 2245.6, which rounds to 2246 and
				// then becomes 22.46.
				tvBmi.setText(Util.doubleTrans(Math.round(m_WeightItem.dBmi * 100) / 100.0));
				if (m_WeightItem.dBodyWater > 0)
					tvBodyWater.setText(Util.doubleTrans(m_WeightItem.dBodyWater));
				else
					vBodyWater.setVisibility(View.GONE);
				if (m_WeightItem.dMuscleMass <= 0)
					vMuscleMass.setVisibility(View.GONE);
				if (m_WeightItem.dBoneMass <= 0)
					vBoneMass.setVisibility(View.GONE);
				if (m_WeightItem.intBmr > 0)
					tvBmr.setText(m_WeightItem.intBmr + "");
				else
					vBmr.setVisibility(View.GONE);
				if (m_WeightItem.intVisceralFatRating > 0)
					tvFatRating.setText(m_WeightItem.intVisceralFatRating + "");
				else
					vFatRating.setVisibility(View.GONE);
				if (m_WeightItem.dMetabolicAge > 0)
					tvAge.setText(Util.doubleTrans(m_WeightItem.dMetabolicAge));
				else
					vAge.setVisibility(View.GONE);
				tvLastUpdate.setText(tvLastUpdate.getText() + m_WeightItem.strLastUpdate);
				if (m_WeightItem.isWarningBmi)
					tvBmi.setTextColor(view.getResources().getColor(R.color.bp_borderline));
				// The weight and BMI goal icons use GONE, so the layout closes up when they are
				// hidden.
				if (!m_WeightItem.isExceedGoalWeight)
					imgWarningWeight.setVisibility(View.GONE);
				if (!m_WeightItem.isExceedGoalBmi)
					imgWarningBmi.setVisibility(View.GONE);
			}
			if (m_TempItem == null) {
				layoutTemp.setVisibility(View.GONE);
			} else {
				TextView tvValue = (TextView) layoutTemp.findViewById(R.id.txt_value);
				TextView tvUnit = (TextView) layoutTemp.findViewById(R.id.txt_unit);
				ImageView imgWarning = (ImageView) layoutTemp.findViewById(R.id.img_warning);
				TextView tvName = (TextView) layoutTemp.findViewById(R.id.txt_name);
				TextView tvLastUpdate = (TextView) layoutTemp.findViewById(R.id.updated);
				// Type 0 shows the stored Celsius value, and any other type converts it with
				// Util.C2F.
				if (m_Activity.getTempType() == 0) {
					tvValue.setText(Util.doubleTrans(m_TempItem.dValue));
					tvUnit.setText(m_strTempUnits[0]);
				} else {
					tvValue.setText(Util.C2F(m_TempItem.dValue) + "");
					tvUnit.setText(m_strTempUnits[1]);
				}
				tvLastUpdate.setText(tvLastUpdate.getText() + m_TempItem.strLastUpdate);
				String[] strTypes = new String[2];
				strTypes[0] = getResources().getString(R.string.str_temp_ear_temp);
				strTypes[1] = getResources().getString(R.string.str_temp_forhead_temp);
				// intUsingType must be 0 (ear) or 1 (forehead) to index strTypes.
				tvName.setText(strTypes[m_TempItem.intUsingType]);
				if (m_TempItem.isWarning)
					tvValue.setTextColor(view.getResources().getColor(R.color.bp_borderline));
				if (!m_TempItem.isExceedGoal)
					imgWarning.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/**
	 * Builds the item fields from the content providers: first the goal ranges for the account,
	 * then the newest row of each measurement table, judged against fixed borderlines and those
	 * goals. Each field is only assigned when a row exists.
	 */
	private void readData() {
		String account = m_Activity.getAccount();
		// Stored dates are parsed with this pattern, and last-update text is reformatted day-first
		// or year-first according to the language date type.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		int languageDateType = Util.languageDateType(m_Activity);
		SimpleDateFormat sdfLastUpdate;
		if (languageDateType == 1) {
			sdfLastUpdate = new SimpleDateFormat("dd'/'MM'/'yyyy', 'HH:mm");
		} else {
			sdfLastUpdate = new SimpleDateFormat("yyyy'/'MM'/'dd', 'HH:mm");
		}
		Cursor c;
		String selection;
		String[] selectionArgs = new String[] { account };
		// With no goal row, the upper goal stays at Integer.MAX_VALUE and the lower temperature
		// goal at -1, so the goal comparisons stay false for any realistic reading.
		final double DEFAULT_GOAL = Integer.MAX_VALUE;
		double dBP_SYS_Goal = DEFAULT_GOAL, dBP_DIA_Goal = DEFAULT_GOAL;
		double[][] dGlucose_Goals = new double[2][3];
		double dWeight_Goal = DEFAULT_GOAL, dBmi_Goal = DEFAULT_GOAL;
		double[][] dTemp_Goals = new double[2][2];
		dGlucose_Goals[0][2] = dGlucose_Goals[0][1] = dGlucose_Goals[0][0] = DEFAULT_GOAL;
		dGlucose_Goals[1][2] = dGlucose_Goals[1][1] = dGlucose_Goals[1][0] = DEFAULT_GOAL;
		dTemp_Goals[0][0] = -1;
		dTemp_Goals[0][1] = DEFAULT_GOAL;
		dTemp_Goals[1][0] = -1;
		dTemp_Goals[1][1] = DEFAULT_GOAL;
		String strdate;
		// Only rows with BEUSE = 1 count, read newest ID first.
		selection = "ACCOUNT = ? and BEUSE = 1";
		c = m_Activity.getContentResolver().query(
				RangeDataTable.CONTENT_URI,
				RangeDataTable.Projection, selection, selectionArgs,
				"ID DESC");
		// Columns 1 to 5 are data type, using type, time type and two values. Type 0 keeps the
		// smallest systolic and diastolic goal seen, e.g. rows with 140 and 130 give 130. Types 1
		// to 3 overwrite their slot, so with ID DESC the lowest-ID row for a slot is the one kept.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); ++i) {
				c.moveToPosition(i);
				int datatype = c.getInt(1);
				int usingtype = c.getInt(2);
				int timetype = c.getInt(3);
				double value1 = c.getDouble(4);
				double value2 = c.getDouble(5);
				switch (datatype) {
				case 0:
					if (value1 < dBP_SYS_Goal)
						dBP_SYS_Goal = value1;
					if (value2 < dBP_DIA_Goal)
						dBP_DIA_Goal = value2;
					break;
				case 1:
					// usingtype 0 holds glucose goals and 1 cholesterol goals, each with one slot
					// per time type 0 to 2.
					dGlucose_Goals[usingtype][timetype] = value1;
					break;
				case 2:
					if (usingtype == 0)
						dWeight_Goal = value1;
					else
						dBmi_Goal = value1;
					break;
				case 3:
					// Temperature goals hold a lower and an upper bound for each using type.
					dTemp_Goals[usingtype][0] = value1;
					dTemp_Goals[usingtype][1] = value2;
					break;
				}
			}
		}
		c.close();
		selection = "ACCOUNT= ?";
		c = m_Activity.getContentResolver().query(
				BloodPressureTable.CONTENT_URI,
				BloodPressureTable.Projection, selection, selectionArgs,
				"DATE DESC LIMIT 1");

		if (c.moveToFirst()) {
			c.moveToPosition(0);
			int sys = c.getInt(2);
			int dia = c.getInt(3);
			int bpm = c.getInt(4);
			String date = c.getString(5);

			try {
				Date parsedDate = sdf.parse(date);
				strdate = sdfLastUpdate.format(parsedDate);
			} catch (ParseException e) {
				strdate = "";
				e.printStackTrace();
			}
			boolean isWarning = false, isExceedGoal = false;
			// The fixed borderline is systolic 140 or above or below 80, or diastolic 90 or above
			// or below 60; e.g. 135/92 warns because diastolic is 92.
			if (sys >= 140 || sys < 80 || dia >= 90 || dia < 60)
				isWarning = true;
			if (sys >= dBP_SYS_Goal || dia >= dBP_DIA_Goal)
				isExceedGoal = true;
			m_BpItem = new BPItem(strdate, sys, dia, bpm, isWarning, isExceedGoal);
		}
		c.close();
		// The epoch stands for no reading, so the after() comparison below picks whichever of the
		// two readings actually has a date.
		Date lastGlucoseDate = new Date(0), lastCholDate = new Date(0);
		selection = "ACCOUNT= ? and TYPE = 0"; // type == 0 --> glucose
		c = m_Activity.getContentResolver().query(
				GlucoseTable.CONTENT_URI,
				GlucoseTable.Projection, selection, selectionArgs,
				"DATE DESC LIMIT 1");
		if (c.moveToFirst()) {
			// In glucose rows, column 9 is the time type, column 3 the value and column 5 the
			// date.
			int timetype = c.getInt(9);
			double value = c.getDouble(3);
			String date = c.getString(5);
			try {
				lastGlucoseDate = sdf.parse(date);
			} catch (ParseException e) {
				lastGlucoseDate = new Date(0);
				e.printStackTrace();
			}
			boolean isWarning = false, isExceedGoal = false;
			// The goal is picked by time type, but the warning threshold of 100 is the same for
			// every time type.
			if (value >= dGlucose_Goals[0][timetype])
				isExceedGoal = true;
			if (value >= 100)
				isWarning = true;
			// The last update is left empty here and filled in after the cholesterol query.
			m_GlucoseItem = new GlucoseItem("", timetype, value, isWarning, isExceedGoal);
		}
		c.close();
		selection = "ACCOUNT= ? and TYPE = 1"; // type == 1 --> Cholesterol
		c = m_Activity.getContentResolver().query(
				GlucoseTable.CONTENT_URI,
				GlucoseTable.Projection, selection, selectionArgs,
				"DATE DESC LIMIT 1");

		if (c.moveToFirst()) {
			int timetype = c.getInt(9);
			double value = c.getDouble(3);
			String date = c.getString(5);
			try {
				lastCholDate = sdf.parse(date);
			} catch (ParseException e) {
				lastCholDate = new Date(0);
				e.printStackTrace();
			}
			Log.d(TAG, "date2 = " + lastCholDate.toString());
			boolean isWarning = false, isExceedGoal = false;
			// Cholesterol goals come from using type 1, and the warning threshold is 200.
			if (value >= dGlucose_Goals[1][timetype])
				isExceedGoal = true;
			if (value >= 200)
				isWarning = true;
			m_CholItem = new GlucoseItem("", timetype, value, isWarning, isExceedGoal);
		}
		// Both items show the later of the two dates; if only one reading exists, its date wins
		// over the epoch default.
		if (lastGlucoseDate.after(lastCholDate))
			strdate = sdfLastUpdate.format(lastGlucoseDate);
		else
			strdate = sdfLastUpdate.format(lastCholDate);
		if (m_GlucoseItem != null)
			m_GlucoseItem.strLastUpdate = strdate;
		if (m_CholItem != null)
			m_CholItem.strLastUpdate = strdate;
		c.close();
		selection = "ACCOUNT= ?";
		c = m_Activity.getContentResolver().query(
				WeightTable.CONTENT_URI, WeightTable.Projection,
				selection, selectionArgs, "DATE DESC LIMIT 1");

		if (c.moveToFirst()) {
			c.moveToPosition(0);
			double dWeight = c.getDouble(2), dBodyFat = c.getDouble(3), dBmi = c.getDouble(4), dBodyWater = c
					.getDouble(5), dMuscleMass = c.getDouble(6), dBoneMass = c.getDouble(7);
			int intBmr = c.getInt(8), intVisceralFatRating = c.getInt(9);
			double dMetabolicAge = c.getDouble(10);
			// In the weight row, the date is in column 15 and the metrics are in columns 2 to 10.
			String date = c.getString(15);
			try {
				Date parsedDate = sdf.parse(date);
				strdate = sdfLastUpdate.format(parsedDate);
			} catch (ParseException e) {
				strdate = "";
				e.printStackTrace();
			}
			boolean isWarningBmi = false, isExceedGoalWeight = false, isExceedGoalBmi = false;
			if (dWeight >= dWeight_Goal)
				isExceedGoalWeight = true;
			if (dBmi >= dBmi_Goal)
				isExceedGoalBmi = true;
			// The BMI borderline is 24 or above or below 18.5, so 24.0 warns and 23.9 does not.
			if (dBmi >= 24 || dBmi < 18.5)
				isWarningBmi = true;
			m_WeightItem = new WeightItem(strdate, dWeight, dBodyFat, dBmi, dBodyWater, dMuscleMass,
					dBoneMass, intBmr, intVisceralFatRating, dMetabolicAge, isWarningBmi,
					isExceedGoalWeight, isExceedGoalBmi);
		}
		c.close();
		// Borderlines per using type, e.g. type 1 with 37.0 warns because the bounds are inclusive
		// at 34 and 37; type 0 uses 35 and 38.
		double[][] dTempBorderlines = new double[2][];
		dTempBorderlines[0] = new double[] { 35, 38 };
		dTempBorderlines[1] = new double[] { 34, 37 };
		selection = "ACCOUNT= ?";
		c = m_Activity.getContentResolver().query(
				TemperatureTable.CONTENT_URI,
				TemperatureTable.Projection, selection, selectionArgs,
				"DATE DESC LIMIT 1");

		if (c.moveToFirst()) {
			c.moveToPosition(0);
			// The type from column 2 indexes both the goal and borderline arrays, so it must be 0
			// or 1.
			int type = c.getInt(2);
			double value = c.getDouble(3);
			String date = c.getString(7);
			try {
				Date parsedDate = sdf.parse(date);
				strdate = sdfLastUpdate.format(parsedDate);
			} catch (ParseException e) {
				strdate = "";
				e.printStackTrace();
			}
			boolean isWarning = false, isExceedGoal = false;
			// A reading at or below the lower goal, or at or above the upper goal, counts as
			// exceeding the goal.
			if (value <= dTemp_Goals[type][0] || value >= dTemp_Goals[type][1])
				isExceedGoal = true;
			if (value <= dTempBorderlines[type][0] || value >= dTempBorderlines[type][1])
				isWarning = true;
			m_TempItem = new TempItem(strdate, type, value, isWarning, isExceedGoal);
		}
		c.close();
	}

	/**
	 * Holds one blood pressure reading with its formatted date and its two flags for onCreateView.
	 */
	private class BPItem {
		public String strLastUpdate;
		public int intSys, intDia, intBpm;
		public boolean isWarning;
		public boolean isExceedGoal;

		public BPItem(String lastupdate, int sys, int dia, int bpm, boolean warning, boolean isgoal) {
			strLastUpdate = lastupdate;
			intSys = sys;
			intDia = dia;
			intBpm = bpm;
			isWarning = warning;
			isExceedGoal = isgoal;
		}
	}

	/**
	 * Used for both glucose and cholesterol readings; intTimeType indexes the meal-time labels.
	 */
	private class GlucoseItem {
		public String strLastUpdate;
		public int intTimeType;
		public double dValue;
		public boolean isWarning;
		public boolean isExceedGoal;

		public GlucoseItem(String lastupdate, int timetype, double value, boolean warning,
				boolean isgoal) {
			strLastUpdate = lastupdate;
			intTimeType = timetype;
			dValue = value;
			isWarning = warning;
			isExceedGoal = isgoal;
		}
	}

	/**
	 * Holds a temperature reading; intUsingType selects the ear or forehead label.
	 */
	private class TempItem {
		public String strLastUpdate;
		public int intUsingType;
		public double dValue;
		public boolean isWarning;
		public boolean isExceedGoal;

		public TempItem(String date, int usingtype, double value, boolean warning, boolean isgoal) {
			strLastUpdate = date;
			intUsingType = usingtype;
			dValue = value;
			isWarning = warning;
			isExceedGoal = isgoal;
		}
	}

	/**
	 * Holds a weight reading; body metrics that are zero or less are hidden when the panel is
	 * filled.
	 */
	private class WeightItem {
		String strLastUpdate;
		double dWeight, dBodyFat, dBmi, dBodyWater, dMuscleMass, dBoneMass;
		int intBmr, intVisceralFatRating;
		double dMetabolicAge;
		public boolean isWarningBmi;
		public boolean isExceedGoalWeight;
		public boolean isExceedGoalBmi;

		public WeightItem(String lastupdate, double weight, double bodyfat, double bmi,
				double bodywater, double musclemass, double bonemass, int bmr, int vfrating,
				double age, boolean warning1, boolean isgoal1, boolean isgoal2) {
			strLastUpdate = lastupdate;
			dWeight = weight;
			dBodyFat = bodyfat;
			dBmi = bmi;
			dBodyWater = bodywater;
			dMuscleMass = musclemass;
			dBoneMass = bonemass;
			intBmr = bmr;
			intVisceralFatRating = vfrating;
			dMetabolicAge = age;
			isWarningBmi = warning1;
			isExceedGoalWeight = isgoal1;
			isExceedGoalBmi = isgoal2;
		}
	}

	/**
	 * Reads the image named by the activity's getImagePath from app-private storage. When opening
	 * or decoding fails, bmp stays null and the current image is kept; otherwise the image is
	 * passed through Util.cutBitmapCircle with the turquoise colour before display.
	 */
	private void setProfilePhoto() {
		Bitmap bmp = null;
		try {
			FileInputStream fis = m_Activity.openFileInput(m_Activity.getImagePath());
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp != null) {
			Bitmap bmpPhoto = Util.cutBitmapCircle(bmp, getResources().getColor(R.color.turquoise));
			m_imgPhoto.setImageBitmap(bmpPhoto);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SETPROFILE) {
			if (resultCode == Activity.RESULT_OK) {
				m_Activity.readProfileImage();
				m_Activity.setProfileIcon(false);
				setProfilePhoto();
				String name = data.getExtras().getString("Name");
				m_Activity.setUsername(name);
				m_tvName.setText(name);
			}
		}
	}
}
