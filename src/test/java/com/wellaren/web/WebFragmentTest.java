/*
 * Drives WebFragment inside MainActivity through Robolectric's ShadowWebView. Tests switch between
 * the link module and the HTML module with show, then call the recorded WebViewClient and
 * WebChromeClient callbacks directly as page events. They read back what the fragment loaded,
 * started or displayed. One ActivityController per test means pause, resume and recreate act on
 * the same activity that show built.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ccna.security.answers.R;
import com.wellaren.Screens;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest
{
	private static final String LINK = "https://www.netacad.com/courses/networking/ccna-security";

	/**
	 * Built once per test instance. show calls setup only the first time, so later shows switch
	 * modules in the same activity.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private MainActivity activity;
	private WebFragment fragment;
	private WebView webView;

	/**
	 * Starts the app and shows web module 1 (a Link) or 2 (HTML with ads).
	 */
	private ShadowWebView show(int module)
	{
		if (activity == null)
		{
			activity = controller.setup().get();
		}
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, module - 1, module - 1);
		Screens.settle();
		fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		// The field is read again on every show, because the content fragment is replaced.
		webView = (WebView) activity.findViewById(R.id.web);
		return shadowOf(webView);
	}

	private Menu menu()
	{
		Menu menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		// Both calls run, as the platform does before showing a menu.
		fragment.onPrepareOptionsMenu(menu);
		return menu;
	}

	private boolean visible(Menu menu, int id)
	{
		return menu.findItem(id).isVisible();
	}

	@Test
	public void loadsTheLinkWithItsLanguageOrTheHtmlOnTheBaseUrlAndShowsProgressAndTitle()
	{
		ShadowWebView page = show(1);
		assertEquals(LINK, page.getLastLoadedUrl());
		// Links load with the Accept-Language header of the device locale, en-US by default under
		// Robolectric, in the format RulesTest pins.
		assertEquals("en-US,en;q=0.8", page.getLastAdditionalHttpHeaders().get("Accept-Language"));
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.web_progress);
		// Progress below 100 shows the bar at that value, and 100 hides it.
		page.getWebChromeClient().onProgressChanged(webView, 40);
		assertTrue(progress.isShown());
		assertEquals(40, progress.getProgress());
		page.getWebChromeClient().onProgressChanged(webView, 100);
		assertFalse(progress.isShown());
		page.getWebChromeClient().onReceivedTitle(webView, "Exam");
		assertEquals("Exam", activity.getSupportActionBar().getTitle());

		page = show(2);
		// The HTML module is loaded as data on this base URL, which later lets links back to it be
		// recognised.
		assertEquals("http://wellaren_base", page.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
	}

	@Test
	public void menuShowsWhatThePageAllowsAndRunsIt()
	{
		ShadowWebView page = show(1);
		Menu menu = menu();
		// On a fresh page with no history, nothing can go back, forward or be cancelled, while
		// refresh is offered for the link module.
		assertFalse(visible(menu, R.id.menu_backward) || visible(menu, R.id.menu_forward) || visible(menu, R.id.menu_cancel));
		assertTrue(visible(menu, R.id.menu_refresh));
		assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());

		page.pushEntryToHistory(LINK);
		page.pushEntryToHistory("http://h/second.html");
		// Two history entries and a started page make back and cancel visible.
		page.getWebViewClient().onPageStarted(webView, LINK, null);
		menu = menu();
		assertTrue(visible(menu, R.id.menu_backward) && visible(menu, R.id.menu_cancel) && visible(menu, R.id.menu_refresh));
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
		// Forward is selected without being asserted visible, and the fragment still passes it on,
		// so each WebView call is counted once.
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_forward));
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, page.getGoBackInvocations());
		assertEquals(1, page.getGoForwardInvocations());
		assertEquals(1, page.getReloadInvocations());

		((ApplicationContext) RuntimeEnvironment.getApplication()).themeManager.theme.PrimaryBgColor = "DARK";
		menu = menu();
		assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		((ApplicationContext) RuntimeEnvironment.getApplication()).themeManager.theme.PrimaryBgColor = "LIGHT";

		show(2);
		// The HTML module offers no refresh.
		assertFalse(visible(menu(), R.id.menu_refresh));
	}

	/**
	 * The screen or intent that a link leads to, after a finished page.
	 */
	private Intent follow(String url, boolean handled)
	{
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The page is finished first, so the link counts as followed by the user rather than
		// during a load, which would load it in place.
		client.onPageFinished(webView, LINK);
		// The URL is the assert message, naming the failing link.
		assertEquals(url, handled, client.shouldOverrideUrlLoading(webView, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Some links start from the activity and some from the application, so both shadows are
		// tried. Null means nothing was started.
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void linksLeadToTheirScreensAndApps()
	{
		show(1);
		assertEquals("market://details?id=a.b", follow("market://details?id=a.b", true).getDataString());
		// The app's own schemes map onto others: wellaren.youtube: becomes vnd.youtube:, and
		// wellaren.video: and wellaren.audio: open the players with the rest of the link as the
		// URL.
		assertEquals("vnd.youtube:abc", follow("wellaren.youtube:abc", true).getDataString());
		Intent video = follow("wellaren.video:http://h/v.mp4", true);
		assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
		ViewGroup playerScreen = (ViewGroup) Robolectric.buildActivity(ExoMediaPlayerActivity.class, video).setup().get().findViewById(android.R.id.content);
		// The video player's first content view is the VideoView.
		VideoView player = (VideoView) playerScreen.getChildAt(0);
		assertEquals("http://h/v.mp4", shadowOf(player).getVideoURIString());
		assertEquals(MediaPlayerActivity.class.getName(), follow("wellaren.audio:http://h/a.mp3", true).getComponent().getClassName());
		ApplicationContext appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
		assertEquals("http://h/a.mp3", appContext.mediaManager.url);
		// Audio opened from a link is set up but not started.
		assertFalse(appContext.mediaManager.autoPlay);
		// A link to the HTML module's own base host reaches the next screen with that host removed
		// from the URL.
		assertEquals("http:///page.html", follow("http://wellaren_base/page.html", true).getStringExtra("URL"));
		Intent browser = follow("http://h/page.html", true);
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// The same link followed again right after is handled but opens nothing.
		assertNull(follow("http://h/page.html", true));
		Intent media = follow("http://h/clip.mp4", true);
		assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
		Activity action = Robolectric.buildActivity(WebActionActivity.class, media).create().get();
		// For a known media type, the action screen starts a viewer with that type and finishes
		// itself.
		assertEquals("video/mp4", shadowOf(action).getNextStartedActivity().getType());
		assertTrue(action.isFinishing());
		// wtai call links become tel: links; tel: then dials and mailto: composes.
		assertEquals("tel:123", follow("wtai://wp/mc;123", true).getDataString());
		assertEquals(Intent.ACTION_DIAL, follow("tel:123", true).getAction());
		assertEquals(Intent.ACTION_SENDTO, follow("mailto:a@b.c", true).getAction());
		// about:blank stays in the WebView: it is not handled and nothing is started.
		assertNull(follow("about:blank", false));
		// An intent: link whose package isn't present leads to a store search for that package.
		assertEquals("market://search?q=pname:com.other", follow("intent:#Intent;scheme=other;package=com.other;end", true).getDataString());
		assertEquals("https://www.facebook.com/sharer.php?u=x", follow("https://www.facebook.com/sharer.php?u=x", true).getDataString());
		assertEquals("http://h/latest.rss", follow("http://h/latest.rss", true).getDataString());
		// This page is handled and opens nothing.
		assertNull(follow("http://h/simple-loading.html", true));

		// A link followed while the page still loads is loaded in place, with the language header.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.shouldOverrideUrlLoading(webView, "http://h/one.html");
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://h/two.html"));
		assertEquals("http://h/two.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("en-US,en;q=0.8", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
	}

	@Test
	public void downloadsIntoTheDownloadFolderWithPermissionElseAsksForIt()
	{
		ShadowWebView page = show(1);
		// Without storage permission, the download asks for it instead of starting.
		page.getDownloadListener().onDownloadStart("http://h/notes", "agent", null, "application/pdf", 10);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// WifiOnlyDownload limits the request to Wi-Fi networks.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("WifiOnlyDownload", true).commit();
		page.getDownloadListener().onDownloadStart("http://h/notes", "agent", null, "application/pdf", 10);
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor downloads = manager.query(new DownloadManager.Query());
		// The first row is this download, since the earlier attempt only asked for permission.
		downloads.moveToFirst();
		DownloadManager.Request request = shadowOf(manager).getRequest(downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)));
		File folder = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
		// The file name follows getDownloadFileName: the path notes plus the extension of the pdf
		// type.
		assertEquals(Uri.fromFile(new File(folder, "notes.pdf")), shadowOf(request).getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertTrue(folder.isDirectory());
		assertEquals("Downloading: notes.pdf", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadShowsNotFoundAndRefreshLoadsTheModuleAgain()
	{
		ShadowWebView page = show(1);
		// An error for the main URL replaces the page with a not-found page loaded as data.
		page.getWebViewClient().onReceivedError(webView, -2, "offline", LINK);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Page not found"));
		fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
		assertEquals(LINK, page.getLastLoadedUrl());
		// Refresh loads the module URL anew rather than reloading the error page.
		assertEquals(0, page.getReloadInvocations());
	}

	@Test
	public void disqusLogoutDropsCookiesAndLoginReloadsTheModule()
	{
		ShadowWebView page = show(2);
		CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
		// Finishing the logout page clears that site's cookies and the WebView history.
		page.getWebViewClient().onPageFinished(webView, "http://disqus.com/logout");
		assertNull(CookieManager.getInstance().getCookie("http://disqus.com"));
		assertTrue(page.wasClearHistoryCalled());
		page.getWebViewClient().onPageFinished(webView, "http://disqus.com/next/login-success/x");
		// A finished login-success page reloads the HTML module.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Chapter 1"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void fileChooserGetsThePickedFileOrNull()
	{
		ShadowWebView page = show(1);
		// One slot per round, written by the callback. The array is final so the anonymous class
		// may write to it.
		final Uri[][] picked = new Uri[2][];
		for (int i = 0; i < 2; i++)
		{
			final int pick = i;
			page.getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>()
			{
				@Override
				public void onReceiveValue(Uri[] value)
				{
					picked[pick] = value;
				}
			}, null);
			Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
			Intent data = new Intent().setData(Uri.parse("file:///sdcard/notes.txt"));
			// Round 0 returns OK and round 1 cancels with the same data. A cancel must still call
			// back, with null.
			shadowOf(activity).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		}
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/notes.txt") }, picked[0]);
		assertNull(picked[1]);
	}

	@Test
	public void pageScriptBridgeToastsAndTellsTheTheme()
	{
		ShadowWebView page = show(1);
		// The page script sees the bridge under the name WellaRen.
		WebFragment.JsBridge bridge = (WebFragment.JsBridge) page.getJavascriptInterface("WellaRen");
		bridge.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// The default theme is LIGHT.
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void adsShowAndThePageIsTrackedOnlyWhereTheModuleSaysSo()
	{
		show(1);
		// The link module adds no ad views.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
		show(2);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.admob_web_toolbar);
		assertTrue(ads.getChildAt(0).isShown());
		assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText());
		// There is exactly one Tracker log line: the HTML page was tracked once and the link page
		// not at all.
		assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
	}

	@Test
	public void pageAndHistorySurviveARebuiltScreenAndPauseAndResumeReachTheWebView()
	{
		ShadowWebView page = show(1);
		page.pushEntryToHistory(LINK);
		page.pushEntryToHistory("http://h/second.html");
		// Pause and resume of the activity reach the WebView's own onPause and onResume.
		controller.pause();
		assertTrue(page.wasOnPauseCalled());
		controller.resume();
		assertTrue(page.wasOnResumeCalled());
		// recreate rebuilds the activity and its WebView, which must come back on the last page
		// with its history.
		controller.recreate();
		Screens.settle();
		WebView rebuilt = (WebView) controller.get().findViewById(R.id.web);
		assertTrue(rebuilt != webView);
		assertEquals("http://h/second.html", shadowOf(rebuilt).getLastLoadedUrl());
		assertTrue(rebuilt.canGoBack());
	}
}
