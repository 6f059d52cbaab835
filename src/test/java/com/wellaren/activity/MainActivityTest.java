/*
 * Checks the main drawer and module switching. After start the drawer lists three modules, the
 * first showing a web page, and picking positions 2 and then 1 swaps the content fragment each
 * time.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.ccna.security.answers.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsWithTheModulesInTheDrawerAndShowsThePickedOne()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs posted work so the first module's fragment is attached before it is looked up.
		ShadowLooper.idleMainLooper();
		ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
		assertEquals(3, drawerList.getAdapter().getCount());
		assertEquals("CCNA Security Exam", drawerList.getAdapter().getItem(0));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Samples the pixel two rows from the top at mid-width, which must be drawn in exactly
		// that colour.
		assertEquals(Color.parseColor("#1565C0"), bitmap.getPixel(screen.getWidth() / 2, 2));

		// Drawer positions start at 0, so position 2 is the third module. Each click needs the
		// looper idled before the new fragment is in place.
		drawerList.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForumAccountFragment);
		drawerList.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
	}
}
