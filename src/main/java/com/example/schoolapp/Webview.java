/*
 * Hosts one WebView; only an intent whose Action extra is HOMEURL loads a page, and any other or
 * missing value leaves the view blank.
 */
package com.example.schoolapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the school portal's pages; the extra Action = HOMEURL opens its home page.
 */
public class Webview extends Activity {

	private static final String HOME_URL = "https://schoolportal.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// With a WebViewClient set, links the page follows load inside this view instead of being
		// handed to a browser app.
		webView.setWebViewClient(new WebViewClient());
		if ("HOMEURL".equals(getIntent().getStringExtra("Action")))
			webView.loadUrl(HOME_URL);
	}
}
