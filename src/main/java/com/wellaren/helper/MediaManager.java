/*
 * Holds the media shared by the whole app: callers set it before starting MediaPlayerActivity,
 * which reads url, title and autoPlay only in onCreate.
 */
package com.wellaren.helper;

/**
 * The media that MediaPlayerActivity plays.
 */
public final class MediaManager
{
	public String url;
	public String title;
	public boolean autoPlay;

	public void setMedia(String url, String title)
	{
		this.url = url;
		this.title = title;
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}
}
