/*
 * Helpers shared by the Robolectric tests. settle advances the paused main looper while real
 * background threads work, and texts walks a view tree.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

/**
 * Lets the app's background work and animations end, and reads what a screen shows.
 */
public final class Screens
{
	/**
	 * Runs the main thread for three seconds of its time, and on while a background task runs.
	 */
	public static void settle()
	{
		// This runs at least 30 rounds, which is 3 s of looper time. While a thread named
		// BackgroundTask lives, it runs up to 600 rounds, 60 s of looper time.
		for (int i = 0; i < 30 || busy() && i < 600; i++)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
				throw new IllegalStateException(ex);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().equals("BackgroundTask"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks depth-first, parent before children, adding every shown TextView with non-empty text
	 * (buttons and fields included) to the given list.
	 */
	public static List<String> texts(View view, List<String> texts)
	{
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}
}
