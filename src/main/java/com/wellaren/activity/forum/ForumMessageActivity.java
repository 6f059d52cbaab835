/*
 * The forum list screen for the "/messages" path.
 */
package com.wellaren.activity.forum;

public class ForumMessageActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		return "/messages";
	}
}
