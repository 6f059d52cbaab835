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
	public static void settle()
	{
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
	}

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
