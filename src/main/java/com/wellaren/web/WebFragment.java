/*
 * Shows one module's web content in a WebView: a "Link" module loads its address with an
 * Accept-Language header, and any other type loads its stored HTML under the fragment's base URL.
 * onViewCreated configures the view and attaches ChromeClient, which drives the progress bar,
 * title and file pickers, and PageClient, which sends most navigations to other activities,
 * external intents or the download manager instead of loading them here. The pageFinished and
 * userNavigated flags are written by PageClient callbacks and read by onPrepareOptionsMenu to
 * choose between the refresh and cancel items. ChromeClient stores file-picker callbacks, and
 * onActivityResult answers them once under request code 1 and then clears them.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ErrorReporter;
import com.wellaren.common.ThemeType;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.AdManager;
import com.wellaren.helper.LanguageUtils;
import com.wellaren.util.MimeUtils;
import com.wellaren.util.UriUtils;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment
{
	/**
	 * Cast from the activity's application object; the data, settings, theme, file, media and ad
	 * helpers used throughout the fragment are all reached through it.
	 */
	private ApplicationContext appContext;
	private Web web;
	private com.wellaren.data.Module module;
	private Long moduleId;
	private WebView webView;
	/**
	 * Set by PageClient.onReceivedError after it swaps in the inline error page; while true,
	 * refresh reloads the module's own content instead of reloading whatever is currently shown.
	 */
	private boolean pageError;
	private ProgressBar progressBar;
	/**
	 * Starts true so the first menu shows refresh; cleared by onPageStarted and
	 * shouldOverrideUrlLoading and set again by onPageFinished.
	 */
	boolean pageFinished = true;
	/**
	 * Set when a navigation is requested while a page is still loading; shouldOverrideUrlLoading
	 * then loads the link in this WebView, and onPageFinished resets it without refreshing the
	 * menu.
	 */
	boolean userNavigated = false;
	/**
	 * Filled by the openFileChooser overloads, which hand back a single Uri, while
	 * filePathCallbacks is filled by onShowFileChooser, which expects an array; onActivityResult
	 * clears both after each pick.
	 */
	private ValueCallback<Uri> filePathCallback;
	private ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Last URL handled by shouldOverrideUrlLoading; an identical follow-up request is swallowed.
	 * onResume clears it so the same link can be opened again after returning.
	 */
	private String lastUrl;
	private AdManager adManager;
	private ViewGroup adContainer;
	/**
	 * Base URL for stored HTML; onPageStarted ignores it, and shouldOverrideUrlLoading sends links
	 * that start with it to WebBrowserActivity.
	 */
	private String baseUrl = "http://wellaren_base";
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext)this.getActivity().getApplicationContext();

		// getLong returns 0 when the argument is absent; web and module are then both looked up by
		// that same id.
		moduleId = this.getArguments().getLong("ModuleId");
		web = appContext.dataManager.getWebByModuleId(moduleId);
		module = appContext.dataManager.getModuleById(moduleId);

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(com.ccna.security.answers.R.string.app_name);
				
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the layout's root is not measured against the
		// container's layout params.
		return inflater.inflate(com.ccna.security.answers.R.layout.web_toolbar, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// All setup sits in one try, so a failure at any step is reported and the remaining steps,
		// including the initial page load and the ad, are skipped.
		try
		{			
			progressBar = (ProgressBar) view.findViewById(com.ccna.security.answers.R.id.web_progress);
			// Matches the 0 to 100 range that ChromeClient.onProgressChanged reports.
			progressBar.setMax(100);

			webView = (WebView) view.findViewById(com.ccna.security.answers.R.id.web);
			
			// DOM storage is only available from API 7.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				webView.getSettings().setDomStorageEnabled(true);
			}

			// Form and password saving are off; JavaScript runs but cannot open windows on its
			// own, and zoom, plugins, multiple windows and geolocation are all disabled.
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.getSettings().setDisplayZoomControls(false);
			}

			webView.getSettings().setUseWideViewPort(false);

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			webView.setWebChromeClient(new ChromeClient((AppCompatActivity)getActivity()));
			
			webView.setWebViewClient(new PageClient());			
			
			// Together with the touch listener below, this lets text fields inside the page take
			// focus and bring up the keyboard.
			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);			

			// Requests focus on touch down or up when the view lacks it; returning false leaves
			// the event to the WebView's own handling.
			webView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus())
							{
								v.requestFocus();
							}
							break;
					}

					return false;
				}
			});

			// Below API 9 there is no DownloadManager, so the URL is handed to another app;
			// otherwise the file is queued only when storage permission is already granted, and if
			// it is not, the permission is requested with code 123 and nothing is queued.
			webView.setDownloadListener(new DownloadListener()
			{
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimeType,
						long contentLength)
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						return;
					}

		            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		            if (EasyPermissions.hasPermissions(getActivity(), perms))
		            {
		            	appContext.fileManager.createDownloadFolder();
						DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						// The file name is derived from the URL and the reported MIME type, and
						// the same name becomes the notification title.
						String filename = appContext.fileManager.getDownloadFileName(null, url, mimeType);
						request.setDestinationUri(appContext.fileManager.getDownloadUri(filename));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						}
						else
						{
							request.setShowRunningNotification(true);
						}

						// Wi-Fi only when the user preference says so, otherwise mobile or Wi-Fi;
						// roaming is always disallowed below.
						if (appContext.preferences.isWifiOnlyDownload())
						{
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
						}
						else
						{
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
						}

						request.setAllowedOverRoaming(false);
						request.setTitle(filename);
						request.setDescription(url);
						request.setMimeType(mimeType);
						dm.enqueue(request);
						Toast.makeText(appContext, getString(com.ccna.security.answers.R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
		            }
		            else
		            {
		            	EasyPermissions.requestPermissions(getActivity(), 123, perms);
		            }
				}
			});

			// Page scripts reach JsBridge under the name WellaRen; only its @JavascriptInterface
			// methods are callable from JavaScript.
			webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

			try 
			{
				// The sync manager is created before it is used; from API 21 third-party cookies
				// are accepted for this WebView. Failures here are reported without stopping the
				// rest of the setup.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cm = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
				{
					cm.setAcceptThirdPartyCookies(webView, true);
				}
				CookieSyncManager.getInstance().sync();
			} 
			catch (Exception ex) 
			{
				ErrorReporter.report(ex);
			}
			
			// Restoring the saved state brings back the WebView's history, so the module content
			// is not loaded again and pageError keeps its default of false.
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				// For "Link" modules web.getData() is an address; for every other type it is HTML
				// text.
				if (web.getType().equals("Link"))
				{
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageUtils.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), headers);
				}
				else
				{
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}

				pageError = false;
			}

			// The ad and the page tracking call both happen only when the module's settings enable
			// ads.
			if (appContext.settingsManager.getModuleSettings(module.getGuid()).IsShowAd == true)
			{
				adContainer = (ViewGroup)getView().findViewById(com.ccna.security.answers.R.id.admob_web_toolbar);

				if (adManager == null)
				{
					// An existing AdManager is reused rather than created again.
					adManager = new AdManager(getActivity());
				}
				adManager.showAd(adContainer);

				appContext.tracker.trackPage("Web");
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.report(ex);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
				
		if (webView != null)
		{
			// From API 11 WebView.onPause is called directly; on older versions it is reached
			// through reflection, and a failure is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.onPause();
			}
			else
			{
				try
				{
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null).invoke(webView, (Object[])null);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		// Cleared so a link that was followed before leaving can be followed again.
		lastUrl = null;
		if (webView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.onResume();
			}
			else
			{
				try
				{
					Class.forName("android.webkit.WebView").getMethod("onResume", (Class[])null).invoke(webView, (Object[])null);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		// Assumes the host is MainActivity; the home button is enabled as an up action while this
		// fragment is shown.
		ActionBar actionBar = ((MainActivity)this.getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case com.ccna.security.answers.R.id.menu_refresh:
				// After an error the current page is the inline error page, so the module is
				// loaded from scratch; otherwise a "Link" module reloads its current page and HTML
				// content is loaded again from web.getData().
				if (pageError)
				{
					if (web.getType().equals("Link"))
					{
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept-Language", LanguageUtils.getAcceptLanguage(appContext));
						webView.loadUrl(web.getData(), headers);
					}
					else
					{
						webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
					}

					pageError = false;
				}
				else
				{
					if (web.getType().equals("Link"))
					{
						webView.reload();						
					}
					else
					{
						webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
					}
				}
				// Each action invalidates the menu so onPrepareOptionsMenu can update the visible
				// items.
				getActivity().supportInvalidateOptionsMenu();
				break;
				
			case com.ccna.security.answers.R.id.menu_backward:
				webView.goBack();
				getActivity().supportInvalidateOptionsMenu();
				break;
				
			case com.ccna.security.answers.R.id.menu_forward:
				webView.goForward();
				getActivity().supportInvalidateOptionsMenu();
				break;
				
			case com.ccna.security.answers.R.id.menu_cancel:
				webView.stopLoading();
				getActivity().supportInvalidateOptionsMenu();
				break;				
		}
		
		// The base result is returned, so the selection is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(com.ccna.security.answers.R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Back and forward appear only when the WebView's history allows that step.
		if (webView != null && webView.canGoBack())
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_backward).setVisible(true);
		}
		else
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_backward).setVisible(false);
		}
		if (webView != null && webView.canGoForward())
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_forward).setVisible(true);
		}
		else
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_forward).setVisible(false);
		}
		
		// Refresh shows only when loading has finished and no mid-load navigation is pending;
		// otherwise cancel shows instead.
		if (pageFinished == true && userNavigated == false)
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_cancel).setVisible(false);
			menu.findItem(com.ccna.security.answers.R.id.menu_refresh).setVisible(true);
		}
		else
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_cancel).setVisible(true);
			menu.findItem(com.ccna.security.answers.R.id.menu_refresh).setVisible(false);
		}

		MenuItem refreshItem = menu.findItem(com.ccna.security.answers.R.id.menu_refresh);
		MenuItem cancelItem = menu.findItem(com.ccna.security.answers.R.id.menu_cancel);
		MenuItem forwardItem = menu.findItem(com.ccna.security.answers.R.id.menu_forward);
		MenuItem backwardItem = menu.findItem(com.ccna.security.answers.R.id.menu_backward);

		if (appContext.themeManager.getThemeStyle() == ThemeType.Style.DARK)
		{
			refreshItem.setIcon(com.ccna.security.answers.R.drawable.ic_refresh_white_24dp);
			cancelItem.setIcon(com.ccna.security.answers.R.drawable.holo_dark_navigation_cancel);
			forwardItem.setIcon(com.ccna.security.answers.R.drawable.holo_dark_navigation_forward);
			backwardItem.setIcon(com.ccna.security.answers.R.drawable.holo_dark_navigation_back);
		}
		else
		{
			refreshItem.setIcon(com.ccna.security.answers.R.drawable.ic_refresh_black_24dp);
			cancelItem.setIcon(com.ccna.security.answers.R.drawable.holo_light_navigation_cancel);
			forwardItem.setIcon(com.ccna.security.answers.R.drawable.holo_light_navigation_forward);
			backwardItem.setIcon(com.ccna.security.answers.R.drawable.holo_light_navigation_back);
		}
		
		// This overrides the refresh choice above: HTML modules never show refresh, while "Link"
		// modules always do, so during a load both cancel and refresh can be visible.
		if (web.getType().equals("Link"))
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_refresh).setVisible(true);			
		}
		else
		{
			menu.findItem(com.ccna.security.answers.R.id.menu_refresh).setVisible(false);
		}
		
		super.onPrepareOptionsMenu(menu);
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the WebView's history so onViewCreated can restore it instead of loading the
		// module again.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the chooser launches in ChromeClient.
		if (requestCode == 1)
		{
        	if (filePathCallback != null)
        	{
        		Uri result = null;
		        // A picked file is only accepted with RESULT_OK and non-null data; any other
		        // outcome answers the callback with null, which ends the page's pending file
		        // request.
		        if(data != null && resultCode == Activity.RESULT_OK)
                {
		        	result = data.getData();
                }
    		    if (result != null)
    		    {
        			// The returned content Uri is turned into a file path by UriUtils and then
        			// into a file Uri before it is passed to the page.
        			String fileUri = UriUtils.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(fileUri));
		            filePathCallback.onReceiveValue(uri);
    		    }
    		    else
    		    {
    		    	filePathCallback.onReceiveValue(null);
    		    }
        	}
        	
        	if (filePathCallbacks != null)
        	{
        		Uri result = null;
		        if(data != null && resultCode == Activity.RESULT_OK)
                {
		        	result = data.getData();
                }
    		    if (result != null)
    		    {
        			String fileUri = UriUtils.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(fileUri));
	        		filePathCallbacks.onReceiveValue(new Uri[]{uri});
    		    }
    		    else
    		    {
    		    	filePathCallbacks.onReceiveValue(null);
    		    }
        	}
        	
        	// Both callbacks are cleared so a later result cannot answer a finished request.
        	filePathCallback = null;
        	filePathCallbacks = null;
		}
	}

	/**
	 * Connects WebView events to the fragment: load progress to the progress bar, page titles to
	 * the action bar, and file inputs to a system chooser.
	 */
	final class ChromeClient extends WebChromeClient
	{
		private ProgressBar videoProgressView;
		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		private AppCompatActivity activity;
		private ApplicationContext appContext;

		public ChromeClient(AppCompatActivity activity)
		{
			this.activity = activity;
			appContext = (ApplicationContext)this.activity.getApplicationContext();
		}

    	public void openFileChooser(ValueCallback<Uri> uploadMsg)
    	{
            filePathCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            // Result is delivered to onActivityResult with request code 1
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }
    	
    	/**
    	 * The raw ValueCallback is stored in the Uri-typed field without a check.
    	 */
    	public void openFileChooser( ValueCallback uploadMsg, String acceptType )
    	{
            filePathCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

    	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    	{
            filePathCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }
    	
    	/**
    	 * Used from API 21; returning true tells the WebView that filePathCallbacks will be
    	 * answered later in onActivityResult.
    	 */
    	@Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallbacks,
                WebChromeClient.FileChooserParams fileChooserParams)
        {
            WebFragment.this.filePathCallbacks = filePathCallbacks;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

	        startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }
		
		@Override
		public View getVideoLoadingProgressView() 
		{
			// Programmatically initialize the progress bar
			if (videoProgressView == null) 
			{
				// Created once and reused for every later video load.
				videoProgressView = new ProgressBar(appContext);
			}
			return videoProgressView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// For example, progress 40 shows the bar at 40; progress 100 hides it and resets it to
			// 0 for the next load.
			if (newProgress < 100)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}				
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
						
			try
			{
				// Empty titles are skipped, so the action bar keeps its previous title, which is
				// the app name set in onCreate.
				if (!TextUtils.isEmpty(title))
				{
					((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);					
				}
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex);				
			}
		}
	}

	/**
	 * Methods that page JavaScript calls through the WellaRen object added in onViewCreated.
	 */
	public final class JsBridge
	{
	    Context context;

	    JsBridge(Context context) {
	        this.context = context;
	    }

	    @JavascriptInterface
	    public void showToast(String toast) 
	    {
	        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	    }

	    @JavascriptInterface
	    public String getDisplayTheme()
	    {
	        // Gives the page the current theme's primary background colour so the page can match
	        // the app's theme.
	        return appContext.themeManager.theme.PrimaryBgColor;
	    }	    
	}
	
	/**
	 * Decides what happens to each navigation, shows an error page on load failures, and tracks
	 * loading state for the menu.
	 */
	final class PageClient extends WebViewClient
	{
		/**
		 * Repeats the initial load, so callers can return to the module's own content; failures
		 * are reported instead of thrown.
		 */
		private void loadModule(WebView view)
		{
			try
			{
				if (web.getType().equals("Link"))
				{
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageUtils.getAcceptLanguage(appContext));
					view.loadUrl(web.getData(), headers);
				}
				else
				{
					view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Shows the error text, marks pageError so refresh reloads the module, and replaces
			// the view with an inline page whose title and messages come from string resources.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();

			pageError = true;
			webView.loadDataWithBaseURL(baseUrl, 
										"<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(com.ccna.security.answers.R.string.page_not_found) + "</title> <style type=\"text/css\"> " +
												"body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} " +
												".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} " +
												".container{width:95%;vertical-align:middle;} " +
												"div.material404 h1{color:#FFFFFF;font-size:1.75em;} " +
												"div.material404 p{color:#FFFFFF;font-size:1.4em;} " +
												"@media only screen and (min-width : 990px) { " +
												".container{width:80%;}" +
												"div.material404 h1{color:#FFFFFF;font-size:3em;}" +
												"div.material404 p{color:#FFFFFF;font-size:2.0em;} " +
												"} </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(com.ccna.security.answers.R.string.page_not_found) + "</h1> <br /> <p>" + getString(com.ccna.security.answers.R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>"
										, "text/html", "UTF-8", "");
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Trace: with no pending navigation, pageFinished becomes true and the menu is
			// refreshed. With userNavigated true, pageFinished is left unchanged, userNavigated is
			// reset and the menu is not refreshed, so the next finished page does that.
			if (userNavigated == false)
			{
				pageFinished = true;
			}
			if (pageFinished == false || userNavigated == true)
			{
				userNavigated = false;
			}
			else
			{
				if (getActivity() != null)
				{
					getActivity().supportInvalidateOptionsMenu();
				}
			}
			
			// After logout all cookies are removed; after a login this branch and the next reload
			// the module and clear history, so back does not return to the sign-in pages.
			if (url.startsWith("http://disqus.com/logout"))
			{
				CookieManager.getInstance().removeAllCookie();
				loadModule(view);
				webView.clearHistory();
			}
			else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/"))
			{
				loadModule(view);
				webView.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Marks loading as started and refreshes the menu so cancel can appear; the branches
			// below only inspect the URL.
			pageFinished = false;
			if (getActivity() != null)
			{
				getActivity().supportInvalidateOptionsMenu();
			}

			if (url.equals("http://wellaren_base"))
			{
				return;
			}
			else if (url.startsWith("http://comment"))
			{
				loadModule(view);
				return;
			}
			else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/"))
			{
				super.onPageStarted(view, url, favicon);
				return;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A navigation that arrives while a page is still loading is flagged as user
			// navigation, which later makes this method load it in this WebView.
			if (pageFinished == false)
			{
				userNavigated = true;
			}
			pageFinished = false;

			// Returning true here and in the branches below means the WebView does not load the
			// URL itself.
			if (url.endsWith("simple-loading.html"))
			{
				return true;
			}

			if (url.endsWith("/latest.rss"))
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}

			if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb"))
			{
				if (url.startsWith("//"))
				{
					url = "http:" + url;
				}

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}

			if (url == null)
			{
				return false;
			}

			// A repeat of the last handled URL is swallowed: following the same link twice in a
			// row opens it only once until onResume clears lastUrl.
			if (lastUrl != null && lastUrl.equals(url))
			{
				return true;
			}

			lastUrl = url;

			try
			{

				if (url != null && url.startsWith("market://"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				try
				{
					if (url.startsWith("wellaren.youtube:"))
					{
						if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length())
						{
							// The length check makes sure the id is not empty, e.g.
							// wellaren.youtube:abc opens vnd.youtube:abc.
							String id = url.substring("wellaren.youtube:".length());
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
							intent.putExtra("VIDEO_ID", id);
							startActivity(intent);
							return true;
						}
					}
				} 
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
				}

				try
				{
					if (url.startsWith("wellaren.video:"))
					{
						// The prefix is removed and the rest is played in ExoMediaPlayerActivity;
						// starting it from the application context needs FLAG_ACTIVITY_NEW_TASK.
						// The URL counts as handled even if starting the player fails.
						String videoUrl = url.replace("wellaren.video:", "");
						try
						{
							Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
							intent.putExtra("URL", videoUrl);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
							return true;
						}
						catch (Exception ex)
						{
							ErrorReporter.report(ex);
						}
						return true;
					}
				} 
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
				}

				try 
				{
					if (url.startsWith("wellaren.audio:"))
					{
						// The media manager receives the address as both of its arguments, with
						// autoplay off, before MediaPlayerActivity opens; as with video, the URL
						// counts as handled even on failure.
						String audioUrl = url.replace("wellaren.audio:", "");
						try
						{
							appContext.mediaManager.setMedia(audioUrl, audioUrl);
							appContext.mediaManager.setAutoPlay(false);
							Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
							startActivity(intent);
							return true;
						}
						catch (Exception ex)
						{
							ErrorReporter.report(ex);
						}
						return true;
					}
				} 
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
				}

				try
				{
					// Links that start with the inline-HTML base URL are opened in
					// WebBrowserActivity rather than loaded here.
					if (url.startsWith("http://wellaren_base"))
					{
						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
						getActivity().startActivity(intent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex);					
				}

				try
				{
					if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
					return false;
				}

				try
				{
					if (url.startsWith("tel:"))
					{
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
					return false;
				}

				// about: URLs are left for the WebView to load.
				if (url.startsWith("about:"))
				{
					return false;
				}

				if (url.startsWith("mailto:"))
				{
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				
				// A link followed while a page is still loading stays in this WebView with the
				// language header instead of reaching the http handling below; true is returned
				// because the load was started here.
				if (userNavigated == true)
				{
					try
					{
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept-Language", LanguageUtils.getAcceptLanguage(appContext));
						view.loadUrl(url, headers);
						return true;
					}
					catch (Exception ex)
					{
						ErrorReporter.report(ex);
					}
				}
				
				if (url.startsWith("http://") || url.startsWith("https://"))
				{
	    			// The content type is guessed from the URL: media and image types open
	    			// WebActionActivity, application types other than xhtml are downloaded on API
	    			// 9 and above, and anything else opens WebBrowserActivity, so an ordinary link
	    			// never loads inside this fragment.
	    			String contentType = MimeUtils.getContentType(url);
					if (contentType != null && (contentType.contains("video") || contentType.contains("audio") || contentType.contains("image")))
					{
						Intent i = new Intent(getActivity(), WebActionActivity.class);
						i.putExtra("URL", url);
						getActivity().startActivity(i);
						return true;					
					}
					else if (contentType != null && contentType.contains("application") && contentType.contains("xhtml") == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					{
			            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			            if (EasyPermissions.hasPermissions(getActivity(), perms))
			            {
			            	appContext.fileManager.createDownloadFolder();
							DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							String filename = appContext.fileManager.getDownloadFileName(null, url, contentType);							
							request.setDestinationUri(appContext.fileManager.getDownloadUri(filename));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							{
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
							}
							else
							{
								request.setShowRunningNotification(true);
							}
	
							if (appContext.preferences.isWifiOnlyDownload())
							{
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							}
							else
							{
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
							}
	
							request.setAllowedOverRoaming(false);
							request.setTitle(filename);
							request.setDescription(url);
							request.setMimeType(contentType);
							dm.enqueue(request);
							Toast.makeText(appContext, getString(com.ccna.security.answers.R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
			            }
			            else
			            {
			            	EasyPermissions.requestPermissions(getActivity(), 123, perms);
			            }

						// True is returned whether or not the permission was already granted, so a
						// denied request leaves the link unopened.
						return true;
					}

					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
					intent.putExtra("URL", url);
					getActivity().startActivity(intent);
					return true;
				}
				
				// Other schemes: open the matching app, or search the store for its package
				Intent intent;
				try
				{	
					// URI_INTENT_SCHEME also accepts intent: URIs; a malformed URI returns false
					// so the WebView tries to load it itself.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				}
				catch (URISyntaxException ex)
				{
					Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
					return false;
				}
	
				try
				{
			        // When no activity can handle the intent but it names a package, a store
			        // search for that package is opened instead.
			        if (appContext.getPackageManager().resolveActivity(intent, 0) == null)
			        {
			            String packagename = intent.getPackage();
			            if (packagename != null)
			            {
			                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
			                intent.addCategory(Intent.CATEGORY_BROWSABLE);
			                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                appContext.startActivity(intent);
			                return true;
			            }
			        }
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex);
					return false;
				}
	
			    if (intent != null)
			    {
			        // Adding BROWSABLE and removing any explicit component, on the selector as
			        // well from API 15, limits the target to activities that accept links from a
			        // browser.
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        intent.setComponent(null);
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			        {
			            Intent selector = intent.getSelector();
			            if (selector != null)
			            {
			                selector.addCategory(Intent.CATEGORY_BROWSABLE);
			                selector.setComponent(null);
			            }
			        }
			    }
	
				try 
				{
					// With request code -1 no result is expected; false means the current activity
					// would handle the intent itself, and control falls through to the generic
					// view intent below.
					if (getActivity().startActivityIfNeeded(intent, -1)) 
					{
						return true;
					}
				}
				catch (ActivityNotFoundException ex) 
				{
					ErrorReporter.report(ex);
				}
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex);
			}
			
			try
			{
				// Final fallback for every path that did not return, including the ones whose
				// errors were caught: a plain ACTION_VIEW; if that also fails, false lets the
				// WebView load the URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				return true;
			}
			catch (Exception ex2)
			{
				ErrorReporter.report(ex2);
				return false;
			}
		}	
	}
}
