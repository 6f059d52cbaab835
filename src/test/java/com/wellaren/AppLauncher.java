/*
 * Robolectric entry point for looking at one module by hand rather than asserting anything. It
 * drives MainActivity the way a drawer tap does, lets the work settle, then prints the shown texts
 * and saves a PNG of the window.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ccna.security.answers.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app as its users do and shows module N (-Dmodule=N, the first by default): prints the
 * screen's visible texts and writes it to target/module-N.png. Run it by name: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void launch() throws Exception
	{
		// Module numbers start at 1 but drawer positions start at 0, so -Dmodule=2 clicks position
		// 1.
		int module = Integer.parseInt(System.getProperty("module", "1"));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The first settle lets the start-up screen finish its work before the drawer is touched.
		Screens.settle();
		ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
		drawerList.performItemClick(null, module - 1, module - 1);
		Screens.settle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Module " + module + " shows:");
		for (String text : Screens.texts(screen, new ArrayList<String>()))
		{
			System.out.println("  " + text);
		}
		WebView webView = (WebView) activity.findViewById(R.id.web);
		if (webView != null && webView.isShown())
		{
			ShadowWebView page = Shadows.shadowOf(webView);
			// HTML modules are loaded as data on a base URL and link modules by URL, so whichever
			// the shadow recorded is printed.
			System.out.println("  [page] " + (page.getLastLoadDataWithBaseURL() != null ? page.getLastLoadDataWithBaseURL().data : page.getLastLoadedUrl()));
		}
		// The bitmap matches the laid-out window, and createBitmap needs a non-zero width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Fresco fades images in from their first drawing: draw once to start the fade, then again once it has ended.
		screen.draw(new Canvas(bitmap));
		Screens.settle();
		screen.draw(new Canvas(bitmap));
		String file = "target/module-" + module + ".png";
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file);
	}
}
