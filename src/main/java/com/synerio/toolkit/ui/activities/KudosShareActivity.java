/*
 * Reads a cached JPEG by name and decodes it into the ImageView when the activity is created. On
 * the share action, it sends the same file to a chooser as a content URI with read permission
 * granted. The file name must match the one the writer saved; if the file is missing, decodeFile
 * gives null and the image stays empty.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.R;

/**
 * Shows the Kudos card that KudosFragment saved in the cache as kudos_card.jpeg and shares it
 * through the FileProvider.
 */
public class KudosShareActivity extends AppCompatActivity {

	public static Intent newIntent(Context context) {
		return new Intent(context, KudosShareActivity.class);
	}

	private void shareKudos() {
		// The authority must match a FileProvider declared for the app, and the file must be under
		// a path that provider exposes, or getUriForFile throws.
		final Uri uri = FileProvider.getUriForFile(this, "com.synerio.toolkit", FileUtils.getCacheFile(this, "kudos_card.jpeg"));
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content URI without holding any storage permission of
		// its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.kudos_shareWith)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kudos_share);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final ImageView imageView = (ImageView) findViewById(R.id.kudosImage);
		imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getCachePath(this, "kudos_card.jpeg")));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_share:
				shareKudos();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
