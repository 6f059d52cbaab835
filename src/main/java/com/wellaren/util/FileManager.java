/*
 * Resolves the app's folder for downloads on external storage, and picks download file names from
 * a given name, the URL or the MIME type. The MIME-to-extension mapping comes from MimeUtils.
 */
package com.wellaren.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's download folder and the names of the files downloaded into it.
 */
public final class FileManager
{
	private final File downloadFolder;

	public FileManager(Context context)
	{
		// An app-specific folder, which needs no storage permission on API 19 and later.
		downloadFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void createDownloadFolder()
	{
		downloadFolder.mkdirs();
	}

	/**
	 * The given name, else the URL's last path segment, with the MIME type's extension when it has none.
	 */
	public String getDownloadFileName(String name, String url, String mimeType)
	{
		if (!TextUtils.isEmpty(name))
		{
			return name;
		}
		String fileName = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(fileName))
		{
			// Used when the URL has no path segment at all.
			fileName = "download";
		}
		String extension = MimeUtils.getExtension(mimeType);
		// A name that already has a dot, such as "b.mp4", is kept unchanged even when the MIME
		// type differs.
		if (!fileName.contains(".") && extension != null)
		{
			fileName += "." + extension;
		}
		return fileName;
	}

	public Uri getDownloadUri(String fileName)
	{
		return Uri.fromFile(new File(downloadFolder, fileName));
	}
}
