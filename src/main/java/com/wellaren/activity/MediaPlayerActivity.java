/*
 * Plays the URL from the shared MediaManager with one MediaPlayer that is created lazily, titles
 * the screen with the media title, and shows a single Play button. The player is built and
 * prepared asynchronously on the first play, whether that comes from autoplay or a press, and
 * later presses call start on the same player. It is released when the activity is destroyed.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ccna.security.answers.R;
import com.wellaren.common.ErrorReporter;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.MediaManager;

/**
 * Plays the media manager's media: when autoplay is set, or when Play is pressed.
 */
public class MediaPlayerActivity extends AppCompatActivity
{
	/**
	 * Null until the first play; after that the same instance is reused for every press.
	 */
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final MediaManager mediaManager = ((ApplicationContext) getApplicationContext()).mediaManager;
		setTitle(mediaManager.title);
		Button playButton = new Button(this);
		playButton.setText(R.string.play);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				play(mediaManager.url);
			}
		});
		setContentView(playButton);
		// Autoplay starts preparing during onCreate, so no press is needed and a later press only
		// resumes the same player.
		if (mediaManager.autoPlay)
		{
			play(mediaManager.url);
		}
	}

	private void play(String url)
	{
		try
		{
			// First call: set the source and prepare off the main thread, starting once onPrepared
			// fires. Later calls go straight to start.
			if (player == null)
			{
				player = new MediaPlayer();
				player.setDataSource(url);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mediaPlayer)
					{
						mediaPlayer.start();
					}
				});
				player.prepareAsync();
			}
			else
			{
				player.start();
			}
		}
		catch (Exception ex)
		{
			// Failures from setDataSource, prepareAsync or start are logged at error level and
			// never leave this method, so the button stays usable.
			ErrorReporter.report(ex);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Null when play was never called, so there is nothing to release.
		if (player != null)
		{
			player.release();
		}
		super.onDestroy();
	}
}
