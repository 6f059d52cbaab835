/*
 * Holds the IsShowAd flag that Module fills from its settings object; the flag is false when that
 * key is missing.
 */
package com.wellaren.data;

/**
 * A module's settings from the app data.
 */
public final class ModuleSettings
{
	public boolean IsShowAd;
}
