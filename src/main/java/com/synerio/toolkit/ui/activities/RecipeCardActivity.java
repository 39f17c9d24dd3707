/*
 * Shows a web page from the URL passed in the intent and handles two kinds of links itself.
 * LinkHandlingClient turns mailto links into an email send intent. It passes PDF links, except
 * those on docs.google.com, to downloadPdf, which fetches the file with KudosClient, saves it to
 * the cache and opens it in PdfViewer. setLoading shows the progress bar during the download, and
 * each of the three callback outcomes hides it again.
 */
package com.synerio.toolkit.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.R;
import com.synerio.toolkit.api.KudosCallback;
import com.synerio.toolkit.api.KudosClient;

import okhttp3.ResponseBody;

public class RecipeCardActivity extends AppCompatActivity {

	private ProgressBar progressBar;

	private class LinkHandlingClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The check is case-insensitive, so MAILTO: links also match; recipient, subject, cc
			// and body come from the parsed link.
			if (url.toLowerCase().startsWith("mailto:")) {
				final MailTo mt = MailTo.parse(url);
				final Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
				i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
				i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
				startActivity(i);
				// Reloads so the page shows again; returning true stops the WebView from loading
				// the mailto link itself.
				view.reload();
				return true;
			} else if (url.toLowerCase().endsWith(".pdf") && !url.toLowerCase().contains("docs.google.com")) {
				downloadPdf(url);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	private void downloadPdf(String url) {
		setLoading(true);
		KudosClient.getInstance().downloadUrl(url, new KudosCallback() {
			@Override
			public void onNoConnectivity() {
				setLoading(false);
				Toast.makeText(RecipeCardActivity.this, R.string.service_noConnection, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseBody response) {
				// The cache write is checked first; if it fails, onFailure hides the progress bar
				// and shows the failure toast instead of opening the viewer.
				if (!FileUtils.downloadToCache(RecipeCardActivity.this, response, "CLASSROOM_PDF_FILE.pdf")) {
					onFailure();
					return;
				}
				setLoading(false);
				// The viewer gets the same cache file name that was just written.
				startActivity(PdfViewer.createIntent(RecipeCardActivity.this, "CLASSROOM_PDF_FILE.pdf"));
			}

			@Override
			public void onFailure() {
				setLoading(false);
				Toast.makeText(RecipeCardActivity.this, R.string.service_failure, Toast.LENGTH_LONG).show();
			}
		});

	}

	public static Intent newIntent(Context context, String recipeCardUrl) {
		final Bundle b = new Bundle();
		// onCreate reads the URL back under this key.
		b.putString("RECIPE_CARD_URL", recipeCardUrl);
		final Intent intent = new Intent(context, RecipeCardActivity.class);
		intent.putExtras(b);
		return intent;
	}

	private void setLoading(final boolean loading) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Visibility is set at once, then set again when the fade to alpha 1 or 0 ends, over the
		// system's short animation time.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		progressBar.animate().setDuration(shortAnimTime).alpha(
				loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_card);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final String url = getIntent().getExtras().getString("RECIPE_CARD_URL");
		final WebView webview = (WebView) findViewById(R.id.webView);
		webview.setWebViewClient(new LinkHandlingClient());
		// Turns on JavaScript and DOM storage, and fits the page to the screen width with the wide
		// viewport and overview mode.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow works as the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
