/*
 * Stand-in for the card library that the forum account screen uses (no registry serves it under these
 * names): a small working card, with just the members the app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card
{
	private final Context context;

	public Card(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}
}
