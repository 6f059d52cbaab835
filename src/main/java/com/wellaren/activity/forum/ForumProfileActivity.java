/*
 * A forum list screen that titles itself with the user's name and asks for that user's profile
 * rows.
 */
package com.wellaren.activity.forum;

import android.net.Uri;

/**
 * The profile of ARG_USER_ID, titled ARG_USER_NAME.
 */
public class ForumProfileActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
		// Uri.encode escapes the id for use in a query, so an id of "a b" gives
		// "/profile?id=a%20b".
		return "/profile?id=" + Uri.encode(getIntent().getStringExtra("ARG_USER_ID"));
	}
}
