/*
 * The forum list screen for the "/statistics" path.
 */
package com.wellaren.activity.forum;

public class ForumStatisticsActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		return "/statistics";
	}
}
