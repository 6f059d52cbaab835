/*
 * Wraps the Theme that DataManager reads from the app data, and maps its PrimaryBgColor to a
 * ThemeType style.
 */
package com.wellaren.common;

/**
 * The app data's theme.
 */
public final class ThemeManager
{
	public final Theme theme;

	public ThemeManager(Theme theme)
	{
		this.theme = theme;
	}

	public ThemeType.Style getThemeStyle()
	{
		// Only the exact string "DARK" gives DARK; any other value, lower case included, gives
		// LIGHT.
		return theme.PrimaryBgColor.equals("DARK") ? ThemeType.Style.DARK : ThemeType.Style.LIGHT;
	}

	public static final class Theme
	{
		/**
		 * "DARK" or "LIGHT".
		 */
		public String PrimaryBgColor;
		/**
		 * A colour such as "#1565C0".
		 */
		public String ActionBarBgColor;
	}
}
