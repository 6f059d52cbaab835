/*
 * Stand-in for the card library's list card (see Card): a header and rows, each row bound by
 * setupChildView(ListObject, View) from getChildLayoutId() and clicked through its OnItemClickListener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card
{
	private CardHeader header;
	private List<ListObject> children;
	private boolean shadow = true;

	public CardWithList(Context context)
	{
		super(context);
	}

	public void init()
	{
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(ListObject listObject, View view);

	public abstract int getChildLayoutId();

	/**
	 * Whether the card is drawn raised, with a shadow; it is by default.
	 */
	public void setShadow(boolean shadow)
	{
		this.shadow = shadow;
	}

	public boolean isShadow()
	{
		return shadow;
	}

	public CardHeader getCardHeader()
	{
		return header;
	}

	public List<ListObject> getChildren()
	{
		return children;
	}

	public interface ListObject
	{
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener
	{
		void onItemClick(ListObject listObject);
	}

	public static class DefaultListObject implements ListObject
	{
		private OnItemClickListener listener;

		/**
		 * The parent card is ignored here, unlike cardslib, whose DefaultListObject keeps it as
		 * the row's parent card.
		 */
		public DefaultListObject(Card parent)
		{
		}

		public void setOnItemClickListener(OnItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener()
		{
			return listener;
		}
	}
}
