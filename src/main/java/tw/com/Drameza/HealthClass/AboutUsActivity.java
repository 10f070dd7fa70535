/*
 * Shows the about-us screen: a custom action bar whose back control closes the activity, and a
 * WebView that renders the about-us string resource as justified HTML with a 20px margin.
 */
package tw.com.Drameza.HealthClass;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.adamelements.drameza.R;

import tw.com.Drameza.Util.DrameZaWebViewClient;

public class AboutUsActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		setCustomActionBar();
		setContentView(R.layout.layout_about_us);
		
		WebView webView = (WebView) findViewById(R.id.webView_about_us);
		String aboutString = getResources().getString(R.string.str_about_us);
		
		// The resource text is placed into the markup as it is, so any HTML tags it contains are
		// rendered rather than shown.
		String summary = "<html><body><div style='margin: 20px 20px 20px 20px'>"
				+ "<p class='p1' style='text-align: justify;'>" + aboutString + "</p></div>"
				+ "</body></html>";
		
		// The charset is given in the MIME type so that non-ASCII text in the resource decodes as
		// UTF-8.
		webView.loadData(summary, "text/html; charset=utf-8", "UTF-8");
        
		webView.setWebViewClient(new DrameZaWebViewClient());
	}
	
	private void setCustomActionBar()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.layout_actionbar_setting);
		View customView = actionbar.getCustomView();
		// The action bar layout also carries a save control, which this screen hides further down.
		View backView = customView.findViewById(R.id.img_back);
		TextView tvTitle = (TextView) customView.findViewById(R.id.txt_title);
		TextView tvSave = (TextView) customView.findViewById(R.id.txt_save);
		
		tvTitle.setText(getResources().getString(R.string.str_about_us_title));
		backView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				finish();
			}
		});
		
		tvSave.setVisibility(View.GONE);
	}
	
}
