/*
 * Stand-in for the card library's header (see Card): the layout that CardViewNative inflates above the rows.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader
{
	protected String mTitle;
	private final int layoutId;

	public CardHeader(Context context, int layoutId)
	{
		this.layoutId = layoutId;
	}

	/**
	 * The title is only stored; the empty setupInnerViewElements in this stub never shows it,
	 * unlike cardslib, which writes it into its title view.
	 */
	public void setTitle(String title)
	{
		mTitle = title;
	}

	public int getLayoutId()
	{
		return layoutId;
	}

	/**
	 * Binds the inflated header view.
	 */
	public void setupInnerViewElements(View view)
	{
	}
}
