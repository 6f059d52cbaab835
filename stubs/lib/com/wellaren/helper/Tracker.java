/*
 * Stand-in for the analytics service: a page view is written to the Android log.
 */
package com.wellaren.helper;

import android.util.Log;

public final class Tracker
{
	public void trackPage(String name)
	{
		Log.i("Tracker", "page view: " + name);
	}
}
