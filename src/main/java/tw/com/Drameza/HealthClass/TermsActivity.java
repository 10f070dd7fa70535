/*
 * Shows the terms and conditions in a WebView from a bundled HTML asset, chosen by the
 * use_language string resource. A custom action bar titles the screen, and its back button closes
 * the screen.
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

public class TermsActivity extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setCustomActionBar();
    	setContentView(R.layout.layout_terms);
    	WebView wv; 
    	wv = (WebView) findViewById(R.id.webView_terms);
    	// The language code comes from a string resource, so the page follows whichever resource
    	// set the app resolves. Any code other than the eight checked falls back to the English
    	// page.
    	if (getResources().getString(R.string.use_language).equals("TW"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_cht.htm");
        else if (getResources().getString(R.string.use_language).equals("CN"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_cn.htm");
    	else if (getResources().getString(R.string.use_language).equals("KR"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_kr.htm");
    	else if (getResources().getString(R.string.use_language).equals("JP"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_jp.htm");
    	else if (getResources().getString(R.string.use_language).equals("FR"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_fr.htm");
    	else if (getResources().getString(R.string.use_language).equals("DE"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_de.htm");
    	else if (getResources().getString(R.string.use_language).equals("ES"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_es.htm");
    	else if (getResources().getString(R.string.use_language).equals("RU"))
        	wv.loadUrl("file:///android_asset/conditions/conditions_ru.htm");
        else
        	wv.loadUrl("file:///android_asset/conditions/conditions_eng.htm");
        // From here on, page navigation is handled by DrameZaWebViewClient.
        wv.setWebViewClient(new DrameZaWebViewClient());
    }
	
	private void setCustomActionBar()
    {
        ActionBar actionbar = getActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM replaces all other display options, so only the custom
        // layout is shown.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.layout_actionbar_setting);

        View v = actionbar.getCustomView();
        View vBack = v.findViewById(R.id.img_back);
        TextView tvTitle = (TextView)v.findViewById(R.id.txt_title);
        TextView tvSave = (TextView)v.findViewById(R.id.txt_save);

        tvTitle.setText(getResources().getString(R.string.str_setting_terms_and_canditions));

        vBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the activity returns to the screen that opened it.
                TermsActivity.this.finish();
            }
        });
        
        // The shared settings action bar layout has a save label, which this read-only screen
        // hides.
        tvSave.setVisibility(View.GONE);
    }
}
