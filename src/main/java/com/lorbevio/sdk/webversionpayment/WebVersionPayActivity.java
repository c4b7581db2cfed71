/*
 * Builds the payment URL from the launching intent's extras through PopApi.webPayUrl and loads it
 * in a full-screen WebView with JavaScript enabled.
 */
package com.lorbevio.sdk.webversionpayment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevio.sdk.PopApi;

/**
 * Shows the platform's web payment page for the extras payId, serverId, roleId and productId.
 */
public class WebVersionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; getString passes null to webPayUrl for any of
		// the four keys that is missing.
		Bundle extras = getIntent().getExtras();
		String url = PopApi.sharedInstance().webPayUrl(this, extras.getString("payId"), extras.getString("serverId"),
				extras.getString("roleId"), extras.getString("productId"));
		Log.d("SDK", "WebVersionPayActivity-url:" + url);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the payment page open in this view, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}
