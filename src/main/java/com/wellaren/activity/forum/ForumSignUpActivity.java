/*
 * The sign-up screen reuses the sign-in screen, its task and the credential storing, and swaps
 * only the server call for a sign-up request.
 */
package com.wellaren.activity.forum;

/**
 * The sign-in form, making a new account first.
 */
public class ForumSignUpActivity extends ForumSignInActivity
{
	/**
	 * Its outcome is handled the same way as sign-in, so the new credentials are stored on
	 * success.
	 */
	@Override
	protected boolean submit(String userName, String password) throws Exception
	{
		return appContext.forumManager.signUp(userName, password);
	}
}
