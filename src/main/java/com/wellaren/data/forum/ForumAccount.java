/*
 * Per-module forum state owned by ForumManager, which creates it and fills config through
 * loadConfig and user through loadUser. The query methods read those fields and never fetch
 * anything themselves.
 */
package com.wellaren.data.forum;

/**
 * The account on one module's forum: the forum's config and the signed-in user, null until loaded.
 */
public final class ForumAccount
{
	public final long moduleId;
	public final String url;
	/**
	 * Null until ForumManager.loadConfig runs, and every feature check answers false until then.
	 */
	public Config config;
	/**
	 * Set by ForumManager.loadUser; isSignedIn reads only this field.
	 */
	public User user;

	public ForumAccount(long moduleId, String url)
	{
		this.moduleId = moduleId;
		this.url = url;
	}

	public boolean isSignedIn()
	{
		return user != null;
	}

	public boolean allowsGuestSearch()
	{
		// True only when the config is loaded and the flag is exactly "1"; a missing flag, "0" or
		// "true" all give false, and the three checks below work the same way.
		return config != null && "1".equals(config.guestSearch);
	}

	public boolean isMemberListHidden()
	{
		return config != null && "1".equals(config.hideMemberList);
	}

	public boolean supportsMessages()
	{
		return config != null && "1".equals(config.messagesEnabled);
	}

	public boolean supportsConversations()
	{
		return config != null && "1".equals(config.conversationsEnabled);
	}

	/**
	 * The forum's flags, each "1" or "0".
	 */
	public static final class Config
	{
		public String signUpEnabled;
		public String guestViewMembers;
		public String guestSearch;
		public String hideMemberList;
		public String messagesEnabled;
		public String conversationsEnabled;
	}

	public static final class User
	{
		public String userName;
		public String userId;
		public String avatarUrl;
	}
}
