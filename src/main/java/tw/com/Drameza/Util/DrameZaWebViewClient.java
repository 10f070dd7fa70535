package tw.com.Drameza.Util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the help, terms and about pages inside the same web view instead of handing
 * them to a browser.
 */
public class DrameZaWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
