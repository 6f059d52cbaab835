/*
 * Pins down small rules the app relies on: the MIME type of a URL, Accept-Language from the
 * locale, download file names and the contrast colour for text.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.wellaren.common.ThemeType;
import com.wellaren.helper.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void contentTypeComesFromThePathsExtensionOnly()
	{
		// The extension is matched case-insensitively, and the query and fragment are ignored. A
		// dot in the host or in a folder name gives no type, and neither does an unknown
		// extension.
		assertEquals("video/mp4", MimeUtils.getContentType("http://h/a/clip.MP4?size=1"));
		assertEquals("application/pdf", MimeUtils.getContentType("https://h/notes.pdf#page=2"));
		assertNull(MimeUtils.getContentType("http://h.com/page"));
		assertNull(MimeUtils.getContentType("http://h/v1.2/page"));
		assertNull(MimeUtils.getContentType("http://h/file.unknown"));
	}

	@Test
	public void acceptLanguageNamesTheCountryThenTheLanguage()
	{
		RuntimeEnvironment.setQualifiers("de-rAT");
		// The region form de-AT comes first, then the bare language at q=0.8. Without a region,
		// only the language is sent.
		assertEquals("de-AT,de;q=0.8", LanguageUtils.getAcceptLanguage(RuntimeEnvironment.getApplication()));
		RuntimeEnvironment.setQualifiers("fr");
		assertEquals("fr", LanguageUtils.getAcceptLanguage(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void downloadFileNameIsTheGivenNameElseTheUrlsWithTheTypesExtension()
	{
		FileManager fileManager = new FileManager(RuntimeEnvironment.getApplication());
		// A given name wins. Otherwise the name is the URL's last path segment without its query,
		// plus the type's extension only where it has none: notes becomes notes.pdf but notes.zip
		// stays. An unknown type adds nothing, and an empty path becomes download.
		assertEquals("mine.txt", fileManager.getDownloadFileName("mine.txt", "http://h/notes", "application/pdf"));
		assertEquals("notes.pdf", fileManager.getDownloadFileName(null, "http://h/files/notes?id=1", "application/pdf"));
		assertEquals("notes.zip", fileManager.getDownloadFileName(null, "http://h/notes.zip", "application/pdf"));
		assertEquals("notes", fileManager.getDownloadFileName(null, "http://h/notes", "application/x-unknown"));
		assertEquals("download.pdf", fileManager.getDownloadFileName(null, "http://h/", "application/pdf"));
	}

	@Test
	public void contrastColorIsWhiteOnDarkAndBlackOnLight()
	{
		assertEquals(Color.WHITE, ThemeType.getContrastColor(Color.parseColor("#1565C0")));
		assertEquals(Color.WHITE, ThemeType.getContrastColor(Color.BLACK));
		assertEquals(Color.BLACK, ThemeType.getContrastColor(Color.parseColor("#FFEB3B")));
		assertEquals(Color.BLACK, ThemeType.getContrastColor(Color.WHITE));
	}
}
