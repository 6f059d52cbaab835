/*
 * The list screen shared by the forum's list views, with subclasses supplying only the path.
 * onCreate shows an empty ListView at once, then a BackgroundTask fetches the rows through
 * ForumManager.getList and adds them to the adapter on the main thread. getPath is called once, on
 * the main thread, before the task starts.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.common.ErrorReporter;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.BackgroundTask;

import java.util.Collections;
import java.util.List;

/**
 * The list screen that the forum's lists share: the rows that the forum of ARG_MODULE_ID serves at getPath().
 */
public abstract class ForumListActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// Defaults to 0 when the extra is missing, and getList then looks up module 0.
		final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		// Read here on the main thread and captured, so overrides may read the intent or set the
		// title.
		final String path = getPath();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		setContentView(listView);
		new BackgroundTask()
		{
			@Override
			protected Object doInBackground()
			{
				try
				{
					return appContext.forumManager.getList(moduleId, path);
				}
				catch (Exception ex)
				{
					ErrorReporter.log(ex);
					// A failure becomes a single row holding the exception's message, so the list
					// shows the error instead of staying empty.
					return Collections.singletonList(ex.getMessage());
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Object result)
			{
				// onPostExecute runs on the main thread, which lets the adapter and ListView be
				// updated here.
				adapter.addAll((List<String>) result);
			}
		}.execute();
	}

	protected abstract String getPath();
}
