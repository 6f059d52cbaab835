/*
 * Keeps each forum account's name and password in the private shared-preferences file
 * "ForumCredentials", keyed by the account's module id. Reads return null for a pair that was
 * never stored.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The user name and password of each forum account; null removes them.
 */
public final class CredentialStore
{
	private final SharedPreferences preferences;

	public CredentialStore(Context context)
	{
		preferences = context.getSharedPreferences("ForumCredentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account)
	{
		// Module 5, for example, uses the keys "UserName5" and "Password5".
		return preferences.getString("UserName" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account)
	{
		return preferences.getString("Password" + account.moduleId, null);
	}

	public void setUserName(ForumAccount account, String userName)
	{
		// apply writes in the background, and getUserName sees the new value straight away.
		preferences.edit().putString("UserName" + account.moduleId, userName).apply();
	}

	public void setPassword(ForumAccount account, String password)
	{
		preferences.edit().putString("Password" + account.moduleId, password).apply();
	}
}
