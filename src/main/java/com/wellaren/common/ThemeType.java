/*
 * Groups the dark and light styles with a helper that picks text colour for a background.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ThemeType
{
	public enum Style
	{
		DARK, LIGHT
	}

	/**
	 * White on dark colours, black on light ones, by the colour's perceived brightness.
	 */
	public static int getContrastColor(int color)
	{
		// Weighted sum of the channels, each scaled down by 1000. Pure red (255,0,0) gives 76245 /
		// 1000 = 76, which is below 128, so WHITE; yellow (255,255,0) gives 225, so BLACK.
		int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
