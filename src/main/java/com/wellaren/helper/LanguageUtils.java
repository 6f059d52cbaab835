/*
 * Builds an Accept-Language header value from the locale in the app's current resource
 * configuration.
 */
package com.wellaren.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public final class LanguageUtils
{
	/**
	 * The Accept-Language value for the app's locale: "de-AT,de;q=0.8", or "de" with no country.
	 */
	public static String getAcceptLanguage(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		if (TextUtils.isEmpty(locale.getCountry()))
		{
			return locale.getLanguage();
		}
		// The full language-country tag comes first, and the bare language follows at the lower
		// weight 0.8.
		return locale.getLanguage() + "-" + locale.getCountry() + "," + locale.getLanguage() + ";q=0.8";
	}
}
