/*
 * Opens a given URL in a WebView; newIntent stores it in the extras and onCreate reads it back
 * under the same key and loads it.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.synerio.toolkit.R;

public class WebViewActivity extends AppCompatActivity {

	public static Intent newIntent(Context context, String url) {
		final Bundle b = new Bundle();
		// The key, trailing space included, must match the one read in onCreate.
		b.putString("URL ", url);
		final Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtras(b);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final String url = getIntent().getExtras().getString("URL ");
		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.loadUrl(url);
	}
}
