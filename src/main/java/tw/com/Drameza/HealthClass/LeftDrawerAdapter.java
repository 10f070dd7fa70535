/*
 * Builds the rows of the left navigation drawer from a list of LeftDrawerItem objects, choosing
 * which child views appear by each item's type code. getView inflates a row once, keeps its child
 * views in a holder stored as the view tag, and on every bind resets colours, the add button image
 * and the news badge before applying the type's layout. For types 1 and 3, the row whose position
 * matches the index from setSelectedItem gets a white background and gray text. The context must
 * be an Activity for inflation, and a DrawerActivity when a type 6 row is shown.
 */
package tw.com.Drameza.HealthClass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adamelements.drameza.R;

import java.util.List;

/**
 * Adapter class for left drawer layout
 */
public class LeftDrawerAdapter extends ArrayAdapter<LeftDrawerItem> {

	/** Context of this layout */
	Context m_context;
	/** Layout resource ID of this layout */
	int m_layoutResID;
	/** Item list of drawer layout */
	List<LeftDrawerItem> m_drawerItemList;
	/** Selected item position */
	int m_intSelectedItem = 0;

	/**
	 * Constructor
	 * @param context Context of parent
	 * @param layoutResourceID Resource ID of layout file
	 * @param listItems Item list of drawer
	 */
	public LeftDrawerAdapter(Context context, int layoutResourceID, List<LeftDrawerItem> listItems)
	{
		// The list is passed to ArrayAdapter and also kept here, so both refer to the same list
		// object.
		super(context, layoutResourceID, listItems);
		m_context = context;
		m_drawerItemList = listItems;
		m_layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		DrawerItemHolder drawerHolder;

		if(view == null){

			// This cast means the context given to the constructor must be an Activity.
			LayoutInflater inflater = ((Activity)m_context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(m_layoutResID, parent, false);
			// initial title layout
			drawerHolder.background = (RelativeLayout)view.findViewById(R.id.drawer_item_background);
			drawerHolder.title1 = (TextView)view.findViewById(R.id.txt_title1);
			
			// initial item layout
			drawerHolder.title2 = (TextView)view.findViewById(R.id.txt_title2);
			drawerHolder.icon = (ImageView)view.findViewById(R.id.drawer_icon);
			drawerHolder.btn_add = (ImageView) view.findViewById(R.id.drawer_btn_add);
			drawerHolder.newsCount = (TextView) view.findViewById(R.id.tv_news_count);

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			view.setTag(drawerHolder);

		}else{
			drawerHolder = (DrawerItemHolder) view.getTag();

		}

		LeftDrawerItem dItem = (LeftDrawerItem) this.m_drawerItemList.get(position);
		int intType = dItem.getType();
		
		// initial
		drawerHolder.title1.setTextColor(view.getResources().getColor(R.color.white));
		drawerHolder.title2.setTextColor(view.getResources().getColor(R.color.white));
		drawerHolder.background.setBackgroundColor(view.getResources().getColor(R.color.turquoise));
		drawerHolder.btn_add.setImageDrawable(view.getResources().getDrawable(R.drawable.btn_add01_normal));
		drawerHolder.newsCount.setVisibility(View.INVISIBLE);
		
		// Type codes: 0 and 4 are blank rows, 1 and 5 show header text, 2 and 6 show an icon with
		// gray text, and 3 shows an icon with an add button. A type outside 0 to 6 keeps whatever
		// visibility the row had from its previous use.
		switch(intType)
		{
		case 0:
			drawerHolder.title1.setVisibility(View.INVISIBLE);
			drawerHolder.title2.setVisibility(View.INVISIBLE);
			drawerHolder.icon.setVisibility(View.INVISIBLE);
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			break;
		case 1:
			drawerHolder.title1.setVisibility(View.VISIBLE);
			drawerHolder.title1.setText(dItem.getTitle1());
			drawerHolder.title2.setVisibility(View.INVISIBLE);
			drawerHolder.icon.setVisibility(View.INVISIBLE);
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			// Only the header at the selected position is highlighted; the others keep the
			// defaults set above.
			if (m_intSelectedItem == position)
			{
				drawerHolder.title1.setTextColor(view.getResources().getColor(R.color.txt_gray));
				drawerHolder.background.setBackgroundColor(view.getResources().getColor(R.color.white));
			}
			break;
		case 2:
			drawerHolder.title1.setVisibility(View.INVISIBLE);
			drawerHolder.title2.setVisibility(View.VISIBLE);
			drawerHolder.icon.setVisibility(View.VISIBLE);
			drawerHolder.title2.setText(dItem.getTitle2());
			drawerHolder.title2.setTextColor(view.getResources().getColor(R.color.gray));
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getIconID()));
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			break;
		case 3:
			drawerHolder.title1.setVisibility(View.INVISIBLE);
			drawerHolder.title2.setVisibility(View.VISIBLE);
			drawerHolder.icon.setVisibility(View.VISIBLE);
			drawerHolder.btn_add.setVisibility(View.VISIBLE);
			drawerHolder.title2.setText(dItem.getTitle2());
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getIconID()));
			if (m_intSelectedItem == position)
			{
				drawerHolder.title2.setTextColor(view.getResources().getColor(R.color.txt_gray));
				drawerHolder.background.setBackgroundColor(view.getResources().getColor(R.color.white));
				// The selected entry also swaps the add button to its active image.
				drawerHolder.btn_add.setImageDrawable(view.getResources().getDrawable(R.drawable.btn_add01_active));
			}
			break;
		case 4:
			PackageManager manager = m_context.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(m_context.getPackageName(), 0);
				String version = info.versionName;
			}
			catch(PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			drawerHolder.title1.setVisibility(View.INVISIBLE);
			drawerHolder.title2.setVisibility(View.INVISIBLE);
			drawerHolder.icon.setVisibility(View.INVISIBLE);
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			break;
		case 5:
			drawerHolder.title1.setVisibility(View.VISIBLE);
			drawerHolder.title1.setText(dItem.getTitle1());
			drawerHolder.title2.setVisibility(View.INVISIBLE);
			drawerHolder.icon.setVisibility(View.INVISIBLE);
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			break;
		case 6:
			drawerHolder.title1.setVisibility(View.INVISIBLE);
			drawerHolder.title2.setVisibility(View.VISIBLE);
			drawerHolder.icon.setVisibility(View.VISIBLE);
			drawerHolder.title2.setText(dItem.getTitle2());
			drawerHolder.title2.setTextColor(view.getResources().getColor(R.color.gray));
			drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getIconID()));
			drawerHolder.btn_add.setVisibility(View.INVISIBLE);
			// The badge appears only for a count above zero; for zero or less it stays hidden by
			// the reset above.
			int intNews = ((DrawerActivity)m_context).getNewsCount();
			if (intNews > 0)
			{
				drawerHolder.newsCount.setText(String.valueOf(intNews));
				drawerHolder.newsCount.setVisibility(View.VISIBLE);
			}
			break;
		}		
		return view;
	}

	/**
	 * Holds the child views of one inflated row so they are looked up only once.
	 */
	private static class DrawerItemHolder {
		RelativeLayout background;
		TextView title1;
		
		TextView title2;
		ImageView icon;
		ImageView btn_add;
		
		TextView newsCount;
	}

	public void setSelectedItem(int intPosition)
	{
		// Nothing is redrawn here; the new highlight shows when rows are next bound, e.g. after
		// notifyDataSetChanged.
		m_intSelectedItem = intPosition;
	}
}
