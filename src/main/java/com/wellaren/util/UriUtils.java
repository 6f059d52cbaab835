/*
 * Turns a picked URI into a local file path. Content that is not a file is copied into the cache
 * folder, and any failure is reported and gives null.
 */
package com.wellaren.util;

import android.content.Context;
import android.net.Uri;

import com.wellaren.common.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;

public final class UriUtils
{
	/**
	 * The file path of a picked file: a file URI's own path, or a copy of the content in the cache folder.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		File file = new File(context.getCacheDir(), new File(uri.getPath()).getName());
		try
		{
			Streams.copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file)).close();
			return file.getPath();
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex);
			return null;
		}
	}
}
