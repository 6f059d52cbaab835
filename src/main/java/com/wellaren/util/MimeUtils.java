/*
 * A fixed two-way table between file extensions and MIME types, looked up with linear scans.
 * getContentType goes from a URL's extension to a type, and FileManager uses getExtension to go
 * from a type back to an extension.
 */
package com.wellaren.util;

import android.net.Uri;

import java.util.Locale;

/**
 * MIME types by file extension, with no network.
 */
public final class MimeUtils
{
	/**
	 * A flat list of pairs: even indexes hold extensions and odd indexes their types. Lookups
	 * return the first match, so "image/jpeg" maps back to "jpg".
	 */
	private static final String[] TYPES = {
		"mp4", "video/mp4", "webm", "video/webm", "3gp", "video/3gpp", "mkv", "video/x-matroska",
		"mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "wav", "audio/x-wav", "aac", "audio/aac",
		"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
		"pdf", "application/pdf", "zip", "application/zip", "apk", "application/vnd.android.package-archive",
		"doc", "application/msword", "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
		"xhtml", "application/xhtml+xml", "html", "text/html", "htm", "text/html", "txt", "text/plain" };

	/**
	 * The MIME type for the extension of the URL's path, or null when there is none or it is unknown.
	 */
	public static String getContentType(String url)
	{
		String path = Uri.parse(url).getPath();
		// The dot must come after the last slash: "/a.b/file" has its dot at 2 and slash at 4, so
		// it gives null, as does a path with no dot (-1).
		if (path == null || path.lastIndexOf('.') <= path.lastIndexOf('/'))
		{
			return null;
		}
		// Lower-cased with Locale.US, so "CLIP.MP4" is looked up as "mp4" whatever the device
		// locale.
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		for (int i = 0; i < TYPES.length; i += 2)
		{
			if (TYPES[i].equals(extension))
			{
				return TYPES[i + 1];
			}
		}
		return null;
	}

	/**
	 * The first extension of a MIME type, or null when it is unknown.
	 */
	static String getExtension(String mimeType)
	{
		// Starts at 1 to scan only the type entries, and returns the extension just before the
		// match.
		for (int i = 1; i < TYPES.length; i += 2)
		{
			if (TYPES[i].equals(mimeType))
			{
				return TYPES[i - 1];
			}
		}
		return null;
	}
}
