/*
 * log writes at warning level and report at error level, both under one tag, with the exception's
 * text as the message and its stack trace attached.
 */
package com.wellaren.common;

import android.util.Log;

/**
 * Writes caught errors to the Android log.
 */
public final class ErrorReporter
{
	private static final String TAG = "WellaRen";

	public static void log(Exception ex)
	{
		Log.w(TAG, ex.toString(), ex);
	}

	public static void report(Exception ex)
	{
		Log.e(TAG, ex.toString(), ex);
	}
}
