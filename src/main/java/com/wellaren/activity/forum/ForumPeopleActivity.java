/*
 * The forum list screen for the "/members" path.
 */
package com.wellaren.activity.forum;

public class ForumPeopleActivity extends ForumListActivity
{
	@Override
	protected String getPath()
	{
		return "/members";
	}
}
