/*
 * Loads the page named by the "url" extra in a WebView, takes the header text from the "title"
 * extra, and closes on the back button.
 */
package com.brivodex.wyx.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivodex.wyx.R;

/**
 * Shows the extra "title" in the header and loads the extra "url".
 */
public class WebViewActivity extends BaseAuthActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTitle();
		WebView webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void updateTitle() {
		iv_user_head.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		textHeadTitle.setText(getIntent().getStringExtra("title"));
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
