/*
 * The forum list screen for the "/conversations" path.
 */
package com.wellaren.activity.forum;

public class ForumConversationActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		return "/conversations";
	}
}
