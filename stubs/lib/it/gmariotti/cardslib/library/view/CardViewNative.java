/*
 * Stand-in for the card library's card view (see Card): draws a CardWithList's header and rows, and
 * passes a click on a row to the row's OnItemClickListener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * This is a plain vertical LinearLayout rather than a CardView as in cardslib, so it draws no card
 * background or rounded corners of its own.
 */
public class CardViewNative extends LinearLayout
{
	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard()
	{
		return card;
	}

	public void setCard(CardWithList card)
	{
		this.card = card;
		removeAllViews();
		setElevation(card.isShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CardHeader header = card.getCardHeader();
		if (header != null)
		{
			View headerView = inflater.inflate(header.getLayoutId(), this, false);
			addView(headerView);
			header.setupInnerViewElements(headerView);
		}
		for (final CardWithList.ListObject child : card.getChildren())
		{
			View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (child.getOnItemClickListener() != null)
					{
						child.getOnItemClickListener().onItemClick(child);
					}
				}
			});
			addView(row);
		}
	}

	public void replaceCard(CardWithList card)
	{
		setCard(card);
	}
}
