/*
 * Shows a swipeable, multi-page instruction manual for one of four measurement kinds. onCreate
 * reads the "ManualType" extra and points the shared m_intLayoutResIDs and m_intLayoutResTxts
 * fields at the matching pair of per-page arrays. It then titles and colours a custom action bar
 * and shows one dot per page. ManualAdapter builds each Gallery page from those shared arrays, and
 * the selection listener moves the active dot as pages change. Both arrays must be set before the
 * adapter is attached, since every adapter call reads them.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.AutoResizeTextView;

public class ManualActivity extends Activity
{
	/**
	 * These values arrive as the "ManualType" extra and also index m_strTitles and m_intColorIDs,
	 * so their order must match those arrays.
	 */
	public static final int MANUAL_BLOOD_PRESSURE = 0;	
	public static final int MANUAL_GLUCOSE = 1;
	public static final int MANUAL_WEIGHT = 2;
	public static final int MANUAL_TEMPERATURE = 3;
		
	private int m_intCurrentPosition = 0;
	private Gallery m_Gallery;
	private View m_imgBack;	
	
	/**
	 * Both point at one of the per-kind arrays below, and index i in each describes page i.
	 */
	private int m_intLayoutResIDs[];	// Manual layout resource
	private int m_intLayoutResTxts[];	// Manual textview resource in layout
	/**
	 * Sized in onCreate to 13, the page count of the longest manual (glucose), so no manual may
	 * have more than 13 pages.
	 */
	private ImageView m_imgDots[];
	private String m_strTitles[];
	private int m_intTotalPages;
	
	/**
	 * Marks a page with no auto-resizing text view, which getView then leaves as inflated; every
	 * manual's first page uses it.
	 */
	private final int NOTHING = (-1);	// 空值
	private int m_intBPLayoutResIDs[] = {
			R.layout.layout_manual_bp01,
			R.layout.layout_manual_bp02,			
			R.layout.layout_manual_bp03,
			R.layout.layout_manual_bp04,
			R.layout.layout_manual_bp05
	};
	/**
	 * Must have the same length as the layout array beside it, because getView reads both at the
	 * same position.
	 */
	private int m_intBPLayoutResTxts[] = {
			NOTHING,
			R.id.txt_bp02,
			R.id.txt_bp03,			
			R.id.txt_bp04,

			R.id.txt_bp05
	};
	
	private int m_intGlucoseResIDs[] = {
			R.layout.layout_manual_glucose01,
			R.layout.layout_manual_glucose02,			
			R.layout.layout_manual_glucose03,
			R.layout.layout_manual_glucose04,
			R.layout.layout_manual_glucose05,
			R.layout.layout_manual_glucose06,
			R.layout.layout_manual_glucose07,
			R.layout.layout_manual_glucose08,
			R.layout.layout_manual_glucose09,
			R.layout.layout_manual_glucose10,
			R.layout.layout_manual_glucose11,
			R.layout.layout_manual_glucose12,
			R.layout.layout_manual_glucose13
	};
	private int m_intGlucoseLayoutResTxts[] = {
			NOTHING,
			R.id.txt_glucose02,
			R.id.txt_glucose03,			
			R.id.txt_glucose04,
			R.id.txt_glucose05,
			R.id.txt_glucose06,
			R.id.txt_glucose07,
			R.id.txt_glucose08,
			R.id.txt_glucose09,
			R.id.txt_glucose10,
			R.id.txt_glucose11,
			R.id.txt_glucose12,
			R.id.txt_glucose13
	};
	
	
	private int m_intWeightResIDs[] = {
			R.layout.layout_manual_weight01,
			R.layout.layout_manual_weightr02,			
			R.layout.layout_manual_weightr03,
			R.layout.layout_manual_weightr04			
	};
	private int m_intWeightLayoutResTxts[] = {
			NOTHING,
			R.id.txt_weight02,
			R.id.txt_weight03,			
			R.id.txt_weight04
	};
	
	private int m_intTempResIDs[] = {
			R.layout.layout_manual_temp01,
			R.layout.layout_manual_temp02,			
			R.layout.layout_manual_temp03,
			R.layout.layout_manual_temp04,
			R.layout.layout_manual_temp05,
			R.layout.layout_manual_temp06
	};
	private int m_intTempLayoutResTxts[] = {
			NOTHING,
			R.id.txt_temp02,
			R.id.txt_temp03,			
			R.id.txt_temp04,
			R.id.txt_temp05,
			R.id.txt_temp06
	};
	
	/**
	 * Ordered like the MANUAL_ constants, so the weight manual takes the body fat colour.
	 */
	private int m_intColorIDs[] = {
			R.color.blood_pressure_color,
			R.color.glucose_color,			
			R.color.body_fat_color,
			R.color.temperature_color			
	};
		
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int type;
		Bundle bdl = getIntent().getExtras();			
		// A missing extra defaults to 0, the blood pressure manual.
		type = bdl.getInt ("ManualType", 0);
		// type must be one of the four constants, since it also indexes m_strTitles and
		// m_intColorIDs below.
		switch (type)
		{
		case MANUAL_BLOOD_PRESSURE:	
			m_intLayoutResIDs = m_intBPLayoutResIDs;
			m_intLayoutResTxts = m_intBPLayoutResTxts;
			break;
		case MANUAL_GLUCOSE:
			m_intLayoutResIDs = m_intGlucoseResIDs;
			m_intLayoutResTxts = m_intGlucoseLayoutResTxts;
			break;
		case MANUAL_WEIGHT:
			m_intLayoutResIDs = m_intWeightResIDs;
			m_intLayoutResTxts = m_intWeightLayoutResTxts;
			break;
		case MANUAL_TEMPERATURE:
			m_intLayoutResIDs = m_intTempResIDs;
			m_intLayoutResTxts = m_intTempLayoutResTxts;
			break;
		}
		// Set once here; the dot-hiding loop and the selection listener's modulo both depend on
		// it.
		m_intTotalPages = m_intLayoutResIDs.length;
		
		m_strTitles = new String[4];
		m_strTitles[0] = getResources().getString (R.string.str_manual_bp_title);
		m_strTitles[1] = getResources().getString (R.string.str_manual_glucose_title);
		m_strTitles[2] = getResources().getString (R.string.str_manual_weight_title);
		m_strTitles[3] = getResources().getString (R.string.str_manual_temp_title);
		
		// Runs before setContentView, which works because it only wires listeners; m_Gallery, read
		// by the back button, is assigned before any click can arrive.
		setCustomActionBar(m_strTitles[type], m_intColorIDs[type]);

		setContentView(R.layout.layout_manual);
		
		m_imgDots = new ImageView[13];
		
		m_Gallery = (Gallery)findViewById(R.id.manual_gallery);
		
		// Dots
		View vDots;
		vDots = findViewById (R.id.manual_dots);
		m_imgDots[0] = (ImageView)vDots.findViewById(R.id.dot_1);
		m_imgDots[1] = (ImageView)vDots.findViewById(R.id.dot_2);
		m_imgDots[2] = (ImageView)vDots.findViewById(R.id.dot_3);
		m_imgDots[3] = (ImageView)vDots.findViewById(R.id.dot_4);
		m_imgDots[4] = (ImageView)vDots.findViewById(R.id.dot_5);
		m_imgDots[5] = (ImageView)vDots.findViewById(R.id.dot_6);
		m_imgDots[6] = (ImageView)vDots.findViewById(R.id.dot_7);
		m_imgDots[7] = (ImageView)vDots.findViewById(R.id.dot_8);
		m_imgDots[8] = (ImageView)vDots.findViewById(R.id.dot_9);
		m_imgDots[9] = (ImageView)vDots.findViewById(R.id.dot_10);
		m_imgDots[10] = (ImageView)vDots.findViewById(R.id.dot_11);
		m_imgDots[11] = (ImageView)vDots.findViewById(R.id.dot_12);
		m_imgDots[12] = (ImageView)vDots.findViewById(R.id.dot_13);
		
		// Hide other dots
		for (int i = 12; i > (m_intTotalPages-1); i--)
			m_imgDots[i].setVisibility(View.GONE);
		
		
		// The loop above hides dots from index 12 down to m_intTotalPages, so the 4-page weight
		// manual hides indices 12 to 4 and keeps dots 0 to 3. The adapter is created only now,
		// after the shared arrays are chosen.
		ManualAdapter adapter = new ManualAdapter(this);
		m_Gallery.setAdapter(adapter);		
		m_Gallery.setOnItemSelectedListener (onItemSelectedListener);
	}
	
	
	private void setCustomActionBar(String title, int colorID)
	{
		ActionBar actionbar = getActionBar();		
		
		actionbar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_manual);	
		View v = actionbar.getCustomView();
		// colorID is a colour resource id and is resolved to a colour value here.
		v.setBackgroundColor(getResources().getColor(colorID));
		TextView tvTitle = (TextView) v.findViewById(R.id.txt_title);
		TextView tvClose = (TextView) v.findViewById(R.id.txt_close);
		m_imgBack = (View) v.findViewById(R.id.img_back);
		
		tvTitle.setText(title);
		
		tvClose.setOnClickListener (new View.OnClickListener() {
			public void onClick (View arg0) {
				finish();
			}			
		});
		// Moves one page back by changing the Gallery selection, which in turn makes the selection
		// listener update the dots.
		m_imgBack.setOnClickListener (new View.OnClickListener() {
			public void onClick (View arg0) {
				// 直接跳至前一頁
				int position = m_Gallery.getSelectedItemPosition();
				m_Gallery.setSelection(position - 1);
			}
		});
	}
	
	
	/*********************************************************************************************
	 * callback
	 *********************************************************************************************/
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() 
    {		
		@Override
		public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
		{
			int pos, prepos;
			// getCount returns the page count, so position is already in range and the modulo
			// leaves it unchanged. Example: moving from page 2 to page 3 of 4 resets dot 2 and
			// lights dot 3.
			pos = position % m_intTotalPages;
			prepos = m_intCurrentPosition % m_intTotalPages;
			m_imgDots[prepos].setImageResource (R.drawable.img_dot_normal);
			m_imgDots[pos].setImageResource (R.drawable.img_dot_active);
			// Remembered so the next selection knows which dot to reset.
			m_intCurrentPosition = position;
		}

		@Override
		public void onNothingSelected (AdapterView<?> arg0) 
		{
			
		}
	};


	/*********************************************************************************************
	 * class 
	 *********************************************************************************************/
	public class ManualAdapter extends BaseAdapter 
	{
		/**
		 * Expected to be the activity itself, because getView casts it to Activity to get its
		 * layout inflater.
		 */
		private Context m_context;

		public ManualAdapter(Context context) {
			m_context = context;
		}

		public int getCount() {
			// One Gallery item per page of the chosen manual.
			return m_intLayoutResIDs.length;
		}
		
		@Override
		public Object getItem(int position) {
			// The position serves as both item and id, because no data object stands behind a
			// page.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();			
			// A fresh page is inflated on every call, and convertView is not used.
			View view = inflater.inflate(m_intLayoutResIDs[position], parent, false);	
			
			if (m_intLayoutResTxts[position] != NOTHING)
			{
				// The cast requires the view with this id in the page layout to be an
				// AutoResizeTextView.
				AutoResizeTextView textview = (AutoResizeTextView)view.findViewById(m_intLayoutResTxts[position]);
				textview.setGravity (Gravity.CENTER);
				// Six lines is the default limit, and the branches below change it or set up extra
				// text views on specific pages.
				textview.setMaxLines (6);
				
				// This reference comparison tells which manual is shown. It works because onCreate
				// assigns these very arrays, not copies.
				if (m_intLayoutResTxts == m_intGlucoseLayoutResTxts)
				{
					if (position == 7)	// 此頁說明較多行, maxlines 需多一點
					{
						// Position 7 is layout_manual_glucose08, whose text gets 9 lines instead
						// of 6.
						textview.setMaxLines (9);
					}
					else if (position == 11)	// 此頁另有一行提示文字
					{
						// Position 11 is layout_manual_glucose12, and its extra view
						// txt_glucose12_1 is held to a single line.
						AutoResizeTextView textview2 = (AutoResizeTextView)view.findViewById(R.id.txt_glucose12_1);
						textview2.setGravity (Gravity.CENTER);
						textview2.setMaxLines (1);
					}
				}
				else if (m_intLayoutResTxts == m_intTempLayoutResTxts)	// temperature
				{
					// Positions 3 and 4 are the temp04 and temp05 pages, each with a second text
					// view given the same centring and six-line limit.
					if (position == 3)
					{
						AutoResizeTextView textview2 = (AutoResizeTextView)view.findViewById(R.id.txt_temp04_1);
						textview2.setGravity (Gravity.CENTER);
						textview2.setMaxLines (6);
					}
					else if (position == 4)	
					{
						AutoResizeTextView textview2 = (AutoResizeTextView)view.findViewById(R.id.txt_temp05_1);
						textview2.setGravity (Gravity.CENTER);
						textview2.setMaxLines (6);
					}
				}
			}
			
			return view;
		}
	}
}
