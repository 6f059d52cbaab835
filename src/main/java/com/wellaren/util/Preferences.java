/*
 * Reads the user's settings from the app's default shared preferences.
 */
package com.wellaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings.
 */
public final class Preferences
{
	private final SharedPreferences preferences;

	public Preferences(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isWifiOnlyDownload()
	{
		// False when the key has never been set.
		return preferences.getBoolean("WifiOnlyDownload", false);
	}
}
