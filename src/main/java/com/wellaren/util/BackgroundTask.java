/*
 * Runs a task on a new thread for each execute call and returns the result through a Handler on
 * the main looper. onPreExecute runs on the thread that called execute, doInBackground on the
 * worker thread, and onPostExecute on the main thread, with status moving PENDING, RUNNING,
 * FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class BackgroundTask
{
	public enum Status
	{
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Volatile because the calling thread and the main thread both write it.
	 */
	public volatile Status status = Status.PENDING;

	public final void execute(Void... params)
	{
		status = Status.RUNNING;
		onPreExecute();
		// Bound to the main looper whatever thread calls execute, so onPostExecute always reaches
		// the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Object result = doInBackground();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Set on the main thread just before onPostExecute, so a check made there
						// already reads FINISHED.
						status = Status.FINISHED;
						onPostExecute(result);
					}
				});
			}
		}, "BackgroundTask").start();
	}

	protected abstract Object doInBackground();

	protected void onPreExecute()
	{
	}

	protected void onPostExecute(Object result)
	{
	}

	protected void onCancelled()
	{
	}
}
