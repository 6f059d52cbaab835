/*
 * A forum list screen that asks for the rows of a search.
 */
package com.wellaren.activity.forum;

import android.net.Uri;

/**
 * The topics that match ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		// Escaped with Uri.encode, so the query "net mask" becomes "/search?q=net%20mask".
		return "/search?q=" + Uri.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}
}
