/*
 * A pass-through screen: it builds an ACTION_VIEW intent for the "URL" extra, tagged with the MIME
 * type that MimeUtils derives from the URL's extension, starts it, and finishes at once whether or
 * not any app took the intent.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellaren.common.ErrorReporter;
import com.wellaren.util.MimeUtils;

/**
 * Hands the media URL extra to an app that views its MIME type, and closes.
 */
public class WebActionActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("URL");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// When the extension is missing or unknown the type is null, so the intent carries the URI
		// alone and apps are matched by its scheme.
		intent.setDataAndType(Uri.parse(url), MimeUtils.getContentType(url));
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			// No installed app handles this URI and type; the failure is only logged as a warning.
			ErrorReporter.log(ex);
		}
		// Runs on both paths, so this activity never stays on screen.
		finish();
	}
}
