/*
 * Runs once at process start. It initialises Fresco, reads the app data, and builds the managers
 * that the activities reach by casting getApplicationContext. DataManager must come first, because
 * the theme and forum managers are built from what it read.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.common.ThemeManager;
import com.wellaren.data.DataManager;
import com.wellaren.forum.CredentialStore;
import com.wellaren.forum.ForumManager;
import com.wellaren.helper.MediaManager;
import com.wellaren.helper.Tracker;
import com.wellaren.util.FileManager;
import com.wellaren.util.Preferences;

/**
 * The application: makes the managers that the screens share when the app starts.
 */
public class ApplicationContext extends Application
{
	public ThemeManager themeManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public DataManager dataManager;
	public FileManager fileManager;
	public Preferences preferences;
	/**
	 * The module settings are read from the app data with the modules.
	 */
	public DataManager settingsManager;
	public Tracker tracker;
	public MediaManager mediaManager;
	public String userAgent;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Done before anything else, so Fresco is ready before any image view is shown.
		Fresco.initialize(this);
		// Throws IllegalStateException when app.json can't be read or parsed, which stops the app
		// from starting.
		dataManager = new DataManager(this);
		// The same object as dataManager, since module settings come from the same file.
		settingsManager = dataManager;
		themeManager = new ThemeManager(dataManager.theme);
		// Shares the DataManager so that forum URLs are looked up by module id.
		forumManager = new ForumManager(dataManager);
		credentialStore = new CredentialStore(this);
		fileManager = new FileManager(this);
		preferences = new Preferences(this);
		tracker = new Tracker();
		mediaManager = new MediaManager();
		// The default WebView user agent string, read once and kept for later use.
		userAgent = WebSettings.getDefaultUserAgent(this);
	}
}
