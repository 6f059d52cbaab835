/*
 * Builds the form from R.layout.forum_sign_in and sends each press to a SubmitTask. The task runs
 * submit off the main thread and then, on the main thread, either stores the credentials for the
 * module's account or shows the reason in R.id.message. Subclasses change only submit, keeping the
 * form, the task and the credential storing.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ccna.security.answers.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/**
 * Name and password for the forum of ARG_MODULE_ID: success stores them and closes with RESULT_OK,
 * a refusal is shown on the form.
 */
public class ForumSignInActivity extends AppCompatActivity
{
	/**
	 * Protected so that a subclass's submit can reach the forum manager.
	 */
	protected ApplicationContext appContext;
	/**
	 * Looked up in onCreate; getForumAccount also makes this module's forum the current one, and
	 * the sign-in request in submit is sent to that forum.
	 */
	private ForumAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		account = appContext.forumManager.getForumAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		setContentView(R.layout.forum_sign_in);
		final EditText userNameText = (EditText) findViewById(R.id.user_name);
		final EditText passwordText = (EditText) findViewById(R.id.password);
		Button submitButton = (Button) findViewById(R.id.submit);
		// The button is labelled with the activity title, so sign-in and sign-up can share one
		// layout.
		submitButton.setText(getTitle());
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The fields are read at click time, and every press starts a new task, even while
				// an earlier one is still running.
				new SubmitTask(userNameText.getText().toString(), passwordText.getText().toString()).execute();
			}
		});
	}

	/**
	 * The hook a subclass overrides. It runs on the background thread, and both a false result and
	 * an exception are shown as a refusal.
	 */
	protected boolean submit(String userName, String password) throws Exception
	{
		return appContext.forumManager.signIn(userName, password);
	}

	private final class SubmitTask extends BackgroundTask
	{
		private final String userName;
		private final String password;

		SubmitTask(String userName, String password)
		{
			this.userName = userName;
			this.password = password;
		}

		/**
		 * Null on success, else the refusal to show.
		 */
		@Override
		protected Object doInBackground()
		{
			try
			{
				// A false result turns into the refused string, which is then shown on the form.
				return submit(userName, password) ? null : getString(R.string.refused);
			}
			catch (Exception ex)
			{
				// An exception, such as the IOException that ForumManager raises for an HTTP
				// error, shows its message instead.
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result == null)
			{
				// Stored under the account's module id, so each forum keeps its own pair.
				appContext.credentialStore.setUserName(account, userName);
				appContext.credentialStore.setPassword(account, password);
				// The caller receives RESULT_OK only here; backing out of the form leaves the
				// default cancelled result.
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				((TextView) findViewById(R.id.message)).setText((String) result);
			}
		}
	}
}
