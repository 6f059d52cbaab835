/*
 * Shows one full-screen VideoView with the platform media controller attached, and starts playing
 * the URI parsed from the launching intent's "URL" string extra.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the URL extra.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		// VideoView keeps the start request until the URI has loaded, so calling start right after
		// setVideoURI begins playback once the video is ready.
		videoView.start();
	}
}
